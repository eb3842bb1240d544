/*
 * Holds one UserInfo, created with the config and never replaced.
 */
package ad.config;

public class SdkConfig {
    public final UserInfo userInfo = new UserInfo();
}
