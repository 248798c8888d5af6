/*
 * Describes an ad unit to the network adapters, exposing its project id, placement tag and network
 * unit id under each network's own naming. Every alias resolves to either getValue() or adType, so
 * implementers supply only those two, plus isEnabled and getExtras. The function slotId() returns
 * the placement tag, while the property slotId returns the network unit id.
 */
package unnamed

import android.os.Bundle

/** Where an adapter reads its network settings (app id / key) from. */
interface AdDataSource {
    fun getExtras(): Bundle

    fun params(): Bundle = getExtras()
}

/**
 * Property form of getExtras for Kotlin callers; each read calls getExtras again.
 */
val AdDataSource.extras: Bundle
    get() = getExtras()

/** One ad unit as an adapter loads and shows it. */
interface AdUnit : AdDataSource {
    /** The project's ad unit id. */
    val adUnitId: String

    /** The placement the unit was requested for. */
    val adType: String

    /** The network's own unit id. */
    fun getValue(): String

    fun isEnabled(): Boolean

    /** The network's unit id, as AppLovin names it. */
    fun placementId(): String? = getValue()

    /** The placement tag, as AppLovin names it. */
    fun slotId(): String? = adType

    /** The network's unit id, as Bigo names it. */
    val slotId: String?
        get() = getValue()

    /** The network's unit id, as Mintegral names it. */
    fun getNetworkUnitId(): String? = getValue()

    /** The placement tag, as Mintegral names it. */
    fun getRequestId(): String? = adType

    /** The network's unit id, as Pangle names it. */
    val codeId: String?
        get() = getValue()
}

/**
 * Function form of the adUnitId property, for callers that use getter syntax.
 */
fun AdUnit.getAdUnitId(): String = adUnitId

/** The placement tag, as Pangle names it. */
val AdUnit.adScene: String?
    get() = adType
