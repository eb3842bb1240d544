/*
 * Ad with a fixed width and height. Each getter passes its stored value through ScreenUtils.dpToPx
 * with the caller's context. The ad type comes from the offer.
 */
package ad.request;

import ad.util.ScreenUtils;

import android.content.Context;

import java.io.File;

public class SizedAd extends Ad {
    public final int height;
    public final int width;

    @Override
    public int getWidth(Context context) {
        return ScreenUtils.dpToPx(context, this.width);
    }

    @Override
    public int getHeight(Context context) {
        return ScreenUtils.dpToPx(context, this.height);
    }

    /**
     * The offer must be non-null, since offer.adType is read before the superclass constructor
     * runs.
     */
    public SizedAd(String placementId, Offer offer, int width, int height, File file, File iconFile) {
        super(placementId, offer.adType, offer, file, iconFile);
        this.width = width;
        this.height = height;
    }
}
