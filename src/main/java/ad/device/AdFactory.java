/*
 * Builds an ad provider for a context and ad unit through a static, replaceable factory field.
 */
package ad.device;

import android.content.Context;

import ad.core.AdProvider;
import ad.core.AdProviderFactory;

public class AdFactory {
    public static ad.request.AdFactory adFactory  = new AdProviderFactory();

    public static AdProvider createAd(Context context, String adUnit){
        // Throws ClassCastException if adFactory has been reassigned to anything other than an
        // AdProviderFactory.
        return ((AdProviderFactory) AdFactory.adFactory).createProvider(context, adUnit);
    }
}
