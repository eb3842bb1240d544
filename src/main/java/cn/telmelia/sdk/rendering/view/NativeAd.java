/*
 * Fills a publisher-supplied native layout with an ad's assets and routes its clicks to the ad's
 * event executor. loadAd asks a factory-created loader for a native ad. On ready, the callback
 * fills or hides the request's optional icon, big-image and privacy views and sets the title,
 * description and call-to-action texts. It then moves the request's ad view into an
 * AdContainerView at the same child index in its parent. Clicks on the container, the ad view and
 * the call-to-action all reach executor.onClick. The requestTag field is passed to the loader with
 * the listener.
 */
package cn.telmelia.sdk.rendering.view;

import ad.request.Ad;
import ad.request.AdCallback;
import ad.model.AdType;
import ad.device.AdFactory;
import ad.device.AdView;
import ad.device.DeviceCache;
import ad.event.AdEventExecutor;
import ad.util.ScreenUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telmelia.sdk.R;
import cn.telmelia.sdk.providers.TelmeLia;
import cn.telmelia.sdk.providers.models.NativeAdRequest;

import java.io.File;

public class NativeAd {


    /**
     * Passed to the loader together with the listener and stays null unless setRequestTag was
     * called before loadAd.
     */
    public String requestTag;

    public void loadAd(final NativeAdRequest request, final AdListener listener) {
        // When the SDK is not initialized this returns silently, and the listener receives
        // nothing.
        if (!TelmeLia.isInitialized()) {
            return;
        }
        final View adView = request.getAdView();
        // The context comes from the request's ad view, so the request must supply a non-null ad
        // view.
        final Context context = adView.getContext();

        AdFactory.createAd(context, request.getPlacementId()).load(context, AdType.NATIVE, request, new AdCallback() {
            @Override
            public void onError(int code) {

            }

            @Override
            public boolean onAdReady(final Ad ad, final AdEventExecutor executor) {
                //display image

                final Context adContext = adView.getContext();
                ImageView iconImageView = request.getIconImageView();
                // The icon view is optional. When present, it is shown only if the cached icon
                // file is valid; otherwise it is set to GONE so it takes no space.
                if (iconImageView != null) {

                    //show icon if not null
                    File iconFile = ad.iconFile;
                    if (DeviceCache.isValidFile(iconFile)) {
                        iconImageView.setVisibility(View.VISIBLE);
                        iconImageView.setImageURI(Uri.fromFile(iconFile));
                    } else {
                        iconImageView.setVisibility(View.GONE);
                    }

                }

                ImageView bigImageImageView = request.getBigImageImageView();
                // Uses the ad's main file and follows the same show-or-hide rule as the icon.
                if (bigImageImageView != null) {
                    //show bigImage if not null
                    File bigImageFile = ad.file;
                    if (DeviceCache.isValidFile(bigImageFile)) {
                        bigImageImageView.setVisibility(View.VISIBLE);
                        bigImageImageView.setImageURI(Uri.fromFile(bigImageFile));
                    } else {
                        bigImageImageView.setVisibility(View.GONE);
                    }
                }

                final TextView titleTextView = request.getTitleTextView();
                final TextView descriptionsTextView = request.getDescriptionsTextView();
                final TextView callToActionTextView = request.getCallToActionTextView();
                final ImageView privacyInformationIcon = request.getPrivacyInformationIconImage();

                // Unlike the icon, big-image and privacy views, the three text views are used
                // without null checks, so the request must supply all of them.
                titleTextView.setText(ad.offer.title);
                descriptionsTextView.setText(ad.offer.description);
                callToActionTextView.setText(ad.offer.callToActionText);
                // the privacy icon view is optional in the request
                if (privacyInformationIcon != null) {
                    privacyInformationIcon.setImageResource(R.drawable.info_button);
                    privacyInformationIcon.setContentDescription("Privacy");

                    // Opens the privacy page with ACTION_VIEW, started from the ad view's context.
                    privacyInformationIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://www.examplenet.example/en/privacy.html"));
                            adContext.startActivity(intent);
                        }
                    });
                }

                // The wrapper around the publisher's view. It holds the executor and forwards its
                // own clicks to executor.onClick.
                AdContainerView adContainerView = new AdContainerView(adContext);
                adContainerView.setAdEventExecutor(executor);
                adContainerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executor.onClick();
                    }
                });

                // The parent is captured before the ad view is detached, so the container can take
                // the ad view's place.
                ViewGroup parent = (ViewGroup) adView.getParent();
                RelativeLayout relativeLayout = new RelativeLayout(adContext);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;


                // 15 dp converted to pixels for the current density, for example 30 px at density
                // 2.0.
                int marginDp = ScreenUtils.dpToPx(adContext, 15);

                layoutParams.leftMargin = marginDp;


                layoutParams.rightMargin = marginDp;


                layoutParams.topMargin = marginDp;


                relativeLayout.setLayoutParams(layoutParams);
                //创建一个RelativeLayout布局的参数
                ImageView imageView = new ImageView(adContext);
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                //判断布局宽度
                relativeLayoutParams.width = ScreenUtils.dpToPx(adContext, 20);
                //判断布局高度
                relativeLayoutParams.height = ScreenUtils.dpToPx(adContext, 20);


                // Pins the 20 dp image to the top-right corner of the relative layout.
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeLayoutParams.leftMargin = relativeLayoutParams.rightMargin = ScreenUtils.dpToPx(adContext, 15);


                imageView.setImageResource(R.drawable.info_button);

                if (parent != null) {
                    // The index is read before removal, so the container is inserted at the ad
                    // view's old position and sibling order is kept.
                    final int index = parent.indexOfChild(adView);
                    ViewParent viewParent = adView.getParent();
                    // An Android view can have only one parent, so the ad view must be removed
                    // before being added to the container; otherwise addView throws
                    // IllegalStateException.
                    if (viewParent instanceof ViewGroup) {
                        ((ViewGroup) viewParent).removeView(adView);
                    }
                    //analytics view
                    adContainerView.addView(adView);
                    // Without a parent the ad view is not wrapped and the container stays
                    // unattached, but the click listeners below are still set.
                    parent.addView(adContainerView, index);
                }

                // The ad view is made visible whether or not it was wrapped.
                adView.setVisibility(View.VISIBLE);
                // Call-to-action clicks report through the same executor as clicks on the
                // container and the ad view.
                callToActionTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executor.onClick();

                    }
                });

                // The ad view's own listener consumes taps on it, so those taps reach the executor
                // from here rather than through the container's listener.
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executor.onClick();
                    }
                });

                // Always true once reached, since missing optional views only hide themselves.
                return true;
            }
        }, requestTag, listener);
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    /**
     * An inner, non-static subclass of the device AdView, used here only as the wrapper. Each
     * instance holds a reference to the NativeAd that created it.
     */
    public class AdContainerView extends AdView {

        public AdContainerView(Context context) {
            super(context);
        }
    }
}
