/*
 * Holds the parsed content of one bid: tracking URLs, creative or VAST reference, native texts and
 * ids. equals and hashCode compare the type and every string field except vastUrl; adData takes no
 * part either. Two offers that differ only in those two compare equal.
 */
package ad.request;

import ad.model.AdType;
import ad.video.data.AdData;

public class Offer {
    public final AdType adType;
    public final String callToActionText;
    public final String clickUrl;
    public final String creativeId;
    /**
     * Mutable and included in hashCode, so it must not change while this Offer, or an Ad holding
     * it, is a key in a hash map.
     */
    public String creativeUrl;
    public final String description;
    public final String iconUrl;
    public final String impressionUrl;
    public final String offerId;
    public final String packageName;
    /**
     * Mutable and outside equals and hashCode, so setting it later does not disturb hashed
     * lookups.
     */
    public AdData adData;
    public final String title;
    public final String vastUrl;
    public Offer(AdType adType, String offerId, String creativeId, String creativeUrl, String impressionUrl, String  clickUrl, String title, String description, String callToActionText, String  iconUrl, String vastUrl, String packageName) {
        this.adType = adType;
        this.offerId = offerId;
        this.creativeId = creativeId;
        this.creativeUrl = creativeUrl;
        this.impressionUrl = impressionUrl;
        this.clickUrl = clickUrl;
        this.title = title;
        this.description = description;
        this.callToActionText = callToActionText;
        this.iconUrl = iconUrl;
        this.vastUrl = vastUrl;
        this.packageName = packageName;
    }

    /**
     * Fields are checked in a fixed order and the first mismatch returns false; a null field
     * matches only null.
     */
    public boolean equals(Object obj) {
        String impressionUrl = this.impressionUrl;
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            if (Offer.class == obj.getClass()) {
                Offer offer = (Offer) obj;
                boolean same = false;
                if (this.adType != offer.adType) {
                    return false;
                }
                if (impressionUrl != null) {
                    if (!impressionUrl.equals(offer.impressionUrl)) {
                        return false;
                    }
                } else if (offer.impressionUrl != null) {
                    return false;
                }
                // clickUrl is compared without a null check, so it must be non-null on this offer;
                // the same holds in hashCode.
                if (!this.clickUrl.equals(offer.clickUrl)) {
                    return false;
                }
                if (this.callToActionText != null) {
                    if (!this.callToActionText.equals(offer.callToActionText)) {
                        return false;
                    }
                } else if (offer.callToActionText != null) {
                    return false;
                }
                if (this.title != null) {
                    if (!this.title.equals(offer.title)) {
                        return false;
                    }
                } else if (offer.title != null) {
                    return false;
                }
                if (this.description != null) {
                    if (!this.description.equals(offer.description)) {
                        return false;
                    }
                } else if (offer.description != null) {
                    return false;
                }
                if (this.creativeUrl != null) {
                    if (!this.creativeUrl.equals(offer.creativeUrl)) {
                        return false;
                    }
                } else if (offer.creativeUrl != null) {
                    return false;
                }
                if (this.iconUrl != null) {
                    if (!this.iconUrl.equals(offer.iconUrl)) {
                        return false;
                    }
                } else if (offer.iconUrl != null) {
                    return false;
                }
                if (this.packageName != null) {
                    if (!this.packageName.equals(offer.packageName)) {
                        return false;
                    }
                } else if (offer.packageName != null) {
                    return false;
                }
                if (this.creativeId != null) {
                    if (!this.creativeId.equals(offer.creativeId)) {
                        return false;
                    }
                } else if (offer.creativeId != null) {
                    return false;
                }
                // offerId is checked last, and its result alone decides the answer once all
                // earlier fields match.
                if (this.offerId != null) {
                    same = this.offerId.equals(offer.offerId);
                } else if (offer.offerId == null) {
                    same = true;
                }
                return same;
            }
        }
        return false;
    }

    /**
     * Each step multiplies the running value by 31 and adds the next field's hash, with null
     * fields counted as 0.
     */
    public int hashCode() {
        int fieldHash;
        int hashCode = this.adType.hashCode() * 31;
        if (this.impressionUrl != null) {
            fieldHash = this.impressionUrl.hashCode();
        } else {
            fieldHash = 0;
        }
        // With adType hash a, a null impressionUrl and clickUrl hash c, the running value here
        // becomes (a*961 + c)*31.
        hashCode = (this.clickUrl.hashCode() + (hashCode + fieldHash) * 31) * 31;
        if (this.callToActionText != null) {
            fieldHash = this.callToActionText.hashCode();
        } else {
            fieldHash = 0;
        }
        hashCode = (hashCode + fieldHash) * 31;
        if (this.title != null) {
            fieldHash = this.title.hashCode();
        } else {
            fieldHash = 0;
        }
        hashCode = (hashCode + fieldHash) * 31;
        if (this.description != null) {
            fieldHash = this.description.hashCode();
        } else {
            fieldHash = 0;
        }
        hashCode = (hashCode + fieldHash) * 31;
        if (this.creativeUrl != null) {
            fieldHash = this.creativeUrl.hashCode();
        } else {
            fieldHash = 0;
        }
        hashCode = (hashCode + fieldHash) * 31;
        if (this.iconUrl != null) {
            fieldHash = this.iconUrl.hashCode();
        } else {
            fieldHash = 0;
        }
        hashCode = (hashCode + fieldHash) * 31;
        if (this.packageName != null) {
            fieldHash = this.packageName.hashCode();
        } else {
            fieldHash = 0;
        }
        hashCode = (hashCode + fieldHash) * 31;
        if (this.creativeId != null) {
            fieldHash = this.creativeId.hashCode();
        } else {
            fieldHash = 0;
        }
        hashCode = (hashCode + fieldHash) * 31;
        if (this.offerId != null) {
            fieldHash = this.offerId.hashCode();
        } else {
            fieldHash = 0;
        }
        return hashCode + fieldHash;
    }

    /**
     * Prints the fields in the same order equals checks them; adData and vastUrl are left out.
     */
    public String toString() {
        StringBuilder newBuilder = new StringBuilder("Offer{adType=");
        newBuilder.append(this.adType);
        newBuilder.append(", impressionUrl='");
        newBuilder.append(this.impressionUrl);
        newBuilder.append('\'');
        newBuilder.append(", clickUrl='");
        newBuilder.append(this.clickUrl);
        newBuilder.append('\'');
        newBuilder.append(", callToActionText='");
        newBuilder.append(this.callToActionText);
        newBuilder.append('\'');
        newBuilder.append(", title='");
        newBuilder.append(this.title);
        newBuilder.append('\'');
        newBuilder.append(", description='");
        newBuilder.append(this.description);
        newBuilder.append('\'');
        newBuilder.append(", creativeUrl='");
        newBuilder.append(this.creativeUrl);
        newBuilder.append('\'');
        newBuilder.append(", iconUrl='");
        newBuilder.append(this.iconUrl);
        newBuilder.append('\'');
        newBuilder.append(", packageName='");
        newBuilder.append(this.packageName);
        newBuilder.append('\'');
        newBuilder.append(", creativeId='");
        newBuilder.append(this.creativeId);
        newBuilder.append('\'');
        newBuilder.append(", offerId='");
        newBuilder.append(this.offerId);
        newBuilder.append('\'');
        newBuilder.append('}');
        return newBuilder.toString();
    }
}
