/*
 * Builds an end card from an HTML string: a full-size web view, with a close button at the top
 * left and a privacy icon at the top right laid over it. loadHtml creates all three children and
 * must run before setonDismissClickListener, which wires the close button that loadHtml creates.
 */
package ad.video.progress;

import ad.device.AdWebView;
import ad.device.MediaPlayerWrapper;
import ad.event.AdEventExecutor;
import ad.util.ScreenUtils;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.telmelia.sdk.R;

public class EndCardView extends RelativeLayout {
    public final AdEventExecutor adEventExecutor;
    public View closeButton;

    public void loadHtml(String html) {

        // Each call appends a new web view, close button and privacy icon instead of replacing
        // earlier ones.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        WebView webView = new AdWebView(getContext());

        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        // The web view is added first, so the icons added after it are drawn on top.
        addView(webView);

        closeButton = new ImageView(getContext());
        int closeButtonSize = ScreenUtils.dpToPx(getContext(), 15);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.width = closeButtonSize;
        closeParams.height = closeButtonSize;
        int margin = ScreenUtils.dpToPx(getContext(), 15);
        closeParams.rightMargin = margin;
        closeParams.leftMargin = margin;
        closeParams.topMargin = margin;
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeButton.setLayoutParams(closeParams);

        ((ImageView) closeButton).setImageResource(R.drawable.x_button);
        closeButton.setContentDescription("Close");
        addView(closeButton);

        ImageView privacyIcon = new ImageView(getContext());
        LayoutParams privacyParams = new LayoutParams(
                ScreenUtils.dpToPx(getContext(), 15), ScreenUtils.dpToPx(getContext(), 15));
        // Mirrors the close button in the opposite top corner.
        privacyParams.addRule(ALIGN_PARENT_TOP);
        privacyParams.addRule(ALIGN_PARENT_RIGHT);
        int privacyMargin = ScreenUtils.dpToPx(getContext(), 15);
        privacyParams.topMargin = privacyMargin;
        privacyParams.leftMargin = privacyMargin;
        privacyParams.rightMargin = privacyMargin;
        privacyIcon.setLayoutParams(privacyParams);

        privacyIcon.setImageResource(R.drawable.info_button);
        privacyIcon.setContentDescription("Privacy");
        privacyIcon.setOnClickListener(new PrivacyClickListener(this, getContext()));
        addView(privacyIcon);
    }

    public EndCardView(Context context, AdEventExecutor adEventExecutor) {
        super(context);
        this.adEventExecutor = adEventExecutor;
    }

    /**
     * Must follow loadHtml, since closeButton is null until then. The click casts the listener to
     * MediaPlayerWrapper and calls its player's adEventCallback.onCloseClicked, so any other
     * DismissListener fails with ClassCastException on click.
     */
    public void setonDismissClickListener(final DismissListener listener) {
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MediaPlayerWrapper) listener).player.adEventCallback.onCloseClicked();
            }
        });
    }

    /**
     * Declares no methods; it only marks the object passed to setonDismissClickListener.
     */
    public interface DismissListener {
    }
}
