/*
 * Base for ad wrappers. Holds a load listener that subclasses can call; it stays null until
 * setAdLoadCallback runs.
 */
package unnamed;

/** Base of the Google Mobile Ads wrappers: holds the listener that is also told when the ad has loaded. */
public class BaseAdWrapper {
    protected AdLoadListener adLoadCallback;

    public void setAdLoadCallback(AdLoadListener adLoadCallback) {
        this.adLoadCallback = adLoadCallback;
    }
}
