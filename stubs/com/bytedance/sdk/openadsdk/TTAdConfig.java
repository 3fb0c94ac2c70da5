// Stands in for the CSJ (Pangle) ad SDK's set-up options.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    String appId;
    String appName;
    boolean useTextureView;
    boolean allowShowPageWhenScreenLock;
    boolean debug;
    boolean supportMultiProcess;
    boolean allowShowNotify;
    int[] directDownloadNetworkType;
    TTCustomUI customUI;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            config.useTextureView = useTextureView;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            config.allowShowPageWhenScreenLock = allow;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            config.supportMultiProcess = support;
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            config.directDownloadNetworkType = networkTypes;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            config.allowShowNotify = allow;
            return this;
        }

        public Builder customUI(TTCustomUI customUI) {
            config.customUI = customUI;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
