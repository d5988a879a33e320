/*
 * Holds one process-wide record of each vendor's push token and IM business id, plus a
 * ResultCallback, reached through the lazily created object from getInstance. Business ids start
 * at UNSET_VALUE and tokens at null until a setter runs, so -1 and null mean not yet configured.
 * PushConfigBuilder is only a chained front over that same object: build returns the singleton,
 * not a copy, and values set earlier stay unless overwritten. The getters and setters do no
 * checking, so any long or string, including null, is stored as given.
 */
package app.push.config2;

import app.push.api.ResultCallback;

/**
 * Process-wide vendor push tokens, the IM business id of each vendor and the result callback; the
 * constructor is private, so every reader shares the one object from getInstance.
 */
public class PushConfig {
    /**
     * These two strings equal the names of ResultCallback's methods, onSuccess and onError.
     */
    public static final String SUCCESS_EVENT = "onSuccess";
    public static final String ERROR_EVENT = "onError";
    /**
     * Starting value of every business id field; passing -1 to a setter later looks the same as
     * never having set it.
     */
    public static final long UNSET_VALUE = -1L;

    /**
     * Token fields have no initializer, so each reads null until its setter runs.
     */
    private String xiaomiToken;
    private String huaweiToken;
    private long xiaomiBusinessId = UNSET_VALUE;
    private long huaweiBusinessId = UNSET_VALUE;
    private long meizuBusinessId = UNSET_VALUE;
    private long oppoBusinessId = UNSET_VALUE;
    private String oppoToken;
    private String meizuToken;
    private long vivoBusinessId = UNSET_VALUE;
    /**
     * Only one callback is kept; setting another replaces the old one for every reader of the
     * singleton.
     */
    private ResultCallback callback;
    private String vivoToken;

    /**
     * Created on the first getInstance call and never reset by this class.
     */
    private static PushConfig instance;


    private PushConfig() {
    }

    /**
     * The outer null check skips the lock once the object exists; only the first calls contend for
     * it.
     */
    public static PushConfig getInstance() {
        if (instance == null) {
            synchronized (PushConfig.class) {
                // Re-checked under the lock so a thread that waited there does not replace an
                // object another thread just created.
                if (instance == null) {
                    instance = new PushConfig();
                }
            }
        }
        return instance;
    }

    public long getHuaweiBusinessId() {
        return huaweiBusinessId;
    }

    public String getHuaweiToken() {
        return huaweiToken;
    }

    public long getMeizuBusinessId() {
        return meizuBusinessId;
    }

    public String getMeizuToken() {
        return meizuToken;
    }

    public long getOppoBusinessId() {
        return oppoBusinessId;
    }

    public String getOppoToken() {
        return oppoToken;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public long getVivoBusinessId() {
        return vivoBusinessId;
    }

    public String getVivoToken() {
        return vivoToken;
    }

    public long getXiaomiBusinessId() {
        return xiaomiBusinessId;
    }

    public String getXiaomiToken() {
        return xiaomiToken;
    }

    public void setHuaweiBusinessId(long huaweiBusinessId) {
        this.huaweiBusinessId = huaweiBusinessId;
    }

    public void setHuaweiToken(String huaweiToken) {
        this.huaweiToken = huaweiToken;
    }

    public void setMeizuBusinessId(long meizuBusinessId) {
        this.meizuBusinessId = meizuBusinessId;
    }

    public void setMeizuToken(String meizuToken) {
        this.meizuToken = meizuToken;
    }

    public void setOppoBusinessId(long oppoBusinessId) {
        this.oppoBusinessId = oppoBusinessId;
    }

    public void setOppoToken(String oppoToken) {
        this.oppoToken = oppoToken;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setVivoBusinessId(long vivoBusinessId) {
        this.vivoBusinessId = vivoBusinessId;
    }

    public void setVivoToken(String vivoToken) {
        this.vivoToken = vivoToken;
    }

    public void setXiaomiBusinessId(long xiaomiBusinessId) {
        this.xiaomiBusinessId = xiaomiBusinessId;
    }

    public void setXiaomiToken(String xiaomiToken) {
        this.xiaomiToken = xiaomiToken;
    }

    /**
     * Every builder writes into the same singleton, so two builders overwrite each other's values.
     * xiaomiToken, huaweiToken, oppoToken, meizuToken and vivoToken have no builder method and must
     * be set on the instance.
     */
    public static class PushConfigBuilder {
        private PushConfig config;

        /**
         * Takes the shared instance rather than a new object, so each setter here changes what
         * every getInstance caller sees at once, even before build.
         */
        public PushConfigBuilder() {
            config = PushConfig.getInstance();
        }

        /**
         * Returns the singleton itself; two builds, or two builders, give the same object.
         */
        public PushConfig build() {
            return config;
        }

        public PushConfigBuilder setHuaweiBusinessId(long huaweiBusinessId) {
            config.setHuaweiBusinessId(huaweiBusinessId);
            return this;
        }

        public PushConfigBuilder setMeizuBusinessId(long meizuBusinessId) {
            config.setMeizuBusinessId(meizuBusinessId);
            return this;
        }

        public PushConfigBuilder setOppoBusinessId(long oppoBusinessId) {
            config.setOppoBusinessId(oppoBusinessId);
            return this;
        }

        public PushConfigBuilder setCallback(ResultCallback callback) {
            config.setCallback(callback);
            return this;
        }

        public PushConfigBuilder setVivoBusinessId(long vivoBusinessId) {
            config.setVivoBusinessId(vivoBusinessId);
            return this;
        }

        public PushConfigBuilder setXiaomiBusinessId(long xiaomiBusinessId) {
            config.setXiaomiBusinessId(xiaomiBusinessId);
            return this;
        }

    }

}
