/*
 * Loads a banner AdView in a Robolectric activity through StandInGateway. The tests check the bid
 * request, the HTML put into its WebView and the layout size in pixels. They also check a single
 * delayed impression and the browser intent on click. Further tests cover a load that spans a
 * garbage collection, a user id fetch before the bid, and failures that hide the view.
 */
package cn.telmelia.sdk.rendering.view;

import static cn.telmelia.sdk.StandInGateway.bidResponse;
import static cn.telmelia.sdk.StandInGateway.hits;
import static cn.telmelia.sdk.StandInGateway.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.core.UserIdManager;
import ad.device.WebAdView;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
public class AdViewTest {
    private Activity activity;
    private AdView adView;
    /**
     * Records each listener callback as a string such as "loaded" or "failed 3"; tests compare the
     * whole list, so order and count both matter.
     */
    private final StandInGateway.Calls listener = new StandInGateway.Calls();

    @Before
    public void showsAnAdViewInAnActivity() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInGateway.initSdk(activity);
        adView = new AdView(activity);
        activity.setContentView(adView);
    }

    @Test
    public void bannerIsShownCountedAndClicked() throws Exception {
        // Earlier bids stay counted, so bidRequest("banner", bids) reads the first request sent
        // after this point.
        int bids = hits("bid /api/bid/banner").size();
        adView.loadAd(new AdRequest.Builder("banner").build(), listener);
        waitUntil(() -> listener.calls.contains("loaded"));

        JSONObject request = StandInGateway.bidRequest("banner", bids);
        JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
        assertEquals(320, imp.getJSONObject("banner").getInt("w"));
        assertEquals(50, imp.getJSONObject("banner").getInt("h"));
        assertEquals(0, imp.getInt("instl"));
        assertEquals(UserIdManager.userId, request.getJSONObject("user").getString("id"));
        assertEquals(12345, request.getJSONObject("app").getJSONObject("publisher").getLong("id"));

        WebView webView = ((WebAdView) adView.getChildAt(0)).webView;
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<a href=\""));
        // Width and height are set in pixels: at density 1.5 the 320 x 50 banner becomes 480 x 75.
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(320 * density), adView.getLayoutParams().width);
        assertEquals(Math.round(50 * density), adView.getLayoutParams().height);

        // The bid id sits between "/event/" (7 characters, hence + 7) and "/click" in the link.
        String bidId = html.substring(html.indexOf("/event/") + 7, html.indexOf("/click"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitUntil(() -> hits("event impression " + bidId).size() == 1);
        // A second 1.5 s of idling plus a short sleep shows the impression is sent only once, not
        // once per interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(200);
        assertEquals(1, hits("event impression " + bidId).size());

        // The click URL is the href value, from just after the opening quote to the quote before
        // the closing bracket.
        String clickUrl = html.substring("<a href=\"".length(), html.indexOf("\">"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, clickUrl);
        waitUntil(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(clickUrl, browser.getDataString());
        assertEquals(List.of("loaded", "impression", "opened"), listener.calls);
    }

    @Test
    public void aLoadWhoseAnswerWaitsOnTheMainLooperOutlivesAGarbageCollection() throws Exception {
        adView.loadAd(new AdRequest.Builder("banner").build(), listener);
        shadowOf(Looper.getMainLooper()).idle();
        // Spins until the main looper has queued work (the load's answer, per the test name) or 15
        // s pass; the garbage collection then runs while that work waits, and "loaded" must still
        // arrive.
        for (long end = System.currentTimeMillis() + 15000;
                shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        System.gc();
        waitUntil(() -> listener.calls.contains("loaded"));
    }

    @Test
    public void aLoadWithoutAUserIdFetchesItBeforeTheAd() throws Exception {
        // An empty user id makes the load fetch one first, which shows as exactly one more user-id
        // hit.
        UserIdManager.userId = "";
        int ids = hits("user-id").size();
        adView.loadAd(new AdRequest.Builder("banner").build(), listener);
        waitUntil(() -> listener.calls.contains("loaded"));
        assertEquals(ids + 1, hits("user-id").size());
    }

    @Test
    public void unfilledPlacementOrAnImageCreativeFailsAndHidesTheView() throws Exception {
        adView.loadAd(new AdRequest.Builder("unfilled").build(), listener);
        waitUntil(() -> !listener.calls.isEmpty());
        assertEquals(List.of("failed 3"), listener.calls);
        assertEquals(View.GONE, adView.getVisibility());

        // For /api/bid/banner the answer function returns a bid whose markup is a PNG URL rather
        // than HTML; that image creative must also fail with "failed 3".
        try (StandInGateway.Answering gateway = new StandInGateway.Answering((url, path) ->
                path.equals("/api/bid/banner") ? bidResponse(url + "/banner.png") : null)) {
            new AdView(activity).loadAd(new AdRequest.Builder("banner").build(), listener);
            waitUntil(() -> listener.calls.size() == 2);
        }
        assertEquals(List.of("failed 3", "failed 3"), listener.calls);
    }
}
