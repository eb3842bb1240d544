/*
 * An AdSize subtype whose shared default is 320 by 50 dp.
 */
package cn.telmelia.sdk.providers.models;

public class BannerSize extends AdSize {

    public static final BannerSize DEFAULT_BANNER_SIZE = new BannerSize(320, 50);

    public BannerSize(int width, int height) {
        super(width, height);
    }
}
