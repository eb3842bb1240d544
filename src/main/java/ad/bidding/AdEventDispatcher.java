/*
 * Drives one ad load and the reactions to lifecycle events of the ad it returns. loadAd makes sure
 * a user id exists, fetching it first when it is unknown, and then runs fetchAd. fetchAd builds
 * the JSON bid request, hands it to FeedClient.fetchOffer and parses the resulting JSON into an
 * Offer for the callback. A single AdCache instance holds both the created ads, keyed by type,
 * placement and session, and the per-ad stats that getViewMetrics and dismissAd share.
 */
package ad.bidding;

import ad.model.AdEvent;
import ad.model.AdExpiryReason;
import ad.model.AdType;
import ad.config.SdkConfig;
import ad.core.UserIdManager;
import ad.request.Ad;
import ad.request.AdProvider;
import ad.request.AdRenderer;
import ad.request.AdRequestConfig;
import ad.request.AdSink;
import ad.request.AdStats;
import ad.request.AdStore;
import ad.request.Converter;
import ad.request.Offer;
import ad.log.Logger;
import ad.device.DeviceCache;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

public class AdEventDispatcher implements AdRenderer {
    public final Context context;
    public final SdkConfig configProvider;
    public final AdProvider adProvider;
    /**
     * Declared as a Converter, but fetchAd and handleAdEvent cast it to FeedClient, so it must
     * stay the FeedClient that the constructor assigns.
     */
    public final Converter<JSONObject, JSONObject> responseTransformer;
    public final OfferParser<JSONObject> offerParser;
    public final JsonBidRequester bidRequester;
    public final AdStore stateRepository;
    public final AdSink stateStore;

    public AdEventDispatcher(Context context, SdkConfig configProvider, AdProvider adProvider) {
        this.responseTransformer = new FeedClient();
        this.offerParser = new OfferParser<>();
        this.bidRequester = new JsonBidRequester();
        this.context = context;
        this.configProvider = configProvider;
        this.adProvider = adProvider;

        // The same AdCache backs both fields, so ads cached through stateRepository and stats read
        // through stateStore live in one object. The casts back to AdCache in handleAdEvent and
        // getViewMetrics depend on this.
        AdCache storage = new AdCache();
        this.stateRepository = storage;
        this.stateStore = storage;
    }

    /**
     * If the cached user id is still unknown, fetchAd runs only after the onFetchFinished callback
     * of fetchUserId. Otherwise it runs at once on the calling thread.
     */
    public void loadAd(AdRequestConfig request, LoadCallback callback) {
        String userId = UserIdManager.userId;
        boolean needsRefresh = DeviceCache.isIdUnknown(userId);

        if (!needsRefresh) {
            fetchAd(request, callback);
            return;
        }

        UserIdManager.fetchUserId(context, new UserIdManager.UserIdCallback() {
            @Override
            public void onFetchFinished() {
                fetchAd(request, callback);
            }
        });
    }

    /**
     * Returns at once when ad is null. Only CREATED, CLICKED and SHOWN have branches, and metrics
     * is not read. Any other event, such as the DISMISSED that dismissAd sends, has no effect
     * here.
     */
    public void handleAdEvent(AdEvent event, String publisherId, String placementId, String sessionId,
                              AdType adType, Ad ad, AdStats metrics) {
        if (ad == null) {
            return;
        }

        if (AdEvent.CREATED == event) {
            AdCache cache = (AdCache) stateRepository;
            // CacheKey is an inner class of AdCache, hence the cache.new form. The key is built
            // from the ad type, placement and session of this event.
            AdCache.CacheKey key = cache.new CacheKey(adType, placementId, sessionId);
            cache.adsByKey.put(key, ad);
        }

        if (AdEvent.CLICKED == event) {
            String url = ad.clickUrl;
            // A null string, an empty string and the literal text "null" in any letter case all
            // count as no URL, so no browser is opened.
            boolean hasUrl = !TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null");

            if (hasUrl) {
                Context ctx = context;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // NEW_TASK is required because the stored context may not be an Activity, and
                    // starting an activity from a non-Activity context without this flag throws.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    Logger.log(Log.ERROR, "browserUtil: error opening browser for url " + url + e.getMessage());
                    try {
                        Toast.makeText(ctx, "Sorry, there was an error trying to open this link",
                                Toast.LENGTH_LONG).show();
                    } catch (Exception innerE) {
                        innerE.printStackTrace();
                    }
                }
            }
        }

        if (AdEvent.SHOWN == event) {
            String impressionUrl = ad.impressionUrl;
            // The same empty-or-"null" rule applies here; only a usable impression URL leads to
            // fireEvent reporting the SHOWN event for this ad.
            boolean hasUrl = !TextUtils.isEmpty(impressionUrl)
                    && !impressionUrl.equalsIgnoreCase("null");

            if (hasUrl) {
                if (impressionUrl != null) {
                    ((FeedClient) responseTransformer).fireEvent(event, ad);
                } else {
                    String msg = "onHandleAdEvent,  event is SHOW, url is null , can not send "
                            + "impression to server.";
                    Logger.log(Log.ERROR, msg);
                }
            }
        }
    }

    /**
     * Creates the AdStats for an ad on its first request and stores it, so later calls for the
     * same ad return that instance and accumulate into it.
     */
    public AdStats getViewMetrics(Ad ad) {
        AdCache cache = (AdCache) stateStore;
        AdStats result = cache.statsByAd.get(ad);
        if (result == null) {
            result = new AdStats();
            cache.statsByAd.put(ad, result);
        }
        return result;
    }

    /**
     * Runs synchronously on the caller's thread. A null from loadBidRequest (building failed)
     * skips fetchOffer, and a null from either step skips parsing. In those cases the callback
     * still runs, with a null offer.
     */
    public final void fetchAd(AdRequestConfig request, final LoadCallback callback) {
        JSONObject response = (JSONObject) bidRequester.loadBidRequest(request, configProvider, adProvider);
        JSONObject offerJson = null;

        if (response != null) {
            offerJson = (JSONObject) ((FeedClient) responseTransformer).fetchOffer(request, response);
        }

        Offer resultOffer = offerJson != null ? offerParser.parseOffer(request, offerJson) : null;
        callback.onOfferFetched(resultOffer);
    }

    public final void dismissAd(String publisherId, String placementId, String sessionId,
                                AdType adType, Ad ad, AdExpiryReason reason) {
        // The expiry reason is recorded on the ad's shared stats object before DISMISSED is
        // forwarded.
        AdStats metrics = getViewMetrics(ad);
        metrics.recordEvent(reason);
        handleAdEvent(AdEvent.DISMISSED, publisherId, placementId, sessionId, adType, ad, metrics);
    }

    public interface LoadCallback {
        void onOfferFetched(Offer offer);
    }
}
