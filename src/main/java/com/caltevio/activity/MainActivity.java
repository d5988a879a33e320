/*
 * Runs the app's launch screen. It loads online parameters, shows an intro screen after an
 * upgrade, asks for permissions, then tries to show a splash ad before handing off to NaviActivity
 * or to a resumed-app target. After permissions, goToPageNavi sends an ad-config request and arms
 * a 5-second fallback timer. The config's openPage entry gives a channel list that nextChannel
 * walks one entry at a time (a splash SDK ad, an HTTP API ad or a locally saved image ad), falling
 * back to a server cover image when the list runs out. The first image to load clears the fallback
 * timer and starts a 5.1-second skip countdown, and most exits go through goToNext, which posts to
 * the main-thread handler and finishes the activity.
 */
package com.caltevio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.toc.helper.DeviceInfo;
import com.ralrevel.toc.module.index.IndexActivity;
import com.ralrevel.toc.module.temp.TempRouteHandler;
import com.ralrevel.toc.router.RouteNavigator;
import com.ralrevel.toc.router.Router;
import com.caltevio.activity.webview.AdWebviewActivity;
import com.caltevio.activity.webview.SimpleWebViewActivity;
import com.caltevio.data.AdUsualInfo;
import com.caltevio.data.CityInfo;
import com.caltevio.data.CoverInfo;
import com.caltevio.data.Data;
import com.caltevio.data.DataLoader;
import com.caltevio.data.GetADResultBean;
import com.caltevio.data.HomeOnlineInfo;
import com.caltevio.data.JsonObjectInfo;
import com.caltevio.data.RestResult;
import com.caltevio.data.SystemScreenBean;
import com.caltevio.http.RequestBuilder;
import com.caltevio.network.ApiClient;
import com.caltevio.network.StatsReporter;
import com.caltevio.util.ActivityRegistry;
import com.caltevio.util.DensityUtil;
import com.caltevio.util.ImageLoader;
import com.caltevio.util.JsonUtil;
import com.caltevio.util.StringUtils;
import com.caltevio.util.ViewUtils;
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
 * Also acts as the touch listener of the ad image, so a tap on an API or cover ad records its
 * coordinates before the click is handled.
 */
public class MainActivity extends BaseActivity implements View.OnTouchListener {
    private static final String TAG = "MainActivity";
    /**
     * Request code for the intro screen started after an upgrade; onActivityResult matches it to
     * resume the permission request.
     */
    private static final int REQUEST_INDEX = 100;
    /**
     * MSG_COVER carries a CoverInfo in obj; MSG_AD carries nothing, and its handler reads the
     * static adBean instead.
     */
    private static final int MSG_COVER = 1;
    private static final int MSG_AD = 2;

    /**
     * Title and target of the server cover, written on the background thread in loadCoverAsync and
     * read when the cover is tapped; title also takes the API ad's title.
     */
    String title, clickUrl;
    ImageView adImageView;

    private TextView adTipsView;
    private View skipView;
    private TextView skipTextView;
    Handler handler;
    /**
     * Holds the fallback task from goToPageNavi. Whichever ad first displays sets it to null, so a
     * non-null timer means no ad has won yet.
     */
    Timer timer = new Timer();
    /**
     * Set once the activity commits to leaving through tryNavigate or a cover tap; the fallback
     * task does nothing after that.
     */
    boolean navigated = false;
    /**
     * Id and click target of the locally saved channel ad, set in showChannelAd.
     */
    private String adId = "";
    String adClickUrl = "";
    //倒计时 5.1 秒, 每隔一秒回调一次
    SkipCountDownTimer skipTimer = new SkipCountDownTimer(this, 5100L, 1000L);
    GetADResultBean adResult = new GetADResultBean();
    /**
     * City sent with the cover request; onUserEvent replaces it when a CityInfo event arrives.
     */
    int cityId = 11;
    /**
     * True once an API ad has been accepted, which moves onAdTapped from the cover branch to the
     * API branch.
     */
    boolean adLoaded = false;
    private String userAgent = "";
    private int touchDownX = 0, touchDownY = 0, touchStartX = 0, touchStartY = 0;
    /**
     * Set by either permission callback; navigateIfReady does nothing until it is true.
     */
    boolean permissionChecked = false;
    /**
     * First half of a two-step handshake: the first ready signal sets it and the second one
     * navigates. onADClicked clears it, so coming back from the ad's landing page needs a fresh
     * signal.
     */
    public boolean readyToNavigate = false;
    /**
     * True while the intro screen is in front; it delays the permission request and stops the skip
     * countdown from navigating.
     */
    private boolean indexShown = false;
    private View.OnClickListener skipClickListener;
    private List<AdUsualInfo.ChannelBean> channels;
    private boolean resumed = false;
    /**
     * Static, so the chosen API ad and channel id are shared with the static handler and the stats
     * calls, and they outlive this instance.
     */
    static GetADResultBean.ADBean adBean;
    static String channelId = "";
    String imageUrl;
    /**
     * Stays true until the ad-config response carries a data object. While it is true, the
     * fallback task skips the saved channel ad and navigates straight on.
     */
    boolean channelsPending = true;
    /**
     * Every ad-config entry that is a JSON object, keyed by its name. It is static, so entries
     * remain across launches of this activity in one process, and a repeated key replaces the
     * earlier value.
     */
    public static HashMap<String, AdUsualInfo> adInfoMap = new HashMap<>();
    private static AdUsualInfo openPageAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The user agent and handler are created before anything that may post to the handler or
        // request an API ad.
        userAgent = DeviceInfo.INSTANCE.getUserAgent(this);
        handler = new ActivityHandler(this);
        // The fullscreen flag is set before the content view so the first layout is already
        // fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Turns off the analytics library's automatic activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
        dataLoader = DataLoader.getInstance(this);
        TextView bottom = (TextView) findViewById(R.id.tv_bottom);
        StringUtils.initBottomText(bottom, this);

        adTipsView = (TextView) findViewById(R.id.ad_tips);
        adImageView = (ImageView) findViewById(R.id.iv_activity);
        skipView = findViewById(R.id.skip);
        skipTextView = (TextView) findViewById(R.id.tv_skip);
        // Cancelling skipTimer first keeps its onFinish from calling goToNext a second time after
        // the user skips.
        skipClickListener = view -> {
            Log.d(TAG, "timer canceled by skip text view");
            skipTimer.cancel();
            goToNext("", "");
        };
        skipView.setOnClickListener(skipClickListener);

        setChannelLogo();
        // Guarded because EventBus throws when an already registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Online parameters are fetched on their own; the splash flow does not wait for them.
        loadOnlineParams(this);
        // Must run before the check below, because it sets indexShown, which decides whether
        // permissions are asked now or after the intro screen returns.
        upgradeDbAndShowIndex();

        if (!indexShown) {
            requestPermissions();
        }
    }

    /**
     * 权限申请结果
     */
    private void onPermissionsChecked(boolean ok) {
        // ok is true when location access is available, so location lookup starts only then; the
        // ad flow below runs either way.
        if (ok) {
            dataLoader.startInitLocation(this);
        }

        // The ad flow starts only while the fallback timer still exists and the version check
        // reports no new version; goToPageNavi itself arms the fallback.
        if (timer != null && !ActivityRegistry.isNewVersion()) {
            goToPageNavi();
        }
    }

    /**
     * 申请权限
     */
    private void requestPermissions() {
        // Both callbacks mark the check as done. The second gets the denied set and reports true
        // only when neither location permission is in it; for example, denying only phone state
        // still gives true.
        com.branerio.permission.h.a(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
                .a(() -> {
                    permissionChecked = true;
                    onPermissionsChecked(true);
                }, (denied) -> {
                    permissionChecked = true;
                    onPermissionsChecked(!denied.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                            && !denied.contains(Manifest.permission.ACCESS_COARSE_LOCATION));
                });
    }

    /**
     * Shows a splash SDK ad in the fl_ad_content container, handing skipView to the SDK; request,
     * display, exposure and click are all reported with the shared channelId.
     */
    private void loadSplashAd() {
        new SplashAD(this, (ViewGroup) findViewById(R.id.fl_ad_content), skipView, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new SplashADListener() {
            @Override
            public void onADDismissed() {
                Log.i(TAG, "onADDismissed: ");
                tryNavigate();
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.i(TAG, "onNoAD: code:" + adError.getErrorCode() + " msg: " + adError.getErrorMsg());
                // Falls through to the next channel, then puts the activity's own skip handler
                // back on skipView, which was handed to the SDK.
                nextChannel();
                skipView.setOnClickListener(skipClickListener);
            }

            // Navigates only on the second ready signal. Without a click, the tick reaching zero
            // sets readyToNavigate, then onADDismissed finds it true and navigates once, guarded
            // by navigated.
            private void tryNavigate() {
                if (readyToNavigate) {
                    if (!navigated) {
                        navigated = true;
                        goToNext("", "");
                    }
                } else {
                    readyToNavigate = true;
                }
            }

            @Override
            public void onADPresent() {
                // The SDK runs its own countdown through onADTick, so the fallback timer and the
                // activity's skip countdown are both stopped; skipTimer is cancelled only when the
                // timer was still set.
                skipView.setVisibility(View.VISIBLE);
                StatsReporter.reportAd(MainActivity.this, channelId, "2", "5", "openPage");
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                    skipTimer.cancel();
                }
            }

            @Override
            public void onADClicked() {
                Log.i(TAG, "onADClicked: ");
                StatsReporter.reportAd(MainActivity.this, channelId, "4", "5", "openPage");
                // After a click, the dismissal that follows only re-arms the flag; navigation
                // happens when the user returns and onResume calls navigateIfReady.
                readyToNavigate = false;
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Log.i(TAG, "onADTick: ");
                // Rounds to the nearest second: 4600 ms shows 5 s and 400 ms shows 0 s, so the end
                // branch fires once less than half a second remains.
                int end = Math.round(millisUntilFinished / 1000f);
                skipTextView.setText(String.format("跳过(%ds)", end));
                if (end <= 0) {
                    // While paused, the activity only marks itself ready and leaves navigation to
                    // onResume.
                    if (resumed) {
                        tryNavigate();
                    } else {
                        readyToNavigate = true;
                    }
                }
            }

            @Override
            public void onADExposure() {
                StatsReporter.reportAd(MainActivity.this, channelId, "3", "5", "openPage");
            }
        }, 5000);
        // Reported as soon as the SDK request is created, before any callback.
        StatsReporter.reportAd(this, channelId, "1", "5", "openPage");
    }

    /**
     * Called from onResume before resumed is set. It does nothing until the permission callback
     * has run. After that, a pending ready signal navigates; otherwise this resume counts as the
     * first signal, unless the version check reports a new version.
     */
    private void navigateIfReady() {
        if (permissionChecked) {
            if (readyToNavigate) {
                goToNext("", "");
            } else if (!ActivityRegistry.isNewVersion()) {
                readyToNavigate = true;
            }
        }
    }

    /**
     * Static, and it uses the activity only to issue the request. It stores the returned online
     * info and replaces the stored hotline and sale numbers only with non-empty values, so blank
     * values keep the earlier ones.
     */
    public static void loadOnlineParams(Activity ac) {
        RequestBuilder.with(ac).params(ApiClient.buildParams(ApiClient.DEFAULT_PARAMS)).url(DataLoader.getOpenURL() + "api/app/online_params").get(new RequestBuilder.HttpCallback() {
            @Override
            public void onSuccess(Object text) throws Exception {
                apply((JsonObjectInfo<HomeOnlineInfo>) text);
            }

            public void apply(JsonObjectInfo<HomeOnlineInfo> map) {
                if (map != null) {
                    HomeOnlineInfo info = map.getData();
                    if (info != null) {
                        DataLoader.setHomeOnlineInfo(info);
                        String tel = info.getConsumerHotline();
                        if (StringUtils.isNotEmpty(tel)) {
                            DataLoader.setTel(tel);
                        }
                        String ensureTel = info.getEnsure_sale_tel();
                        if (StringUtils.isNotEmpty(ensureTel)) {
                            DataLoader.setEnsureTel(ensureTel);
                        }
                    }
                }
            }
        });
    }

    /**
     * On a new version, upgrades the local database from the stored old version, records the
     * current version, then opens the intro screen for a result; the permission request waits for
     * that result.
     */
    private void upgradeDbAndShowIndex() {
        if (ActivityRegistry.isNewVersion()) {
            int oldVer = ActivityRegistry.getOldVersion();
            int newVer = 0;
            dataLoader.onUpgradeDb(oldVer, newVer);
            ActivityRegistry.updateVersion();

            Intent intent0 = new Intent(this, IndexActivity.class);
            startActivityForResult(intent0, REQUEST_INDEX);
            indexShown = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INDEX) {
            // Clearing indexShown lets the skip countdown navigate again, and permissions are
            // requested now that the intro screen is gone.
            indexShown = false;
            requestPermissions();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(CityInfo info) {
        cityId = Data.getCityID(info.getCityName());
    }

    /**
     * 广告相关
     */
    private void loadCoverAsync() {//开屏广告
        // getCover runs synchronously, so it runs on its own thread and sends its results back
        // through the handler.
        new Thread(() -> {
            RestResult cover = dataLoader.getCover(String.valueOf(cityId));
            if (cover.isSuccess()) {
                CoverInfo data = (CoverInfo) cover.getData();
                imageUrl = data.getPicUrl();
                clickUrl = data.getUrl();
                title = data.getTitle();
                // The fields above are written before the message is sent, because the MSG_COVER
                // branch reads imageUrl from the activity.
                Message message = new Message();
                message.what = MSG_COVER;
                message.obj = data;
                handler.sendMessage(message);
            } else {
                // With no cover, the fallback timer is dropped on the main thread and the skip
                // countdown starts, so its onFinish navigates after about five seconds.
                handler.post(() -> {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }
                    if (skipTimer != null) {
                        skipTimer.start();
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the ad-config request and schedules a one-shot fallback 5000 ms later on the Timer
     * thread. If an ad image loads first, the timer is cancelled and the task never runs.
     */
    public void goToPageNavi() {//开屏广告
        fetchAdConfig();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (!MainActivity.this.navigated) {
                    // Reads the map saved by saveChannelAd, possibly on an earlier launch. It is
                    // shown only once the config response has arrived, and the source "last" makes
                    // an image failure navigate instead of trying another channel.
                    HashMap<String, String> ADChannel = (HashMap<String, String>) dataLoader.loadMap("che300ADChannel");
                    if (ADChannel != null && ADChannel.size() != 0) {
                        if (!channelsPending) {
                            // showChannelAd touches views, so it is moved to the UI thread;
                            // goToNext posts to the handler itself and can be called from this
                            // thread.
                            runOnUiThread(() -> showChannelAd(ADChannel, "last"));
                        } else {
                            goToNext("", "");
                        }
                    } else {
                        goToNext("", "");
                    }
                }
            }

        };
        Log.d(TAG, "timer scheduled in goPageNavi.");

        // If an ad has already cleared the timer, the fallback is not scheduled at all.
        if (timer != null) {
            timer.schedule(task, 5000);
        }
    }

    /**
     * Every path posts to the handler, so calls from the Timer thread, ad callbacks and listeners
     * all run on the main thread, and onDestroy drops any still pending. url is an optional ad
     * target, and from ("uri", "web" or empty) decides how it is opened.
     */
    private void goToNext(String url, String from) {
        handler.post(() -> {
            String source = getIntent().getStringExtra("from");
            // Launched to resume the app: routes to the intent's router target if there is one,
            // opens the ad target (an ACTION_VIEW intent for "uri", the ad web view otherwise),
            // then finishes.
            if (source != null && source.equals("resumeApp")) {
                String router = getIntent().getStringExtra("router");
                if (router != null) {
                    RouteNavigator.navigate(Router.INSTANCE.with(this).build(router), TempRouteHandler.create(router), null);
                }
                if (url != null && !StringUtils.isEmpty(url)) {
                    try {
                        Intent intent;
                        if (StringUtils.isNotEmpty(from) && "uri".equals(from)) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        } else {
                            intent = new Intent(this, AdWebviewActivity.class);
                            intent.putExtra("url", url);
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                finish();
            } else {
                // Normal launch: NaviActivity gets the requested fragment, the ad target as
                // newADSwitchUri, its kind as flag, and the router extra, which may be null.
                Intent intent = new Intent(this, NaviActivity.class);
                String fragment = getIntent().getStringExtra("fragment");
                if (fragment != null && !"".equals(fragment)) {
                    intent.putExtra("fragment", fragment);
                }
                if (url != null && !StringUtils.isEmpty(url)) {
                    intent.putExtra("newADSwitchUri", url);
                }
                if (StringUtils.isNotEmpty(from)) {
                    intent.putExtra("flag", from);
                }
                intent.putExtra("router", getIntent().getStringExtra("router"));
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen gives a ready signal, which completes navigation after an ad's
        // landing page is closed.
        navigateIfReady();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While false, onADTick only marks readiness.
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // Timers are stopped and pending handler work is dropped so no navigation fires after
        // destruction; skipTimer is set to null, and some later calls check it for null before
        // starting it.
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Unregistered here to match the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Calls the monitor URL on a new thread so the main thread does not wait for it; a failure to
     * start the thread is ignored.
     */
    public void reportAdMonitor(String adMonitor) {//开屏广告
        try {
            new Thread(() -> dataLoader.callAdMonitor(adMonitor)).start();
        } catch (Exception e) {
        }
    }

    /**
     * Posts app and device fields to the ad-config endpoint. The signature is computed over the
     * fields added so far and merged in; the stored longitude and latitude, "0" by default, are
     * added after it.
     */
    private void fetchAdConfig() {//开屏广告
        final String channel = StringUtils.getChannel(this);
        HashMap<String, String> args = new HashMap();
        args.put("customer_name", StatsReporter.CUSTOMER_NAME);
        args.put("app_type", "2");
        args.put("os", "1");
        args.put("version", "2.8.0");
        args.put("app_channel", channel);
        args.putAll(StatsReporter.sign(args));
        String lon = dataLoader.load(this, "Longitude", "0");
        args.put("longitude", lon);
        String lat = dataLoader.load(this, "Latitude", "0");
        args.put("latitude", lat);

        RequestBuilder.with(this).params(args).url(DataLoader.getOpenURL() + "api/advertise/api_sdk").post(new RequestBuilder.HttpCallback() {
            @Override
            public void onSuccess(Object text) throws Exception {
                apply((JsonObjectInfo<com.google.gson.JsonObject>) text);
            }

            public void apply(JsonObjectInfo<com.google.gson.JsonObject> map) {
                if (map != null) {
                    com.google.gson.JsonObject wrapper = map.getData();
                    if (wrapper != null) {
                        // Any data object, even an empty one, marks the config as arrived for the
                        // fallback task.
                        channelsPending = false;
                        Set<Map.Entry<String, com.google.gson.JsonElement>> items = wrapper.entrySet();
                        AdUsualInfo ad;
                        com.google.gson.JsonElement data;
                        for (Map.Entry<String, com.google.gson.JsonElement> item : items) {
                            data = item.getValue();
                            // Only object values become AdUsualInfo entries; other values are
                            // skipped.
                            if (data != null && data.isJsonObject()) {
                                ad = JsonUtil.fromJson(data.getAsJsonObject().toString(), AdUsualInfo.class);
                                adInfoMap.put(item.getKey(), ad);
                            }
                        }
                        // A missing openPage entry, or one with show "0", falls back to the server
                        // cover; otherwise its channel list drives the waterfall.
                        AdUsualInfo openPageInfo = adInfoMap.get("openPage");
                        if (openPageInfo == null) {
                            loadCoverImage();
                        } else {
                            openPageAd = openPageInfo;
                            if ("0".equals(openPageAd.getShow())) {
                                loadCoverImage();
                            } else {
                                channels = openPageAd.getChannel();
                                // The saved-ad map is written before the first channel is tried,
                                // so the local channel case and the fallback task see this
                                // response's values.
                                saveChannelAd();
                                nextChannel();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Taps on the image go to onTouch, which opens the cover's click URL once loadCoverAsync has
     * set it.
     */
    private void loadCoverImage() {//开屏广告
        adImageView.setOnTouchListener(this);
        loadCoverAsync();
    }

    /**
     * Shows a saved image ad. The source "last" means the fallback task called it, so a failed
     * image ends the flow, while "query" moves on to the next channel. The request is reported at
     * once, display and exposure together on load, and a click only when a click URL exists.
     */
    private void showChannelAd(HashMap<String, String> ad, final String from) {//开屏广告
        String imgUrl = ad.get("img_url");
        adClickUrl = ad.get("click_url");
        adId = ad.get("id");
        ImageLoader.DisplayOptions options = ImageLoader.DisplayOptionsBuilder.placeholder(R.drawable.intro_default);
        ImageLoader.display(imgUrl, adImageView, options, new ImageLoader.LoadCallback() {
            @Override
            public void onSuccess() {
                StatsReporter.reportAd(MainActivity.this, adId, "2", "5", "openPage");
                StatsReporter.reportAd(MainActivity.this, adId, "3", "5", "openPage");
                Log.d(TAG, "timer canceled by load image complete.");
                adImageView.setClickable(true);
                adImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StringUtils.isNotEmpty(adClickUrl)) {
                            StatsReporter.reportAd(MainActivity.this, adId, "4", "5", "openPage");
                            goToNext(adClickUrl, "web");
                        }
                    }
                });
                skipView.setVisibility(View.VISIBLE);
                // Only the first image to load while the timer still exists starts the skip
                // countdown; a later one finds the timer null and leaves the countdown alone.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                    if (skipTimer != null) {
                        skipTimer.start();
                    }
                }
            }

            @Override
            public void onFailure() {
                if ("last".equals(from)) {
                    goToNext("", "");
                } else {
                    nextChannel();
                }
            }
        });
        StatsReporter.reportAd(this, adId, "1", "5", "openPage");
    }

    /**
     * Only the first channel with the local-ad name counts. Its id and the openPage image and
     * click URLs are saved when both URLs exist; otherwise the scan stops and the earlier saved
     * map stays as it was.
     */
    private void saveChannelAd() {//开屏广告
        if (channels != null && channels.size() != 0) {
            for (AdUsualInfo.ChannelBean item : channels) {
                String name = item.getName();
                if ("che300_activity".equals(name)) {
                    if (openPageAd.getImg_url() != null && openPageAd.getClick_url() != null) {
                        HashMap<String, String> params = new HashMap();
                        params.put("id", item.getId());
                        params.put("img_url", openPageAd.getImg_url());
                        params.put("click_url", openPageAd.getClick_url());
                        dataLoader.saveMap("che300ADChannel", params);
                        return;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Each call takes the head of channels, so they run as a waterfall. With [gdt, api], the SDK
     * ad is tried first, its onNoAD comes back here for the API ad, and an API failure then finds
     * an empty list and loads the server cover. A null name would make the String switch throw.
     */
    final void nextChannel() {//开屏广告
        if (channels != null && channels.size() != 0) {
            AdUsualInfo.ChannelBean item = channels.remove(0);
            String name = item.getName();
            String id = item.getId();
            switch (name) {
                case "api": {
                    // channelId is set before the request so every stats report for this channel
                    // carries its id.
                    channelId = id;
                    requestApiAd();
                    break;
                }
                case "gdt": {
                    channelId = id;
                    loadSplashAd();
                    break;
                }
                case "che300_activity": {
                    final HashMap<String, String> ad = (HashMap<String, String>) dataLoader.loadMap("che300ADChannel");
                    if (ad != null && ad.size() != 0 && StringUtils.isNotEmpty(ad.get("img_url")) && StringUtils.isNotEmpty(ad.get("click_url"))) {
                        showChannelAd(ad, "query");
                    } else {
                        // A saved ad without both URLs is skipped for the next entry, like unknown
                        // names below.
                        nextChannel();
                    }
                    break;
                }
                default:
                    nextChannel();
                    break;
            }
        } else {
            loadCoverImage();
        }
    }

    private void requestApiAd() {//开屏广告
        HashMap<String, String> ps = StringUtils.getDeviceParams(this);
        SystemScreenBean bean = DeviceInfo.INSTANCE.getScreenInfo(this);
        ps.put("density", bean.getDensityDpi());
        ps.put("dvw", bean.getScreenWidth());
        ps.put("dvh", bean.getScreenHeight());
        ps.put("adw", bean.getScreenWidth());
        // The ad is requested at full screen width, with its height derived from the screen height
        // by DensityUtil.
        ps.put("adh", DensityUtil.getAdHeight(this, bean.getScreenHeight()));
        // Device params are merged a second time after the screen fields, so a key of the same
        // name from them replaces the screen value.
        ps.putAll(StringUtils.getDeviceParams(this));
        ps.put("ua", userAgent);
        ps.put("mac", DeviceInfo.INSTANCE.getMacAddress());
        StatsReporter.setUserAgent(userAgent);
        // The request runs on the io scheduler, and its result is handled on the main thread,
        // where views are touched.
        StatsReporter.request(StatsReporter.BASE_URL, "/api/advertise", ps).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
            // Reported for any response, before it is parsed.
            StatsReporter.reportAd(this, channelId, "2", "5", "openPage");
            com.google.gson.Gson gson = new com.google.gson.Gson();
            Type type = new com.google.gson.reflect.TypeToken<GetADResultBean>() {
            }.getType();
            adResult = (GetADResultBean) gson.a(result.toString(), type);
            // Accepted only with a success code and at least one ad, and the first ad is used;
            // anything else, and any request error, moves to the next channel.
            if (adResult != null && adResult.getCode().equalsIgnoreCase(StatsReporter.SUCCESS_CODE) && adResult.getData() != null && adResult.getData().size() > 0) {
                adImageView.setOnTouchListener(this);
                // Stays unclickable until the image loads in the MSG_AD branch, but touches still
                // reach onTouch.
                adImageView.setClickable(false);
                adBean = adResult.getData().get(0);
                imageUrl = adBean.getImage();
                adLoaded = true;
                title = adBean.getTitle();
                Message message = new Message();
                message.what = MSG_AD;
                handler.sendMessage(message);
            } else {
                nextChannel();
            }
        }, throwable -> nextChannel());

        // Reported right after subscribing, before any response.
        StatsReporter.reportAd(this, channelId, "1", "5", "openPage");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                touchStartX = touchDownX;
                touchStartY = touchDownY;
                onAdTapped();
                break;
        }

        return false;
    }

    private void onAdTapped() {
        try {
            MobclickAgent.onEvent(this, "ad_splash_tap_all");

            if (adLoaded) {
                StatsReporter.reportAd(MainActivity.this, channelId, "4", "5", "openPage");
                MobclickAgent.onEvent(MainActivity.this, "ad_splash_tap_xunfei");

                // Each click tracking URL is formatted with the touch coordinates and pinged;
                // click_url keeps the last one, or stays empty when there is no list, and that
                // value goes with the click event.
                ArrayList<String> click_Url_List = adBean.getClick_Url_List();
                String click_url = "";

                if (click_Url_List != null) {
                    for (int i = 0; i < click_Url_List.size(); i++) {
                        String url = click_Url_List.get(i);
                        click_url = adBean.getFormatClickUrl("" + touchDownX, "" + touchDownY, "" + touchStartX, "" + touchStartY, url);
                        DeviceInfo.INSTANCE.pingUrl(click_url);
                    }
                }
                DeviceInfo.INSTANCE.reportAdEvent(StatsReporter.EVENT_CLICK, click_url, adBean.getContent_id());

                // A deep link is used only when some installed activity can open it; otherwise the
                // landing URL opens in the web view.
                if (adResult != null && adResult.getCode().equalsIgnoreCase(StatsReporter.SUCCESS_CODE) && adResult.getData() != null && adResult.getData().size() > 0) {
                    adBean = adResult.getData().get(0);
                    if (!StringUtils.isEmpty(adBean.getDeep_link())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adBean.getDeep_link()));
                        if (canHandleIntent(getApplicationContext(), intent)) {
                            goToNext(adBean.getDeep_link(), "uri");
                            return;
                        }
                    }

                    goToNext(adBean.getLanding_url(), "web");
                }
            } else {
                MobclickAgent.onEvent(this, "ad_splash_click_all");
                MobclickAgent.onEvent(MainActivity.this, "ad_splash_click_normal");

                // Cover tap: nothing happens until a click URL is known. navigated stops the
                // fallback task, and skipTimer is cancelled so its onFinish does not navigate a
                // second time.
                if (StringUtils.isNotEmpty(clickUrl)) {
                    navigated = true;

                    String from = getIntent().getStringExtra("from");
                    // Resumed launches open the simple web view directly; normal launches pass the
                    // URL and title to NaviActivity marked as coming from main.
                    if (from != null && from.equals("resumeApp")) {
                        Intent intent = new Intent(this, SimpleWebViewActivity.class)
                                .putExtra("url", clickUrl)
                                .putExtra("title", title);
                        skipTimer.cancel();
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(MainActivity.this, NaviActivity.class);
                        intent.putExtra("url", clickUrl);
                        intent.putExtra("title", title);
                        intent.putExtra("come", "main");
                        skipTimer.cancel();
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during tap handling is swallowed, leaving the splash screen running.
            e.getMessage();
        }
    }

    /**
     * True when the package manager lists at least one activity for the intent; an empty list or
     * any exception gives false.
     */
    public static boolean canHandleIntent(Context ctx, Intent intent) {
        try {
            List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, 0);
            if (!list.isEmpty()) {
                return true;
            }
        } catch (Exception localException) {
        }
        return false;
    }

    /**
     * Static with a weak reference so queued messages do not keep the activity alive; messages
     * that arrive once it is gone or finishing are dropped.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        public ActivityHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case MSG_COVER: {
                    final CoverInfo coverInfo = (CoverInfo) msg.obj;
                    ImageLoader.DisplayOptions options = ImageLoader.DisplayOptionsBuilder.placeholder(R.drawable.intro_default);
                    ImageLoader.display(activity.imageUrl, activity.adImageView, options, new ImageLoader.LoadCallback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "timer canceled by load image complete.");
                            activity.skipView.setVisibility(View.VISIBLE);
                            // As with the other ads, only an image that loads while the timer
                            // still exists starts the countdown and reports the cover's monitor
                            // URL.
                            if (activity.timer != null) {
                                activity.timer.cancel();
                                activity.timer.purge();
                                activity.timer = null;
                                if (activity.skipTimer != null) {
                                    activity.skipTimer.start();
                                }

                                if (coverInfo != null && !StringUtils.isEmpty(coverInfo.getAd_monitor_url())) {
                                    activity.reportAdMonitor(coverInfo.getAd_monitor_url());
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
                break;
                case MSG_AD: {
                    ImageLoader.DisplayOptions options = ImageLoader.DisplayOptionsBuilder.placeholder(R.drawable.intro_default);
                    ImageLoader.display(activity.imageUrl, activity.adImageView, options, new ImageLoader.LoadCallback() {
                        @Override
                        public void onSuccess() {
                            StatsReporter.reportAd(activity, channelId, "3", "5", "openPage");
                            Log.d(TAG, "timer canceled by load image complete.");
                            activity.adImageView.setClickable(true);

                            activity.skipView.setVisibility(View.VISIBLE);
                            if (activity.timer != null) {
                                activity.timer.cancel();
                                activity.timer.purge();
                                activity.timer = null;
                                if (activity.skipTimer != null) {
                                    activity.skipTimer.start();
                                }

                                // The ad's source mark, when present, is shown with the ad label
                                // in the tips view.
                                String adSourceMark = adBean.getAd_source_mark();
                                if (!StringUtils.isEmpty(adSourceMark)) {
                                    activity.adTipsView.setText(adSourceMark + "|" + "广告");
                                    activity.adTipsView.setVisibility(View.VISIBLE);
                                }

                                // Every impression URL is pinged; only the first is also sent as
                                // an impression event.
                                ArrayList<String> impr_Url_List = adBean.getImpr_Url_List();
                                if (impr_Url_List != null) {
                                    for (int i = 0; i < impr_Url_List.size(); i++) {
                                        String url = impr_Url_List.get(i);
                                        DeviceInfo.INSTANCE.pingUrl(url);
                                        if (i == 0) {
                                            DeviceInfo.INSTANCE.reportAdEvent(StatsReporter.EVENT_IMPRESSION, url, adBean.getContent_id());
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Holds a weak reference so the running countdown does not keep the activity. Tick text uses
     * integer division, so 3100 ms shows 3s.
     */
    private static class SkipCountDownTimer extends CountDownTimer {
        private WeakReference<MainActivity> activityRef;

        SkipCountDownTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.skipTextView.setText("跳过(" + millisUntilFinished / 1000 + "s)");
            }
        }

        @Override
        public void onFinish() {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.skipTextView.setText("跳过(0s)");
                // While the intro screen is showing, the countdown ends without navigating.
                if (!activity.indexShown) {
                    activity.goToNext("", "");
                }
            }
        }
    }

    /**
     * For known install channels, shows a store logo beside the app logo, 24 dp high (32 dp for
     * one group) at its natural width, and shrinks the app logo through setLogoSize. Any other
     * channel leaves the layout as inflated.
     */
    private void setChannelLogo() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_channel);
        ImageView iv = (ImageView) findViewById(R.id.iv_channel);
        ViewGroup.LayoutParams lp = null;
        String channel = StringUtils.getChannel(this);
        switch (channel) {
            case "baidu":
            case "hiapk":
            case "market91":
                setLogoSize();
                rl.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.baidu_logo);
                lp = iv.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewUtils.dp2px(this, 24);
                iv.setLayoutParams(lp);
                break;
            case "wandoujia":
            case "pp":
                setLogoSize();
                rl.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.pp_activity);
                lp = iv.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewUtils.dp2px(this, 32);
                iv.setLayoutParams(lp);
                break;
            case "taobao":
            case "uc":
                setLogoSize();
                rl.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.pp_taobao_uc);
                lp = iv.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewUtils.dp2px(this, 24);
                iv.setLayoutParams(lp);
                break;
            case "qq":
                setLogoSize();
                rl.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.yingyongbao);
                lp = iv.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewUtils.dp2px(this, 24);
                iv.setLayoutParams(lp);
                break;
            case "sogou":
                setLogoSize();
                rl.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.chanel_sogou);
                lp = iv.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewUtils.dp2px(this, 24);
                iv.setLayoutParams(lp);
                break;
            case "market360":
                setLogoSize();
                rl.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.channel_360);
                lp = iv.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewUtils.dp2px(this, 24);
                iv.setLayoutParams(lp);
                break;
            case "jinli":
                setLogoSize();
                rl.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.jinli);
                lp = iv.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewUtils.dp2px(this, 24);
                iv.setLayoutParams(lp);
                break;
            case "huawei":
                setLogoSize();
                rl.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.huawei);
                lp = iv.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewUtils.dp2px(this, 24);
                iv.setLayoutParams(lp);
                break;
            default:
                break;
        }
    }

    /**
     * Fixes the app logo at 24 dp high with natural width so it matches the store logo shown
     * beside it.
     */
    private void setLogoSize() {
        ImageView logo = (ImageView) findViewById(R.id.iv_logo);
        ViewGroup.LayoutParams lp = logo.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewUtils.dp2px(this, 24);
        logo.setLayoutParams(lp);
    }
}
