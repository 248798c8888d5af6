/*
 * Process-wide singleton for consent and the advertising id. The consent is cached in memory and
 * saved to a private preferences file, and it is loaded from that file the first time it is read.
 * getAdvertisingId binds to the Play services identifier service, waits up to five seconds for the
 * binder and asks it for the id in a raw Binder transaction. It always unbinds afterwards and
 * returns "" on any failure. It blocks, so it refuses to run on the main thread.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Consent and advertising id. The consent value the game sets is kept (and persisted); while one is kept it is the
 * id reported. Otherwise the id comes from the advertising-id service of Google Play services (blocking).
 */
public class SdkHelper {

    private static final String TAG = "SdkHelper";
    private static final String PREFS = "sdk_helper";
    private static final String KEY_CONSENT = "consent";
    private static final String AD_ID_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String AD_ID_PACKAGE = "com.google.android.gms";
    private static final String AD_ID_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private static final SdkHelper instance = new SdkHelper();

    /**
     * Loaded on first read and replaced on set; access is synchronized on the instance.
     */
    private ConsentState consentState;

    public static SdkHelper getInstance() {
        return instance;
    }

    /** The consent value set before (in this run or an earlier one). */
    public synchronized ConsentState getConsentState() {
        if (consentState != null) return consentState;
        Context context = AdsManager.getInstance().getContext();
        // Without a context an empty state is returned and not cached, so a later call can still
        // load the saved value.
        if (context == null) return new ConsentState("");
        consentState = new ConsentState(prefs(context).getString(KEY_CONSENT, ""));
        return consentState;
    }

    public synchronized void setConsent(Context context, String consent) {
        consentState = new ConsentState(consent);
        // The value is saved asynchronously, but the in-memory state is updated at once, so reads
        // in this run already see it.
        prefs(context).edit().putString(KEY_CONSENT, consentState.getValue()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The device's advertising id from Google Play services; "" when unavailable. Blocks: not on the main thread. */
    public static String getAdvertisingId(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.error(TAG, "advertising id is not read on the main thread");
            return "";
        }
        // Capacity 1 holds the single binder delivered by onServiceConnected.
        final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // offer does not block the callback thread; a second connection would find the
                // queue full and be dropped.
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(AD_ID_ACTION).setPackage(AD_ID_PACKAGE);
        try {
            // A false result means the service could not be bound, so no unbind is needed on this
            // path.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) return "";
            try {
                // Waits at most five seconds; on timeout the id is "" and the finally block still
                // unbinds.
                IBinder binder = binders.poll(5, TimeUnit.SECONDS);
                if (binder == null) return "";
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(AD_ID_INTERFACE);
                    binder.transact(1, data, reply, 0);
                    // readException rethrows an exception that the remote side wrote into the
                    // reply, and the outer catch turns it into "".
                    reply.readException();
                    String id = reply.readString();
                    return id == null ? "" : id;
                } finally {
                    // Both parcels come from a pool and are returned on every path.
                    data.recycle();
                    reply.recycle();
                }
            } finally {
                // Runs after every successful bind, whether the id was read or not.
                context.unbindService(connection);
            }
        } catch (Exception e) {
            Logger.error(TAG, "advertising id unavailable: " + e);
            return "";
        }
    }
}
