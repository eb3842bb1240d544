/*
 * Hosts a JavaScript-enabled web view that fills the frame; any navigation the page starts is
 * reported to the executor as a click and blocked. loadFile wraps a local file in an autoplaying
 * video tag and loads it as HTML.
 */
package ad.device;

import ad.event.AdEventExecutor;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.File;

/**
 * banner creative in a web view; a link tapped in it is the ad's click
 */
public class WebAdView extends FrameLayout {
    public final WebView webView;

    public WebAdView(Context context, final AdEventExecutor executor) {
        super(context);
        webView = new AdWebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                executor.onClick();
                // Returning true stops the web view from loading the URL itself, so a tap leaves
                // the creative in place.
                return true;
            }
        });
        addView(webView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * shows a creative file at width x height dp
     */
    public void loadFile(File file, int width, int height) {
        String html = "<video src=\"" + Uri.fromFile(file) + "\" width=\"" + width + "\" height=\"" + height
                + "\" autoplay></video>";
        // File access is turned on just before loading because the video source is a file URI.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadDataWithBaseURL("file:///", html, "text/html", "UTF-8", null);
    }
}
