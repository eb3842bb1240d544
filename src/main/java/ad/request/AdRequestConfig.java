package ad.request;

import ad.model.AdType;

import android.content.Context;

import cn.telmelia.sdk.providers.models.AdRequest;
import cn.telmelia.sdk.rendering.view.AdListener;

public class AdRequestConfig {
    public final Context context;
    public final String placementId;
    public final String adUnitId;
    public final AdType adType;
    public final String bidToken;
    public final AdRequest adRequest;
    public final String sessionId;
    public final AdCallback adCallback;
    public final AdListener listener;

    public AdRequestConfig(Context context,
                           AdRequest adRequest,
                           String placementId,
                           String adUnitId,
                           AdType adType,
                           String bidToken,
                           String sessionId,
                           AdCallback adCallback,
                           int[] adSize,
                           AdListener adListener) {
        this.context = context;
        this.adRequest = adRequest;
        this.placementId = placementId;
        this.adUnitId  = adUnitId;
        this.adType = adType;
        this.bidToken = bidToken;
        this.sessionId = sessionId;
        this.adCallback = adCallback;
        this.listener = adListener;
    }

}
