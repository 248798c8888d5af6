/*
 * Gives static access to the advertising id by passing the application context that AdLog keeps to
 * SdkHelper.
 */
package unnamed;

/*** The advertising id, for callers without a Context: read through the app context the SDK keeps. */
public class AdIdProvider {

    /*** The advertising id ("" on the main thread or when unavailable); throws IllegalStateException before the SDK has its context. */
    public static String getAdId() {
        return SdkHelper.getAdvertisingId(AdLog.Companion.getContext());
    }
}
