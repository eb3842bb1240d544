/*
 * WebView that sets itself to fill its parent in both directions as soon as it is built.
 */
package ad.device;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * banner ad view
 */
public class AdWebView extends WebView {
    public AdWebView(final Context context) {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
