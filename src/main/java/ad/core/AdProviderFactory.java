/*
 * Builds an AdProvider for a placement by wiring a new SdkConfig, an AdEventDispatcher and a SIM
 * information source together with the stored API key and the current user id. The nested
 * SimInfoProvider reads the SIM country and operator from TelephonyManager for use in ad requests,
 * returning null when the service is unavailable or the call throws.
 */
package ad.core;

import ad.request.AdFactory;
import ad.bidding.AdEventDispatcher;
import ad.config.SdkConfig;
import ad.log.Logger;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

/**
 * AdProvider的工厂类，通过它获取一个AdProvider实例
 */
public class AdProviderFactory implements AdFactory {

    /**
     * 提供一些获取信息的方法，用于放到广告请求中
     */
    public class SimInfoProvider implements ad.request.AdProvider {
        /**
         * 获取SIM卡的国家代码
         */
        @Override
        public String getSimCountryCode(Context context) {
            try {
                TelephonyManager m = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
                if (m != null) {
                    String countryIso = m.getSimCountryIso();
                    // Only a two-character ISO code is accepted, upper-cased with Locale.US. For
                    // example, "cn" becomes "CN", while an empty or longer value returns null.
                    if (countryIso != null && countryIso.length() == 2) {
                        countryIso = countryIso.toUpperCase(Locale.US);
                        return countryIso;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * 获取运营商名字
         */
        @Override
        public String getSimOperatorName(Context context) {
            try {
                TelephonyManager m = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
                if (m != null) {
                    // The operator name is returned as the system reports it and may be empty;
                    // null comes back only when the service is absent or the call throws.
                    String name = m.getSimOperatorName();
                    return name;
                }
            } catch (Exception ex) {
                Logger.log(Log.ERROR, "error getting sim operator: " + ex.getMessage());
            }
            return null;
        }
    }

    @Override
    public AdProvider createProvider(Context context, String placement) {
        // Each call builds its own config and dispatcher, so providers share no dispatcher state.
        // The user id is read once here, so an id fetched later is not seen by providers already
        // created.
        SdkConfig config = new SdkConfig();
        SimInfoProvider simInfoProvider = new SimInfoProvider();
        AdEventDispatcher dispatcher = new AdEventDispatcher(context, config, simInfoProvider);
        return new AdProvider(ApiKeyHolder.getApiKey(), placement, UserIdManager.instance
                .getUserId(), dispatcher);
    }
}
