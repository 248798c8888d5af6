/*
 * Gives static access to DeviceUtils.getDeviceId using the context held by AdLog. The result is
 * the same per-installation id that callers with a Context get.
 */
package unnamed;

/*** The device id, for callers without a Context: read through the app context the SDK keeps. */
public class DeviceIdProvider {

    /*** The device id; throws IllegalStateException before the SDK has its context. */
    public static String getDeviceId() {
        return DeviceUtils.getDeviceId(AdLog.Companion.getContext());
    }
}
