/*
 * Wires one Application and a set of optional configs into the push, share, analytics and
 * offline-push managers behind a single object. SdkBuilder collects the values, and build()
 * rejects only a null Application. The constructor fills in the device brand by detection when
 * none was given, then fetches each manager through its getInstance method. init() then hands
 * every config to its manager, using a fresh default object for any null one, and runs the Umeng
 * common-SDK setup only when a PushConfig was supplied. applyChannelConfig() and registerPush()
 * both switch on the brand that init() gives the managers, so they must run after it.
 */
package app.push;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;

import app.analytics.AnalyticsConfig;
import app.analytics.AnalyticsImpl;
import app.push.config.PushConfig;
import app.push.config2.PushSettings;
import app.push.settings.ShareConfig;
import app.push.settings.SocialShareManager;
import app.push.util.LogUtil;
import app.push.util.PhoneBrand;
import app.push2.OfflinePushManager;
import app.push2.UmengPushChannel;

/**
 * 推送SDK，给外部提供操作的接口
 */
public class PushSdk {

    /**
     * Passed to every manager's getInstance and to UMConfigure.init; build() guarantees it is
     * non-null.
     */
    private Application appContext;
    private PushConfig config;
    private ShareConfig shareConfig;
    private PushSettings channelConfig;
    private AnalyticsConfig analyticsConfig;
    /**
     * After construction this is either the builder's explicit brand or PhoneBrand.detectBrand().
     * init() gives this same value to both the push channel and the offline manager so they agree.
     */
    private PhoneBrand.Brand channelType;

    /**
     * Written fully qualified because only app.push.config.PushConfig is imported; this is a
     * different class that holds the offline-push business ids and tokens.
     */
    private app.push.config2.PushConfig tokenProvider;

    /**
     * UmengPushChannel and OfflinePushManager keep one cached static instance each, so every
     * PushSdk built shares them and the last init() to run decides their settings.
     */
    private UmengPushChannel pushManager;
    private AnalyticsImpl analytics;
    private SocialShareManager shareManager;
    private OfflinePushManager offlinePushManager;


    private PushSdk(SdkBuilder builder) {
        this.appContext = builder.appContext;
        this.channelConfig = builder.channelConfig;
        this.shareConfig = builder.shareConfig;
        this.analyticsConfig = builder.analyticsConfig;
        this.config = builder.config;
        this.tokenProvider = builder.tokenProvider;
        this.channelType = builder.channelType;
        // A brand set on the builder always wins, and detection runs only when it was left null.
        if (channelType == null) {
            channelType = PhoneBrand.detectBrand();
        }

        //推送管理对象
        pushManager = UmengPushChannel.getInstance(appContext);
        //分享对象
        shareManager = SocialShareManager.getInstance();
        //统计对象
        analytics = AnalyticsImpl.getInstance();
        //离线推送配置

        offlinePushManager = OfflinePushManager.getInstance(builder.appContext);
    }

    /**
     * 向IM提交当前厂商的离线推送Token
     */
    public void registerPush() {
        // Sends the stored token for the current brand to the IM SDK. Calling this before init()
        // leaves the manager's brand null, and its switch throws a NullPointerException.
        offlinePushManager.submitOfflineToken();
    }


    public void clearPushTokens() {
        // Empties the five tokens held in the shared app.push.config2.PushConfig instance, which
        // is what getInstance returns and what the token getters read. It does not touch a
        // separate tokenProvider object.
        OfflinePushManager.getInstance(appContext).clearOfflineTokens();
    }

    public app.push.config2.PushConfig getTokenProvider() {
        return tokenProvider;
    }

    public PushSettings getChannelConfig() {
        return channelConfig;
    }

    public ShareConfig getShareConfig() {
        return shareConfig;
    }

    public AnalyticsConfig getAnalyticsConfig() {
        return analyticsConfig;
    }

    public PushConfig getConfig() {
        return config;
    }

    /**
     * 厂商类型枚举
     */
    public PhoneBrand.Brand getChannelType() {
        return channelType;
    }

    /**
     * 执行初始化信息到真正的管理类
     */
    public void init() {
        // Runs first, so the log flags and the Umeng common init are in place before any manager
        // receives its settings.
        applyConfig();
        this.pushManager.setBrand(channelType);
        // Null configs become new default objects here because setPushOptions and the other
        // receivers read fields without null checks.
        pushManager.setPushOptions(channelConfig != null ? channelConfig : new PushSettings());
        shareManager.applyConfig(shareConfig != null ? shareConfig : new ShareConfig());
        analytics.applyConfig(analyticsConfig != null ? analyticsConfig : new AnalyticsConfig());
        this.offlinePushManager.setBrand(channelType);
        // Without a provider, the offline manager uses the shared instance, the same one its token
        // getters and clearOfflineTokens read.
        offlinePushManager.setPushConfig(tokenProvider != null ? tokenProvider : app.push.config2.PushConfig.getInstance());
    }

    /**
     * 添加配置到推送管理类
     */
    public void applyChannelConfig() {
        // Passes channelConfig exactly as stored. The vendor registrations it triggers depend on
        // the brand set in init(), and they are skipped outside the main process.
        pushManager.enableVendorPush(channelConfig);
    }

    /**
     * Overload that takes no app key or channel. applyConfig uses it when useFileConfig is true,
     * so those two PushConfig values are then ignored.
     */
    public void initUmengFromManifest(int pushType, String messageSecret) {
        UMConfigure.init(appContext, pushType, messageSecret);
    }

    /**
     * Overload that takes app key and channel explicitly; applyConfig passes them straight from
     * PushConfig.
     */
    public void initUmengWithKeyAndChannel(String appKey, String channel, int pushType, String messageSecret) {
        UMConfigure.init(appContext, appKey, channel, pushType, messageSecret);
    }


    /**
     * Static Umeng flag; applyConfig sets it before either init overload runs.
     */
    public void setEncryptEnabled(boolean encryptEnabled) {
        UMConfigure.setEncryptEnabled(encryptEnabled);
    }

    public void setLogEnabled(boolean logEnabled) {
        UMConfigure.setLogEnabled(logEnabled);
    }

    /**
     * 应用设置
     */
    private void applyConfig() {
        //如果没有配置PushConfig 则不进行友盟的初始化
        if (config != null) {
            // The local LogUtil switch and the Umeng log switch both follow the one logEnabled
            // value.
            LogUtil.getInstance().setEnabled(config.isLogEnabled());
            setLogEnabled(config.isLogEnabled());
            setEncryptEnabled(config.isEncryptEnabled());
            // useFileConfig picks the overload. With false, four PushConfig values go through
            // initUmengWithKeyAndChannel; with true, only push mode and secret go through
            // initUmengFromManifest.
            if (!config.isUseFileConfig()) {
                LogUtil.info("\u53cb\u76df\u81ea\u6709\u53c2\u6570\u521d\u59cb\u5316");
                initUmengWithKeyAndChannel(config.getAppKey(), config.getChannel(), config.getPushMode(), config.getMessageSecret());
                LogUtil.info("\u53cb\u76df\u81ea\u6709\u53c2\u6570\u521d\u59cb\u5316\u5b8c\u6210");
            } else {
                LogUtil.info("\u53cb\u76df\u4f7f\u7528\u6e05\u5355\u6587\u4ef6\u914d\u7f6e\u7684\u53c2\u6570\u521d\u59cb\u5316");
                initUmengFromManifest(config.getPushMode(), config.getMessageSecret());
                LogUtil.info("\u53cb\u76df\u4f7f\u7528\u6e05\u5355\u6587\u4ef6\u914d\u7f6e\u7684\u53c2\u6570\u521d\u59cb\u5316\u5b8c\u6210");
            }
        }
    }

    /**
     * 一个配置Builder类，PushSdk的静态内部类。
     */
    static public class SdkBuilder {
        //必要参数 a necessary parameter
        private Application appContext;
        //非必要参数 a non-essential parameter
        private PushSettings channelConfig;
        //非必要参数 a non-essential parameter
        private ShareConfig shareConfig;
        //非必要参数 a non-essential parameter
        private AnalyticsConfig analyticsConfig;
        //非必要参数
        private PushConfig config;
        //非必要参数
        private app.push.config2.PushConfig tokenProvider;
        //非必要参数  a non-essential parameter
        private PhoneBrand.Brand channelType = null;


        /**
         * 给定一个必要的应用程序环境
         *
         * @param application a necessary application context
         */
        public SdkBuilder(Application application) {
            appContext = application;

        }

        /**
         * 构建PushSdk对象
         *
         * @return PushSdk对象
         */
        public PushSdk build() {
            // The Application is the only required value; the constructor and init() cope with
            // every other field being null.
            if (appContext == null) {
                throw new NullPointerException("context cannt be null");
            }

            return new PushSdk(this);
        }


        /**
         * 设置离线推送配置类
         */

        public SdkBuilder setTokenProvider(app.push.config2.PushConfig config) {
            this.tokenProvider = config;
            return this;
        }


        /**
         * 设置手机厂商的推送类型
         * 手动设置的类型优先于程序中的自动识别，如果不设置，会按照程序的自动识别返回所属的厂商
         *
         * @param channelType 当前手机的厂商类型
         */
        public SdkBuilder setChannelType(PhoneBrand.Brand channelType) {
            // Passing null here restores automatic detection, because the constructor checks only
            // for null.
            this.channelType = channelType;
            return this;
        }

        /**
         * 设置分享配置
         *
         * @param shareConfig a non-essential parameter
         */


        public SdkBuilder setShareConfig(ShareConfig shareConfig) {
            this.shareConfig = shareConfig;
            return this;
        }

        /**
         * 设置统计配置
         *
         * @param analyticsConfig a non-essential parameter
         */
        public SdkBuilder setAnalyticsConfig(AnalyticsConfig analyticsConfig) {
            this.analyticsConfig = analyticsConfig;
            return this;
        }

        /**
         * 设置推送信息
         *
         * @param config 推送配置对象
         * @return this
         */
        public SdkBuilder setConfig(PushConfig config) {
            // Leaving this null makes applyConfig skip the log flags, the encryption flag and the
            // Umeng init altogether.
            this.config = config;
            return this;
        }

        /**
         * 配置推送通道
         *
         * @param channelConfig 推送通道配置
         * @return this
         */
        public SdkBuilder setChannelConfig(PushSettings channelConfig) {
            this.channelConfig = channelConfig;
            return this;
        }


    }

}
