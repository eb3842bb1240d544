/*
 * Turns one bid response JSON into an Offer, reading only the first bid of the first seatbid. For
 * non-native types the tracking URLs come from the bid's ext.eventsUrls and the bid's adm field.
 * For banner-like types adm is the creative string; for video types it is stored as the VAST
 * value. For native ads adm is itself a JSON document holding a click link, impression trackers
 * and positional assets. A missing node on these paths makes an opt call return null, and the
 * NullPointerException that follows is caught by the outer handler, so the method returns null.
 */
package ad.bidding;

import ad.log.Logger;
import ad.model.AdType;
import ad.request.AdRequestConfig;
import ad.request.Offer;
import ad.util.ScreenUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferParser<T> {
    public OfferParser() {
    }

    /**
     * data must be a JSONObject; the cast happens before the try, so another type throws to the
     * caller instead of yielding null.
     */
    public Offer parseOffer(AdRequestConfig config, Object data) {
        JSONObject json = (JSONObject) data;
        try {
            // seatbid[0].bid[0] must exist; a response carrying only a top-level "id" makes this
            // chain throw, which the outer catch turns into null.
            JSONObject bidJson = json.optJSONArray("seatbid").optJSONObject(0).optJSONArray("bid").optJSONObject(0);
            String offerId = json.optString("id");
            // The bid id is passed to Offer in the creativeId position, not as the offer id, which
            // comes from the top-level "id".
            String bidId = bidJson.optString("id");
            // Values a branch does not set stay empty strings; packageName is never filled here
            // and always reaches Offer empty.
            String impUrl = "";
            String clickUrl = "";
            String creativeUrl = "";
            String title = "";
            String description = "";
            String callToAction = "";
            String iconUrl = "";
            String packageName = "";
            String vastUrl = "";
            if (config.adType != AdType.NATIVE) {
                // Every non-native type needs ext.eventsUrls; missing "impression" or "click" keys
                // give empty strings rather than failing.
                JSONObject eventsUrls = bidJson.optJSONObject("ext").optJSONObject("eventsUrls");
                String eventsUrls_impUrl = eventsUrls.optString("impression");
                String eventsUrls_clickUrl = eventsUrls.optString("click");
                impUrl = eventsUrls_impUrl;
                clickUrl = eventsUrls_clickUrl;
            }
            if (config.adType != AdType.NATIVE) {
                if (config.adType == AdType.INTERSTITIAL) {
                    Context context = config.context;
                    ScreenUtils.getScreenWidth(context);
                    ScreenUtils.getScreenHeight(context);
                    // Interstitial takes adm without an emptiness check, so an empty creative
                    // still yields an Offer.
                    creativeUrl = bidJson.optString("adm");
                } else if (!AdType.VIDEO.equals(config.adType) && !AdType.REWARDED_VIDEO.equals(config.adType)) {
                    // Banner-like types other than interstitial and video must carry a non-empty
                    // adm, otherwise the offer is rejected.
                    creativeUrl = bidJson.optString("adm");
                    if (TextUtils.isEmpty(creativeUrl)) {
                        Logger.log(Log.ERROR, "got offer with no creative data, offer=" + json.toString());
                        return null;
                    }
                } else {
                    // For VIDEO and REWARDED_VIDEO the adm value goes to vastUrl, and creativeUrl
                    // stays empty.
                    vastUrl = bidJson.optString("adm");
                }
            } else {
                String adm = bidJson.optString("adm");
                if (TextUtils.isEmpty(adm)) {
                    Logger.log(Log.ERROR, "got native ad offer with no creative data, offer=" + json.toString());
                    return null;
                }
                try {
                    JSONObject admJson = new JSONObject(adm);
                    clickUrl = admJson.optString("link");
                    // Only the first impression tracker is kept; a missing imptrackers array
                    // throws and the outer catch returns null.
                    impUrl = admJson.optJSONArray("imptrackers").optString(0);
                    JSONArray assets = admJson.optJSONArray("assets");
                    // At least two assets, the call to action and the title, are required; with
                    // two to four assets the later fields keep their empty defaults.
                    if (assets == null || assets.length() < 2) {
                        Logger.log(Log.ERROR, "got native ad offer with no assets data, offer=" + json.toString());
                        return null;
                    }
                    // assets are read by position: call to action, title, image, icon, description
                    for (int i = 0; i < assets.length(); i++) {
                        JSONObject asset = assets.optJSONObject(i);
                        switch (i) {
                            case 0:
                                // If the expected nested object is absent the field is set to null
                                // rather than "", so native Offer text fields can be null.
                                callToAction = asset.optJSONObject("data") == null ? null : asset.optJSONObject("data").optString("value");
                                break;
                            case 1:
                                title = asset.optJSONObject("title") == null ? null : asset.optJSONObject("title").optString("text");
                                break;
                            case 2:
                                creativeUrl = asset.optJSONObject("image") == null ? null : asset.optJSONObject("image").optString("url");
                                break;
                            case 3:
                                iconUrl = asset.optJSONObject("image") == null ? null : asset.optJSONObject("image").optString("url");
                                break;
                            case 4:
                                description = asset.optJSONObject("data") == null ? null : asset.optJSONObject("data").optString("value");
                                break;
                            default:
                                // Assets beyond the fifth are logged and skipped; parsing
                                // continues with the rest.
                                Logger.log(Log.ERROR, "got native offer with invalid asset index, index=" + i + ", offer=" + json.toString());
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // Only a failure to parse adm itself as JSON lands here; other errors inside
                    // this block fall through to the outer catch.
                    Logger.log(Log.ERROR, "error creating adm json from native ad offer, offer=" + json.toString(), e);
                    return null;
                }
            }
            return new Offer(config.adType, offerId, bidId, creativeUrl, impUrl, clickUrl, title, description, callToAction, iconUrl, vastUrl, packageName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.log(Log.ERROR, "Exception: " + e);
            return null;
        }
    }
}
