/*
 * Collects Umeng push options and per-vendor credentials in public fields, which PushClient's
 * setPushOptions and enableVendorPush take as one object. PushSettingsBuilder makes a new
 * PushSettings per builder and fills it through chained calls, checking credentials, handlers and
 * counts as it goes. A vendor's enabled flag is set only after its required strings pass the
 * check, so a rejected call throws and leaves that vendor disabled. Fields with no builder method,
 * such as huaweiEnabled, notificationOnForeground, pushCheck and resourcePackageName, keep their
 * defaults unless assigned directly.
 */
package app.push.config2;

import android.text.TextUtils;

import com.umeng.message.IUmengRegisterCallback;

import app.push.api.ClickListener;
import app.push.api.MessageListener;

public class PushSettings {

    /**
     * Only enableAutoRegister changes this, and only to true; the builder has no way back to
     * false.
     */
    public boolean autoRegister = false;
    /**
     * Defaults to on; enablePush(false) is the builder's only way to turn it off.
     */
    public boolean pushEnabled = true;
    /**
     * -1 in these ints means not set. withMuteDurationSeconds accepts only 0 or more, while
     * vibrate, sound and light modes take any value.
     */
    public int muteDurationSeconds = -1;
    public int vibrateMode = -1;
    public int soundMode = -1;
    public int lightMode = -1;
    public boolean silentNotification;

    /**
     * Defaults to 0; the builder rejects negatives but stores any larger count as given.
     */
    public int notificationNumber;
    /**
     * 声音资源文件名称
     */
    public String sound;

    /**
     * Null unless withMessageHandler ran, since that method refuses null.
     */
    public MessageListener messageHandler;

    public ClickListener clickHandler;

    /**
     * withRegisterCallback skips null, so once set this can be replaced but not cleared through
     * the builder.
     */
    public IUmengRegisterCallback registerCallback;

    /**
     * Each vendor flag starts false; oppo, xiaomi and meizu turn on only through their credential
     * methods, vivo through enableVivo.
     */
    public boolean oppoEnabled = false;
    public String oppoAppKey;
    public String oppoAppSecret;
    /**
     * Channel id, name and description are stored unchecked and may be null or empty, unlike the
     * key and secret.
     */
    public String oppoChannelId;
    public String oppoChannelName;
    public String oppoChannelDesc;

    public boolean xiaomiEnabled = false;
    public String xiaomiAppKey;
    public String xiaomiAppId;

    public boolean meizuEnabled = false;
    public String meizuAppId;
    public String meizuAppSecret;

    public boolean vivoEnabled = false;

    public boolean huaweiEnabled = false;

    /** Whether a notification shows while the app is in the foreground (the agent's default). */
    public boolean notificationOnForeground = true;
    public boolean pushCheck;
    /** The package whose resources (sounds, icons) notifications use; empty keeps the app's. */
    public String resourcePackageName;

    public static class PushSettingsBuilder {

        /**
         * A fresh object per builder, so separate builders never share state, unlike
         * PushConfigBuilder.
         */
        PushSettings settings;

        public PushSettingsBuilder(){
            settings = new PushSettings();
        }

        /**
         * Returns the builder's own object, so builder calls made after build still change the
         * returned settings.
         */
        public PushSettings build(){
            return settings;
        }

        public PushSettingsBuilder enableAutoRegister() {
            settings.autoRegister = true;
            return this;
        }

        public PushSettingsBuilder withMeizuCredentials(String appId, String appSecret) {
            // TextUtils.isEmpty counts null as empty, so a null id or secret also throws, before
            // any field changes.
            if (TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(appId)) {
                throw new IllegalArgumentException("meizu appid、appSecret 不能为空");
            }
            settings.meizuEnabled = true;
            settings.meizuAppId = appId;
            settings.meizuAppSecret = appSecret;
            return this;
        }

        public PushSettingsBuilder enablePush(boolean enabled) {
            settings.pushEnabled = enabled;
            return this;
        }

        public PushSettingsBuilder withOppoCredentials(String appKey, String appSecret, String channelId, String channelName, String channelDesc) {
            // Only key and secret are checked; the channel values pass through as given.
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
                throw new IllegalArgumentException("oppp appid、appSecret 不能为空");
            }
            settings.oppoEnabled = true;
            settings.oppoAppKey = appKey;
            settings.oppoAppSecret = appSecret;
            settings.oppoChannelId = channelId;
            settings.oppoChannelName = channelName;
            settings.oppoChannelDesc = channelDesc;
            return this;
        }

        public PushSettingsBuilder enableVivo() {
            settings.vivoEnabled = true;
            return this;
        }

        public PushSettingsBuilder withXiaomiCredentials(String appId, String appKey) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                throw new IllegalArgumentException("小米id、小米key 不能为空");
            }
            settings.xiaomiEnabled = true;
            settings.xiaomiAppId = appId;
            settings.xiaomiAppKey = appKey;
            return this;
        }

        public PushSettingsBuilder withMessageHandler(MessageListener messageHandler) {
            // Null throws NullPointerException here, while withSound and withRegisterCallback
            // quietly ignore null.
            if (messageHandler == null) {
                throw new NullPointerException("UmengMessageHandler cannt be null");
            }
            settings.messageHandler = messageHandler;
            return this;
        }

        public PushSettingsBuilder withMuteDurationSeconds(int seconds) {
            // Zero is accepted; for example -5 throws and leaves the earlier value, -1 by default.
            if (seconds < 0) {
                throw new IllegalArgumentException("muteDurationSeconds set notificationNumber less than 0");
            }
            settings.muteDurationSeconds = seconds;
            return this;
        }

        public PushSettingsBuilder withClickHandler(ClickListener clickHandler) {
            if (clickHandler == null) {
                throw new NullPointerException("UmengNotificationClickHandler cannt be null");
            }
            settings.clickHandler = clickHandler;
            return this;
        }

        /**
         * 显示消息时识别消息数量的消息个数
         */
        public PushSettingsBuilder withNotificationNumber(int notificationNumber) {
            if (notificationNumber < 0) {
                throw new IllegalArgumentException("cannt set notificationNumber less than 0");
            }
            settings.notificationNumber = notificationNumber;
            return this;
        }

        /**
         * No range check: any int is stored, so passing -1 restores the not-set meaning.
         */
        public PushSettingsBuilder withVibrateMode(int vibrateMode) {
            settings.vibrateMode = vibrateMode;
            return this;
        }

        public PushSettingsBuilder withSoundMode(int soundMode) {
            settings.soundMode = soundMode;
            return this;
        }

        public PushSettingsBuilder withLightMode(int lightMode) {
            settings.lightMode = lightMode;
            return this;
        }

        public PushSettingsBuilder withSilentNotification(boolean enabled) {
            settings.silentNotification = enabled;
            return this;
        }

        public PushSettingsBuilder withSound(String sound) {
            // A null or empty name is ignored rather than clearing a sound set earlier.
            if (!TextUtils.isEmpty(sound)) {
                settings.sound = sound;
            }
            return this;
        }

        public PushSettingsBuilder withRegisterCallback(IUmengRegisterCallback callback) {
            if (callback != null) {
                settings.registerCallback = callback;
            }
            return this;
        }
    }
}
