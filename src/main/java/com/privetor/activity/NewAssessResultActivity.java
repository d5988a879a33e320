/*
 * Shows a used-car valuation report with a buy-price tab and a sell-valuation tab, built from one
 * signed POST whose result the activity stores and passes to both tab fragments. onCreate reads
 * the request from the intent and calls loadEvalResult. handleEvalResult then handles errors or a
 * 401 re-login, builds the tabs, fetches loan offers for the fragments and saves a history record
 * on a background thread. Two side flows share the report state: a once-a-day login prompt driven
 * by a 12-second timer, and a screenshot listener that crops the current tab's scroll area into a
 * watermarked image for a share dialog. NumberCountAnimator is a separate helper that animates a
 * TextView toward a new number.
 */
package com.privetor.activity;

import com.caltevio.activity.AdviseActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privetor.activity.comstoncamera.PhotoUtils;
import com.caltevio.component.NetHintView;
import com.privetor.data.AssessHistoryInfo;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.EvalResultInfo;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.assess.NewEvalResultBaseInfo;
import com.privetor.data.loan.LoanInfo;
import com.privetor.fragment.BuyAssessFragment;
import com.privetor.fragment.SellAssessFragment;
import com.privetor.util.AppUtils;
import com.privetor.util.DialogBuilder;
import com.privetor.util.EventTracker;
import com.privetor.util.UiUtils;
import com.privetor.util.ScreenShotListenManager;
import com.privetor.util.ScreenshotUtils;
import com.privetor.util.ThreadUtils;
import com.privetor.util.ToastUtils;
import com.privetor.util.log.LocationChecks;
import com.privetor.util.share.ShareUtils;
import com.ralrevel.toc.application.AppIdentity;
import com.ralrevel.toc.component.ThrottledClickListener;
import com.ralrevel.toc.helper.LoginCallback;
import com.ralrevel.toc.helper.LoginHelper;
import com.ralrevel.toc.module.assess.ad.AssessTopAdView;
import com.ralrevel.toc.module.assess.quick.SellAssessBottomView;
import com.ralrevel.toc.module.dialog.ShotScreenShareDialogFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.net.HttpClient;
import app.network.ApiClient;
import app.extensions.NumberUtils;
import analytics.Track;
import app.security.sign.SignUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.anko.DimensionsKt;

/**
 * 新的估值报告
 */

public class NewAssessResultActivity extends BaseActivity {

    /**
     * Request code checked in onActivityResult; a RESULT_OK return with this code opens
     * AdviseActivity.
     */
    private static final int REQUEST_LOGIN = 10;
    /**
     * Valuation request read from the intent in onCreate; the activity finishes if it is null, so
     * later code assumes it is set.
     */
    private BaseAssessInfo assessInfo;
    /**
     * True when the report should open on the sell tab (index 1), read from the "selectSell"
     * intent extra.
     */
    private boolean selectSell = false;
    /**
     * Server result, null until the first successful load; shareReport checks it for null before
     * use.
     */
    private NewEvalResultBaseInfo evalResult;
    ViewPager viewPager;
    /**
     * Formats prices to two decimals, so a price of "12.3" is stored as "12.30".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private AssessTopAdView adView;
    /**
     * Height in pixels of the part of the top ad still on screen, updated by the app bar offset
     * listener and used to crop screenshots.
     */
    private int adOffset = 0;

    private SellAssessBottomView sellBottomView;
    private View actionIcon2;
    private NetHintView netHintView;
    /*
   截屏分享ui
    */
    private boolean shareDialogShowFlag = false;
    /**
     * Entry point from the "from" intent extra, used only to choose which analytics event to log.
     */
    private String fromSource;
    /**
     * Screenshot watcher, created in initViews, that listens only between onStart and onStop.
     */
    private ScreenShotListenManager manager;

    //viewPager切换监听
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        // Only cleared when selectSell is true, so that one programmatic jump to the sell tab is
        // not logged as a user tab switch.
        private boolean isFirst = true;

        @Override
        public void onPageSelected(int position) {
            // The sell bottom bar is shown only on the sell tab (index 1).
            if (position == 0) {
                sellBottomView.setVisibility(View.GONE);
            } else {
                sellBottomView.setVisibility(View.VISIBLE);
            }
            if (isFirst && selectSell) {
                isFirst = false;
                return;
            }
            if (position == 0) {
                EventTracker.getInstance().trackReportTabSwitch("切换至买车查价");
            } else {
                EventTracker.getInstance().trackReportTabSwitch("切换至卖车估值");
            }
        }
    };

    /**
     * Tab fragments and their titles, kept at matching indexes and refilled by setupTabs.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> strings = new ArrayList<>();
    FragmentPagerAdapter pagerAdapter;
    /**
     * Runs for 12 seconds with 1-second ticks; only its onFinish does anything.
     */
    private LoginCountDownTimer loginCountDownTimer = new LoginCountDownTimer(1000 * 12, 1000);
    private Dialog loginDialog;
    private FrameLayout bottomBarContainer;
    /**
     * Fragments that receive loan offers from dispatchLoanInfo, registered in setupTabs.
     */
    private List<LoanListener> loanListeners = new ArrayList<>();

    /**
     * Callback for the valuation request. A null body or any non-success code shows the error
     * view, a 401 starts a re-login, and success builds the whole report.
     */
    private void handleEvalResult(JsonObjectInfo<NewEvalResultBaseInfo> data) {
        netHintView.setVisibility(View.GONE);
        if (data == null) {
            showErrorHint("网络开小差了，请检查网络");
            return;
        }
        if (data.getCode() == 401) {
            requireLogin();
            return;
        }
        if (!HttpClient.isSuccess(data)) {
            showErrorHint(data.getMsg());
            return;
        }
        checkLoginTimer();
        // Stores the result in the field and copies the year range and brand into assessInfo
        // before setupTabs hands assessInfo to the fragments.
        NewEvalResultBaseInfo.ModelInfoInfo modelInfo = (evalResult = data.getData()).getModelInfo();
        assessInfo.setMinRegYear(modelInfo.getMinRegYear());
        assessInfo.setMaxRegYear(modelInfo.getMaxRegYear());
        assessInfo.setBrandName(modelInfo.getBrandName());
        setupTabs();
        loadLoanInfo();
        netHintView.setVisibility(View.GONE);
        actionIcon2.setVisibility(View.VISIBLE);
        // Saves the history record off the main thread; the local evalResult shadows the field,
        // which is read through this.
        ThreadUtils.execute(() -> {
            EvalResultInfo evalResult = this.evalResult.getEvalResult();
            // Double.valueOf needs numeric price strings; for example "8.5" and "10" become "8.50"
            // and "10.00".
            saveAssessHistory(df.format(Double.valueOf(evalResult.getDealer_buy_price())),
                    df.format(Double.valueOf(evalResult.getDealer_price())));
        });
        // With no source extra the analytics below are skipped entirely, which also keeps the
        // switch from receiving null.
        if (fromSource == null) {
            return;
        } else {
            if (fromSource.equals("sellAssess") || fromSource.equals("buyAssess")) {
                if (AppUtils.isNotEmpty(evalResult.getTip())) {
                    new Track().addParam("来源", "免费估值").logEvent("显示行驶里程异常提示");
                }
            }
        }
        switch (fromSource) {
            case "sellAssess":
                EventTracker.getInstance().trackEnterReportPage("爱车估值报告", assessInfo.getBrandName(),
                        assessInfo.getSeriesName(),
                        evalResult.getCityInf().getCityName(),
                        assessInfo.getModelName());
                break;
            case "buyAssess":
                EventTracker.getInstance().trackEnterReportPage("买车查价报告", assessInfo.getBrandName(),
                        assessInfo.getSeriesName(),
                        evalResult.getCityInf().getCityName(),
                        assessInfo.getModelName());
                break;
            case "photoAssess":
                new Track().addParam("来源", "拍照查车价报告页").logEvent("进入估值报告页");
                break;
            case "assessHistory":
                new Track().addParam("来源", "估值记录").logEvent("进入估值报告页");
                break;
            case "carBaseInfo":
                //车源详情
                EventTracker.getInstance().trackEnterReportPage("车源详情", assessInfo.getBrandName(),
                        assessInfo.getSeriesName(),
                        evalResult.getCityInf().getCityName(),
                        assessInfo.getModelName());
                break;
            default:
                break;
        }
    }

    /**
     * A 401 means the server rejected the session, so any local login is cleared before the login
     * flow starts again.
     */
    private void requireLogin() {
        if (isLoggedIn()) {
            LoginHelper.logout(this);
        }
        LoginHelper.loginWithListener(NewAssessResultActivity.this, new LoginCallback() {
            @Override
            public void cancel() {
                // Cancelling the login leaves nothing to show, so the activity closes after a 50
                // ms delay on the handler made in onCreate.
                handler.postDelayed(() -> finish(), 0x32);
            }

            @Override
            public void isLogin() {
                // After a successful login the whole valuation request is repeated with the new
                // session.
                loadEvalResult();
            }
        }, "免费估值登陆查询");
    }

    /**
     * Builds the valuation request parameters from assessInfo plus device details.
     */
    private Map<String, String> buildEvalParams() {
        Map<String, String> map = new HashMap<>();
        map.put("prov", assessInfo.getProv());
        map.put("city", assessInfo.getCity());
        map.put("brand", assessInfo.getBrand());
        map.put("series", assessInfo.getSeries());
        map.put("model", assessInfo.getModel());
        map.put("regDate", assessInfo.getRegDate());
        map.put("mile", assessInfo.getMile());
        map.put("from", Constant.APP_TYPE);
        // The signature covers exactly the eight values above, joined in this fixed order, so
        // changing their order or content changes the signature. Parameters added after this line
        // are not part of it.
        map.put("sign", SignUtil.sign(dataLoader.getContext(), map.get("prov")
                + map.get("city") + map.get("brand") + map.get("series") + map.get("model")
                + map.get("regDate") + map.get("mile") + map.get("from")));
        // The channel comes from the same intent extra as selectSell: "favor_car_eval" for the
        // sell entry and "buy_car_eval" otherwise.
        String channel = getIntent().getBooleanExtra("selectSell", false) ?
                "favor_car_eval" : "buy_car_eval";
        map.put("eval_channel", channel);
        map.put("cpu_type", Build.CPU_ABI);
        map.put("mobile_brand", Build.BRAND + "  " + Build.MODEL);
        map.put("device_token", AppIdentity.deviceId());
        return map;
    }

    /**
     * Binds the views and wires the click handlers; it must run before loadEvalResult, which uses
     * netHintView.
     */
    private void initViews() {
        findViewById(com.caltevio.activity.R.id.icon1).setOnClickListener(this);
        adView = (AssessTopAdView) findViewById(R.id.ad_view);
        sellBottomView = (SellAssessBottomView) findViewById(R.id.sell_assess_bottom);
        sellBottomView.setBaseAssessInfo(assessInfo);
        bottomBarContainer = findViewById(R.id.fl_bottom_bar);
        netHintView = findViewById(com.caltevio.activity.R.id.net_hint);
        // Reload taps are throttled to one per 500 ms and routed to onClick, which reloads only
        // when the view's id is R.id.reload.
        netHintView.setBadReloadClick(new ThrottledClickListener(500, v -> {
            onClick(v);
            return null;
        }));
        actionIcon2 = findViewById(com.caltevio.activity.R.id.icon2);
        // Kept invisible, but still taking its space, until a result arrives, so sharing cannot
        // start without evalResult.
        actionIcon2.setVisibility(View.INVISIBLE);
        actionIcon2.setOnClickListener(this);
        // Integer.parseInt requires assessInfo's city to be a numeric id string.
        dataLoader.saveCity("AssessResultActivityCity", Data.getCityName(Integer.parseInt(assessInfo.getCity())));
        setupShareListener();
        AppBarLayout appBar = findViewById(com.caltevio.activity.R.id.app_bar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // For example, a 300-pixel ad scrolled up by 200 leaves an adOffset of 100; when
                // the ad is fully collapsed the value is 0.
                adOffset = adView.getHeight() - Math.abs(verticalOffset);
            }
        });
    }

    /**
     * Creates the two report tabs from evalResult and assessInfo; it is called again after each
     * successful reload.
     */
    private void setupTabs() {
        FragmentManager manager = getSupportFragmentManager();

        // With this behavior only the visible tab fragment is resumed; the others stay started.
        pagerAdapter = new FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return strings.get(position);
            }

        };
        // Both fragments get the same arguments bundle, and selectSell tells each which tab opened
        // first.
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", evalResult);
        bundle.putSerializable("assessInfo", assessInfo);
        bundle.putBoolean("selectSell", selectSell);
        BuyAssessFragment buyFragment = new BuyAssessFragment();
        buyFragment.setArguments(bundle);
        SellAssessFragment sellFragment = new SellAssessFragment();
        sellFragment.setArguments(bundle);
        // Clearing the lists first stops a reload from adding a second pair of tabs.
        fragments.clear();
        strings.clear();
        fragments.add(buyFragment);
        strings.add("买车查价");
        fragments.add(sellFragment);
        strings.add("卖车估值");


        loanListeners.add(sellFragment);
        loanListeners.add(buyFragment);
        TabLayout tabLayout = (TabLayout) findViewById(com.caltevio.activity.R.id.tablayout);
        viewPager = (ViewPager) findViewById(com.caltevio.activity.R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Removing before adding keeps a single registration when setupTabs runs again.
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // 首次默认选中我要卖车一页
        if (selectSell) {
            // setCurrentItem is deferred until the pager has been laid out, and the listener
            // removes itself so the jump happens only once.
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    viewPager.setCurrentItem(1);
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * Registers the screenshot callback that turns a system screenshot into a share image.
     */
    private void setupShareListener() {
        manager = ScreenShotListenManager.create(this);
        manager.setListener(new ScreenShotListenManager.ScreenshotListener() {

            @Override
            public void onScreenshotTaken(String path) {
                // viewPager is null until the first result builds the tabs, so screenshots taken
                // while loading are ignored.
                if (viewPager != null) {//已经创建
                    if (AppUtils.isNotEmpty(path) && !shareDialogShowFlag) {//ui未展示
                        captureReportShot(path);
                        if (viewPager != null && viewPager.getCurrentItem() == 0) {
                            EventTracker.getInstance().trackReportScreenshot("买车查价报告");
                        } else {
                            EventTracker.getInstance().trackReportScreenshot("卖车估值报告");
                        }
                    }
                }
            }
        });
    }

    /**
     * True only when a fragment tagged "SELL_DIALOG" is attached and visible, which holds back the
     * login prompt.
     */
    private boolean isSellDialogVisible() {
        Fragment sellDialog = getSupportFragmentManager().findFragmentByTag("SELL_DIALOG");
        return sellDialog != null && sellDialog.isVisible();
    }

    /**
     * After an app upgrade the stored prompt date is reset to checkLoginTimer's default, so the
     * login prompt may show again on the first report of the new version.
     */
    public static void onAppUpgrade(Context context) {
        // Overwrites the saved prompt date with the same default string that checkLoginTimer falls
        // back to when nothing is saved.
        DataLoader.getInstance(context).save(context, "lastLoginTime", "2018-05-01");
    }

    /*
  检查登陆和计时器
   */
    private void checkLoginTimer() {
        // Dates are compared as formatted strings, so the timer starts at most once per calendar
        // day and only for users who are not logged in.
        String lastLoginTime = dataLoader.load(this, "lastLoginTime", "2018-05-01");
        String now = AppUtils.formatDate(new Date());
        if (!lastLoginTime.equals(now) && !isLoggedIn()) {
            loginCountDownTimer.start();
        }
    }

    /**
     * An empty message skips the toast, but the error view is always shown.
     */
    private void showErrorHint(String text) {
        if (AppUtils.isNotEmpty(text)) {
            ToastUtils.showToastText(this, text);
        }
        netHintView.showError();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                startActivity(new Intent(this, AdviseActivity.class));
            }
        } else {
            return;
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == com.caltevio.activity.R.id.icon1) {  //返回键
            finish();
        } else if (i == com.caltevio.activity.R.id.icon2) {               //分享
            shareReport();
        } else if (i == com.caltevio.activity.R.id.reload) {
            loadEvalResult();
            adView.refresh();
        }
    }

    /**
     * Reads the intent, builds the views and starts the first load. setContentView runs before the
     * null check, so a missing assessInfo still inflates the layout before finishing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assessInfo = (BaseAssessInfo) getIntent().getSerializableExtra("assessInfo");
        setContentView(R.layout.activity_new_assess_result);
        setTitleBar(R.string.report_title, R.drawable.left_arrow, R.drawable.share_h);

        selectSell = getIntent().getBooleanExtra("selectSell", false);
        fromSource = getIntent().getStringExtra("from");
        if (assessInfo == null) {
            finish();
            return;
        }
        initViews();
        // The handler is used later by requireLogin's delayed finish.
        handler = new Handler(Looper.getMainLooper());
        loadEvalResult();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from showing a login dialog after the activity is gone.
        loginCountDownTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On return from a login screen the pending prompt is closed, since it is no longer
        // needed.
        if (isLoggedIn()) {
            if (loginDialog != null) {
                loginDialog.dismiss();
            }
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Screenshots are watched only while the activity is visible.
        manager.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        manager.stopListening();
    }

    /*
倒计时
 */
    private class LoginCountDownTimer extends CountDownTimer {

        public LoginCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        /**
         * While the sell dialog is open this returns before saving today's date, so the prompt can
         * come back on a later report the same day.
         */
        @Override
        public void onFinish() {
            if (isSellDialogVisible()) {
                return;
            }
            if (!isLoggedIn()) {
                showLoginPrompt();
            }
            String now = AppUtils.formatDate(new Date());
            // Recording today's date even when no prompt was shown keeps checkLoginTimer from
            // restarting the timer until the next day.
            dataLoader.save(NewAssessResultActivity.this, "lastLoginTime", now);
        }
    }


    /**
     * The dialog cannot be cancelled, so it is closed by its button or by onResume once the user
     * is logged in.
     */
    private void showLoginPrompt() {
        loginDialog = new DialogBuilder(this)
                .setMessage("登录后可以获得更多查询服务，是否去登录？")
                .setSureText("去登录")
                .setCancelable(false)
                .setSureListener(view -> LoginHelper
                        .loginWithListener(this, new AssessResultHelper(NewAssessResultActivity.this), "快速估值报告登录弹框"))
                .create();
        loginDialog.show();
    }

    @Keep
    @Nullable
    public BaseAssessInfo getAssessInfo() {
        return assessInfo;
    }

    /**
     * Puts the given view in the bottom bar as its only child. Passing the view that is already
     * there does nothing.
     */
    public void updateBottomBar(View child) {
        if (bottomBarContainer.getChildAt(0) == child) {
            return;
        }
        // A view can have only one parent, so it is detached from any current parent before it is
        // added here.
        ViewParent parent = child.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(child);
        }
        bottomBarContainer.removeAllViews();
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // Existing layout params are copied into FrameLayout params; a view without params gets
        // full width and wrap-content height.
        bottomBarContainer.addView(child, params == null ?
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(params));
    }

    /*
保存图片到外部存储并通知媒体库扫描
 */
    public String saveBitmapToFile(Bitmap b, String strFileName) {
        String s = "ok";
        try {
            String string = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (b != null && strFileName != null && AppUtils.isNotEmpty(string)) {
                File sfFolder = new File(string
                        + File.separator + "car300" + File.separator + "img");
                if (!sfFolder.exists()) {
                    sfFolder.mkdirs();
                }
                File f = new File(sfFolder, strFileName);
                f.createNewFile();

                FileOutputStream os = new FileOutputStream(f);
                os.write(PhotoUtils.compressBitmap(b, 100).toByteArray());
                os.flush();
                os.close();
                Uri uri = Uri.fromFile(f);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }


    /*
分享截屏拼接
 */
    public void captureReportShot(String imgPath) {
        // The current tab fragment must implement ScrollableFragment, otherwise this cast throws.
        ScrollableFragment fragment = (ScrollableFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment == null || fragment.getScrollView() == null) {
            return;
        }
        NestedScrollView pageScrollView = fragment.getScrollView();
        Bitmap shotImgSrc = BitmapFactory.decodeFile(imgPath);
        if (shotImgSrc == null) {
            return;
        }
        int statusBarHeight = UiUtils.getStatusBarHeight(this);
        // The crop starts below the status bar, the part of the ad still on screen, and two fixed
        // heights of 50 and 48 passed through DimensionsKt.dip. With adOffset 100, a status bar of 60 and the
        // two heights coming to 98, scrollY is 258.
        int scrollY = adOffset + statusBarHeight + DimensionsKt.dip(this, 50) + DimensionsKt.dip(this, 48);
        int bitmapHeight = shotImgSrc.getHeight();
        // Continuing the example: with a 1000-pixel scroll view, limitY is 258 + 1000 - 100 =
        // 1158, actRange is 1158 - 60 = 1098, and actScroll is 900.
        int limitY = scrollY + pageScrollView.getHeight() - adOffset;
        int actRange = limitY - statusBarHeight;
        int actScroll = limitY - scrollY;//可滚动区间
        // The crop is clamped to the screenshot. With a bitmap 1100 pixels tall, actScroll becomes
        // 1100 - 258 = 842.
        if (limitY > bitmapHeight) {
            actScroll = bitmapHeight - scrollY;
        }
        Bitmap src = Bitmap.createBitmap(shotImgSrc, 0, scrollY, shotImgSrc.getWidth(), actScroll);
        Bitmap target = ScreenshotUtils.tileBitmap(src, BitmapFactory.decodeResource(getResources(), R.drawable.watermark));
        Bitmap shadow = BitmapFactory.decodeResource(getResources(), R.drawable.img_share_report_shadow);
        Bitmap bottom = BitmapFactory.decodeResource(getResources(), R.drawable.img_share_report_foot);
        Bitmap finalShot = ScreenshotUtils.concatBitmaps(target, shadow, bottom);
        showShareDialog(imgPath, finalShot, actRange);

    }

    /**
     * Sets the flag before showing the dialog so that more screenshots are ignored until it
     * closes; its arguments carry the original path and the crop height.
     */
    private void showShareDialog(String imgPath, Bitmap finalShot, int actRange) {
        shareDialogShowFlag = true;
        ShotScreenShareDialogFragment shotScreenShareDialogFragment = new ShotScreenShareDialogFragment();
        shotScreenShareDialogFragment.setCancelable(false);
        shotScreenShareDialogFragment.setShotBitmap(finalShot);

        Bundle bundle = new Bundle();
        bundle.putString("img_path", imgPath);
        bundle.putInt("shot_height", actRange);

        shotScreenShareDialogFragment.setArguments(bundle);

        shotScreenShareDialogFragment.show(getSupportFragmentManager(), "SHOT_SCREEN_DIALOG");

        // Dismissing the dialog clears the flag, which allows the next screenshot to be shared.
        shotScreenShareDialogFragment.setDismissListener((dialog) -> {
            shareDialogShowFlag = false;
        });
    }

    /**
     * Runs on a worker thread and stores one history entry. Its id is the current time in
     * milliseconds, and its type follows selectSell.
     */
    private void saveAssessHistory(String price, String dealerPrice) {
        AssessHistoryInfo assessHistory = new AssessHistoryInfo();
        assessHistory.setId(System.currentTimeMillis());
        assessHistory.setTitle(assessInfo.getModelName());
        String cityName = Data.getCityName(NumberUtils.toInt(assessInfo.getCity()));
        // When the city id gives no name, the "city_name" intent extra is used; if that is blank
        // too, nothing is saved.
        if (AppUtils.isBlank(cityName)) {
            cityName = getIntent().getStringExtra("city_name");
        }
        if (AppUtils.isBlank(cityName)) return;
        assessHistory.setCity(cityName);
        assessHistory.setRegDate(AppUtils.parseDate(assessInfo.getRegDate()));
        assessHistory.setMileStr(assessInfo.getMile());
        assessHistory.setAssDate(AppUtils.formatDateWithPattern(new Date(), "yyyy.MM.dd HH:mm"));
        assessHistory.setBrandId(NumberUtils.toInt(assessInfo.getBrand()));
        assessHistory.setSeriesId(NumberUtils.toInt(assessInfo.getSeries()));
        assessHistory.setModelId(NumberUtils.toInt(assessInfo.getModel()));
        assessHistory.setSeriesName(assessInfo.getSeriesName());
        assessHistory.setPrice(price);
        assessHistory.setDealerPrice(dealerPrice);
        if (selectSell) {
            assessHistory.setType("sell");
        } else {
            assessHistory.setType("buy");
        }
        dataLoader.addAssessHistory(assessHistory);
    }

    /**
     * Shows the loading state and posts the signed parameters plus the default API parameters.
     * Successful replies go to handleEvalResult and transport failures to showErrorHint.
     */
    public void loadEvalResult() {
        // 二手车基本评估，结果页数据拉取
        netHintView.setVisibility(View.VISIBLE);
        netHintView.showLoading();
        Map<String, String> params = buildEvalParams();

        HttpClient.fromContext(this)
                .addParams(params)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .url("util/eval_result/get_base_eval_info")
                .post(new HttpClient.HttpCallback<JsonObjectInfo<NewEvalResultBaseInfo>>() {
                    @Override
                    public void onSuccess(JsonObjectInfo<NewEvalResultBaseInfo> data) {
                        handleEvalResult(data);
                    }

                    @Override
                    public void onFailed(String message) {
                        showErrorHint(message);
                    }
                });

    }

    public static void reportTrack(Activity activity, View view, Map<String, String> params) {

    }

    /**
     * Gets loan offers for the tabs. When the AppUtils device check returns true, no request is
     * sent and the buy tab gets null straight away.
     */
    private void loadLoanInfo() {
        if (AppUtils.isXiaomi(this)) {
          dispatchLoanInfo(null);
            return;
        }
        HttpClient.fromContext(NewAssessResultActivity.this)
                .url("loan_channel/check_show")
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .addParam("city", assessInfo.getCity())
                .addParam("loan_type", "1,2")
                .get(new HttpClient.HttpCallback<JsonArrayInfo<LoanInfo>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<LoanInfo> data) {
                        // Offers are passed on only for a success code and only while the activity
                        // is still alive; otherwise nothing is dispatched.
                        if (HttpClient.isSuccess(data)) {
                            if (LocationChecks.isActivityAlive(NewAssessResultActivity.this)) {
                                ArrayList<LoanInfo> loanInfos = data.getData();
                                dispatchLoanInfo(loanInfos);
                            }
                        }


                    }
                });
    }

    /**
     * Sends each offer to the tab that handles its type: 2 goes to the buy fragments and 1 to the
     * sell fragments, and other types are ignored. A null or empty list sends null to the buy
     * fragments only, and several offers of one type each reach the listener in turn.
     */
    private void dispatchLoanInfo(List<LoanInfo> loanInfos) {
        if (loanInfos == null || loanInfos.isEmpty()) {
            for (LoanListener listener : loanListeners) {
                if (listener instanceof BuyAssessFragment) {
                    listener.onLoanInfo(null);
                }
            }
        } else {
            for (LoanInfo loanInfo : loanInfos) {
                if (loanInfo.getLoan_type() == 2) {
                    for (LoanListener listener : loanListeners) {
                        if (listener instanceof BuyAssessFragment) {
                            listener.onLoanInfo(loanInfo);
                        }
                    }
                } else if (loanInfo.getLoan_type() == 1) {
                    for (LoanListener listener : loanListeners) {
                        if (listener instanceof SellAssessFragment) {
                            listener.onLoanInfo(loanInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sharing needs a loaded result with a non-empty share image; otherwise the tap does nothing.
     */
    public void shareReport() {
        if (evalResult == null || !AppUtils.isNotEmpty(evalResult.getShareImg())) {
            return;
        }
        ShareUtils.showShareDialogWithLink(NewAssessResultActivity.this,
                evalResult.getShareUrl(),
                evalResult.getShareTitle(),
                evalResult.getShareImg(),
                evalResult.getShareText(),
                new ShareUtils.ToastShareListener(NewAssessResultActivity.this) {
                    @Override
                    public void onStart(SHARE_MEDIA media) {
                        super.onStart(media);
                        // Logs the share event when the user picks a target, before the share
                        // itself finishes.
                        new Track().addParam("来源", "快速估值报告").logEvent("分享报告");
                    }
                });
    }

    /**
     * 贷款信息回调
     */
    public interface LoanListener {
        void onLoanInfo(LoanInfo loanInfo);
    }

    /**
     * Tab fragments must implement this so that captureReportShot can find their scroll view.
     */
    public interface ScrollableFragment {
        int getScrollY();

        NestedScrollView getScrollView();
    }

    /**
     * Animates a TextView's number from its current text to a new value, keeping only a weak
     * reference to the view.
     */
    public static final class NumberCountAnimator {
        private CountDownTimer countTimer;
        private WeakReference<TextView> viewRef;
        private DecimalFormat formatter = new DecimalFormat("0.00");

        public NumberCountAnimator(TextView eval) {
            viewRef = new WeakReference<>(eval);
        }

        /**
         * The old text and the content must both parse as doubles, and blank old text counts as 0.
         * A new call cancels any animation still running.
         */
        public void animateTo(String content) {
            // 动画
            if (countTimer != null) {
                countTimer.cancel();
            }
            String old = viewRef.get().getText().toString();
            old = AppUtils.isBlank(old) ? "0" : old;
            double oldNumber = Double.parseDouble(old);
            double newNumber = Double.parseDouble(content);
            double offset = newNumber - oldNumber;
            // 300 ms at 10 ms ticks is about 30 steps, so going from 10.00 to 13.00 adds 0.1 per
            // tick.
            double unit = offset / 30;
            countTimer = new CountDownTimer(300, 10) {

                private double temp = 0;

                @Override
                public void onTick(long millisUntilFinished) {
                    temp += unit;
                    if (viewRef.get() != null) {
                        viewRef.get().setText(formatter.format(oldNumber + temp));
                    }
                }

                @Override
                public void onFinish() {
                    if (viewRef.get() != null) {
                        // The tick count of CountDownTimer is not exact, so onFinish sets the
                        // exact target value.
                        viewRef.get().setText(formatter.format(newNumber));
                    }

                }
            };
            countTimer.start();
        }
    }
}
