package ad.bidding;

import ad.model.AdType;
import ad.request.Ad;
import ad.request.AdSink;
import ad.request.AdStats;
import ad.request.AdStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdCache implements AdStore, AdSink {
    public final Map<CacheKey, Ad> adsByKey = new ConcurrentHashMap<>();
    public final Map<Ad, AdStats> statsByAd = new ConcurrentHashMap<>();

    public class CacheKey {
        public final AdType adType;
        public final String creativeId;
        public final String placementId;

        public CacheKey(AdType adType, String placementId, String creativeId) {
            this.adType = adType;
            this.placementId = placementId;
            this.creativeId = creativeId;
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
            String creativeId = this.creativeId;
            if (creativeId != null) {
                matches = creativeId.equals(cacheKey.creativeId);
            } else if (cacheKey.creativeId == null) {
                matches = true;
            }
            return matches;
        }

        @Override
        public int hashCode() {
            int creativeIdHash;
            int hashCode = ((this.adType.hashCode() * 31) + this.placementId.hashCode()) * 31;
            String creativeId = this.creativeId;
            if (creativeId != null) {
                creativeIdHash = creativeId.hashCode();
            } else {
                creativeIdHash = 0;
            }
            return hashCode + creativeIdHash;
        }
    }

    public AdStats getStats(Ad ad) {
        return this.statsByAd.get(ad);
    }

    public final CacheKey createKey(AdType adType, String placementId, String creativeId) {
        return new CacheKey(adType, placementId, creativeId);
    }
}
