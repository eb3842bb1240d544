/*
 * Pairs an input stream with a length; this class never reads or closes the stream itself.
 */
package ad.request;

import java.io.InputStream;

public class CreativeStream {
    public final InputStream stream;
    public final long length;
    public CreativeStream(InputStream instream, long length) {
        this.stream = instream;
        this.length = length;
    }
}
