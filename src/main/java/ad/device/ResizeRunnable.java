/*
 * Holds a target width and height so that a video resize can be posted and applied later to the
 * owning listener's video view.
 */
package ad.device;

public class ResizeRunnable implements Runnable {
    public final int width;
    public final int height;
    public final GlobalLayoutListener owner;

    public ResizeRunnable(GlobalLayoutListener owner, int width, int height) {
        this.owner = owner;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        VideoAdView.applyVideoSize(owner.videoView, width, height);
    }
}
