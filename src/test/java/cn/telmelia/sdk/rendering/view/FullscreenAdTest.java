/*
 * Shows InterstitialAd and PlayableAd in the activities they start from a host activity.
 * Robolectric records started activities but does not launch them, so each test pops the intent
 * and builds the activity from it. The tests check the banner bid request, the HTML, the
 * impression hit, the privacy and close controls and the listener calls. They also check that show
 * starts nothing after the host finishes or a load fails.
 */
package cn.telmelia.sdk.rendering.view;

import static cn.telmelia.sdk.StandInGateway.hits;
import static cn.telmelia.sdk.StandInGateway.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.device.RichBannerView;
import ad.model.AdContentType;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import cn.telmelia.sdk.StandInGateway;
import cn.telmelia.sdk.providers.models.AdRequest;
import java.time.Duration;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullscreenAdTest {
    private Activity host;
    private final StandInGateway.Calls listener = new StandInGateway.Calls();

    @Before
    public void initInAHostActivity() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        StandInGateway.initSdk(host);
    }

    /**
     * Reads the first impression object of the banner bid request sent after the first bids banner
     * requests.
     */
    private static JSONObject bannerImp(int bids) throws Exception {
        return StandInGateway.bidRequest("banner", bids).getJSONArray("imp").getJSONObject(0);
    }

    /**
     * Pops the next intent the app started; null when nothing was started, which the tests use to
     * prove show did nothing.
     */
    private Intent startedActivity() {
        return shadowOf(host.getApplication()).getNextStartedActivity();
    }

    @Test
    public void interstitialIsShownCountedAndClosed() throws Exception {
        int bids = hits("bid /api/bid/banner ").size();
        InterstitialAd interstitial = new InterstitialAd(host);
        interstitial.loadAd(new AdRequest.Builder("interstitial").build(), listener);
        waitUntil(() -> listener.calls.contains("loaded"));
        JSONObject imp = bannerImp(bids);
        // Interstitials ask for 320 x 480 with instl set to 1.
        assertEquals(1, imp.getInt("instl"));
        assertEquals(320, imp.getJSONObject("banner").getInt("w"));
        assertEquals(480, imp.getJSONObject("banner").getInt("h"));

        interstitial.show();
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class, startedActivity())
                .setup().get();
        String html = shadowOf(activity.interstitialView.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<a href=\""));
        String bidId = html.substring(html.indexOf("/event/") + 7, html.indexOf("/click"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitUntil(() -> hits("event impression " + bidId).size() == 1);
        // With checkActivities(true) Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves; no handler exists for the market link, so the click must be handled
        // without that exception escaping.
        shadowOf(host.getApplication()).checkActivities(true);
        WebView webView = activity.interstitialView.webView;
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=app");
        shadowOf(host.getApplication()).checkActivities(false);

        // Child 2 of the ad container is the privacy control and child 1 the close control.
        activity.interstitialView.adContainer.getChildAt(2).performClick();
        assertEquals("http://www.adnetwork.example/en/privacy.html", startedActivity().getDataString());
        activity.interstitialView.adContainer.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        // The market click adds no "opened" call.
        assertEquals(List.of("loaded", "impression", "closed"), listener.calls);

        // Once the host is finishing, show must start no activity.
        host.finish();
        interstitial.show();
        assertNull(startedActivity());
    }

    @Test
    public void playableIsShownInRichBannerViewAndClosed() throws Exception {
        int bids = hits("bid /api/bid/banner ").size();
        PlayableAd playable = new PlayableAd(host);
        playable.loadAd(new AdRequest.Builder("playable").adContentType(AdContentType.PLAYABLE).build(), listener);
        waitUntil(() -> listener.calls.contains("loaded"));
        JSONObject imp = bannerImp(bids);
        // A playable asks for a zero-sized banner with no blocked attributes and instl 0.
        assertEquals(0, imp.getInt("instl"));
        assertEquals(0, imp.getJSONObject("banner").getInt("w"));
        assertEquals(0, imp.getJSONObject("banner").getInt("h"));
        assertEquals(0, imp.getJSONObject("banner").getJSONArray("battr").length());

        playable.show();
        PlayableActivity activity = Robolectric.buildActivity(PlayableActivity.class, startedActivity()).setup().get();
        RichBannerView view = (RichBannerView) activity.adView;
        assertTrue(shadowOf(view.webView).getLastLoadDataWithBaseURL().data.startsWith("<a href=\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Child 0 is the close control here; the expected calls contain no "impression".
        view.adContainer.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("loaded", "closed"), listener.calls);
    }

    @Test
    public void unfilledInterstitialFailsAndShowStartsNothing() throws Exception {
        InterstitialAd interstitial = new InterstitialAd(host);
        interstitial.loadAd(new AdRequest.Builder("unfilled").build(), listener);
        waitUntil(() -> !listener.calls.isEmpty());
        assertEquals(List.of("failed 3"), listener.calls);
        interstitial.show();
        assertNull(startedActivity());
    }
}
