/*
 * Holds polling settings taken from an AdsManager JSON object, which loadConfig reads into fields
 * and the getters turn from minutes into milliseconds. Until a load succeeds, polling and alarm
 * are off and the interval and threshold are 30 and 5 minutes.
 */
package com.notification

import com.applovin.impl.sdk.SOpz5c9

import unnamed.AdsManager
import unnamed.NotificationLog

object PollingConfig {

    private var pollingEnabled = false
    private var alarmEnabled = false
    private var pollingIntervalMinutes = 30L
    private var thresholdMinutes = 5L

    @JvmField
    val configKey = SOpz5c9.SOpz5c9("")

    fun loadConfig() {
        // A missing config object returns early, keeping whatever values were set before.
        val config = AdsManager.getInstance().getJsonObject(configKey) ?: return
        try {
            NotificationLog.log(SOpz5c9.SOpz5c9("") + config)

            // The default 2 means an absent key turns the flag off; only an explicit 1 turns it
            // on.
            setPollingEnabled(config.optInt(SOpz5c9.SOpz5c9(""), 2) == 1)
            NotificationLog.log(SOpz5c9.SOpz5c9("") + isPollingEnabled)

            setAlarmEnabled(config.optInt(SOpz5c9.SOpz5c9(""), 2) == 1)
            NotificationLog.log(SOpz5c9.SOpz5c9("") + isAlarmEnabled)

            // Missing keys fall back to 30 and 5 minutes; if a step throws, earlier fields keep
            // their new values and later ones keep the old.
            pollingIntervalMinutes = config.optInt(SOpz5c9.SOpz5c9(""), 30).toLong()
            // The logged value divides milliseconds by 60 and 1000 to get minutes back, so 30
            // becomes 1800000 and logs 30.
            NotificationLog.log(SOpz5c9.SOpz5c9("") + pollingIntervalMillis / 60 / 1e3.toLong() + SOpz5c9.SOpz5c9(""))

            thresholdMinutes = config.optInt(SOpz5c9.SOpz5c9(""), 5).toLong()
            NotificationLog.log(SOpz5c9.SOpz5c9("") + thresholdMillis / 60 / 1e3.toLong() + SOpz5c9.SOpz5c9(""))
        } catch (e: Exception) {
            if (e.message != null) {
                NotificationLog.log(SOpz5c9.SOpz5c9("") + e.message)
            }
        }
    }

    val pollingIntervalMillis: Long
        get() = pollingIntervalMinutes * 60 * 1000L

    val thresholdMillis: Long
        get() = thresholdMinutes * 60 * 1000L

    fun setPollingIntervalMinutes(minutes: Long) {
        this.pollingIntervalMinutes = minutes
    }

    val isPollingEnabled: Boolean
        get() = pollingEnabled

    val isAlarmEnabled: Boolean
        get() = alarmEnabled

    fun setThresholdMinutes(minutes: Long) {
        this.thresholdMinutes = minutes
    }

    fun setPollingEnabled(enabled: Boolean) {
        this.pollingEnabled = enabled
    }

    fun setAlarmEnabled(enabled: Boolean) {
        this.alarmEnabled = enabled
    }
}
