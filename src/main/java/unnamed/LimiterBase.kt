/*
 * Counts impressions and clicks per key in a Store whose entries are named by a prefix plus the
 * key, kept in memory and optionally persisted through a LimiterLogger. recordImpression closes a
 * full window. A subclass sets state during checkImpressionLimit, and clearItem then closes the
 * window and persists a block. getState(key) counts checks against a blocked key until minCount is
 * passed.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * Counts impressions and clicks per key (an ad format or placement) in a window, and keeps a state
 * per key (0 = free, 2 = blocked). Subclasses decide in [checkImpressionLimit] when to block.
 *
 * - A window holds at most [setMaxSize] impressions; when it is full it is closed and a new one starts.
 * - A blocked key stays blocked for [setMinCount] checks, then it is free again.
 * - Closing a window reports it to a [LimiterListener] subclass; a counted click is reported too.
 * Counters persist through the [LimiterLogger] when one is set.
 */
abstract class LimiterBase {

    private var logger: LimiterLogger? = null
    private val store = Store()
    /**
     * The result of the latest check, set by subclasses. clearItem reads it to decide whether to
     * persist a block.
     */
    private var state = 0
    private var minCount = 0
    private var maxSize = Int.MAX_VALUE

    fun setLogger(logger: LimiterLogger) {
        this.logger = logger
    }

    open fun getTag(): String = javaClass.simpleName

    open fun isEnabled(): Boolean = true

    fun getStore(): Store = store

    fun log(message: String) {
        logger?.log(getTag(), message)
    }

    fun setState(state: Int) {
        this.state = state
    }

    fun getState(): Int = state

    /** The stored state of [key]; a block is lifted after [setMinCount] checks. */
    fun getState(key: String): Int {
        // With minCount 2, clearItem writes 0 checks. The first two calls write 1 and then 2 and
        // stay BLOCKED; the third computes 3, clears both entries and returns 0. A minCount of 0
        // lifts the block at the first call.
        val stored = store.read(STATE + key, 0)
        if (stored != BLOCKED) return stored
        val checks = store.read(BLOCKED_CHECKS + key, 0) + 1
        return if (checks > minCount) {
            store.remove(STATE + key, BLOCKED_CHECKS + key)
            log("block lifted for $key after $minCount checks")
            0
        } else {
            store.write(BLOCKED_CHECKS + key, checks)
            BLOCKED
        }
    }

    fun setMinCount(count: Int) {
        minCount = count
    }

    fun setMaxSize(size: Int) {
        // Zero or a negative size means no window limit.
        maxSize = if (size > 0) size else Int.MAX_VALUE
    }

    /** Returns the key's state after applying the limit [rule]. */
    abstract fun checkImpressionLimit(adFormat: String, adRule: RemoteConfig.ConfigRule?): Int

    /** Counts one impression for [key]; a full window is closed. */
    fun recordImpression(key: String) {
        if (!isEnabled()) return
        store.add(IMPRESSIONS + key)
        store.add(IMPRESSIONS_TOTAL + key)
        // With maxSize 3, the third impression closes the window. The totals keep counting.
        if (store.getImpressions(key) >= maxSize) closeWindow(key)
    }

    /** Counts one click for [key] and reports it. */
    fun recordClick(key: String) {
        if (!isEnabled()) return
        store.add(CLICKS + key)
        store.add(CLICKS_TOTAL + key)
        (this as? LimiterListener)?.logClick(key)
    }

    /** Closes the window of [key] after a check; a block the check has just set is kept for the key. */
    fun clearItem(key: String) {
        // Reports the window and clears it before persisting any block.
        closeWindow(key)
        if (state == BLOCKED) {
            store.write(STATE + key, BLOCKED)
            store.write(BLOCKED_CHECKS + key, 0)
        }
    }

    /** Reports the window of [key] (through [onItemRemoved]) and starts a new one. */
    private fun closeWindow(key: String) {
        // Reports before removing, so the listener sees the counts of the closing window.
        onItemRemoved(key)
        store.remove(IMPRESSIONS + key, CLICKS + key)
    }

    /** Reports the window of [key] that is about to be cleared. */
    open fun onItemRemoved(format: String) {
        (this as? LimiterListener)?.logEvent(
            format,
            store.read(IMPRESSIONS_TOTAL + format, 0),
            store.read(CLICKS_TOTAL + format, 0),
            store.getImpressions(format),
            store.getClicks(format)
        )
    }

    /** The counters, in memory and (with a logger) persisted. */
    inner class Store {
        private val memory = ConcurrentHashMap<String, Int>()

        internal fun read(key: String, defaultValue: Int): Int =
            memory[key] ?: logger?.let { if (it.has(key)) it.readInt(key, defaultValue) else null } ?: defaultValue

        internal fun write(key: String, value: Int) {
            memory[key] = value
            logger?.writeInt(key, value)
        }

        /**
         * Locked so that two concurrent increments of a counter both count. read and write on
         * their own are not locked.
         */
        @Synchronized
        internal fun add(key: String) = write(key, read(key, 0) + 1)

        internal fun remove(vararg keys: String) {
            keys.forEach { memory.remove(it) }
            // Removes the persisted entries too, so a restart does not bring the counts back.
            logger?.remove(*keys)
        }

        /** Clicks in the current window, or [defaultValue] when none were counted. */
        fun getClicks(key: String, defaultValue: Int): Int = read(CLICKS + key, defaultValue)

        fun getClicks(key: String): Int = getClicks(key, 0)

        /** Impressions in the current window, or [defaultValue] when none were counted. */
        fun getImpressions(key: String, defaultValue: Int): Int = read(IMPRESSIONS + key, defaultValue)

        fun getImpressions(key: String): Int = getImpressions(key, 0)

        /** All impressions ever counted for [key]. */
        fun getCount(key: String): Int = read(IMPRESSIONS_TOTAL + key, 0)
    }

    companion object {
        const val BLOCKED = 2
        private const val IMPRESSIONS = "impressions:"
        private const val CLICKS = "clicks:"
        private const val IMPRESSIONS_TOTAL = "impressions_total:"
        private const val CLICKS_TOTAL = "clicks_total:"
        private const val STATE = "state:"
        private const val BLOCKED_CHECKS = "blocked_checks:"
    }
}
