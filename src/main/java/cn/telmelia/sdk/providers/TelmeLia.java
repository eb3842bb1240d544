/*
 * Sets up the SDK and reports whether it is ready. init stores the API key and app id in static
 * holders and submits a user-id load task, with a private preferences file, to a single-thread
 * scheduled executor. It also schedules a ShutdownTask with that task's future and the executor
 * for five seconds later, then takes the user id from the same preferences or asks UserIdManager
 * to fetch one. setSdkMode writes the mode into GatewayConfig, and isInitialized checks the two
 * holders that init fills.
 */
package cn.telmelia.sdk.providers;

import ad.core.ApiKeyHolder;
import ad.core.AppIdHolder;
import ad.core.ShutdownTask;
import ad.core.UserIdLoadTask;
import ad.core.UserIdManager;
import ad.log.Logger;
import ad.util.GatewayConfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TelmeLia {

    public static boolean debug = false;

    public static final int MODE_STAGE = 0;

    public static final int MODE_PRODUCTION = 1;

    public static void init(Context context, String apiKey, String appId) {
        ApiKeyHolder.instance = new ApiKeyHolder(apiKey);
        AppIdHolder.instance = new AppIdHolder(appId);
        final SharedPreferences sharedPreferences = context.getSharedPreferences("super.ads.user.id", Context.MODE_PRIVATE);
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        Future<?> future = executor.submit(new UserIdLoadTask(context, sharedPreferences));
        // The executor has one thread, so this task cannot begin while the load task is still
        // running, even after the five seconds have passed.
        executor.schedule(new ShutdownTask(future, executor), 5L, TimeUnit.SECONDS);
        Logger.log(Log.DEBUG, "initialized successfully");
        UserIdManager.instance = new UserIdManager();
        SharedPreferences sp = context.getSharedPreferences("super.ads.user.id", Context.MODE_PRIVATE);
        // This is a second, synchronous read of the same preferences file. If the key is missing,
        // a fetch starts; otherwise the stored value is put into UserIdManager.userId right away.
        if (!sp.contains("shared.pref.user.id.key")) {
            Logger.log(Log.DEBUG, "generating user");
            UserIdManager.fetchUserId(context, null);
        } else {
            UserIdManager.userId = sp.getString("shared.pref.user.id.key", "");
        }

    }

    public static void setSdkMode(int sdkMode) {
        // Only 0 (stage) and 1 (production) are accepted. For example, 2 throws before
        // GatewayConfig.environment is changed.
        if ((sdkMode != MODE_STAGE) && (MODE_PRODUCTION != sdkMode)) {
            throw new IllegalStateException("illegal sdk mode received");
        }
        GatewayConfig.environment = sdkMode;
    }

    /**
     * This stays false until init has filled both holders with non-null values.
     */
    public static boolean isInitialized() {
        return ApiKeyHolder.getApiKey() != null && AppIdHolder.getAppId() != null;
    }
}
