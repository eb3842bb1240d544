package cn.telmelia.sdk.providers.models;

/**
 * an ad's size in dp, as the bid request sends it
 */
public class AdSize {

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
