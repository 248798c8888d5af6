/*
 * ErrorReason extends ErrorCode with the network's raw code and message. ReasonType and the
 * companion build instances with fixed negative codes and null network fields. getError and the
 * secondary constructor instead copy one code and text into both pairs. ErrorMapper is separate:
 * it turns a network's numeric code into a message and a kind that callers branch on.
 */
package unnamed

/**
 * An ad network or SDK error. [code]/[label] hold the project's (mapped) code and text,
 * [errorCode]/[message] the network's own values where it gave any.
 */
open class ErrorReason(
    code: Int,
    label: String,
    val errorCode: Int?,
    val message: String?
) : ErrorCode(code, label) {

    /** An error as the network reports it: its code and message are both the raw and the shown values. */
    constructor(code: Int, message: String) : this(code, message, code, message)

    /**
     * defaultCode and defaultMessage echo the mapped code and label from ErrorCode, never the
     * network values.
     */
    val defaultCode: Int
        get() = code

    val defaultMessage: String
        get() = label

    override fun toString(): String =
        "ErrorReason{code=$code, label=$label, networkCode=$errorCode, networkMessage=$message}"

    /** The project's own error kinds. */
    object ReasonType {
        /**
         * Unlike no_ad_error, a single shared instance, these factories build a new object on
         * every call. Codes run from -12001 to -12020 with no repeats.
         */
        @JvmStatic fun noFill() = ErrorReason(-12001, "no fill", null, null)
        @JvmStatic fun unspecified() = ErrorReason(-12002, "unspecified error", null, null)
        @JvmStatic fun invalidLoadState() = ErrorReason(-12003, "invalid load state", null, null)
        @JvmStatic fun invalidConfiguration() = ErrorReason(-12004, "invalid configuration", null, null)
        @JvmStatic fun badRequest() = ErrorReason(-12005, "bad request", null, null)
        @JvmStatic fun notInitialized() = ErrorReason(-12006, "sdk not initialized", null, null)
        @JvmStatic fun adNotReady() = ErrorReason(-12007, "ad not ready", null, null)
        @JvmStatic fun timeout() = ErrorReason(-12008, "timeout", null, null)
        @JvmStatic fun noConnection() = ErrorReason(-12009, "no connection", null, null)
        @JvmStatic fun serverError() = ErrorReason(-12010, "server error", null, null)
        @JvmStatic fun internalError() = ErrorReason(-12011, "internal error", null, null)
        @JvmStatic fun adExpired() = ErrorReason(-12012, "ad expired", null, null)
        @JvmStatic fun adDisplayFailed() = ErrorReason(-12013, "ad display failed", null, null)
        @JvmStatic fun adUnavailable() = ErrorReason(-12014, "ad unavailable", null, null)
        @JvmStatic fun unavailable() = ErrorReason(-12015, "format unavailable for this network", null, null)

        /** No ad could be loaded or shown. */
        @JvmField val no_ad_error = ErrorReason(-12016, "no ad", null, null)

        /** A network error with its own code and message. */
        @JvmStatic fun getError(code: Int, msg: String?) = ErrorReason(code, msg ?: "")

        /** The ad source could not be initialised, so nothing was loaded. */
        @JvmStatic fun primary() = ErrorReason(-12017, "ad source init failed", null, null)

        /** No loaded ad to show. */
        @JvmStatic fun secondary() = ErrorReason(-12018, "no loaded ad to show", null, null)
    }

    companion object {
        /**
         * Placing ReasonType in the companion lets Java reach it as the static field
         * ErrorReason.reasonType.
         */
        @JvmField val reasonType = ReasonType

        @JvmStatic fun defaultReason() = ErrorReason(-12019, "format not supported", null, null)

        @JvmStatic fun emptyPlacement() = ErrorReason(-12020, "empty placement id", null, null)
    }
}

/**
 * Lets Kotlin code write ReasonType.noFill() without the outer class name.
 */
typealias ReasonType = ErrorReason.ReasonType

/** Maps an ad network's error code to a message and a kind: 0 = the load failed, 1 = a recoverable ad error
 *  (reported with the mapped message), anything else = only logged. */
object ErrorMapper {
    /**
     * Each entry maps a code to a message and a kind. For example, -1 gives ("network error", 1),
     * so it is reported as recoverable, while 40006 gives kind 0, a failed load.
     */
    private val known: Map<Int, Pair<String, Int>> = mapOf(
        -1 to Pair("network error", 1),
        -2 to Pair("timeout", 1),
        -3 to Pair("parse error", 2),
        -8 to Pair("too frequent requests", 2),
        20001 to Pair("no fill", 0),
        40001 to Pair("bad request", 0),
        40006 to Pair("invalid code id", 0),
        40016 to Pair("app id and code id do not match", 0)
    )

    /**
     * An unknown code such as 500 falls back to ("error 500", 0), so it counts as a failed load.
     */
    @JvmStatic
    fun mapError(code: Int): Pair<String, Int> = known[code] ?: Pair("error $code", 0)
}
