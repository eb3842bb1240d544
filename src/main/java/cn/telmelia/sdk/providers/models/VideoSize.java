/*
 * An AdSize subtype; its shared default is 320 by 480 dp.
 */
package cn.telmelia.sdk.providers.models;

public class VideoSize extends AdSize {

    public static final VideoSize DEFAULT_VIDEO_SIZE = new VideoSize(320, 480);

    public VideoSize(int width, int height) {
        super(width, height);
    }
}
