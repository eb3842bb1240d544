package ad.video.data;

/**
 * the companion shown when the video is over
 */
public class EndCardData {
    public final String imageUrl;

    public EndCardData(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
