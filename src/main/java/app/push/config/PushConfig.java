/*
 * Holds the settings for the Umeng common-SDK init, which PushSdk.applyConfig reads through the
 * getters. The nested builder creates one instance at the start and writes its private fields
 * directly, which a nested class is allowed to do. build() returns that same object without
 * copying it or checking anything.
 */
package app.push.config;

import android.content.Context;

/**
 * 友盟推送初始化配置
 *
 */
public class PushConfig {
    private String appKey;                            //应用程序的key
    private String messageSecret;                           //应用程序的 秘钥
    private String channel;
    /**
     * Defaults to 1 unless the builder overrides it. applyConfig passes it as the push-type
     * argument to both UMConfigure.init overloads.
     */
    private int pushMode = 1;
    private boolean encryptEnabled;                     //是否开启加密模式
    private boolean logEnabled;                   //是否开启LOG模式
    /**
     * With the default false, appKey and channel from this object go to Umeng. With true, only
     * pushMode and messageSecret are used.
     */
    private boolean useFileConfig;                     //是否使用清单文件配置
    private Context context;

    public PushConfig(Context context) {
        this.context = context;
    }

    public String getChannel() {
        return channel;
    }

    public int getPushMode() {
        return pushMode;
    }

    public String getMessageSecret() {
        return messageSecret;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isUseFileConfig() {
        return useFileConfig;
    }

    public boolean isEncryptEnabled() {
        return encryptEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public static class PushConfigBuilder {

        /**
         * The single instance this builder mutates. Because build() returns it without a copy,
         * setters called after build() still change the object already returned.
         */
        PushConfig config;

        public PushConfigBuilder(Context context) {
            config = new PushConfig(context);
        }

        /**
         * No field is validated, so appKey, messageSecret and channel may come back null.
         */
        public PushConfig build() {
            return config;
        }

        public PushConfigBuilder setChannel(String channel) {
            config.channel = channel;
            return this;
        }
        public PushConfigBuilder setPushMode(int pushMode){
                config.pushMode = pushMode;
                return this;
        }
        /**
         * 是否开启加密模式
         */
        public PushConfigBuilder setEncryptEnabled(boolean encryptEnabled) {
            config.encryptEnabled = encryptEnabled;
            return this;
        }

        /**
         * 是否开启LOG模式
         */
        public PushConfigBuilder setLogEnabled(boolean logEnabled) {
            config.logEnabled = logEnabled;
            return this;
        }

        /**
         * 应用程序的key
         */
        public PushConfigBuilder setAppKey(String key) {
            config.appKey = key;
            return this;
        }

        /**
         * 应用秘钥
         */
        public PushConfigBuilder setMessageSecret(String secret) {
            config.messageSecret = secret;
            return this;
        }

        public PushConfigBuilder setUseFileConfig(boolean useFileConfig) {
            config.useFileConfig = useFileConfig;
            return this;
        }
    }
}
