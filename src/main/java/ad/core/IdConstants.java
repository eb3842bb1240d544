package ad.core;

public class IdConstants {
    /**
     * the device's advertising id, sent as device.ifa; filled by UserIdLoadTask
     */
    public static volatile String advertisingId;
}
