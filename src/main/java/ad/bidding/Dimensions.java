package ad.bidding;

public class Dimensions {
    public double scaleX;
    public double scaleY;

    public Dimensions(String text, String text2) {
    }
}
