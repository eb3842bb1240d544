/*
 * Binds a NativeAd to an app-built layout of six views found by id, through StandInGateway.
 * Loading fills the title, description and call-to-action texts. It also downloads the icon and
 * big image into the cache directory, sets the privacy icon and wraps the layout in a
 * NativeAd.AdContainerView. An impression follows once the view has been shown, and taps on the
 * layout or the call to action open the ad link. Further tests cover cache reuse, missing views,
 * no bid, too few assets and failed image downloads.
 */
package cn.telmelia.sdk.rendering.view;

import static cn.telmelia.sdk.StandInGateway.bidResponse;
import static cn.telmelia.sdk.StandInGateway.hits;
import static cn.telmelia.sdk.StandInGateway.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.telmelia.sdk.R;
import cn.telmelia.sdk.StandInGateway;
import cn.telmelia.sdk.providers.models.NativeAdRequest;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    /**
     * nativeLayout gives the view at index i the id i + 1, so these ids follow the order title,
     * description, call to action, icon, image, privacy.
     */
    private static final int TITLE = 1, DESCRIPTION = 2, CTA = 3, ICON = 4, IMAGE = 5, PRIVACY = 6;
    private Activity activity;
    private FrameLayout parent;
    private final StandInGateway.Calls listener = new StandInGateway.Calls();

    @Before
    public void initInAnActivity() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInGateway.initSdk(activity);
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
    }

    /** The app's own native layout: title, description, call to action, icon, big image, privacy icon. */
    private LinearLayout nativeLayout(boolean withTitle) {
        LinearLayout layout = new LinearLayout(activity);
        View[] views = {new TextView(activity), new TextView(activity), new Button(activity),
                new ImageView(activity), new ImageView(activity), new ImageView(activity)};
        // Without a title the loop starts at 1, so no view gets id TITLE, and building a request
        // that names it throws IllegalStateException.
        for (int i = withTitle ? 0 : 1; i < views.length; i++) {
            views[i].setId(i + 1);
            layout.addView(views[i]);
        }
        parent.addView(layout);
        return layout;
    }

    /**
     * Names all six ids; the "unfilled" case below builds its own request with only four.
     */
    private NativeAdRequest request(View layout) {
        return new NativeAdRequest.Builder(layout, "native").titleTextViewId(TITLE).descriptionsTextViewId(DESCRIPTION)
                .callToActionTextViewId(CTA).iconImageViewId(ICON).bigImageViewId(IMAGE)
                .privacyInformationIconImageId(PRIVACY).build();
    }

    /**
     * Finds the cached file whose name ends with a size tag such as "w_128_h_128"; returns null
     * unless exactly one file matches.
     */
    private static File cached(File dir, String size) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(size));
        return files.length == 1 ? files[0] : null;
    }

    @Test
    public void nativeAdIsBoundCountedAndClicked() throws Exception {
        LinearLayout layout = nativeLayout(true);
        new NativeAd().loadAd(request(layout), listener);
        waitUntil(() -> listener.calls.contains("loaded"));

        assertEquals("Stand-in native ad", ((TextView) layout.findViewById(TITLE)).getText().toString());
        assertEquals("A native ad from the stand-in gateway",
                ((TextView) layout.findViewById(DESCRIPTION)).getText().toString());
        assertEquals("Install", ((TextView) layout.findViewById(CTA)).getText().toString());
        // start() returns the gateway base URL used below to fetch the same images again.
        String gateway = StandInGateway.start();
        for (String size : new String[]{"w_128_h_128", "w_1200_h_627"}) {
            File file = cached(activity.getCacheDir(), size);
            // The size tag becomes a query: "w_128_h_128" turns into "w_128&h_128" and then
            // "w=128&h=128".
            try (InputStream served = new URL(gateway + "/creative/image.png?" + size.replace("_h", "&h")
                    .replace('_', '=')).openStream()) {
                // The cached file must hold exactly the bytes the gateway serves, so the image is
                // stored unchanged.
                assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
            }
        }
        assertNotNull(((ImageView) layout.findViewById(ICON)).getDrawable());
        assertNotNull(((ImageView) layout.findViewById(IMAGE)).getDrawable());
        ImageView privacy = layout.findViewById(PRIVACY);
        assertEquals(R.drawable.info_button, shadowOf(privacy.getDrawable()).getCreatedFromResId());
        privacy.performClick();
        Intent privacyPage = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("http://www.examplenet.example/en/privacy.html", privacyPage.getDataString());

        // The layout is moved into an AdContainerView, which takes its place as the parent's first
        // child.
        View container = parent.getChildAt(0);
        assertTrue(container instanceof NativeAd.AdContainerView);
        assertSame(layout, ((NativeAd.AdContainerView) container).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitUntil(() -> listener.calls.contains("impression"));

        layout.performClick();
        waitUntil(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        String link = shadowOf(activity.getApplication()).getNextStartedActivity().getDataString();
        // lastIndexOf finds the final "/click" of the link, and the bid id lies between "/event/"
        // and it.
        String bidId = link.substring(link.indexOf("/event/") + 7, link.lastIndexOf("/click"));
        assertEquals(1, hits("event impression " + bidId).size());
        layout.findViewById(CTA).performClick();
        // Both the layout tap and the call-to-action tap report "opened", so it appears twice.
        assertEquals(List.of("loaded", "impression", "opened", "opened"), listener.calls);
    }

    @Test
    public void aSecondLoadReusesTheDownloadedCreative() throws Exception {
        new NativeAd().loadAd(request(nativeLayout(true)), listener);
        waitUntil(() -> listener.calls.contains("loaded"));
        File icon = cached(activity.getCacheDir(), "w_128_h_128");
        // The cached icon is overwritten with three bytes; a fresh download would replace them, so
        // finding them intact shows the second load reused the file.
        Files.write(icon.toPath(), new byte[]{1, 2, 3});

        new NativeAd().loadAd(request(nativeLayout(true)), listener);
        waitUntil(() -> listener.calls.size() == 2);
        assertEquals(List.of("loaded", "loaded"), listener.calls);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(icon.toPath()));
    }

    @Test
    public void missingViewsTooFewAssetsOrNoBidGiveNoAd() throws Exception {
        assertThrows(IllegalStateException.class, () -> request(nativeLayout(false)));

        LinearLayout layout = nativeLayout(true);
        // This request binds only four views, with no image or privacy ids; after the failure the
        // layout stays directly in the parent, unwrapped.
        new NativeAd().loadAd(new NativeAdRequest.Builder(layout, "unfilled").titleTextViewId(TITLE)
                .descriptionsTextViewId(DESCRIPTION).callToActionTextViewId(CTA).iconImageViewId(ICON).build(), listener);
        waitUntil(() -> !listener.calls.isEmpty());
        assertSame(parent, layout.getParent());

        // A native answer with a single title asset must fail with "failed 3", just like a missing
        // bid.
        String oneAsset = "{\"link\":\"http://t/l\",\"imptrackers\":[\"http://t/i\"],\"assets\":[{\"title\":{}}]}";
        try (StandInGateway.Answering gateway = new StandInGateway.Answering(
                (url, path) -> path.equals("/api/bid/native") ? bidResponse(oneAsset) : null)) {
            new NativeAd().loadAd(request(nativeLayout(true)), listener);
            waitUntil(() -> listener.calls.size() == 2);
        }
        assertEquals(List.of("failed 3", "failed 3"), listener.calls);
    }

    @Test
    public void imagesThatFailToDownloadAreHidden() throws Exception {
        LinearLayout layout = nativeLayout(true);
        // Two empty assets, then images at /main.png and /icon.png, paths for which the answer
        // function gives null; the load still reports "loaded", but both image views end up GONE.
        try (StandInGateway.Answering gateway = new StandInGateway.Answering((url, path) -> path.equals("/api/bid/native")
                ? bidResponse("{\"link\":\"http://t/l\",\"imptrackers\":[\"http://t/i\"],\"assets\":[{},{},"
                + "{\"image\":{\"url\":\"" + url + "/main.png\"}},{\"image\":{\"url\":\"" + url + "/icon.png\"}}]}")
                : null)) {
            new NativeAd().loadAd(request(layout), listener);
            waitUntil(() -> !listener.calls.isEmpty());
        }
        assertEquals(List.of("loaded"), listener.calls);
        assertEquals(View.GONE, layout.findViewById(ICON).getVisibility());
        assertEquals(View.GONE, layout.findViewById(IMAGE).getVisibility());
    }
}
