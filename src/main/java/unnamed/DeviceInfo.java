package unnamed;

/**
 * Facts about the phone sent to the platform: the IMEI, from the phone's system property (null
 * when the phone doesn't tell).
 */
public class DeviceInfo {
    public static String imei = System.getProperty("phone.imei");
}
