/*
 * Mutable holder for which share platforms are enabled, their app credentials, a fallback result
 * listener and the platforms offered on the board. The nested Builder fills in one instance, and
 * build() hands back that same instance, so builder calls made after build() still change the
 * returned config. SocialShareManager.applyConfig reads the flags and credentials to register
 * platforms, and ShareActionFactory reads platforms and listener.
 */
package app.push.settings;

import android.text.TextUtils;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.push.util.LogUtil;

public class ShareConfig {
    /**
     * Each flag starts false and is set true only by its matching Builder method; applyConfig
     * registers a platform's credentials only when its flag is true.
     */
    public boolean weixinEnabled; // 微信相关分享
    public boolean qqEnabled;  // QQ相关分享
    public boolean weiboEnabled; // 微博相关分享
    public boolean dingEnabled; // 钉钉分享

    public String weixinAppId; // 微信分享appId
    public String weixinAppSecret; // 微信分享appSecret
    public String qqAppId; // qq分享appId
    public String qqAppKey; // qq分享appKey
    public String weiboAppKey; // 微博分享appKey
    public String weiboAppSecret; // 微博分享appSecret
    public  String weiboRedirectUrl; // 微博分享回调地址
    public  String dingAppKey;  // 钉钉分享appKey

     /**
      * Fallback callback that resolveListener uses when the caller passes no explicit listener; it
      * stays null unless withListener was called.
      */
     public UMShareListener listener;

    /**
     * 分享的平台
     */
    public SHARE_MEDIA[] platforms = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE
    };
    /**
     * Builder methods return this for chaining. Invalid input is logged and ignored rather than
     * thrown, which leaves earlier values in place.
     */
    public static class Builder{
        private ShareConfig config;

        public Builder(){
            config = new ShareConfig();
        }


        public Builder withListener(UMShareListener listener) {
            config.listener = listener;
            return this;
        }

        /**
         * 添加分享平台
         *
         * @param platforms 分享平台
         */
        public Builder withPlatforms(SHARE_MEDIA[] platforms) {
            // A null array is rejected and the four-platform default is kept. An empty array is
            // accepted, and the factory then sets no platform at all.
            if (platforms == null) {
                LogUtil.error("分享平台不能为null");
            } else {
                config.platforms = platforms;
            }
            return this;

        }

        /**
         * 初始化微信的分享
         *
         * @param appId  微信的分享的appId
         * @param secret 微信的分享的appSecret
         */
        public Builder withWeixin(String appId, String secret) {
            // Both values must be non-empty; if either is null or empty, the flag stays false and
            // nothing is stored.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secret)) {
                LogUtil.error("初始化微信分享的时候，相关参数不能为空");
            } else {
                config.weixinEnabled = true;
                config.weixinAppId = appId;
                config.weixinAppSecret = secret;
            }
            return this;

        }

        /**
         * 初始化 新浪微博的分享
         *
         * @param appKey      微博的分享的appKey
         * @param secret      微博的分享的secret
         * @param redirectUrl 微博的分享的重定向的地址
         */
        public Builder withSinaWeibo(String appKey, String secret, String redirectUrl) {
            // Unlike the other platforms, nothing is validated here, so null or empty keys still
            // enable Weibo.
            config.weiboEnabled = true;
            config.weiboAppKey = appKey;
            config.weiboAppSecret = secret;
            config.weiboRedirectUrl = redirectUrl;
            return this;

        }

        /**
         * 初始化QQ相关分享
         *
         * @param appId  qq分享的appId
         * @param appKey qq分享的appKey
         */
        public Builder withQQ(String appId, String appKey) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                LogUtil.error("初始化QQ相关分享的时候，相关参数不能为空");
            } else {
                config.qqEnabled = true;
                config.qqAppId = appId;
                config.qqAppKey = appKey;
            }
            return this;

        }

        /**
         * 初始化钉钉相关分享
         *
         * @param appKey 钉钉分享的appKey
         */
        public Builder withDing(String appKey) {
            // Same rule as the other validated platforms: an empty key leaves Ding disabled.
            if (TextUtils.isEmpty(appKey)) {
                LogUtil.error("初始化钉钉相关分享的时候，相关参数不能为空");
            } else {
                config.dingEnabled = true;
                config.dingAppKey = appKey;
            }
            return this;

        }

        /**
         * Returns the builder's own instance, not a copy.
         */
        public ShareConfig build(){
            return config;
        }


   }
}
