/*
 * Stores this placement's observers per ad format, in registration order. All access to the map is
 * synchronized.
 */
package unnamed

import android.app.Activity

/** Keeps the observers of each ad format for one placement. */
abstract class ListenerRegistry(
    val placement: String,
    val format: AdFormat,
    protected val networkName: String,
    protected val logger: AdLog,
) {
    private val observers = LinkedHashMap<AdFormat, MutableSet<AdEventListener>>()

    /** Called when an Activity is ready to load into; subclasses start their work here. */
    open fun onActivityReady(activity: Activity?) {
        AdLog.log("[$placement] $networkName: activity ready: $activity")
    }

    @Synchronized
    fun getItems(format: AdFormat): Collection<AdEventListener>? = observers[format]?.toList()

    @Synchronized
    fun register(format: AdFormat, listener: AdEventListener) {
        // A LinkedHashSet keeps registration order and ignores a second registration of the same
        // listener.
        observers.getOrPut(format) { LinkedHashSet() }.add(listener)
    }

    @Synchronized
    fun unregister(format: AdFormat, listener: AdEventListener) {
        observers[format]?.remove(listener)
    }

    fun send(format: AdFormat, observer: ExtendedAdObserver) = register(format, observer)
}
