/*
 * Measures how long the view is on screen and passes that span to its executor. Attaching,
 * visibility changes and setting an executor each trigger a check. While the view is shown, a
 * runnable re-posts itself every 250 ms to report progress, and detaching or hiding ends the span
 * with onHidden.
 */
package ad.device;

import ad.event.AdEventExecutor;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

/**
 * base of every ad view: while it is attached and shown it reports its time on screen to its executor
 */
public class AdView extends FrameLayout {
    private static final long PROGRESS_INTERVAL_MS = 250L;
    public AdEventExecutor adEventExecutor;
    public long shownSince;
    private final Runnable progressReporter = new Runnable() {
        @Override
        public void run() {
            reportVisibility();
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdEventExecutor(AdEventExecutor adEventExecutor) {
        this.adEventExecutor = adEventExecutor;
        reportVisibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        report(false);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        reportVisibility();
    }

    private void reportVisibility() {
        report(isShown());
    }

    private void report(boolean shown) {
        if (adEventExecutor == null) {
            return;
        }
        // Any pending tick is removed first, so each call leaves at most one progress runnable
        // queued.
        removeCallbacks(progressReporter);
        long now = SystemClock.uptimeMillis();
        if (shown) {
            // Zero means no span is open; only the first shown report sets the start, and later
            // ticks keep it.
            if (shownSince == 0) {
                shownSince = now;
            }
            adEventExecutor.onProgress(shownSince, now);
            postDelayed(progressReporter, PROGRESS_INTERVAL_MS);
        } else if (shownSince != 0) {
            adEventExecutor.onHidden(shownSince, now);
            shownSince = 0;
        }
    }
}
