/*
 * Contract for reading the SIM country code and SIM operator name through an Android context.
 */
package ad.request;

import android.content.Context;

public interface AdProvider {
    String getSimCountryCode(Context context);

    String getSimOperatorName(Context context);
}
