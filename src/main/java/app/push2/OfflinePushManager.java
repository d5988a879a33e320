/*
 * Passes the vendor push token for the device brand to the IM SDK, reaching that SDK's classes by
 * name through reflection at run time. PushSdk.init() must first call setBrand and setPushConfig,
 * because submitOfflineToken and hasOfflineToken switch on the brand. Tokens are read from the
 * shared PushConfig.getInstance() object, while business ids come from the config given to
 * setPushConfig. Each per-brand submit method checks that id, and setOfflinePushToken builds the
 * token object and a proxy callback that forwards to the configured ResultCallback or to a logging
 * default.
 */
package app.push2;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.PushClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import app.push.api.PushDelegate;
import app.push.api.ResultCallback;
import app.push.config2.PushConfig;
import app.push.util.LogUtil;
import app.push.util.PhoneBrand;

/**
 * 设置离线推送管理类
 *
 */
public class OfflinePushManager implements PushDelegate {

    private Context context;

    /**
     * Created lazily by getInstance; the context from the first call is the one kept.
     */
    private static OfflinePushManager instance;

    /**
     * While this is null, every submit method returns without doing anything.
     */
    private PushConfig config;

    private PhoneBrand.Brand channel;

    private OfflinePushManager(Context context) {
        this.context = context;
    }


    /**
     * Runs on each proxied callback, so a callback set on the config after submission is still
     * used. With none set, a new logging default is made each time.
     */
    private ResultCallback resolveCallback() {
        if (config.getCallback() == null) {
            return new DefaultOfflineCallback();
        } else {
            return config.getCallback();
        }
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static OfflinePushManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OfflinePushManager.class) {
                if (instance == null) {
                    instance = new OfflinePushManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 设置厂商类型
     */
    @Override
    public void setBrand(PhoneBrand.Brand type) {
         // Must be set before submitOfflineToken or hasOfflineToken, since a switch on a null enum
         // throws a NullPointerException.
         this.channel = type;
    }

    @Override
    public void submitXiaomiToken(String token) {
        if (config == null) {
            return;
        }
        // UNSET_VALUE marks a business id that was never configured; the token is then not sent
        // and only an error is logged. The other four submit methods follow the same pattern with
        // their own id.
        long businessId = config.getXiaomiBusinessId();
        if (businessId == PushConfig.UNSET_VALUE) {
            LogUtil.error("IM \u672a\u914d\u7f6e\u8bc1\u4e66\uff0c\u65e0\u6cd5\u8fdb\u884c\u521d\u59cb\u5316");
            return;
        }
        LogUtil.info("\u521d\u59cb\u5316\u5c0f\u7c73IM\u79bb\u7ebf\u63a8\u9001" + token);
        setOfflinePushToken(businessId, token);
    }

    @Override
    public void submitMeizuToken(String token) {
        if (config == null) {
            return;
        }
        long businessId = config.getMeizuBusinessId();
        if (businessId == PushConfig.UNSET_VALUE) {
            LogUtil.error("IM\u672a\u914d\u7f6e\u8bc1\u4e66\uff0c\u65e0\u6cd5\u8fdb\u884c\u521d\u59cb\u5316");
            return;
        }
        setOfflinePushToken(businessId, token);
    }

    @Override
    public void submitVivoToken(String token) {
        if (config == null) {
            return;
        }
        long businessId = config.getVivoBusinessId();
        if (businessId == PushConfig.UNSET_VALUE) {
            LogUtil.error("IM\u672a\u914d\u7f6e\u8bc1\u4e66\uff0c\u65e0\u6cd5\u8fdb\u884c\u521d\u59cb\u5316");
            return;
        }
        setOfflinePushToken(businessId, token);
    }


    @Override
    public boolean hasOfflineToken() {
        String token = null;
        // For the five named brands, only that brand's token counts; any other brand value falls
        // to the default branch.
        switch (channel) {
            case HUAWEI:
                token = PushConfig.getInstance().getHuaweiToken();
                break;
            case XIAOMI:
                token = PushConfig.getInstance().getXiaomiToken();
                break;
            case OPPO:
                token = PushConfig.getInstance().getOppoToken();
                break;
            case VIVO:
                // The vivo id is fetched once through PushClient and cached in the shared config. Later
                // calls reuse the cached id until clearOfflineTokens empties it.
                if (TextUtils.isEmpty(PushConfig.getInstance().getVivoToken())) {
                    // An empty result is cached as well, but isEmpty treats it as missing, so the
                    // next call queries PushClient again.
                    token = PushClient.getInstance(context).getRegId();
                    PushConfig.getInstance().setVivoToken(token);
                } else {
                    token = PushConfig.getInstance().getVivoToken();
                }
                break;
            case MEIZU:
                token = PushConfig.getInstance().getMeizuToken();
                break;
            default:
                // Returns true when any of the five stored tokens is non-empty. For example, with
                // only the Oppo token set this returns true.
                if (TextUtils.isEmpty(PushConfig.getInstance().getHuaweiToken())
                        && TextUtils.isEmpty(PushConfig.getInstance().getXiaomiToken())
                        && TextUtils.isEmpty(PushConfig.getInstance().getOppoToken())
                        && TextUtils.isEmpty(PushConfig.getInstance().getVivoToken())
                        && TextUtils.isEmpty(PushConfig.getInstance().getMeizuToken())
                ) {
                    return false;
                } else {
                    return true;
                }
        }
        // Both null and "" count as no token.
        if (!TextUtils.isEmpty(token)) {
            return true;
        }
        return false;
    }

    @Override
    public void submitHuaweiToken(String token) {
        if (config == null) {
            return;
        }
        long businessId = config.getHuaweiBusinessId();
        if (businessId == PushConfig.UNSET_VALUE) {
            LogUtil.error("IM \u672a\u914d\u7f6e\u8bc1\u4e66\uff0c\u65e0\u6cd5\u8fdb\u884c\u521d\u59cb\u5316");
            return;
        }
        setOfflinePushToken(businessId, token);
    }

    @Override
    public void submitOppoToken(String token) {
        if (config == null) {
            return;
        }
        long businessId = config.getOppoBusinessId();
        if (businessId == PushConfig.UNSET_VALUE) {
            LogUtil.error("IM \u672a\u914d\u7f6e\u8bc1\u4e66\uff0c\u65e0\u6cd5\u8fdb\u884c\u521d\u59cb\u5316");
            return;
        }
        setOfflinePushToken(businessId, token);
    }

    /**
     * 设置离线推送配置类
     */
    @Override
    public void setPushConfig(PushConfig config) {
             this.config = config;
    }



    /**
     * Implements the IM callback interface at run time, because that interface is only known by
     * name. onSuccess is forwarded as is, and onError is forwarded only when at least two
     * arguments arrive. Any other method does nothing and returns null.
     */
    class TimCallbackProxy implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            ResultCallback callback = resolveCallback();
            if (methodName.equals("onSuccess")) {
                callback.onSuccess();
            } else if (methodName.equals("onError") && args != null && args.length >= 2) {
                try {
                    // The first argument is turned into text and then parsed, so an Integer 42
                    // becomes "42" and then 42. A non-numeric value throws, the catch swallows it,
                    // and the callback is not called.
                    int code = Integer.valueOf(args[0] + "");
                    String msg = String.valueOf(args[1]);
                    callback.onError(code, msg);
                } catch (Exception e) {

                }
            }
            return null;
        }
    }

    class DefaultOfflineCallback implements ResultCallback {

        @Override
        public void onError(int code, String desc) {
            LogUtil.error("IM\u6dfb\u52a0\u5382\u5546Token \u5931\u8d25 code =  " + code + "  desc =  " + desc);
        }

        @Override
        public void onSuccess() {
            LogUtil.info(" IM \u6dfb\u52a0\u5382\u5546Token\u6210\u529f");
        }
    }


    /**
     * 通过反射向IM设置离线推送Token
     */
    @Override
    public void setOfflinePushToken(long businessId, String token) {
        //反射代码，获取TIMOfflinePushToken 这个token对象
        try {
            // If the IM SDK is missing from the classpath, ClassNotFoundException lands in the
            // catch below and is only logged.
            Class tokenClass = Class.forName("com.tencent.imsdk.TIMOfflinePushToken");
            // The constructor must take (long, String). newInstance autoboxes businessId and token
            // to match.
            Constructor c = tokenClass.getConstructor(new Class[]{long.class, String.class});
            Object pushToken = c.newInstance(businessId, token);

            Class timManagerClass = Class.forName("com.tencent.imsdk.TIMManager");

            Method getInstanceMethod = timManagerClass.getMethod("getInstance");
            // Invoked with a null receiver because getInstance is static.
            Object instance = getInstanceMethod.invoke(null);

            Class callBackClass = Class.forName("com.tencent.imsdk.TIMCallBack");
            // Looked up by exact parameter types, so the token class and callback interface loaded
            // above must match the declared signature.
            Method setting = timManagerClass.getMethod("setOfflinePushToken", tokenClass, callBackClass);
            // The proxy is defined in the app's class loader and implements only the callback
            // interface.
            Object timCallback = Proxy.newProxyInstance(context.getClassLoader(), new Class[]{callBackClass}, new TimCallbackProxy());
            setting.invoke(instance, pushToken, timCallback);
        } catch (Exception e) {

            // Every reflective failure ends here and is logged, not rethrown, including exceptions
            // thrown inside setOfflinePushToken itself, which arrive wrapped.
            LogUtil.error("IM\u6dfb\u52a0\u8bbe\u5907\u5f02\u5e38  setTIMOfflinePush error " + e.getMessage());
        }
    }


    @Override
    public void submitOfflineToken() {
        // The token comes from the shared PushConfig instance; the business id is looked up from
        // the configured config inside each submit method.
        switch (channel) {
            case HUAWEI:
                submitHuaweiToken(PushConfig.getInstance().getHuaweiToken());
                break;
            case XIAOMI:
                submitXiaomiToken(PushConfig.getInstance().getXiaomiToken());
                break;
            case OPPO:
                submitOppoToken(PushConfig.getInstance().getOppoToken());
                break;
            case VIVO:
                submitVivoToken(PushConfig.getInstance().getVivoToken());
                break;
            case MEIZU:
                submitMeizuToken(PushConfig.getInstance().getMeizuToken());
                break;
            default:
                // Tries the stored tokens in the order Huawei, Xiaomi, Oppo, Vivo, Meizu and
                // submits only the first non-empty one. If all are empty, nothing is sent.
                if (!TextUtils.isEmpty(PushConfig.getInstance().getHuaweiToken())) {
                    submitHuaweiToken(PushConfig.getInstance().getHuaweiToken());
                } else if (!TextUtils.isEmpty(PushConfig.getInstance().getXiaomiToken())) {
                    submitHuaweiToken(PushConfig.getInstance().getXiaomiToken());
                } else if (!TextUtils.isEmpty(PushConfig.getInstance().getOppoToken())) {
                    submitHuaweiToken(PushConfig.getInstance().getOppoToken());
                } else if (!TextUtils.isEmpty(PushConfig.getInstance().getVivoToken())) {
                    submitHuaweiToken(PushConfig.getInstance().getVivoToken());
                } else if (!TextUtils.isEmpty(PushConfig.getInstance().getMeizuToken())) {
                    submitHuaweiToken(PushConfig.getInstance().getMeizuToken());
                }
                break;
        }
    }

    //清空用户离线的Token
    public void clearOfflineTokens() {
        // After this, hasOfflineToken returns false for every brand except VIVO, whose branch
        // fetches a registration id again.
        PushConfig.getInstance().setMeizuToken(null);
        PushConfig.getInstance().setHuaweiToken(null);
        PushConfig.getInstance().setXiaomiToken(null);
        PushConfig.getInstance().setVivoToken(null);
        PushConfig.getInstance().setOppoToken(null);
    }


}
