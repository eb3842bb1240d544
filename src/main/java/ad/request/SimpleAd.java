/*
 * Ad with no intrinsic size: both dimension getters return 0, and the ad type is taken from the
 * offer.
 */
package ad.request;

import android.content.Context;

import java.io.File;

public class SimpleAd extends Ad {
    @Override
    public int getWidth(Context context) {
        return 0;
    }

    @Override
    public int getHeight(Context context) {
        return 0;
    }

    public SimpleAd(String placementId, Offer offer, File file, File iconFile) {
        super(placementId, offer.adType, offer, file, iconFile);
    }
}
