/*
 * Two shared static string arrays that any code can read, change or reassign.
 */
package ad.bidding;

public class NativeImpConfig {
    public static String[] apiFrameworks = new String[]{"1", "2"};
    public static String[] blockedAttributes = new String[]{"1", "2"};
}
