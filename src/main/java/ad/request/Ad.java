/*
 * Base for a fetched ad. It copies ids, tracking URLs and the package name from its Offer at
 * construction and records the fetch time. Subclasses decide the pixel size. equals and hashCode
 * cover placement, type, the copied ids and URLs, the fetch timestamp and the whole Offer. Two ads
 * built from the same offer in different milliseconds are therefore distinct keys, for example in
 * AdCache.statsByAd.
 */
package ad.request;

import ad.model.AdType;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Date;

public abstract class Ad {
    public final AdType adType;
    public final String adPackageName;
    public final String clickUrl;
    public final File iconFile;
    public final String creativeId;
    /**
     * The only mutable field; neither file nor iconFile takes part in equals or hashCode, so
     * reassigning file leaves map keys intact.
     */
    public File file;
    /**
     * Set once from System.currentTimeMillis in the constructor and part of equality.
     */
    public final long fetchedTimestamp;
    public final String impressionUrl;
    public final String offerId;
    public final Offer offer;
    public final String placementId;

    public abstract int getHeight(Context context);

    public abstract int getWidth(Context context);

    /**
     * offer must be non-null, since its fields are read at once.
     */
    public Ad(String placementId, AdType adType, Offer offer, File file, File iconFile) {
        this.offer = offer;
        this.placementId = placementId;
        this.creativeId = offer.creativeId;
        // the offer id falls back to the creative id, then to the creative url
        String id;
        // For example, an empty offerId with creativeId "b1" gives "b1"; if both are empty, the
        // creative URL is used, even when it is null or empty.
        if (TextUtils.isEmpty(offer.offerId)) {
            if (TextUtils.isEmpty(offer.creativeId)) {
                id = offer.creativeUrl;
            } else {
                id = offer.creativeId;
            }
        } else {
            id = offer.offerId;
        }
        this.offerId = id;
        this.file = file;
        this.fetchedTimestamp = System.currentTimeMillis();
        this.adType = adType;
        this.impressionUrl = offer.impressionUrl;
        this.adPackageName = offer.packageName;
        this.clickUrl = offer.clickUrl;
        this.iconFile = iconFile;
    }

    /**
     * A fixed 1000 for every Ad unless a subclass overrides it.
     */
    public long getTimeout() {
        return 1000;
    }

    public String getCreativeUrl() {
        return this.offer.creativeUrl;
    }

    /**
     * A creative string containing an anchor tag counts as HTML markup; a plain URL or a null
     * creative returns false.
     */
    public boolean hasHtmlCreative() {
        String creativeUrl = this.offer.creativeUrl;
        return creativeUrl != null && creativeUrl.contains("<a href");
    }

    public boolean equals(Object obj) {
        boolean same;
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            // The exact-class check means a SimpleAd never equals a SizedAd, even with identical
            // fields.
            if (getClass() != obj.getClass()) {
                return false;
            }
            Ad ad = (Ad) obj;
            if (this.fetchedTimestamp != ad.fetchedTimestamp) {
                return false;
            }
            // placementId must be non-null, because it is dereferenced here and in hashCode.
            if (!this.placementId.equals(ad.placementId)) {
                return false;
            }
            if (this.adType != ad.adType) {
                return false;
            }
            if (this.creativeId != null) {
                same = this.creativeId.equals(ad.creativeId);
            } else {
                same = ad.creativeId == null;
            }
            if (!same) {
                return false;
            }
            if (this.adPackageName != null) {
                same = this.adPackageName.equals(ad.adPackageName);
            } else {
                same = ad.adPackageName == null;
            }
            if (!same) {
                return false;
            }
            if (this.impressionUrl != null) {
                same = this.impressionUrl.equals(ad.impressionUrl);
            } else {
                same = ad.impressionUrl == null;
            }
            if (!same) {
                return false;
            }
            if (this.clickUrl != null) {
                same = this.clickUrl.equals(ad.clickUrl);
            } else {
                same = ad.clickUrl == null;
            }
            if (!same) {
                return false;
            }
            if (this.offerId != null) {
                same = this.offerId.equals(ad.offerId);
            } else {
                same = ad.offerId == null;
            }
            // The Offer comparison comes last and requires both ads to carry offers with a
            // non-null clickUrl, which Offer.equals dereferences.
            return same && this.offer.equals(ad.offer);
        } else {
            return false;
        }
    }

    public int hashCode() {
        int fieldHash;
        int hashCode = (this.placementId.hashCode() * 31) + this.adType.hashCode();
        if (this.creativeId != null) {
            fieldHash = this.creativeId.hashCode();
        } else {
            fieldHash = 0;
        }
        hashCode = (hashCode * 31) + fieldHash;
        if (this.adPackageName != null) {
            fieldHash = this.adPackageName.hashCode();
        } else {
            fieldHash = 0;
        }
        hashCode = (hashCode * 31) + fieldHash;
        if (this.impressionUrl != null) {
            fieldHash = this.impressionUrl.hashCode();
        } else {
            fieldHash = 0;
        }
        hashCode = (hashCode * 31) + fieldHash;
        if (this.clickUrl != null) {
            fieldHash = this.clickUrl.hashCode();
        } else {
            fieldHash = 0;
        }
        hashCode = (hashCode * 31) + fieldHash;
        if (this.offerId != null) {
            fieldHash = this.offerId.hashCode();
        } else {
            fieldHash = 0;
        }
        hashCode = (hashCode * 31) + fieldHash;
        long timestamp = this.fetchedTimestamp;
        // The long timestamp is folded into an int by XOR-ing its high and low 32 bits, the same
        // mix Long.hashCode uses.
        hashCode = (hashCode * 31) + ((int) (timestamp ^ (timestamp >>> 32)));
        // The hash uses the same fields as equals, so equal ads hash equally.
        return (hashCode * 31) + this.offer.hashCode();
    }

    /**
     * The fetch time is printed as a Date instead of the raw millisecond count.
     */
    public String toString() {
        return "Ad{placementId='" + this.placementId + '\'' + ", adType=" + this.adType + ", creativeId='" + this.creativeId + '\'' + ", adPackageName='" + this.adPackageName + '\'' + ", impressionUrl='" + this.impressionUrl + '\'' + ", clickUrl='" + this.clickUrl + '\'' + ", offerId='" + this.offerId + '\'' + ", fetchedTimestamp=" + new Date(this.fetchedTimestamp) + ", offer=" + this.offer + '}';
    }
}
