/*
 * Checks TelmeLia against StandInGateway. Init must fetch a user id once, store it, and read the
 * advertising id. setSdkMode must accept only stage or production. A load without an API key or
 * app id must send nothing. Hit counts are read first as baselines, since hits from earlier tests
 * stay counted.
 */
package cn.telmelia.sdk.providers;

import static cn.telmelia.sdk.StandInGateway.hits;
import static cn.telmelia.sdk.StandInGateway.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ad.core.ApiKeyHolder;
import ad.core.AppIdHolder;
import ad.core.IdConstants;
import ad.core.UserIdManager;
import ad.util.GatewayConfig;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.provider.Settings;
import cn.telmelia.sdk.StandInGateway;
import cn.telmelia.sdk.providers.models.AdRequest;
import cn.telmelia.sdk.rendering.view.InterstitialAd;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelmeLiaTest {

    @Test
    public void initFetchesAndKeepsTheUserIdAndLoadsTheAdvertisingId() throws Exception {
        StandInGateway.start();
        Application app = RuntimeEnvironment.getApplication();
        // The advertising id is placed in secure settings before init, and the test then waits
        // until init copies it into IdConstants.advertisingId.
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d");
        int fetched = hits("user-id").size();

        TelmeLia.init(app, "12345", "app-1");

        assertTrue(TelmeLia.isInitialized());
        SharedPreferences prefs = app.getSharedPreferences("super.ads.user.id", 0);
        waitUntil(() -> prefs.contains("shared.pref.user.id.key"));
        waitUntil(() -> "38400000-8cf0-11bd-b23e-10b96e40000d".equals(IdConstants.advertisingId));
        assertEquals(fetched + 1, hits("user-id").size());
        String userId = prefs.getString("shared.pref.user.id.key", null);
        // The hit at index fetched is the one this init caused, and its text must end with the id
        // saved under shared.pref.user.id.key.
        assertTrue(hits("user-id").get(fetched).endsWith(userId));

        // With the in-memory id cleared, a second init must restore it from preferences without
        // asking the gateway again, so the hit count stays at fetched + 1.
        UserIdManager.userId = "";
        TelmeLia.init(app, "12345", "app-1");
        assertEquals(userId, UserIdManager.instance.getUserId());
        assertEquals(fetched + 1, hits("user-id").size());
    }

    @Test
    public void sdkModeIsStageOrProductionOnly() {
        TelmeLia.setSdkMode(TelmeLia.MODE_STAGE);
        assertEquals(TelmeLia.MODE_STAGE, GatewayConfig.environment);
        // Any value other than the two mode constants, 2 here, throws and leaves
        // GatewayConfig.environment as it was.
        assertThrows(IllegalStateException.class, () -> TelmeLia.setSdkMode(2));
        assertEquals(TelmeLia.MODE_STAGE, GatewayConfig.environment);
        // environment is static, so production is restored for tests that run afterwards.
        TelmeLia.setSdkMode(TelmeLia.MODE_PRODUCTION);
    }

    @Test
    public void loadAdBeforeInitDoesNothing() throws Exception {
        StandInGateway.start();
        ApiKeyHolder.instance = null;
        AppIdHolder.instance = null;
        int bids = hits("bid").size();
        StandInGateway.Calls listener = new StandInGateway.Calls();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new InterstitialAd(activity).loadAd(new AdRequest.Builder("interstitial").build(), listener);
        // Nothing is awaited because nothing should happen; the pause gives any background work
        // time to send a bid or call the listener before the checks.
        Thread.sleep(300);

        assertFalse(TelmeLia.isInitialized());
        assertEquals(bids, hits("bid").size());
        assertTrue(listener.calls.isEmpty());
    }
}
