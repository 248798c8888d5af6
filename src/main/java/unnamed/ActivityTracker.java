/*
 * One process-wide tracker counts Activities between onActivityStarted and onActivityStopped, and
 * isForeground is true while that count is above zero. Before init registers it, the count stays
 * zero, so isForeground reports false. The other lifecycle callbacks do nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Follows the app's Activities: the app is in the foreground while at least one of them is started. */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTracker instance = new ActivityTracker();

    private Application application;
    private int startedCount;

    public static ActivityTracker getInstance() {
        return instance;
    }

    /** Registers the lifecycle callbacks on app (once per Application). */
    public static void init(Application app) {
        // Any failure to register is logged and never thrown to the caller.
        try {
            instance.register(app);
        } catch (Throwable t) {
            Logger.error("ActivityTracker", "not registered: " + t);
        }
    }

    private synchronized void register(Application app) {
        // Calling init again with the same Application changes nothing. A different one takes
        // over, and the callbacks are removed from the old one.
        if (app == null || app == application) return;
        if (application != null) application.unregisterActivityLifecycleCallbacks(this);
        application = app;
        // The count restarts at zero, since Activities started before registration were not seen.
        startedCount = 0;
        app.registerActivityLifecycleCallbacks(this);
    }

    public synchronized boolean isForeground() {
        return startedCount > 0;
    }

    /** Finishes activity unless it is already finishing. */
    public void closeActivity(Activity activity) {
        // Once the Activity is finishing, further calls do nothing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // An Activity started before registration still reports its stop. The guard keeps the
        // count at zero in that case instead of letting it go to -1.
        if (startedCount > 0) startedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
