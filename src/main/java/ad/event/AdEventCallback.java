/*
 * Forwards each event unchanged to the tracker, with one addition: on a close click it also tells
 * the activity listener, which finishes the activity.
 */
package ad.event;

import ad.device.AdActivityListener;

/**
 * the executor a full screen ad view gets: events go on to the tracker, a close also ends the activity
 */
public class AdEventCallback implements AdEventExecutor {
    public final AdEventExecutor tracker;
    public final AdActivityListener activityListener;

    public AdEventCallback(AdEventExecutor tracker, AdActivityListener activityListener) {
        this.tracker = tracker;
        this.activityListener = activityListener;
    }

    @Override
    public void onProgress(long shownSince, long now) {
        tracker.onProgress(shownSince, now);
    }

    @Override
    public void onClick() {
        tracker.onClick();
    }

    @Override
    public void onCloseClicked() {
        // The tracker is told first, before the activity listener finishes the activity.
        tracker.onCloseClicked();
        activityListener.onClose();
    }

    @Override
    public void onHidden(long shownSince, long now) {
        tracker.onHidden(shownSince, now);
    }

    @Override
    public void onVideoCompleted() {
        tracker.onVideoCompleted();
    }

    @Override
    public void onVideoRewarded() {
        tracker.onVideoRewarded();
    }
}
