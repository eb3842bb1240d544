package ad.request;

import ad.model.AdType;

import cn.telmelia.sdk.rendering.view.AdListener;

public class AdHolder {
    public final AdType adType;
    public final Ad ad;
    public final String placementId;
    public final AdRequestConfig request;
    public final AdListener listener;

    public AdHolder(AdType adType, String placementId, Ad ad, AdRequestConfig request, AdListener listener) {
        this.adType = adType;
        this.placementId = placementId;
        this.ad = ad;
        this.request = request;
        this.listener = listener;
    }
}
