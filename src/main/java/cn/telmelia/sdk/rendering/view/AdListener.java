package cn.telmelia.sdk.rendering.view;

import ad.log.Logger;

import android.util.Log;

public abstract class AdListener {


    /**
     * Called when an ad is received and loaded.
     */
    public abstract void onAdLoaded();

    /**
     * Called when an ad request failed.  The error code is useful for determining the reason why
     * an ad was not received.
     */
    public abstract void onAdFailedToLoad(int errorCode);


    /**
     * Called when the previously shown ad is closed.
     */
    public void onAdClosed() {
        Logger.log(Log.INFO, "onAdClosed");
    }

    /**
     * Called when an ad is opened to leave the application.
     */
    public void onAdLeftApplication() {
        Logger.log(Log.INFO, "onAdLeftApplication");
    }

    /**
     * Called when an ad is opened.
     */
    public void onAdOpened() {
        Logger.log(Log.INFO, "onAdOpened");
    }

    /**
     * Called when the ad is clicked.
     */
    public void onAdClicked() {
        Logger.log(Log.INFO, "onAdClicked");
    }

    /**
     * Called when an ad impression is reported.
     */
    public void onAdImpression() {
        Logger.log(Log.INFO, "onAdImpression");
    }

    /**
     * Called when the user watch the video.
     */
    public void onVideoCompleted() {

    }
    /**
     * Called when the user receive the rewarded.
     */
    public void onVideoRewarded() {

    }


}
