/*
 * Wraps a CircularProgressView that fills this layout and exposes the view's animation, duration
 * and start call as its own. The ring's animation reports to a ProgressAnimationEndListener built
 * around this container, and a finished flag, set through the static setFinished, decides
 * isClickable.
 */
package ad.video.progress;

import ad.device.SimpleAnimationListener;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class CircularProgressContainer extends RelativeLayout {
    public CircularProgressView progressView;
    public SimpleAnimationListener animationEndListener;
    public boolean finished = false;

    public CircularProgressContainer(Context ctx, int size) {
        super(ctx);
        Context context = this.getContext();
        this.progressView = new CircularProgressView(context);
        LayoutParams progressViewLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.progressView.setLayoutParams(progressViewLayoutParams);
        this.progressView.getAnimation().setAnimationListener(new ProgressAnimationEndListener(this));
        this.addView(this.progressView);
    }

    /**
     * Static setter that also returns the value it stored.
     */
    public static boolean setFinished(CircularProgressContainer container, boolean b) {
        container.finished = b;
        return b;
    }

    public void setAnimationDuration(long duration){
        this.progressView.setAnimationDuration(duration);
    }

    @Override
    public Animation getAnimation(){
        return this.progressView.getAnimation();
    }

    public void setOnAnimationEndListener(SimpleAnimationListener listener) {
        this.animationEndListener = listener;
    }

    public boolean isClickable() {
        return this.finished;
    }

    /**
     * Calls the ring's animate(), which throws IllegalStateException unless setAnimationDuration
     * ran first.
     */
    public void startAnimation(){
        this.progressView.animate();
    }
}
