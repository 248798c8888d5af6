/*
 * Request fields exposed as getters. callback and rule may be null, and AdRequest returns the same
 * config for both.
 */
package unnamed;

/** What an ad request is about: read as properties (placement, adFormat, adUnitId, callback, adTag, rule). */
public interface AdRequestInfo {
    String getPlacement();

    AdFormat getAdFormat();

    String getAdUnitId();

    RemoteConfig getCallback();

    String getAdTag();

    RemoteConfig getRule();
}
