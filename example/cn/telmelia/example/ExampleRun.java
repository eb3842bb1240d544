package cn.telmelia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import cn.telmelia.sdk.StandInGateway;
import cn.telmelia.sdk.rendering.view.InterstitialActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs ExampleActivity under Robolectric against the stand-in gateway, as a device would,
 * and prints the app's ad callbacks and what reached the gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        System.out.println("gateway: " + StandInGateway.start());
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ExampleActivity.class).setup();

        // the interstitial is shown once loaded: start its activity as the system would
        StandInGateway.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // two seconds on screen, then the user closes it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInGateway.waitUntil(() -> StandInGateway.hits("event impression").size() == 2);
        interstitial.interstitialView.adContainer.getChildAt(1).performClick();

        System.out.println("app callbacks:");
        ShadowLog.getLogsForTag("Example").forEach(log -> System.out.println("  " + log.msg));
        System.out.println("gateway log:");
        StandInGateway.hits("").forEach(line -> System.out.println("  " + line));
    }
}
