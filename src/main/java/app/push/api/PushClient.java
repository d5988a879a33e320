package app.push.api;

import android.app.Application;
import android.content.Context;

import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.UTrack;
import com.umeng.message.tag.TagManager;

import app.push.config2.PushSettings;
import app.push.util.PhoneBrand;

/**
 * Wraps Umeng push: register connects to Umeng itself, registerHuawei, registerXiaomi,
 * registerMeizu, registerVivo and registerOppo to a phone maker's channel, and the alias and tag
 * calls report through Umeng callback types.
 */
public interface PushClient {

    void onAppStart();

    void setBrand(PhoneBrand.Brand brand);

    void registerMeizu(Context context, String appId, String appSecret);

    /**
     * Creates the notification channel first, then registers with the key and secret.
     */
    void registerOppo(Context context, String appKey, String appSecret, String channelId, String channelName, String channelDescription);

    /**
     * addAlias, setAlias and deleteAlias each take a type alongside the name, and report their
     * outcome through UTrack.ICallBack.
     */
    void addAlias(String aliasName, String aliasType, UTrack.ICallBack callback);

    void setAlias(String aliasName, String aliasType, UTrack.ICallBack callback);

    void deleteAlias(String aliasName, String aliasType, UTrack.ICallBack callback);

    /**
     * registerXiaomi takes a Context and no callback, so its outcome is not reported to the caller.
     */
    void registerXiaomi(Context context, String appId, String appKey);

    void registerVivo(Context context);

    void registerHuawei(Application application);

    /**
     * 初始化友盟默认配置
     */
    void setPushOptions(PushSettings settings);

    /**
     * Registers the vendor channels the settings enable for the brand; setPushOptions takes the
     * same PushSettings object.
     */
    void enableVendorPush(PushSettings settings);

    /**
     * 添加通知Tag
     */
    void addTags(TagManager.TCallBack callBack, String... tags);

    /**
     * 获取已设置的通知Tag
     */
    void listTags(TagManager.TagListCallBack tagListCallBack);

    /**
     * Whether notifications vibrate (the agent's play-vibrate mode).
     */
    void setNotificationPlayVibrate(int mode);

    /**
     * Whether notifications flash the light (the agent's play-lights mode).
     */
    void setNotificationPlayLights(int mode);

    /**
     * Whether notifications play a sound (the agent's play-sound mode).
     */
    void setNotificationPlaySound(int mode);


    /**
     * 移除通知Tag
     */
    void deleteTags(TagManager.TCallBack callBack, String... tags);

    /**
     * 设置友盟相关的回调
     *
     * @param callback IUmengRegisterCallback
     */
    void register(IUmengRegisterCallback callback);

    /**
     * Turns push on; the callback hears the outcome.
     *
     * @param callback IUmengCallback
     */
    void enablePush(IUmengCallback callback);

    /**
     * Turns push off; pairs with enablePush. Registration results use register and its own
     * callback type instead.
     */
    void disablePush(IUmengCallback callback);
}
