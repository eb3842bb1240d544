/*
 * Exposes one app id statically; getAppId returns null while instance is unset.
 */
package ad.core;

public class AppIdHolder {
    public static AppIdHolder instance;
    public final String appId;

    public AppIdHolder(String appId) {
        this.appId = appId;
    }

    public static String getAppId() {
        return instance == null ? null : instance.appId;
    }
}
