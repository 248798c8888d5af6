/*
 * A lazy process-wide singleton. The first getInstance call reads the install channel once, and
 * later calls ignore their context. Brand and model are read from Build on every call, with null
 * turned into an empty string.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

/** The device's brand and model and the app's install channel. */
public class DeviceInfo {

    private static volatile DeviceInfo instance;

    private final String channel;

    private DeviceInfo(Context context) {
        this.channel = DeviceUtils.getChannel(context);
    }

    public static DeviceInfo getInstance(Context context) {
        // Double-checked locking. Because the field is volatile, other threads that skip the lock
        // see a fully built instance.
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                // The application context is used only during construction; the channel string is
                // all that is kept.
                if (instance == null) instance = new DeviceInfo(context.getApplicationContext());
            }
        }
        return instance;
    }

    public static DeviceInfo from(Context context) {
        return getInstance(context);
    }

    public String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public String getChannel() {
        return channel;
    }
}
