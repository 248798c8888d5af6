/*
 * Static helpers that inspect the device's connectivity through ConnectivityManager, network
 * interfaces and proxy settings. Most methods return false or code 0 before touching any system
 * service when the context is null or PermissionUtils rejects the permission check.
 * getNetworkTypeCode classifies the active network into a small integer code, and getNetworkType
 * turns that code into one of the label constants. isConnected delegates to isNetworkConnected.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.cache.StringFog;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class NetworkUtils {
    /**
     * Label strings produced by StringFog.decrypt; getNetworkType returns one of them for a given
     * type code.
     */
    public static final String networkUnknown = StringFog.decrypt("");
    public static final String networkWifi = StringFog.decrypt("");
    public static final String network2g = StringFog.decrypt("");
    public static final String network3g = StringFog.decrypt("");
    public static final String network4g = StringFog.decrypt("");
    public static final String network5g = StringFog.decrypt("");

    public static String getNetworkType(Context context) {
        String netTypeStr = networkUnknown;
        // Each code has its own branch. Codes 0 and 5 both map to networkUnknown, and any code
        // outside 0 to 5 keeps the initial networkUnknown. For example, code 4 yields network4g
        // and code 1 yields networkWifi.
        int netType = getNetworkTypeCode(context);
        if (netType == 5) {
            netTypeStr = networkUnknown;
        }
        if (netType == 4) {
            netTypeStr = network4g;
        }
        if (netType == 3) {
            netTypeStr = network3g;
        }
        if (netType == 2) {
            netTypeStr = network2g;
        }
        if (netType == 1) {
            netTypeStr = networkWifi;
        }
        if (netType == 0) {
            netTypeStr = networkUnknown;
        }
        return netTypeStr;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Without a context or without the permission, the method answers false at once and never
        // queries ConnectivityManager.
        if (context != null && PermissionUtils.checkPermission(context, StringFog.decrypt(""))) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(StringFog.decrypt(""));
            if (cm != null) {
                NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
                // isAvailable only reports that a connection is possible, which is weaker than the
                // isConnected used by the other checks. No active network means false.
                if (netWorkInfo != null && netWorkInfo.isAvailable()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        if (context != null && PermissionUtils.checkPermission(context, StringFog.decrypt(""))) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(StringFog.decrypt(""));
            NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
            // True only when there is an active network that is connected and whose type is
            // TYPE_WIFI. A missing manager or an active mobile network gives false.
            if (networkInfo == null || !networkInfo.isConnected() || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null || !PermissionUtils.checkPermission(context, StringFog.decrypt(""))) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(StringFog.decrypt(""));
            if (cm == null) {
                return false;
            }
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
            return false;
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean hasActiveNetworkInterface() {
        boolean returnValue = false;
        // NetworkInterface.isUp and getInterfaceAddresses exist only from API level 9, so older
        // systems return false without scanning.
        if (Build.VERSION.SDK_INT < 9) {
            return false;
        }
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                // An interface counts only when it is up, has at least one address and its name
                // equals one of two fixed names. The first match ends the loop.
                for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                    if (networkInterface.isUp() && networkInterface.getInterfaceAddresses().size() != 0 && (StringFog.decrypt("").equals(networkInterface.getName()) || StringFog.decrypt("").equals(networkInterface.getName()))) {
                        returnValue = true;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            // Any error during enumeration is printed and the method returns false, because the
            // flag is set only right before the break.
            e.printStackTrace();
        }
        return returnValue;
    }

    // 0 = unknown, 1 = wifi, 2/3/4 = mobile generations, 5 = other connection types
    public static int getNetworkTypeCode(Context context) {
        int netType = 0;
        // A null context or a failed permission check yields code 0, the same as having no active
        // network.
        if (context == null || !PermissionUtils.checkPermission(context, StringFog.decrypt(""))) {
            return 0;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringFog.decrypt(""));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return 0;
        }
        // Type 0 is TYPE_MOBILE and type 1 is TYPE_WIFI. Types 2 through 9 are the other legacy
        // connection types and give code 5; any other type leaves 0.
        switch (networkInfo.getType()) {
            case 0:
                // Subtypes follow TelephonyManager's NETWORK_TYPE values. For example, 1 (GPRS)
                // gives 2, 8 (HSDPA) gives 3 and 13 (LTE) gives 4; any subtype not listed leaves
                // the code at 0.
                switch (networkInfo.getSubtype()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                        netType = 2;
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 14:
                    case 15:
                        netType = 3;
                        break;
                    case 13:
                        netType = 4;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                netType = 1;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                netType = 5;
                break;
            default:
                break;
        }

        return netType;
    }

    public static boolean isProxyEnabled(Context context) {
        String proxyAddress;
        int proxyPort;
        // From API level 14 the proxy is read from JVM system properties; older systems use the
        // android.net.Proxy lookup by context.
        if (Build.VERSION.SDK_INT >= 14) {
            try {
            proxyAddress = System.getProperty(StringFog.decrypt(""));
            String portStr = System.getProperty(StringFog.decrypt(""));
            // When the port property is missing, a fixed fallback string is parsed instead. A
            // parse failure from either source is caught below.
            proxyPort = Integer.parseInt(portStr != null ? portStr : StringFog.decrypt(""));
            } catch (RuntimeException e) {
                // No readable proxy setting (empty key or a port that is not a number): no proxy.
                return false;
            }
        } else {
            proxyAddress = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }
        // A proxy counts only with a non-empty host and a port other than -1. For example, a set
        // host with port -1 gives false, and a null host gives false whatever the port.
        return !TextUtils.isEmpty(proxyAddress) && (proxyPort != -1);
    }
}
