package unnamed;

import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

/*** Device and system values for the debug dump (DebugInfoReporter). */
public class SystemInfoProvider {

    /*** Manufacturer. */
    public static String getProperty2() {
        return Build.MANUFACTURER;
    }

    /*** Brand. */
    public static String getProperty3() {
        return Build.BRAND;
    }

    /*** Model. */
    public static String getProperty4() {
        return Build.MODEL;
    }

    /*** Device (industrial design) name. */
    public static String getProperty5() {
        return Build.DEVICE;
    }

    /*** Product name. */
    public static String getProperty6() {
        return Build.PRODUCT;
    }

    /*** Hardware name. */
    public static String getProperty7() {
        return Build.HARDWARE;
    }

    /*** Board name. */
    public static String getProperty8() {
        return Build.BOARD;
    }

    /*** Android release. */
    public static String getProperty9() {
        return Build.VERSION.RELEASE;
    }

    /*** API level. */
    public static String getProperty10() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /*** Build fingerprint. */
    public static String getProperty11() {
        return Build.FINGERPRINT;
    }

    /*** Build display id. */
    public static String getProperty12() {
        return Build.DISPLAY;
    }

    /*** Build id. */
    public static String getProperty13() {
        return Build.ID;
    }

    /*** Build type (user, userdebug, eng). */
    public static String getProperty14() {
        return Build.TYPE;
    }

    /*** Build tags. */
    public static String getProperty15() {
        return Build.TAGS;
    }

    /*** Locale of the device. */
    public static String getProperty16() {
        return Locale.getDefault().toLanguageTag();
    }

    /*** Time zone of the device. */
    public static String getProperty17() {
        return TimeZone.getDefault().getID();
    }

    /*** CPU architecture of the VM, or null if unknown. */
    public static String getProperty18() {
        return System.getProperty("os.arch");
    }

    /*** The default HTTP user agent, or null if unknown. */
    public static String getProperty19() {
        return System.getProperty("http.agent");
    }
}
