/*
 * Decides whether polling may run, then binds and foreground-starts NotificationService,
 * scheduling the polling alarm once the binding connects and PollingConfig allows alarms. The
 * public entry points reload PollingConfig before they check anything. connect checks a stored
 * key, the remote flag and the user switch in that order, and reports each refusal as a numbered
 * event. isBound and isBinding are shared object state that keeps a second bind from being made.
 * Payload strings go to PrefsProvider, under one key or a per-id key from buildKey.
 */
package com.notification

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import androidx.core.content.ContextCompat

import com.applovin.impl.sdk.SOpz5c9
import com.notification.receiver.PollingAlarmScheduler
import com.notification.service.NotificationService

import kotlin.math.abs

import unnamed.AdsManager
import unnamed.EventRegistry
import unnamed.NotificationLog
import unnamed.PrefsProvider

internal object NotificationServiceManager {

    /**
     * In-memory fallback for getPollingInterval, starting at 0 until setPollingInterval sets it
     * along with the stored value.
     */
    private var pollingInterval = 0L
    /**
     * isBound follows the ServiceConnection callbacks, while isBinding records whether bindService
     * accepted the request; either being true makes connect return at once.
     */
    private var isBound = false
    private var isBinding = false

    fun connect(context: Context) {
        if (isBound || isBinding) return

        val pollingEventGroup = EventRegistry.getInstance().getEventGroup(SOpz5c9.SOpz5c9(""))

        // Refusals come in a fixed order: no stored key, then polling off in remote config, then
        // the user switch off; each logs, sends event 1, 2 or 3 of the polling group and returns
        // unbound. For example, a device with no stored key sends event 1 even when config enables
        // polling.
        if (!PrefsProvider.getInstance(context).contains(SOpz5c9.SOpz5c9(""))) {
            NotificationLog.log(SOpz5c9.SOpz5c9(""))
            pollingEventGroup.getEvent(1).send()
            return
        } else if (!PollingConfig.isPollingEnabled) {
            NotificationLog.log(SOpz5c9.SOpz5c9(""))
            pollingEventGroup.getEvent(2).send()
            return
        } else if (!isPollingEnabled(context)) {
            NotificationLog.log(SOpz5c9.SOpz5c9(""))
            pollingEventGroup.getEvent(3).send()
            return
        }

        try {
            NotificationLog.log(SOpz5c9.SOpz5c9(""))
            val serviceIntent = Intent(context, NotificationService::class.java)
            // BIND_AUTO_CREATE creates the service if needed; a false result leaves isBinding
            // false, so a later connect can try again.
            isBinding = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
            // The foreground start keeps the service running apart from the binding; an exception
            // from either call is only printed.
            ContextCompat.startForegroundService(context, serviceIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun unbind(context: Context) {
        // Unbinding only after an accepted bind matters because unbindService throws
        // IllegalArgumentException for a connection that was never registered.
        if (isBinding) {
            context.unbindService(serviceConnection)
            isBound = false
            isBinding = false
        }
    }

    fun stop(context: Context) {
        try {
            unbind(context)
            // Both calls share one try, so an exception in unbind skips cancelling the alarm.
            PollingAlarmScheduler.cancel(context)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setPollingEnabled(context: Context, enabled: Boolean) {
        PrefsProvider.getInstance(context).putBoolean(SOpz5c9.SOpz5c9(""), enabled)
    }

    fun isPollingEnabled(context: Context): Boolean {
        // Defaults to false, so the switch reads as off until setPollingEnabled stores true.
        return PrefsProvider.getInstance(context).getBoolean(SOpz5c9.SOpz5c9(""), false)
    }

    fun getPollingInterval(context: Context): Long {
        // A stored value wins; the in-memory field applies only when nothing has been stored.
        return PrefsProvider.getInstance(context)
            .getLong(SOpz5c9.SOpz5c9(""), pollingInterval)
    }

    fun setPollingInterval(context: Context, pollingInterval: Long) {
        this.pollingInterval = pollingInterval
        PrefsProvider.getInstance(context)
            .putLong(SOpz5c9.SOpz5c9(""), pollingInterval)
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            isBound = true

            // The cast requires a NotificationService.LocalBinder; any other binder throws
            // ClassCastException here.
            val binder = service as NotificationService.LocalBinder
            val boundService = binder.service
            onServiceBound(boundService)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            isBound = false
        }
    }

    fun onServiceBound(boundService: NotificationService?) {
        // Only when remote config enables alarms is the alarm scheduled, using the service's
        // application context.
        if (boundService != null && PollingConfig.isAlarmEnabled) startAlarm(boundService.applicationContext)
    }

    fun saveString(applicationContext: Context, value: String) {
        PrefsProvider.getInstance(applicationContext).putString(
            SOpz5c9.SOpz5c9(""),
            value
        )
    }

    fun startAlarm(applicationContext: Context) {
        try {
            PollingAlarmScheduler.schedule(applicationContext)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /** Saves the ongoing notification's data and starts polling with the current config. */
    fun showNotification(context: Context, json: String) {
        saveString(context, json)
        start(context)
    }

    /** Saves the data of notification id for the polling alarm and sets the alarm when the config allows it. */
    fun scheduleNotification(context: Context, id: Int, json: String) {
        saveStringForId(context, id, json)
        // Config is reloaded before reading isAlarmEnabled; unlike showNotification, this path
        // never binds or starts the service.
        PollingConfig.loadConfig()
        if (PollingConfig.isAlarmEnabled) startAlarm(context)
    }

    /** The player's switch: on starts polling; off stops it, its alarm and the foreground service. */
    fun setEnabled(context: Context, enabled: Boolean) {
        setPollingEnabled(context, enabled)
        if (enabled) {
            start(context)
        } else {
            stop(context)
            // stop only unbinds and cancels, so stopService is needed to end the service started
            // with startForegroundService.
            context.stopService(Intent(context, NotificationService::class.java))
        }
    }

    private fun start(context: Context) {
        // loadConfig runs first so connect's checks see current PollingConfig values; with no
        // config object the previous values stay.
        PollingConfig.loadConfig()
        connect(context)
    }

    fun buildKey(id: Int): String {
        // The id is appended in decimal, so 1001 yields the same prefix followed by "1001", giving
        // each id its own stored entry.
        return SOpz5c9.SOpz5c9("") + id
    }

    fun saveStringForId(context: Context, id: Int, value: String) {
        val key = buildKey(id)
        PrefsProvider.getInstance(context).putString(key, value)
    }

    // True once the measured span reaches the configured threshold.
    val isIntervalElapsed: Boolean
        get() {
            var startValue = AdsManager.getInstance().timer.start
            var endValue = AdsManager.getInstance().timer.end
            val isRunning = AdsManager.getInstance().timer.isRunning

            // When the timer is not running, the span runs from its fallback value to the current
            // time instead of start to end.
            if (!isRunning) {
                NotificationLog.log(SOpz5c9.SOpz5c9(""))
                startValue = AdsManager.getInstance().timer.fallback
                endValue = System.currentTimeMillis()
            }

            // abs keeps the span non-negative even when the end value is earlier than the start
            // value.
            val elapsed = abs(endValue - startValue)
            val threshold = PollingConfig.thresholdMillis

            if (threshold > elapsed) NotificationLog.log(SOpz5c9.SOpz5c9("") + elapsed + SOpz5c9.SOpz5c9("") + threshold)

            // With a 5-minute threshold of 300000 ms, an elapsed 200000 logs both numbers and
            // returns false, while 300000 returns true.
            return elapsed >= threshold
        }
}
