/*
 * Ties a native ad request to a layout the caller supplies. From a root View and resource ids, the
 * constructor finds the title, description, call-to-action, icon, large-image and privacy-icon
 * views inside that layout and keeps them. It throws if the title, description or call-to-action
 * view is missing, or if both image views are missing. The privacy icon is not checked. The
 * Builder stores the ids and passes them to the constructor in build, so the lookups and checks
 * happen then. The size and content-type fields inherited from AdRequest are left unset.
 */
package cn.telmelia.sdk.providers.models;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class NativeAdRequest extends AdRequest {

    public final View adView;
    public final TextView descriptionsTextView;
    public final TextView callToActionTextView;
    public final ImageView iconImageView;
    public final TextView titleTextView;
    public final ImageView bigImageImageView;
    /**
     * This may be null; no check covers it.
     */
    public final ImageView privacyInformationIconImageId;

    public NativeAdRequest(View adView, String placementId,
            int titleTextViewResourceId,
                            int descriptionsTextViewId,
                            int callToActionTextViewId,
                            int iconImageViewId,
                            int bigImageImageViewId,
                            int privacyInformationIconImageViewrId) {
        super(placementId);
        this.adView = adView;

        // Each lookup searches adView and its descendants, and an id that matches no view gives
        // null. A null adView throws NullPointerException here. A view of the wrong type throws
        // ClassCastException on assignment, but a Button passes as a TextView because it extends
        // TextView.
        this.titleTextView = adView.findViewById(titleTextViewResourceId);
        this.descriptionsTextView = adView.findViewById(descriptionsTextViewId);
        this.callToActionTextView = adView.findViewById(callToActionTextViewId);
        this.iconImageView = adView.findViewById(iconImageViewId);
        this.bigImageImageView = adView.findViewById(bigImageImageViewId);
        this.privacyInformationIconImageId = adView.findViewById(privacyInformationIconImageViewrId);

        // The checks run in a fixed order. A layout that lacks the title, description and
        // call-to-action views reports only the missing title.
        if (titleTextView == null) {
            throw new IllegalStateException("Native ad must contain a TextView to render ad title");
        }

        if (descriptionsTextView == null) {
            throw new IllegalStateException("Native ad must contain a TextView to render ad description text");
        }

        if (callToActionTextView == null) {
            throw new IllegalStateException("Native ad must contain a TextView or Button to render ad call to action " +
                    "text");
        }

        // One image is enough. For example, a layout with only an icon view passes and leaves
        // bigImageImageView null.
        if (iconImageView == null && bigImageImageView == null) {
            throw new IllegalStateException("Native ad must contain at least one ImageView to render ad icon and/or " +
                    "creative, you may provide one or both");
        }


    }

    public View getAdView() {
        return adView;
    }

    public TextView getDescriptionsTextView() {
        return descriptionsTextView;
    }

    public TextView getCallToActionTextView() {
        return callToActionTextView;
    }

    public ImageView getIconImageView() {
        return iconImageView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getPrivacyInformationIconImage() {
        return privacyInformationIconImageId;
    }

    public ImageView getBigImageImageView() {
        return bigImageImageView;
    }

    public static class Builder {

        public final View adView;
        public final String placementId;

        /**
         * Each id stays 0 until its setter is called, and 0 is then passed to findViewById.
         */
        public int titleTextViewResourceId;

        public int descriptionsTextViewId;

        public int callToActionTextViewId;

        public int iconImageViewId;

        public int bigImageImageViewId;

        public int privacyInformationIconImageId;

        public Builder(View adView, String placementId) {
            this.adView = adView;
            this.placementId = placementId;
        }

        public Builder titleTextViewId(int id) {
            titleTextViewResourceId = id;
            return this;
        }

        public Builder descriptionsTextViewId(int id) {
            descriptionsTextViewId = id;
            return this;
        }

        public Builder iconImageViewId(int id) {
            iconImageViewId = id;
            return this;
        }

        public Builder bigImageViewId(int id) {
            bigImageImageViewId = id;
            return this;
        }

        public Builder callToActionTextViewId(int id) {
            callToActionTextViewId = id;
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            privacyInformationIconImageId = id;
            return this;
        }

        /**
         * Exceptions from the constructor's checks come out of this call. Each build repeats the
         * view lookups and gets a new request id.
         */
        public NativeAdRequest build() {
            final NativeAdRequest request = new NativeAdRequest(adView,
                    placementId,
                    titleTextViewResourceId,
                    descriptionsTextViewId,
                    callToActionTextViewId,
                    iconImageViewId,
                    bigImageImageViewId,
                    privacyInformationIconImageId);
            return request;
        }

    }
}
