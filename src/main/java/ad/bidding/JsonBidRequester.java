/*
 * Unpacks an AdRequestConfig into the arguments that buildBidRequest needs and returns the built
 * JSON. If building throws anything, even an Error since Throwable is caught, it logs and returns
 * null. The return type is Object, so callers such as fetchAd cast it back to JSONObject.
 */
package ad.bidding;

import ad.model.AdType;
import ad.config.SdkConfig;
import ad.log.Logger;
import ad.request.AdProvider;
import ad.request.AdRequestConfig;

import android.content.Context;
import android.util.Log;

import cn.telmelia.sdk.providers.models.AdRequest;

import org.json.JSONObject;

public class JsonBidRequester extends BidRequestBuilder {
    public Object loadBidRequest(AdRequestConfig adRequestConfig, SdkConfig configProvider,
                                 AdProvider adProvider) {
        JSONObject result;
        try {
            Context context = adRequestConfig.context;
            AdRequest adRequest = adRequestConfig.adRequest;
            String publisherId = adRequestConfig.publisherId;
            String userId = adRequestConfig.userId;
            AdType adType = adRequestConfig.adType;
            result = buildBidRequest(context, adRequest, publisherId, userId, adType,
                    configProvider, adProvider);
        } catch (Throwable e) {
            Logger.log(Log.ERROR, "error building bid request", e);
            result = null;
        }
        return result;
    }
}
