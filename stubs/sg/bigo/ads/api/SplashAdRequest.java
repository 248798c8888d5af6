// Stand-in for the Bigo Ads SDK splash ad request (sg.bigo.ads.api.SplashAdRequest) and its Builder.
package sg.bigo.ads.api;

public class SplashAdRequest {
    private final String slotId;
    private final int appLogo;
    private final String appName;

    private SplashAdRequest(Builder builder) {
        this.slotId = builder.slotId;
        this.appLogo = builder.appLogo;
        this.appName = builder.appName;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getAppLogo() {
        return appLogo;
    }

    public String getAppName() {
        return appName;
    }

    public static final class Builder {
        private String slotId;
        private int appLogo;
        private String appName;

        public Builder withSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder withAppLogo(int appLogo) {
            this.appLogo = appLogo;
            return this;
        }

        public Builder withAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public SplashAdRequest build() {
            return new SplashAdRequest(this);
        }
    }
}
