package ad.tracking;

import ad.net.HttpClient;

/**
 * fires a tracking url off the main thread
 */
public class UrlTracker {
    public static void fire(final String url) {
        // Each url gets one new thread. The response and any failure are discarded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient.getString(url);
            }
        }).start();
    }
}
