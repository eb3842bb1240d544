/*
 * Turns the visibility and interaction callbacks of one displayed ad into AdEvents, updating the
 * shared AdStats. Each event goes to the provider's request handler and, for some events, to an
 * AdListener. Clicks, close taps and video callbacks are ignored unless the ad is currently
 * visible. Progress callbacks make the ad visible and emit SHOWN once the visible span exceeds the
 * ad's timeout. Hidden callbacks end the span and add it to the total shown time.
 */
package ad.bidding;

import ad.model.AdEvent;
import ad.model.AdExpiryReason;
import ad.model.AdType;
import ad.api.AdProviderType;
import ad.core.AdProvider;
import ad.request.Ad;
import ad.request.AdStats;
import ad.event.AdEventExecutor;

import cn.telmelia.sdk.rendering.view.AdListener;

public class VisibilityTracker implements AdEventExecutor {
    public final AdProviderType provider;
    public final Ad adInfo;
    public final AdStats viewMetrics;
    public final AdType adType;
    public final String trackingId;
    public final AdListener listener;
    /**
     * Starts false and is changed only through setVisible, so each transition updates showCount or
     * shownTime.
     */
    public boolean visible;

    public VisibilityTracker(AdType type, String trackingId, AdProviderType provider,
                             Ad ad, AdStats metrics, AdListener listener) {
        this.provider = provider;
        this.adInfo = ad;
        this.viewMetrics = metrics;
        this.adType = type;
        this.trackingId = trackingId;
        this.listener = listener;
    }

    @Override
    public void onProgress(long t1, long t2) {
        viewMetrics.startTime = t1;
        viewMetrics.endTime = t2;

        // Runs before the SHOWN check, so the first progress callback counts a show before any
        // impression is dispatched.
        setVisible(true);

        // The completed flag limits SHOWN to one dispatch. For example, t1=1000, t2=2500 and a
        // timeout of 1000 give 1500 > 1000, so SHOWN fires; a span equal to the timeout does not
        // fire it.
        if (!viewMetrics.completed) {
            long duration = t2 - t1;
            if (duration > adInfo.getTimeout()) {
                viewMetrics.completed = true;
                dispatchEvent(AdEvent.SHOWN);
            }
        }
    }

    @Override
    public void onClick() {
        if (!visible) {
            return;
        }
        viewMetrics.recordEvent(AdExpiryReason.AD_VIEW_CLICKED);
        dispatchEvent(AdEvent.CLICKED);
    }

    @Override
    public void onCloseClicked() {
        if (!visible) {
            return;
        }
        viewMetrics.recordEvent(AdExpiryReason.DISMISS_BUTTON_CLICKED);
        dispatchEvent(AdEvent.USER_DISMISSED_BY_CLOSE_BUTTON);
    }

    @Override
    public void onHidden(long t1, long t2) {
        // The times are stored before setVisible(false), so the interval added to shownTime is the
        // t2 - t1 of this callback.
        viewMetrics.startTime = t1;
        viewMetrics.endTime = t2;
        setVisible(false);
    }

    @Override
    public void onVideoCompleted() {
        if (!visible) {
            return;
        }
        dispatchEvent(AdEvent.VIDEO_COMPLETED);
    }

    @Override
    public void onVideoRewarded() {
        if (!visible) {
            return;
        }
        dispatchEvent(AdEvent.VIDEO_REWARDED);
    }

    /**
     * Does nothing unless visibility actually changes, so repeated progress or hidden callbacks do
     * not count a show twice or add an interval twice.
     */
    public final void setVisible(boolean newVisible) {
        if (newVisible == visible) {
            return;
        }
        visible = newVisible;
        if (visible) {
            viewMetrics.showCount++;
        } else {
            // A zero startTime is treated as no recorded span: endTime is reset and nothing is
            // added to shownTime.
            if (viewMetrics.startTime == 0) {
                viewMetrics.endTime = 0L;
            } else {
                // add the elapsed interval to the running total
                viewMetrics.shownTime += viewMetrics.endTime - viewMetrics.startTime;
            }
            dispatchEvent(AdEvent.AD_BECAME_INVISIBLE);
        }
    }

    /**
     * The event is always enqueued to the provider's handler first, and provider must be an
     * AdProvider or the cast throws. Only five events reach a non-null listener; others, such as
     * AD_BECAME_INVISIBLE, go only to the handler.
     */
    public final void dispatchEvent(AdEvent event) {
        ((AdProvider) provider).requestHandler.enqueueResult(adType, trackingId, event, adInfo, viewMetrics);

        if (listener != null) {
            switch (event) {
                case SHOWN:
                    listener.onAdImpression();
                    break;
                case CLICKED:
                    listener.onAdOpened();
                    break;
                case USER_DISMISSED_BY_CLOSE_BUTTON:
                    listener.onAdClosed();
                    break;
                case VIDEO_REWARDED:
                    listener.onVideoRewarded();
                    break;
                case VIDEO_COMPLETED:
                    listener.onVideoCompleted();
                    break;
            }
        }
    }
}
