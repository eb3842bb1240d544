/*
 * Handles the network side of bidding through the static HttpClient. fetchOffer posts a bid
 * request JSON to a gateway endpoint chosen by ad type and returns the parsed response in the
 * id/seatbid layout. downloadCreative hands back a creative body as a stream with its length.
 * fireEvent sends tracking GETs when an ad is shown or clicked. Failures are logged or printed and
 * end in a null return or no action, not an exception, with one exception in fetchOffer noted
 * below.
 */
package ad.bidding;

import ad.device.DeviceCache;
import ad.log.Logger;
import ad.model.AdEvent;
import ad.net.HttpClient;
import ad.net.HttpResponse;
import ad.request.Ad;
import ad.request.AdRequestConfig;
import ad.request.Converter;
import ad.request.CreativeStream;
import ad.util.GatewayConfig;

import android.util.Log;

import java.io.InputStream;

import org.json.JSONObject;

public class FeedClient implements Converter<JSONObject, JSONObject> {
    public HttpResponse<String> fetchAdString(String url) {
        return HttpClient.getString(url);
    }

    /**
     * Only SHOWN and CLICKED send a request; any other event does nothing. The response is
     * discarded, and any exception is printed and swallowed, so a failing tracker never reaches
     * the caller.
     */
    public void fireEvent(AdEvent adEvent, Ad ad) {
        try {
            switch (adEvent) {
                case SHOWN: {
                    HttpClient.getString(ad.impressionUrl);
                    Logger.log(Log.INFO, "fireing adEvent = " + adEvent + ", url = " + ad.impressionUrl);
                    break;
                }
                case CLICKED: {
                    Logger.log(Log.INFO, "fireing adEvent = " + adEvent + ", url = " + ad.clickUrl);
                    HttpClient.getString(ad.clickUrl);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CreativeStream downloadCreative(String url) {
        try {
            // The response body is an open stream; each early return below that still holds a
            // stream closes it first.
            HttpResponse<InputStream> httpResponse = HttpClient.get(url);
            if (!httpResponse.isSuccessful()) {
                Logger.log(Log.ERROR, "got unsuccessful response for creative, url=" + url);
                // A failed status returns null but still closes the body so the stream is not left
                // open.
                DeviceCache.closeQuietly(httpResponse.body);
                return null;
            }
            InputStream inputStream = httpResponse.body;
            if(inputStream == null){
                Logger.log(Log.ERROR, "got response with no body for creative, url=" + url);
                return null;
            }
            long contentLength = httpResponse.contentLength;
            // Zero and negative lengths are both rejected, so only a response with a positive
            // declared length becomes a CreativeStream.
            if (contentLength <= 0) {
                Logger.log(Log.ERROR, "got response with empty body for creative, bodySize=" + contentLength + ", url=" + url);
                DeviceCache.closeQuietly(inputStream);
                return null;
            }
            // On success the stream stays open and passes to the caller inside CreativeStream, and
            // the caller must close it.
            return new CreativeStream(inputStream, contentLength);
        } catch (Throwable e) {
            Logger.log(Log.ERROR, "exception trying to download creative from url=" + url, e);
            return null;
        }
    }

    public Object fetchOffer(AdRequestConfig adRequestConfig, Object data) {
        // data must be a JSONObject; this cast sits outside the try, so any other type throws
        // ClassCastException to the caller, while a null reaches toString inside the try and ends
        // in null.
        JSONObject requestJson = (JSONObject) data;
        JSONObject result;
        try
        {
            Logger.log(Log.INFO, "sending feed request:");
            // The indent factor 5 only pretty-prints the request for the log; the body actually
            // posted uses the compact toString().
            Logger.log(Log.INFO, requestJson.toString(5));
            String gatewayUrl = GatewayConfig.getGatewayUrl();
            String endpoint = gatewayUrl;
            // The path is appended to the gateway URL, e.g. INTERSTITIAL posts to gateway +
            // "/api/bid/banner"; a type not listed posts to the bare gateway URL.
            switch (adRequestConfig.adType) {
                case BANNER:
                case INTERSTITIAL:
                case PLAYABLE:
                    endpoint = gatewayUrl + "/api/bid/banner";
                    break;
                case NATIVE:
                    endpoint = gatewayUrl + "/api/bid/native";
                    break;
                case VIDEO:
                case REWARDED_VIDEO:
                    endpoint = gatewayUrl + "/api/bid/video";
                    break;
                default:
                    break;
            }
            Logger.log(Log.INFO, "request URL = " + endpoint);
            HttpResponse<String> response = HttpClient.post(requestJson.toString(), endpoint);
            Logger.log(Log.INFO, "response code = " + response.statusCode);
            // A non-successful status returns null without reading or logging the body.
            if (response.isSuccessful()) {
                result = new JSONObject(response.body);
                Logger.log(Log.INFO, "********** answer received:");
                Logger.log(Log.INFO, result.toString(5));
                // A body is accepted if it has either a top-level "id" or a "seatbid"; a parseable
                // body with neither is logged and turned into null.
                if (result.has("id")) {
                    return result;
                }
                if (result.has("seatbid")) {
                    return result;
                }
                Logger.log(Log.ERROR, "got empty result, response=" + result);
                return null;
            }
            return null;
        }
        catch (Throwable e) {
            // Any throwable, including a JSONException from a body that is not valid JSON, is
            // logged by message only and ends in the null below.
            Logger.log(Log.ERROR, "error fetching ad from remote: " + e.getMessage());
        }

        return  null;
    }
}
