/*
 * Interstitial screen that, in createAdView, builds a WebBannerView and keeps it in
 * interstitialView when the ad has an HTML creative and a non-null creative URL. For any other ad
 * it returns null.
 */
package cn.telmelia.sdk.rendering.view;

import ad.request.Ad;
import ad.device.AdActivity;
import ad.device.AdView;
import ad.device.WebBannerView;
import ad.event.AdEventCallback;

import java.io.File;

public class InterstitialActivity extends AdActivity {

    /**
     * Null until createAdView builds a web view.
     */
    public WebBannerView interstitialView;


    @Override
    public AdView createAdView(Ad ad, File creativeFile, AdEventCallback callback) {
        if (ad.hasHtmlCreative() && ad.getCreativeUrl() != null) {
            interstitialView = new WebBannerView(this, ad, callback);
            return interstitialView;
        }
        return null;
    }

}
