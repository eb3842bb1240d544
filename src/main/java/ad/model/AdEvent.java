/*
 * Ten plain constants with no fields, so only their identity and ordinal tell them apart.
 */
package ad.model;

/**
 * what happens to an ad
 */
public enum AdEvent {
    SHOWN,
    CLICKED,
    CREATED,
    DISMISSED,
    USER_DISMISSED_BY_CLOSE_BUTTON,
    AD_BECAME_INVISIBLE,
    AD_RESPONSE_CACHED_AD,
    AD_CREATION_FAILED,
    VIDEO_REWARDED,
    VIDEO_COMPLETED
}
