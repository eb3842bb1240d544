/*
 * Downloads the VAST document at the given url and parses it into AdData. It takes the first
 * non-empty MediaFile as the offer's creative url, stores the data on the offer and reports the
 * offer through the loader's callback. A failed request, a parse error or a document with no media
 * file all end in onFailure(3) and leave the offer unchanged.
 */
package ad.video;

import ad.log.Logger;
import ad.net.HttpClient;
import ad.net.HttpResponse;
import ad.video.data.AdData;

import android.util.Log;

import java.util.List;

/**
 * fetches the VAST document of a video offer, sets the offer's media file and hands it back
 */
public class VideoLoadTask implements Runnable {
    public final VideoAdLoader loader;
    public final String url;

    public VideoLoadTask(VideoAdLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    @Override
    public void run() {
        HttpResponse<String> response = HttpClient.getString(url);
        AdData data = null;
        // A non-success status or a missing body leaves data null, which ends in the same failure
        // as a parse error.
        if (response.isSuccessful() && response.body != null) {
            try {
                data = new AdData(response.body);
            } catch (Exception e) {
                Logger.log(Log.ERROR, "error parsing VAST document, url=" + url, e);
            }
        }
        List<String> mediaFiles = data == null ? null : data.getUrls("//MediaFile");
        if (mediaFiles == null || mediaFiles.isEmpty()) {
            Logger.log(Log.ERROR, "no media file in VAST document, url=" + url);
            loader.callback.onFailure(3);
            return;
        }
        // Only the first media file in document order is used.
        loader.offer.creativeUrl = mediaFiles.get(0);
        loader.offer.adData = data;
        loader.callback.onOfferReady(data, loader.offer, loader.request);
    }
}
