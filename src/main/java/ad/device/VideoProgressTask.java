/*
 * Polls the video player's position on a timer and fires quartile tracking events through the
 * player, using player.nextQuartile as the shared progress counter. Each run fires at most one
 * event, so thresholds crossed between polls are caught up one per run.
 */
package ad.device;

import android.util.Log;

import ad.log.Logger;
import ad.tracking.TrackingEvent;
import cn.telmelia.sdk.rendering.view.VideoActivityMediaPlayer;

import java.util.TimerTask;

public class VideoProgressTask extends TimerTask {
    public final VideoActivityMediaPlayer player;
    public final int duration;

    public VideoProgressTask(VideoActivityMediaPlayer player, int duration) {
        this.player = player;
        this.duration = duration;
    }

    @Override
    public void run() {
        int currentDuration;
        final int percent;
        try {
            currentDuration = player.mediaPlayer.getPlayerCurrentPosition();
            // A zero position skips the run, so START fires only once the player reports progress.
            if (currentDuration == 0) {
                return;
            }
            // Example: position 5000 of duration 20000 gives 25, which meets the first-quartile
            // threshold 25 * 1. A zero duration throws here and goes to the catch, which cancels
            // the task.
            percent = currentDuration * 100 / duration;
        } catch (Exception e) {
            Logger.log(Log.WARN, "mediaPlayer.getCurrentPosition exception: " + e.getMessage());
            cancel();

            return;
        }

        // At nextQuartile 0 the threshold is 0, so the first nonzero position fires START.
        if (percent >= 25 * player.nextQuartile) {
            if (player.nextQuartile == 0) {
                Logger.log(Log.INFO, "Video at start: (" + percent + "%)");
                player.processEvent(TrackingEvent.START);
            } else if (player.nextQuartile == 1) {
                Logger.log(Log.INFO, "Video at first quartile: (" + percent + "%)");
                player.processEvent(TrackingEvent.FIRST_QUARTILE);
            } else if (player.nextQuartile == 2) {
                Logger.log(Log.INFO, "Video at midpoint: (" + percent + "%)");
                player.processEvent(TrackingEvent.MID_POINT);
            } else if (player.nextQuartile == 3) {
                Logger.log(Log.INFO, "Video at third quartile: (" + percent + "%)");
                player.processEvent(TrackingEvent.THIRD_QUARTILE);
                // After the third quartile the player stops quartile tracking and the counter
                // moves to 4.
                player.cancelQuartileEvents();
            }
            player.nextQuartile++;
        }
    }
}
