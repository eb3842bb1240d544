package ad.request;

import ad.view.events.AdEventExecutor;

public interface AdCallback {
    boolean onAdReady(Ad ad, AdEventExecutor adEventExecutor);

    void onError(int errorCode);
}
