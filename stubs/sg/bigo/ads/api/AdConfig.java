// Stand-in for the Bigo Ads SDK init configuration (sg.bigo.ads.api.AdConfig) and its Builder.
package sg.bigo.ads.api;

public final class AdConfig {
    private final String appId;
    private final boolean debug;
    private final String channel;

    private AdConfig(Builder builder) {
        this.appId = builder.appId;
        this.debug = builder.debug;
        this.channel = builder.channel;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        return "AdConfig{appId=" + appId + ", debug=" + debug + ", channel=" + channel + "}";
    }

    public static final class Builder {
        private String appId;
        private boolean debug;
        private String channel;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
