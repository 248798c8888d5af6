/*
 * Builds ad analytics events and sends them, with request data carried in an Android Bundle. The
 * factory methods (newRequestEvent, createAdShowEvent, createBasicEvent) fill a fresh Bundle and
 * wrap it in a BundleBuilder. trackEvent and trackRequestEvent take such a Bundle and get an
 * EventBuilder from the EventRegistry singleton. They add fields from the SessionData singleton,
 * copy every Bundle entry, pass a digest of the Bundle to the EventDispatcher singleton, merge
 * optional extras, log the result and send it. getDuration reads timing back from that same
 * dispatcher, so both sides share its state.
 */
package unnamed

import android.os.Bundle

import com.bytedance.sdk.openadsdk.core.cache.StringFog

/**
 * 广告事件上报工具类
 * 提供广告事件的发送、跟踪和时长计算功能
 */
object AdEventReporter {

    /**
     * 添加会话参数
     * 从会话数据和请求参数中提取信息添加到事件构建器
     *
     * @param builder 事件构建器
     * @param request 请求参数
     */
    private fun addSessionParams(builder: EventBuilder, request: Bundle) {
        // Session values are read on every call, not cached, so each event carries the session and
        // app ids current at send time; these fields are added before the caller copies the
        // Bundle's own entries.
        val sessionData = SessionData.getInstance()

        // 添加会话ID
        builder.addParam(
            StringFog.decrypt(""),
            sessionData.getSessionId().toString()
        )
            // 添加应用ID
            .addParam(
                StringFog.decrypt(""),
                sessionData.getAppId()
            )
            .addParam(
                StringFog.decrypt(""),
                request.getString(StringFog.decrypt(""))
            )
            .addParam(
                StringFog.decrypt(""),
                request.getString(StringFog.decrypt(""))
            )
            // 添加广告类型（格式化为应用内特定的命名）
            .addParam(
                StringFog.decrypt(""),
                formatAdType(request.getString(StringFog.decrypt("")), builder.eventType())
            )
            .addParam(
                StringFog.decrypt(""),
                request.getString(StringFog.decrypt(""))
            )
            .addParam(
                StringFog.decrypt(""),
                request.getString(StringFog.decrypt(""))
            )
    }

    /**
     * 格式化广告类型名称
     * 将广告类型映射到应用内特定的命名
     *
     * @param adTypeName 原始广告类型名称
     * @param eventType 事件类型
     * @return 格式化后的广告类型名称
     */
    private fun formatAdType(adTypeName: String?, eventType: String): String {
        // The name comes from two choices: which of five known formats the input parses to, and
        // whether eventType equals one specific name for that format; for example a banner format
        // picks its first name only on that match and its second name otherwise.
        val formatType = AdFormatType.parse(adTypeName)

        // Branches are tested in order and the first matching format wins, so at most one pair of
        // names is consulted.
        return if (formatType == AdFormatType.banner()) {
            if (StringFog.decrypt("").equals(eventType)) StringFog.decrypt("") else StringFog.decrypt("")
        } else if (formatType == AdFormatType.interstitial()) {
            if (StringFog.decrypt("").equals(eventType)) StringFog.decrypt("") else StringFog.decrypt("")
        } else if (formatType == AdFormatType.rewarded()) {
            if (StringFog.decrypt("").equals(eventType)) StringFog.decrypt("") else StringFog.decrypt("")
        } else if (formatType == AdFormatType.nativeAd()) {
            if (StringFog.decrypt("").equals(eventType)) StringFog.decrypt("") else StringFog.decrypt("")
        } else if (formatType == AdFormatType.splash()) {
            if (StringFog.decrypt("").equals(eventType)) StringFog.decrypt("") else StringFog.decrypt("")
        } else {
            // Any parsed format that matches none of the five branches gets this single fallback
            // name, whatever the eventType is.
            StringFog.decrypt("")
        }
    }

    /**
     * 记录事件请求
     * 记录发送的事件数据到日志
     *
     * @param builder 事件构建器
     */
    private fun logRequest(builder: EventBuilder) {
        // This is called after every parameter and extra has been added and just before send, so
        // the logged dump shows the event as it is sent.
        Logger.log(StringFog.decrypt(""), builder.dump().toString())
    }

    /**
     * 记录特定参数到事件分发器
     * 用于记录特定名称和值的事件
     *
     * @param key 事件名称
     * @param value 事件值
     */
    private fun putKnownParam(key: String, value: String?) {
        // A null digest records nothing, so a Bundle that yields no digest leaves the dispatcher
        // unchanged.
        if (value == null) {
            return
        }

        // Only the listed keys are forwarded, and any other key is dropped without error; note
        // that record takes the value first and the key second.
        when (key) {
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt(""),
                -> EventDispatcher.getInstance().record(value, key)
        }
    }

    /**
     * 添加额外参数
     * 从会话数据和请求参数中提取信息添加到事件构建器
     *
     * @param builder 事件构建器
     * @param request 请求参数
     */
    private fun addExtraParams(builder: EventBuilder, request: Bundle) {
        // This matches addSessionParams except that the user id is added first, so events built
        // through trackRequestEvent also carry the user.
        val sessionData = SessionData.getInstance()

        // 添加用户ID
        builder.addParam(
            StringFog.decrypt(""),
            sessionData.getUserId()
        )
            // 添加会话ID
            .addParam(
                StringFog.decrypt(""),
                sessionData.getSessionId().toString()
            )
            // 添加应用ID
            .addParam(
                StringFog.decrypt(""),
                sessionData.getAppId()
            )
            .addParam(
                StringFog.decrypt(""),
                request.getString(StringFog.decrypt(""))
            )
            .addParam(
                StringFog.decrypt(""),
                request.getString(StringFog.decrypt(""))
            )
            // 添加广告类型（格式化为应用内特定的命名）
            .addParam(
                StringFog.decrypt(""),
                formatAdType(request.getString(StringFog.decrypt("")), builder.eventType())
            )
            .addParam(
                StringFog.decrypt(""),
                request.getString(StringFog.decrypt(""))
            )
            .addParam(
                StringFog.decrypt(""),
                request.getString(StringFog.decrypt(""))
            )
    }

    /**
     * 获取事件构建器
     * 从注册表获取事件构建器
     *
     * @param eventType 事件类型
     * @return 事件构建器
     */
    private fun obtainTracker(eventType: String): EventBuilder {
        // trackRequestEvent gets its builder through obtain, while trackEvent uses find via
        // findTracker; any difference between the two is decided inside EventRegistry.
        val registry = EventRegistry.getInstance()
        return registry.obtain(eventType)
    }

    /**
     * 查找事件构建器
     * 从注册表查找事件构建器
     *
     * @param eventType 事件类型
     * @return 事件构建器
     */
    private fun findTracker(eventType: String): EventBuilder {
        val registry = EventRegistry.getInstance()
        return registry.find(eventType)
    }

    /**
     * 获取事件持续时间
     *
     * @param adUnitId 广告单元ID
     * @param distributeType 额外字段名称
     * @return 持续时间
     */
    fun getDuration(adUnitId: String, distributeType: String): Long {
        // Results are keyed by both the ad unit id and distributeType, so the same ad unit can
        // hold separate durations for different distribute types.
        val dispatcher = EventDispatcher.getInstance()
        return dispatcher.duration(adUnitId, distributeType)
    }

    /**
     * 跟踪事件
     *
     * @param action 事件类型
     * @param event 请求参数
     * @param extras 额外选项
     */
    fun trackEvent(
        action: String,
        event: Bundle,
        extras: Map<String, Any?>? = null
    ) {
        val eventType = action
        val request = event
        val options = extras
        // The builder is looked up by the action string, and the same string later decides whether
        // putKnownParam records anything.
        val builder = findTracker(eventType)

        // 添加会话参数
        addSessionParams(builder, request)

        // 添加请求中的所有参数
        for (key in request.keySet()) {
            // Every value is stored as text; a null entry becomes the string "null" through
            // Kotlin's Any?.toString(), and nested objects use their own toString form.
            builder.addParam(key, request.get(key).toString())
        }

        // 记录特定参数
        putKnownParam(eventType, BundleDigest.digest(StringFog.decrypt(""), request))

        // 添加额外选项
        if (options != null) {
            // Extras are merged after the Bundle entries, so they come last in the builder's
            // parameter list.
            builder.addParams(options)

            // One option is read out and written again under a second key as a string, but only
            // when it is present and not null.
            if (options[StringFog.decrypt("")] != null) {
                builder.addParam(
                    StringFog.decrypt(""),
                    options[StringFog.decrypt("")].toString()
                )
            }
        }

        // 记录请求
        logRequest(builder)

        // 发送事件
        builder.send()
    }

    /**
     * 跟踪请求事件
     *
     * @param action 事件类型
     * @param event 请求参数
     * @param extras 额外选项
     */
    fun trackRequestEvent(
        action: String,
        event: Bundle,
        extras: Map<String, Any?>? = null
    ) {
        val eventType = action
        val request = event
        val options = extras
        // Apart from using obtain instead of find and addExtraParams instead of addSessionParams,
        // the steps below repeat trackEvent one for one.
        val builder = obtainTracker(eventType)

        // 添加额外参数
        addExtraParams(builder, request)

        // 添加请求中的所有参数
        for (key in request.keySet()) {
            builder.addParam(key, request.get(key).toString())
        }

        // 记录特定参数
        putKnownParam(eventType, BundleDigest.digest(StringFog.decrypt(""), request))

        // 添加额外选项
        if (options != null) {
            builder.addParams(options)

            if (options[StringFog.decrypt("")] != null) {
                builder.addParam(
                    StringFog.decrypt(""),
                    options[StringFog.decrypt("")].toString()
                )
            }
        }

        // 记录请求
        logRequest(builder)

        // 发送事件
        builder.send()
    }

    /**
     * 创建请求事件
     * 创建一个带有基本请求参数的包构建器
     *
     * @param eventType 事件类型
     * @param formatType 广告格式类型
     * @param adUnitId 广告单元ID
     * @param requestId 请求ID
     * @param adTag 广告标签
     * @return 包构建器
     */
    fun newRequestEvent(
        eventType: String,
        formatType: AdFormatType,
        adUnitId: String,
        requestId: String,
        adTag: String? = null
    ): BundleBuilder {
        // Each call fills its own new Bundle, so returned builders never share state; a null adTag
        // is stored as an explicit null entry.
        val params = Bundle()

        // 添加事件类型
        params.putString(
            StringFog.decrypt(""),
            eventType
        )

        // 添加广告格式类型
        params.putString(
            StringFog.decrypt(""),
            formatType.typeName()
        )

        // 添加广告单元ID
        params.putString(
            StringFog.decrypt(""),
            adUnitId
        )

        // 添加请求ID
        params.putString(
            StringFog.decrypt(""),
            requestId
        )

        // 添加广告标签
        params.putString(
            StringFog.decrypt(""),
            adTag
        )

        return BundleBuilder(params)
    }

    /**
     * 创建广告展示事件
     * 创建一个带有广告展示参数的包构建器
     *
     * @param eventType 事件类型
     * @param request 请求参数
     * @return 包构建器
     */
    fun createAdShowEvent(eventType: String, request: AdRequest): BundleBuilder {
        // Five base fields are written before the event-specific bundle is looked up, so they are
        // present even when that lookup finds nothing.
        val params = Bundle()

        // 添加广告单元ID
        params.putString(
            StringFog.decrypt(""),
            request.getAdUnitId()
        )

        // 添加广告格式类型
        params.putString(
            StringFog.decrypt(""),
            request.getAdFormat().typeName()
        )

        // 添加广告标签
        params.putString(
            StringFog.decrypt(""),
            request.getAdTag()
        )

        // 添加请求ID
        params.putString(
            StringFog.decrypt(""),
            request.getRequestId()
        )

        // 获取事件包（可能为空）
        val eventBundle = request.getBundle(eventType)

        // 添加事件类型
        params.putString(
            StringFog.decrypt(""),
            eventType
        )

        // 添加事件类别
        params.putString(
            StringFog.decrypt(""),
            eventBundle?.category
        )

        // The BundleBuilder is created before the payload is merged, so payload entries are added
        // on top of the fields already written.
        val builder = BundleBuilder(params)
        // 添加事件参数
        builder.putAll(eventBundle?.payload)

        return builder
    }

    /**
     * 创建基本事件
     * 创建一个带有基本事件参数的包构建器
     *
     * @param eventType 事件类型
     * @param formatType 广告格式类型
     * @return 包构建器
     */
    fun createBasicEvent(eventType: String, formatType: AdFormatType): BundleBuilder {
        // This carries only the event type and format name; callers add anything else through the
        // returned BundleBuilder.
        val params = Bundle()

        // 添加事件类型
        params.putString(
            StringFog.decrypt(""),
            eventType
        )

        // 添加广告格式类型
        params.putString(
            StringFog.decrypt(""),
            formatType.typeName()
        )

        return BundleBuilder(params)
    }
}
