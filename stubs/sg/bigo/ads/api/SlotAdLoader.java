// Part of the Bigo Ads SDK stand-in: a loader that fills a request when it names a slot id.
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

abstract class SlotAdLoader<T> {
    private final AdLoadListener<T> listener;

    SlotAdLoader(AdLoadListener<T> listener) {
        this.listener = listener;
    }

    /** Tells the listener, on the main looper, the ad made for slotId, or an error when slotId is empty. */
    void load(String slotId, Supplier<T> ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            // Any non-empty slot id fills here; real loads can fail for lack of fill.
            if (slotId == null || slotId.isEmpty()) {
                listener.onError(new AdError(AdError.ERROR_CODE_INVALID_REQUEST, "slot id is empty"));
            } else {
                listener.onAdLoaded(ad.get());
            }
        });
    }
}
