/*
 * Polls for saved notifications with an alarm instead of a running service. schedule and cancel
 * build the same PendingIntent, so scheduling again replaces the alarm and cancel removes it.
 * onReceive hands the work to a shared single-thread executor and uses goAsync to keep the
 * broadcast open until that work is done. Only ids with a saved entry in PrefsProvider are posted,
 * and only once NotificationServiceManager reports that enough time has passed.
 */
package com.notification.receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.notification.Constants
import com.notification.NotificationServiceManager
import com.notification.PollingConfig
import unnamed.AppInfo
import unnamed.NotificationLog
import unnamed.NotificationPoster
import unnamed.PrefsProvider
import java.util.concurrent.Executors

/**
 * The polling alarm: [schedule] sets a repeating alarm every [PollingConfig.pollingIntervalMillis] that comes back
 * here; when it fires and the player has been away long enough ([NotificationServiceManager.isIntervalElapsed]),
 * the notifications saved for [Constants.getNotificationIds] are posted.
 */
class PollingAlarmScheduler : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val appContext = context.applicationContext ?: context
        // goAsync keeps the broadcast alive after onReceive returns. The finish call in the
        // finally block ends it on every path, including a failure.
        val pending = goAsync()
        // off the main thread: the notifications' images are downloaded
        worker.execute {
            try {
                showDueNotifications(appContext)
            } catch (e: Exception) {
                NotificationLog.log("polling alarm failed: $e")
            } finally {
                pending?.finish()
            }
        }
    }

    companion object {
        const val CHANNEL_ID = "polling_notifications"
        const val CHANNEL_NAME = "Reminders"

        /** The trigger reported with a notification this alarm posts. */
        const val TRIGGER_ALARM = 1

        private const val REQUEST_CODE = 4001

        /**
         * One thread serves all alarms, so two quick fires are handled one after the other and
         * never at once.
         */
        private val worker = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun schedule(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
            val interval = PollingConfig.pollingIntervalMillis
            // The alarm is inexact, so the system may batch it with others. The first fire comes
            // one interval after now, measured on the elapsed clock that keeps counting in deep
            // sleep, and it wakes the device.
            alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval,
                interval,
                pendingIntent(context)
            )
            // Integer division gives whole seconds: an interval of 900000 ms is logged as 900 s.
            NotificationLog.log("polling alarm every ${interval / 1000} s")
        }

        @JvmStatic
        fun cancel(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
            val intent = pendingIntent(context)
            // The PendingIntent is cancelled as well as the alarm, so it cannot be fired again
            // afterwards.
            alarmManager.cancel(intent)
            intent.cancel()
        }

        /**
         * The same request code and target are used every time, so this PendingIntent matches the
         * one already registered. That match is what lets schedule replace the alarm and lets
         * cancel find it.
         */
        private fun pendingIntent(context: Context): PendingIntent =
            PendingIntent.getBroadcast(
                context,
                REQUEST_CODE,
                Intent(context, PollingAlarmScheduler::class.java),
                AppInfo.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
            )

        private fun showDueNotifications(context: Context) {
            if (!NotificationServiceManager.isIntervalElapsed) return
            val prefs = PrefsProvider.getInstance(context)
            for (id in Constants.getNotificationIds) {
                // An id with no saved text, missing or empty, is skipped, so only saved
                // notifications are posted.
                if (prefs.getString(NotificationServiceManager.buildKey(id), "").isNullOrEmpty()) continue
                NotificationPoster.showNotification(context, id, CHANNEL_ID, CHANNEL_NAME, TRIGGER_ALARM)
            }
        }
    }
}
