package cn.telmelia.sdk.rendering.view;

import ad.model.AdType;
import ad.sdk.internal.ui.device.FullscreenAdLoader;

import android.app.Activity;

public class InterstitialAd extends FullscreenAdLoader<InterstitialActivity> {

    public InterstitialAd(Activity activity) {
        super(activity, InterstitialActivity.class, AdType.INTERSTITIAL);
    }

}
