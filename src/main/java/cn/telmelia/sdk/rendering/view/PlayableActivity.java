/*
 * Playable-ad screen whose createAdView returns a RichBannerView when the ad has an HTML creative
 * and a non-null creative URL, and null otherwise.
 */
package cn.telmelia.sdk.rendering.view;

import ad.request.Ad;
import ad.device.AdActivity;
import ad.device.AdView;
import ad.device.RichBannerView;
import ad.event.AdEventCallback;

import java.io.File;

public class PlayableActivity extends AdActivity {

    @Override
    public AdView createAdView(Ad ad, File creativeFile, AdEventCallback callback) {
        if (ad.hasHtmlCreative() && ad.getCreativeUrl() != null) {
            RichBannerView richBannerView = new RichBannerView(this, ad, callback);
            return richBannerView;
        }
        return null;
    }

}
