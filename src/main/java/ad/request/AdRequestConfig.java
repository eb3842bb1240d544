/*
 * Carries what one ad request needs: the Android context, publisher and user identity, ad type,
 * placement, session, callback and listener. All fields are final. FeedClient.fetchOffer reads
 * adType to choose the bid endpoint, and OfferParser reads adType and, for interstitials, context.
 */
package ad.request;

import ad.model.AdType;

import android.content.Context;

import cn.telmelia.sdk.providers.models.AdRequest;
import cn.telmelia.sdk.rendering.view.AdListener;

public class AdRequestConfig {
    public final Context context;
    public final String publisherId;
    public final String userId;
    public final AdType adType;
    public final String placementId;
    public final AdRequest adRequest;
    public final String sessionId;
    public final AdCallback adCallback;
    public final AdListener listener;

    /**
     * The parameter order differs from the field order; adRequest comes second, and adListener is
     * last.
     */
    public AdRequestConfig(Context context,
                           AdRequest adRequest,
                           String publisherId,
                           String userId,
                           AdType adType,
                           String placementId,
                           String sessionId,
                           AdCallback adCallback,
                           int[] adSize,
                           AdListener adListener) {
        this.context = context;
        this.adRequest = adRequest;
        this.publisherId = publisherId;
        this.userId = userId;
        this.adType = adType;
        this.placementId = placementId;
        this.sessionId = sessionId;
        this.adCallback = adCallback;
        this.listener = adListener;
    }

}
