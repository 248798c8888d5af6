// Stand-in for the Pangle SDK init configuration (com.bytedance.sdk.openadsdk.TTAdConfig) and its Builder.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private final String appId;
    private final int appIcon;
    private final int debugLog;
    private final boolean supportMultiProcess;
    private final int coppa;

    private TTAdConfig(Builder builder) {
        this.appId = builder.appId;
        this.appIcon = builder.appIcon;
        this.debugLog = builder.debugLog;
        this.supportMultiProcess = builder.supportMultiProcess;
        this.coppa = builder.coppa;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        return "TTAdConfig{appId=" + appId + ", appIcon=" + appIcon + ", debugLog=" + debugLog
                + ", supportMultiProcess=" + supportMultiProcess + ", coppa=" + coppa + "}";
    }

    public static class Builder {
        private String appId;
        private int appIcon;
        private int debugLog;
        private boolean supportMultiProcess;
        private int coppa;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appIcon(int appIcon) {
            this.appIcon = appIcon;
            return this;
        }

        public Builder debugLog(int debugLog) {
            this.debugLog = debugLog;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public Builder coppa(int coppa) {
            this.coppa = coppa;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
