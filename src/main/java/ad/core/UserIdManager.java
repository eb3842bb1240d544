/*
 * Fetches a user id from the gateway on a new thread, keeps it in the static userId field, and
 * saves a non-empty value to private shared preferences. The callback runs on that background
 * thread once the attempt ends, whether it succeeded or not. getUserId returns the static field,
 * which holds an empty string until a fetch returns an id.
 */
package ad.core;

import ad.bidding.FeedClient;
import ad.util.GatewayConfig;
import ad.net.HttpResponse;
import ad.log.Logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器获取动态用户ID，并保存到 Shared Preferences 中
 */
public class UserIdManager {

    private static final String USER_ID_KEY = "shared.pref.user.id.key";
    public static UserIdManager instance;
    public static String userId = "";

    public interface UserIdCallback {
        void onFetchFinished();
    }

    public static void fetchUserId(final Context context, final UserIdCallback callback) {
        final FeedClient feedClient = new FeedClient();
        Thread gatewayThread = new Thread() {
            @Override
            public void run() {
                // The gateway base URL is joined with a fixed user-id path.
                String url = GatewayConfig.getGatewayUrl() + "/" + "api/meta/user/id";
                HttpResponse<String> response = feedClient.fetchAdString(url);
                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(response.body);
                        // optString returns an empty string when "id" is missing, which overwrites
                        // any earlier id in the field but skips the write to preferences.
                        UserIdManager.userId = json.optString("id");
                        if (!TextUtils.isEmpty(UserIdManager.userId)) {
                            SharedPreferences prefs = context.getSharedPreferences("super.ads.user.id", Context.MODE_PRIVATE);
                            prefs.edit().putString(USER_ID_KEY, UserIdManager.userId).apply();
                            Logger.log(Log.DEBUG, "user created successfully");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Logger.log(Log.DEBUG, "user not generated, json error" + ex);
                    }

                }

                // 无论获取成功与否都通知回调
                if (callback != null) {
                    // Runs on the gateway thread, not the main thread, after both success and
                    // failure.
                    callback.onFetchFinished();
                }
            }
        };
        gatewayThread.start();
    }

    public final String getUserId() {
        return userId;
    }
}
