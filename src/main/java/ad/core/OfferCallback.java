/*
 * Receives the dispatcher's fetched offer for one request and forwards it to the provider. Video
 * and rewarded video offers go through a VideoAdLoader on a new thread, which reports back to the
 * provider through the VideoAdLoader.Callback interface. Every other type, and a null offer,
 * reaches handleOffer directly.
 */
package ad.core;

import ad.bidding.AdEventDispatcher;
import ad.model.AdType;
import ad.request.AdRequestConfig;
import ad.request.Offer;
import ad.log.Logger;
import ad.video.VideoAdLoader;
import ad.video.VideoLoadTask;

import android.util.Log;

/**
 * 请求广告后，结果的回调
 */
public class OfferCallback implements AdEventDispatcher.LoadCallback {

    public final AdRequestConfig request;
    public final AdProvider provider;

    public OfferCallback(AdProvider provider, AdRequestConfig request) {
        this.provider = provider;
        this.request = request;
    }

    @Override
    public void onOfferFetched(Offer offer) {
        if (offer == null) {
            Logger.log(Log.ERROR, "offer is null - ad fetch failed");
            //当offer为空时，直接传null给provider，实际为广告加载失败
            provider.handleOffer(null, request, request.listener);
            return;
        }
        // 根据传过来的类型和内容，获取视频内容或者图片
        if (AdType.VIDEO.equals(request.adType) || AdType.REWARDED_VIDEO.equals(request.adType)) {
            //根据视频广告offer处理，先将视频下载至本地
            VideoAdLoader videoAdLoader = new VideoAdLoader(request.context, offer, request, provider);
            // The loader task is given the offer's VAST URL, not its creative URL.
            String url = offer.vastUrl;
            videoAdLoader.eventListener = null;

            // If the thread cannot be started, the error is only logged and nothing is posted
            // here, so the caller hears only through the provider's pending timeout.
            try {
                Thread videoLoadTask = new Thread(new VideoLoadTask(videoAdLoader, url));
                videoLoadTask.start();
            } catch (Exception e) {
                Logger.log(Log.ERROR, "error loadVideoWithData " + e);
            }
        } else {
            provider.handleOffer(offer, request, request.listener);
        }
    }
}
