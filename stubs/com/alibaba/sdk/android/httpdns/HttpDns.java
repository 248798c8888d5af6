// Stand-in for Alibaba Cloud HTTPDNS SDK's HttpDns entry point: one resolving service per account.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HttpDns {
    private static final Map<String, HttpDnsService> SERVICES = new ConcurrentHashMap<>();

    private HttpDns() {
    }

    /** The service for the account; it resolves only when the account id and secret are non-empty. */
    public static HttpDnsService getService(Context context, String accountId, String secretKey) {
        String account = accountId == null ? "" : accountId;
        boolean enabled = !account.isEmpty() && secretKey != null && !secretKey.isEmpty();
        return SERVICES.computeIfAbsent(account + '\n' + enabled,
                key -> new HttpDnsService(InitConfig.forAccount(account), enabled));
    }
}
