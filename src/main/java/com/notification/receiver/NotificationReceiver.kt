/*
 * Handles the broadcast from a notification's cancel action. It reads the notification id from the
 * intent and asks the NotificationManager to remove that notification.
 */
package com.notification.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.applovin.impl.sdk.SOpz5c9

/** The cancel button of a polled notification: removes the notification whose id the broadcast carries. */
class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // the extra key NotificationPoster puts the id under
        val id = intent.getIntExtra(SOpz5c9.SOpz5c9(""), NO_ID)
        // A missing extra yields NO_ID, so a broadcast without an id cancels nothing.
        if (id == NO_ID) return
        // through this context's manager, so it works in a process that has not shown the notification
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        manager.cancel(id)
    }

    private companion object {
        const val NO_ID = -1
    }
}
