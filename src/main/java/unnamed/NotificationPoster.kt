/*
 * Builds and posts a notification with custom layouts, whose texts and image URLs come from JSON
 * stored under a per-id key. showNotification fetches and keeps the NotificationManager, inflates
 * a normal and a big RemoteViews, and has bindViews fill both. It then reports a show event,
 * creates the channel on newer platforms and posts the notification. The big view's cancel text
 * sends a broadcast to NotificationReceiver carrying the notification id. cancelNotification
 * removes a notification by id, using the kept manager when there is one.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.text.HtmlCompat

import com.applovin.impl.sdk.R
import com.applovin.impl.sdk.SOpz5c9
import com.notification.NotificationServiceManager
import com.notification.receiver.NotificationReceiver

import org.json.JSONObject

object NotificationPoster {

    /**
     * Set on the first showNotification call; until then cancelNotification looks the service up
     * itself.
     */
    private var notificationManager: NotificationManager? = null

    private fun bindViews(
        context: Context,
        notificationId: Int,
        normalView: RemoteViews?,
        bigView: RemoteViews?
    ) {
        val provider = PrefsProvider.getInstance(context)

        // Texts and image URLs of the notification are stored as JSON under a per-id key
        val key = NotificationServiceManager.buildKey(notificationId)

        // A missing key gives "", so every field stays empty and the views show blank text.
        val json = provider.getString(key, "")

        var amount = ""
        var picture = ""
        var callToAction = ""
        var cancel = ""
        var buttonImageUrl = ""

        // The JSONObject constructor is the only call here that can throw, and it runs before any
        // optString call, so malformed JSON leaves all five fields empty.
        if (!json.isNullOrEmpty()) {
            try {
                val obj = JSONObject(json)
                amount = obj.optString(SOpz5c9.SOpz5c9(""), "")
                picture = obj.optString(SOpz5c9.SOpz5c9(""), "")
                callToAction = obj.optString(SOpz5c9.SOpz5c9(""), "")
                cancel = obj.optString(SOpz5c9.SOpz5c9(""), "")
                buttonImageUrl = obj.optString(SOpz5c9.SOpz5c9(""), "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Both layouts get the same description, logo and main picture; a null view is skipped by
        // the safe call.
        listOf(normalView, bigView).forEach { view ->
            view?.apply {
                setTextViewText(
                    R.id.tv_description,
                    HtmlCompat.fromHtml(amount, HtmlCompat.FROM_HTML_MODE_LEGACY)
                )
                setImageViewResource(
                    R.id.iv_logo,
                    AppInfo.getAppIcon(context)
                )

                setImageViewBitmap(
                    R.id.iv_notification,
                    BitmapLoader.loadBitmap(picture)
                )
            }
        }

        // Only the expanded layout has the app name, the button and the cancel control.
        bigView?.apply {
            setTextViewText(R.id.tv_app_name, AppInfo.getAppName(context))

            setTextViewText(R.id.tv_btn, callToAction)

            setImageViewBitmap(
                R.id.iv_btn,
                BitmapLoader.loadBitmap(buttonImageUrl)
            )

            setTextViewText(R.id.tv_cancel, cancel)

            val intent = Intent(context, NotificationReceiver::class.java).apply {
                putExtra(SOpz5c9.SOpz5c9(""), notificationId)
            }

            // The notification id is used as the request code, so each notification gets its own
            // PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of an earlier one with
            // the same id.
            setOnClickPendingIntent(
                R.id.tv_cancel,
                PendingIntent.getBroadcast(
                    context,
                    notificationId,
                    intent,
                    AppInfo.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
                )
            )
        }
    }

    fun cancelNotification(context: Context, notificationId: Int) {
        // Any failure while cancelling is only printed, so cancelling an id that was never shown
        // does nothing harmful to the caller.
        try {
            (notificationManager ?: context.getSystemService(NotificationManager::class.java))?.cancel(notificationId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showNotification(
        context: Context,
        notificationId: Int,
        channelId: String,
        channelName: String,
        show: Int
    ) {
        if (notificationManager == null) {
            notificationManager =
                context.getSystemService(NotificationManager::class.java)
        }

        val normalView = RemoteViews(context.packageName, R.layout.notification_slice_normal)

        val bigView = RemoteViews(context.packageName, R.layout.notification_slice_big)

        bindViews(context, notificationId, normalView, bigView)

        // The intent has no explicit component, so the activity it opens is chosen by the action
        // and category set below.
        val notificationIntent = Intent().apply {

            putExtra(
                SOpz5c9.SOpz5c9(""),
                notificationId
            )

            putExtra(
                SOpz5c9.SOpz5c9(""),
                show
            )

            action = SOpz5c9.SOpz5c9("")

            addCategory(SOpz5c9.SOpz5c9(""))

            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // Same request-code rule as the cancel broadcast: a second notification with the same id
        // updates this intent rather than adding another one.
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            notificationIntent,
            AppInfo.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        )

        BuriedPoint
            .create()
            .setEventName(SOpz5c9.SOpz5c9(""))
            .setShow(show)
            .setNotificationId(notificationId)
            .report()

        // Notification channels exist only from API 26. Creating a channel with an id that already
        // exists is allowed, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager?.createNotificationChannel(channel)
        }

        // The heads-up popup reuses the normal view, and auto-cancel removes the notification when
        // the user taps it.
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(AppInfo.getAppIcon(context))
            .setCustomContentView(normalView)
            .setCustomBigContentView(bigView)
            .setCustomHeadsUpContentView(normalView)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        notificationManager?.notify(notificationId, builder.build())
    }
}
