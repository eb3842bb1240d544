/*
 * Sends every url the web view would load to the system as an ACTION_VIEW intent, and never loads
 * it in place.
 */
package ad.device;

import ad.log.Logger;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * a link tapped in the creative opens in the browser
 */
public class AdWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The view's context need not be an activity, and starting an activity from another kind
        // of context without a new task fails.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log(Log.ERROR, "no app opens url " + url);
        }
        // True stops the WebView from loading the url itself, even when no app took the intent.
        return true;
    }
}
