/*
 * Bundles one ad event with its ad, stats, tracking id and ad type into one value object.
 */
package ad.request;

import ad.model.AdEvent;
import ad.model.AdType;

public class AdEventRecord {
    /**
     * Unlike the other fields this one is not final, so it can be reassigned after construction.
     */
    public AdType adType;
    public final AdEvent eventType;
    public final Ad ad;
    public final AdStats stats;
    public final String trackingId;

    public AdEventRecord(AdType adType, String trackingId, AdEvent eventType, Ad ad, AdStats stats) {
        this.trackingId = trackingId;
        this.ad = ad;
        this.eventType = eventType;
        this.stats = stats;
        this.adType = adType;
    }
}
