package cn.telmelia.sdk.rendering.view;

import ad.request.Ad;
import ad.device.AdActivity;
import ad.sdk.internal.ui.device.BaseAdView;
import ad.device.WebBannerView;
import ad.sdk.internal.ui.event.AdEventCallback;

import java.io.File;

public class InterstitialActivity extends AdActivity {

    public WebBannerView interstitialView;


    @Override
    public BaseAdView createAdView(Ad ad, File creativeFile, AdEventCallback callback) {
        if (ad.hasHtmlCreative() && ad.getCreativeUrl() != null) {
            interstitialView = new WebBannerView(this, ad, callback);
            return interstitialView;
        }
        return null;
    }

}
