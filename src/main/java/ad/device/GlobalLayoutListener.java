/*
 * One-shot listener that waits for the video view's first layout, then hands its measured width
 * and height to a ResizeRunnable posted on the surface view.
 */
package ad.device;

import android.os.Build;
import android.view.ViewTreeObserver;

public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final VideoAdView videoView;

    public GlobalLayoutListener(VideoAdView videoView) {
        this.videoView = videoView;
    }

    public void onGlobalLayout() {
        int nViewWidth = videoView.getWidth();
        int nViewHeight = videoView.getHeight();
        // Unregistering first keeps later layout passes from resizing again; Jelly Bean and newer
        // use the renamed method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            videoView.surfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            videoView.surfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        videoView.surfaceView.post(new ResizeRunnable(this, nViewWidth, nViewHeight));
    }
}
