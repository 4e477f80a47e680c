package com.iflytek.drip;

/**
 * Stand-in for the iFlytek payment SDK's settings: the WeChat Pay app and partner ids and the debug switch,
 * made with {@link Builder}.
 */
public class DripPayConfig {

    final String wxAppId;
    final String wxPartnerId;
    final boolean debugMode;

    private DripPayConfig(Builder builder) {
        this.wxAppId = builder.wxAppId;
        this.wxPartnerId = builder.wxPartnerId;
        this.debugMode = builder.debugMode;
    }

    public static class Builder {

        private String wxAppId;
        private String wxPartnerId;
        private boolean debugMode;

        public Builder setWxAppId(String wxAppId) {
            this.wxAppId = wxAppId;
            return this;
        }

        public Builder setWxPartnerId(String wxPartnerId) {
            this.wxPartnerId = wxPartnerId;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public DripPayConfig build() {
            return new DripPayConfig(this);
        }
    }
}
