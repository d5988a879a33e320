package app.push.config2;

import app.push.api.ResultCallback;

/**
 * Process-wide push timing, credentials and result callback; the constructor is private, so every
 * reader shares the one object from getInstance.
 */
public class PushConfig {
    /**
     * Event names equal to the two ResultCallback method names.
     */
    public static final String SUCCESS_EVENT = "onSuccess";
    public static final String ERROR_EVENT = "onError";
    /**
     * The long fields below start at -1, equal to this constant, so an unset value differs from an
     * explicit 0.
     */
    public static final long UNSET_VALUE = -1L;

    private String appKey;
    private String appSecret;
    private long startTime = UNSET_VALUE;
    private long timeout = UNSET_VALUE;
    private long expireTime = UNSET_VALUE;
    private long delay = UNSET_VALUE;
    private String pushToken;
    private String userAlias;
    private long interval = UNSET_VALUE;
    private ResultCallback callback;
    private String channelId;

    private static PushConfig instance;


    private PushConfig() {
    }

    /**
     * Created lazily on first use; the second null check inside the lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static PushConfig getInstance() {
        if (instance == null) {
            synchronized (PushConfig.class) {
                if (instance == null) {
                    instance = new PushConfig();
                }
            }
        }
        return instance;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public long getDelay() {
        return delay;
    }

    public String getPushToken() {
        return pushToken;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public long getInterval() {
        return interval;
    }

    public String getChannelId() {
        return channelId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Every builder writes into the same singleton, so two builders overwrite each other's values.
     * appKey, appSecret, pushToken, userAlias and channelId have no builder method and must be set
     * on the instance.
     */
    public static class PushConfigBuilder {
        private PushConfig config;

        public PushConfigBuilder() {
            config = PushConfig.getInstance();
        }

        /**
         * Returns the shared instance, not a copy; later setter calls change what earlier callers
         * already hold.
         */
        public PushConfig build() {
            return config;
        }

        public PushConfigBuilder setTimeout(long timeout) {
            config.setTimeout(timeout);
            return this;
        }

        public PushConfigBuilder setExpireTime(long expireTime) {
            config.setExpireTime(expireTime);
            return this;
        }

        public PushConfigBuilder setDelay(long delay) {
            config.setDelay(delay);
            return this;
        }

        public PushConfigBuilder setCallback(ResultCallback callback) {
            config.setCallback(callback);
            return this;
        }

        public PushConfigBuilder setInterval(long interval) {
            config.setInterval(interval);
            return this;
        }

        public PushConfigBuilder setStartTime(long startTime) {
            config.setStartTime(startTime);
            return this;
        }

    }

}
