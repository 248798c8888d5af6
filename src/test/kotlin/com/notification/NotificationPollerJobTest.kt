/*
 * Robolectric tests of the notification poller. They cover the foreground service and repeating
 * alarm started by setEnabled, the posting of saved notifications when the alarm fires, the
 * refusal cases of connect and their analytics events, and the cancel button in a posted
 * notification. setUp wires the service binding, and tearDown turns the poller off so that each
 * test starts without the service or alarm.
 */
package com.notification

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.applovin.impl.sdk.R
import com.notification.receiver.PollingAlarmScheduler
import com.notification.service.NotificationService
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import backend.AnalyticsServer
import unnamed.PrefsProvider
import java.io.File

/**
 * The notification poller, with the app config that ships (assets/app_config.json). Every key the given
 * code reads is hidden (""), so its polling section is {"": 1} (both switches on, interval and threshold 1 minute)
 * and a notification's data is {"": text}.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationPollerJobTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * These are getters, so every use fetches the system service again and wraps it in a new
     * shadow.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /**
     * Without this mapping, Robolectric has no binder to give to a bindService call for
     * NotificationService, and the manager's connection would never be made.
     */
    @Before
    fun setUp() {
        // the system's part: binding NotificationService hands over its LocalBinder
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, NotificationService::class.java), service.onBind(null)
        )
    }

    @After
    fun tearDown() {
        // Turns the poller off so that the alarm and service state set by one test do not carry
        // into the next; idle runs the main-thread work that this queues.
        NotificationServiceManager.setEnabled(app, false)
        idle()
    }

    @Test
    fun connectRunsTheServiceAndTheAlarmPostsTheSavedNotifications() {
        val image = File(app.cacheDir, "offer.png")
        // Writes a real 6 by 3 PNG so that the posted notification has to load and decode the
        // image from its file URI.
        image.outputStream().use { Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val data = JSONObject().put("", image.toURI().toString()).toString()
        // Saves two notifications under different ids so the test can check that one alarm posts
        // both.
        NotificationServiceManager.saveStringForId(app, 1001, data)
        NotificationServiceManager.saveStringForId(app, 1002, data)

        NotificationServiceManager.setEnabled(app, true)
        idle()

        // foreground service started, running with the ongoing notification
        val started = shadowOf(app).nextStartedService
        assertEquals(NotificationService::class.java.name, started.component!!.className)
        // Runs the service from the exact intent it was started with; startCommand is what moves
        // it into the foreground.
        val controller = Robolectric.buildService(NotificationService::class.java, started).create().startCommand(0, 1)
        assertEquals(NotificationService.FOREGROUND_ID, shadowOf(controller.get()).lastForegroundNotificationId)
        assertEquals(R.layout.notification_slice, shadowOf(controller.get()).lastForegroundNotification.contentView.layoutId)
        // the repeating alarm at the configured interval
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(PollingConfig.pollingIntervalMillis, alarm.intervalMs)

        // Fires the alarm's PendingIntent as if the interval had passed.
        alarm.operation!!.send()
        // Posting may finish off the main thread, so the test polls instead of idling once.
        awaitMain { notifications.getNotification(1001) != null && notifications.getNotification(1002) != null }

        // apply inflates the RemoteViews into real views so that their text and image can be read.
        val big = notifications.getNotification(1001).bigContentView.apply(app, FrameLayout(app))
        assertEquals(image.toURI().toString(), big.findViewById<TextView>(R.id.tv_description)!!.text.toString())
        val posted = (big.findViewById<ImageView>(R.id.iv_notification)!!.drawable as BitmapDrawable).bitmap
        // The 6 by 3 size shows that the posted bitmap is the one decoded from the saved file.
        assertEquals(listOf(6, 3), listOf(posted.width, posted.height))

        NotificationServiceManager.stop(app)
        // stop must cancel the repeating alarm as well as end the service.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun connectRefusesWithoutDataWithPollingOffAndWithTheUserSwitchOff() {
        // A local analytics server; the system property points the SDK's event uploads at it.
        val analytics = AnalyticsServer.start()
        System.setProperty("analytics.server", analytics.baseUrl())
        val prefs = PrefsProvider.getInstance(app)
        // Clears the saved data so that the first connect finds nothing.
        prefs.remove("")
        NotificationServiceManager.connect(app)                 // event 1: nothing saved
        // the saved data and the user switch share the hidden key "": the switch (off) now counts as saved data
        NotificationServiceManager.setPollingEnabled(app, false)
        PollingConfig.setPollingEnabled(false)
        NotificationServiceManager.connect(app)                 // event 2: polling off in the config
        PollingConfig.setPollingEnabled(true)
        NotificationServiceManager.connect(app)                 // event 3: the user switched it off
        idle()

        // None of the three refusals may start or bind the service or schedule an alarm.
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
        assertTrue(alarms.scheduledAlarms.isEmpty())
        val refusals = { analytics.received().filter { it.optString("name") == "" }.map { it.optInt("value") } }
        // Events are uploaded asynchronously, so the test waits for all three refusals to arrive.
        awaitMain { refusals().size >= 3 }
        // The values are sorted because upload order is not fixed; each refusal case reports its
        // own value from 1 to 3.
        assertEquals(listOf(1, 2, 3), refusals().sorted())
        // Clears the property so that later tests do not send events to a server that has been
        // stopped.
        System.clearProperty("analytics.server")
        analytics.stop()
    }

    @Test
    fun cancelButtonRemovesOnlyItsNotification() {
        val data = JSONObject().put("", "Your daily reward is waiting").toString()
        NotificationServiceManager.saveStringForId(app, 1001, data)
        NotificationServiceManager.saveStringForId(app, 1002, data)
        NotificationServiceManager.setEnabled(app, true)
        idle()
        alarms.scheduledAlarms.single().operation!!.send()
        awaitMain { notifications.getNotification(1001) != null && notifications.getNotification(1002) != null }

        val big = notifications.getNotification(1001).bigContentView.apply(app, FrameLayout(app))
        // A click on the applied cancel button sends its PendingIntent the way a tap in the shade
        // would.
        big.findViewById<TextView>(R.id.tv_cancel)!!.performClick()
        idle()

        assertNull(notifications.getNotification(1001))
        // The other notification must stay posted, so the cancel action is tied to its own id.
        assertNotNull(notifications.getNotification(1002))
    }

    /**
     * Runs every task queued on the main looper, including delayed ones whose time has come.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles the main looper, then checks done, then sleeps 20 ms, and repeats until done holds. It
     * throws AssertionError once timeoutMs has passed, which fails the test.
     */
    private fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("not reached in $timeoutMs ms")
    }
}
