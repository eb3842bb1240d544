/*
 * Hosts a video ad inside an activity: createAdView builds the player view from the ad's data,
 * registers this activity as its event listener and can attach a hidden end card. Playback starts
 * when the view reports ready or when the activity resumes, and each start restarts a fixed-rate
 * timer that watches progress; pausing, finishing and destroying cancel that timer. Skip,
 * completion and error callbacks fire the tracking URLs mapped to their event, then show the end
 * card, close the ad or finish the activity. The completed and errored flags keep completion
 * handling to one run, and onAdReady must set rewardTracker before a completion arrives.
 */
package cn.telmelia.sdk.rendering.view;

import ad.log.Logger;
import ad.model.AdType;
import ad.request.Ad;
import ad.event.AdEventCallback;
import ad.event.AdEventExecutor;
import ad.video.VideoAdLoader;
import ad.video.data.AdData;
import ad.video.data.EndCardData;
import ad.tracking.TrackingEvent;
import ad.tracking.UrlTracker;
import ad.device.AdActivity;
import ad.device.AdView;
import ad.device.MediaPlayerWrapper;
import ad.device.VideoAdView;
import ad.device.VideoProgressTask;
import ad.video.progress.EndCardView;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class VideoActivityMediaPlayer extends AdActivity implements VideoAdView.VideoEventsListener {

    public VideoAdView mediaPlayer;
    public Timer quartileTimer;
    /**
     * Set on the first completion that isn't preceded by an error; it also stops
     * beginQuartileTimer from scheduling again when the video replays.
     */
    public boolean completed = false;
    public boolean errored = false;
    public EndCardView endCardView = null;
    public int nextQuartile = 0;
    /**
     * Filled by createAdView and read by processEvent.
     */
    public Map<TrackingEvent, List<String>> eventUrls;
    public AdEventExecutor adEventCallback;
    public AdEventExecutor rewardTracker;
    public AdData adData = null;

    @Override
    public AdView createAdView(Ad ad, File file, AdEventCallback adEventCallback) {
        // Assigned before the view is built because the VideoAdView constructor receives adData.
        this.adData = ad.offer.adData;
        this.adEventCallback = adEventCallback;
        mediaPlayer = new VideoAdView(this, ad, adData, adEventCallback);
        mediaPlayer.setVideoUri(Uri.fromFile(file));
        mediaPlayer.setVideoEventsListener(this);
        mediaPlayer.init();
        eventUrls = adData.getTrackingEvents();
        EndCardData endCardData = adData.getEndCardData();

        // The end card is added hidden, and onVideoClosed or onVideoCompleted make it visible
        // later.
        if (endCardData != null) {
            endCardView = new EndCardView(this, this.adEventCallback);
            endCardView.loadHtml("<img src=\"" + endCardData.imageUrl + "\" width=\"100%\"/>");
            endCardView.setonDismissClickListener(new MediaPlayerWrapper(this));
            mediaPlayer.addView(endCardView);
            endCardView.setVisibility(View.GONE);
        }
        return mediaPlayer;
    }

    @Override
    public boolean onAdReady(Ad ad, AdEventExecutor adEventExecutor) {
        // Kept for the completion and reward notifications in onVideoCompleted.
        this.rewardTracker = adEventExecutor;
        return super.onAdReady(ad, adEventExecutor);
    }

    @Override
    public void finish() {

        // The timer is stopped before teardown so its task is not left running against a released
        // player.
        cancelQuartileEvents();
        Logger.log(Log.INFO, "BBBB: onFinish");
        VideoAdLoader.listener.onStop();

        // adEventCallback is only set in createAdView, so a non-null value means mediaPlayer was
        // constructed there.
        if (adEventCallback != null) {
            mediaPlayer.releasePlayer();
        }
        super.finish();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        Logger.log(Log.INFO, "BBBB: onDestroy");

        cancelQuartileEvents();
        if (adEventCallback != null) {
            mediaPlayer.releasePlayer();
        }
    }


    @Override
    public void onPause() {

        super.onPause();
        if (mediaPlayer != null) {
            // Pauses only a ready player that is actually playing; the timer is cancelled below
            // and restarted in onResume.
            if (mediaPlayer.getIsPlayerReady() && mediaPlayer.isPlaying()) {
                mediaPlayer.pausePlayback();
            }
        }

        cancelQuartileEvents();
    }

    @Override
    public void onResume() {

        super.onResume();
        if (mediaPlayer != null) {
            // Restarts only a ready player that is stopped, for example after onPause.
            if (mediaPlayer.getIsPlayerReady() && !mediaPlayer.isPlaying()) {
                mediaPlayer.startPlayback();
                beginQuartileTimer();
            }
        }
    }


    public final void fireUrls(List<String> urls) {
        Logger.log(Log.DEBUG, "entered fireUrls");
        // A null list, such as for an event with no entry in the map, is logged and skipped.
        if (urls != null) {
            for (String url : urls) {
                Logger.log(Log.VERBOSE, "\tfiring url:" + url);
                UrlTracker.fire(url);
            }
        } else {
            Logger.log(Log.DEBUG, "\turl list is null");
        }

    }

    public final void processEvent(TrackingEvent event) {
        Logger.log(Log.INFO, "entered Processing Event: " + event);
        // Map.get returns null for an unmapped event, and fireUrls tolerates that.
        fireUrls(eventUrls.get(event));

    }

    @Override
    public void onVideoClosed() {
        // Closing counts as a skip, and the end card takes the place of closing when one exists.
        processEvent(TrackingEvent.SKIP);
        if (endCardView != null) {
            endCardView.setVisibility(View.VISIBLE);
        } else {
            adEventCallback.onCloseClicked();
        }
    }

    @Override
    public void onVideoCompleted() {
        Logger.log(Log.DEBUG, "entered onCOMPLETION -- (MediaPlayer callback)");

        // The guard lets the reward and COMPLETE URLs fire only once; on a second completion, only
        // the end-card or close step below runs.
        if (!errored && !completed) {
            rewardTracker.onVideoCompleted();
            // Only rewarded-video ads also receive the reward notification.
            if (AdType.REWARDED_VIDEO.equals(super.adType)) {
                rewardTracker.onVideoRewarded();
            }
            completed = true;
            processEvent(TrackingEvent.COMPLETE);
            VideoAdLoader.Callback callback = VideoAdLoader.listener;
            if (callback != null) {
                callback.onStart();
            }
        }
        if (endCardView != null) {
            endCardView.setVisibility(View.VISIBLE);
        } else if (adEventCallback != null) {
            adEventCallback.onCloseClicked();
        }
    }

    @Override
    public void onVideoError(Throwable error) {

        // The flag is set first so that a later completion callback grants no reward.
        errored = true;
        Logger.log(Log.ERROR, "entered onError -- (MediaPlayer callback)");
        Logger.log(Log.ERROR, "shutting down activity. error:  " + error.getMessage());

        Logger.log(Log.DEBUG, "entered processErrorEvent");

        fireUrls(adData.getUrls("//Error"));
        this.finish();
    }


    @Override
    public void onVideoReady() {
        if (mediaPlayer != null) {
            mediaPlayer.startPlayback();
            beginQuartileTimer();
        }
    }

    public final void beginQuartileTimer() {

        Logger.log(Log.DEBUG, "entered startQuartileTimer");
        // Any running timer is cancelled first so two progress tasks never overlap, for example
        // when onVideoReady is followed by onResume.
        cancelQuartileEvents();

        if (completed) {
            Logger.log(Log.DEBUG, "ending quartileTimer becuase the video has been replayed");
        } else {
            // The duration is read once, when the task is scheduled, and handed to it.
            int videoDuration = this.mediaPlayer.getPlayerDuration();
            quartileTimer = new Timer();
            // checks playback progress every 250 ms
            quartileTimer.scheduleAtFixedRate(new VideoProgressTask(this, videoDuration), 0L, 250L);
        }
    }

    public final void cancelQuartileEvents() {

        // A cancelled Timer can't be reused, so the field is nulled: repeated calls do nothing and
        // beginQuartileTimer creates a fresh Timer.
        if (quartileTimer != null) {
            quartileTimer.cancel();
            quartileTimer = null;
        }

    }

}
