/*
 * Reads the advertising id from the platform's secure settings and saves a usable value in
 * preferences. When the setting is empty or missing, it falls back to the saved value instead.
 * Either way, the result lands in IdConstants.advertisingId.
 */
package ad.core;

import ad.device.DeviceCache;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * loads the advertising id as the platform gives it, and keeps it in the preferences
 */
public class UserIdLoadTask implements Runnable {
    private static final String ADVERTISING_ID_KEY = "shared.pref.advertising.id.key";
    public final Context context;
    public final SharedPreferences preferences;

    public UserIdLoadTask(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    @Override
    public void run() {
        String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        // Empty counts as unknown as well as null, so an empty setting never overwrites a saved
        // id.
        if (DeviceCache.isIdUnknown(id)) {
            id = preferences.getString(ADVERTISING_ID_KEY, null);
        } else {
            preferences.edit().putString(ADVERTISING_ID_KEY, id).apply();
        }
        IdConstants.advertisingId = id;
    }
}
