/*
 * An AdSize subtype whose shared default is 320 by 480 dp, the same as video.
 */
package cn.telmelia.sdk.providers.models;

public class InterstitialSize extends AdSize {

    public static final InterstitialSize DEFAULT_INTERSTITIAL_SIZE = new InterstitialSize(320, 480);

    public InterstitialSize(int width, int height) {
        super(width, height);
    }
}
