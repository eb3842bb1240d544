/*
 * Keeps a fetched ad together with its type, session, originating request settings and listener,
 * in final fields reachable from one reference.
 */
package ad.request;

import ad.model.AdType;

import cn.telmelia.sdk.rendering.view.AdListener;

public class AdHolder {
    public final AdType adType;
    public final Ad ad;
    public final String sessionId;
    public final AdRequestConfig request;
    public final AdListener listener;

    public AdHolder(AdType adType, String sessionId, Ad ad, AdRequestConfig request, AdListener listener) {
        this.adType = adType;
        this.sessionId = sessionId;
        this.ad = ad;
        this.request = request;
        this.listener = listener;
    }
}
