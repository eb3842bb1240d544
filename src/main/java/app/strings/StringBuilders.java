package app.strings;

public class StringBuilders {

    public static StringBuilder newBuilder(String value) {
        return new StringBuilder().append(value);
    }

}
