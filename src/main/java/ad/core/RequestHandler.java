/*
 * Runs on the provider's own request thread and handles two kinds of work there in queue order.
 * What 1 starts an ad fetch through the dispatcher, with an OfferCallback bound to that request.
 * What 2 passes a recorded ad event, together with the provider's publisher id and placement, to
 * the dispatcher. enqueueResult is what posts the what 2 messages.
 */
package ad.core;

import ad.bidding.AdEventDispatcher;
import ad.model.AdEvent;
import ad.model.AdType;
import ad.request.Ad;
import ad.request.AdEventRecord;
import ad.request.AdRequestConfig;
import ad.request.AdStats;

import android.os.Looper;
import android.os.Message;

/**
 * 异步请求句柄
 */
public class RequestHandler extends MessageHandler<AdProvider> {

    public RequestHandler(AdProvider adProvider, Looper requestLooper) {
        super(adProvider, requestLooper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        AdProvider provider = this.ref.get();
        if (provider == null) {
            return;
        }
        switch (msg.what) {
            // The fetch result comes back through OfferCallback, which forwards it to the
            // provider.
            case 1:
                // 请求广告内容
                AdRequestConfig request = (AdRequestConfig) msg.obj;
                ((AdEventDispatcher) provider.adFactory).loadAd(request,
                        new OfferCallback(provider, request));
                break;
            case 2:
                // 事件发生时的回调
                AdEventRecord event = (AdEventRecord) msg.obj;
                AdType type = event.adType;
                String id = event.trackingId;
                Ad ad = event.ad;
                AdEvent e = event.eventType;
                AdStats as = event.stats;
                ((AdEventDispatcher) provider.adFactory).handleAdEvent(e, provider.publisherId,
                        provider.placement, id, type, ad, as);
                break;
        }
    }

    /**
     * 广告事件发生时的处理函数
     */
    public void enqueueResult(final AdType type, String trackingId, AdEvent e,
                              final Ad ad, AdStats stats) {
        // Can be called from any thread; the record holds all the values, so the dispatcher sees
        // them later on the request thread.
        this.sendMessage(this.obtainMessage(2, new AdEventRecord(type, trackingId, e, ad, stats)));
    }

}
