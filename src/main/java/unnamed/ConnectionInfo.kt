/*
 * Provides a thin facade over NetworkUtils and DeviceUtils, plus a lookup of the carrier name.
 * getUserId returns the random per-installation id from DeviceUtils.getDeviceId.
 */
package unnamed

import android.content.Context
import android.telephony.TelephonyManager

/** Network facts reported with ads and events. */
object ConnectionInfo {

    /** The network type label of [NetworkUtils.getNetworkType]. */
    @JvmStatic
    fun getNetworkType(context: Context): String = NetworkUtils.getNetworkType(context)

    /** The mobile operator's name, "" without one. */
    @JvmStatic
    fun getCarrierName(context: Context): String {
        return try {
            // A missing service, or one of another type, becomes null through as?. Any exception
            // thrown during the lookup becomes an empty string.
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            telephony?.networkOperatorName.orEmpty()
        } catch (e: Exception) {
            ""
        }
    }

    /** The id this installation reports to ad networks as its user id. */
    @JvmStatic
    fun getUserId(context: Context): String = DeviceUtils.getDeviceId(context)
}
