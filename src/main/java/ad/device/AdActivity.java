/*
 * Base activity that shows an ad full screen once onAdReady delivers it. For video, rewarded video
 * and native ads it first needs a valid creative file from getCreativeFile. It then checks that
 * the activity is still alive and asks the subclass's createAdView for the view. Only after that
 * does it record the ad and set the view as content. Each failure path ends the activity through
 * cancelAndFinish, and the back key is swallowed on press and release.
 */
package ad.device;

import ad.model.AdType;
import ad.request.Ad;
import ad.log.Logger;
import ad.event.AdEventCallback;
import ad.event.AdEventExecutor;
import android.app.ActionBar;
import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;

public abstract class AdActivity extends Activity {
    public AdView adView;
    public Ad ad;
    public AdType adType;

    /**
     * Returns the ad's file only when DeviceCache accepts it; a null ad or a rejected file logs an
     * error, cancels the activity and returns null.
     */
    public File getCreativeFile(Ad ad) {
        Logger.log(Log.INFO, "got ad=" + ad);
        if (ad == null) {
            Logger.log(Log.ERROR, adType + ", got null banner ad, finishing activity");
            cancelAndFinish();
            return null;
        } else {
            File creativeFile = ad.file;
            if (DeviceCache.isValidFile(creativeFile)) {
                return creativeFile;
            } else {
                Logger.log(Log.ERROR, adType + ", got banner ad with no creative file, ad=" + ad + ", creativeFile=" + creativeFile);
                cancelAndFinish();
                return null;
            }
        }
    }

    public boolean onAdReady(Ad ad, AdEventExecutor listener) {
        adType = ad.adType;

        File creativeFile = null;
        // Only these three types need a creative file; for any other type creativeFile stays null
        // and is passed that way to createAdView.
        if (AdType.VIDEO.equals(adType) || AdType.REWARDED_VIDEO.equals(ad.adType) || ad.adType == AdType.NATIVE) {
            creativeFile = getCreativeFile(ad);
            if (creativeFile == null) {
                cancelAndFinish();
                return false;
            }
        }

        if (DeviceCache.isActivityDestroyed(this)) {
            Logger.log(Log.ERROR, adType + ", onAdReady ignored, ad activity released , ad= " + this.ad);
            cancelAndFinish();
            return false;
        }

        ActionBar actionBar;
        // The callback pairs the caller's executor with a listener bound to this activity.
        adView = createAdView(ad, creativeFile, new AdEventCallback(listener, new AdActivityListener(this)));
        if (adView == null) {
            Logger.log(Log.ERROR, adType + ", onAdReady ignored, ad activity implementation returned null adView" +
                    " , creativeFile=" + creativeFile + ", ad= " + ad);
            cancelAndFinish();
            return false;
        }

        // The ad field is set only once a view exists, so a failed call leaves any earlier value
        // in place.
        this.ad = ad;
        Logger.log(Log.INFO, adType + ", got ad = " + ad);
        if ((actionBar = getActionBar()) != null) {
            actionBar.hide();
        }
        setContentView(adView);
        return true;

    }

    public abstract AdView createAdView(Ad creative, File file, AdEventCallback callback);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // consume the back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void cancelAndFinish() {
        // The result is set before finish so the caller sees the activity as cancelled.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
