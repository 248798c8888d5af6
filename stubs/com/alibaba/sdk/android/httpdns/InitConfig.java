// Stand-in for Alibaba Cloud HTTPDNS SDK's InitConfig: per-account settings registered before HttpDns.getService.
package com.alibaba.sdk.android.httpdns;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stub stores enableHttps and enableCacheIp but never reads them. Queries are not switched to
 * HTTPS, and nothing is persisted between runs, unlike the real SDK when these are set.
 */
public final class InitConfig {
    private static final Map<String, InitConfig> CONFIGS = new ConcurrentHashMap<>();
    private static final InitConfig DEFAULT = new Builder().build();

    final boolean enableHttps;
    final int timeoutMillis;
    final boolean enableCacheIp;
    final boolean enableExpiredIp;

    private InitConfig(Builder builder) {
        enableHttps = builder.enableHttps;
        timeoutMillis = builder.timeoutMillis;
        enableCacheIp = builder.enableCacheIp;
        enableExpiredIp = builder.enableExpiredIp;
    }

    static InitConfig forAccount(String accountId) {
        InitConfig config = accountId == null ? null : CONFIGS.get(accountId);
        return config != null ? config : DEFAULT;
    }

    public static final class Builder {
        private boolean enableHttps;
        private int timeoutMillis = 2000;
        private boolean enableCacheIp;
        private boolean enableExpiredIp;

        public Builder setEnableHttps(boolean enableHttps) {
            this.enableHttps = enableHttps;
            return this;
        }

        public Builder setTimeout(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder setEnableCacheIp(boolean enableCacheIp) {
            this.enableCacheIp = enableCacheIp;
            return this;
        }

        public Builder setEnableExpiredIp(boolean enableExpiredIp) {
            this.enableExpiredIp = enableExpiredIp;
            return this;
        }

        /** Registers these settings for the account; services obtained for it afterwards use them. */
        public InitConfig buildFor(String accountId) {
            InitConfig config = build();
            if (accountId != null) {
                CONFIGS.put(accountId, config);
            }
            return config;
        }

        private InitConfig build() {
            return new InitConfig(this);
        }
    }
}
