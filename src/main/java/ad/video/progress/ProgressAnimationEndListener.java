/*
 * When a progress animation ends, marks the circular progress container as finished, then passes
 * the end event on to the container's own listener if one is set.
 */
package ad.video.progress;

import ad.device.SimpleAnimationListener;

import android.view.animation.Animation;

public class ProgressAnimationEndListener extends SimpleAnimationListener {
    public final CircularProgressContainer progressView;

    public ProgressAnimationEndListener(CircularProgressContainer progressView) {
        this.progressView = progressView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs before forwarding, so the container's listener is called only after
        // setFinished(true) has been applied.
        CircularProgressContainer.setFinished(progressView, true);
        if (progressView.animationEndListener != null) {
            progressView.animationEndListener.onAnimationEnd(animation);
        }

    }
}
