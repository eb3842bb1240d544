/*
 * Plays VideoAd and RewardedVideoAd through StandInGateway in VideoActivityMediaPlayer, driving
 * Robolectric's ShadowMediaPlayer and the main looper clock by hand. show() loads the ad and
 * registers its downloaded file as a 10 s media source. It then starts the activity from the
 * recorded intent and readies the surface. playTo() advances playback and waits for each tracking
 * event. The tests check the videotype sent, the quartile, complete, skip and error events, the
 * end card, rewarded behaviour, and failures for VAST without usable media.
 */
package cn.telmelia.sdk.rendering.view;

import static cn.telmelia.sdk.StandInGateway.bidResponse;
import static cn.telmelia.sdk.StandInGateway.hits;
import static cn.telmelia.sdk.StandInGateway.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.device.AdLoader;
import ad.device.VideoAdView;
import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import cn.telmelia.sdk.StandInGateway;
import cn.telmelia.sdk.providers.models.AdRequest;
import cn.telmelia.sdk.rendering.view.videoviews.RewardedVideoAd;
import cn.telmelia.sdk.rendering.view.videoviews.VideoAd;
import java.time.Duration;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private static final String[] QUARTILES = {"start", "firstQuartile", "midpoint", "thirdQuartile"};
    private Activity host;
    private final StandInGateway.Calls listener = new StandInGateway.Calls();

    @Before
    public void initInAHostActivity() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        StandInGateway.initSdk(host);
    }

    /** Loads the video, shows it, and readies the player and surface as the device would. */
    private int bids;

    private VideoActivityMediaPlayer show(AdLoader<VideoActivityMediaPlayer> loader, String placement) throws Exception {
        bids = hits("bid /api/bid/video ").size();
        loader.loadAd(new AdRequest.Builder(placement).build(), listener);
        waitUntil(() -> listener.calls.contains("loaded"));
        assertTrue(loader.ad.file.length() > 0);
        // ShadowMediaPlayer plays only sources it has been told about; MediaInfo(10000, 0) gives a
        // 10 s duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host, Uri.fromFile(loader.ad.file)),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        loader.show();
        VideoActivityMediaPlayer activity = Robolectric.buildActivity(VideoActivityMediaPlayer.class,
                shadowOf(host.getApplication()).getNextStartedActivity()).setup().get();
        // The player needs a surface before playing; emitting a 320 x 480 surface change and
        // idling the looper lets playback start.
        shadowOf(activity.mediaPlayer.surfaceView).getFakeSurfaceHolder().emitSurfaceChanged(0, 320, 480);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mediaPlayer.isPlaying());
        return activity;
    }

    private static String videoType(int bids) throws Exception {
        return StandInGateway.bidRequest("video", bids).getJSONArray("imp").getJSONObject(0).getJSONObject("video").getJSONObject("ext")
                .getString("videotype");
    }

    /**
     * Each call moves the looper clock forward by ms, so successive calls add up, then waits until
     * that event has exactly one hit for the bid.
     */
    private static void playTo(int ms, String event, String bidId) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        waitUntil(() -> hits("event " + event + " " + bidId).size() == 1);
    }

    @Test
    public void videoFiresItsQuartilesAndEndsOnTheEndCard() throws Exception {
        VideoAd video = new VideoAd(host);
        VideoActivityMediaPlayer activity = show(video, "video");
        assertEquals("", videoType(bids));
        JSONArray mimes = StandInGateway.bidRequest("video", bids).getJSONArray("imp").getJSONObject(0)
                .getJSONObject("video").getJSONArray("mimes");
        assertEquals(List.of("video/x-flv", "video/mp4"), List.of(mimes.getString(0), mimes.getString(1)));
        String bidId = video.ad.creativeId;
        // Cumulative times are 100, 2600, 5100 and 7600 ms, just past 0, 2.5, 5 and 7.5 s of the
        // 10 s video; the next 2500 ms reaches 10100 for complete.
        int[] positions = {100, 2500, 2500, 2500};
        for (int i = 0; i < QUARTILES.length; i++) {
            playTo(positions[i], QUARTILES[i], bidId);
        }
        playTo(2500, "complete", bidId);
        for (String event : QUARTILES) {
            assertEquals(1, hits("event " + event + " " + bidId).size());
        }
        // After completion the end card shows the 320 x 480 companion image; child 2 of the end
        // card is the privacy control.
        assertEquals(View.VISIBLE, activity.endCardView.getVisibility());
        WebView endCard = (WebView) activity.endCardView.getChildAt(0);
        assertTrue(shadowOf(endCard).getLastLoadDataWithBaseURL().data.contains("/creative/image.png?w=320&h=480"));
        activity.endCardView.getChildAt(2).performClick();
        assertTrue(shadowOf(host.getApplication()).getNextStartedActivity().getDataString().endsWith("privacy.html"));

        activity.endCardView.closeButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("loaded", "impression", "completed", "closed"), listener.calls);
    }

    @Test
    public void rewardedVideoCannotBeClosedAndRewards() throws Exception {
        RewardedVideoAd rewarded = new RewardedVideoAd(host);
        VideoActivityMediaPlayer activity = show(rewarded, "rewarded");
        assertEquals("rewarded", videoType(bids));
        // A rewarded video has no close button; 10500 ms plays it through, onVideoCompleted is
        // then called directly, and the calls must end with "completed" then "rewarded".
        assertNull(activity.mediaPlayer.closeButton);
        playTo(10500, "complete", rewarded.ad.creativeId);
        activity.onVideoCompleted();
        assertEquals(List.of("loaded", "impression", "completed", "rewarded"), listener.calls);
    }

    @Test
    public void closeDuringPlaybackSkipsAndAPlayerErrorFinishes() throws Exception {
        VideoAd video = new VideoAd(host);
        VideoActivityMediaPlayer activity = show(video, "video");
        VideoAdView view = activity.mediaPlayer;
        // Closing during playback sends a skip event and shows the end card; a player error (what
        // 1, extra 0) then sends an error event and finishes the activity.
        view.closeButton.performClick();
        waitUntil(() -> hits("event skip " + video.ad.creativeId).size() == 1);
        assertEquals(View.VISIBLE, activity.endCardView.getVisibility());

        shadowOf(view.mediaPlayer).invokeErrorListener(1, 0);
        waitUntil(() -> hits("event error " + video.ad.creativeId).size() == 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vastWithoutMediaOrUnservedMediaGivesNoAd() throws Exception {
        // The VAST text sits in a one-element array so the answer function sees the change made
        // below; "URL" in it is replaced with the gateway base.
        String[] vast = {"<VAST><Ad><InLine><Creatives/></InLine></Ad></VAST>"};
        try (StandInGateway.Answering gateway = new StandInGateway.Answering((url, path) -> path.equals("/vast.xml")
                ? vast[0].replace("URL", url) : path.equals("/api/bid/video") ? bidResponse(url + "/vast.xml") : null)) {
            new VideoAd(host).loadAd(new AdRequest.Builder("video").build(), listener);
            Thread.sleep(500);
            // After a short real-time pause the main looper clock is moved 61 s ahead before
            // waiting for the failure.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            waitUntil(() -> listener.calls.equals(List.of("failed 3")));

            // The media now points at /missing.mp4, for which the answer function gives null, so
            // the load must fail again.
            vast[0] = "<VAST><Ad><InLine><Creatives><Creative><Linear><MediaFiles><MediaFile>URL/missing.mp4"
                    + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
            new VideoAd(host).loadAd(new AdRequest.Builder("video").build(), listener);
            waitUntil(() -> listener.calls.equals(List.of("failed 3", "failed 3")));
        }
    }
}
