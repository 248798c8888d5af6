/*
 * Application start-up: sets up the ad SDK layer's singletons in a fixed order, then checks for a
 * version change.
 */
package unnamed

import android.app.Application

/** The app's start: creates the SDK layer's singletons and sets them going. */
class GameApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AdapterContext.init(this)
        ActivityTracker.init(this)
        EventRegistry.init(this)
        AdsManager.init(this)
        HttpDnsResolver.initHttpDns(this)
        VersionChecker.checkVersionChange(this)
    }
}
