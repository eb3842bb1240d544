/*
 * Full-screen video ad view that plays a URI through a MediaPlayer drawn on a SurfaceView, with a
 * countdown ring, a close button and a privacy icon on top. Callers set the URI and a
 * VideoEventsListener, then call init, which builds the views and starts asynchronous preparation.
 * Playback is ready only once the player has prepared and the surface has changed; whichever of
 * those two callbacks comes second reports onVideoReady. Video size changes, first layout and
 * configuration changes all lead to resizeVideo, which fits the video inside the view. Completion
 * and errors queue the player's release on the surface view.
 */
package ad.device;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ad.video.data.AdData;
import ad.event.AdEventExecutor;
import ad.log.Logger;
import ad.model.AdType;
import ad.request.Ad;
import ad.util.ScreenUtils;
import ad.video.progress.CircularProgressContainer;

import cn.telmelia.sdk.R;

import java.io.IOException;

public class VideoAdView extends AdView implements SurfaceHolder.Callback,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnErrorListener {

    /**
     * Must be set through setVideoUri before init, which passes it straight to setDataSource.
     */
    public Uri videoUri;
    /**
     * Created in init; null after a data-source failure or once a queued release has run.
     */
    public MediaPlayer mediaPlayer;
    public VideoEventsListener listener;
    /**
     * playerPrepared and surfaceReady together gate onVideoReady, startPlayback and
     * getIsPlayerReady.
     */
    public boolean playerPrepared = false;
    public boolean surfaceReady;
    public ImageView closeButton;

    public RelativeLayout container;
    public RelativeLayout progressContainer;
    public CircularProgressContainer progressView;
    /**
     * Holder from the latest surfaceChanged, compared in surfaceDestroyed so that only the surface
     * the player was drawing to is detached.
     */
    public SurfaceHolder surfaceHolder;
    /**
     * Video dimensions reported by onVideoSizeChanged; resizeVideo divides the layout size by
     * them.
     */
    public int videoWidth;
    public int videoHeight;
    public final AdData adConfig;
    public final Ad adInfo;
    public SurfaceView surfaceView;
    public VideoAdView(Context context,
                       Ad adInfo,
                       AdData adConfig,
                       AdEventExecutor adEventExecutor) {

        super(context);
        this.adConfig = adConfig;
        this.adInfo = adInfo;
        setAdEventExecutor(adEventExecutor);
    }

    /**
     * Static bridge the posted runnables use to reach resizeVideo.
     */
    public static void applyVideoSize(VideoAdView videoView, float width, float height) {
        videoView.resizeVideo(width, height);
    }

    public void init() {

        // The data-source failure path below reports straight to the listener, so it must already
        // be set.
        if (this.listener == null) {
            throw new IllegalStateException("can not initialize VideoView if listener is not set! use VideoAdView.VideoEventsListener interface");
        }

        Context ctx = getContext();
        container = new RelativeLayout(ctx);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(container, containerParams);
        setBackgroundColor(Color.BLACK);

        surfaceView = new SurfaceView(getContext());

        SurfaceHolder sh = surfaceView.getHolder();
        // The surface's lifecycle callbacks come to this view; surfaceChanged is what marks the
        // surface ready.
        sh.addCallback(this);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        container.addView(surfaceView, params);

        // This view handles all four player callbacks; prepareAsync below returns at once and
        // onPrepared or onError reports the outcome.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnErrorListener(this);

        try {
            mediaPlayer.setDataSource(getContext(), videoUri);
        } catch (IOException e) {
            listener.onVideoError(e);
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            e.printStackTrace();
        }
        if (mediaPlayer != null) {
            mediaPlayer.prepareAsync();
        }

        progressContainer = new RelativeLayout(ctx);
        // A 30 dp box pinned top-left with 15 dp margins holds the countdown ring and, centred on
        // top of it, the close button.
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(ctx, 30), ScreenUtils.dpToPx(ctx, 30));
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int margin = ScreenUtils.dpToPx(ctx, 15);
        containerLayoutParams.topMargin = margin;
        containerLayoutParams.rightMargin = margin;
        containerLayoutParams.leftMargin = margin;
        container.addView(progressContainer, containerLayoutParams);

        progressView = new CircularProgressContainer(getContext(), 30);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                ScreenUtils.dpToPx(getContext(), 30), ScreenUtils.dpToPx(getContext(), 30));
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressContainer.addView(progressView, progressParams);
        progressView.setOnAnimationEndListener(new AnimationEndHandler(this));

        long delay;

        // Rewarded ads count down the rewarded duration; other ads use the close-button delay,
        // where -1 means unset and falls back to 5000 ms. A -1 rewarded duration leaves the ring's
        // duration unset, and the ring then throws IllegalStateException when startPlayback
        // animates it.
        if(AdType.REWARDED_VIDEO.equals(adInfo.adType)){
            delay = adConfig.getRewardedDuration();
           }
        else {

            delay = this.adConfig.getCloseButtonDelay();
            if(delay == -1L){
                delay = 5000L;
            }
        }

        if(delay != -1L) {
            progressView.setAnimationDuration(delay);
        }

        // Only non-rewarded ads get a close button; it starts GONE inside the progress box, over
        // the ring.
        if(!AdType.REWARDED_VIDEO.equals(adInfo.adType)) {
            closeButton = new ImageView(getContext());
            int closeButtonSize = ScreenUtils.dpToPx(getContext(), 15);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            closeParams.width = closeButtonSize;
            closeParams.height = closeButtonSize;
            closeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            closeButton.setImageResource(R.drawable.x_button);
            closeButton.setContentDescription("Close");
            progressContainer.addView(closeButton, closeParams);
            closeButton.setOnClickListener(new CloseButtonListener(this));
            closeButton.setVisibility(GONE);
        }

        ImageView privacyIcon = new ImageView(ctx);
        privacyIcon.setAdjustViewBounds(true);
        privacyIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        privacyIcon.setImageResource(R.drawable.info_button);
        privacyIcon.setContentDescription("Privacy");
        // The privacy icon is added to this view itself rather than the container, so it takes
        // FrameLayout params: 15 dp square, top-right, 20 dp margins.
        FrameLayout.LayoutParams privacyParams = new FrameLayout.LayoutParams(
                ScreenUtils.dpToPx(ctx, 15), ScreenUtils.dpToPx(ctx, 15));
        privacyParams.gravity = Gravity.TOP | Gravity.RIGHT;
        int privacyMargin = ScreenUtils.dpToPx(ctx, 20);
        privacyParams.topMargin = privacyMargin;
        privacyParams.leftMargin = privacyMargin;
        privacyParams.rightMargin = privacyMargin;
        addView(privacyIcon, privacyParams);
        privacyIcon.setOnClickListener(new VideoPrivacyListener(this, ctx));

        // Keeps the display awake until the queued work in releasePlayer runs.
        setKeepScreenOn(true);
    }



    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public void setVideoEventsListener(VideoEventsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The listener is told first; the release itself is only queued, so the player is still
        // non-null while the listener runs.
        if(listener != null) {
            listener.onVideoCompleted();
        }
        releasePlayer();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.log(Log.INFO, "PLAYER: onPreapared.  caller thread id = " + Thread.currentThread().getId());
        // One half of the readiness handshake: report ready only if surfaceChanged has already
        // happened, otherwise surfaceChanged will report it.
        playerPrepared = true;
        if (surfaceReady && listener != null) {
            listener.onVideoReady();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // The view size is captured now, not when the posted runnable later runs.
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // A zero width or height means the view has not been laid out yet, so the resize waits for
        // GlobalLayoutListener; otherwise it is queued on the surface view and runs on the UI
        // thread.
        if (viewWidth != 0 && viewHeight != 0) {
            surfaceView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            applyVideoSize(VideoAdView.this, viewWidth, viewHeight);
                        }
                    }
            );
        } else {
            ViewTreeObserver vto = surfaceView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new GlobalLayoutListener(this));
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.log(Log.ERROR, "PLAYER: entered onError -- (MediaPlayer callback)");
        Logger.log(Log.ERROR, "sending error to activity due to Media Player errors: " +
                "WHAT:" + what + ": EXTRA:" + extra + ":");
        // The release is only queued, so the listener below still sees the player; returning true
        // marks the error handled, so MediaPlayer does not follow it with onCompletion.
        releasePlayer();
        if (listener != null) {
            listener.onVideoError(new Throwable("MediaPlayer error WHAT: " +
                    what + " EXTRA: " + extra));
        }
        return true;
    }

    /////////////////////////////////////
    //SurfaceHolder.Callback
    /////////////////////////////////////
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.log(Log.INFO, "PLAYER: surface created");
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Logger.log(Log.INFO, "PLAYER: surface changed");
        // The other half of the handshake; the player is attached to the surface on every change,
        // so onVideoReady fires again on each later change while the player stays prepared.
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
        surfaceReady = true;
        if (playerPrepared && listener != null) {
            listener.onVideoReady();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        Logger.log(Log.INFO, "PLAYER: surface destroyed");
        // Only the surface the player was given is detached, and only while it is playing;
        // playback is paused in every case.
        if (holder.equals(surfaceHolder)) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.setDisplay(null);
            }
            surfaceHolder = null;
        }
        pausePlayback();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the size 10 ms later instead of now, so the resize uses whatever width and height
        // the view has by then.
        surfaceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyVideoSize(VideoAdView.this, getWidth(), getHeight());
            }
        }, 10);
    }

    public void startPlayback() {
        // Does nothing before preparation, after release or while already playing; starting also
        // starts the countdown ring, which throws if its duration was never set.
        if (playerPrepared && mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            progressView.startAnimation();
        }
    }

    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void releasePlayer() {
        // The release runs later on the surface view's queue: it clears keep-screen-on, then
        // stops, resets and releases the player, and nulls it so a second queued release does
        // nothing.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {

                setKeepScreenOn(false);
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });

    }

    public int getPlayerDuration() {
        // Requires a live player: mediaPlayer is used directly, so a call after the release has
        // run throws NullPointerException.
        return mediaPlayer.getDuration();
    }

    public boolean getIsPlayerReady() {
        return (playerPrepared && surfaceReady);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getPlayerCurrentPosition() {
        // Same precondition as getPlayerDuration.
        return mediaPlayer.getCurrentPosition();
    }

    public final synchronized void resizeVideo(float layoutWidth, float layoutHeight) {
        Logger.log(Log.INFO, "BBBB: calculating: _videoWidth = " + videoWidth +
                ", _videoHeight = " + videoHeight + ". viewWidth = " + layoutWidth +
                ", viewHeight = " + layoutHeight);
        // The video is scaled by the smaller of the two ratios so it fits inside the layout and
        // keeps its aspect: a 1280x720 video in 1080x1920 gives ratios 0.84375 and 2.67, so the
        // surface becomes 1080x608 (607.5 rounded).
        float ratioWidth = layoutWidth / videoWidth;
        float ratioHeight = layoutHeight / videoHeight;
        float minRatio = Math.min(ratioWidth, ratioHeight);
        Pair<Integer, Integer> pair = new Pair<>(Math.round(minRatio * videoWidth), Math.round(minRatio * videoHeight));
        // Both the layout params and the holder's fixed size are set, so the view box and the
        // buffer size match.
        surfaceView.getLayoutParams().width = pair.first;
        surfaceView.getLayoutParams().height = pair.second;
        SurfaceHolder mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.setFixedSize(pair.first, pair.second);
        surfaceView.invalidate();
    }

    /**
     * Events for the host; the listener must be registered before init.
     */
    public interface VideoEventsListener {
        void onVideoClosed();
        void onVideoCompleted();
        void onVideoError(Throwable e);
        void onVideoReady();
    }
}
