/*
 * Mutable per-ad display counters and times, one instance per Ad in AdCache.statsByAd.
 */
package ad.request;

import ad.model.AdExpiryReason;

public class AdStats {
    public long shownTime = 0;
    public boolean completed;
    public long endTime;

    public int showCount = 0;
    public long startTime;

    public void recordEvent(AdExpiryReason adExpiryReason) {
    }

}
