/*
 * Holds a video player so it can be passed wherever an end-card dismiss listener is expected.
 */
package ad.device;

import ad.video.progress.EndCardView;
import cn.telmelia.sdk.rendering.view.VideoActivityMediaPlayer;

public class MediaPlayerWrapper implements EndCardView.DismissListener {
    public final VideoActivityMediaPlayer player;

    public MediaPlayerWrapper(VideoActivityMediaPlayer player) {
        this.player = player;
    }

}
