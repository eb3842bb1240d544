/*
 * Holds a status, a body and a length; isSuccessful is true for 200 through 299, so 204 passes but
 * 304 fails.
 */
package ad.net;

public class HttpResponse<T> {
    public final int statusCode;
    public final T body;
    public final long contentLength;

    public HttpResponse(int statusCode, T body, long contentLength) {
        this.statusCode = statusCode;
        this.body = body;
        this.contentLength = contentLength;
    }

    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }
}
