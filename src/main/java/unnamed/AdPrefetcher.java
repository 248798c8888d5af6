/*
 * Fetches ad data for configured slot ids, hands parsed results to AdDataParser, and falls back to
 * the last saved response when a reply lacks its data field or a request fails. init must run
 * first: it sets the context, store and config, and starts a prefetch when the app version has
 * risen. Requests go through sendRequest to a PrefetchRequest whose callback is this object, so
 * results return through onResult into handleResponse and handleData, and errors go to onFailure.
 * The static isLoading flag is shared state, and handlingCached stops onFailure from replaying the
 * cache more than once.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.cache.StringFog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*** 广告预加载模块 */

public class AdPrefetcher implements ResultCallback {
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///// Constants /////
    private static final String cacheKey = StringFog.decrypt("");
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///// Static fields /////
    public static boolean isLoading = false;
    /**
     * Created eagerly, but context, store and adConfig stay null until init is called.
     */
    public static AdPrefetcher instance = new AdPrefetcher();
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///// Private fields /////
    // context.
    private Context context;
    // cache storage interface.
    private KeyValueStore store;
    // 预加载配置.
    private PrefetchConfig adConfig;
    // true while the cached response is being handled: its failure must not fall back to it again.
    private boolean handlingCached;
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///// Private methods /////
    /*** 请求预加载组广告 */
    private void requestPrefetch() {
        // adConfig is not null-checked here; startPrefetch only schedules this call after checking
        // that the slot id list is non-empty.
        sendRequest(adConfig.slotIds, true);
    }
    
    /*** 发送预请求 */
    private void sendRequest(int[] slotIds, boolean isPrefetch) {
        // 有网络才请求
        if (NetworkUtils.isNetworkAvailable(context)) {
            // 创建预加载请求.
            PrefetchRequest preLoadTask = new PrefetchRequest(context);
            // Passing this as the callback routes every outcome back into onResult or onFailure.
            preLoadTask.setSlotIds(slotIds).setPrefetch(isPrefetch).setCallback(this);
            Logger.debug(StringFog.decrypt(""), StringFog.decrypt("") + isPrefetch);
            preLoadTask.execute();
        } else {
            // 无网络，重置加载状态.
            isLoading = false;
            // Without a network no callback fires, so the cached-response fallback in onFailure is
            // not attempted on this path.
            Logger.debug(StringFog.decrypt(""), StringFog.decrypt(""));
            ErrorReporter.report(StringFog.decrypt(""));
        }
    }
    
    /*** 请求某个广告位的广告数据 */
    private void requestById(int slotId) {
        // A single-slot request is sent with the prefetch flag false.
        sendRequest(new int[]{slotId}, false);
    }
    
    /*** 判断版本号是否有升级，并保存当前版本号. */
    private boolean isVersionUpgraded(Context context) {
        // 当前版本号
        int curVersionCode = PackageInfoHelper.getVersionCode(context, context.getPackageName());
        // 上次启动时版本号
        int lastVersionCode = this.store.getInt(cacheKey, curVersionCode);
        // 更新版本号
        this.store.putInt(cacheKey, curVersionCode);
        // 判断版本号是否有升级
        return curVersionCode > lastVersionCode;
    }
    
    /*** 处理预加载广告接口response. */
    private void handleResponse(String response, List<Integer> ids, boolean isRetry, final boolean isCache) {
        JSONObject objAllJson;
        try {
            // A response that is not valid JSON lands in the catch below and is reported through
            // onFailure.
            objAllJson = new JSONObject(response);
            
            // 顶级解析.
            final String topCode = objAllJson.optString(StringFog.decrypt(""));
            // Read before any fallback, so a cached response can later be stamped with the current
            // response's server time.
            final long curSystemTime = objAllJson.optLong(StringFog.decrypt(""), 0);
            // 时间校准.
            ServerTimeSync.sync(objAllJson.optString(StringFog.decrypt("")));
            
            // 若存在数据字段，则保存整个响应，供请求失败时使用.
            String freshData = objAllJson.optString(StringFog.decrypt(""));
            
            // Only a response that has a data field is saved, so the responses saved here are
            // usable as a fallback.
            if (!TextUtils.isEmpty(freshData)) {
                ResponseCache.getInstance().save(response);
                Logger.info(StringFog.decrypt(""), StringFog.decrypt("") + response);
            }
            
            String dataStr = freshData;
            // 若当前响应没有数据字段，则取保存下来的上次响应.
            if (TextUtils.isEmpty(freshData)) {
                Logger.warn(StringFog.decrypt(""), StringFog.decrypt("") + topCode + StringFog.decrypt(""));
                // If the cached text fails to parse, the exception is swallowed: objAllJson stays
                // the current response and dataStr stays empty, so handleData's parse of the empty
                // string fails and reports through onFailure.
                String cachedResponse = ResponseCache.getInstance().load();
                boolean isFallback = false;
                
                try {
                    objAllJson = new JSONObject(cachedResponse);
                    if (!isCache) {
                        // Only a live response overwrites the cached copy's time field, and this
                        // changes only the in-memory object, not the stored text.
                        objAllJson.put(StringFog.decrypt(""), curSystemTime);
                    }
                    dataStr = objAllJson.optString(StringFog.decrypt(""));
                    // isFallback is true only when a live response fell back to the cache; when
                    // the cache itself is being replayed it stays false.
                    isFallback = !isCache;
                    Logger.warn(StringFog.decrypt(""), StringFog.decrypt("") + dataStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                handleData(objAllJson, dataStr, ids, isRetry, isFallback, isCache);
                // Returning here stops handleData from running a second time on the same response.
                return;
            }
            
            handleData(objAllJson, dataStr, ids, isRetry, false, isCache);
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure("", ids, isRetry, StringFog.decrypt(""));
        }
    }
    
    /*** 解析数据字段并交给广告解析器. */
    private void handleData(JSONObject objAllJson, String dataStr, List<Integer> ids, boolean isRetry, boolean isFallback, boolean isCache) {
        // A response whose code is not the success value is dropped silently: nothing is parsed or
        // reported, and isLoading is unchanged.
        if (isSuccessResponse(objAllJson)) {
            if (!isCache) {
                // 将返回的上次广告加载的时间保存下来.
                reportTimestamp(objAllJson);
            }
            
            try {
                // The data field holds a JSON document as a string, which is parsed again here.
                objAllJson = new JSONObject(dataStr);
                // -2 is the value reported when the nested object has no return code.
                int topRetCode = objAllJson.optInt(StringFog.decrypt(""), -2);
                Logger.info(StringFog.decrypt(""), StringFog.decrypt("") + topRetCode);
                PrefetchReporter.reportRetCode(topRetCode);
                // 解析data，若为空，则直接返回，上报请求错误.
                JSONArray dataArr = objAllJson.optJSONArray(StringFog.decrypt(""));
                // A missing or empty array counts as a failure, and that failure may trigger a
                // cache replay in onFailure.
                if (dataArr == null || dataArr.length() == 0) {
                    onFailure("", ids, isRetry, StringFog.decrypt(""));
                    return;
                }
                // 解析实际返回数据
                AdDataParser.getInstance().parse(this.context, objAllJson, isRetry, isFallback, isCache);
                
                if (!isCache) {
                    // isLoading becomes true only after a live response reaches the parser, never
                    // for a cached replay.
                    isLoading = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure("", ids, isRetry, StringFog.decrypt(""));
            }
        }
    }
    
    /*** 判断服务器返回内容信息是否合法. */
    private boolean isSuccessResponse(JSONObject jsonObject) {
        // A null object is treated as a failed response.
        if (jsonObject != null) {
            String code = jsonObject.optString(StringFog.decrypt(""));
            return TextUtils.equals(StringFog.decrypt(""), code);
        }
        return false;
    }
    
    /*** 记录上次广告加载的时间 */
    private void reportTimestamp(JSONObject res) {
        // A missing time field is recorded as 0.
        long lastAdLoadTime = res.optLong(StringFog.decrypt(""), 0);
        AdLoadStats.INSTANCE.setLastLoadTime(lastAdLoadTime);
    }
    
    /*** 提示toast */
    private void showToast(String msg) {
        Toast.makeText(context, StringFog.decrypt("") + msg, Toast.LENGTH_SHORT).show();
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///// Public methods /////
    public void init(Context context, KeyValueStore store) {
        // The context stored here is later used for the network check, the requests and the
        // toasts.
        this.store = store;
        this.context = context;
        // 获取预加载配置.
        adConfig = PrefetchConfig.load(context);
        // 判断版本号是否有升级，若有，则发起一次预加载广告的网络请求.
        if (isVersionUpgraded(context)) {
            // Reached only when the stored version is lower than the current one. A first launch
            // with nothing stored reads the current code as the default, so it does not count as
            // an upgrade.
            Logger.warn(StringFog.decrypt(""), StringFog.decrypt(""));
            startPrefetch();
        }
    }
    
    /*** 发起预加载广告的网络请求. */
    public void startPrefetch() {
        // A null or empty slot list means no request is scheduled.
        if (adConfig != null && adConfig.slotIds != null && adConfig.slotIds.length != 0) {
            MainThreadRunner.execute(this::requestPrefetch);
        }
    }
    
    /*** 发起获取指定广告位广告数据的异步网络请求. */
    public void requestByIdAsync(final int slotId) {
        MainThreadRunner.execute(() -> {
            requestById(slotId);
        });
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///// ResultCallback callback /////
    @Override
    public void onResult(String resJson, List<Integer> ids, boolean isRetry) {
        // An empty result is ignored: no failure is reported and no cache fallback runs.
        if (TextUtils.isEmpty(resJson)) {
            return;
        }
        Logger.infoWithData(StringFog.decrypt(""), StringFog.decrypt(""), resJson);
        handleResponse(resJson, ids, isRetry, false);
    }
    
    /**
     * Also called from handleResponse and handleData on parse or content errors, not only from
     * PrefetchRequest.
     */
    @Override
    public void onFailure(String msg, List<Integer> slotIds, boolean isRetry, String errorMsg) {
        //上报错误原因
        if (slotIds != null) {
            // Every index is written, so the reverse loop gives the same order as the list.
            int[] slotIdsArr = new int[slotIds.size()];
            for (int i = slotIds.size() - 1; i >= 0; i--)
                slotIdsArr[i] = slotIds.get(i);
            PrefetchReporter.reportFailure(msg, Arrays.toString(slotIdsArr), errorMsg);
        }
        // The toast must be posted to the UI thread because this callback may run on another
        // thread.
        if (Logger.isDebugEnabled()) {
            Logger.errorWithData(StringFog.decrypt(""), StringFog.decrypt(""), msg);
            MainThreadRunner.runOnUiThread(() -> showToast(msg));
        }
        isLoading = false;
        
        Logger.verbose(StringFog.decrypt(""), StringFog.decrypt(""));
        final String cached = ResponseCache.getInstance().load();
        // Example: a live request fails, so the cache is replayed with handlingCached set to true.
        // If its data array is empty, handleData calls onFailure again, which now takes the else
        // branch and stops.
        if (!TextUtils.isEmpty(cached) && !handlingCached) {
            Logger.verbose(StringFog.decrypt(""), StringFog.decrypt(""));
            handlingCached = true;
            try {
                handleResponse(cached, slotIds, false, true);
            } finally {
                // Reset in finally so that a runtime exception during the replay does not block
                // later fallbacks.
                handlingCached = false;
            }
        } else {
            Logger.verbose(StringFog.decrypt(""), StringFog.decrypt(""));
        }
    }
}
