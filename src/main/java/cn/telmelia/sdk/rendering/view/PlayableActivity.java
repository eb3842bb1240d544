package cn.telmelia.sdk.rendering.view;

import ad.request.Ad;
import ad.device.AdActivity;
import ad.sdk.internal.ui.device.BaseAdView;
import ad.device.RichBannerView;
import ad.sdk.internal.ui.event.AdEventCallback;

import java.io.File;

public class PlayableActivity extends AdActivity {

    @Override
    public BaseAdView createAdView(Ad ad, File creativeFile, AdEventCallback callback) {
        if (ad.hasHtmlCreative() && ad.getCreativeUrl() != null) {
            RichBannerView richBannerView = new RichBannerView(this, ad, callback);
            return richBannerView;
        }
        return null;
    }

}
