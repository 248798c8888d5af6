/*
 * Stores each ad unit's remote config in preferences as Base64 JSON, along with a map from ad unit
 * to format name. restoreCachedLoads uses that map to re-request every cached unit, and
 * CacheLoadCallback then either refreshes a time stamp or rewrites the cached config. canLoadAd
 * runs a request through several checks in turn and reports each refusal through reportLoadResult.
 * Load times, request times and load counts are kept in preference stores separate from the
 * configs. All log lines are built the same way by logEvent and logWarning.
 */
package unnamed

import android.content.Context
import com.bytedance.sdk.openadsdk.core.cache.StringFog
import android.text.TextUtils

object AdCacheManager {
    private val cachedMapKey = StringFog.decrypt("")
    @JvmField
    val loadTimePrefix = StringFog.decrypt("")
    private val requestTimePrefix = StringFog.decrypt("")
    private val loadCountPrefix = StringFog.decrypt("")
    @JvmField
    val logTag = StringFog.decrypt("")
    
    // 使用懒加载初始化缓存
    private val primaryCacheLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Runs on first access only, so the context from AdLog must be available by then.
        AdPreferencesProvider.getNamed(AdLog.getContext(), logTag)
    }
    private val secondaryCacheLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        AdPreferencesProvider.getDefault(AdLog.getContext())
    }
    
    private val primaryCache: AdPreferences
        get() = primaryCacheLazy.value

    // The prefixes above are all the same, so times and counts keep to files of their own
    // (else a config, its load time, a show time and a load count would share one key).
    private val loadTimeCache: AdPreferences
        get() = AdPreferencesProvider.getNamed(AdLog.getContext(), "config_load_times")
    /**
     * Unlike primaryCache and secondaryCache, these two getters call getNamed again on every
     * access instead of holding the result.
     */
    private val loadCountCache: AdPreferences
        get() = AdPreferencesProvider.getNamed(AdLog.getContext(), "load_counts")
    private val secondaryCache: AdPreferences
        get() = secondaryCacheLazy.value

    /**
     * Reads the unit-to-format map that cacheResponse writes and starts one load per entry, each
     * tagged with the log's session id. If no map is stored, nothing is requested.
     */
    fun restoreCachedLoads(log: AdLog, adUnitId: String, context: Context) {
        val map = primaryCache.getString(cachedMapKey)?.let { MapFormatter.parse(it) }
        if (map != null) {
            for (entry in map.entries) {
                val request = ConfigRequest(adUnitId, entry.key, entry.value)
                request.setSessionId(log.sessionId)
                AdLoader.load(
                    StringFog.decrypt(""), request,
                    RemoteConfig::class.java,
                    CacheLoadCallback(context, entry)
                )
            }
        }
    }

    /**
     * Writes the config first, then the load-time stamp, then the map entry, so a unit enters the
     * map only after its config is stored. Exceptions are printed and swallowed. Example: map
     * {a=X}, caching b with format Y gives {a=X, b=Y}; caching a again overwrites its format.
     */
    fun cacheResponse(adUnitId: String, adFormat: AdFormat, response: RemoteConfig) {
        try {
            val base64 = Base64Util.encode(AdLoader.gson.toJson(response).toByteArray())
            primaryCache.putString(adUnitId, base64)
            recordLoadTime(adUnitId)
            var existingMap = primaryCache.getString(cachedMapKey)?.let { MapFormatter.parse(it) }
            if (existingMap == null) {
                existingMap = mutableMapOf()
            }
            existingMap[adUnitId] = adFormat.formatName
            primaryCache.putString(cachedMapKey, MapFormatter.format(existingMap))
            logEvent(adUnitId, adFormat, StringFog.decrypt(""), response.title)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Stamps the time the config of [adUnitId] was (re)confirmed by the back end. */
    fun recordLoadTime(adUnitId: String) {
        loadTimeCache.putLong(loadTimePrefix + adUnitId, System.currentTimeMillis())
    }

    /**
     * This request time, kept in secondaryCache, is what getLoadTime returns and what canLoadAd
     * measures its interval against. It is separate from the stamp kept in loadTimeCache.
     */
    fun recordRequestTime(adUnitId: String) {
        secondaryCache.putLong(requestTimePrefix + adUnitId, System.currentTimeMillis())
    }

    /**
     * Builds "[" + extra (or nothing) + separator + unit + separator + format + separator +
     * message. It matches logEvent except for the logger level.
     */
    fun logWarning(adUnitId: String, adFormat: AdFormat, message: String, extra: String? = null) {
        val fullMessage = buildString {
            append("[")
            append(extra ?: "")
            append(StringFog.decrypt(""))
            append(adUnitId)
            append(StringFog.decrypt(""))
            append(adFormat)
            append(StringFog.decrypt(""))
            append(message)
        }
        AdLog.logger.warn(fullMessage, StringFog.decrypt(""))
    }

    fun logEvent(adUnitId: String, adFormat: AdFormat, message: String, extra: String? = null) {
        val fullMessage = buildString {
            append("[")
            append(extra ?: "")
            append(StringFog.decrypt(""))
            append(adUnitId)
            append(StringFog.decrypt(""))
            append(adFormat)
            append(StringFog.decrypt(""))
            append(message)
        }
        AdLog.logger.info(fullMessage, StringFog.decrypt(""))
    }

    /**
     * Counts are zeroed by the reset branch in canLoadAd and compared against rule.minCount there.
     */
    fun incrementLoadCount(adUnitId: String) {
        val count = loadCountCache.getInt(loadCountPrefix + adUnitId)
        loadCountCache.putInt(loadCountPrefix + adUnitId, count + 1)
    }

    fun getLoadCount(adUnitId: String): Int {
        return loadCountCache.getInt(loadCountPrefix + adUnitId)
    }

    /**
     * Reads the request time from secondaryCache, not the load time from loadTimeCache; the latter
     * is read only by isLoadedRecently.
     */
    fun getLoadTime(adUnitId: String): Long {
        return secondaryCache.getLong(requestTimePrefix + adUnitId)
    }

    /**
     * Returns null when nothing is stored, when decoding yields null, or when parsing throws,
     * which is logged as a warning. The decoded JSON text is logged in full before it is parsed.
     */
    fun getCachedResponse(adUnitId: String, adFormat: AdFormat): RemoteConfig? {
        logEvent(adUnitId, adFormat, StringFog.decrypt(""))
        var config: RemoteConfig? = null
        try {
            val base64 = primaryCache.getString(adUnitId)
            if (base64.isNullOrEmpty()) {
                logEvent(adUnitId, adFormat, StringFog.decrypt(""))
                return null
            }
            val decoded = Base64Util.decode(base64)
            if (decoded != null) {
                logEvent(adUnitId, adFormat, StringFog.decrypt("") + decoded)
                config = AdLoader.gson.fromJson(decoded, RemoteConfig::class.java)
            }
        } catch (e: Exception) {
            logWarning(adUnitId, adFormat,
                StringFog.decrypt("") + e.message + StringFog.decrypt(""))
            e.printStackTrace()
        }
        return config
    }

    /**
     * Checks run in a fixed order, and each failure reports its error and returns false: invalid
     * context gives 11011, no callback gives 11010, a callback type other than 1 gives 11007, too
     * short an interval gives 11009, and a reached count gives 11004. Passing every check returns
     * true but neither counts the load nor stamps a time.
     */
    fun canLoadAd(request: AdRequest, listener: AdRequestListener, status: Int): Boolean {
        var loadLimit: Int
        var fmt: String
        var msg: String
        
        if (!ActivityValidator.isValid(AdLog.getContext())) {
            reportLoadResult(request, ErrorCode.getError11011(), listener, status)
            return false
        }
        val adUnitId = request.adUnitId
        val adFormat = request.adFormat
        val extra = request.callback
        if (extra == null) {
            reportLoadResult(request, ErrorCode.getError11010(), listener, status)
            return false
        }
        val rule = extra.rule
        if (extra.type != 1) {
            // A show event carrying the 11007 error is tracked only for status -1.
            if (status == -1) {
                val event = AdEventReporter.createAdShowEvent("", request)
                    .putInt(StringFog.decrypt(""), ErrorCode.getError11007().code)
                    .putString(StringFog.decrypt(""), ErrorCode.getError11007().label)
                    .putLong(StringFog.decrypt(""),
                        AdEventReporter.getDuration(adUnitId, StringFog.decrypt(""))).bundle
                AdEventReporter.trackEvent(
                    StringFog.decrypt(""),
                    event
                )
            }
            reportLoadResult(request, ErrorCode.getError11007(), listener, status)
            return false
        }

        logEvent(adUnitId, adFormat, StringFog.decrypt("") + (extra.type == 1), extra.title)

        var lastRequestTime = getLoadTime(adUnitId)
        // When a request time is stored and DateUtils.isNewerThan holds for it, the request time
        // and load count are both zeroed, so the interval and count checks below start fresh.
        if (lastRequestTime > 0L && DateUtils.isNewerThan(lastRequestTime)) {
            AdLog.logger.debug(StringFog.decrypt(""))
            secondaryCache.putLong(requestTimePrefix + adUnitId, 0L)
            loadCountCache.putInt(loadCountPrefix + adUnitId, 0)
            lastRequestTime = 0L
        }

        val adFrequency = rule.maxCount
        var formattedTime = StringFog.decrypt("")
        if (lastRequestTime > 0L) {
            formattedTime = DateUtils.formatTime(lastRequestTime, StringFog.decrypt(""))
        }

        logEvent(adUnitId, adFormat,
            StringFog.decrypt("") + formattedTime + StringFog.decrypt("") + adFrequency,
            extra.title)

        // The interval is measured in whole seconds against rule.maxCount. Example: last request
        // 40 s ago with maxCount 60 gives 40 < 60, which is refused with 11009. With no stored
        // time the difference is the whole epoch time and passes. A null maxCount counts as 0,
        // which blocks nothing while the clock is not behind the stored time.
        if ((System.currentTimeMillis() - lastRequestTime) / 1000 < (adFrequency ?: 0)) {
            logWarning(adUnitId, adFormat, StringFog.decrypt(""), extra.title)
            reportLoadResult(request, ErrorCode.getError11009(), listener, status)
            return false
        }
        
        fmt = StringFog.decrypt("")
        msg = StringFog.decrypt("")
        if (adFrequency != null && adFrequency > 0) {
            logEvent(adUnitId, adFormat, fmt, extra.title)
        } else {
            logEvent(adUnitId, adFormat, msg, extra.title)
        }

        val loadCount = getLoadCount(adUnitId)
        logEvent(adUnitId, adFormat,
            StringFog.decrypt("") + loadCount + StringFog.decrypt("") + rule.minCount,
            extra.title)

        // rule.minCount works as a cap here, and a null or non-positive value means no cap.
        // Example: minCount 3 and loadCount 3 are refused with 11004, while minCount 0 lets any
        // count through.
        if (loadCount >= (rule.minCount?.takeIf { it > 0 } ?: Int.MAX_VALUE)) {
            logWarning(adUnitId, adFormat, StringFog.decrypt(""), extra.title)
            reportLoadResult(request, ErrorCode.getError11004(), listener, status)
            return false
        }

        loadLimit = rule.minCount ?: 0
        fmt = StringFog.decrypt("")
        msg = StringFog.decrypt("")
        if (loadLimit > 0) {
            logEvent(adUnitId, adFormat, fmt, extra.title)
        } else {
            logEvent(adUnitId, adFormat, msg, extra.title)
        }

        return true
    }

    /**
     * Status -1 goes to onLoadError and 0 to onCacheMiss. Any other status notifies nobody, so the
     * caller sees only the false return.
     */
    private fun reportLoadResult(request: AdRequest, error: Described, listener: AdRequestListener, status: Int) {
        when (status) {
            -1 -> listener.onLoadError("", request, error)
            0 -> listener.onCacheMiss("", request, error)
        }
    }

    /**
     * True only when loadTimeCache holds a stamp at most 30 whole minutes old. Example: 45 minutes
     * ago gives false. 30 min 59 s truncates to 30 and gives true. No stamp (0) gives false.
     */
    fun isLoadedRecently(request: AdRequest): Boolean {
        val adUnitId = request.adUnitId
        val lastLoadTime = loadTimeCache.getLong(loadTimePrefix + adUnitId)
        val diffMinutes = (System.currentTimeMillis() - lastLoadTime) / 60000
        
        if (lastLoadTime > 0L) {
            if (lastLoadTime > 0L && diffMinutes > 30L) {
                logEvent(
                    adUnitId = request.adUnitId,
                    adFormat = request.adFormat,
                    message = StringFog.decrypt("") + diffMinutes + 
                             StringFog.decrypt(""),
                    extra = request.adTag
                )
                return false
            }
            
            logEvent(
                adUnitId = request.adUnitId,
                adFormat = request.adFormat,
                message = StringFog.decrypt("") + diffMinutes + 
                         StringFog.decrypt(""),
                extra = request.adTag
            )
            return true
        }
        
        logEvent(
            adUnitId = request.adUnitId,
            adFormat = request.adFormat,
            message = StringFog.decrypt(""),
            extra = request.adTag
        )
        return false
    }

    /**
     * entry.key is the ad unit id and entry.value the format name, as cacheResponse stores them in
     * the map.
     */
    class CacheLoadCallback(
        private val context: Context,
        private val entry: Map.Entry<String, String>
    ) : AdLoader.AdLoadCallback<RemoteConfig>(context) {
        override fun onLoadSuccess(response: RemoteConfig, adId: String) {
            val cachedId = AdIdResolver.resolve(primaryCache, entry.key)
            // If the id resolved from the stored config equals the freshly loaded adId, only a
            // time stamp is written and the cached config stays as is. Otherwise cacheResponse
            // replaces the config, which also stamps the load time and re-adds the map entry.
            if (!TextUtils.isEmpty(cachedId) && adId == cachedId) {
                loadTimeCache.putLong(
                    StringFog.decrypt("") + entry.key,
                    System.currentTimeMillis()
                )
            } else {
                cacheResponse(entry.key, AdFormat.Type.fromName(entry.value), response)
            }
            logEvent(entry.key, AdFormat.Type.fromName(entry.value), StringFog.decrypt(""))
        }

        /**
         * Only logs the failure. The cached config and its stamps stay untouched.
         */
        override fun onLoadFailure(error: Described) {
            logEvent(entry.key, AdFormat.Type.fromName(entry.value),
                StringFog.decrypt("") + error)
        }
    }
}
