package ad.model;

/**
 * what happens to an ad; FeedClient.fireEvent and VisibilityTracker.dispatchEvent switch on the ordinals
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
    // keeps VIDEO_REWARDED at 9 and VIDEO_COMPLETED at 10
    RESERVED,
    VIDEO_REWARDED,
    VIDEO_COMPLETED
}
