/*
 * Unit tests of AdData against one VAST 3.0 template. LINEAR takes two format arguments:
 * attributes appended to the Linear element and extra Creative elements, so each test varies the
 * skip offset or adds the companion. The tests check tracking urls per event, the millisecond
 * values of skipoffset and duration, the end-card image and trimmed Error urls.
 */
package ad.video.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ad.tracking.TrackingEvent;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class AdDataTest {
    /**
     * Duration 00:01:02.250 is 62 s plus 250 ms, or 62250 ms. start appears twice, and
     * creativeView has no TrackingEvent constant, so it is not in the map.
     */
    private static final String LINEAR = "<VAST version=\"3.0\"><Ad id=\"a\"><InLine>"
            + "<Error><![CDATA[ http://t/error1 ]]></Error><Error>http://t/error2</Error>"
            + "<Creatives><Creative><Linear%s><Duration>00:01:02.250</Duration><TrackingEvents>"
            + "<Tracking event=\"start\">http://t/start</Tracking><Tracking event=\"start\">http://t/start2</Tracking>"
            + "<Tracking event=\"creativeView\">http://t/view</Tracking><Tracking event=\"complete\">http://t/complete</Tracking>"
            + "</TrackingEvents><MediaFiles><MediaFile>http://t/v.mp4</MediaFile></MediaFiles></Linear></Creative>%s"
            + "</Creatives></InLine></Ad></VAST>";
    private static final String COMPANION = "<Creative><CompanionAds><Companion><StaticResource creativeType=\"image/png\">"
            + "http://t/end.png</StaticResource></Companion></CompanionAds></Creative>";

    @Test
    public void trackingEventsMapEachEventToAllItsUrls() throws Exception {
        Map<TrackingEvent, List<String>> events = new AdData(String.format(LINEAR, "", "")).getTrackingEvents();
        assertEquals(List.of("http://t/start", "http://t/start2"), events.get(TrackingEvent.START));
        assertEquals(List.of("http://t/complete"), events.get(TrackingEvent.COMPLETE));
        // An event missing from the document maps to an empty list, so the map holds an entry for
        // every constant.
        assertEquals(List.of(), events.get(TrackingEvent.MID_POINT));
        assertEquals(TrackingEvent.values().length, events.size());
    }

    @Test
    public void skipOffsetAndDurationAreMillisecondsOrMinusOne() throws Exception {
        AdData skippable = new AdData(String.format(LINEAR, " skipoffset=\"00:00:05\"", ""));
        // 00:00:05 becomes 5 × 1000 = 5000 ms.
        assertEquals(5000L, skippable.getCloseButtonDelay());
        assertEquals(62250L, skippable.getRewardedDuration());
        // 50% of the 62250 ms duration is 31125 ms.
        assertEquals(31125L, new AdData(String.format(LINEAR, " skipoffset=\"50%\"", "")).getCloseButtonDelay());
        // With no skipoffset attribute the delay is -1.
        assertEquals(-1L, new AdData(String.format(LINEAR, "", "")).getCloseButtonDelay());
    }

    @Test
    public void endCardIsTheCompanionImageOrNull() throws Exception {
        assertNull(new AdData(String.format(LINEAR, "", "")).getEndCardData());
        assertEquals("http://t/end.png", new AdData(String.format(LINEAR, "", COMPANION)).getEndCardData().imageUrl);
    }

    @Test
    public void errorUrlsAreTrimmedFromEveryErrorElement() throws Exception {
        // The CDATA text, padded with spaces, is trimmed before it is compared.
        assertEquals(List.of("http://t/error1", "http://t/error2"),
                new AdData(String.format(LINEAR, "", "")).getUrls("//Error"));
    }
}
