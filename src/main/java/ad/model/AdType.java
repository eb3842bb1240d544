/*
 * Fixed set of ad formats, each constant built with a lowercase label.
 */
package ad.model;

/**
 * Feed提供的广告类型
 */
public enum AdType {
    BANNER("banner"),
    INTERSTITIAL("banner"),
    NATIVE("native"),
    VIDEO("video"),
    REWARDED_VIDEO("video"),
    PLAYABLE("playable");

    AdType(String value) {
    }
}
