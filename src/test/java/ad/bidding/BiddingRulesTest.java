package ad.bidding;

import static cn.telmelia.sdk.StandInGateway.bidResponse;
import static cn.telmelia.sdk.StandInGateway.hits;
import static cn.telmelia.sdk.StandInGateway.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ad.core.AdProvider;
import ad.core.UserIdManager;
import ad.device.AdFactory;
import ad.model.AdType;
import ad.request.AdRequestConfig;
import ad.request.AdStats;
import ad.request.Offer;
import ad.request.SizedAd;
import android.app.Application;
import cn.telmelia.sdk.StandInGateway;
import cn.telmelia.sdk.providers.models.AdRequest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BiddingRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private AdRequestConfig config(AdType type) {
        // Only the application and the ad type are set; the other eight arguments are null.
        return new AdRequestConfig(app, null, null, null, type, null, null, null, null, null);
    }

    private Offer offer(AdType type, String adm) throws Exception {
        return new OfferParser<JSONObject>().parseOffer(config(type), new JSONObject(bidResponse(adm)));
    }

    /**
     * Builds a native adm from the first assets of five fixed entries: call-to-action data, title,
     * main image, icon image and description data. JSONArray.get throws past index 4, so assets
     * must be between 0 and 5.
     */
    private static String nativeAdm(int assets) throws Exception {
        JSONArray all = new JSONArray().put(new JSONObject().put("data", new JSONObject().put("value", "Go")))
                .put(new JSONObject().put("title", new JSONObject().put("text", "Title")))
                .put(new JSONObject().put("image", new JSONObject().put("url", "http://t/main.png")))
                .put(new JSONObject().put("image", new JSONObject().put("url", "http://t/icon.png")))
                .put(new JSONObject().put("data", new JSONObject().put("value", "Text")));
        JSONArray some = new JSONArray();
        for (int i = 0; i < assets; i++) {
            some.put(all.get(i));
        }
        return new JSONObject().put("link", "http://t/link").put("imptrackers", new JSONArray().put("http://t/nimp"))
                .put("assets", some).toString();
    }

    @Test
    public void offerParserReadsEachAdTypeItsOwnWay() throws Exception {
        // A banner keeps its adm markup as-is in creativeUrl.
        Offer banner = offer(AdType.BANNER, "<a href=\"x\"></a>");
        assertEquals("<a href=\"x\"></a>", banner.creativeUrl);
        assertEquals("http://t/imp", banner.impressionUrl);
        assertEquals("http://t/click", banner.clickUrl);
        assertNull(offer(AdType.PLAYABLE, ""));

        // For video the adm is the VAST url, and creativeUrl stays empty until the VAST document
        // is loaded.
        Offer video = offer(AdType.REWARDED_VIDEO, "http://t/vast.xml");
        assertEquals("http://t/vast.xml", video.vastUrl);
        assertEquals("", video.creativeUrl);

        Offer ad = offer(AdType.NATIVE, nativeAdm(5));
        // Assets map by position: the first data entry is the call to action and the second the
        // description; the first image is the creative and the second the icon.
        assertEquals(List.of("http://t/link", "http://t/nimp", "Go", "Title", "http://t/main.png", "http://t/icon.png",
                "Text"), List.of(ad.clickUrl, ad.impressionUrl, ad.callToActionText, ad.title, ad.creativeUrl,
                ad.iconUrl, ad.description));
        // A single asset, or an empty adm, yields no native offer.
        assertNull(offer(AdType.NATIVE, nativeAdm(1)));
        assertNull(offer(AdType.NATIVE, ""));
    }

    @Test
    public void feedClientPostsEachAdTypeToItsEndpoint() throws Exception {
        StandInGateway.start();
        // Indexed by AdType ordinal, so this array must match AdType's declaration order and
        // length.
        String[] endpoints = {"banner", "banner", "native", "video", "video", "banner"};
        for (AdType type : AdType.values()) {
            // A random id per request lets the gateway line be matched to this one call.
            String id = "unfilled@" + UUID.randomUUID();
            new FeedClient().fetchOffer(config(type), new JSONObject().put("id", id));
            // Waits until exactly one bid line on the expected endpoint carries a body that starts
            // with this id.
            waitUntil(() -> hits("bid /api/bid/" + endpoints[type.ordinal()] + " {\"id\":\"" + id).size() == 1);
        }
    }

    @Test
    public void dispatcherHandsTheOfferToAnyLoadCallback() throws Exception {
        // initSdk returns only after the gateway's user id has arrived.
        StandInGateway.initSdk(app);
        AdProvider provider = AdFactory.createAd(app, "banner");
        AdRequestConfig request = new AdRequestConfig(app, new AdRequest.Builder("banner").build(), provider.publisherId,
                provider.userId, AdType.BANNER, "banner", null, null, null, null);
        List<Offer> offers = new ArrayList<>();
        ((AdEventDispatcher) provider.adFactory).fetchAd(request, offers::add);
        assertTrue(offers.get(0).creativeUrl.startsWith("<a href"));
    }

    @Test
    public void trackerCountsOneImpressionAfterASecondAndEventsOnlyWhileVisible() throws Exception {
        String bidId = UUID.randomUUID().toString();
        // Event urls carry this bid id, so the gateway's log lines can be matched to this test.
        String events = StandInGateway.start() + "/event/" + bidId + "/";
        UserIdManager.instance = new UserIdManager();
        AdProvider provider = AdFactory.createAd(app, "banner");
        Offer offer = new Offer(AdType.BANNER, "o", "c", "<a href", events + "impression", events + "click",
                null, null, null, null, null, null);
        AdStats stats = new AdStats();
        StandInGateway.Calls listener = new StandInGateway.Calls();
        VisibilityTracker tracker = new VisibilityTracker(AdType.BANNER, "banner", provider,
                new SizedAd("banner", offer, 320, 50, null, null), stats, listener);

        // A click before the impression produces no listener call.
        tracker.onClick();
        // 1900 - 1000 = 900 ms on screen, so no impression yet.
        tracker.onProgress(1000, 1900);
        // 2001 - 1000 = 1001 ms passes one second and counts the single impression.
        tracker.onProgress(1000, 2001);
        // Later progress does not count a second impression.
        tracker.onProgress(1000, 9000);
        // A click after the impression reports opened.
        tracker.onClick();
        tracker.onVideoCompleted();
        tracker.onVideoRewarded();
        // Together, the close and the hide report closed once, and the hide's span of 9500 - 1000
        // = 8500 ms becomes shownTime.
        tracker.onCloseClicked();
        tracker.onHidden(1000, 9500);
        // After hiding, clicks and closes report nothing more.
        tracker.onClick();
        tracker.onCloseClicked();

        assertEquals(List.of("impression", "opened", "completed", "rewarded", "closed"), listener.calls);
        assertEquals(8500L, stats.shownTime);
        // The impression url fires to the gateway off the main thread, so the test polls for its
        // hit.
        waitUntil(() -> hits("event impression " + bidId).size() == 1);
    }
}
