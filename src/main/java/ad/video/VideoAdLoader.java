package ad.video;

import ad.request.AdRequestConfig;
import ad.request.Offer;
import ad.video.data.AdData;

import android.content.Context;

/**
 * holds a video offer while its VAST document is fetched and parsed
 */
public class VideoAdLoader {
    /**
     * the callback of the last video loaded, which the video activity tells when it ends
     */
    public static Callback listener;
    public final Context context;
    public final Offer offer;
    public final AdRequestConfig request;
    public final Callback callback;
    public Callback eventListener;

    public VideoAdLoader(Context context, Offer offer, AdRequestConfig request, Callback callback) {
        this.context = context;
        this.offer = offer;
        this.request = request;
        this.callback = callback;
        listener = callback;
    }

    public interface Callback {
        void onStart();

        void onOfferReady(AdData data, Offer offer, AdRequestConfig request);

        void onFailure(int error);

        void onStop();
    }
}
