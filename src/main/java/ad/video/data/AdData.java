package ad.video.data;

import ad.tracking.TrackingEvent;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * a parsed VAST document
 */
public class AdData {
    public final Document document;

    public AdData(String vast) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // external entities and DTDs read as empty: the parser opens no file or URL the document names
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        document = builder.parse(new InputSource(new StringReader(vast)));
    }

    /**
     * the trimmed text of every node the xpath selects
     */
    public List<String> getUrls(String xpath) {
        List<String> urls = new ArrayList<>();
        try {
            NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                    .evaluate(xpath, document, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                // Trimming strips the whitespace around CDATA urls. Blank nodes are dropped, so an
                // empty list means none.
                String text = nodes.item(i).getTextContent().trim();
                if (!text.isEmpty()) {
                    urls.add(text);
                }
            }
        } catch (XPathExpressionException e) {
            // A malformed xpath is rethrown unchecked, with the expression as the message.
            throw new IllegalArgumentException(xpath, e);
        }
        return urls;
    }

    public Map<TrackingEvent, List<String>> getTrackingEvents() {
        Map<TrackingEvent, List<String>> events = new EnumMap<>(TrackingEvent.class);
        for (TrackingEvent event : TrackingEvent.values()) {
            // Every event gets an entry, an empty list when the document has none, so the map
            // never lacks a key.
            events.put(event, getUrls("//Linear/TrackingEvents/Tracking[@event='" + event.vastName + "']"));
        }
        return events;
    }

    /**
     * the companion image, or null when the document has none
     */
    public EndCardData getEndCardData() {
        List<String> images = getUrls("//Companion/StaticResource");
        // Only the first StaticResource is used.
        return images.isEmpty() ? null : new EndCardData(images.get(0));
    }

    /**
     * the linear's skipoffset in ms, -1 when it has none; a percentage is of the duration
     */
    public long getCloseButtonDelay() {
        List<String> offset = getUrls("//Linear/@skipoffset");
        if (!offset.isEmpty() && offset.get(0).endsWith("%")) {
            // A percentage is taken of the duration: 50% of 62250 ms gives 31125.
            return Math.round(getRewardedDuration() * Double.parseDouble(offset.get(0).replace("%", "")) / 100);
        }
        return toMillis(offset);
    }

    /**
     * the linear's duration in ms, -1 when it has none
     */
    public long getRewardedDuration() {
        return toMillis(getUrls("//Linear/Duration"));
    }

    // HH:MM:SS or HH:MM:SS.mmm
    private static long toMillis(List<String> values) {
        if (values.isEmpty()) {
            return -1L;
        }
        // Example: 00:01:02.250 gives (0*3600 + 1*60 + 2.25) * 1000 = 62250. Fewer than three
        // parts throws ArrayIndexOutOfBoundsException, and a non-number throws
        // NumberFormatException.
        String[] parts = values.get(0).split(":");
        return Math.round((Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60
                + Double.parseDouble(parts[2])) * 1000);
    }
}
