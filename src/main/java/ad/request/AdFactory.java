/*
 * Contract for building an ad provider from a context and a placement string.
 */
package ad.request;

import ad.api.AdProviderType;

import android.content.Context;

public interface AdFactory {
    AdProviderType createProvider(Context context, String placement);
}
