/*
 * Static helpers built around one private preferences file and the activity starter start(). Every
 * method that opens an intent goes through start. start adds FLAG_ACTIVITY_NEW_TASK so a
 * non-activity context can launch the intent, and it turns a missing handler or a security failure
 * into a logged false. openStorePage and openSettings use that false to try a broader fallback
 * intent. getDeviceId and saveValue share the preferences file, and the other methods read device
 * facts, returning an empty string or false instead of throwing.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.io.File;
import java.util.UUID;

/** Device facts and the intents the game asks for (open a link, the store, settings; copy; share; feedback). */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";
    private static final String PREFS = "device_utils";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_SAVED_VALUE = "saved_value";
    private static final String STORE_APP_URI = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/su",
            "/system/usr/we-need-root/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/system/app/Superuser.apk"
    };

    /** Opens url in the app that handles it (a VIEW intent); false when none does or the url is blank. */
    public static boolean openUrl(Context context, String url) {
        // A blank url is rejected before parsing. Otherwise surrounding spaces are trimmed so they
        // do not end up in the Uri.
        if (StringHelper.isBlank(url)) return false;
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
    }

    /** Opens the store page of packageName (this app when blank): the store app, else the web page. */
    public static void openStorePage(Context context, String packageName) {
        // A blank or null name falls back to this app. openRating, for example, passes this app's
        // own package name.
        String pkg = StringHelper.isBlank(packageName) ? context.getPackageName() : packageName.trim();
        // The store-app scheme is tried first. The web page for the same package is opened only
        // when no activity handles that scheme.
        if (!start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_APP_URI + pkg)))) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + pkg)));
        }
    }

    /** Opens this app's store page so the player can rate it. */
    public static void openRating(Context context) {
        openStorePage(context, context.getPackageName());
    }

    /** Puts text on the clipboard (must run on the main thread). */
    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is silently dropped when no clipboard service is returned.
        if (clipboard == null) return;
        // The clip label is the package name, and a null text becomes an empty clip.
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getPackageName(), text == null ? "" : text));
    }

    /** Opens this app's page in the system settings. */
    public static void openSettings(Context context) {
        // Targets this app's details screen through a package: URI. When no activity handles that,
        // the general settings screen opens instead.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!start(context, intent)) {
            start(context, new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /** Lets the player send feedback text by mail; the subject names the app and its version. */
    public static void sendFeedback(Context context, String text) {
        String subject = AppInfo.getAppName(context) + " "
                + PackageInfoHelper.getVersionName(context, context.getPackageName());
        // A bare mailto: with no address lets apps that handle the mailto scheme take the intent
        // and leaves the recipient for the player to fill in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        // A chooser with a null title always shows the picker. start's result is ignored here, so
        // a failure is only logged.
        start(context, Intent.createChooser(intent, null));
    }

    /** Shares text through the share sheet. */
    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        start(context, Intent.createChooser(intent, null));
    }

    private static boolean start(Context context, Intent intent) {
        try {
            // NEW_TASK is needed when context is not an Activity, such as the application context.
            // The flag is added to the caller's own intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.error(TAG, "no activity for " + intent + ": " + e);
            return false;
        }
    }

    /** A random id made on first use and kept for this installation. */
    public static synchronized String getDeviceId(Context context) {
        // The read and the first-use write both happen under the class lock, so concurrent first
        // calls all return the same UUID.
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /** Settings.Secure.ANDROID_ID, "" when unavailable. */
    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** The store the app came from (installer package), "" when unknown. */
    public static String getChannel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String installer;
            // From API 30 the id is read through getInstallSourceInfo, and older devices use
            // getInstallerPackageName. A package with no recorded installer gives null, which is
            // returned as an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = pm.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            } else {
                installer = pm.getInstallerPackageName(context.getPackageName());
            }
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }

    /** The WebView user agent, else the VM's http.agent. */
    public static String getUserAgent(Context context) {
        try {
            // Throwable is caught here, not just Exception, so errors raised while loading the
            // WebView provider also fall through to the system property.
            String agent = WebSettings.getDefaultUserAgent(context);
            if (!TextUtils.isEmpty(agent)) return agent;
        } catch (Throwable ignored) {
            // no WebView on this device
        }
        // Reached when WebView threw or returned an empty agent; a null property becomes an empty
        // string.
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    /** Whether the app holds permission (false for a blank name). */
    public static boolean hasPermission(Context context, String permission) {
        // The name is trimmed before the check, so " android.permission.CAMERA " is checked as
        // android.permission.CAMERA.
        return !StringHelper.isBlank(permission) && PermissionUtils.checkPermission(context, permission.trim());
    }

    /** Keeps a value the game hands over for later runs. */
    public static void saveValue(Context context, String value) {
        // Stored under its own key next to the device id. A null value is stored as an empty
        // string, and each call overwrites the last.
        prefs(context).edit().putString(KEY_SAVED_VALUE, value == null ? "" : value).apply();
    }

    /** Signs of a rooted device: a test-keys build or an su binary in a usual place. */
    public static boolean isRooted(Context context) {
        String tags = Build.TAGS;
        // A build with test-keys in its tags is enough on its own; the file checks run only when
        // it does not match.
        if (tags != null && tags.contains("test-keys")) return true;
        for (String path : SU_PATHS) {
            // The first path that exists returns true at once; this check never uses context.
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
