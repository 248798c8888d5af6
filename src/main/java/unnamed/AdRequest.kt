/*
 * Mutable holder for one ad request: its ids, placement, format, tag, RemoteConfig and extra
 * entries stored by key. Unset string fields read as an empty string, and an unset format reads as
 * AdFormatType.defaultFormat().
 */
package unnamed

import android.os.Bundle

class AdRequest : AdRequestInfo {

    private var callback: RemoteConfig? = null
    private var adUnitId: String? = null
    private var adFormat: AdFormat? = null
    private var placement: String? = null
    var extras: Map<String, Any?>? = null
    private var requestId: String? = null
    private var adTag: String? = null
    /**
     * Extra entries by key. putBundle replaces any entry already under the same key, and getBundle
     * returns null for an unknown key.
     */
    private val bundles = HashMap<String, Extra>()

    fun setAdFormat(adFormat: AdFormat) {
        this.adFormat = adFormat
    }


    fun setPlacement(placement: String) {
        this.placement = placement
    }
    override fun getPlacement(): String {
        return placement ?: ""
    }

    fun setCallback(callback: RemoteConfig?) {
        this.callback = callback
    }
    override fun getCallback(): RemoteConfig? {
        return this.callback
    }

    fun getRequestId(): String {
        return requestId ?: ""
    }

    fun putBundle(key: String, extra: Extra) {
       bundles[key] = extra
    }

    override fun getAdFormat(): AdFormat {
        return adFormat ?: AdFormat.AdFormatType.defaultFormat()
    }

    override fun getAdUnitId(): String {
        return adUnitId ?: ""
    }

    fun setRequestId(requestId: String) {
        this.requestId = requestId
    }

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    override fun getAdTag(): String {
        return adTag ?: ""
    }
    fun setAdTag(adTag: String) {
        this.adTag = adTag
    }

    fun getBundle(key: String): Extra? {
        return bundles[key]
    }

    /** The config's rule holder: the same [RemoteConfig] as [getCallback]. */
    override fun getRule(): RemoteConfig? {
        return callback
    }

    /**
     * One loaded entry's source, label, value and optional payload Bundle. Every field has a
     * default, so Extra() with no arguments is valid.
     */
    class Extra(
        private val key: String? = null,
        val category: String = "",
        val label: String = "",
        val value: Double = 0.0,
        var payload: Bundle? = null
    ) {
        /** The ad source (network) this entry was loaded from. */
        val adSource: String
            get() = category

        /**
         * The var payload already generates a JVM setter named setPayload(Bundle), so this
         * function needs a different JVM name to avoid a signature clash. From Kotlin, both set
         * the same field.
         */
        @JvmName("assignPayload")
        fun setPayload(bundle: Bundle?) {
            payload = bundle
        }
    }
}
