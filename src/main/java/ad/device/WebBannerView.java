/*
 * Builds a full-size banner that shows the ad's HTML creative in a JavaScript-enabled web view
 * inside a relative layout. It overlays a close button at top left that forwards clicks to the ad
 * event executor and a privacy button at top right. loadHtml creates and fills the web view and is
 * called from the constructor once adContainer exists. After a configuration change the page is
 * reloaded once the web view has been laid out with a non-zero size.
 */
package ad.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.telmelia.sdk.R;

import ad.request.Ad;
import ad.util.ScreenUtils;
import ad.event.AdEventExecutor;

/**
 * banner ad view, displays html webview creative
 */
public class WebBannerView extends AdView {
    public RelativeLayout adContainer;
    public WebView webView;

    @SuppressLint("ClickableViewAccessibility")
    public WebBannerView(Context context, Ad ad, AdEventExecutor listener) {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adContainer = new RelativeLayout(context);
        addView(adContainer, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setAdEventExecutor(listener);
        // This must follow the creation of adContainer, since loadHtml adds the web view to it.
        // Adding the web view before the buttons places them above it in drawing order.
        loadHtml(ad.getCreativeUrl());

        // Close button: a 15dp square with 15dp margins, pinned top-left.
        ImageView closeButton = new ImageView(context);
        int dp15 = ScreenUtils.dpToPx(context, 15);
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeBtnParams.width = dp15;
        closeBtnParams.height = dp15;
        closeBtnParams.leftMargin = closeBtnParams.rightMargin = closeBtnParams.topMargin = ScreenUtils.dpToPx(context, 15);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButton.setLayoutParams(closeBtnParams);
        closeButton.setImageResource(R.drawable.x_button);
        closeButton.setContentDescription("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClicked();
            }
        });
        adContainer.addView(closeButton);


        int dp15Margin = ScreenUtils.dpToPx(context, 15);
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(context, 15), ScreenUtils.dpToPx(context, 15));
        infoParams.rightMargin = infoParams.topMargin = dp15Margin;
        infoParams.leftMargin = dp15Margin;

        // Privacy button: 15dp at top right; its listener is bound to this banner.
        ImageView ib = new ImageView(getContext());
        ib.setAdjustViewBounds(true);
        ib.setScaleType(ImageView.ScaleType.FIT_XY);
        ib.setImageResource(R.drawable.info_button);
        ib.setContentDescription("Privacy");
        RelativeLayout.LayoutParams privacyParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(context, 15),
                ScreenUtils.dpToPx(context, 15));
        privacyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        privacyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        privacyParams.leftMargin = privacyParams.topMargin = privacyParams.rightMargin = ScreenUtils.dpToPx(context, 15);
        adContainer.addView(ib, privacyParams);
        ib.setOnClickListener(new BannerPrivacyListener(this, getContext()));
    }

    /**
     * The reload happens only on the first layout pass where the web view has a positive width and
     * height. The listener is removed first, so later passes don't reload again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int newWidth = webView.getWidth();
                int newHeight = webView.getHeight();
                if (newWidth > 0 && newHeight > 0) {//webview laid out, width and height known
                    // removeOnGlobalLayoutListener exists from API 16; older versions only offer
                    // removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        webView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    //reload html
                    webView.reload();
                }
            }
        });
    }

    /**
     * Each call creates a new web view, stores it in webView and adds it to adContainer, so a
     * second call leaves two web views in the layout. The argument is HTML markup loaded as data
     * with no base URL. The cache mode uses cached resources when present, even expired ones,
     * before going to the network.
     */
    public final void loadHtml(String creativeUrl) {
        Context context = getContext();
        webView = new WebView(context);
        adContainer.addView(webView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AdWebViewClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadDataWithBaseURL(null, creativeUrl, "text/html", "UTF-8", null);
    }
}
