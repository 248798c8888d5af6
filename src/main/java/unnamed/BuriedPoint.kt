/*
 * Builds one analytics event. The setters return the same object for chaining, and report sends
 * the event name with show and notification_id. Unset fields send an empty name and zeros, and
 * report can be called more than once.
 */
package unnamed

/** A "notification shown" analytics point: its event name, whether it showed, and the notification id. */
class BuriedPoint private constructor() {
    private var eventName = ""
    private var show = 0
    private var notificationId = 0

    fun setEventName(name: String): BuriedPoint = apply { eventName = name }

    fun setShow(show: Int): BuriedPoint = apply { this.show = show }

    fun setNotificationId(id: Int): BuriedPoint = apply { notificationId = id }

    fun report() {
        EventBuilder(eventName)
            .addParam("show", show)
            .addParam("notification_id", notificationId)
            .send()
    }

    companion object {
        @JvmStatic
        fun create(): BuriedPoint = BuriedPoint()
    }
}
