package cn.telmelia.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ad.core.UserIdManager;
import ad.util.GatewayConfig;
import android.content.Context;
import android.os.Looper;
import cn.telmelia.sdk.providers.TelmeLia;
import cn.telmelia.sdk.rendering.view.AdListener;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;

/** Runs stubs/AdGateway.java as a process for the tests, and reads the lines it logs. */
public final class StandInGateway {
    /**
     * These are passed to the gateway as arguments. The AdView test expects a placement not listed
     * here to fail.
     */
    public static final String[] PLACEMENTS = {"banner", "interstitial", "playable", "native", "video", "rewarded"};
    private static final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private static String url;

    /** Starts the gateway once and points the SDK at it. */
    public static synchronized String start() throws Exception {
        // One gateway process serves the whole JVM and every test; later calls only reset the
        // property.
        if (url == null) {
            List<String> command = new ArrayList<>(List.of(
                    System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "stubs/AdGateway.java", "0"));
            Collections.addAll(command, PLACEMENTS);
            // stderr is merged, so the one reader thread drains all output and the process does
            // not block on a full pipe.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // The gateway process ends when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String first = out.readLine();
            url = first.substring(first.indexOf("http://"));
            Thread reader = new Thread(() -> out.lines().forEach(lines::add));
            // The daemon reader keeps collecting lines without holding the JVM open.
            reader.setDaemon(true);
            reader.start();
        }
        // This is set on every call, so tests after an Answering gateway point back at this one.
        System.setProperty(GatewayConfig.GATEWAY_URL_PROPERTY, url);
        return url;
    }

    /** Inits the SDK as an app does, with the gateway's user id for this test. */
    public static void initSdk(Context context) throws Exception {
        start();
        // Clearing the id makes init fetch one, and the wait below ends when it arrives.
        UserIdManager.userId = "";
        TelmeLia.init(context, "12345", "app-1");
        waitUntil(() -> !UserIdManager.userId.isEmpty());
    }

    /** The logged lines that start with the prefix, e.g. "event impression". */
    public static List<String> hits(String prefix) {
        // The list is locked while iterating because the reader thread adds to it concurrently.
        synchronized (lines) {
            List<String> found = new ArrayList<>();
            for (String line : lines) {
                if (line.startsWith(prefix)) {
                    found.add(line);
                }
            }
            return found;
        }
    }

    /** The index-th bid request the gateway logged on the endpoint (banner, native, video), once logged. */
    public static JSONObject bidRequest(String endpoint, int index) throws Exception {
        String prefix = "bid /api/bid/" + endpoint + " ";
        // This waits for index + 1 matching lines; the index counts lines logged before the
        // caller's request too.
        waitUntil(() -> hits(prefix).size() > index);
        // The JSON follows the prefix on the logged line.
        return new JSONObject(hits(prefix).get(index).substring(prefix.length()));
    }

    /** Runs the main looper until the condition holds, while the SDK's threads work. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 15 s, then fails.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Idling the Robolectric main looper runs posted callbacks, which would not run
            // otherwise.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /** A bid response as the gateway sends it, with the given adm. */
    public static String bidResponse(String adm) {
        // quote escapes the adm into a JSON string. The impression and click urls are fixed test
        // values.
        return "{\"id\":\"r\",\"seatbid\":[{\"bid\":[{\"id\":\"bid-1\",\"adm\":" + JSONObject.quote(adm)
                + ",\"ext\":{\"eventsUrls\":{\"impression\":\"http://t/imp\",\"click\":\"http://t/click\"}}}]}]}";
    }

    /** A gateway that answers each path with what the function gives for (its url, path), else 404. */
    public static final class Answering implements AutoCloseable {
        private final HttpServer server;

        public Answering(BiFunction<String, String, String> bodies) throws IOException {
            // Listens on loopback on a free port, and the url carries that port.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/", exchange -> {
                String body = bodies.apply(url, exchange.getRequestURI().getPath());
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                // A null from the function answers 404. A length of -1 tells HttpServer there is
                // no body.
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
            // The SDK uses this gateway until close.
            System.setProperty(GatewayConfig.GATEWAY_URL_PROPERTY, url);
        }

        @Override
        public void close() throws Exception {
            server.stop(0);
            // Makes the shared gateway the target again.
            start();
        }
    }

    /** An app's listener that records each callback. */
    public static class Calls extends AdListener {
        /**
         * Synchronized because callbacks may arrive off the test thread.
         */
        public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Override public void onAdLoaded() { calls.add("loaded"); }
        @Override public void onAdFailedToLoad(int errorCode) { calls.add("failed " + errorCode); }
        @Override public void onAdClosed() { calls.add("closed"); }
        @Override public void onAdOpened() { calls.add("opened"); }
        @Override public void onAdImpression() { calls.add("impression"); }
        @Override public void onVideoCompleted() { calls.add("completed"); }
        @Override public void onVideoRewarded() { calls.add("rewarded"); }
    }
}
