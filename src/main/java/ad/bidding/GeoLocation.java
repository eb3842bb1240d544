/*
 * Holds a point as two public double fields, longitude and latitude, which callers read and write
 * directly.
 */
package ad.bidding;

public class GeoLocation {
    public double longitude;
    public double latitude;

    public GeoLocation(String networkCountryCode, String simCountryCode) {
    }
}
