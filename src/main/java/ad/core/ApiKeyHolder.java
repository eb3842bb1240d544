/*
 * Exposes one API key statically; getApiKey returns null until some code assigns instance.
 */
package ad.core;

public class ApiKeyHolder {
    public static ApiKeyHolder instance;
    public final String apiKey;

    public ApiKeyHolder(String apiKey) {
        this.apiKey = apiKey;
    }

    public static String getApiKey() {
        return instance == null ? null : instance.apiKey;
    }
}
