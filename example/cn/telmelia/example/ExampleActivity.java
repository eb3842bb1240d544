/*
 * Initializes the SDK, builds a vertical layout holding a caption and a banner view, then loads a
 * banner and an interstitial, logging each callback through LoggingListener. The interstitial's
 * listener calls show from its loaded callback, so the interstitial appears as soon as its content
 * is ready.
 */
package cn.telmelia.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telmelia.sdk.providers.TelmeLia;
import cn.telmelia.sdk.providers.models.AdRequest;
import cn.telmelia.sdk.rendering.view.AdListener;
import cn.telmelia.sdk.rendering.view.AdView;
import cn.telmelia.sdk.rendering.view.InterstitialAd;

/**
 * An app's activity: a banner in its layout, and an interstitial shown once it is loaded.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before any ad view or request below is created.
        TelmeLia.init(this, "12345", "example-app");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("TelmeLia example");
        layout.addView(text);
        AdView banner = new AdView(this);
        layout.addView(banner);
        setContentView(layout);

        banner.loadAd(new AdRequest.Builder("banner").build(), new LoggingListener("banner"));
        final InterstitialAd interstitial = new InterstitialAd(this);
        // The anonymous subclass keeps the base logging through super and adds the show call;
        // interstitial is final so this inner class can capture it.
        interstitial.loadAd(new AdRequest.Builder("interstitial").build(), new LoggingListener("interstitial") {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitial.show();
            }
        });
    }

    /**
     * Prefixes each log line with the ad name passed in, so banner and interstitial callbacks can
     * be told apart under the single Example tag.
     */
    static class LoggingListener extends AdListener {
        final String ad;

        LoggingListener(String ad) {
            this.ad = ad;
        }

        @Override
        public void onAdLoaded() {
            Log.i("Example", ad + ": onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.i("Example", ad + ": onAdFailedToLoad " + errorCode);
        }

        @Override
        public void onAdOpened() {
            Log.i("Example", ad + ": onAdOpened");
        }

        @Override
        public void onAdImpression() {
            Log.i("Example", ad + ": onAdImpression");
        }

        @Override
        public void onAdClosed() {
            Log.i("Example", ad + ": onAdClosed");
        }
    }
}
