/*
 * An AdLoader bound to PlayableActivity and the PLAYABLE ad type; it adds nothing else.
 */
package cn.telmelia.sdk.rendering.view;

import ad.model.AdType;
import ad.device.AdLoader;

import android.app.Activity;

public class PlayableAd extends AdLoader<PlayableActivity> {

    public PlayableAd(Activity activity) {
        super(activity, PlayableActivity.class, AdType.PLAYABLE);
    }

}
