/*
 * On animation end, shows the owning video view's close button when one exists and hides its
 * progress view, which must not be null.
 */
package ad.device;

import android.view.View;
import android.view.animation.Animation;

public class AnimationEndHandler extends SimpleAnimationListener {
    public final VideoAdView owner;

    public AnimationEndHandler(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (owner.closeButton != null) {
            owner.closeButton.setVisibility(View.VISIBLE);
        }
        owner.progressView.setVisibility(View.GONE);
    }
}
