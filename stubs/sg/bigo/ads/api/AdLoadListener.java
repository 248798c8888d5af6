// Stand-in for the Bigo Ads SDK load listener (sg.bigo.ads.api.AdLoadListener): a loaded ad or an error.
package sg.bigo.ads.api;

public interface AdLoadListener<T> {
    void onError(AdError error);

    void onAdLoaded(T ad);
}
