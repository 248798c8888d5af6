/*
 * Keeps the notification poller in the foreground. Each start posts the ongoing notification at
 * once, then builds it again on a worker thread so its images can be fetched. A client in the same
 * process that binds gets the service object itself through LocalBinder.service.
 */
package com.notification.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import unnamed.NotificationHelper
import java.util.concurrent.Executors

/**
 * The poller's foreground service: shows the ongoing notification of [NotificationHelper.buildNotification] and
 * hands itself to binders through [LocalBinder].
 */
class NotificationService : Service() {

    inner class LocalBinder : Binder() {
        val service: NotificationService
            get() = this@NotificationService
    }

    private val binder = LocalBinder()
    private val worker = Executors.newSingleThreadExecutor()

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // startForeground is called right away on each start, before the worker's rebuild.
        startForeground(FOREGROUND_ID, NotificationHelper.buildNotification(this))
        // built again off the main thread, where its images can be downloaded; it replaces the same notification
        worker.execute {
            try {
                NotificationHelper.buildNotification(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // START_STICKY asks the system to restart the service after it is killed, passing a null
        // intent on that restart.
        return START_STICKY
    }

    override fun onDestroy() {
        // After shutdown no new build is accepted, but one already queued still runs.
        worker.shutdown()
        super.onDestroy()
    }

    companion object {
        /** The id NotificationHelper posts the ongoing notification under. */
        const val FOREGROUND_ID = 11236
    }
}
