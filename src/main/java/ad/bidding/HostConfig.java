package ad.bidding;

public class HostConfig {
    public static String[] primaryHosts = new String[]{"1", "2"};
    public static String[] fallbackHosts = new String[]{"1", "2"};
}
