package ad.tracking;

/**
 * the VAST linear tracking events the player fires, with their names in the document
 */
public enum TrackingEvent {
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MID_POINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    SKIP("skip");

    public final String vastName;

    TrackingEvent(String vastName) {
        this.vastName = vastName;
    }
}
