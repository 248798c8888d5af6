/*
 * Read-only getters that return Android build fields, the default locale and time zone, and two
 * JVM system properties as strings for a debug dump. Each call reads the live value and nothing is
 * cached. The Build fields come from the platform's static constants, and the last two come from
 * System.getProperty.
 */
package unnamed;

import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

/*** Device and system values for the debug dump (DebugInfoReporter). */
public class SystemInfoProvider {

    /*** Manufacturer. */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /*** Brand. */
    public static String getBrand() {
        return Build.BRAND;
    }

    /*** Model. */
    public static String getModel() {
        return Build.MODEL;
    }

    /*** Device (industrial design) name. */
    public static String getDevice() {
        return Build.DEVICE;
    }

    /*** Product name. */
    public static String getProduct() {
        return Build.PRODUCT;
    }

    /*** Hardware name. */
    public static String getHardware() {
        return Build.HARDWARE;
    }

    /*** Board name. */
    public static String getBoard() {
        return Build.BOARD;
    }

    /*** Android release. */
    public static String getAndroidRelease() {
        return Build.VERSION.RELEASE;
    }

    /*** API level. */
    public static String getApiLevel() {
        // SDK_INT is an int and is turned into text so that every getter returns a String, for
        // example 30 becomes "30".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /*** Build fingerprint. */
    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    /*** Build display id. */
    public static String getBuildDisplay() {
        return Build.DISPLAY;
    }

    /*** Build id. */
    public static String getBuildId() {
        return Build.ID;
    }

    /*** Build type (user, userdebug, eng). */
    public static String getBuildType() {
        return Build.TYPE;
    }

    /*** Build tags. */
    public static String getBuildTags() {
        return Build.TAGS;
    }

    /*** Locale of the device. */
    public static String getLocale() {
        // Returned as a BCP 47 tag, such as "en-US", not as Locale.toString()'s "en_US".
        return Locale.getDefault().toLanguageTag();
    }

    /*** Time zone of the device. */
    public static String getTimeZone() {
        // The zone ID, such as "UTC" or "America/New_York", and not a display name or an offset.
        return TimeZone.getDefault().getID();
    }

    /*** CPU architecture of the VM, or null if unknown. */
    public static String getOsArch() {
        return System.getProperty("os.arch");
    }

    /*** The default HTTP user agent, or null if unknown. */
    public static String getHttpAgent() {
        return System.getProperty("http.agent");
    }
}
