/*
 * Banner view that asks a factory-created loader for a banner ad and renders the result as a child
 * view of itself. loadAd hands the loader a callback. On ready, the callback decides whether a
 * cached creative file is needed, resizes this view to the ad's size, attaches the event executor,
 * and then adds either a web view or an image view. Every failure path hides the view with GONE
 * instead of showing anything. The requestTag field is passed through to the loader together with
 * the listener, so set it before loadAd.
 */
package cn.telmelia.sdk.rendering.view;

import ad.request.Ad;
import ad.request.AdCallback;
import ad.request.AdLoader;
import ad.model.AdType;
import ad.log.Logger;
import ad.device.AdFactory;
import ad.device.DeviceCache;
import ad.device.WebAdView;
import ad.event.AdEventExecutor;
import ad.util.ScreenUtils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.telmelia.sdk.providers.TelmeLia;
import cn.telmelia.sdk.providers.models.AdRequest;

import java.io.File;

public class AdView extends ad.device.AdView implements AdLoader {

    /**
     * Passed to the loader on every loadAd call and stays null unless setRequestTag was called
     * first.
     */
    public String requestTag;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Returns the ad's cached file only when DeviceCache accepts it. Otherwise it logs, hides this
     * view and returns null, so callers must check for null.
     */
    private File getAdCreative(Ad ad) {
        File creativeFile = ad.file;
        if (!DeviceCache.isValidFile(creativeFile)) {
            Logger.log(Log.ERROR, "banner getAdCreative - no creative file, ad=" + ad + ", creativeFile=" + creativeFile);
            cancel();
            return null;
        }
        return creativeFile;
    }

    /**
     * GONE hides the whole banner and also gives up its layout space in the parent.
     */
    private void cancel() {
        setVisibility(GONE);
    }

    private void createAndAddImageView(File creativeFile) {
        ImageView imageView = new ImageView(getContext());
        // FIT_XY stretches the image to fill the view and ignores its aspect ratio, so the size
        // set on this view in onAdReady decides how the image is drawn.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(imageView);
        imageView.setImageURI(Uri.fromFile(creativeFile));
    }

    private void createAndAddAdWebView(Context context, File creativeFile, AdEventExecutor executor, int[] size) {
        //create WebView and load the creative file

        WebAdView webView = createAndAddWebView(context, executor);
        float value = ScreenUtils.getDensity(context);
        // Divides the given size by the screen density before loading. For example, 640 at density
        // 2.0 gives 320, and because the int cast truncates, 641 also gives 320.
        int width = (int) (size[0] / value);
        int height = (int) (size[1] / value);
        webView.loadFile(creativeFile, width, height);
    }

    private void createAndAddAdWebView(Context context, String url, AdEventExecutor executor) {
        //create WebView and load html data
        WebAdView webView = createAndAddWebView(context, executor);
        // The creative string is loaded as HTML content with no base URL rather than fetched as an
        // address.
        webView.webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
    }

    /**
     * Both web paths go through this method, so the web view is bound to the executor and attached
     * to this view before any content is loaded into it.
     */
    private WebAdView createAndAddWebView(Context context, AdEventExecutor executor) {
        //create WebView according to executor
        WebAdView webView = new WebAdView(context, executor);
        this.addView(webView);
        return webView;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    public void loadAd(final AdRequest adRequest, final AdListener listener) {
        // When the SDK is not initialized this returns at once: nothing is requested, the listener
        // is not called, and the view state is left unchanged.
        if (!TelmeLia.isInitialized()) {
            return;
        }
        final Context context = this.getContext();
        AdFactory.createAd(context, adRequest.getPlacementId()).load(context, AdType.BANNER, adRequest, new AdCallback() {
            @Override
            public void onError(int error) {
                // Any load error hides the banner. The error code itself is not used here.
                cancel();
            }

            @Override
            public boolean onAdReady(Ad ad, AdEventExecutor executor) {
                if (ad == null) {
                    Logger.log(Log.ERROR, "banner getAdCreative got null ad");
                    cancel();
                    return false;
                }

                File creativeFile = null;
                // A cached file is required for video, rewarded video, native, and any ad without
                // an HTML creative. An HTML banner uses its creative string instead and leaves
                // creativeFile null.
                if (AdType.VIDEO.equals(ad.adType) || AdType.REWARDED_VIDEO.equals(ad.adType) || ad.adType == AdType.NATIVE
                        || !ad.hasHtmlCreative()){
                    creativeFile = getAdCreative(ad);
                    if (creativeFile == null) {
                        cancel();
                        return false;
                    }
                }

                AdView.this.setAdEventExecutor(executor);
                final int width = ad.getWidth(context);
                final int height = ad.getHeight(context);
                // resize the params the parent gave, their type is the parent's
                ViewGroup.LayoutParams params = AdView.this.getLayoutParams() != null
                        ? AdView.this.getLayoutParams() : new ViewGroup.LayoutParams(width, height);
                params.width = width;
                params.height = height;
                AdView.this.setLayoutParams(params);

                if (ad.hasHtmlCreative()) {
                    // HTML video and rewarded video load the cached file at a density-scaled size.
                    // Other HTML ads load the creative string directly.
                    if (AdType.VIDEO.equals(ad.adType) || AdType.REWARDED_VIDEO.equals(ad.adType)) {


                        AdView.this.createAndAddAdWebView(context, creativeFile, executor, new int[]{width, height});
                    } else {

                        AdView.this.createAndAddAdWebView(context, ad.getCreativeUrl(), executor);
                    }
                } else {
                    // Reached only for non-HTML ads, whose creativeFile was already checked to be
                    // non-null above.
                    AdView.this.createAndAddImageView(creativeFile);
                }

                Logger.log(Log.INFO, "adView got ad, " +
                        "creativeFile= " + creativeFile +
                        ", creativeUrl=" + ad.getCreativeUrl() +
                        ", ad=" + ad);
                // True signals that the ad was rendered. Each failure path above hides the view
                // and returns false instead.
                return true;
            }
        }, requestTag, listener);
    }


}
