/*
 * Runs the launch splash screen: after an app upgrade it first shows an intro activity for a
 * result, and then, or directly, it asks for permissions, fetches the server's open-page ad config
 * and tries each listed ad channel in order until one shows an SDK splash or an image ad. A
 * 5-second java.util.Timer acts as a fallback that shows a cached activity image or moves straight
 * on, and it is cancelled once any ad appears. After that, a SkipCountDownTimer counts down the
 * skip label and then navigates. Every exit goes through postNavigate, which opens NaviActivity
 * or, when launched with from=resumeApp, follows the router extra and finishes. Work done on the
 * Timer thread, a cover-fetching thread and an RxJava io thread returns to the main thread through
 * MainHandler or postNavigate.
 */
package com.privetor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.activity.webview.AdWebviewActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import app.network.AdApiClient;
import app.network.ApiClient;
import com.privetor.data.AdUsualInfo;
import com.privetor.data.CityInfo;
import com.privetor.data.CoverInfo;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.GetADResultBean;
import com.privetor.data.OnlineInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.RestResult;
import com.privetor.data.SystemScreenBean;
import app.event.Event;
import app.net.HttpClient;
import com.privetor.util.AdSizeUtil;
import com.privetor.util.UiUtils;
import com.privetor.util.ImageUtil;
import com.privetor.util.JsonUtil;
import com.privetor.util.AppManager;
import com.privetor.util.AppUtils;
import com.ralrevel.toc.helper.AdHelper;
import com.ralrevel.toc.module.index.OnePageIndexActivity;
import com.ralrevel.toc.module.temp.NeedLoginRouteChecker;
import app.route.RouteExtKt;
import app.route.Router;
import app.route.UrlRouter;
import com.branerio.permission.PermissionRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnTouchListener so that touches on the ad image record their coordinates for
 * click-tracking URLs and trigger onAdClicked.
 */
public class MainActivity extends NoFragmentActivity implements View.OnTouchListener {

    /**
     * Request code for the intro activity started on upgrade; onActivityResult acts only on this
     * code.
     */
    private static final int REQUEST_INDEX = 100;
    /**
     * Static and shared across instances; requestOnlineAd fills it with one parsed entry per
     * JSON-object field of the response, keyed by the field name, and only the "openPage" entry is
     * read here.
     */
    public static HashMap<String, AdUsualInfo> adInfoMap = new HashMap<>();
    private static final String TAG = "MainActivity";

    /**
     * Message codes for MainHandler: MSG_COVER_LOADED comes from fetchCover and MSG_AD_LOADED from
     * onAdResponse.
     */
    private static final int MSG_COVER_LOADED = 1;
    private static final int MSG_AD_LOADED = 2;

    /**
     * Filled from the cover info or the API ad; MainHandler loads imageUrl, and onAdClicked uses
     * linkUrl and adTitle in the cover branch.
     */
    private String imageUrl, linkUrl, adTitle;
    private ImageView adImageView;
    private TextView adTipsView;
    private View skipView;
    private TextView skipText;
    private Handler handler;

    /**
     * Set when navigation starts; the fallback timer task checks it and does nothing once the user
     * has left.
     */
    private boolean navigated = false;

    /**
     * Kept so that onNoAD can reattach it to skipView after skipView was handed to the SDK.
     */
    private View.OnClickListener skipClickListener;
    /**
     * Slot id of the current SDK or API channel, sent with every event report; MainHandler reads
     * it as MainActivity.adPosition.
     */
    private static String adPosition = "";
    private String adId = "";


    /**
     * Click target of the cached activity ad; its click listener navigates only when this is
     * non-empty.
     */
    String clickUrl = "";

    /**
     * Fallback timer scheduled by scheduleChannelAd; it is set to null once an ad appears, the
     * countdown starts or the activity is destroyed, and every use checks for null first.
     */
    private Timer timer = new Timer();
    /**
     * Runs 5100 ms with 1000 ms ticks; the extra 100 ms keeps the first integer-divided label at
     * 5s instead of 4s when a few milliseconds pass before the first tick.
     */
    private SkipCountDownTimer skipCountDown = new SkipCountDownTimer(this, 5100, 1000);

    private static AdUsualInfo openPageAd;
    /**
     * Remaining channels of the open-page config in server order; tryNextChannel removes them from
     * the front, so each channel is tried at most once.
     */
    private List<AdUsualInfo.ChannelBean> channels;
    /**
     * First ad from the API response; MainHandler reads it when the image loads, and onAdClicked
     * reads it on a tap.
     */
    private static GetADResultBean.ADBean currentAd;
    private GetADResultBean adResult = new GetADResultBean();
    /**
     * City id that fetchCover sends; onUserEvent replaces this starting value when a location
     * arrives.
     */
    int cityId = 11;
    /**
     * True only after onAdResponse has accepted an ad; it selects which branch onAdClicked takes.
     */
    private boolean hasAdData = false;
    private String userAgent = "";
    /**
     * Touch-down position in view pixels, substituted into click-tracking URLs; the click pair
     * below is always set equal to the down pair.
     */
    private int touchDownX = 0;// 点击坐标
    private int touchDownY = 0;
    private int touchClickX = 0;
    private int touchClickY = 0;
    /**
     * Set by either permission callback; navigateIfReady does nothing until then.
     */
    private boolean permissionsDone = false;
    /**
     * Handshake flag: of "ad phase ended" and "activity resumed", the first to happen only sets
     * this flag and the second one navigates.
     */
    public boolean readyToNavigate = false;//是否广告已显示完毕，可以关闭。
    /**
     * True between onResume and onPause; onADTick uses it to decide whether to navigate now or
     * leave that to onResume.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read first so that requestAdFromApi can send the same user agent later.
        userAgent = AdHelper.INSTANCE.getUserAgent(this);
        handler = new MainHandler(this);
        // Set before setContentView, so the layout is inflated into a fullscreen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        MobclickAgent.openActivityDurationTrack(false);
        dataLoader = DataLoader.getInstance(this);
        AppUtils.setBottomText((TextView) findViewById(R.id.tv_bottom), this);
        adTipsView = (TextView) findViewById(R.id.ad_tips);
        adImageView = (ImageView) findViewById(R.id.iv_activity);
        skipView = findViewById(R.id.skip);
        skipText = (TextView) findViewById(R.id.tv_skip);
        // Skip cancels the countdown first, so that its onFinish does not navigate a second time.
        skipClickListener = v -> {
            Log.d("MainActivity", "timer canceled by skip text view");
            skipCountDown.cancel();
            postNavigate("");
        };
        skipView.setOnClickListener(skipClickListener);
        setChannelLogo();
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 请求开关类接口
        loadOnlineParams(this);

        // On a version change the database is upgraded and the intro activity runs first;
        // permissions are then requested from onActivityResult once it returns RESULT_OK.
        if (AppManager.isVersionUpdated()) {
            int oldVersionCode = AppManager.getLastVersionCode();
            dataLoader.onUpgradeDb(oldVersionCode, 0);
            NewAssessResultActivity.onAppUpgrade(this);
            startActivityForResult(new Intent(this, OnePageIndexActivity.class), REQUEST_INDEX);
        } else {
            requestPermissions();
        }
    }

    /**
     * Called once the permission request settles; location starts only if a location permission
     * was granted, and the ad flow starts only while the version is no longer marked as updated.
     */
    private void initLocationAndNavigate(boolean granted) {
        if (granted) {
            dataLoader.startInitLocation(this, null);
        }
        // A null timer means the fallback phase is already over (an ad showed, the countdown
        // started or the activity was destroyed), so nothing more is scheduled.
        if (timer == null) {
            return;
        }
        // On first launch this is reached only after onActivityResult has called
        // AppManager.saveCurrentVersion.
        if (!AppManager.isVersionUpdated()) {
            scheduleChannelAd();
        }
    }

    private void requestPermissions() {
        // Both callbacks mark permissions as done; the second one receives the list of denied
        // permissions.
        PermissionRequest.with(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.READ_PHONE_STATE
        ).request(this::onPermissionGranted, this::onLocationPermissionResult);
    }

    private void onPermissionGranted() {
        permissionsDone = true;
        initLocationAndNavigate(true);
    }

    private void onLocationPermissionResult(List deniedPermissions) {
        permissionsDone = true;
        // Location counts as granted if neither location permission was denied; for example, with
        // only READ_PHONE_STATE denied, location still starts.
        initLocationAndNavigate(!deniedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) && !deniedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    private void showSplashAd() {
        // The SDK draws into fl_ad_content and is handed skipView; if no ad is filled, onNoAD puts
        // skipClickListener back on it.
        ViewGroup adContainer = (ViewGroup) findViewById(R.id.fl_ad_content);
        new SplashAD(this, adContainer, skipView, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new SplashADListener() {
            @Override
            public void onADDismissed() {
                Log.i(TAG, "onADDismissed: ");
                // Both dismissal and the final tick go through finishAdPhase, so navigation also
                // waits for the activity to be resumed.
                finishAdPhase();
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.i(TAG, "onNoAD: code:" + adError.getErrorCode() + " msg: " + adError.getErrorMsg());
                // No fill: continue with the next configured channel.
                tryNextChannel();
                skipView.setOnClickListener(skipClickListener);
            }

            // The first call sets readyToNavigate and the second call navigates; navigateIfReady
            // in onResume is the other caller. For example, if the ad is dismissed while paused,
            // the flag is set, and the next onResume navigates.
            private void finishAdPhase() {
                if (readyToNavigate) {
                    readyToNavigate = false;
                    postNavigate("");
                } else {
                    readyToNavigate = true;
                }
            }

            @Override
            public void onADPresent() {
                // The cover view is hidden so the SDK's ad is visible; the fallback timer and the
                // countdown are stopped because the SDK's onADTick now drives the skip label.
                adImageView.setVisibility(View.GONE);
                skipView.setVisibility(View.VISIBLE);
                AdApiClient.reportAdEvent(MainActivity.this, adPosition, "2", "5", "openPage");
                if (timer == null) {
                    return;
                }
                timer.cancel();
                timer.purge();
                timer = null;
                skipCountDown.cancel();
            }

            @Override
            public void onADClicked() {
                Log.i(TAG, "onADClicked: ");
                AdApiClient.reportAdEvent(MainActivity.this, adPosition, "4", "5", "openPage");
                // Clearing the flag means that returning from the ad's landing page only re-arms
                // it in onResume; navigation then waits for onADDismissed.
                readyToNavigate = false;
            }

            @Override
            public void onADTick(long l) {
                Log.i(TAG, "onADTick: ");
                // Rounds milliseconds to whole seconds: 4600 ms shows 5s, and 400 ms rounds to 0,
                // which ends the ad phase.
                int time = Math.round(l / 1000f);
                skipText.setText(String.format("跳过(%ds)", time));
                if (time <= 0) {
                    // While paused only the flag is set, and the next onResume navigates.
                    if (resumed) {
                        finishAdPhase();
                    } else {
                        readyToNavigate = true;
                    }
                }
            }

            @Override
            public void onADExposure() {
                AdApiClient.reportAdEvent(MainActivity.this, adPosition, "3", "5", "openPage");
            }
        }, 5000);
        // Reported right after the SDK request is created, with the current adPosition.
        AdApiClient.reportAdEvent(MainActivity.this, adPosition, "1", "5", "openPage");
    }

    /**
     * Runs on every onResume and does nothing before permissions settle; if the ad phase already
     * ended it navigates, otherwise it arms readyToNavigate so that the ad's end navigates, unless
     * the version is still marked as updated.
     */
    private void navigateIfReady() {
        if (!permissionsDone) {
            return;
        }
        if (readyToNavigate) {
            postNavigate("");
        } else if (!AppManager.isVersionUpdated()) {
            readyToNavigate = true;
        }
    }

    /**
     * Static, fire-and-forget GET of online switches; the result is only stored in DataLoader, and
     * nothing in this activity waits for it.
     */
    public static void loadOnlineParams(Activity activity) {
        HttpClient.with(activity).params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT)).url(DataLoader.getOpenURL() + "api/app/online_params").get(new HttpClient.HttpCallback<JsonObjectInfo<OnlineInfo>>() {
            @Override
            public void onSuccess(JsonObjectInfo<OnlineInfo> response) throws Exception {
                if (response != null && response.getData() != null) {
                    OnlineInfo info = response.getData();
                    DataLoader.setOnlineInfo(info);
                    String consumerHotline = info.getConsumerHotline();
                    // Only a non-empty hotline replaces the stored phone number.
                    if (AppUtils.isNotEmpty(consumerHotline)) {
                        DataLoader.setTel(consumerHotline);
                    }
                    String ensureTel = info.getEnsure_sale_tel();
                    if (AppUtils.isNotEmpty(ensureTel)) {
                        info.setEnsure_sale_tel(ensureTel);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_INDEX is handled; any result other than RESULT_OK, such as pressing back in
        // the intro, closes the splash.
        switch (requestCode) {
            case REQUEST_INDEX:
                if (resultCode == Activity.RESULT_OK) {
                    // Saved before requestPermissions because initLocationAndNavigate starts the
                    // ad flow only once isVersionUpdated returns false.
                    AppManager.saveCurrentVersion();
                    requestPermissions();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Delivered on the main thread; only INITLOCATION is used, to map the located city name to the
     * id that fetchCover sends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(Event.EventType event) {
        if (event != null) {
            switch (event) {
                case INITLOCATION:
                    CityInfo current = (CityInfo) event.getValue();
                    cityId = Data.getCityID(current.getCityName());
                    break;
            }
        }
    }

    private void startCoverThread() {
        // getCover runs off the main thread, and its result returns through handler.
        new Thread(this::fetchCover).start();
    }

    private void fetchCover() {
        // Blocking call that uses cityId as it is now; a location that arrives after this call is
        // not used.
        RestResult coverInfo = dataLoader.getCover(String.valueOf(cityId));
        if (coverInfo.isSuccess()) {
            CoverInfo info = (CoverInfo) coverInfo.getData();
            imageUrl = info.getPicUrl();
            linkUrl = info.getUrl();
            adTitle = info.getTitle();
            Message msg = new Message();
            msg.what = MSG_COVER_LOADED;
            msg.obj = info;
            handler.sendMessage(msg);
        } else {
            // On failure the countdown still starts, so the splash ends when it finishes; it is
            // posted to the main thread, where the other timer code runs.
            handler.post(this::startSkipCountDown);
        }
    }

    /**
     * Ends the fallback phase: dropping the Timer stops the pending 5-second task, and the skip
     * countdown then runs to its own navigation.
     */
    private void startSkipCountDown() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (skipCountDown != null) {
            skipCountDown.start();
        }
    }

    /**
     * 进入相应的启动页
     */
    public void scheduleChannelAd() {
        // The online ad request and the fallback task start together; whichever shows an ad first
        // cancels timer through the image or SDK callbacks.
        requestOnlineAd();
        // 5 秒后仍未展示广告时，使用缓存的活动图或直接跳转
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and does nothing if navigation has already begun.
                if (MainActivity.this.navigated)
                    return;

                HashMap<String, String> obj = (HashMap<String, String>) dataLoader.loadMap("che300ADChannel");

                // With no cached activity ad, or when appIsCheck is set, the splash ends at once;
                // otherwise the cached ad is shown as the last option, and if its load fails the
                // activity navigates.
                if (obj == null || obj.size() == 0) {
                    postNavigate("");
                } else {
                    if (DataLoader.appIsCheck()) {
                        postNavigate("");
                    } else {
                        // Image loading and view changes are moved to the UI thread.
                        runOnUiThread(() -> showChannelAd(obj));
                    }
                }
            }

            private void showChannelAd(HashMap<String, String> obj) {
                showCoverImage(obj, "last");
            }
        };
        Log.d("MainActivity", "timer scheduled in goPageNavi.");
        // A null timer here means the activity was destroyed first, so the task never runs.
        if (timer != null) {
            timer.schedule(task, 5000);
        }
    }

    /**
     * Callable from any thread: on the main thread it navigates at once, and elsewhere it posts to
     * handler, so navigate always runs on the main thread.
     */
    private void postNavigate(String newADSwitchUri) {
        final Runnable navTask = () -> navigate(newADSwitchUri);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            navTask.run();
        } else {
            handler.post(navTask);
        }
    }

    /**
     * Every exit of the splash ends here, and both branches finish the activity; newADSwitchUri is
     * an ad target or an empty string.
     */
    private void navigate(String newADSwitchUri) {
        navigated = true;
        String from = getIntent().getStringExtra("from");
        // When launched with from=resumeApp, the router extra is opened with a login check,
        // followed by the ad target if any, and the activity finishes without starting
        // NaviActivity.
        if (from != null && from.equals("resumeApp")) {
            String router = getIntent().getStringExtra("router");
            if (router != null) {
                RouteExtKt.goLoginCheckedWith(Router.Companion.with(this).build(router), NeedLoginRouteChecker.hasNeedLoginFlag(router), null);
            }
            if (!AppUtils.isEmpty(newADSwitchUri)) {
                // Web URLs open in the in-app ad web view; any other URI, such as a deep link, is
                // handed to the system, and the call is silently dropped if no app handles it.
                if (UrlRouter.isWebUrl(newADSwitchUri)) {
                    Intent intent = new Intent(this, AdWebviewActivity.class);
                    intent.putExtra("url", newADSwitchUri);
                    startActivity(intent);
                } else {
                    try {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newADSwitchUri));
                        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(webIntent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            }
            finish();
            return;
        }
        // Normal launch: NaviActivity receives the fragment and router extras and, when present,
        // the ad target to open.
        Intent intent = new Intent(MainActivity.this, NaviActivity.class);
        String fragment = getIntent().getStringExtra("fragment");
        if (fragment != null && !"".equals(fragment)) {
            intent.putExtra("fragment", fragment);
        }
        if (newADSwitchUri != null && !AppUtils.isEmpty(newADSwitchUri)) {
            intent.putExtra("newADSwitchUri", newADSwitchUri);
        }
        intent.putExtra("router", getIntent().getStringExtra("router"));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming is one side of the readyToNavigate handshake.
        navigateIfReady();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, onADTick leaves navigation to the next onResume.
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // The countdown, the timer and queued handler messages are stopped so that no callback
        // navigates after destroy; the null fields also make later callbacks return early.
        if (skipCountDown != null) {
            skipCountDown.cancel();
            skipCountDown = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void callMonitor(String url) {
        dataLoader.callAdMonitor(url);
    }

    /**
     * Runs callAdMonitor on a new thread; MainHandler calls this from the main thread.
     */
    public void reportMonitor(String url) {
        try {
            new Thread(() -> callMonitor(url)).start();
        } catch (Exception ignored) {
        }
    }

    /**
     * 获取开屏广告的配置和渠道列表
     */
    private void requestOnlineAd() {
        // Sent as app_channel with the ad config request.
        String app_channel = AppUtils.getChannel(this);

        HashMap<String, String> posterParams = new HashMap<>();
        posterParams.put("customer_name", AdApiClient.customerName);
        posterParams.put("app_type", "2");
        posterParams.put("type_app", "android_evaluate");
        posterParams.put("os", "1");
        posterParams.put("version", "2.8.6");
        posterParams.put("app_channel", app_channel);
        // The signature fields are computed from the params put above and then merged in, so any
        // new param has to be added before this call to be covered.
        HashMap<String, String> signUrl = AdApiClient.signParams(posterParams);
        posterParams.putAll(signUrl);

        HttpClient.with(this).params(posterParams).url(DataLoader.getOpenURL() + "api/advertise/api_sdk").post(new HttpClient.HttpCallback<JsonObjectInfo<JsonObject>>() {
            @Override
            public void onSuccess(JsonObjectInfo<JsonObject> response) throws Exception {
                if (response != null && response.getData() != null) {
                    // Any non-empty response clears appIsCheck, which the fallback timer task
                    // checks.
                    DataLoader.setAppIsCheck(false);
                    JsonObject data = response.getData();
                    Set<Map.Entry<String, JsonElement>> set = data.entrySet();
                    // Non-object values are skipped; each object is parsed into AdUsualInfo under
                    // its key and replaces any earlier entry with that key.
                    for (Map.Entry entry : set) {
                        JsonElement element = (JsonElement) entry.getValue();
                        if (element == null || !element.isJsonObject()) {
                            continue;
                        }
                        AdUsualInfo resultBack = JsonUtil.fromJson(element.getAsJsonObject().toString(), AdUsualInfo.class);
                        adInfoMap.put((String) entry.getKey(), resultBack);
                    }
                    // Without an openPage entry, or with show set to "0", no channels are tried
                    // and the city cover is fetched instead.
                    AdUsualInfo openPage = adInfoMap.get("openPage");
                    if (openPage == null) {
                        startCoverFlow();
                        return;
                    } else {
                        openPageAd = openPage;
                    }
                    if ("0".equals(openPageAd.getShow())) {
                        //不显示广告
                        startCoverFlow();
                        return;
                    }
                    // The activity ad is cached before the first attempt so that tryNextChannel
                    // and the timer fallback can read it.
                    channels = openPageAd.getChannel();
                    saveChannelAd();
                    tryNextChannel();
                }
            }
        });
    }

    /**
     * Cover flow: touches on the image reach onTouch, and with hasAdData false, onAdClicked opens
     * linkUrl.
     */
    private void startCoverFlow() {
        adImageView.setOnTouchListener(this);
        startCoverThread();
    }

    /**
     * Shows a cached activity ad map with keys id, img_url and click_url; source "last" means no
     * channel remains, so a failed load navigates, while any other source moves on to the next
     * channel.
     */
    private void showCoverImage(HashMap<String, String> obj, String source) {
        String url = obj.get("img_url");
        this.clickUrl = obj.get("click_url");

        adId = obj.get("id");
        ImageUtil.ImageOptions imageOptions = ImageUtil.ImageOptionsFactory.forResource(R.drawable.intro_default);
        ImageUtil.loadWithOptionsAndCallback(url, adImageView, imageOptions, new ImageUtil.ImageCallback() {
            @Override
            public void onSuccess() {
                AdApiClient.reportAdEvent(MainActivity.this, adId, "2", "5", "openPage");
                AdApiClient.reportAdEvent(MainActivity.this, adId, "3", "5", "openPage");

                Log.d("MainActivity", "timer canceled by load image complete.");
                adImageView.setClickable(true);
                // A tap counts only when the cached click URL is non-empty, and it navigates with
                // that URL as the ad target.
                adImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isNotEmpty(clickUrl)) {//有链接才能点击
                            AdApiClient.reportAdEvent(MainActivity.this, adId, "4", "5", "openPage");
                            postNavigate(clickUrl);
                        }
                    }
                });
                skipView.setVisibility(View.VISIBLE);
                // A null timer means the countdown is already running or the activity was
                // destroyed, so the countdown is not started again.
                if (timer == null) {
                    return;
                }
                timer.cancel();
                timer.purge();
                timer = null;
                if (skipCountDown != null) {
                    skipCountDown.start();
                }
            }

            @Override
            public void onFailure() {
                if ("last".equals(source)) {
                    postNavigate("");
                } else {
                    tryNextChannel();
                }
            }
        });
        // Reported right after the image load starts, with the cached id.
        AdApiClient.reportAdEvent(MainActivity.this, adId, "1", "5", "openPage");
    }

    /**
     * Caches the activity ad only when the config lists that channel and has both an image URL and
     * a click URL; the first matching entry is saved.
     */
    private void saveChannelAd() {
        if (channels == null || channels.size() == 0) {
            return;
        }
        for (AdUsualInfo.ChannelBean bean : channels) {
            if ("che300_activity".equals(bean.getName())) {
                if (openPageAd.getImg_url() == null || openPageAd.getClick_url() == null) {
                    continue;
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", bean.getId());
                    map.put("img_url", openPageAd.getImg_url());
                    map.put("click_url", openPageAd.getClick_url());
                    dataLoader.saveMap("che300ADChannel", map);
                    break;
                }
            }
        }
    }

    /**
     * Pops the head of channels and dispatches on its name, and every failure path calls back
     * here. For example, [SDK, api] with no fill from either ends in startCoverFlow.
     */
    private void tryNextChannel() {
        if (channels == null || channels.size() == 0) {
            startCoverFlow();
            return;
        }
        AdUsualInfo.ChannelBean channelBean = channels.remove(0);
        String channelName = channelBean.getName();
        String id = channelBean.getId();
        switch (channelName) {
            case "gdt":
                adPosition = id;
                showSplashAd();
                break;
            case "api":
                adPosition = id;
                requestAdFromApi();
                break;
            // Uses the map saved by saveChannelAd; if the cache is missing either URL, the next
            // channel is tried.
            case "che300_activity":
                HashMap<String, String> obj = (HashMap<String, String>) dataLoader.loadMap("che300ADChannel");
                if (obj == null || obj.size() == 0 || !AppUtils.isNotEmpty(obj.get("img_url")) || !AppUtils.isNotEmpty(obj.get("click_url"))) {
                    tryNextChannel();
                } else {
                    showCoverImage(obj, "query");
                }
                break;
            // Unknown channel names are skipped.
            default:
                tryNextChannel();
                break;
        }
    }

    private void requestAdFromApi() {
        HashMap<String, String> param = AppUtils.buildStatisticsParams(this);
        SystemScreenBean phoneBean = AdHelper.INSTANCE.getScreenInfo(this);
        param.put("density", phoneBean.getDensityDpi());
        param.put("dvw", phoneBean.getScreenWidth());
        param.put("dvh", phoneBean.getScreenHeight());
        param.put("adw", phoneBean.getScreenWidth());
        // The ad width equals the screen width, and the height comes from AdSizeUtil for the
        // screen height.
        param.put("adh", AdSizeUtil.getAdHeight(this, phoneBean.getScreenHeight()));
        param.putAll(AppUtils.buildStatisticsParams(this));
        param.put("ua", userAgent);
        param.put("mac", AdHelper.INSTANCE.getMacAddress());
        AdApiClient.getInstance(userAgent);

        // The network call runs on the io scheduler and the callbacks on the main thread; both an
        // empty result and an error continue with the next channel.
        AdApiClient.postFormObject(AdApiClient.TYPE_AD_PRIMARY, "/api/advertise", param).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onAdResponse, this::onAdError);
        AdApiClient.reportAdEvent(this, adPosition, "1", "5", "openPage");
    }

    private void onAdResponse(JsonObject response) {
        AdApiClient.reportAdEvent(this, adPosition, "2", "5", "openPage");
        Gson gson = new Gson();
        Type listType = new com.google.gson.reflect.TypeToken<GetADResultBean>() {
        }.getType();
        // Parsed with Gson from the raw JSON; the code is compared to CODE_SUCCESS without regard
        // to case.
        adResult = gson.fromJson(response.toString(), listType);
        // A missing result, a non-success code or an empty data list moves on to the next channel.
        if (adResult == null || !adResult.getCode().equalsIgnoreCase(GetADResultBean.CODE_SUCCESS) || adResult.getData() == null || adResult.getData().size() <= 0) {
            //广告返回null或者返回为空说明没有广告数据可以续用
            tryNextChannel();
            return;
        } else {
            // Not clickable until the image loads, yet onTouch still fires because touch listeners
            // run regardless of clickability.
            adImageView.setOnTouchListener(this);
            adImageView.setClickable(false);
            // Only the first ad in the data list is used.
            currentAd = adResult.getData().get(0);
            imageUrl = currentAd.getImage();
            hasAdData = true;
            adTitle = currentAd.getTitle();
            Message msg = new Message();
            msg.what = MSG_AD_LOADED;
            handler.sendMessage(msg);
        }
    }

    private void onAdError(Throwable throwable) {
        tryNextChannel();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                touchClickX = touchDownX;
                touchClickY = touchDownY;
                onAdClicked();
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * hasAdData selects the API-ad branch (tracking URLs, then the deep link or the landing URL)
     * or the cover branch (linkUrl).
     */
    private void onAdClicked() {
        try {
            MobclickAgent.onEvent(this, "ad_splash_tap_all");
            if (hasAdData) {//有广告数据，统计广告
                AdApiClient.reportAdEvent(this, adPosition, "4", "5", "openPage");
                MobclickAgent.onEvent(this, "ad_splash_tap_xunfei");
                ArrayList<String> clickUrlList = currentAd.getClick_Url_List();
                String clickUrl = "";
                // Each click-tracking URL gets the touch coordinates filled in and is posted; the
                // monitor call then receives the last formatted URL, or an empty string when the
                // list is empty.
                for (int i = 0; clickUrlList != null && i < clickUrlList.size(); i++) {
                    String clickUrlTemp = clickUrlList.get(i);
                    clickUrl = currentAd.getFormatClickUrl(touchDownX + "", touchDownY + "",
                            touchClickX + "", touchClickY + "", clickUrlTemp);
                    AdHelper.INSTANCE.postAdUrl(clickUrl);
                }
                AdHelper.INSTANCE.sendAdMonitor(AdApiClient.LINK_TYPE_CLICK_URL, clickUrl, currentAd.getContent_id());

                // The first ad is read again; its deep link is used only if some installed
                // activity resolves it, and otherwise the landing URL is the target.
                if (adResult != null && adResult.getCode().equalsIgnoreCase(GetADResultBean.CODE_SUCCESS) && adResult.getData() != null && adResult.getData().size() > 0) {
                    currentAd = adResult.getData().get(0);
                    if (!AppUtils.isEmpty(currentAd.getDeep_link())) {
                        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentAd.getDeep_link()));
                        if (canResolveIntent(this.getApplicationContext(), appIntent)) {
                            postNavigate(currentAd.getDeep_link());
                            return;
                        }
                    }
                    postNavigate(currentAd.getLanding_url());
                }
            } else {
                MobclickAgent.onEvent(this, "ad_splash_click_all");
                MobclickAgent.onEvent(this, "ad_splash_click_normal");

                // A cover without a link ignores the tap, and the countdown keeps running.
                if (!AppUtils.isNotEmpty(linkUrl)) {
                    return;
                }

                // Set before leaving so that the fallback timer task does nothing.
                navigated = true;
                String from = getIntent().getStringExtra("from");
                // From resumeApp the link opens in a simple web view; otherwise NaviActivity
                // receives url, title and come=main.
                if (from != null && from.equals("resumeApp")) {
                    Intent intent = new Intent(this, SimpleWebViewActivity.class)
                            .putExtra("url", linkUrl)
                            .putExtra("title", adTitle);
                    skipCountDown.cancel();
                    startActivity(intent);
                    MainActivity.this.finish();
                    return;
                }
                Intent intent = new Intent(this, NaviActivity.class);
                intent.putExtra("url", linkUrl);
                intent.putExtra("title", adTitle);
                intent.putExtra("come", "main");

                skipCountDown.cancel();
                startActivity(intent);
                MainActivity.this.finish();
            }
        } catch (Exception e) {
            // Any exception during click handling is swallowed, and the splash stays on screen.
            e.getMessage();
        }
    }

    /**
     * 判断Intent是否有效
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        // Returns true only when at least one activity matches; an exception from PackageManager
        // counts as not resolvable.
        List<ResolveInfo> list;
        boolean resolveInfoNotFound = true;
        try {
            PackageManager manager = context.getPackageManager();
            list = manager.queryIntentActivities(intent, 0);
            resolveInfoNotFound = list.isEmpty();
        } catch (Exception e) {
            return false;
        }
        return !resolveInfoNotFound;
    }

    private void setChannelLogo() {
        // Channels not listed leave both logos as laid out; listed channels shrink the main logo
        // and show the channel badge, which is 32 dp high for two channels and 24 dp for the rest.
        RelativeLayout rl_channel = (RelativeLayout) findViewById(com.caltevio.activity.R.id.rl_channel);
        ImageView iv_channel = (ImageView) findViewById(R.id.iv_channel);
        String channel = AppUtils.getChannel(this);
        switch (channel) {
            case "taobao":
            case "uc":
                setDefaultLogoLayout();
                rl_channel.setVisibility(View.VISIBLE);
                iv_channel.setImageResource(R.drawable.pp_taobao_uc);
                ViewGroup.LayoutParams taobaoParams = iv_channel.getLayoutParams();
                taobaoParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                taobaoParams.height = UiUtils.dipToPx(this, 24);
                iv_channel.setLayoutParams(taobaoParams);
                break;
            case "wandoujia":
            case "pp":
                setDefaultLogoLayout();
                rl_channel.setVisibility(View.VISIBLE);
                iv_channel.setImageResource(R.drawable.pp_activity);
                ViewGroup.LayoutParams ppParams = iv_channel.getLayoutParams();
                ppParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                ppParams.height = UiUtils.dipToPx(this, 32);
                iv_channel.setLayoutParams(ppParams);
                break;
            case "baidu":
            case "hiapk":
            case "market91":
                setDefaultLogoLayout();
                rl_channel.setVisibility(View.VISIBLE);
                iv_channel.setImageResource(R.drawable.baidu_logo);
                ViewGroup.LayoutParams baiduParams = iv_channel.getLayoutParams();
                baiduParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                baiduParams.height = UiUtils.dipToPx(this, 24);
                iv_channel.setLayoutParams(baiduParams);
                break;
            case "market360":
                setDefaultLogoLayout();
                rl_channel.setVisibility(View.VISIBLE);
                iv_channel.setImageResource(R.drawable.channel_360);
                ViewGroup.LayoutParams market360Params = iv_channel.getLayoutParams();
                market360Params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                market360Params.height = UiUtils.dipToPx(this, 24);
                iv_channel.setLayoutParams(market360Params);
                break;
            case "huawei":
                setDefaultLogoLayout();
                rl_channel.setVisibility(View.VISIBLE);
                iv_channel.setImageResource(R.drawable.huawei);
                ViewGroup.LayoutParams huaweiParams = iv_channel.getLayoutParams();
                huaweiParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                huaweiParams.height = UiUtils.dipToPx(this, 24);
                iv_channel.setLayoutParams(huaweiParams);
                break;
            case "jinli":
                setDefaultLogoLayout();
                rl_channel.setVisibility(View.VISIBLE);
                iv_channel.setImageResource(R.drawable.jinli);
                ViewGroup.LayoutParams jinliParams = iv_channel.getLayoutParams();
                jinliParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                jinliParams.height = UiUtils.dipToPx(this, 24);
                iv_channel.setLayoutParams(jinliParams);
                break;
            case "sogou":
                setDefaultLogoLayout();
                rl_channel.setVisibility(View.VISIBLE);
                iv_channel.setImageResource(R.drawable.chanel_sogou);
                ViewGroup.LayoutParams sogouParams = iv_channel.getLayoutParams();
                sogouParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                sogouParams.height = UiUtils.dipToPx(this, 24);
                iv_channel.setLayoutParams(sogouParams);
                break;
            case "qq":
                setDefaultLogoLayout();
                rl_channel.setVisibility(View.VISIBLE);
                iv_channel.setImageResource(R.drawable.yingyongbao);
                ViewGroup.LayoutParams qqParams = iv_channel.getLayoutParams();
                qqParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                qqParams.height = UiUtils.dipToPx(this, 24);
                iv_channel.setLayoutParams(qqParams);
                break;

        }
    }

    /**
     * Shared by every listed channel: the main logo wraps its width at a height of 24 dp.
     */
    private void setDefaultLogoLayout() {
        ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
        ViewGroup.LayoutParams params = iv_logo.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = UiUtils.dipToPx(this, 24);
        iv_logo.setLayoutParams(params);
    }

    /**
     * Holds the activity through a weak reference so queued messages do not keep it alive;
     * messages that arrive after finishing are dropped.
     */
    private static class MainHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        MainHandler(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainActivity host = this.activityRef.get();
            if (host == null || host.isFinishing())
                return;
            switch (msg.what) {
                // Cover image from fetchCover: once loaded, skip is shown, the fallback timer
                // ends, the countdown starts, and the cover's monitor URL is sent if it has one.
                case MSG_COVER_LOADED:
                    final CoverInfo coverInfo = (CoverInfo) msg.obj;
                    ImageUtil.ImageOptions imageOptions2 = ImageUtil.ImageOptionsFactory.forResource(R.drawable.intro_default);
                    ImageUtil.loadWithOptionsAndCallback(host.imageUrl, host.adImageView, imageOptions2, new ImageUtil.ImageCallback() {
                        @Override
                        public void onSuccess() {
                            Log.d("MainActivity", "timer canceled by load image complete.");
                            host.skipView.setVisibility(View.VISIBLE);
                            if (host.timer == null) {
                                return;
                            }
                            host.timer.cancel();
                            host.timer.purge();
                            host.timer = null;
                            if (host.skipCountDown != null) {
                                host.skipCountDown.start();
                            }
                            if (coverInfo != null && !AppUtils.isEmpty(coverInfo.getAd_monitor_url())) {
                                host.reportMonitor(coverInfo.getAd_monitor_url());
                            }
                        }

                        // A failed cover load does nothing here, and the still-scheduled fallback
                        // task ends the splash.
                        @Override
                        public void onFailure() {

                        }
                    });
                    break;

                // API ad image: once loaded, the exposure is reported, clicks are enabled, the
                // countdown starts, and the source mark is shown with an ad suffix.
                case MSG_AD_LOADED:
                    ImageUtil.ImageOptions imageOptions = ImageUtil.ImageOptionsFactory.forResource(R.drawable.intro_default);
                    ImageUtil.loadWithOptionsAndCallback(host.imageUrl, host.adImageView, imageOptions, new ImageUtil.ImageCallback() {
                        @Override
                        public void onSuccess() {
                            AdApiClient.reportAdEvent(host, MainActivity.adPosition, "3", "5", "openPage");
                            Log.d("MainActivity", "timer canceled by load image complete.");
                            host.adImageView.setClickable(true);
                            host.skipView.setVisibility(View.VISIBLE);
                            if (host.timer == null) {
                                return;
                            }
                            host.timer.cancel();
                            host.timer.purge();
                            host.timer = null;
                            if (host.skipCountDown != null) {
                                host.skipCountDown.start();
                            }
                            String tips = currentAd.getAd_source_mark();
                            if (!AppUtils.isEmpty(tips)) {
                                host.adTipsView.setText(tips + "|广告");
                                host.adTipsView.setVisibility(View.VISIBLE);
                            }

                            // Every impression URL is posted, and only the one at index 0 also
                            // goes to sendAdMonitor.
                            ArrayList<String> imprUrlList = currentAd.getImpr_Url_List();
                            for (int i = 0; imprUrlList != null && i < imprUrlList.size(); i++) {
                                String imprUrl = imprUrlList.get(i);
                                AdHelper.INSTANCE.postAdUrl(imprUrl);
                                if (i == 0) {
                                    AdHelper.INSTANCE.sendAdMonitor(AdApiClient.LINK_TYPE_IMPR_URL, imprUrl, currentAd.getContent_id());
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Drives the skip label once a cover or API ad shows; onFinish navigates if the activity still
     * exists.
     */
    private static class SkipCountDownTimer extends CountDownTimer {
        private WeakReference<MainActivity> activityRef;

        SkipCountDownTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFinish() {
            MainActivity activity = this.activityRef.get();
            if (null != activity) {
                activity.skipText.setText("跳过" + "(0s)");
                activity.postNavigate("");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            MainActivity activity = this.activityRef.get();
            if (null != activity) {
                // Shows whole seconds by integer division: 3400 ms left shows 3s.
                activity.skipText.setText("跳过" + "(" + millisUntilFinished / 1000 + "s)");
            }
        }
    }
}
