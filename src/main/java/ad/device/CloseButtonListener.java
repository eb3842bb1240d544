/*
 * Click handler that reports a close tap to the owning video view's listener through
 * onVideoClosed.
 */
package ad.device;

import android.view.View;

public class CloseButtonListener implements View.OnClickListener {
    public final VideoAdView owner;

    public CloseButtonListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.listener.onVideoClosed();
    }
}
