/*
 * Carries one full-screen ad from load to display for a host activity. loadAd has the ad factory
 * load an ad with this object as callback, so results come back through onAdReady, which validates
 * and stores the ad and its event executor, or through onError. show then registers lifecycle
 * callbacks on the host's Application and starts the activity class given at construction.
 * Clearing the host reference turns later loadAd and show calls into logged no-ops.
 */
package ad.device;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.telmelia.sdk.providers.TelmeLia;
import cn.telmelia.sdk.providers.models.AdRequest;
import cn.telmelia.sdk.rendering.view.AdListener;

import ad.model.AdType;
import ad.request.Ad;
import ad.request.AdCallback;
import ad.request.AdLoadListener;
import ad.log.Logger;
import ad.event.AdEventExecutor;

import java.io.File;

public abstract class AdLoader<T extends AdActivity> implements AdCallback, AdLoadListener {
    public final AdType adType;
    public final Class<T> activityClass;
    public Activity hostingActivity;
    public Ad ad;
    public AdEventExecutor adEventsListener;
    public Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
    /**
     * Passed unchanged to each load, so set it before loadAd.
     */
    public String requestTag;

    public AdLoader(final Activity hostingActivity, final Class<T> activityClass, final AdType type) {
        this.hostingActivity = hostingActivity;
        this.activityClass = activityClass;
        this.adType = type;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    private void cancel() {
        releaseLifecycleCallbacks();
    }

    /**
     * Returns null, after logging, when DeviceCache rejects the file; onAdReady then cancels.
     */
    private File getAdCreative(Ad ad) {
        File creativeFile = ad.file;
        if (!DeviceCache.isValidFile(creativeFile)) {
            Logger.log(Log.ERROR, adType + " getAdCreative - no creative file, ad=" + ad + ", creativeFile=" + creativeFile);
            return null;
        }

        return creativeFile;
    }

    /**
     * Callbacks must be released before the host is nulled, because unregistering goes through the
     * host's Application.
     */
    private void onAdLoadingFailed() {
        if (hostingActivity != null) {
            releaseLifecycleCallbacks();
            hostingActivity = null;
        }
    }

    /**
     * Unregisters only while a host is known, but clears the field whenever it is set, so the next
     * show starts from an empty field.
     */
    private void releaseLifecycleCallbacks() {
        if (activityLifecycleCallbacks != null) {
            if (hostingActivity != null) {
                hostingActivity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            }
            activityLifecycleCallbacks = null;
        }
    }

    private Application.ActivityLifecycleCallbacks createLifecycleCallbacks() {
        return new AdLifecycleCallbacks(this);
    }

    /**
     * Returns silently before SDK initialization. With a destroyed host it logs and drops the host
     * instead of loading.
     */
    public void loadAd(AdRequest request, AdListener listener) {
        if (!TelmeLia.isInitialized()) {
            return;
        }

        if (hostingActivity != null && !DeviceCache.isActivityDestroyed(hostingActivity)) {
            AdFactory.createAd(hostingActivity, request.getPlacementId())
                    .load(hostingActivity, adType, request, this, this.requestTag, listener);
        } else {
            Logger.log(Log.ERROR, adType + ", loadAd called after host activity was released, ignoring show");
            hostingActivity = null;
        }
    }

    /**
     * Checks run in order: a non-null ad, a non-empty creative for interstitials, a valid cached
     * file for video, rewarded video and native, then a live host. Any failure releases lifecycle
     * callbacks and returns false, keeping the earlier ad, executor and host; only success
     * replaces ad and adEventsListener.
     */
    @Override
    public boolean onAdReady(final Ad newAd, final AdEventExecutor listener) {
        if (newAd == null) {
            Logger.log(Log.ERROR, adType + " getAdCreative got null ad");
            cancel();

            return false;
        }

        if (adType == AdType.INTERSTITIAL && TextUtils.isEmpty(newAd.getCreativeUrl())) {
            Logger.log(Log.ERROR, adType + ", onAdReady ignored, got invalid ad response, adType="
                    + adType + ", ad= " + ad);
            cancel();

            return false;
        }

        if (AdType.VIDEO.equals(adType) || AdType.REWARDED_VIDEO.equals(adType) || adType == AdType.NATIVE) {
            File creativeFile = getAdCreative(newAd);
            if (creativeFile == null) {
                cancel();

                return false;
            }
        }

        if (DeviceCache.isActivityDestroyed(hostingActivity)) {
            Logger.log(Log.ERROR, adType + ", onAdReady ignored, host activity released , ad= " + ad);
            cancel();

            return false;
        } else {
            ad = newAd;
            adEventsListener = listener;
            Logger.log(Log.INFO, adType + ", got ad = " + newAd);

            return true;
        }
    }

    /**
     * Drops the host after releasing callbacks, so later loadAd and show calls are ignored until
     * hostingActivity is set again.
     */
    @Override
    public void onError(final int errorCode) {
        Logger.log(Log.ERROR, adType + ", ad loading failed, error code=" + errorCode);
        onAdLoadingFailed();
    }

    /**
     * Releasing before registering keeps at most one callbacks instance registered across repeated
     * show calls.
     */
    public void show() {
        if (hostingActivity != null && !DeviceCache.isActivityDestroyed(hostingActivity)) {
            releaseLifecycleCallbacks();
            activityLifecycleCallbacks = createLifecycleCallbacks();
            hostingActivity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            Intent intent = new Intent(hostingActivity, activityClass);
            hostingActivity.startActivity(intent);
        } else {
            Logger.log(Log.ERROR, adType + ", show called after host activity was released, ignoring show");
            hostingActivity = null;
        }
    }
}
