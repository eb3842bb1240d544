/*
 * Runs on the main looper and turns provider messages into caller notifications: what 1 is the
 * 60-second request timeout, and what 2 is a finished result. It reaches the provider through
 * MessageHandler's ref and ignores messages once that returns null.
 */
package ad.core;

import ad.request.Ad;
import ad.request.AdCallback;
import ad.request.AdHolder;
import ad.request.AdRequestConfig;
import ad.log.Logger;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.telmelia.sdk.rendering.view.AdListener;

/**
 * 主线程处理句柄
 */
public class MainProviderHandler extends MessageHandler<AdProvider> {

    public MainProviderHandler(AdProvider adProvider, Looper mainLooper) {
        super(adProvider, mainLooper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        AdProvider provider = this.ref.get();
        if (provider == null) {
            return;
        }
        switch (msg.what) {
            // On a timeout, a null offer goes through handleOffer, which queues a failure event
            // and posts a what 2 message with a null ad, so the caller is told through the case
            // below.
            case 1:
                // 超时时间到，广告加载失败
                AdRequestConfig request = (AdRequestConfig) msg.obj;
                provider.handleOffer(null, request, request.listener);
                break;
            case 2:
                // got ad from back-end, create visibility tracker and pass to callback
                AdHolder holder = (AdHolder) msg.obj;
                Ad ad = holder.ad;
                Logger.log(Log.INFO, "got ad result, result=" + ad);
                AdCallback callback = holder.request.adCallback;
                AdListener listener = holder.listener;
                // A null ad is reported as a load failure; otherwise the ad is handed to the
                // callback with its visibility tracker.
                if (ad == null) {
                    provider.notifyAdFailed(callback, listener);
                } else {
                    provider.notifyAdReady(holder.adType, callback, holder.sessionId, listener,
                            ad);
                }
                break;
        }
    }
}
