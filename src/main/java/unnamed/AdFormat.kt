/*
 * Wraps a format id string in a value type whose equality, hash code and every string accessor
 * come from that string alone. Its companion keeps the five known formats and a default. Lookup by
 * id is exact and case-sensitive, and anything unknown, including null, maps to the default. The
 * many accessor names are plain aliases of those same few instances.
 */
package unnamed

/**
 * An ad format, compared by its string id: the same string the ad-config server returns as a
 * config's url. Every string form the callers read ([value], [name], [formatName], [typeName],
 * [getName]) is that id. The companion holds the known formats under all the names in use.
 */
data class AdFormat(val value: String) {

    val name: String get() = value

    val formatName: String get() = value

    fun typeName(): String = value

    /**
     * The property name already compiles to a JVM getter getName(), so this function needs another
     * JVM name to avoid a clash; Kotlin callers still write getName().
     */
    @JvmName("nameOf")
    fun getName(): String = value

    override fun toString(): String = value

    /**
     * The companion is named AdFormatType, the same name the alias of the whole class uses, so
     * Java reaches these functions through AdFormat.AdFormatType.
     */
    companion object AdFormatType {
        private val INTERSTITIAL = AdFormat("interstitial")
        private val REWARDED = AdFormat("rewarded")
        private val BANNER = AdFormat("banner")
        private val NATIVE = AdFormat("native")
        private val SPLASH = AdFormat("splash")
        private val DEFAULT = AdFormat("default")

        /**
         * The default is left out of this list, yet fromValue("default") still returns an equal
         * object through the fallback; fromValue("Banner") returns the default because the match
         * is case-sensitive.
         */
        private val known = listOf(INTERSTITIAL, REWARDED, BANNER, NATIVE, SPLASH)

        /** The known format with this id, or the default format. */
        fun fromValue(value: String?): AdFormat = known.firstOrNull { it.value == value } ?: DEFAULT

        fun parse(value: String?): AdFormat = fromValue(value)

        fun interstitial(): AdFormat = INTERSTITIAL
        fun getInterstitial(): AdFormat = INTERSTITIAL
        fun interstitialType(): AdFormat = INTERSTITIAL
        fun getInterstitialFormat(): AdFormat = INTERSTITIAL
        fun fullScreenVideo(): AdFormat = INTERSTITIAL

        fun rewarded(): AdFormat = REWARDED
        fun rewardVideo(): AdFormat = REWARDED
        fun getRewarded(): AdFormat = REWARDED
        fun getRewardFormat(): AdFormat = REWARDED

        fun banner(): AdFormat = BANNER
        fun getBanner(): AdFormat = BANNER

        /** The format that refreshes in place (the banner). */
        fun refreshableFormat(): AdFormat = BANNER

        fun nativeAd(): AdFormat = NATIVE
        fun getNative(): AdFormat = NATIVE

        fun splash(): AdFormat = SPLASH
        fun getSplash(): AdFormat = SPLASH
        fun getSplashFormat(): AdFormat = SPLASH
        fun appOpen(): AdFormat = SPLASH

        /** No known format (not set, or not recognised). */
        fun getDefault(): AdFormat = DEFAULT
        fun defaultFormat(): AdFormat = DEFAULT
        fun defaultType(): AdFormat = DEFAULT

        /**
         * The property default would compile to getDefault(), which clashes with the function of
         * that name, so its getter takes another JVM name.
         */
        @get:JvmName("defaultFormatValue")
        val default: AdFormat
            get() = DEFAULT
    }

    /** Lookup by the stored format name. */
    object Type {
        fun fromName(name: String?): AdFormat = fromValue(name)
    }
}

/** The same type under the name the reporting and listener code uses. */
typealias AdFormatType = AdFormat
