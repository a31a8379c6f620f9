/*
 * Holds the settings given to CoinSdk.init in final fields that are copied once from a Builder
 * whose setters each return the builder for chaining. If a setter is never called, its string
 * stays empty and debug stays false.
 */
package coin.sdk;

/**
 * The settings the app hands to CoinSdk.init; built through {@link Builder}.
 */
public class SdkConfig {
    public final boolean debug;
    public final String channel;
    public final String appKey;
    public final String appId;
    public final String shuzilmKey;

    /**
     * Copies the builder's values at build time, so later builder calls do not change a config
     * that was already built.
     */
    private SdkConfig(Builder b) {
        debug = b.debug;
        channel = b.channel;
        appKey = b.appKey;
        appId = b.appId;
        shuzilmKey = b.shuzilmKey;
    }

    public static class Builder {
        private boolean debug;
        private String channel = "";
        private String appKey = "";
        private String appId = "";
        private String shuzilmKey = "";

        public Builder debug(boolean debug) { this.debug = debug; return this; }

        public Builder channel(String channel) { this.channel = channel; return this; }

        public Builder appKey(String appKey) { this.appKey = appKey; return this; }

        public Builder appId(String appId) { this.appId = appId; return this; }

        public Builder shuzilmKey(String shuzilmKey) { this.shuzilmKey = shuzilmKey; return this; }

        /**
         * Each call makes a new config, so one builder can produce several.
         */
        public SdkConfig build() { return new SdkConfig(this); }
    }
}
