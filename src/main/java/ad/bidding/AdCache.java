/*
 * Stores ads in two concurrent maps. The first finds an ad by a composite key of ad type,
 * placement and session. The second attaches mutable display statistics to each ad. Keys are built
 * with createKey and compared by value, so two keys made from equal inputs reach the same entry.
 * Lookups in statsByAd depend on Ad's own equals and hashCode.
 */
package ad.bidding;

import ad.model.AdType;
import ad.request.Ad;
import ad.request.AdSink;
import ad.request.AdStats;
import ad.request.AdStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdCache implements AdStore, AdSink {
    /**
     * CacheKey compares by value, so a freshly built key finds an entry stored under an earlier
     * key with the same type, placement and session.
     */
    public final Map<CacheKey, Ad> adsByKey = new ConcurrentHashMap<>();
    public final Map<Ad, AdStats> statsByAd = new ConcurrentHashMap<>();

    /**
     * adType and placementId must be non-null, because equals and hashCode call methods on them
     * directly; sessionId may be null.
     */
    public class CacheKey {
        public final AdType adType;
        public final String sessionId;
        public final String placementId;

        public CacheKey(AdType adType, String placementId, String sessionId) {
            this.adType = adType;
            this.placementId = placementId;
            this.sessionId = sessionId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            boolean matches = false;
            if (obj == null || CacheKey.class != obj.getClass()) {
                return false;
            }
            CacheKey cacheKey = (CacheKey) obj;
            if (this.adType != cacheKey.adType) {
                return false;
            }
            if (!this.placementId.equals(cacheKey.placementId)) {
                return false;
            }
            // A null session matches only another null session; a non-null one must be equal by
            // String.equals.
            String sessionId = this.sessionId;
            if (sessionId != null) {
                matches = sessionId.equals(cacheKey.sessionId);
            } else if (cacheKey.sessionId == null) {
                matches = true;
            }
            return matches;
        }

        @Override
        public int hashCode() {
            int sessionIdHash;
            // With adType hash a, placement hash p and session hash s, the result is (a*31 + p)*31
            // + s; a null session adds 0.
            int hashCode = ((this.adType.hashCode() * 31) + this.placementId.hashCode()) * 31;
            String sessionId = this.sessionId;
            if (sessionId != null) {
                sessionIdHash = sessionId.hashCode();
            } else {
                sessionIdHash = 0;
            }
            return hashCode + sessionIdHash;
        }
    }

    /**
     * Returns null when no stats have been stored for an ad equal to this one.
     */
    public AdStats getStats(Ad ad) {
        return this.statsByAd.get(ad);
    }

    public final CacheKey createKey(AdType adType, String placementId, String sessionId) {
        return new CacheKey(adType, placementId, sessionId);
    }
}
