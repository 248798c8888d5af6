/*
 * Holds three shared string keys, each produced by SOpz5c9.SOpz5c9 when the object first loads,
 * and a fixed pair of notification ids exposed read-only.
 */
package com.notification

import androidx.annotation.Keep

import com.applovin.impl.sdk.SOpz5c9

internal object Constants {

    private val notificationIds = mutableListOf(1001, 1002)

    @Keep
    @JvmField
    val KEY_IS_NOTIFICATION_CLICK = SOpz5c9.SOpz5c9("")

    @Keep
    @JvmField
    val KEY_NOTIFICATION_TYPE = SOpz5c9.SOpz5c9("")

    @Keep
    @JvmField
    val KEY_POLLING_TRIGGER_TYPE = SOpz5c9.SOpz5c9("")

    // Decoded on class load; the results are not kept.
    init {
        SOpz5c9.SOpz5c9("")
        SOpz5c9.SOpz5c9("")
        SOpz5c9.SOpz5c9("")
        SOpz5c9.SOpz5c9("")
        SOpz5c9.SOpz5c9("")
        SOpz5c9.SOpz5c9("")
        SOpz5c9.SOpz5c9("")
        SOpz5c9.SOpz5c9("")
        SOpz5c9.SOpz5c9("")
        SOpz5c9.SOpz5c9("")
        SOpz5c9.SOpz5c9("")
    }

    /**
     * Returns the backing list typed as a read-only List, holding 1001 and 1002; nothing in this
     * object adds to or removes from it.
     */
    val getNotificationIds: List<Int>
        get() = notificationIds
}
