/*
 * Finishes the activity it was built with when a close is reported.
 */
package ad.device;

public class AdActivityListener {
    public final AdActivity activity;

    public AdActivityListener(AdActivity activity) {
        this.activity = activity;
    }

    public void onClose() {
        activity.finish();
    }
}
