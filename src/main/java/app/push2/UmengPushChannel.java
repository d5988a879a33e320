/*
 * Wraps the Umeng PushAgent and the vendor registrar classes behind the PushClient interface, and
 * most methods pass straight through to the agent. Two methods hold the logic. enableVendorPush
 * uses the brand from setBrand to choose which vendor registrations run: only the matching vendor
 * for the five named brands, and every enabled vendor for OTHER. setPushOptions copies
 * notification settings onto the agent, skipping -1 values and null handlers. setBrand must be
 * called before enableVendorPush.
 */
package app.push2;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.tag.TagManager;

import app.push.api.PushClient;
import app.push.config2.PushSettings;
import app.push.core.handler.ClickHandler;
import app.push.core.handler.MessageHandler;
import org.android.agoo.oppo.OppoRegister;
import app.push.util.LogUtil;
import app.push.util.PhoneBrand;
import app.push.util.ProcessUtil;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * 友盟推送
 * 封装友盟推送
 */
public class UmengPushChannel implements PushClient {

    /**
     * Holds the application context. The two enable helpers cast it to Application for Huawei
     * registration.
     */
    private Context context;
    private PushAgent pushAgent;

    private PhoneBrand.Brand channel;

    /**
     * Created on the first getInstance call; later calls return it whatever context they pass.
     */
    private static UmengPushChannel instance;

    private UmengPushChannel(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived static
        // instance does not hold on to a shorter-lived context.
        this.context = context.getApplicationContext();
        pushAgent = PushAgent.getInstance(context);
    }

    /**
     * 获取推送通道类的实例
     *
     * @param context 上下文
     * @return 推送类的实例
     */
    public static UmengPushChannel getInstance(Context context) {
        if (instance == null) {
            synchronized (UmengPushChannel.class) {
                instance = new UmengPushChannel(context);
            }
        }
        return instance;
    }

    /**
     * 配置推送渠道 e.g:小米,华为
     *
     * @param config 推送渠道枚举类
     */
    @Override
    public void setBrand(PhoneBrand.Brand config) {
        this.channel = config;
    }

    @Override
    public void disablePush(IUmengCallback callback) {
        pushAgent.disable(callback);
    }

    @Override
    public void onAppStart() {
        pushAgent.onAppStart();
    }

    /**
     * 注册魅族通道
     *
     * @param context  应用程序环境
     * @param PUSH_ID  魅族推送的appid
     * @param PUSH_KEY 秘钥
     */
    @Override
    public void registerMeizu(Context context, String PUSH_ID, String PUSH_KEY) {
        MeizuRegister.register(context, PUSH_ID, PUSH_KEY);
    }

    @Override
    public void deleteTags(TagManager.TCallBack callBack, String... strings) {
        // All tag operations go through the agent's TagManager.
        pushAgent.getTagManager().deleteTags(callBack, strings);
    }


    @Override
    public void register(com.umeng.message.IUmengRegisterCallback callback) {
        pushAgent.register(callback);
    }

    @Override
    public void enablePush(IUmengCallback callback) {
        pushAgent.enable(callback);
    }

    /**
     * 根据厂商类型启用对应的厂商推送通道
     *
     * @param extras 设置参数
     */
    @Override
    public void enableVendorPush(PushSettings extras) {
        //只在主进程中进行配置
        if (!ProcessUtil.isMainProcess(context)) {
            return;
        }
        // setBrand must run first, because a null brand throws here.
        switch (channel) {
            // All five named brands go through enablePlatformPush, which checks the brand again.
            // So with brand XIAOMI and both huaweiEnabled and xiaomiEnabled set, only the Xiaomi
            // registrar runs. Brand values other than these and OTHER register nothing.
            case HUAWEI://华为
                enablePlatformPush(extras);
                break;
            case XIAOMI://小米
                enablePlatformPush(extras);
                break;
            case OPPO: //opp
                enablePlatformPush(extras);
                break;
            case VIVO://vivo
                enablePlatformPush(extras);
                break;
            case MEIZU://meizu
                enablePlatformPush(extras);
                break;
            case OTHER://其他
                enableAllPush(extras);
                break;
            default:
                break;
        }
    }

    /**
     * 启用其他厂商的推送
     *
     * @param extras PushExtras 对象
     */
    private void enableAllPush(PushSettings extras) {
        //华为通道
        if (extras.huaweiEnabled) {
            // Here each enabled vendor registers regardless of brand, in the order Huawei, Xiaomi,
            // Meizu, Vivo, Oppo.
            registerHuawei((Application) context);
            LogUtil.info("\u542f\u7528\u534e\u4e3a\u63a8\u9001");
        }
        //小米通道
        if (extras.xiaomiEnabled) {
            registerXiaomi(context, extras.xiaomiAppId, extras.xiaomiAppKey);
            LogUtil.info("\u542f\u7528\u5c0f\u7c73\u63a8\u9001");
        }
        if (extras.meizuEnabled) {
            registerMeizu(context, extras.meizuAppId, extras.meizuAppSecret);
            LogUtil.info("\u542f\u7528\u9b45\u65cf\u63a8\u9001");
        }
        if (extras.vivoEnabled) {
            registerVivo(context);
            LogUtil.info("\u542f\u7528Vivo\u63a8\u9001");
        }
        if (extras.oppoEnabled) {
            // The Oppo path also creates a notification channel from the three channel fields
            // before registering.
            registerOppo(context, extras.oppoAppKey, extras.oppoAppSecret, extras.oppoChannelId, extras.oppoChannelName, extras.oppoChannelDesc);
            LogUtil.info("\u542f\u7528oppo\u63a8\u9001");
        }
    }

    /**
     * 启用不同平台推送
     *
     * @param extras pushExtras 对象
     */
    private void enablePlatformPush(PushSettings extras) {
        //华为通道
        if (extras.huaweiEnabled && channel == PhoneBrand.Brand.HUAWEI) {
            registerHuawei((Application) context);
            LogUtil.info("\u542f\u7528\u534e\u4e3a\u63a8\u9001");
        }
        //小米通道
        if (extras.xiaomiEnabled && channel == PhoneBrand.Brand.XIAOMI) {
            registerXiaomi(context, extras.xiaomiAppId, extras.xiaomiAppKey);
            LogUtil.info("\u542f\u7528\u5c0f\u7c73\u63a8\u9001");
        }
        if (extras.meizuEnabled && channel == PhoneBrand.Brand.MEIZU) {
            registerMeizu(context, extras.meizuAppId, extras.meizuAppSecret);
            LogUtil.info("\u542f\u7528\u9b45\u65cf\u63a8\u9001");
        }
        //Vivo通道
        if (extras.vivoEnabled && channel == PhoneBrand.Brand.VIVO) {
            registerVivo(context);
            LogUtil.info("\u542f\u7528Vivo\u63a8\u9001");
        }

        //oppo通道
        if (extras.oppoEnabled && channel == PhoneBrand.Brand.OPPO) {
            registerOppo(context, extras.oppoAppKey, extras.oppoAppSecret, extras.oppoChannelId, extras.oppoChannelName, extras.oppoChannelDesc);
            LogUtil.info("\u542f\u7528oppo\u63a8\u9001");
        }
    }

    @Override
    public void registerHuawei(Application application) {
        HuaWeiRegister.register(application);
    }

    @Override
    public void setNotificationPlayLights(int flag) {
        pushAgent.setNotificationPlayLights(flag);
    }

    @Override
    public void setNotificationPlaySound(int flag) {
        pushAgent.setNotificationPlaySound(flag);
    }

    @Override
    public void setNotificationPlayVibrate(int flag) {
        pushAgent.setNotificationPlayVibrate(flag);
    }

    /**
     * 添加推送标签
     *
     * @param callBack 回调接口
     * @param strings  标签名字
     */
    @Override
    public void addTags(TagManager.TCallBack callBack, String... strings) {
        pushAgent.getTagManager().addTags(callBack, strings);
    }

    @Override
    public void setAlias(String aliasName, String aliasType, UTrack.ICallBack callBack) {
        pushAgent.setAlias(aliasName, aliasType, callBack);
    }

    @Override
    public void registerXiaomi(Context context, String mi_id, String mi_key) {
        MiPushRegistar.register(context, mi_id, mi_key);
    }

    //设置推送配置
    @Override
    public synchronized void setPushOptions(PushSettings extras) {
        // The foreground flag, notification number and pushCheck are always applied. For mute
        // duration, lights, sound and vibrate, -1 means the agent setting is not called, so
        // soundMode = -1 leaves the agent's sound mode unchanged.
        pushAgent.setNotificationOnForeground(extras.notificationOnForeground);
        pushAgent.setDisplayNotificationNumber(extras.notificationNumber);
        if (-1 != extras.muteDurationSeconds) {
            pushAgent.setMuteDurationSeconds(extras.muteDurationSeconds);
        }
        if (extras.messageHandler != null) {
            // The app's handlers are wrapped in adapters before being set; a null handler leaves
            // the agent's current one in place.
            UmengMessageHandler handler = new MessageHandler(extras.messageHandler);
            pushAgent.setMessageHandler(handler);
        }
        if (extras.clickHandler != null) {
            UmengNotificationClickHandler clickHandler = new ClickHandler(extras.clickHandler);
            pushAgent.setNotificationClickHandler(clickHandler);
        }
        if (-1 != extras.lightMode) {
            pushAgent.setNotificationPlayLights(extras.lightMode);
        }
        if (-1 != extras.soundMode) {
            pushAgent.setNotificationPlaySound(extras.soundMode);
        }
        if (-1 != extras.vibrateMode) {
            pushAgent.setNotificationPlayVibrate(extras.vibrateMode);
        }
        // A null or empty package name is skipped.
        if (!TextUtils.isEmpty(extras.resourcePackageName)) {
            pushAgent.setResourcePackageName(extras.resourcePackageName);
        }
        pushAgent.setPushCheck(extras.pushCheck);
    }

    @Override
    public void addAlias(String aliasName, String aliasType, UTrack.ICallBack callBack) {
        pushAgent.addAlias(aliasName, aliasType, callBack);
    }

    @Override
    public void listTags(TagManager.TagListCallBack callBack) {
        pushAgent.getTagManager().getTags(callBack);
    }

    @Override
    public void deleteAlias(String aliasName, String aliasType, UTrack.ICallBack callBack) {
        pushAgent.deleteAlias(aliasName, aliasType, callBack);
    }

    @Override
    public void registerVivo(Context context) {
        VivoRegister.register(context);
    }

    @Override
    public void registerOppo(Context context, String oppo_key, String oppo_secret, String channel_id, String channel_name, String
            channel_description) {
        // The channel is created before Oppo registration. On devices below Android O the method
        // does nothing.
        createNotificationChannel(context, channel_id, channel_name, channel_description);
        OppoRegister.register(context, oppo_key, oppo_secret);
    }

    /**
     * 8.0版本创建通知渠道，oppo推送
     *
     * @param context             上下文
     * @param channel_id          渠道id
     * @param channel_name        渠道名字
     * @param channel_description 渠道描述
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel(Context context, String channel_id, String channel_name, String channel_description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            // A channel with this id is created only if it is absent, so repeated registerOppo
            // calls leave the existing channel and its settings unchanged.
            if (manager.getNotificationChannel(channel_id) == null) {
                NotificationChannel channel =
                        new NotificationChannel(channel_id,
                                channel_name, NotificationManager.IMPORTANCE_DEFAULT);
                // The new channel uses IMPORTANCE_DEFAULT with lights enabled.
                channel.enableLights(true);
                channel.setDescription(channel_description);
                manager.createNotificationChannel(channel);
            }
        }
    }
}
