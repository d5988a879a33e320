/*
 * Drives carrier one-tap phone-number login across three mobile operator SDKs through one lazily
 * created singleton. init checks the SIM, mobile data and a one-time manufacturer/Wi-Fi prompt,
 * then fetches operator credentials from a config endpoint, picks the operator from the SIM
 * operator code and initialises the vendor SDKs. jyLoginPre runs a number pre-fetch with the
 * matching SDK and caches its expiry in SpStorage. getPhoneCode reuses that cache or pre-fetches
 * again, gets a token or access code, encrypts it and hands a signed JSON payload to
 * OneKeyLoginListener. Credentials are read from fields that only configCallback fills, so init
 * has to succeed before the other entry points can work.
 */
package com.ralvevan.jianyansdk.manager;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.privetor.data.DataLoader;
import com.ralvevan.jianyansdk.net.HttpPostClient;
import com.ralvevan.jianyansdk.net.ResponseCallback;
import com.ralvevan.jianyansdk.net.SignParamBuilder;
import com.ralvevan.jianyansdk.callback.JianYanOnRequireRefreshCallBack;
import com.ralvevan.jianyansdk.callback.JianYanRequireHandle;
import com.ralvevan.jianyansdk.utils.AesCipher;
import com.ralvevan.jianyansdk.utils.AuthPageLauncher;
import com.ralvevan.jianyansdk.utils.DeviceInfo;
import com.ralvevan.jianyansdk.utils.JySharePreferenceMgr;
import com.ralvevan.jianyansdk.utils.Md5Utils;
import com.ralvevan.jianyansdk.utils.NetworkChecker;
import com.ralvevan.jianyansdk.utils.SpStorage;
import com.ralvevan.jianyansdk.utils.StringUtils;
import com.ralvevan.jianyansdk.utils.TimeUtils;
import com.sdk.base.api.CallBack;
import com.sdk.base.api.UiOauthListener;
import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.handler.UiHandler;
import com.sdk.mobile.manager.login.UiConfig;
import com.sdk.mobile.manager.login.cucc.UiOauthManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all login state in instance fields, so a later call to an entry point overwrites the
 * context, request id, timeout and listener of an earlier one.
 */
public class JianYanOneKeyLoginManager {

    /**
     * Created on first use by getInstance and then shared by every caller.
     */
    private static JianYanOneKeyLoginManager instance;

    private Context appContext;
    private String appId;
    private String appKey;
    private InitSDKListener initSdkListener;
    private JyLoginPreListener jyLoginPreListener;
    private OneKeyLoginListener oneKeyLoginListener;
    private JianYanRequireHandle requireHandle;

    /**
     * Operator ids, keys, pubKey and reqKey are assigned only in configCallback. The login paths
     * read them, and notifyPhoneCode and the report methods use pubKey and reqKey to encrypt and
     * sign.
     */
    private String cmccId, cmccKey, cuccId, cuccKey, ctccId, ctccKey,pubKey,reqKey;
    private int ctccExpiredTime;
    /**
     * Filled from the config response with optInt, so a missing key leaves them at 0.
     */
    private long cmccTimeout,ctccTimeout;
    private String sdkVersion;
    /**
     * Set when a pre-fetch succeeds: cuccExpireTime by preLoginUnicom and ctccExpireTime by
     * preLoginTelecom.
     */
    private String cuccExpireTime,ctccExpireTime;

    private AuthnHelper authnHelper;
    private String token;

    /**
     * Pre-fetch state set by jyLoginPre. The operator callbacks read it later, and loginMobile and
     * loginTelecom read it too.
     */
    private Context preLoginContext;
    private String preLoginReqId;
    private int preLoginTimeout;
    private int loginMode =1;

    /**
     * One-key login state set by getPhoneCode. The login callbacks, notifyPhoneCode and the report
     * calls read it.
     */
    private String phoneCodeReqId;
    private int oneKeyTimeout;
    /**
     * Holds the operator label set by detectOperator, or the unsupported-operator text when the
     * SIM code matches no known operator.
     */
    private String operatorType;///CMCC  CUCC  CTCC
    private String pendingNumber;
    private Context oneKeyContext;
    /**
     * The Unicom page handle stored by each UiOauthListener callback. notifyPhoneCode uses it to
     * dismiss and finish that page.
     */
    private UiHandler uiHandler;
    private boolean isNewSdk;
    private boolean loggingIn=false;
    /**
     * Mirrors the "oppo_count" entry in SpStorage. "1", or a missing entry, means the Wi-Fi prompt
     * has not been shown yet. After it is shown the entry is stored as "2", so the next call goes
     * ahead.
     */
    private String oppoCount;///oppo手机第一次使用移动网络的提示标记

    /**
     * Double-checked creation under the class lock, so two threads racing on first use end up with
     * one shared manager.
     */
    public static JianYanOneKeyLoginManager getInstance() {
        if (instance == null) {
            synchronized (JianYanOneKeyLoginManager.class) {
                if (instance == null) {
                    instance = new JianYanOneKeyLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the same gate checks in order as jyLoginPre and getPhoneCode. With no SIM it reports
     * 100501, with mobile data off 100401, and for the first call on the matching manufacturer
     * with Wi-Fi connected 100601. Only when every check passes does it start fetchConfig. The
     * listener is stored before any check, so each of these codes reaches it.
     */
    public void init(Context context, String appId, String appKey, InitSDKListener listener) {
        this.appContext = context;
        this.appId = appId;
        this.appKey = appKey;
        initSdkListener = listener;
        String manufacturer = Build.MANUFACTURER;
        oppoCount = SpStorage.getInstance(context).getString("oppo_count");
        if (StringUtils.isEmpty(oppoCount)) {
            oppoCount = "1";
        }
        if (NetworkChecker.hasSimCard(context)) {
            if (NetworkChecker.isMobileDataEnabled(context, null)) {
                // A first call with Wi-Fi on stops here and flips the stored flag to "2". Calling
                // init again then skips straight to fetchConfig(1).
                if (manufacturer.equals("OPPO") && NetworkChecker.isWifiConnected(context)) {
                    if (oppoCount.equals("1")) {
                        if (initSdkListener != null) {
                            initSdkListener.initSDK(100601, "OPPO第一次使用移动网络需要用户授权，需要关闭WiFi", "", "", false);
                        }
                        SpStorage.getInstance(context).putString("oppo_count", "2");
                    } else {
                        fetchConfig(1);
                    }
                } else {
                    fetchConfig(1);
                }
            } else {
                if (initSdkListener != null) {
                    initSdkListener.initSDK(100401, "请打开数据网络", "", "", false);
                }
            }
        } else {
            if (initSdkListener != null) {
                initSdkListener.initSDK(100501, "未检测到SIM卡", "", "", false);
            }
        }

    }

    /**
     * Builds the signature from the parameters in alphabetical key order, then appends "&appkey="
     * and the key, and hashes the result with Md5Utils. The sdkVersion "v1.5.3" and version "v1.2"
     * are hard-coded, and the same values go into the params.
     */
    private void fetchConfig(int isResult) {
        String timeStamp = TimeUtils.getCurrentTimestamp();
        String sign = Md5Utils.md5("appid=" + appId + "&isResult=" + isResult + "&sdkVersion=v1.5.3&timestamp=" + timeStamp + "&version=v1.2&appkey="
                + appKey);
        // If appId, appKey or the timestamp is empty, params stays null and the request is still
        // posted with that null map.
        Map<String, String> params = null;
        if (!StringUtils.isEmpty(appId) && !StringUtils.isEmpty(appKey) && !StringUtils.isEmpty(timeStamp)) {
            params = SignParamBuilder.getInstance().buildConfigParams(appId, isResult, timeStamp, "v1.5.3", sign, "v1.2");
        }
        HttpPostClient postClient = new HttpPostClient(DataLoader.host("https://api.onekeylogin.example/api/config"));
        postClient.post(params, configCallback);
    }

    /**
     * Handles the config reply. Only code 1 with a data object counts as success. Every other case
     * reports 100201 to InitSDKListener, with the raw reply, the exception text or a fixed
     * message. A transport failure reports 100301.
     */
    ResponseCallback configCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String result) {
            try {
                if (!StringUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        // getJSONObject throws JSONException when "data" is missing or not an
                        // object. The catch below then reports 100201 with the exception text.
                        JSONObject tempKey = jsonObject.getJSONObject("data");
                        if (null == tempKey) {
                            if (initSdkListener != null) {
                                initSdkListener.initSDK(100201, result, "", "", false);
                            }
                            return;
                        }
                        cmccId = tempKey.optString("cmccId");
                        cmccKey = tempKey.optString("cmccKey");

                        cuccId = tempKey.optString("cuccId");
                        cuccKey = tempKey.optString("cuccKey");

                        ctccId = tempKey.optString("ctccId");
                        ctccKey = tempKey.optString("ctccKey");
                        pubKey = tempKey.optString("pubKey");
                        reqKey = tempKey.optString("reqKey");

                        // Both timeouts are stored only as read here. The login calls take their
                        // timeouts from the caller's arguments instead.
                        cmccTimeout = tempKey.optInt("cmccOutTime");
                        ctccTimeout = tempKey.optInt("ctccOutTime");

                        sdkVersion = tempKey.optString("sdkVersion");
                        isNewSdk = tempKey.optBoolean("isNewSdk");

                        // All six operator ids and keys plus pubKey must be non-empty before
                        // operator detection runs. reqKey is not part of this check.
                        if (!StringUtils.isEmpty(cmccId) && !StringUtils.isEmpty(cmccKey) && !StringUtils.isEmpty(ctccId) &&
                                !StringUtils.isEmpty(ctccKey) && !StringUtils.isEmpty(cuccId) && !StringUtils.isEmpty(cuccKey) &&
                                !StringUtils.isEmpty(pubKey)) {
                            detectOperator();
                        } else {
                            if (initSdkListener != null) {
                                initSdkListener.initSDK(100201, "运营商配置信息获取失败", "", "", false);
                            }
                        }
                    } else {
                        if (initSdkListener != null) {
                            initSdkListener.initSDK(100201, result, "", "", false);
                        }
                    }
                } else {
                    if (initSdkListener != null) {
                        initSdkListener.initSDK(100201, "运营商配置信息获取失败", "", "", false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (initSdkListener != null) {
                    initSdkListener.initSDK(100201, e.toString(), "", "", false);
                }
            }
        }

        @Override
        public void onFailed(String msg) {
            if (initSdkListener != null) {
                initSdkListener.initSDK(100301, msg, "", "", false);
            }
        }
    };

    /**
     * The three report callbacks are empty, so submitOperatorCheck, submitPreGet and
     * submitCancelLogin send their reports without acting on the reply.
     */
    ResponseCallback operatorCheckCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String result) {
        }

        @Override
        public void onFailed(String msg) {
        }
    };

    ResponseCallback preGetCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String result) {
        }

        @Override
        public void onFailed(String msg) {
        }
    };

    ResponseCallback cancelLoginCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String result) {
        }

        @Override
        public void onFailed(String msg) {
        }
    };

    /**
     * Maps the SIM operator code to one of three operator groups with a fixed set of codes each.
     * Any other value, including an empty one, reports 102104 together with the server's
     * sdkVersion and isNewSdk.
     */
    private void detectOperator() {
        String operator = DeviceInfo.getSimOperator(appContext);
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004") || operator.equals("46007")) {
            operatorType = "CMCC";
            initSdks();
        } else if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
            operatorType = "CUCC";
            initSdks();
        } else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            operatorType = "CTCC";
            initSdks();
        } else {
            operatorType = "不支持的运营商类型";
            if (initSdkListener != null) {
                initSdkListener.initSDK(102104, operatorType, "v1.5.3", sdkVersion, isNewSdk);
            }
        }
    }

    /**
     * Initialises all three vendor SDKs whichever operator was detected. The Telecom init is
     * skipped when its id or key is empty, but configCallback has already required both.
     */
    private void initSdks() {
        /*移动sdk初始化*/
        AuthnHelper.setDebugMode(true);
        authnHelper = AuthnHelper.getInstance(appContext);
        authnHelper.SMSAuthOn(false);
        /*电信初始化*/
        if (!StringUtils.isEmpty(ctccId) && !StringUtils.isEmpty(ctccKey)) {
            CtAuth.getInstance().init(appContext, ctccId, ctccKey, null);
        }
        /*联通初始化*/
        SDKManager.setDebug(true);
        SDKManager.init(appContext, cuccId, cuccKey);
        // new Handler() binds to the Looper of the thread running this callback. The 100100
        // success report therefore arrives on that thread about 100 ms after the SDK init calls
        // return.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (initSdkListener != null) {
                    initSdkListener.initSDK(100100, "SDK初始化完成", "v1.5.3", sdkVersion, isNewSdk);
                }
            }
        }, 100);

    }

    /**
     * Stores the listener, request id, timeout and context in fields read by the operator
     * callbacks, then runs the same SIM, data and Wi-Fi-prompt gates as init before dispatching.
     */
    public void jyLoginPre(Context context, String reqId, int timeout, JyLoginPreListener listener) {
        jyLoginPreListener = listener;
        preLoginReqId = reqId;
        preLoginTimeout = timeout;
        preLoginContext = context;
        // A zero or negative timeout becomes 8. The value is in seconds here: preLoginMobile and
        // preLoginTelecom multiply it by 1000, so the default gives 8000.
        if (StringUtils.isEmpty(String.valueOf(preLoginTimeout)) || timeout <= 0) {
            preLoginTimeout = 8;
        }

        String manufacturer = Build.MANUFACTURER;
        oppoCount = SpStorage.getInstance(preLoginContext).getString("oppo_count");
        if (StringUtils.isEmpty(oppoCount)) {
            oppoCount = "1";
        }
        Log.i("oppo_count===",oppoCount);
        if (NetworkChecker.hasSimCard(preLoginContext)) {
            if (NetworkChecker.isMobileDataEnabled(preLoginContext, null)) {
                if (manufacturer.equals("OPPO") && NetworkChecker.isWifiConnected(preLoginContext)) {
                    if (oppoCount.equals("1")) {
                        if (jyLoginPreListener != null) {
                            jyLoginPreListener.loginPre(100601, "", 0, "OPPO第一次使用移动网络需要用户授权，需要关闭WiFi");
                        }
                        SpStorage.getInstance(preLoginContext).putString("oppo_count", "2");
                    } else {
                        dispatchPreLogin();
                    }
                } else {
                    dispatchPreLogin();
                }
            } else {
                if (jyLoginPreListener != null) {
                    jyLoginPreListener.loginPre(100401, "", 0, "移动网络未开启，请打开数据网络");
                }
            }
        } else {
            if (jyLoginPreListener != null) {
                jyLoginPreListener.loginPre(100501, "", 0, "未检测到SIM卡");
            }
        }

    }

    /**
     * Reads the SIM operator again rather than relying on operatorType. Each operator's pre-fetch
     * therefore follows the SIM present at call time, using the same code groups as
     * detectOperator.
     */
    private void dispatchPreLogin() {
        String operator = DeviceInfo.getSimOperator(preLoginContext);
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004") || operator.equals("46007")) {
            preLoginMobile();
        } else if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
            preLoginUnicom();
        } else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            preLoginTelecom();
        } else {
            operatorType = "不支持的运营商类型";
            if (jyLoginPreListener != null) {
                jyLoginPreListener.loginPre(102104, "", 0, "不支持的运营商类型：未知运营商");
            }
        }
    }

    /**
     * Creates AuthnHelper on demand when init did not reach initSdks, then asks the SDK for phone
     * info with the timeout in milliseconds.
     */
    private void preLoginMobile() {
        if (authnHelper == null) {
            AuthnHelper.setDebugMode(true);
            authnHelper = AuthnHelper.getInstance(preLoginContext);
            authnHelper.SMSAuthOn(false);
        }
        authnHelper.getPhoneInfo(cmccId, cmccKey, preLoginTimeout * 1000, new TokenListener() {
            @Override
            public void onGetTokenComplete(int code, JSONObject info) {
                // When the SDK returns a null info object, neither the listener nor the report
                // endpoint hears about it.
                if (null != info) {
                    int resultCode = info.optInt("resultCode");
                    // desc takes the first non-empty value among "desc", "resultString" and
                    // "resultDesc", or stays empty. It becomes the report message on failure.
                    String desc = "";
                    if (!StringUtils.isEmpty(info.optString("desc"))) {
                        desc = info.optString("desc");
                    } else if (!StringUtils.isEmpty(info.optString("resultString"))) {
                        desc = info.optString("resultString");
                    } else if (!StringUtils.isEmpty(info.optString("resultDesc"))) {
                        desc = info.optString("resultDesc");
                    }
                    if (resultCode == 103000) {
                        /*移动预取号成功*/
                        String timeStamp = TimeUtils.getTimestampAfter(1800000);
                        if (jyLoginPreListener != null) {
                            jyLoginPreListener.loginPre(100800, timeStamp, 300, "移动预取号成功");
                        }
                        submitPreGet(resultCode, desc, 1, 1, preLoginReqId, info.toString());
                        Log.i("移动预取号====", "成功");
                    } else {
                        /*移动预取号失败*/
                        if (jyLoginPreListener != null) {
                            jyLoginPreListener.loginPre(100801, "", 0, "移动预取号失败");
                        }
                        submitPreGet(resultCode, desc, 1, 0, preLoginReqId, info.toString());
                        Log.i("移动预取号失败====", info.toString());
                    }

                }
            }
        });
    }

    /**
     * The Unicom pre-fetch writes "cucc_timestamp" and "cucc_pre_code" to SpStorage. loginUnicom
     * later uses both to decide whether it can open the auth page without another pre-fetch.
     */
    private void preLoginUnicom() {
        UiOauthManager.getInstance(preLoginContext).login(preLoginTimeout, new CallBack() {
            @Override
            public void onSuccess(int code, String msg, int status, Object object, String token) {
                Log.i("联通预取号成功", "成功");
                if (code == 0) {
                    // The cached timestamp uses an offset of 1499500, while cuccExpireTime uses
                    // 1800000. The stored deadline is 1800000 − 1499500 = 300500 earlier, so a
                    // cached result is treated as stale before its full lifetime runs out.
                    String timeStamp = TimeUtils.getTimestampAfter(1499500);
                    cuccExpireTime = TimeUtils.getTimestampAfter(1800000);
                    SpStorage.getInstance(preLoginContext).putString("cucc_timestamp", timeStamp);
                    // Only a callback with code 0 stores "1". Any other success code, or onFailed,
                    // stores "0", which sends loginUnicom down the re-fetch path.
                    SpStorage.getInstance(preLoginContext).putString("cucc_pre_code", "1");
                    if (jyLoginPreListener != null) {
                        jyLoginPreListener.loginPre(100800, timeStamp, 1800000, "联通预取号成功");
                    }
                    // On success the status goes in as the result code and the SDK token as the
                    // message. Operator 2 and status 1 mark a Unicom success in the report.
                    submitPreGet(status, token, 2, 1, preLoginReqId, "联通预取号成功");
                    Log.i("联通预取号成功===", "联通预取号成功");
                } else {
                    /*联通预取号失败*/
                    SpStorage.getInstance(preLoginContext).putString("cucc_pre_code", "0");
                    if (jyLoginPreListener != null) {
                        jyLoginPreListener.loginPre(100801, "", 0, "联通预取号失败");
                    }
                    submitPreGet(status, msg, 2, 0, preLoginReqId, msg);
                    Log.i("联通预取号失败===", msg);
                }
            }

            @Override
            public void onFailed(int code, int status, String msg) {
                SpStorage.getInstance(preLoginContext).putString("cucc_pre_code", "0");
                // Also writes an integer 0 under the same key through JySharePreferenceMgr.
                // loginUnicom only reads the SpStorage string.
                JySharePreferenceMgr.put(preLoginContext, "cucc_pre_code", 0);
                if (jyLoginPreListener != null) {
                    jyLoginPreListener.loginPre(100801, "", 0, "联通预取号失败");
                }
                submitPreGet(status, msg, 2, 0, preLoginReqId, msg);
                Log.i("联通预取号失败===", msg);
            }
        });
    }

    /**
     * Telecom counts as a success only when result is 0 and data holds both a non-empty number and
     * accessCode. Empty info produces no callback or report, and a JSON parse error is only
     * printed.
     */
    private void preLoginTelecom() {
        CtSetting ctSetting = new CtSetting(0, 0, preLoginTimeout * 1000);
        CtAuth.getInstance().requestPreLogin(ctSetting, new ResultListener() {
            @Override
            public void onResult(String info) {
                try {
                    if (!StringUtils.isEmpty(info)) {
                        JSONObject jsonObject = new JSONObject(info);
                        int result = jsonObject.optInt("result");
                        String desc = jsonObject.optString("msg");
                        if (result == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (null != data) {
                                String number = data.optString("number");
                                String accessCode = data.optString("accessCode");
                                // The cached deadline is expiredTime × 1000 − 300500. For
                                // expiredTime 3600 that gives 3600000 − 300500 = 3299500 as the
                                // offset, matching the Unicom margin. The product is int
                                // arithmetic, so it stays exact only while expiredTime is below
                                // about 2147483.
                                ctccExpiredTime = data.optInt("expiredTime");
                                String timeStamp = TimeUtils.getTimestampAfter(ctccExpiredTime * 1000 - 300500);
                                ctccExpireTime = TimeUtils.getTimestampAfter(ctccExpiredTime * 1000);
                                // number, accessCode and the timestamp are stored before the
                                // emptiness check below, so empty values are written too.
                                // loginTelecom treats empty values as missing.
                                SpStorage.getInstance(preLoginContext).putString("ctcc_timestamp", timeStamp);
                                SpStorage.getInstance(preLoginContext).putString("number", number);
                                SpStorage.getInstance(preLoginContext).putString("accessCode", accessCode);
                                if (!StringUtils.isEmpty(number) && !StringUtils.isEmpty(accessCode)) {
                                    /*电信预取号成功*/
                                    Log.i("电信预取号成功===", "电信预取号成功");
                                    if (jyLoginPreListener != null) {
                                        // The listener gets the raw expiredTime from the SDK
                                        // reply, not the shortened timestamp offset.
                                        jyLoginPreListener.loginPre(100800, timeStamp, ctccExpiredTime, "电信预取号成功");
                                    }
                                    submitPreGet(result, accessCode, 3, 1, preLoginReqId, jsonObject.toString());
                                } else {
                                    /*电信预取号失败*/
                                    Log.i("电信预取号失败：", jsonObject.toString());
                                    if (jyLoginPreListener != null) {
                                        jyLoginPreListener.loginPre(100801, "", 0, "电信预取号失败");
                                    }
                                    submitPreGet(result, desc, 3, 0, preLoginReqId, jsonObject.toString());
                                }
                            } else {
                                /*电信预取号失败*/
                                Log.i("电信预取号失败：", jsonObject.toString());
                                if (jyLoginPreListener != null) {
                                    jyLoginPreListener.loginPre(100801, "", 0, "电信预取号失败");
                                }
                                submitPreGet(result, desc, 3, 0, preLoginReqId, jsonObject.toString());
                            }

                        } else {
                            /*电信预取号失败*/
                            Log.i("电信预取号失败：", jsonObject.toString());
                            if (jyLoginPreListener != null) {
                                jyLoginPreListener.loginPre(100801, "", 0, "电信预取号失败");
                            }
                            submitPreGet(result, desc, 3, 0, preLoginReqId, jsonObject.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Stores the listener, request id, timeout and context, then applies the same SIM, data and
     * Wi-Fi-prompt gates as init and jyLoginPre before dispatching to the operator's login.
     */
    public void getPhoneCode(Context context, String reqId, int timeout, OneKeyLoginListener listener) {
        oneKeyLoginListener = listener;
        phoneCodeReqId = reqId;
        oneKeyTimeout = timeout;
        oneKeyContext = context;
        // A zero or negative timeout becomes 5. The only use is the Telecom auth-page launch in
        // loginTelecom.
        if (StringUtils.isEmpty(String.valueOf(oneKeyTimeout)) || timeout <= 0) {
            oneKeyTimeout = 5;
        }
        String manufacturer = Build.MANUFACTURER;
        oppoCount = SpStorage.getInstance(context).getString("oppo_count");
        if (StringUtils.isEmpty(oppoCount)) {
            oppoCount = "1";
        }
        if (NetworkChecker.hasSimCard(context)) {
            if (NetworkChecker.isMobileDataEnabled(context, null)) {
                if (manufacturer.equals("OPPO") && NetworkChecker.isWifiConnected(context)) {
                    if (oppoCount.equals("1")) {
                        if (oneKeyLoginListener != null) {
                            oneKeyLoginListener.getPhoneCode(100601, "OPPO第一次使用移动网络需要用户授权，需要关闭WiFi");
                        }
                        SpStorage.getInstance(context).putString("oppo_count", "2");
                    } else {
                        dispatchLogin();
                    }
                } else {
                    dispatchLogin();
                }
            } else {
                if (oneKeyLoginListener != null) {
                    oneKeyLoginListener.getPhoneCode(100401, "请打开数据网络");
                }
            }
        } else {
            if (oneKeyLoginListener != null) {
                oneKeyLoginListener.getPhoneCode(100501, "未检测到SIM卡");
            }
        }

        // Created after the gates and dispatch have already run. Its callback forwards any code
        // and response unchanged to the current OneKeyLoginListener.
        requireHandle = new JianYanRequireHandle(new JianYanOnRequireRefreshCallBack() {
            @Override
            public void OnRequire(int code, String response) {
                if (oneKeyLoginListener != null) {
                    oneKeyLoginListener.getPhoneCode(code, response);
                }
            }
        });
    }

    /**
     * Picks the login path from the SIM operator code at call time, with the same code groups as
     * detectOperator. An unknown code reports 102104 to the login listener.
     */
    private void dispatchLogin() {
        String operator = DeviceInfo.getSimOperator(oneKeyContext);
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004") || operator.equals("46007")) {
            loginMobile();
        } else if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
            loginUnicom();
        } else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            loginTelecom();
        } else {
            operatorType = "不支持的运营商类型";
            if (oneKeyLoginListener != null) {
                oneKeyLoginListener.getPhoneCode(102104, operatorType);
            }
        }
    }

    /**
     * Creates AuthnHelper from preLoginContext when it is still null, then starts the SDK login
     * with the ids loaded by configCallback.
     */
    private void loginMobile() {
        if (authnHelper == null) {
            AuthnHelper.setDebugMode(true);
            authnHelper = AuthnHelper.getInstance(preLoginContext);
            authnHelper.SMSAuthOn(false);
        }
        authnHelper.loginAuth(cmccId, cmccKey, new TokenListener() {
            @Override
            public void onGetTokenComplete(int code, JSONObject info) {
                if (null != info) {
                    int resultCode = info.optInt("resultCode");
                    String desc = "";
                    if (!StringUtils.isEmpty(info.optString("desc"))) {
                        desc = info.optString("desc");
                    } else if (!StringUtils.isEmpty(info.optString("resultString"))) {
                        desc = info.optString("resultString");
                    } else if (!StringUtils.isEmpty(info.optString("resultDesc"))) {
                        desc = info.optString("resultDesc");
                    }
                    // Closes the SDK auth activity before the result is handled, so every branch
                    // below runs with the page already gone.
                    authnHelper.quitAuthActivity();
                    // Success needs both a "token" key and result code 103000. Result code 200020
                    // is treated as a cancel: the listener gets 100001 and the report goes to the
                    // cancel endpoint. Anything else gives 100500 and an operator-check failure
                    // report.
                    if (info.has("token") && resultCode == 103000) {
                        token = info.optString("token");
                        // notifyPhoneCode gets operator 1, so no Unicom page handle is touched for
                        // this path.
                        notifyPhoneCode(1, token);
                        submitOperatorCheck(resultCode, token, 1, 1, phoneCodeReqId, info.toString());
                        Log.i("移动获取token====", "成功");
                    } else if (resultCode == 200020) {
                        if (oneKeyLoginListener != null) {
                            oneKeyLoginListener.getPhoneCode(100001, "移动取消登录");
                        }
                        submitCancelLogin(resultCode, desc, 1, 0, phoneCodeReqId, info.toString());
                        Log.i("移动获取token====", "取消登录");
                    } else {
                        if (oneKeyLoginListener != null) {
                            oneKeyLoginListener.getPhoneCode(100500, "移动获取token失败");
                        }
                        submitOperatorCheck(resultCode, desc, 1, 0, phoneCodeReqId, info.toString());
                        Log.i("移动获取token====", info.toString());
                    }

                }
            }
        });
    }

    /**
     * Configures the Unicom auth page: system bar adaptation, a loading indicator with its start
     * message, and no protocol checkbox. The same UiConfig is used on both the cached and the
     * re-fetch path.
     */
    private void loginUnicom() {
        UiConfig uiConfig = new UiConfig();
        uiConfig.setAdapterSystemBar(true);
        uiConfig.setShowLoading(true);
        uiConfig.setStarMessage("正在登陆...");
        uiConfig.setShowProtocolBox(false);
        // A missing cached timestamp falls back to the current time, and a missing pre-fetch code
        // to "0". The cached path is taken only when TimeUtils.isNotExpired accepts the timestamp
        // and the code is "1".
        String cuccTimeStamp = SpStorage.getInstance(oneKeyContext).getString("cucc_timestamp");
        if (StringUtils.isEmpty(cuccTimeStamp)) {
            cuccTimeStamp = TimeUtils.getCurrentTimestamp();
        }
        String preCode = SpStorage.getInstance(oneKeyContext).getString("cucc_pre_code");
        if (StringUtils.isEmpty(preCode)) {
            preCode = "0";
        }
        if (TimeUtils.isNotExpired(cuccTimeStamp) && preCode.equals("1")) {
            UiOauthManager.getInstance(oneKeyContext).openActivity(uiConfig, new UiOauthListener() {
                @Override
                public void onSuccess(OauthResultMode oauthResultMode, UiHandler uiHandler) {
                    // The handle must be stored before notifyPhoneCode runs, because that method
                    // dismisses and finishes the page through this field whenever the operator is
                    // 2.
                    JianYanOneKeyLoginManager.this.uiHandler = uiHandler;
                    // A null result, or one with no object, is reported as 100300 with a fixed
                    // message and result code 1.
                    if (oauthResultMode != null && oauthResultMode.getObject() != null) {
                        int code = oauthResultMode.getCode();
                        String msg = oauthResultMode.getMsg();
                        int status = oauthResultMode.getStatus();
                        Object object = oauthResultMode.getObject();
                        String response = object.toString();
                        if (code == 0) {
                            try {
                                JSONObject object1 = new JSONObject(response);
                                String accessCode = object1.optString("accessCode");
                                // The suffix "&6" is appended to the access code before it is
                                // encrypted and reported. The report's message carries the
                                // suffixed value too.
                                accessCode = accessCode + "&6";
                                notifyPhoneCode(2, accessCode);
                                submitOperatorCheck(code, accessCode, 2, 1, phoneCodeReqId, response);
                                Log.i("联通获取token===", "成功");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            if (oneKeyLoginListener != null) {
                                oneKeyLoginListener.getPhoneCode(100300, response);
                            }
                            submitOperatorCheck(status, msg, 2, 0, phoneCodeReqId, response);
                            Log.i("联通获取token===", response);
                        }
                    } else {
                        if (oneKeyLoginListener != null) {
                            oneKeyLoginListener.getPhoneCode(100300, "oauthResultMode为null");
                        }
                        submitOperatorCheck(1, "oauthResultMode为null", 2, 0, phoneCodeReqId, "oauthResultMode为null");
                        Log.i("联通获取token===", "失败");
                    }
                }

                @Override
                public void onFailed(OauthResultMode oauthResultMode, UiHandler uiHandler) {
                    JianYanOneKeyLoginManager.this.uiHandler = uiHandler;
                    Log.i("联通获取token==========", "失败");
                    if (oauthResultMode != null && oauthResultMode.getObject() != null) {
                        Object object = oauthResultMode.getObject();
                        String response = object.toString();
                        if (oneKeyLoginListener != null) {
                            oneKeyLoginListener.getPhoneCode(100300, response);
                        }
                        submitOperatorCheck(oauthResultMode.getStatus(), oauthResultMode.getMsg(), 2, 0, phoneCodeReqId, response);
                        Log.i("联通获取token===", oauthResultMode.getMsg());
                    } else {
                        if (oneKeyLoginListener != null) {
                            oneKeyLoginListener.getPhoneCode(100300, "联通获取token失败");
                        }
                        submitOperatorCheck(1, "联通获取token失败", 2, 0, phoneCodeReqId, "联通获取token失败");
                        Log.i("联通获取token===", "失败");
                    }
                }
            });
        } else {
            // The re-fetch passes a fixed timeout of 5 instead of oneKeyTimeout. Nothing is
            // written to SpStorage here, so a later call still reads the old cache entries.
            UiOauthManager.getInstance(oneKeyContext).login(5, new CallBack() {
                @Override
                public void onSuccess(int code, String msg, int status, Object object, String token) {
                    if (code == 0) {
                        Log.i("联通再次预取号成功", "成功");
                        // After a successful re-fetch, the same auth-page handling runs as on the
                        // cached path: code 0 with parseable JSON goes to notifyPhoneCode, and
                        // every other outcome reports 100300.
                        UiOauthManager.getInstance(oneKeyContext).openActivity(uiConfig, new UiOauthListener() {
                            @Override
                            public void onSuccess(OauthResultMode oauthResultMode, UiHandler uiHandler) {
                                JianYanOneKeyLoginManager.this.uiHandler = uiHandler;
                                if (oauthResultMode != null && oauthResultMode.getObject() != null) {
                                    int code = oauthResultMode.getCode();
                                    String msg = oauthResultMode.getMsg();
                                    int status = oauthResultMode.getStatus();
                                    Object object = oauthResultMode.getObject();
                                    String response = object.toString();
                                    if (code == 0) {
                                        try {
                                            JSONObject object1 = new JSONObject(response);
                                            String accessCode = object1.optString("accessCode");
                                            accessCode = accessCode + "&6";
                                            notifyPhoneCode(2, accessCode);
                                            submitOperatorCheck(code, accessCode, 2, 1, phoneCodeReqId, response);
                                            Log.i("联通获取token===", "成功");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        if (oneKeyLoginListener != null) {
                                            oneKeyLoginListener.getPhoneCode(100300, response);
                                        }
                                        submitOperatorCheck(status, msg, 2, 0, phoneCodeReqId, response);
                                        Log.i("联通获取token===", msg);
                                    }
                                } else {
                                    if (oneKeyLoginListener != null) {
                                        oneKeyLoginListener.getPhoneCode(100300, "oauthResultMode为null");
                                    }
                                    submitOperatorCheck(1, "oauthResultMode为null", 2, 0, phoneCodeReqId, "oauthResultMode为null");
                                    Log.i("联通获取token===", "失败");
                                }
                            }

                            @Override
                            public void onFailed(OauthResultMode oauthResultMode, UiHandler uiHandler) {
                                JianYanOneKeyLoginManager.this.uiHandler = uiHandler;
                                if (oauthResultMode != null && oauthResultMode.getObject() != null) {
                                    String msg = oauthResultMode.getMsg();
                                    int status = oauthResultMode.getStatus();
                                    Object object = oauthResultMode.getObject();
                                    String response = object.toString();
                                    if (oneKeyLoginListener != null) {
                                        oneKeyLoginListener.getPhoneCode(100300, response);
                                    }
                                    submitOperatorCheck(status, msg, 2, 0, phoneCodeReqId, response);
                                    Log.i("联通再次预取号失败", response);
                                } else {
                                    if (oneKeyLoginListener != null) {
                                        oneKeyLoginListener.getPhoneCode(100300, "联通获取token失败");
                                    }
                                    submitOperatorCheck(1, "联通获取token失败", 2, 0, phoneCodeReqId, "联通获取token失败");
                                    Log.i("联通再次预取号失败", "联通获取token失败");
                                }
                            }
                        });
                    } else {
                        // A re-fetch that fails reports 100801 to the login listener and logs to
                        // the pre-fetch endpoint under phoneCodeReqId. No auth page is opened.
                        if (oneKeyLoginListener != null) {
                            oneKeyLoginListener.getPhoneCode(100801, "联通预取号失败");
                        }
                        submitPreGet(status, msg, 2, 0, phoneCodeReqId, msg);
                        Log.i("联通再次预取号失败", msg);
                    }
                }

                @Override
                public void onFailed(int code, int status, String msg) {
                    if (oneKeyLoginListener != null) {
                        oneKeyLoginListener.getPhoneCode(100801, msg);
                    }
                    submitPreGet(status, msg, 2, 0, phoneCodeReqId, msg);
                    Log.i("联通再次预取号失败", msg);
                }
            });

        }
    }

    /**
     * Reuses the number and access code cached by preLoginTelecom when the timestamp is still
     * valid and both are non-empty. In that case AuthPageLauncher opens the auth page with the
     * signing keys and oneKeyTimeout.
     */
    private void loginTelecom() {
        String timeStamp = SpStorage.getInstance(oneKeyContext).getString("ctcc_timestamp");
        if (StringUtils.isEmpty(timeStamp)) {
            // A missing timestamp falls back to the current time, so an empty number or access
            // code alone decides that the cache is unusable.
            timeStamp = TimeUtils.getCurrentTimestamp();
        }
        String number = SpStorage.getInstance(oneKeyContext).getString("number");
        if (StringUtils.isEmpty(number)) {
            number = "";
        }
        String accessCode = SpStorage.getInstance(oneKeyContext).getString("accessCode");
        if (StringUtils.isEmpty(accessCode)) {
            accessCode = "";
        }
        if (TimeUtils.isNotExpired(timeStamp) && !StringUtils.isEmpty(number) && !StringUtils.isEmpty(accessCode)) {
            Log.i("电信预取号成功且未失效：", "调起授权页");
            AuthPageLauncher.launch(oneKeyContext, appId, appKey, accessCode, number, pubKey, reqKey, phoneCodeReqId, oneKeyTimeout);
        } else {
            Log.i("电信预取号失败或者失效：", "重新调用预取号");
            // The re-fetch uses preLoginTimeout, the value last set by jyLoginPre. If jyLoginPre
            // never ran, that field is still 0.
            CtSetting ctSetting = new CtSetting(0, 0, preLoginTimeout * 1000);
            CtAuth.getInstance().requestPreLogin(ctSetting, new ResultListener() {
                @Override
                public void onResult(String info) {
                    try {
                        if (!StringUtils.isEmpty(info)) {
                            JSONObject jsonObject = new JSONObject(info);
                            int result = jsonObject.optInt("result");
                            String desc = jsonObject.optString("msg");
                            if (result == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (null != data) {
                                    String number = data.optString("number");
                                    String accessCode = data.optString("accessCode");
                                    ctccExpiredTime = data.optInt("expiredTime");
                                    String timeStamp = TimeUtils.getTimestampAfter(ctccExpiredTime * 1000 - 300500);
                                    if (!StringUtils.isEmpty(number) && !StringUtils.isEmpty(accessCode)) {
                                        /*电信预取号成功*/
                                        Log.i("电信重新预取号成功：", "调起授权页");
                                        // The pre-fetch report carries preLoginReqId, not
                                        // phoneCodeReqId. The fresh number and access code go
                                        // straight to the auth page and are not cached.
                                        submitPreGet(result, accessCode, 3, 1, preLoginReqId, jsonObject.toString());
                                        // Launches with appContext, while the cached path uses
                                        // oneKeyContext.
                                        AuthPageLauncher.launch(appContext, appId, appKey, accessCode, number, pubKey, reqKey, phoneCodeReqId, oneKeyTimeout);
                                    } else {
                                        /*电信预取号失败*/
                                        Log.i("电信重新预取号失败：", jsonObject.toString());
                                        if (oneKeyLoginListener != null) {
                                            oneKeyLoginListener.getPhoneCode(100801, "电信再次预取号失败");
                                        }
                                        submitPreGet(result, desc, 3, 0, preLoginReqId, jsonObject.toString());
                                    }
                                } else {
                                    /*电信预取号失败*/
                                    Log.i("电信重新预取号失败：", jsonObject.toString());
                                    if (oneKeyLoginListener != null) {
                                        oneKeyLoginListener.getPhoneCode(100801, "电信再次预取号失败");
                                    }
                                    submitPreGet(result, desc, 3, 0, preLoginReqId, jsonObject.toString());
                                }

                            } else {
                                /*电信预取号失败*/
                                Log.i("电信重新预取号失败：", jsonObject.toString());
                                if (oneKeyLoginListener != null) {
                                    oneKeyLoginListener.getPhoneCode(100801, "电信再次预取号失败");
                                }
                                submitPreGet(result, desc, 3, 0, preLoginReqId, jsonObject.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Builds the final login payload. The access code and reqKey are joined with "@" and encrypted
     * with pubKey, then signed together with the app id, operator, request id and timestamp. The
     * JSON is delivered to the listener with code 200300.
     */
    private void notifyPhoneCode(int operator, String accessCode) {
        String token = null;
        try {
            token = AesCipher.encrypt(accessCode + "@" + reqKey, pubKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String timeStamp = TimeUtils.getCurrentTimestamp();
        String operators = String.valueOf(operator);
        // Keys are in alphabetical order with "&appkey=" and the key appended last, like the other
        // signatures here.
        String sign = Md5Utils.md5("accessToken=" + token + "&appid=" + appId + "&operator=" + operators + "&reqId=" + phoneCodeReqId + "&sdkVersion=v1.5.3&timestamp=" + timeStamp + "&version=v1.2&appkey="
                + appKey);
        JSONObject object = new JSONObject();
        try {
            object.put("appid", appId);
            object.put("accessToken", token);
            object.put("operator", operators);
            object.put("timestamp", timeStamp);
            object.put("sdkVersion", "v1.5.3");
            object.put("reqId", phoneCodeReqId);
            object.put("version", "v1.2");
            object.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = object.toString();
        ///关闭授权页面或者隐藏loading
        if (operator == 2) {
            // Operator 2 is the Unicom page. Its stored handle is dismissed and finished before
            // the listener is told, so the app gets the result after the page is gone.
            uiHandler.disMiss();
            uiHandler.finish();
        }
        if (oneKeyLoginListener != null) {
            oneKeyLoginListener.getPhoneCode(200300, response);
        }
    }

    /**
     * Reports a login outcome. resultCode and status come from the operator SDK or from a fixed
     * value, the operator is 1, 2 or 3, and status is 1 for success and 0 for failure. The
     * signature covers the thirteen keys in alphabetical order, followed by the app key.
     */
    private void submitOperatorCheck(int resultCode, String result, int operator, int status, String reqId, String remark) {
        String timeStamp = TimeUtils.getCurrentTimestamp();
        String osName = DeviceInfo.getOsName();
        String osVersion = DeviceInfo.getOsVersion();
        String operators = String.valueOf(operator);
        String sign = Md5Utils.md5("appid=" + appId + "&message=" + result + "&operator=" + operators + "&osName=" + osName + "&osVersion=" + osVersion + "&remark=" + remark + "&reqId=" + reqId + "&reqKey=" + reqKey + "&resultCode=" + resultCode +
                "&sdkVersion=v1.5.3&status=" + status + "&timestamp=" + timeStamp + "&version=v1.2&appkey="
                + appKey);
        Map<String, String> params = null;
        // params stays null when appId, appKey or the timestamp is empty, and that null map is
        // posted anyway.
        if (!StringUtils.isEmpty(appId) && !StringUtils.isEmpty(appKey) && !StringUtils.isEmpty(timeStamp)) {
            params = SignParamBuilder.getInstance().buildReportParams(appId, "v1.5.3", osVersion, operators, timeStamp, result, sign, reqKey,
                    String.valueOf(resultCode), osName, String.valueOf(status), reqId, remark, "v1.2");
        }
        HttpPostClient postClient = new HttpPostClient(DataLoader.host("https://api.onekeylogin.example/api/operatorCheckSubmit"));
        postClient.post(params, operatorCheckCallback);
    }

    /**
     * Reports a pre-fetch outcome with the same parameters and signature layout as
     * submitOperatorCheck, to the pre-fetch endpoint.
     */
    private void submitPreGet(int resultCode, String result, int operator, int status, String reqId, String remark) {
        String timeStamp = TimeUtils.getCurrentTimestamp();
        String osName = DeviceInfo.getOsName();
        String osVersion = DeviceInfo.getOsVersion();
        String operators = String.valueOf(operator);
        // Holds the same text that is hashed on the next statement. Only the hashed value goes
        // into params.
        String sign1 = "appid=" + appId + "&message=" + result + "&operator=" + operators + "&osName=" + osName + "&osVersion=" + osVersion + "&remark=" + remark + "&reqId=" + reqId + "&reqKey=" + reqKey + "&resultCode=" + resultCode +
                "&sdkVersion=v1.5.3&status=" + status + "&timestamp=" + timeStamp + "&version=v1.2&appkey=" + appKey;
        String sign = Md5Utils.md5("appid=" + appId + "&message=" + result + "&operator=" + operators + "&osName=" + osName + "&osVersion=" + osVersion + "&remark=" + remark + "&reqId=" + reqId + "&reqKey=" + reqKey + "&resultCode=" + resultCode +
                "&sdkVersion=v1.5.3&status=" + status + "&timestamp=" + timeStamp + "&version=v1.2&appkey="
                + appKey);
        Map<String, String> params = null;
        if (!StringUtils.isEmpty(appId) && !StringUtils.isEmpty(appKey) && !StringUtils.isEmpty(timeStamp)) {
            params = SignParamBuilder.getInstance().buildReportParams(appId, "v1.5.3", osVersion, operators, timeStamp, result, sign, reqKey,
                    String.valueOf(resultCode), osName, String.valueOf(status), reqId, remark, "v1.2");
        }
        HttpPostClient postClient = new HttpPostClient(DataLoader.host("https://api.onekeylogin.example/api/operatorPreGetSubmit"));
        postClient.post(params, preGetCallback);
    }

    /**
     * Reports a user cancel with the same parameters and signature layout as the other reports.
     * Only loginMobile's 200020 branch calls it.
     */
    private void submitCancelLogin(int resultCode, String result, int operator, int status, String reqId, String remark) {
        String timeStamp = TimeUtils.getCurrentTimestamp();
        String osName = DeviceInfo.getOsName();
        String osVersion = DeviceInfo.getOsVersion();
        String operators = String.valueOf(operator);
        String sign = Md5Utils.md5("appid=" + appId + "&message=" + result + "&operator=" + operators + "&osName=" + osName + "&osVersion=" + osVersion + "&remark=" + remark + "&reqId=" + reqId + "&reqKey=" + reqKey + "&resultCode=" + resultCode +
                "&sdkVersion=v1.5.3&status=" + status + "&timestamp=" + timeStamp + "&version=v1.2&appkey="
                + appKey);
        Map<String, String> params = null;
        if (!StringUtils.isEmpty(appId) && !StringUtils.isEmpty(appKey) && !StringUtils.isEmpty(timeStamp)) {
            params = SignParamBuilder.getInstance().buildReportParams(appId, "v1.5.3", osVersion, operators, timeStamp, result, sign, reqKey,
                    String.valueOf(resultCode), osName, String.valueOf(status), reqId, remark, "v1.2");
        }
        HttpPostClient postClient = new HttpPostClient(DataLoader.host("https://api.onekeylogin.example/api/cancelLoginSubmit"));
        postClient.post(params, cancelLoginCallback);
    }

    /**
     * Replaces the listener that init also sets. A listener set here before init is overwritten by
     * init's argument.
     */
    public void setOnInitSDKListener(InitSDKListener listener) {
        initSdkListener = listener;
    }

    /**
     * Receives the init outcome. version is the fixed "v1.5.3" and sdkVersion and isNewSdk come
     * from the config reply, except on the gate and config failures, which pass empty strings and
     * false.
     */
    public interface InitSDKListener {
        void initSDK(int code, String msg, String version, String sdkVersion, boolean isNewSdk);
    }

    /**
     * Replaces the listener that jyLoginPre also sets, so the later of the two calls wins.
     */
    public void setOnJyLoginPreListener(JyLoginPreListener listener) {
        jyLoginPreListener = listener;
    }

    /**
     * Receives the pre-fetch outcome. time and expiredTime hold values only on 100800; the failure
     * codes pass "" and 0.
     */
    public interface JyLoginPreListener {
        void loginPre(int code, String time, int expiredTime, String msg);
    }

    /**
     * Replaces the listener that getPhoneCode also sets. Late SDK callbacks report to whichever
     * listener is current when they fire.
     */
    public void setOnOneKeyLoginListener(OneKeyLoginListener listener) {
        oneKeyLoginListener = listener;
    }

    /**
     * Receives the one-key login outcome: op is the status code, and code is either a message, a
     * raw SDK response or, with 200300, the signed JSON from notifyPhoneCode.
     */
    public interface OneKeyLoginListener {
        void getPhoneCode(int op, String code);
    }

}
