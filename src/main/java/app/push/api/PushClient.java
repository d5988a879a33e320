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
 * Wraps Umeng push: register connects to Umeng itself, registerVendor to a phone maker's channel,
 * and the alias and tag calls report through Umeng callback types.
 */
public interface PushClient {

    void enablePush();

    void setConfig(PhoneBrand.Brand brand);

    /**
     * 注册自行到友盟推送服务
     */
    void register(Context context, String appKey, String appSecret);

    /**
     * 注册第三方通道到第三方服务商
     *
     * @param context     上下文
     * @param appId       推送通道在第三方注册的应用id
     * @param appKey      推送通道在第三方注册应用key
     * @param appSecret   推送通道在第三方注册应用密钥
     * @param xiaomiReget 小米是否是二次注册
     */
    void registerVendor(Context context, String appId, String appKey, String appSecret, String miActivityName, String xiaomiReget);

    /**
     * removeAlias, addAlias and setAlias each take a type alongside the name, and report their
     * outcome through UTrack.ICallBack.
     */
    void removeAlias(String aliasName, String aliasType, UTrack.ICallBack callback);

    void addAlias(String aliasName, String aliasType, UTrack.ICallBack callback);

    void setAlias(String aliasName, String aliasType, UTrack.ICallBack callback);

    /**
     * registerAlias takes a Context and no callback, so its outcome is not reported to the caller.
     */
    void registerAlias(Context context, String aliasName, String aliasType);

    /**
     * 关闭推送服务
     */
    void stopPush(Context context);

    void init(Application application);

    /**
     * 初始化友盟默认配置
     */
    void setPushOptions(PushSettings settings);

    /**
     * setOptions and setPushOptions both take the same PushSettings object.
     */
    void setOptions(PushSettings settings);

    /**
     * 移除通知Tag
     */
    void removeTags(TagManager.TCallBack callBack, String... tags);

    /**
     * 获取已设置的通知Tag
     */
    void listTags(TagManager.TagListCallBack tagListCallBack);

    /**
     * 通知设置优先级
     */
    void setImportance(int importance);

    /**
     * 设置通知上限
     */
    void setNotificationLimit(int num);

    /**
     * 设置呼吸灯
     */
    void setLightMode(int mode);


    /**
     * 添加通知Tag
     */
    void addTags(TagManager.TCallBack callBack, String... tags);

    /**
     * 设置友盟相关的回调
     *
     * @param callback IUmengRegisterCallback
     */
    void setRegisterCallback(IUmengRegisterCallback callback);

    /**
     * 移除友盟相关的回调
     *
     * @param callback IUmengCallback
     */
    void unsetCallback(IUmengCallback callback);

    /**
     * Pairs with unsetCallback; registration results use setRegisterCallback and its own callback
     * type instead.
     */
    void setCallback(IUmengCallback callback);
}
