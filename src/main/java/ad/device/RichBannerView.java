/*
 * Builds a full-size banner that renders the ad's HTML creative in a web view. It adds a close
 * button at top left that forwards clicks to the ad event executor and a privacy button at top
 * right. All setup happens in the constructor, where link and image values found in the markup are
 * printed to standard output. After a configuration change the page is reloaded once the web view
 * has a non-zero size.
 */
package ad.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.telmelia.sdk.R;

import ad.request.Ad;
import ad.util.ScreenUtils;
import ad.event.AdEventExecutor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * banner ad view, displays html webview creative
 */
public class RichBannerView extends AdView {
    public RelativeLayout adContainer;
    public WebView webView;

    @SuppressLint("ClickableViewAccessibility")
    public RichBannerView(final Context context, final Ad ad, final AdEventExecutor adEventExecutor) {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adContainer = new RelativeLayout(context);
        addView(adContainer, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setAdEventExecutor(adEventExecutor);

        // Despite the getter name, this value is HTML markup, loaded below as text/html data.
        String html = ad.getCreativeUrl();
        AdWebView adWebView = new AdWebView(this.getContext());
        // The web view is added to the banner itself, not to adContainer.
        this.addView(adWebView);
        webView = adWebView;
        // Turns escaped \/ sequences into plain slashes for the scans below; only the scans use
        // this copy, and the original html is what gets loaded.
        String cleanHtml = html.replace("\\/", "/");
        // Lazy capture up to the first quote followed by a bracket: <a href="x.html"> yields
        // x.html, while <a href="x" target="_blank"> yields x" target="_blank.
        String match1 = "<a href=\\\"(.*?)\\\">";
        Pattern pattern1 = Pattern.compile(match1);
        Matcher mather1 = pattern1.matcher(cleanHtml);
        while (mather1.find()) {
            System.out.println("### clickUrl: " + mather1.group(1));
        }
        // Matches only a quoted src closed directly by "/>, so <img src="a.png"/> yields a.png and
        // <img src="a.png" /> matches nothing at that tag.
        String match2 = "<img src=\\\"(.*?)\"/>";
        Pattern pattern2 = Pattern.compile(match2);
        Matcher mather2 = pattern2.matcher(cleanHtml);
        while (mather2.find()) {
            System.out.println("### imgSrc: " + mather2.group(1));
        }
        adWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);


        // Close button: a 20dp square with 15dp margins, pinned top-left in adContainer.
        ImageView closeButton = new ImageView(context);
        int dp20 = ScreenUtils.dpToPx(context, 20);
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeBtnParams.width = dp20;
        closeBtnParams.height = dp20;
        closeBtnParams.leftMargin = closeBtnParams.rightMargin = closeBtnParams.topMargin = ScreenUtils.dpToPx(context, 15);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButton.setLayoutParams(closeBtnParams);
        closeButton.setImageResource(R.drawable.x_button);
        closeButton.setContentDescription("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adEventExecutor.onCloseClicked();
            }
        });
        adContainer.addView(closeButton);


        int dp15Margin = ScreenUtils.dpToPx(context, 10);
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(context, 15), ScreenUtils.dpToPx(context, 15));
        infoParams.rightMargin = infoParams.topMargin = dp15Margin;
        infoParams.leftMargin = dp15Margin;

        // Privacy button: a 15dp square with 15dp margins at top right; its click listener is
        // bound to this banner.
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.info_button);
        imageView.setContentDescription("Privacy");
        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(context, 15),
                ScreenUtils.dpToPx(context, 15));
        infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        infoLayoutParams.leftMargin = infoLayoutParams.topMargin = infoLayoutParams.rightMargin = ScreenUtils.dpToPx(context, 15);
        adContainer.addView(imageView, infoLayoutParams);
        imageView.setOnClickListener(new BannerPrivacyListener(this, getContext()));
    }

    /**
     * Waits for the first layout pass that gives the web view a positive width and height, removes
     * the listener so it acts once, then reloads the page at the new size. Passes with zero width
     * or height leave the listener registered.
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
}
