/*
 * Specializes AdLoader for video ads, fixing its player class to VideoActivityMediaPlayer.
 */
package cn.telmelia.sdk.rendering.view.videoviews;

import ad.model.AdType;
import ad.device.AdLoader;

import android.app.Activity;

import cn.telmelia.sdk.rendering.view.VideoActivityMediaPlayer;

public class VideoAd extends AdLoader<VideoActivityMediaPlayer> {

    /**
     * Only the activity varies; every instance passes AdType.VIDEO.
     */
    public VideoAd(Activity activity) {
        super(activity, VideoActivityMediaPlayer.class, AdType.VIDEO);
    }
}
