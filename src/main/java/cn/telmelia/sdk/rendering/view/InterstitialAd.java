/*
 * Interstitial loader that passes the activity, InterstitialActivity and the INTERSTITIAL type to
 * AdLoader.
 */
package cn.telmelia.sdk.rendering.view;

import ad.model.AdType;
import ad.device.AdLoader;

import android.app.Activity;

public class InterstitialAd extends AdLoader<InterstitialActivity> {

    public InterstitialAd(Activity activity) {
        super(activity, InterstitialActivity.class, AdType.INTERSTITIAL);
    }

}
