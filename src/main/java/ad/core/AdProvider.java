/*
 * Loads one ad for a fixed placement, either from an unexpired cache entry in the dispatcher's
 * state or through a fetch on this provider's own background thread, and reports the result to the
 * caller's callback and listener. On a cache miss, load posts the request to RequestHandler as
 * what 1 and arms a 60-second timeout on MainProviderHandler, also as what 1. When an offer
 * arrives, handleOffer downloads any video or icon creative, builds the Ad, and records a CREATED
 * or AD_CREATION_FAILED event through RequestHandler. It then cancels the timeout and posts the
 * result to the main handler as what 2, which ends in notifyAdReady or notifyAdFailed. The timeout
 * reuses handleOffer with a null offer, so both outcomes reach the caller by the same route.
 */
package ad.core;

import ad.api.AdProviderType;
import ad.bidding.AdCache;
import ad.bidding.AdEventDispatcher;
import ad.bidding.VisibilityTracker;
import ad.model.AdEvent;
import ad.model.AdExpiryReason;
import ad.model.AdType;
import ad.request.Ad;
import ad.request.AdCallback;
import ad.request.AdHolder;
import ad.request.AdRenderer;
import ad.request.AdRequestConfig;
import ad.request.AdStats;
import ad.request.Offer;
import ad.request.SimpleAd;
import ad.request.SizedAd;
import ad.util.ScreenUtils;
import ad.log.Logger;
import ad.video.VideoAdLoader;
import ad.video.data.AdData;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.telmelia.sdk.providers.models.AdRequest;
import cn.telmelia.sdk.rendering.view.AdListener;

import java.io.File;

/**
 * Also acts as the VideoAdLoader callback, so prepared video offers come back into the same
 * handleOffer path as every other type.
 */
public class AdProvider implements AdProviderType, VideoAdLoader.Callback {

    public final String placement;
    public final String userId;
    public final AdRenderer adFactory;
    public final String publisherId;
    /**
     * Bound to the main looper; it carries the request timeout (what 1) and the final result (what
     * 2).
     */
    public final MainProviderHandler mainHandler;
    public final RequestHandler requestHandler;
    public final CreativeDownloader downloader;

    /**
     * Each instance starts its own HandlerThread named after the placement, so fetches and event
     * records for this provider run one at a time on that looper.
     */
    public AdProvider(String publisherId, String placement, String userId, AdRenderer adFactory) {
        this.publisherId = publisherId;
        this.placement = placement;
        this.userId = userId;
        this.adFactory = adFactory;
        //主线程的handler
        this.mainHandler = new MainProviderHandler(this, Looper.getMainLooper());
        //另起的线程
        HandlerThread requestThread = new HandlerThread(placement + " provider request thread");
        // The thread is started before getLooper is called, because getLooper returns a looper
        // only for a thread that is alive.
        requestThread.start();
        //子线程的handler
        this.requestHandler = new RequestHandler(this, requestThread.getLooper());
        //Offer下载器
        this.downloader = new CreativeDownloader(adFactory);
    }

    /**
     * 真正请求广告的方法
     */
    public void load(final Context context, final AdType adType, AdRequest request,
                          final AdCallback adCallback, final String sessionId,
                          final AdListener listener) {
        //检查是否有未过期的广告缓存
        final AdEventDispatcher fetcher = (AdEventDispatcher) this.adFactory;
        // These casts require the renderer given to the constructor to be an AdEventDispatcher
        // whose stateRepository is an AdCache; any other object fails here with
        // ClassCastException.
        AdCache adCache = (AdCache) fetcher.stateRepository;
        Ad cachedAd = adCache.adsByKey.get(adCache.createKey(adType, this.placement, sessionId));
        if (cachedAd != null) {
            // An entry whose fetchedTimestamp is more than 3,000,000 ms (50 minutes) old is
            // dismissed as expired. For example, an ad fetched 51 minutes ago is dropped, and a
            // fresh request follows below.
            if (System.currentTimeMillis() - cachedAd.fetchedTimestamp > 3000000L) {
                fetcher.dismissAd(this.publisherId, this.placement, sessionId, adType, cachedAd,
                        AdExpiryReason.AD_MAX_CACHE_TIME_EXPIRED);
                cachedAd = null;
            } else {
                AdStats stats = ((AdCache) fetcher.stateStore).getStats(cachedAd);
                if (stats != null) {
                    long shownTime = stats.shownTime;
                    long visibleTime;
                    // Visible time counts only when both the start and end stamps are set. For
                    // example, start 1000 and end 4000 give 3000, while a missing end gives 0.
                    if (stats.startTime > 0L && stats.endTime > 0L) {
                        visibleTime = stats.endTime - stats.startTime;
                    } else {
                        visibleTime = 0L;
                    }
                    if (shownTime + visibleTime > Long.MAX_VALUE) {
                        fetcher.dismissAd(this.publisherId, this.placement, sessionId, adType, cachedAd,
                                AdExpiryReason.AD_MAX_IMPRESSION_TIME_EXPIRED);
                        cachedAd = null;
                    }
                }
            }
        }
        // On a hit, no network request is made: the cached-ad event is queued on the request
        // thread, and the ad is delivered straight away on the thread that called load.
        if (cachedAd != null) {
            // 命中且广告有效时，直接去获取广告，不进行新的服务器请求
            AdEvent e = AdEvent.AD_RESPONSE_CACHED_AD;
            AdStats viewMetrics = ((AdEventDispatcher) this.adFactory).getViewMetrics(cachedAd);
            this.requestHandler.enqueueResult(adType, sessionId, e, cachedAd, viewMetrics);
            notifyAdReady(adType, adCallback, sessionId, listener, cachedAd);
        } else {
            int[] size = null;
            // Interstitials request the full screen size and banners a fixed 320x50 dp converted
            // to pixels; every other type sends a null size.
            if (adType == AdType.INTERSTITIAL) {
                size = ScreenUtils.getScreenSize(context);
            } else if (adType == AdType.BANNER) {
                size = new int[]{ScreenUtils.dpToPx(context, 320),
                        ScreenUtils.dpToPx(context, 50)};
            }
            final AdRequestConfig adRequest = new AdRequestConfig(context, request, this.publisherId,
                    this.userId, adType, this.placement, sessionId, adCallback, size, listener);

            // The same AdRequestConfig is posted to both handlers. The main-thread copy only fires
            // if handleOffer has not removed it within 60 seconds, and removing what 1 first drops
            // any timeout left by an earlier load on this provider.
            Handler mainThreadHandler = this.mainHandler;
            //移除已有的消息
            mainThreadHandler.removeMessages(1);
            //在此次的请求占用主线程的handler,消息为延迟处理
            mainThreadHandler.sendMessageDelayed(
                    mainThreadHandler.obtainMessage(
                            1,
                            adRequest),
                    60000L);

            Handler requestThreadHandler = this.requestHandler;
            // Drops a fetch from an earlier load that has not started yet, so only the newest
            // request is sent.
            requestThreadHandler.removeMessages(1);
            //子线程处理请求
            requestThreadHandler.sendMessage(requestThreadHandler.obtainMessage(1,
                    adRequest));
        }
    }

    /**
     * offer获取后的处理
     */
    public void handleOffer(Offer offer, final AdRequestConfig request,
                            AdListener listener) {
        // Called by OfferCallback, by VideoAdLoader and by the main-thread timeout. It may block
        // while downloading creatives for video, rewarded video and native offers.
        Ad ad = null;
        final AdType adType = request.adType;
        final String sessionId = request.sessionId;
        if (offer == null) {
            ad = null;
        } else {
            // Every type except native needs a creative URL. For example, a banner offer with an
            // empty creativeUrl ends as AD_CREATION_FAILED.
            if (offer.adType != AdType.NATIVE && TextUtils.isEmpty(offer.creativeUrl)) {
                Logger.log(Log.ERROR, "ad response error, got ad with no creative url, offer=" + offer);
                ad = null;
            } else {
                File video = null;
                File icon = null;
                boolean creativeReady = true;
                // 加载视频/原生广告类型，预先下载广告内容，因为offer传入的并不是广告素材，而是url
                if (AdType.VIDEO.equals(offer.adType)
                        || AdType.REWARDED_VIDEO.equals(offer.adType)
                        || offer.adType == AdType.NATIVE) {
                    //从服务器下载素材到本地
                    if (!TextUtils.isEmpty(offer.creativeUrl)) {
                        // The downloader returns an existing cached file for the same URL without
                        // fetching it again, and returns null on failure.
                        video = this.downloader.downloadCreative(request.context, offer,
                                offer.creativeUrl);
                    }
                    if (!TextUtils.isEmpty(offer.iconUrl)) {
                        icon = this.downloader.downloadCreative(request.context, offer,
                                offer.iconUrl);
                    }
                    // 对于视频广告，如果视频文件不可用，则取消广告展示
                    boolean isNativeAd = (offer.adType == AdType.NATIVE);
                    // Native offers go on without either file. Video-type offers fail when the
                    // video is missing, but a failed icon download alone does not stop them.
                    if (!isNativeAd && video == null) {
                        Logger.log(Log.ERROR, "creative download failed, offer=" + offer);
                        ad = null;
                        creativeReady = false;
                    }
                }
                if (creativeReady) {
                    switch (offer.adType) {
                        case BANNER:
                            // Banners are fixed at 320x50 and take no downloaded files; the
                            // full-screen types below pass -1 for both dimensions along with
                            // whatever files were downloaded.
                            ad = new SizedAd(this.placement, offer,
                                    320, 50, null, null);
                            break;
                        case INTERSTITIAL:
                        case VIDEO:
                        case REWARDED_VIDEO:
                        case PLAYABLE:
                            ad = new SizedAd(this.placement, offer, -1, -1, video, icon);
                            break;
                        case NATIVE:
                            ad = new SimpleAd(this.placement, offer, video, icon);
                            break;
                        default:
                            Logger.log(Log.ERROR, "offer type " + offer.adType
                                    + " is not supported, ignoring offer=" + offer);
                            ad = null;
                    }
                }
            }
        }

        AdEvent e;
        AdStats viewMetrics;
        if (ad == null) {
            e = AdEvent.AD_CREATION_FAILED;
            viewMetrics = null;
        } else {
            e = AdEvent.CREATED;
            viewMetrics = ((AdEventDispatcher) this.adFactory).getViewMetrics(ad);
        }

        // The event is recorded on the request thread before delivery, whether or not the ad was
        // created.
        this.requestHandler.enqueueResult(adType, sessionId, e, ad, viewMetrics);

        //子线程处理完成后，向主线程发送消息，此时已经获取到ad，可以去使用了
        Handler mainThreadHandler = this.mainHandler;
        AdHolder adHolder = new AdHolder(request.adType, request.sessionId, ad, request,
                listener);
        // Removing what 1 cancels the pending 60-second timeout, and removing what 2 drops an
        // earlier result that has not been delivered, so only this outcome is pending on the main
        // thread.
        mainThreadHandler.removeMessages(1);
        mainThreadHandler.removeMessages(2);
        mainThreadHandler.sendMessage(
                mainThreadHandler.obtainMessage(2, adHolder));
    }

    /**
     * Wraps the ad in a VisibilityTracker built from this provider and the ad's view metrics, then
     * lets the callback decide. If it returns true, the listener gets onAdLoaded; if it returns
     * false, or the ad is null, both callback and listener get error code 3.
     */
    public final void notifyAdReady(final AdType adType, final AdCallback adCallback,
                                    final String trackingId, final AdListener listener,
                                    Ad ad) {
        if (ad == null) {
            Logger.log(Log.ERROR, "onAdReady called with null ad, type=" + adType, new Exception());
            adCallback.onError(3);
            listener.onAdFailedToLoad(3);
        } else {
            VisibilityTracker visibilityTracker = new VisibilityTracker(
                    adType, trackingId, this, ad,
                    ((AdEventDispatcher) this.adFactory).getViewMetrics(ad), listener);
            if (adCallback.onAdReady(ad, visibilityTracker)) {
                listener.onAdLoaded();
            } else {
                // ad wasn't rendered, dismiss
                Logger.log(Log.ERROR, "onAdReady rejected by callback, ad=" + ad, new Exception());
                adCallback.onError(3);
                listener.onAdFailedToLoad(3);
            }
        }
    }

    /**
     * 广告加载失败时通知回调和监听器
     */
    public final void notifyAdFailed(AdCallback adCallback, AdListener listener) {
        // Uses the same error code 3 as the failure paths in notifyAdReady.
        adCallback.onError(3);
        listener.onAdFailedToLoad(3);
    }

    @Override
    public void onStart() {

    }

    /**
     * VideoAdLoader calls this once a video offer is prepared; the AdData argument is not
     * consulted, and the request's own listener is used.
     */
    @Override
    public void onOfferReady(AdData data, Offer offer, AdRequestConfig request) {
        handleOffer(offer, request, request.listener);
    }

    @Override
    public void onFailure(int error) {

    }

    @Override
    public void onStop() {

    }
}
