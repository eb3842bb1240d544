/*
 * Describes one ad request: a placement id, optional banner, interstitial or video sizes, and a
 * content type. Every instance gets its own id made from the placement id, an '@' and a random
 * UUID, so two requests for the same placement still differ. The nested Builder collects the
 * optional values and copies them into a new request in build. Apart from id and placementId, the
 * fields are public and mutable after construction.
 */
package cn.telmelia.sdk.providers.models;

import ad.model.AdContentType;

import java.util.UUID;

public class AdRequest {

    public final String id;
    public final String placementId;
    public BannerSize bannerSize;
    public InterstitialSize interstitialSize;
    public VideoSize videoSize;
    public AdContentType adContentType;

    public AdRequest(String placementId) {
        this.placementId = placementId;
        // For example, "home" gives "home@" followed by a random UUID. A null placement id yields
        // "null@…" because of string concatenation.
        id = placementId + '@' + UUID.randomUUID().toString();
    }

    public String getPlacementId() {
        return placementId;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }

    public InterstitialSize getInterstitialSize() {
        return interstitialSize;
    }

    public VideoSize getVideoSize() {
        return videoSize;
    }

    public AdContentType getAdContentType() {
        return adContentType;
    }

    public String getId() {
        return id;
    }

    public static class Builder {

        public final String placementId;

        public BannerSize bannerSize;
        public InterstitialSize interstitialSize;
        public VideoSize videoSize;
        public AdContentType adContentType;

        public Builder(String placementId) {
            this.placementId = placementId;
        }

        /**
         * Each overload sets only its own field, so a request can carry several sizes at once.
         * Calling the same overload again keeps the last value.
         */
        public Builder adSize(BannerSize bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        public Builder adSize(InterstitialSize interstitialSize) {
            this.interstitialSize = interstitialSize;
            return this;
        }

        public Builder adSize(VideoSize videoSize) {
            this.videoSize = videoSize;
            return this;
        }

        /**
         * Each call creates a new request with a new random id, even if the builder has not
         * changed.
         */
        public AdRequest build() {
            AdRequest adRequest = new AdRequest(placementId);
            adRequest.bannerSize = bannerSize;
            adRequest.interstitialSize = interstitialSize;
            adRequest.videoSize = videoSize;
            adRequest.adContentType = adContentType;
            return adRequest;
        }

        public Builder adContentType(AdContentType adContentType) {
            this.adContentType = adContentType;
            return this;
        }
    }
}
