/*
 * Contract for receiving a loaded ad with its event executor, or an integer error code.
 */
package ad.request;

import ad.event.AdEventExecutor;

public interface AdCallback {
    boolean onAdReady(Ad ad, AdEventExecutor adEventExecutor);

    void onError(int errorCode);
}
