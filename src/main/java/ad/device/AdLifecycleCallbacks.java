/*
 * Once registered on the application, watches every activity and acts only on instances of the
 * loader's activity class. When one is created, it casts it to AdActivity and hands it the
 * loader's ad and event listener. When one is destroyed, it removes itself from the application.
 * The other lifecycle hooks do nothing.
 */
package ad.device;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * hands the loaded ad to the loader's activity when it is created; unregisters when it is destroyed
 */
public class AdLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public final AdLoader<?> loader;

    public AdLifecycleCallbacks(AdLoader<?> loader) {
        this.loader = loader;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // isInstance also matches subclasses, and the cast requires the activity class to
        // implement AdActivity, or a ClassCastException is thrown.
        if (loader.activityClass.isInstance(activity)) {
            ((AdActivity) activity).onAdReady(loader.ad, loader.adEventsListener);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (loader.activityClass.isInstance(activity)) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
