/*
 * Connects calls from the Unity game to native ad controllers, A/B-test and time-sync services,
 * device and app info, notifications and utility actions, all through the one static instance.
 * Interstitial, rewarded, app-open and banner controllers are built lazily for each ad id from the
 * JSON ad config and then cached. Most ad entry points check the kinds in a fixed order and act on
 * the first whose config entry for the id is non-empty. The caller's listener goes through a
 * per-listener wrapper tied to one ad id. Many calls are posted to the main thread, and banner
 * views are inflated once onto the current Unity activity before a banner can render or change
 * visibility.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.applovin.impl.sdk.R;
import com.applovin.impl.sdk.SOpz5c9;
import com.notification.NotificationServiceManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAdBridge {

    /**
     * Created eagerly with the class; the constructor is private, so this is the only instance and
     * callers reach every entry point through it.
     */
    @SuppressLint("StaticFieldLeak")
    public static UnityAdBridge sInstance = new UnityAdBridge();
    public static final String TAG = SOpz5c9.SOpz5c9("");

    /**
     * Application context cached by getContext on first use and never cleared; it is taken from
     * the current Unity activity, so the first call needs one to exist.
     */
    private Context context;

    private UnityAdBridge() {}

    /**
     * Inflates the banner layout once, finds the parent and container inside it, and adds it over
     * the Unity activity at full size. Because initialized is set in finally, a failed inflation
     * is never retried. Later banner calls then see null views and return early.
     */
    private synchronized void initViews() {
        if (initialized) return;
        Logger.debug(TAG, SOpz5c9.SOpz5c9(""));
        try {
            // The layout root is cast to FrameLayout; if it is another type, the
            // ClassCastException is caught below and no field is set.
            ViewGroup bannerRoot = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.game_main_ly, null);
            FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Fields are assigned one after another, so an exception in a later lookup leaves the
            // earlier fields set and the later ones null, which the finally block reports.
            this.bannerRoot = bannerRoot;
            bannerParent = bannerRoot.findViewById(R.id.ad_banner_parent);
            adContainer = bannerParent.findViewById(R.id.ad_container);
            UnityPlayer.currentActivity.addContentView(bannerRoot, ll);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The checks read the fields, not the local, so they report what later banner code
            // will actually see.
            if (bannerRoot != null) {
                if (bannerParent == null) {
                    Logger.error(TAG, SOpz5c9.SOpz5c9(""));
                }
                if (adContainer == null) {
                    Logger.error(TAG, SOpz5c9.SOpz5c9(""));
                }
            } else {
                Logger.error(TAG, SOpz5c9.SOpz5c9(""));
            }
            initialized = true;
        }
    }

    /**
     * Reuses the wrapper stored for this listener only if it was built for the same ad id;
     * otherwise it builds a new one and overwrites the entry. For example, listener L used with id
     * 3 and then id 5 gets a fresh wrapper for 5, and going back to 3 builds yet another, so each
     * listener holds one wrapper at a time.
     */
    private synchronized AdListenerWrapper getListenerFor(AdListener3 listener, int adId) {
        AdListenerWrapper wrapper = listenerMap.get(listener);
        if (wrapper == null || wrapper.getAdId() != adId) {
            wrapper = AdListenerWrapper.create(listener, adId);
            listenerMap.put(listener, wrapper);
        }
        Logger.debug(TAG, SOpz5c9.SOpz5c9("") + adId + SOpz5c9.SOpz5c9("") + wrapper.hashCode());
        return wrapper;
    }

    private ViewGroup bannerRoot;
    private ViewGroup bannerParent;
    private ViewGroup adContainer;

    /**
     * One wrapper per listener key, replaced when the same listener is used with a different ad
     * id; entries are never removed.
     */
    private final HashMap<AdListener3, AdListenerWrapper> listenerMap = new HashMap<>();

    /**
     * Guards initViews and is never reset, so the banner layout is inflated at most once per
     * instance.
     */
    private boolean initialized;

    /**
     * Holds a single (ad id, controller) pair: asking for another banner id replaces it, so only
     * the most recently requested banner is reused, and setBannerVisible does nothing while this
     * is null.
     */
    private Pair<Integer, NativeAdController> cachedBanner;

    /**
     * Per-id caches for the other three kinds; an entry is added on the first lookup whose config
     * is non-empty and is never removed.
     */
    private final Map<Integer, ActivityAdSession> rewardedAds = new HashMap<>();
    private final Map<Integer, InterstitialAd> interstitialAds = new HashMap<>();
    private final Map<Integer, AppOpenAd> appOpenAds = new HashMap<>();

    @Nullable
    private synchronized InterstitialAd getInterstitialAd(int adId) {
        InterstitialAd interstitialAd = interstitialAds.get(adId);
        if (interstitialAd != null) return interstitialAd;
        String config = getConfigString(SOpz5c9.SOpz5c9(""), adId);
        if (TextUtils.isEmpty(config)) return null;
        interstitialAd = new InterstitialAd(getActivity(), config);
        interstitialAds.put(adId, interstitialAd);
        return interstitialAd;
    }

    @Nullable
    private synchronized ActivityAdSession getRewardedAd(int adId) {
        ActivityAdSession rewardedVideoAd = rewardedAds.get(adId);
        if (rewardedVideoAd != null) return rewardedVideoAd;
        String config = getConfigString(SOpz5c9.SOpz5c9(""), adId);
        if (TextUtils.isEmpty(config)) return null;
        rewardedVideoAd = new ActivityAdSession(getActivity(), config);
        rewardedAds.put(adId, rewardedVideoAd);
        return rewardedVideoAd;
    }

    @Nullable
    private synchronized NativeAdController getBannerAd(int adId) {
        // first is an Integer that is unboxed here, so ids match by value, not by object identity.
        if (cachedBanner != null && cachedBanner.first == adId) {
            return cachedBanner.second;
        }
        String config = getConfigString(SOpz5c9.SOpz5c9(""), adId);
        if (TextUtils.isEmpty(config)) return null;
        NativeAdController bannerAdController = new NativeAdController(getActivity(), config);
        // Replacing the pair drops this class's reference to the previous banner controller.
        cachedBanner = new Pair<>(adId, bannerAdController);
        return bannerAdController;
    }

    @Nullable
    private synchronized AppOpenAd getAppOpenAd(int adId) {
        AppOpenAd appOpenAd = appOpenAds.get(adId);
        if (appOpenAd != null) return appOpenAd;
        String config = getConfigString(SOpz5c9.SOpz5c9(""), adId);
        if (TextUtils.isEmpty(config)) return null;
        appOpenAd = new AppOpenAd(getActivity(), config);
        appOpenAds.put(adId, appOpenAd);
        return appOpenAd;
    }


    /**
     * True only when a current Unity activity exists and is not finishing.
     */
    private boolean isActivityAlive() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing();
    }

    private Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Builds the lookup key as a fixed prefix, the decimal ad id, a fixed separator and then
     * configKey, and reads it from the stored ad config. optString yields "" for an absent key,
     * the same as the no-config branch, so callers treat both as "this id is not that kind". The
     * lock is the class object, separate from the instance lock held by the synchronized lookups.
     */
    private String getConfigString(String configKey, int adId) {
        synchronized (UnityAdBridge.class) {
            JSONObject config = ConfigStore.getAdConfig(getContext());
            if (config != null) {
                return config.optString(SOpz5c9.SOpz5c9("") + adId + SOpz5c9.SOpz5c9("") + configKey);
            }else {
                return "";
            }
        }
    }

    private String getAppName() {
        try {
            // Reads the label resource id of this app's own package; if the label was set as a
            // literal string, labelRes is 0, getString throws, and the catch returns "".
            int stringId = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).applicationInfo.labelRes;
            return getContext().getResources().getString(stringId);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the country of the primary locale, or "" if reading it fails; a language-only locale
     * also yields "".
     */
    private String getCountryCode() {
        String countryCode = "";
        try {
            Resources res = getContext().getResources();
            Locale currentLocale;
            // From API 24 the configuration can hold several locales and the first is used; older
            // versions fall back to the JVM default locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                currentLocale = res.getConfiguration().getLocales().get(0);
            } else {
                currentLocale = Locale.getDefault();
            }
            countryCode = currentLocale.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info(TAG, SOpz5c9.SOpz5c9("") + countryCode);
        return countryCode;
    }

    /**
     * Prefers the value held in the consent state when it is non-empty, otherwise asks SdkHelper
     * for the advertising id. Any Throwable leaves the result as "", which is still logged and
     * returned.
     */
    private String getAdvertisingId() {
        String advertiserId = "";
        try {
            ConsentState consentState = SdkHelper.getInstance().getConsentState();
            if (!consentState.isEmpty()) {
                advertiserId = consentState.getValue();
            } else {
                advertiserId = SdkHelper.getAdvertisingId(getContext());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        Logger.info(TAG, SOpz5c9.SOpz5c9("") + advertiserId);
        return advertiserId;
    }

    /**
     * Serializes the flag store into a JSON object string. Values accepted by parseBoolean become
     * true, those matched by equalsTrueIgnoreCase become false, and the rest stay strings.
     */
    private String getAbTestValues() {
        JSONObject values = new JSONObject();
        FileFlagStore.Store store = FileFlagStore.getInstance();
        try {
            Set<String> keys = store.keys();
            // A null key set yields "{}" rather than an error.
            if (keys == null) return values.toString();
            for (String key : keys) {
                String v = store.getValue(key);
                if (FileFlagStore.parseBoolean(v)) {
                    values.put(key, true);
                } else if (FileFlagStore.equalsTrueIgnoreCase(v)) {
                    values.put(key, false);
                } else {
                    values.put(key, v);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values.toString();
    }

    public Context getContext() {
        if (context != null) {
            return context;
        }
        // Caches the application context rather than the activity, so the instance does not hold
        // onto an activity through this field.
        context = getActivity().getApplicationContext();
        return context;
    }

    /**
     * Attaches the same wrapper to every ad kind configured for the id, unlike the show methods,
     * which stop at the first match. The banner lookup here can replace cachedBanner. Any
     * exception is printed and the remaining kinds are skipped.
     */
    public void ListenerAdAdd(final int adId, AdListener3 adListener) {
        Logger.debug(TAG, SOpz5c9.SOpz5c9("") + adId + SOpz5c9.SOpz5c9("") + adListener.hashCode());
        try {
            AdListenerWrapper wrapper = getListenerFor(adListener, adId);
            InterstitialAd interstitialAd = getInterstitialAd(adId);
            if (interstitialAd != null) {
                interstitialAd.setListener(wrapper);
            }
            ActivityAdSession rewardedVideoAd = getRewardedAd(adId);
            if (rewardedVideoAd != null) {
                rewardedVideoAd.track(wrapper);
            }
            AppOpenAd appOpenAd = getAppOpenAd(adId);
            if (appOpenAd != null) {
                appOpenAd.setListener(wrapper);
            }
            NativeAdController bannerAd = getBannerAd(adId);
            if (bannerAd != null) {
                bannerAd.setEventListener(wrapper);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts to the main thread; clickAd forwards the click to the first kind found, in the order
     * interstitial, rewarded, app-open, banner.
     */
    public void ClickPageAd(final int adId, final String extraParams) {
        MainThreadRunner.post(() -> {
            clickAd(adId, extraParams);
        });
    }

    private void clickAd(int adId, String extraParams) {
        Logger.info(TAG, SOpz5c9.SOpz5c9("") + adId);
        AdControllerBase normalAd = getInterstitialAd(adId);
        if (normalAd != null) {
            // extraParams is a JSON string turned into a string map for the controller.
            normalAd.onPageClick(JsonUtils.toStringMap(extraParams));
            return;
        }
        AdControllerBase rewardedVideoAd = getRewardedAd(adId);
        if (rewardedVideoAd != null) {
            rewardedVideoAd.onPageClick(JsonUtils.toStringMap(extraParams));
            return;
        }
        AdControllerBase appOpenAd = getAppOpenAd(adId);
        if (appOpenAd != null) {
            appOpenAd.onPageClick(JsonUtils.toStringMap(extraParams));
            return;
        }
        AdControllerBase bannerAd = getBannerAd(adId);
        if (bannerAd != null) {
            bannerAd.onPageClick(JsonUtils.toStringMap(extraParams));
            return;
        }
    }

    /**
     * Runs on the caller's thread and notifies every configured kind, not only the first, in the
     * order interstitial, app-open, rewarded, banner.
     */
    public void ShowPageAd(final int adId, final String extraParams) {
        Logger.info(TAG, SOpz5c9.SOpz5c9("") + adId);
        AdControllerBase normalAd = getInterstitialAd(adId);
        if (normalAd != null) {
            normalAd.onPageShow(JsonUtils.toStringMap(extraParams));
        }
        AdControllerBase appOpenAd = getAppOpenAd(adId);
        if (appOpenAd != null) {
            appOpenAd.onPageShow(JsonUtils.toStringMap(extraParams));
        }
        AdControllerBase rewardedVideoAd = getRewardedAd(adId);
        if (rewardedVideoAd != null) {
            rewardedVideoAd.onPageShow(JsonUtils.toStringMap(extraParams));
        }
        AdControllerBase bannerAd = getBannerAd(adId);
        if (bannerAd != null) {
            bannerAd.onPageShow(JsonUtils.toStringMap(extraParams));
        }
    }

    /**
     * wrap creates the wrapper on add and lookup finds that same wrapper on remove, so removal
     * only works for a listener that was added this way.
     */
    public void ListenerNtpAdd(NtpListener ntpListener) {
        AbTestManager.getInstance().getTimeSync().addListener(NtpWrapper.wrap(ntpListener));
    }

    public void ListenerNtpRemove(NtpListener ntpListener) {
        AbTestManager.getInstance().getTimeSync().removeListener(NtpWrapper.lookup(ntpListener));
    }

    public void ListenerAbAdd(String key, AbListener abListener) {
        AbTestManager.getInstance().addListener(key, AbListenerWrapper.wrap(abListener, key), true);
    }

    public void ListenerAbRemove(String key, AbListener abListener) {
    }

    /**
     * Posts to the main thread, where postAbRequest creates a request from the game data and posts
     * it by the returned id.
     */
    public void RequestAbPost(String gameData) {
        MainThreadRunner.post(() -> {
            postAbRequest(gameData);
        });
    }

    /**
     * Shows the first configured kind, in the order interstitial, app-open, rewarded, banner,
     * after attaching the caller's listener wrapper. The rewarded path returns checkParams rather
     * than a show result. It returns false when no kind is configured for the id or when any step
     * throws.
     */
    public boolean AdShow(final int adId, final String extraParams, final AdListener3 listener) {
        Logger.debug(TAG, SOpz5c9.SOpz5c9("") + adId);
        try {
            InterstitialAd normalAd = getInterstitialAd(adId);
            if (normalAd != null) {
                AdListenerWrapper wrapper = getListenerFor(listener, adId);
                normalAd.setListener(wrapper);
                return normalAd.show(JsonUtils.toStringMap(extraParams));
            }
            AppOpenAd appOpenAd = getAppOpenAd(adId);
            if (appOpenAd != null) {
                AdListenerWrapper wrapper = getListenerFor(listener, adId);
                appOpenAd.setListener(wrapper);
                return appOpenAd.show(JsonUtils.toStringMap(extraParams));
            }
            ActivityAdSession rewardedVideoAd = getRewardedAd(adId);
            if (rewardedVideoAd != null) {
                AdListenerWrapper wrapper = getListenerFor(listener, adId);
                rewardedVideoAd.track(wrapper);
                return rewardedVideoAd.checkParams(JsonUtils.toStringMap(extraParams));
            }
            NativeAdController bannerAdController = getBannerAd(adId);
            if (bannerAdController != null) {
                // The banner path queues initViews on the UI thread and posts the visibility
                // change before trying to render into adContainer.
                MainThreadRunner.runOnUiThread(this::initViews);
                VisibleBannerSet(true);
                AdListenerWrapper wrapper = getListenerFor(listener, adId);
                bannerAdController.setEventListener(wrapper);
                return bannerAdController.tryRenderAdView(adContainer, JsonUtils.toStringMap(extraParams));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing if there is no live activity; otherwise it renders the banner on the main
     * thread after a 2000 ms delay.
     */
    public void BannerShow2Load(final int adId, final String extraParams) {
        Logger.debug(TAG, SOpz5c9.SOpz5c9("") + adId);
        if (!isActivityAlive()) return;

        MainThreadRunner.postDelayed(() -> {
            showBanner(adId, extraParams);
        }, 2000);
    }

    /**
     * If the show attempt returns false, it queues a load for the same id so a later show can
     * succeed; the caller still gets the false result.
     */
    public boolean AdShow2Load(final int adId, final String extraParams, final AdListener3 listener) {
        Logger.debug(TAG, SOpz5c9.SOpz5c9("") + adId);
        boolean open = AdShow(adId, extraParams, listener);
        if (!open) {
            AdLoad(adId);
        }
        return open;
    }

    /**
     * Makes sure the views exist, returns quietly if either banner view is missing, then posts
     * visibility and renders into the container.
     */
    private void showBanner(int adId, String extraParams) {
        try {
            initViews();
            if (bannerParent == null || adContainer == null) {
                Logger.debug(TAG, SOpz5c9.SOpz5c9(""));
                return;
            }
            NativeAdController bannerAdController = getBannerAd(adId);
            if (bannerAdController != null) {
                VisibleBannerSet(true);
                bannerAdController.renderAdView(adContainer, JsonUtils.toStringMap(extraParams));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Considers only the app-open kind for the id; other kinds configured for it are ignored and
     * false is returned.
     */
    public boolean AdOpenShow(int adId, String extraParams, AdListener3 listener) {
        Logger.debug(TAG, SOpz5c9.SOpz5c9("") + adId);
        try {
            initViews();
            AppOpenAd appOpenAd = getAppOpenAd(adId);
            if (appOpenAd != null) {
                AdListenerWrapper wrapper = getListenerFor(listener, adId);
                appOpenAd.setListener(wrapper);
                return appOpenAd.show(JsonUtils.toStringMap(extraParams));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Considers only the rewarded kind and returns the result of checkParams, or false if the id
     * has no rewarded config or a step throws.
     */
    public boolean AdRewardShow(final int adId, final String extraParams, final AdListener3 listener) {
        Logger.debug(TAG, SOpz5c9.SOpz5c9("") + adId);
        try {
            ActivityAdSession rewardedVideoAd = getRewardedAd(adId);
            if (rewardedVideoAd != null) {
                AdListenerWrapper wrapper = getListenerFor(listener, adId);
                rewardedVideoAd.track(wrapper);
                return rewardedVideoAd.checkParams(JsonUtils.toStringMap(extraParams));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts to the main thread; loadAd acts on the first kind found, in the order interstitial,
     * app-open, rewarded, banner.
     */
    public void AdLoad(int adId) {
        MainThreadRunner.post(() -> {
            loadAd(adId);
        });
    }

    private void loadAd(int adId) {
        Log.d(TAG, SOpz5c9.SOpz5c9("") + adId);
        try {
            InterstitialAd normalAd = getInterstitialAd(adId);
            if (normalAd != null) {
                normalAd.load();
                return;
            }
            AppOpenAd appOpenAd = getAppOpenAd(adId);
            if (appOpenAd != null) {
                appOpenAd.load();
                return;
            }
            ActivityAdSession rewardedVideoAd = getRewardedAd(adId);
            if (rewardedVideoAd != null) {
                // Rewarded sessions are reloaded rather than loaded.
                rewardedVideoAd.reload();
                return;
            }
            NativeAdController bannerAdController = getBannerAd(adId);
            if (bannerAdController != null) {
                // For a banner, the load path calls reportShown instead of a load.
                bannerAdController.reportShown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs all four lookups before choosing, so each configured kind is built and cached as a side
     * effect, and the banner lookup can replace cachedBanner. Priority is interstitial, then
     * rewarded, then app-open.
     */
    public boolean CacheHad(int adId) {
        boolean hasCache = false;
        AdControllerBase normalAd = getInterstitialAd(adId);
        AdControllerBase rewardedVideoAd = getRewardedAd(adId);
        AdControllerBase appOpenAd = getAppOpenAd(adId);
        AdControllerBase bannerAd = getBannerAd(adId);
        if (normalAd != null) {
            hasCache = normalAd.hasCache();
        } else if (rewardedVideoAd != null) {
            hasCache = rewardedVideoAd.hasCache();
        } else if (appOpenAd != null) {
            hasCache = appOpenAd.hasCache();
        }else if (bannerAd != null) {
            // the banner is queried, but always reported as not cached
            bannerAd.hasCache();
        }
        Logger.info(TAG, SOpz5c9.SOpz5c9("") + adId + " " + hasCache);
        return hasCache;
    }

    /**
     * Always posts the change; the posted call does nothing until a banner controller is cached
     * and both banner views exist.
     */
    public void VisibleBannerSet(final boolean visible) {
        Logger.debug(TAG, SOpz5c9.SOpz5c9("") + visible);
        try {
            MainThreadRunner.post(() -> {
                setBannerVisible(visible);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBannerVisible(boolean visible) {
        if (cachedBanner == null || cachedBanner.second == null) return;
        if (bannerParent == null || adContainer == null) return;
        // GONE rather than INVISIBLE, so the hidden banner takes no layout space.
        bannerParent.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Ignores an empty key. A null extra becomes "" for most actions, but the original extra,
     * which may be null, is also passed on and used by the feedback and share actions.
     */
    public void pmuJ(String key, String extra) {
        if (TextUtils.isEmpty(key)) return;
        String finalExtra;
        if (extra == null) {
            finalExtra = "";
        } else {
            finalExtra = extra;
        }
        Logger.info(TAG, SOpz5c9.SOpz5c9("") + key + SOpz5c9.SOpz5c9("") + finalExtra);
        MainThreadRunner.post(() -> {
            dispatchUtilAction(key, finalExtra, extra);
        });
    }

    /**
     * Matches the key case-insensitively against fixed keys, and the first match wins; a key that
     * matches none does nothing.
     */
    private void dispatchUtilAction(String key, String extra, String query) {
        if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            DeviceUtils.openUrl(getContext(), extra);
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            DeviceUtils.openStorePage(getContext(), extra);
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            DeviceUtils.copyText(getContext(), extra);
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            DeviceUtils.openSettings(getContext());
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            DeviceUtils.sendFeedback(getContext(), query);
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {

        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            DeviceUtils.openRating(getContext());
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            DeviceUtils.shareText(getContext(), query);
        }
    }

    /**
     * Forwards only event ids 512 and 513; any other id is dropped silently. Each pair from the
     * params JSON is copied into the event before it is sent.
     */
    public void kcarT(int eventId, String eventName, String params) {
        if (eventId == 512 || eventId == 513) {
            Logger.info(TAG, SOpz5c9.SOpz5c9("") + eventName + SOpz5c9.SOpz5c9("") + params);
            EventBuilder builder = EventRegistry.getInstance().newEvent(eventId, eventName);
            Map<String, String> paramsMap = JsonUtils.toStringMap(params);
            if (!paramsMap.isEmpty()) {
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    builder.put(entry.getKey(), entry.getValue());
                }
            }
            builder.send();
        }
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(SOpz5c9.SOpz5c9(""), UnityAdBridge.class.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put(SOpz5c9.SOpz5c9(""), AdListener3.class.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put(SOpz5c9.SOpz5c9(""), AbListener.class.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put(SOpz5c9.SOpz5c9(""), NtpListener.class.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public int hashCode() {
        // Defers to Object's identity-based hash.
        return super.hashCode();
    }

    public void onDestroy() {

    }

    public void onCreate() {

    }

    public void onResume() {
        isActivityAlive();
    }

    /**
     * Returns 0 for an empty or unmatched key. The two AdReporter counts return directly, skipping
     * the final log line.
     */
    public int Intget(String str) {
        if (TextUtils.isEmpty(str)) return 0;
        int retValue = 0;
        if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            retValue = ScreenInfo.getHeight(getActivity());
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            return AdReporter.INSTANCE.getShowCount();
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            return AdReporter.INSTANCE.getClickCount();
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            retValue = PackageInfoHelper.getVersionCode(getContext(), getContext().getPackageName());
        }
        Logger.info(TAG, SOpz5c9.SOpz5c9("") + str + SOpz5c9.SOpz5c9("") + retValue);
        return retValue;
    }

    /**
     * Only one key is recognized; everything else returns 0. When the flag is set it returns the
     * device wall clock, otherwise the time from the A/B time sync.
     */
    public long Longget(String str) {
        if (TextUtils.isEmpty(str)) return 0;
        long retValue = 0;
        if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            if (FileFlagStore.isTrueKey(SOpz5c9.SOpz5c9(""))) {
                Logger.info(TAG, SOpz5c9.SOpz5c9(""));
                retValue = System.currentTimeMillis();
            } else {
                Logger.info(TAG, SOpz5c9.SOpz5c9(""));
                retValue = AbTestManager.getInstance().getTimeSync().getTime();
            }
        }
        Logger.info(TAG, SOpz5c9.SOpz5c9("") + str + SOpz5c9.SOpz5c9("") + retValue);
        return retValue;
    }

    /**
     * Returns "" for an empty key and normalizes a null or empty query to "". The query serves as
     * the config name in the A/B config branch and as the permission name in the permission
     * branch.
     */
    public String Stringget(String str, @Nullable String query) {
        if (TextUtils.isEmpty(str)) return "";
        String retValue = "";
        query = TextUtils.isEmpty(query) ? "" : query;
        if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            retValue = getAbTestValues();
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            retValue = DeviceUtils.getDeviceId(getContext());
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            retValue = DeviceInfo.getInstance(getContext()).getBrand();
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            retValue = DeviceInfo.getInstance(getContext()).getModel();
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            retValue = getAdvertisingId();
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            retValue = getCountryCode();
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            retValue = AbTestManager.getInstance().getGroupId();
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            retValue = getAppName();
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            retValue = DeviceUtils.getChannel(getContext());
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            // This branch returns early, skipping the final log line, and gives "" when the query
            // is empty or no config exists for it.
            if (TextUtils.isEmpty(query)) return "";
            Logger.info(TAG, SOpz5c9.SOpz5c9("") + query);
            JSONObject jsonObject = AbTestManager.getInstance().getConfig(query);
            if (jsonObject != null) {
                return jsonObject.toString();
            }
            return retValue;
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            retValue = DeviceUtils.getAndroidId(getContext());
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            retValue = LocaleInfo.from(getContext()).toString();
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            retValue = ConnectionInfo.getNetworkType(getContext());
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            retValue = DeviceUtils.getUserAgent(getContext());
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            retValue = PackageInfoHelper.getVersionName(getContext(), getContext().getPackageName());
        } else if (str.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            boolean hasPermission = DeviceUtils.hasPermission(getContext(), query);
            // The result is one of two fixed strings depending on whether the permission is held.
            retValue = SOpz5c9.SOpz5c9(hasPermission ? "" : "");
        }
        Logger.info(TAG, SOpz5c9.SOpz5c9("") + str + SOpz5c9.SOpz5c9("") + query + SOpz5c9.SOpz5c9("") + retValue);
        return retValue;
    }

    public void ObjectSet(String key, Object extra) {
        if (TextUtils.isEmpty(key)) return;
        if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            if (extra == null) {
            }
        }
    }

    /**
     * A null extra becomes "". value is true when extra matches either of two fixed strings,
     * ignoring case, and it feeds the music, sound and notification-enable keys. The consent and
     * notification keys use the raw extra.
     */
    public void ValKeySet(String key, String extra) {
        if (TextUtils.isEmpty(key)) return;
        if (extra == null) {
            extra = "";
        }
        Logger.info(TAG, SOpz5c9.SOpz5c9("") + key + SOpz5c9.SOpz5c9("") + extra);
        boolean value = extra.equalsIgnoreCase(SOpz5c9.SOpz5c9("")) || extra.equalsIgnoreCase(SOpz5c9.SOpz5c9(""));
        if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            AudioControl.setMusicEnabled(value);
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            AudioControl.setSoundEnabled(value);
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            applyConsent(extra);
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            try {
                JSONObject jsonObject = new JSONObject(extra);
                String ipCountry = jsonObject.optString(SOpz5c9.SOpz5c9(""), "");
                double latitude = jsonObject.optDouble(SOpz5c9.SOpz5c9(""), 0.0);
                jsonObject.optInt(SOpz5c9.SOpz5c9(""), 0);
                if (TextUtils.isEmpty(ipCountry) || latitude == 0) return;
            } catch (Throwable e) {
            }
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            Logger.error(TAG, SOpz5c9.SOpz5c9(""));
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            Logger.error(TAG, SOpz5c9.SOpz5c9(""));
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            DeviceUtils.saveValue(getContext(), extra);
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            try {
                NotificationServiceManager.INSTANCE.showNotification(getContext(), extra);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            // The retry count is read from the same JSON, defaulting to 0, and the full JSON
            // string is passed along; a malformed extra is printed and nothing is scheduled.
            try {
                JSONObject jsonObject = new JSONObject(extra);
                int retry = jsonObject.optInt(SOpz5c9.SOpz5c9(""), 0);
                NotificationServiceManager.INSTANCE.scheduleNotification(getContext(), retry, extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            NotificationServiceManager.INSTANCE.setEnabled(getContext(), value);
        }
    }

    /**
     * Ignores an empty key and otherwise handles it on the main thread.
     */
    public void nO(String key) {
        if (TextUtils.isEmpty(key)) return;
        MainThreadRunner.post(() -> {
            handleCloseAction(key);
        });
    }

    /**
     * One key closes the current activity through the tracker and also calls closePage when the
     * activity implements PageCloseable; another starts AdInitializer, ignoring any Throwable it
     * raises.
     */
    private void handleCloseAction(String key) {
        if (SOpz5c9.SOpz5c9("").equalsIgnoreCase(key)) {
            Logger.info(TAG, SOpz5c9.SOpz5c9(""));
            Activity activity = getActivity();
            ActivityTracker.getInstance().closeActivity(activity);
            if (activity instanceof PageCloseable) {
                ((PageCloseable) activity).closePage();
            }
        } else if (SOpz5c9.SOpz5c9("").equalsIgnoreCase(key)) {
            Logger.info(TAG, SOpz5c9.SOpz5c9(""));
            try {
                AdInitializer.start();
            } catch (Throwable th) {
            }
        } else if (SOpz5c9.SOpz5c9("").equalsIgnoreCase(key)) {

        } else if (SOpz5c9.SOpz5c9("").equalsIgnoreCase(key)) {

        }
    }

    /**
     * Holds the instance lock, the same one used by the ad lookups. It returns false for an empty
     * or unmatched key and when the initializer check throws.
     */
    public synchronized boolean sI(String key) {
        if (TextUtils.isEmpty(key)) return false;
        boolean result = false;
        if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            result = NetworkUtils.isConnected(getContext());
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            result = ActivityTracker.getInstance().isForeground();
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            result = PackageInfoHelper.isDebuggable(getContext());
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            result = AbTestManager.getInstance().getTimeSync().isSynced();
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            try {
                result = AdInitializer.isStarted();
            } catch (Throwable e) {
            }
        } else if (key.equalsIgnoreCase(SOpz5c9.SOpz5c9(""))) {
            result = DeviceUtils.isRooted(getContext());
        }
        Logger.info(TAG, SOpz5c9.SOpz5c9("") + key + SOpz5c9.SOpz5c9("") + result);
        return result;
    }

    /**
     * A blank consent string is not applied, but the value is logged either way; failures from
     * SdkHelper are printed, not thrown.
     */
    private void applyConsent(String consentString) {
        if (!StringHelper.isBlank(consentString)) {
            try {
                SdkHelper.getInstance().setConsent(getContext(), consentString);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        Logger.info(TAG, SOpz5c9.SOpz5c9("") + consentString);
    }

    /**
     * The request must be created first, because posting needs the id that createRequest returns.
     */
    private static void postAbRequest(String gameData) {
        int requestId = AbTestManager.getInstance().createRequest(gameData);
        AbTestManager.getInstance().postRequest(requestId);
    }

    /**
     * Posts a reload of the rewarded session only; ids without a rewarded config are ignored.
     */
    public void AdRewardLoad(final int adId) {
        Logger.debug(TAG, SOpz5c9.SOpz5c9("") + adId);
        MainThreadRunner.post(() -> {
            loadRewarded(adId);
        });
    }

    private void loadRewarded(int adId) {
        try {
            ActivityAdSession rewardedVideoAd = getRewardedAd(adId);
            if (rewardedVideoAd != null) {
                rewardedVideoAd.reload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns nothing, so the outcome reaches the caller only through the listener wrapper that
     * showRewarded attaches before calling reportWithParams.
     */
    public void AdRewardShow2Load(final int adId, final String extraParams, final AdListener3 listener) {
        Logger.debug(TAG, SOpz5c9.SOpz5c9("") + adId);
        MainThreadRunner.post(() -> {
            showRewarded(adId, listener, extraParams);
        });
    }

    private void showRewarded(int adId, AdListener3 adListener, String extraParams) {
        try {
            ActivityAdSession rewardedVideoAd = getRewardedAd(adId);
            if (rewardedVideoAd != null) {
                AdListenerWrapper wrapper = getListenerFor(adListener, adId);
                rewardedVideoAd.track(wrapper);
                Map<String, String> params = JsonUtils.toStringMap(extraParams);
                rewardedVideoAd.reportWithParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
