/*
 * Hosts the app's main screen: a bottom tab bar whose taps swap fragments inside main_layout. Each
 * fragment is tagged by its name string and is hidden rather than removed, so it keeps its state
 * when the user changes tabs. currentFragment holds the selected tag; tab switching, footer
 * colouring, the back key and every popup check read it. On creation the activity binds views,
 * checks the package signature, shows the start tab, follows launch-intent routing, prepares the
 * HTML cache, and registers receivers and the EventBus subscriber, all of which onDestroy undoes.
 * After the first window focus, server checks run in a fixed chain: version update, then system
 * notice, then coupon and notify dialogs, and finally the home bubble tip and the login prompt.
 */
package com.caltevio.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.toc.module.dialog.GeneralDialogFragment;
import com.ralrevel.toc.module.dialog.LoginDialogFragment;
import com.ralrevel.toc.module.find.FindFragment;
import com.ralrevel.toc.module.mine.MineFragment;
import com.ralrevel.toc.module.support.SupportFragment;
import com.ralrevel.toc.module.temp.RouteTable;
import com.ralrevel.toc.router.Router;
import com.ralrevel.toc.router.RouterBuilder;
import com.caltevio.activity.webview.AdWebviewActivity;
import com.caltevio.activity.webview.ReceiveCouponActivity;
import com.caltevio.activity.webview.SimpleWebViewActivity;
import com.caltevio.application.AppSession;
import com.caltevio.component.RootLayoutWatcher;
import com.caltevio.data.CouponBean;
import com.caltevio.data.Data;
import com.caltevio.data.DataLoader;
import com.caltevio.data.DialogInfo;
import com.caltevio.data.JsonArrayInfo;
import com.caltevio.data.JsonObjectInfo;
import com.caltevio.data.SystemNotifyBean;
import com.caltevio.data.UpdataAppBean;
import com.caltevio.event.AppEvents;
import com.caltevio.fragment.BaseFragment2;
import com.caltevio.fragment.CarFragment;
import com.caltevio.fragment.FragmentFlags;
import com.caltevio.fragment.HomeFragment;
import com.caltevio.fragment.SellCarFragment;
import com.caltevio.fragment.SellCarFragmentB;
import com.caltevio.http.RequestBuilder;
import com.caltevio.network.ApiClient;
import com.caltevio.util.ActivityRegistry;
import com.caltevio.util.Analytics;
import com.caltevio.util.ArchiveUtil;
import com.caltevio.util.DensityUtil;
import com.caltevio.util.DialogBuilder;
import com.caltevio.util.PrefUtil;
import com.caltevio.util.StringUtils;
import com.caltevio.util.TaskExecutor;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * bindViews passes this activity to setOnClickListener for every footer tab, so BaseActivity2
 * supplies the onClick(View) that the onClick here overrides and calls first.
 */
public class NaviActivity extends BaseActivity2 {

    public static final String TAG = "AlterWindowUtil";

    /**
     * Public and static, so every instance shares the value; dispatchTouchEvent overwrites it on
     * each ACTION_DOWN with the event's x truncated to int.
     */
    public  static  int downX = 0;

    /**
     * Written together with downX on each ACTION_DOWN, from the event's y truncated to int.
     */
    public  static  int downY = 0;

    /**
     * Overwritten on each ACTION_UP by dispatchTouchEvent; between a down and an up it still holds
     * the previous gesture's value.
     */
    public  static  int upX = 0;

    /**
     * Written together with upX on each ACTION_UP, from the event's y truncated to int.
     */
    public  static  int upY = 0;

    /**
     * Footer tab containers; taps on them reach onClick, which chooses the tab by view id rather
     * than by which field holds the view.
     */
    private RelativeLayout assessTab;// 估值

    private LinearLayout carTab;// 汽车

    private LinearLayout homeTab;// 首页

    private LinearLayout sellTab;// 卖车

    private RelativeLayout mineTab;// 我的

    /**
     * These label and icon views are all repainted by updateFooterColors on every tab switch, so
     * each id must exist in main_framework or that method fails with a NullPointerException.
     */
    private TextView assessText;// 估值

    private ImageView carIcon;// 汽车
    private TextView carText;

    private ImageView homeIcon;// 首页

    /**
     * Unread-message dot on the home tab; both the local message receiver and the sticky EventBus
     * event set it, and both force it hidden whenever isHomeSelected returns false.
     */
    private ImageView messageDot;

    private TextView homeText;

    private ImageView footerSellIcon;// 卖车

    private TextView footerSellText;

    private ImageView footerMineIcon;// 我的

    private TextView footerMineText;

    // 云客服
    private ImageView supportIcon;// 客服

    private TextView supportText;// 客服

    // 发现
    private ImageView findIcon;// 发现

    private TextView findText;// 发现


    // UI var end

    private FragmentManager fragmentManager;

    /**
     * Tag of the fragment now shown, or null before the first switchFragment call. switchFragment
     * compares against it, so selecting the current tab again does nothing, and it is saved and
     * restored across recreation.
     */
    String currentFragment;

    /**
     * Parsed reply of the version check. checkSystemNotice and showUpdateDialog dereference it, so
     * they may only run after handleUpdateResponse has set it.
     */
    private UpdataAppBean updateInfo;

    /**
     * Parsed system notice; showSystemNotifyDialog reads its title and content, and
     * checkSystemNotice reads its show flag, rate and key.
     */
    private SystemNotifyBean systemNotify;

    /**
     * Created and registered in onCreate and unregistered in onDestroy; it only reacts when the
     * finished download's id equals downloadId.
     */
    private BroadcastReceiver downloadReceiver;

    /**
     * Set by the first back press that falls through to the home tab, and cleared two seconds
     * later or by any real tab switch; a second press while it is set exits the app.
     */
    private boolean backPressed = false;

    /**
     * Static switch that showLoginIfNeeded checks first; while it is true that method never opens
     * the login dialog.
     */
    public static boolean loginDialogSuppressed = false;

    /**
     * Time of the last back press that reached the exit logic; onKeyUp measures the gap to it to
     * ignore a second press within 100 ms.
     */
    private long lastBackTime = 0;

    /**
     * Starts false. Any connectivity broadcast that does not trigger a refresh sets it, including
     * one that reports a working network while it is still false. Nothing here sets it back to
     * false, so after that every broadcast that reports a working network refreshes.
     */
    private boolean networkLost = false;

    /**
     * Set once the coupon shelter has been shown or the server said not to show it; the resume and
     * login-change paths only open the shelter while it is false.
     */
    private boolean couponShown = false;

    /**
     * Built during field initialisation on the UI thread, so it posts to the main looper. It runs
     * the delayed fragment refresh, the bubble tip and the exit message, and it is passed to
     * CityLocator.getHTMLs and ArchiveUtil.unzip.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Messages that arrive after the activity has begun finishing are dropped, so a
            // delayed exit never acts on a screen that is already closing.
            if (isFinishing())
                return;

            switch (msg.what) {
                case NaviActivity.MSG_CLEAR_CACHE:
                    ActivityRegistry.exitApp();
                    break;
            }
        }
    };

    /**
     * Handling this message calls ActivityRegistry.exitApp; checkSignature posts it with a 5000 ms
     * delay.
     */
    private static final int MSG_CLEAR_CACHE = 0x02;

    /**
     * Registered under both the new-message and read-message filters, but it decides by the
     * BORADCAST_EXTRA_TYPE extra, not by the intent action; an extra that matches neither type
     * leaves the dot as it is.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isHomeSelected()) {
                messageDot.setVisibility(View.GONE);
            } else {
                String type = intent.getStringExtra("BORADCAST_EXTRA_TYPE");
                if ("com.caltevio.BORADCAST_NEW_MSG".equals(type)) {
                    messageDot.setVisibility(View.VISIBLE);
                } else if ("com.caltevio.BORADCAST_READ_MSG".equals(type)) {
                    messageDot.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Listens for system connectivity changes and, when the network comes back, reloads the online
     * data, notifies the home fragment and, if needed, reloads the home info.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                // The refresh needs all three conditions: a non-null network, that network
                // available, and an earlier broadcast that set networkLost. Anything else falls to
                // the else branch.
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && networkLost) {
                    ((AppSession) getApplication()).refreshOnlineData();
                    EventBus.getDefault().post(AppEvents.EventType.NEWWORK_RECOVER_4HOMEFRAGMENT);
                    if (isHomeSelected()) {
                        ((AppSession) getApplication()).refreshUserData();
                    }
                    // If the home data never arrived while the device was offline, it is fetched
                    // now through MainActivity.
                    if (DataLoader.getHomeOnlineInfo() == null) {
                        MainActivity.loadHomeInfo(NaviActivity.this);
                    }
                } else {
                    networkLost = true;
                }
            }
        }
    };

    /**
     * The saved tab is shown before the superclass restores view state. switchFragment finds
     * fragments that the manager has already restored under the same tag, so they are shown again
     * rather than rebuilt. A missing saved value gives null, which switchFragment turns into
     * CarFragment.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        switchFragment(savedInstanceState.getString("currentFragment"));

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the tag is saved; the fragment instances are kept by the FragmentManager under
        // those same tags.
        outState.putString("currentFragment", currentFragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_framework);
        // Views must be bound before initFragment, because switchFragment calls
        // updateFooterColors, which writes to them.
        bindViews();
        // A failed check only schedules a delayed exit, so the rest of setup still runs in the
        // meantime.
        checkSignature();
        initFragment();

        // May start a web view or an ad activity on top of this one right away, while this screen
        // keeps initialising underneath.
        handleLaunchIntent();

        prepareCacheAndPrefetch();

        // The same receiver is registered under two filters; the single unregisterReceiver call in
        // onDestroy removes it from both.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(getApplicationContext());
        IntentFilter newMsgFilter = new IntentFilter(
                "com.caltevio.BORADCAST_NEW_MSG");
        localBroadcastManager.registerReceiver(messageReceiver, newMsgFilter);
        newMsgFilter = new IntentFilter("com.caltevio.BORADCAST_READ_MSG");
        localBroadcastManager.registerReceiver(messageReceiver, newMsgFilter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);

        IntentFilter downloadFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // downloadId is read when the broadcast arrives, so only the download enqueued by the
        // latest downloadApk call leads to installation; completions of other downloads are
        // ignored.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // get the refid from the download manager
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                if (downloadId == referenceId) {
                    showToast("下载完成");
                    installApk();
                }
            }
        };
        registerReceiver(downloadReceiver, downloadFilter);

        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        View rootLayout = getWindow().getDecorView();
        // The watcher is not stored in a field; NavLayoutListener hides the rootBar on visibility
        // changes and shows it again once layout is ready.
        RootLayoutWatcher layoutWatcher = new RootLayoutWatcher(rootLayout);
        layoutWatcher.setLayoutListener(new NavLayoutListener(this));
    }

    /**
     * Starts the startup dialog chain only on the first focus gain, when the window can show
     * dialogs; focusHandled makes every later focus change a no-op.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !focusHandled) {
            showKeepActivitiesWarning();
            focusHandled = true;
        }
    }

    /**
     * If the "don't keep activities" developer option is on, this launch shows the warning instead
     * of the update check, and the whole server popup chain is skipped. Otherwise checkUpdate
     * starts it.
     */
    private void showKeepActivitiesWarning() {
        if (StringUtils.isDontKeepActivitiesOn(this)) {
            new DialogBuilder(this).setTitle("提示").setMessage(
                    "由于您已开启“不保留活动”，导致很多功能无法正常使用。我们建议您在“开发者选项”中关闭“不保留活动”功能。")
                    .setPositiveText("去设置").setPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Devices whose manufacturer is reported as huawei get the generic
                    // development-settings action; all others target the settings app's
                    // DevelopmentSettings class directly.
                    if (!"huawei".equals(StringUtils.getManufacturer(v.getContext()))) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings",
                                "com.android.settings.DevelopmentSettings");
                    } else {
                        intent = new Intent(
                                "android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    }
                    try {
                        // If no activity can handle the intent, startActivity throws and the toast
                        // asks the user to change the option by hand.
                        intent.putExtra(":settings:fragment_args_key",
                                "immediately_destroy_activities");
                        startActivity(intent);
                    } catch (Exception e) {
                        showToast("请手动打开开发者选项，关闭不保留活动");
                    }
                }
            }).create().show();
        } else {
            checkUpdate();
        }
    }

    /**
     * When the system download manager is disabled, the user is offered the update URL in a
     * browser instead. Otherwise downloadApk(url) is passed on as a callback together with the two
     * storage permissions.
     */
    private void startUpdateDownload(final String url) {
        if (!isDownloadManagerEnabled()) {
            new DialogBuilder(this).setTitle("下载器已禁用")
                    .setMessage("您的下载管理器已禁用，请使用浏览器下载更新").setPositiveText("浏览器下载")
                    .setPositiveListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    }).create().show();
        } else {
            com.branerio.permission.h
                    .a(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .a(() -> downloadApk(url));
        }
    }

    private void downloadApk(String url) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        // The file name is the last path segment; for example, a/b/new.apk is saved as new.apk in
        // ActivityRegistry's download directory.
        String[] segments = url.split("/");
        apkFile = new File(ActivityRegistry.getDownloadDir().getAbsolutePath(), segments[segments.length - 1]);
        // A file already at that path is installed directly and no second download is queued.
        if (apkFile.exists()) {
            installApk();
            return;
        }
        // The enqueue id is kept so that the completion receiver can tell this download apart from
        // others.
        downloadId = downloadManager.enqueue(new DownloadManager.Request(uri)
                .setTitle("二手车直卖网更新")
                .setDestinationUri(Uri.fromFile(apkFile)));
    }

    /**
     * Stays 0 until downloadApk enqueues a download, then holds the id of the most recent one.
     */
    long downloadId = 0;
    /**
     * Set on the first focus gain so that the startup chain in onWindowFocusChanged runs once per
     * activity instance.
     */
    private boolean focusHandled = false;

    /**
     * Opens apkFile with the package-archive MIME type. It is called both from downloadApk and
     * from the completion receiver, so apkFile must already have been set by downloadApk.
     */
    @SuppressLint("WrongConstant")
    final void installApk() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * True until the end of the first onResume, so the popup checks there skip the launch resume,
     * which the focus-driven chain already covers.
     */
    private boolean firstResume = true;

    /**
     * Undoes each registration made in onCreate; the local receiver, the two system receivers and
     * the EventBus subscriber are each removed exactly once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(getApplicationContext());
        localBroadcastManager.unregisterReceiver(messageReceiver);

        unregisterReceiver(connectivityReceiver);

        unregisterReceiver(downloadReceiver);

        EventBus.getDefault().unregister(this);
    }

    /**
     * Runnable handed to TaskExecutor, so CityLocator.getHTMLs runs off the UI thread and reports
     * through the main-thread handler.
     */
    class HtmlPrefetchTask implements Runnable {
        @Override
        public void run() {
            CityLocator.getHTMLs(handler);
        }
    }

    /**
     * Does nothing unless both storage permissions are already granted; it never asks for them.
     */
    private void prepareCacheAndPrefetch() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE");
        int permissionCheckRead = ContextCompat.checkSelfPermission(this,
                "android.permission.READ_EXTERNAL_STORAGE");
        if (permissionCheck == PackageManager.PERMISSION_GRANTED
                && permissionCheckRead == PackageManager.PERMISSION_GRANTED) {
            // Old installers are deleted on a separate thread so that file I/O stays off the UI
            // thread.
            Thread thread = new Thread(NaviActivity::deleteOldApks);
            thread.start();

            File cacheDir = ActivityRegistry.getHtmlDir();

            // Bundled pages are unzipped when the HTML directory is missing, cannot be listed, or
            // is empty; an existing non-empty directory is refreshed through HtmlPrefetchTask. A
            // null directory also takes the prefetch branch.
            if (cacheDir != null
                    && (!cacheDir.exists()
                    || (cacheDir != null && cacheDir.listFiles() == null)
                    || (cacheDir != null && cacheDir.listFiles().length == 0))) {
                ArchiveUtil.unzip(this, handler);
            } else {
                TaskExecutor.execute(new HtmlPrefetchTask());
            }
        }
    }

    // 删除下载目录中旧的安装包
    private static void deleteOldApks() {
        // matches() has to cover the whole name, so evaluate_new.apk is deleted but
        // old_evaluate.apk is not; listFiles returns null for a missing or unreadable folder, and
        // that case is skipped.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/download")
                .listFiles((dir, name) -> name.matches("evaluate.*apk"));
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void checkSignature() {
        // Compares the hashCode of the first signing certificate with a fixed constant; only a
        // mismatch does anything.
        Signature signature = StringUtils.getPackageInfo(this).signatures[0];
        if (signature.hashCode() != -1266651365) {
            new Thread(new Runnable() {
                public void run() {
                    // A toast needs a Looper on its thread, so this worker thread prepares one and
                    // loops; the exit message below then closes the app five seconds later.
                    Looper.prepare();
                    showLongToast("应用被非法修改，即将退出！请从正规渠道下载本应用。");
                    Looper.loop();
                }
            }).start();
            handler.sendEmptyMessageDelayed(MSG_CLEAR_CACHE, 5000);
        }
    }

    private void bindViews() {
        assessText = (TextView) this.findViewById(R.id.footer_assess_text);
        carIcon = (ImageView) this.findViewById(R.id.car);
        carText = (TextView) this.findViewById(R.id.tv_car);
        homeIcon = (ImageView) this.findViewById(R.id.home);
        messageDot = (ImageView) this.findViewById(R.id.iv_indicator);
        homeText = (TextView) this.findViewById(R.id.tv_home);
        footerSellIcon = (ImageView) this.findViewById(R.id.footer_sell_icon);
        footerSellText = (TextView) this.findViewById(R.id.footer_sell_text);
        footerMineIcon = (ImageView) this.findViewById(R.id.footer_mine_icon);
        footerMineText = (TextView) this.findViewById(R.id.footer_mine_text);

        assessTab = (RelativeLayout) this.findViewById(R.id.foot_assess);
        carTab = (LinearLayout) this.findViewById(R.id.foot_car);
        homeTab = (LinearLayout) this.findViewById(R.id.ll_home);
        // This activity is the listener for every footer container, and onClick picks the action
        // from the view id.
        assessTab.setOnClickListener(this);
        carTab.setOnClickListener(this);
        homeTab.setOnClickListener(this);

        sellTab = (LinearLayout) this.findViewById(R.id.foot_sell);
        sellTab.setOnClickListener(this);
        mineTab = (RelativeLayout) this.findViewById(R.id.foot_mine);
        mineTab.setOnClickListener(this);
        // 客服
        supportIcon = (ImageView) this.findViewById(R.id.iv_foot_support);
        supportText = (TextView) this.findViewById(R.id.tv_foot_support);
        // 发现
        findIcon = (ImageView) this.findViewById(R.id.iv_foot_find);
        findText = (TextView) this.findViewById(R.id.tv_foot_find);
        this.findViewById(R.id.rl_foot_support).setOnClickListener(this);
        this.findViewById(R.id.rl_foot_find).setOnClickListener(this);
    }

    /**
     * Returns the fragment the manager already holds under this tag, or a new fragment for a known
     * name, or null for an unknown one. A new fragment is not added here; switchFragment adds it.
     */
    public BaseFragment2 createFragment(String fragmentName) {
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);
        BaseFragment2 baseFragment = null;
        if (fragment != null)
            baseFragment = (BaseFragment2) fragment;
        else {
            switch (fragmentName) {
                case "HomeFragment":
                    baseFragment = new HomeFragment();
                    ((HomeFragment)baseFragment).setHomeFragmentListener(new HomeFragment.HomeFragmentListener() {
                        @Override
                        public void onLoginStateChanged(boolean flag) {
                            if (flag) {
                                dismissLoginDialog();
                                return;
                            }
                            if (!couponShown && coupon != null)
                                showCouponShelter();
                            if (dialogPending)
                                showNextDialog();
                            else
                                checkPendingPopups();
                        }
                    });
                    break;
                case "SellCarFragmentA":
                    // The tag stays SellCarFragmentA whichever class is built; SellCarFragmentB is
                    // chosen only when home data exists and its c2c_sell_car_view is "A".
                    if (DataLoader.getHomeOnlineInfo() != null
                            && "A".equals(DataLoader.getHomeOnlineInfo().getC2c_sell_car_view())) {
                        baseFragment = new SellCarFragmentB();
                    } else {
                        baseFragment = new SellCarFragment();
                    }
                    break;
                case "CarFragment":
                    baseFragment = new CarFragment();
                    break;
                // The tag QuickAssessFragment builds a FragmentFlags instance.
                case "QuickAssessFragment":
                    baseFragment = new FragmentFlags();
                    break;
                case "MineFragment":
                    baseFragment = new MineFragment();
                    break;
                case "SupportFragment":
                    baseFragment = new SupportFragment();
                    break;
                case "FindFragment":
                    baseFragment = new FindFragment();
            }
            // The fragment records its own tag, so later lookups and the tab logic agree on the
            // name.
            if (baseFragment != null)
                baseFragment.setFragmentName(fragmentName);
        }
        return baseFragment;
    }

    private void initFragment() {
        // The offline dialog is only shown; setup continues behind it, and tapping its button
        // finishes this activity.
        if (!StringUtils.isNetworkAvailable(this)) {
            showNetworkSettingsDialog();
        }

        Intent intent = this.getIntent();
        // fragmentManager must be assigned before switchFragment, which uses it for every lookup.
        fragmentManager = this.getSupportFragmentManager();

        String fragment = intent.getStringExtra("fragment");
        if (fragment != null) {
            switchFragment(fragment);
        } else {
            fragment = "HomeFragment";
            switchFragment(fragment);
        }
    }

    /**
     * After trying to open the network settings, the positive button always finishes this
     * activity, whether a settings screen opened or not.
     */
    private void showNetworkSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("没有可用的网络").setMessage("网络连接不可用，请开启网络。");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent;
                    // Above API 10 the Wi-Fi settings action is used; older systems target the
                    // WirelessSettings class directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        intent = new Intent(
                                android.provider.Settings.ACTION_WIFI_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName(
                                "com.android.settings",
                                "com.android.settings.WirelessSettings");
                        intent.setComponent(component);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    // The intent is started only if at least one activity resolves it; otherwise a
                    // toast asks the user to turn on the network in system settings.
                    boolean hasIntent = getPackageManager()
                            .queryIntentActivities(intent, 0x00010000)
                            .size() > 0 ? true : false;
                    if (hasIntent) {
                        startActivity(intent);
                    } else {
                        showToast("请到系统设置中开启网络");
                    }
                } catch (Exception e) {
                    Log.e("MainActivity",
                            "open network settings failed, please check...", e);
                }
                finish();
            }
        }).show();
    }

    public synchronized void switchFragment(String fragmentName) {
        // A null or empty name falls back to CarFragment; for example, a restore with no saved tag
        // opens the car tab.
        if (fragmentName == null || fragmentName.isEmpty()) {
            fragmentName = "CarFragment";
        }
        // Selecting the tab already shown does nothing, so onResume calling this with
        // currentFragment normally changes nothing.
        if (currentFragment == null || !currentFragment.equals(fragmentName)) {
            // A name ending in Activity finishes this activity; createFragment knows no such name,
            // so no fragment is added for it.
            if (fragmentName.endsWith("Activity")) {
                finish();
            }
            // A real tab switch cancels a pending second back press.
            backPressed = false;
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The finally block commits the transaction even if a step throws.
            // commitAllowingStateLoss also lets the commit go ahead from onRestoreInstanceState or
            // after the state has been saved.
            try {
                transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
                List<androidx.fragment.app.Fragment> fragments = fragmentManager.getFragments();
                for (androidx.fragment.app.Fragment fragment2 : fragments) {
                    if (fragment2 != null && fragment2.isAdded() && fragment2.isVisible()) {
                        transaction.hide(fragment2);
                    }
                }
                // Every visible fragment is hidden first, so exactly one fragment shows
                // afterwards.
                if (fragment != null) {
                    transaction.show(fragment);
                    // 每次转到fragment 需要刷新
                    handler.postDelayed(((BaseFragment2) fragment)::refresh, 200);
                } else {
                    // If the name is unknown, createFragment returns null and nothing is added,
                    // but the footer and currentFragment still update.
                    fragment = createFragment(fragmentName);
                    if (fragment != null) {
                        transaction.add(R.id.main_layout, fragment, fragmentName);
                    }
                }
                updateFooterColors(fragmentName);
                currentFragment = fragmentName;
            } finally {
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Resets every tab to its default icon and foot_color text, then highlights only the tab that
     * matches fragmentName in orange; an unknown name leaves every tab unselected.
     */
    private void updateFooterColors(String fragmentName) {
        assessText.setTextColor(getResources().getColor(R.color.foot_color));
        carIcon.setImageResource(R.drawable.tab_buy_car_default);
        carText.setTextColor(getResources().getColor(R.color.foot_color));
        homeIcon.setImageResource(R.drawable.tab_home_default);
        homeText.setTextColor(getResources().getColor(R.color.foot_color));
        footerSellIcon.setImageResource(R.drawable.tab_sell_car_default);
        footerSellText.setTextColor(getResources().getColor(R.color.foot_color));
        footerMineIcon.setImageResource(R.drawable.tab_my_default);
        footerMineText.setTextColor(getResources().getColor(R.color.foot_color));
        // 客服
        supportIcon.setImageResource(R.drawable.ic_tab_support_normal);
        supportText.setTextColor(ContextCompat.getColor(this,R.color.foot_color));
        findIcon.setImageResource(R.drawable.bottom_discover_n);
        findText.setTextColor(ContextCompat.getColor(this,R.color.foot_color));

        // The assess tab has only a text label here, so its case changes the colour and no icon.
        switch (fragmentName) {
            case "CarFragment":
                carIcon.setImageResource(R.drawable.tab_buy_car);
                carText.setTextColor(getResources().getColor(R.color.orange));
                break;
            case "HomeFragment":
                homeIcon.setImageResource(R.drawable.tab_home);
                homeText.setTextColor(getResources().getColor(R.color.orange));
                break;
            case "SellCarFragmentA":
                footerSellIcon.setImageResource(R.drawable.tab_sell_car);
                footerSellText.setTextColor(getResources().getColor(R.color.orange));
                break;
            case "QuickAssessFragment":
                assessText.setTextColor(getResources().getColor(R.color.orange));
                break;
            case "MineFragment":
                footerMineIcon.setImageResource(R.drawable.tab_my);
                footerMineText.setTextColor(getResources().getColor(R.color.orange));
                break;
            case "SupportFragment":
                supportIcon.setImageResource(R.drawable.ic_tab_support_selected);
                supportText.setTextColor(ContextCompat.getColor(this,R.color.orange));
                break;
            case "FindFragment":
                findIcon.setImageResource(R.drawable.bottom_discover_s);
                findText.setTextColor(ContextCompat.getColor(this,R.color.orange));
                break;
        }
    }

    /**
     * The home tab always responds. Every other tab is ignored while the coupon shelter or the
     * notify dialogs are pending, so the user stays on the home screen until those are done.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.foot_assess:
                if (couponPending || dialogPending)
                    return;
                MobclickAgent.onEvent(this, "footer_assess");
                Analytics.getInstance().clickAssess("底部导航估值按钮");
                switchFragment("QuickAssessFragment");
                break;
            case R.id.foot_car:
                if (couponPending || dialogPending)
                    return;
                MobclickAgent.onEvent(this, "footer_car");
                // lastFra defaults to carFragment; it only decides which analytics event is sent,
                // and the tab opened is always CarFragment.
                String fraName = CityLocator.load(this, "lastFra", "carFragment");
                if (fraName.equals("topicFragment")) {
                    Analytics.getInstance().enterTopic("底部淘车tab");
                } else if (fraName.equals("carFragment")) {
                    Analytics.getInstance().enterCarList("底部淘车tab");
                }
                switchFragment("CarFragment");
                break;
            case R.id.ll_home:
                MobclickAgent.onEvent(this, "footer_home");
                switchFragment("HomeFragment");
                break;
            case R.id.foot_sell:
                if (couponPending || dialogPending)
                    return;
                CityLocator.save(this, "goSell", "tab");
                Analytics.getInstance().clickSellTab("底部卖车tab");
                MobclickAgent.onEvent(this, "footer_sell_car");
                switchFragment("SellCarFragmentA");
                break;
            case R.id.foot_mine:
                if (couponPending || dialogPending)
                    return;
                Analytics.getInstance().clickMineTab("个人中心tab");
                MobclickAgent.onEvent(this, "footer_mine");
                switchFragment("MineFragment");
                break;
            // 增加客服
            case R.id.rl_foot_support:
                if (couponPending || dialogPending)
                    return;
                Analytics.track("进入汽车服务页面", "来源", "服务tab");
                MobclickAgent.onEvent(getApplicationContext(),
                        "click_service_tab");
                switchFragment("SupportFragment");
                break;
            case R.id.rl_foot_find:
                if (couponPending || dialogPending)
                    return;
                switchFragment("FindFragment");
                // The show type is read after the switch; 1, 2 and 3 each send their own event,
                // and any other value sends none.
                switch (FindFragment.Companion.getShowType()) {
                    case 1:
                        Analytics.track("进入发现车友圈",
                                "来源", "点击底部发现tab");
                        break;
                    case 2:
                        Analytics.track("进入我的爱车页",
                                "来源", "服务页底部tab");
                        break;
                    case 3:
                        Analytics.track("进入发现资讯页",
                                "来源", "点击底部发现tab");
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the dialog fragment tagged LOGIN if one exists; otherwise it does nothing.
     */
    private void dismissLoginDialog() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag("LOGIN");
        if (frag != null) {
            DialogFragment f = (DialogFragment) frag;
            f.dismiss();
        }
    }

    /**
     * Back is handled on key-up. The current fragment's onBackPressed is asked first; if it
     * declines, the app goes to the home tab, and a second press within 2 s exits. Example: a
     * press at 0 ms shows the toast; a press at 1500 ms finds backPressed set and a gap of 1500 >
     * 100, so it exits; a press at 2500 ms shows the toast again.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Starts true, so every key counts as handled when no fragment has been shown yet.
        boolean handled = true;
        if (currentFragment != null) {
            long curTime = System.currentTimeMillis();
            // The gap is measured from the previous press before lastBackTime is updated below.
            long delta = curTime - lastBackTime;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // currentFragment is already added, so createFragment returns the existing
                // instance by tag and builds nothing new.
                BaseFragment2 baseFragment = createFragment(currentFragment);
                if (!baseFragment.onBackPressed()) {
                    switchFragment("HomeFragment");
                    lastBackTime = System.currentTimeMillis();
                    // The flag clears itself 2000 ms later through a new main-thread Handler.
                    if (!backPressed) {
                        backPressed = true;
                        showToast("再按一次退出应用");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                backPressed = false;
                            }
                        }, 2000);
                    } else if (delta > 100) {
                        CityLocator.closeDB();
                        ActivityRegistry.exitApp();
                        handled = super.onKeyDown(keyCode, event);
                    }
                }
            } else {
                // Keys other than back go to the default handling.
                handled = super.onKeyUp(keyCode, event);
            }
        }
        return handled;
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        switchFragment(currentFragment);
        // Home popups run again when the activity returns to the home tab, but not on the launch
        // resume.
        if ("HomeFragment".equals(currentFragment) && !firstResume) {
            if (!couponShown && coupon != null)
                showCouponShelter();
            if (dialogPending)
                showNextDialog();
            else
                checkPendingPopups();
        }
        firstResume = false;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    /**
     * Sticky, so the latest posted event is delivered as soon as onCreate registers. A missing or
     * non-Boolean payload throws on the cast or unboxing, and the catch ignores it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMeesagePointShowEvent(AppEvents.EventType e) {
        if (e != null && e == AppEvents.EventType.STICKY_MESSAGE_RED_POINT) {
            try {
                if (!isHomeSelected()) {
                    messageDot.setVisibility(View.GONE);
                    return;
                }
                boolean show = (Boolean) e.getPayload();
                if (show) {
                    messageDot.setVisibility(View.VISIBLE);
                } else {
                    messageDot.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // ignored
            }
        }
        // A jump-to-assess event switches to the assess tab whatever the current tab is.
        if (e != null && e == AppEvents.EventType.JUMP_TO_ASSESS) {
            switchFragment("QuickAssessFragment");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for later reads of this intent.
        setIntent(intent);
        routeFromIntent(intent);
        // The router extra is followed first; showFragment then chooses the tab. Only carFragment
        // with a lower-case c, QuickAssessFragment and FindFragment are recognised.
        String fragmentName = intent.getStringExtra("showFragment");
        if (!TextUtils.isEmpty(fragmentName)) {
            switch (fragmentName) {
                case "carFragment":
                    // The static flag on CarFragment is set before the switch, so it is already in
                    // place when the fragment is shown or created.
                    CarFragment.openedFromIntent = true;
                    switchFragment("CarFragment");
                    break;
                case "QuickAssessFragment":
                    switchFragment(fragmentName);
                    break;
                case "FindFragment":
                    switchFragment(fragmentName);
                    break;
            }
        }
    }

    /**
     * A router extra is passed to Router.navigate together with the entry RouteTable.get returns
     * for it; without the extra nothing happens.
     */
    private void routeFromIntent(Intent intent) {
        String r = intent.getStringExtra("router");
        if (r != null) {
            Router.navigate(RouterBuilder.Companion.with(this).url(r),
                    RouteTable.get(r),
                    null
            );
        }
    }

    private void handleLaunchIntent() {
        routeFromIntent(getIntent());
        // come=main opens the given url and title in SimpleWebViewActivity; only when that extra
        // is absent is newADSwitchUri checked.
        if ("main".equals(getIntent().getStringExtra("come"))) {
            startActivity(new Intent(this, SimpleWebViewActivity.class).putExtra(
                    "url", getIntent().getStringExtra("url")).putExtra("title",
                    getIntent().getStringExtra("title")));
        } else if (getIntent().getStringExtra("newADSwitchUri") != null) {
            // flag uri opens the address as a plain VIEW intent; any other flag, or none, loads it
            // in AdWebviewActivity.
            String url = getIntent().getStringExtra("newADSwitchUri");
            String flag = null;
            if (getIntent().getStringExtra("flag") != null) {
                flag = getIntent().getStringExtra(
                        "flag");
            }
            // A failure to start the activity, such as no app handling the URI, is swallowed and
            // launch continues.
            try {
                Intent intente = null;
                if ("uri".equals(flag)) {
                    intente = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                    intente = new Intent(this,
                            AdWebviewActivity.class);
                    intente.putExtra("url", url);
                }
                startActivity(intente);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Posts app_type and the installed version name to api/app/version on an IO thread and handles
     * the reply on the main thread. Request errors end the popup chain for this launch.
     */
    private void checkUpdate() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_type", "android_evaluate");
        params.put("version", StringUtils.getVersionName(this));
        ApiClient.request(false, ApiClient.openApiType, DataLoader.getOpenURL() + "api/app/version", params).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
            @Override
            public void onNext(Object response) {
                handleUpdateResponse((com.google.gson.JsonObject) response);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.getMessage();
            }

            // Only code 2000 is acted on; any other code ends the chain here.
            public void handleUpdateResponse(com.google.gson.JsonObject response) {
                if ((response.get("code").getAsInt() == 2000)) {
                    String dataString = response.getAsJsonObject("data").toString();
                    com.google.gson.Gson parser = new com.google.gson.Gson();
                    Type ourType = new com.google.gson.reflect.TypeToken<UpdataAppBean>() {
                    }.getType();
                    updateInfo = (UpdataAppBean) parser.fromJson(dataString, ourType);
                    if (updateInfo != null) {
                        // Status 1 and status 0 both go on to the system notice, 2 shows the
                        // forced update dialog, and any other status ends the chain.
                        if (updateInfo.getUpdate_status().equalsIgnoreCase("1")) {
                            checkSystemNotice();
                        } else if (updateInfo.getUpdate_status().equalsIgnoreCase("2")) {
                            showUpdateDialog(false);
                        } else if (updateInfo.getUpdate_status().equalsIgnoreCase("0")) {
                            checkSystemNotice();
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the system notice and decides the next popup. With code 2000 the notice, the update
     * dialog, or the coupon and notify dialogs follow, depending on update_status and the notice
     * fields.
     */
    private void checkSystemNotice() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_type", "android_evaluate");
        ApiClient.request(false, ApiClient.openApiType, DataLoader.getOpenURL() + "api/app/sys_notice", params).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
            @Override
            public void onNext(Object response) {
                handleNoticeResponse((com.google.gson.JsonObject) response);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.getMessage();
            }

            public void handleNoticeResponse(com.google.gson.JsonObject response) {
                if ((response.get("code").getAsInt() == 2000)) {
                    String dataString = response.getAsJsonObject("data").toString();
                    com.google.gson.Gson parser = new com.google.gson.Gson();
                    Type ourType = new com.google.gson.reflect.TypeToken<SystemNotifyBean>() {
                    }.getType();
                    systemNotify = (SystemNotifyBean) parser.fromJson(dataString, ourType);
                    // No notice: status 1 offers the optional update, any other status moves on to
                    // the coupon check and notify dialogs.
                    if (systemNotify == null) {
                        if (updateInfo.getUpdate_status().equalsIgnoreCase("1")) {
                            showUpdateDialog(true);
                        } else {
                            fetchCouponCheck();
                            fetchNotifyDialogs();
                        }
                        return;
                    }
                    // A notice turned off is handled exactly like a missing notice.
                    if (systemNotify.isShow_notice()) {//显示消息
                        // notify_rate "0" shows the notice on every launch; with status 1 its
                        // dismissal leads to the optional update.
                        if (systemNotify.getNotify_rate().equals("0")) { //根据更新状态显示
                            if (updateInfo.getUpdate_status().equalsIgnoreCase("1")) {
                                showSystemNotifyDialog(true);
                            } else if (updateInfo.getUpdate_status().equalsIgnoreCase("0")) {
                                showSystemNotifyDialog(false);
                            }
                        } else {
                            // Any other rate shows each notice key only once. Example: stored key
                            // k1 and notice key k1 with status 1 skip the notice and show the
                            // update; a notice key k2 shows the notice, stores k2, and the update
                            // follows when it is dismissed.
                            if (updateInfo.getUpdate_status().equalsIgnoreCase("1")) {
                                // The default "false" stands in for "no key stored yet", so any
                                // real notice key differs from it.
                                String key = CityLocator.load(getApplicationContext(), "key", "false");
                                if (key.equals(systemNotify.getKey())) { //上次显示过了，显示更新
                                    showUpdateDialog(true);
                                } else { //先显示系统消息
                                    showSystemNotifyDialog(true);
                                    CityLocator.save(getApplicationContext(), "key", systemNotify.getKey());
                                }
                            } else if (updateInfo.getUpdate_status().equalsIgnoreCase("0")) {
                                String key = CityLocator.load(getApplicationContext(), "key", "false");
                                if (!key.equals(systemNotify.getKey())) {
                                    showSystemNotifyDialog(false);
                                    CityLocator.save(getApplicationContext(), "key", systemNotify.getKey());
                                } else {
                                    fetchCouponCheck();
                                    fetchNotifyDialogs();
                                }
                            }

                        }
                    } else {
                        if (updateInfo.getUpdate_status().equalsIgnoreCase("1")) {
                            showUpdateDialog(true);
                        } else {
                            fetchCouponCheck();
                            fetchNotifyDialogs();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reassigned every time showUpdateDialog builds a dialog, so they always point into the most
     * recent update dialog.
     */
    TextView versionText;
    TextView titleText;
    TextView descText;
    Button updateButton;
    ImageView closeButton;

    /**
     * cancelable true is the optional update and false is the forced one. The button text,
     * dismissal rules and close-icon behaviour all follow from this flag.
     */
    public void showUpdateDialog(final boolean cancelable) {
        final Dialog dialog = new Dialog(this, R.style.DialogLight);
        dialog.setContentView(R.layout.dialog_update);
        versionText = (TextView) dialog.findViewById(R.id.tv_version);
        titleText = (TextView) dialog.findViewById(R.id.tv_update_title);
        descText = (TextView) dialog.findViewById(R.id.tv_update_desc);
        updateButton = (Button) dialog.findViewById(R.id.btn_update);
        closeButton = (ImageView) dialog.findViewById(R.id.iv_close);
        // Empty fields from the server keep the layout's default text.
        if (StringUtils.isNotEmpty(updateInfo.getVersion())) {
            versionText.setText(updateInfo.getVersion());
        }
        if (StringUtils.isNotEmpty(updateInfo.getTitle())) {
            titleText.setText(updateInfo.getTitle());
        }
        if (StringUtils.isNotEmpty(updateInfo.getDesc())) {
            descText.setText(updateInfo.getDesc());
        }
        // An optional update may be closed by back or an outside tap, but those only dismiss it;
        // only the close icon continues the chain.
        if (cancelable) {
            updateButton.setText(getResources().getString(R.string.soft_update_now));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
        } else {
            updateButton.setText(getResources().getString(R.string.soft_update_nocancle));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        dialog.show();

        // The update button starts the download only when update_url is non-empty, and it
        // dismisses the dialog either way.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isNotEmpty(updateInfo.getUpdate_url())) {
                    startUpdateDownload(updateInfo.getUpdate_url());
                }
                dialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The optional update closes and moves on to the coupon check and notify dialogs;
                // the forced update closes the database and exits the app.
                if (cancelable) {//更新的，做关闭，其他的直接退出
                    dialog.dismiss();
                    fetchCouponCheck();
                    fetchNotifyDialogs();
                } else {
                    CityLocator.closeDB();
                    ActivityRegistry.exitApp();
                }
            }
        });
    }

    /**
     * Shown only while the home tab is current and its fragment is not hidden; otherwise it
     * returns without going on to the next step of the chain.
     */
    public void showSystemNotifyDialog(final boolean showUpdateAfter) {
        //判断是否在首页 在非在首页 不弹出
        if (!currentFragment.equals("HomeFragment")) {
            return;
        }

        if (currentFragment.equals("HomeFragment") && fragmentManager.findFragmentByTag(currentFragment).isHidden()) {
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.DialogLight);
        dialog.setContentView(R.layout.dialog_system_notify);
        TextView titleText = (TextView) dialog.findViewById(com.branerio.permission.R.id.tv_title);
        TextView contentText = (TextView) dialog.findViewById(R.id.tv_content);
        TextView yesText = (TextView) dialog.findViewById(R.id.tv_yes);
        if (StringUtils.isNotEmpty(systemNotify.getTitle())) {
            titleText.setText(systemNotify.getTitle());
        }
        if (StringUtils.isNotEmpty(systemNotify.getContent())) {
            contentText.setText(systemNotify.getContent());
        }
        // Outside taps are ignored, but back dismisses, and that still runs the dismiss listener
        // below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        //设置动画
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.systemDialogWindowAnim);
        dialog.show();
        yesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // However the dialog closes, the dismiss listener shows either the optional update or the
        // coupon check and notify dialogs.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (showUpdateAfter) {//更新的
                    showUpdateDialog(true);
                } else {
                    fetchCouponCheck();
                    fetchNotifyDialogs();
                }
            }
        });
    }



    // 校验系统是否开启下载功能
    private boolean isDownloadManagerEnabled() {
        // Starts false, so a lookup that throws, for example when the downloads provider package
        // is not installed, counts as disabled.
        boolean enabled = false;
        try {
            int setting = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // Any of the three disabled states counts as off; the default and enabled states count
            // as on.
            enabled = setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                    setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER &&
                    setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only down and up coordinates are recorded, and the event is always passed on, so touch
        // handling itself is unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                //获取按下时坐标
                downX = (int) ev.getX();
                downY = (int) ev.getY();

                break;

            case MotionEvent.ACTION_UP:

                //获取抬起时坐标
                upX = (int) ev.getX();
                upY = (int) ev.getY();

                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True while queued notify dialogs are shown one at a time; tabs other than home are locked
     * meanwhile.
     */
    private boolean dialogPending = false;

    /**
     * Replaced as a whole by each successful notify response; showNextDialog takes entries from
     * the front.
     */
    private ArrayList<DialogInfo> dialogQueue = new ArrayList<>();

    /**
     * Shows the head of the queue as a non-cancelable GeneralDialogFragment, and its dismissal
     * calls this method again. Example: three entries give three dialogs in turn, and the empty
     * queue then clears dialogPending and runs the bubble tip and login checks.
     */
    final void showNextDialog() {
        if (dialogQueue.size() == 0) {
            dialogPending = false;
            checkPendingPopups();
            return;
        }
        GeneralDialogFragment dialogFragment = new GeneralDialogFragment();
        dialogFragment.setCancelable(false);
        Bundle args = new Bundle();
        // remove(0) both reads and removes the entry, so each dialog is shown exactly once.
        args.putSerializable("dialog_info", dialogQueue.remove(0));
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "GENERAL_DIALOG");
        dialogFragment.setOnDismissListener(dialogInterface -> showNextDialog());
    }

    /**
     * Requests notify_activity/index with the device token and the city id. A failed request goes
     * straight to the final bubble and login checks.
     */
    private void fetchNotifyDialogs() {
        RequestBuilder.with(this)
                .param("device_token", AppSession.getDeviceToken())
                .param("city", String.valueOf(Data.getCityID(CityLocator.getInitCity())))
                .url(ApiClient.getBaseUrl(ApiClient.defaultApiType))
                .url("notify_activity/index")
                .enqueue(new RequestBuilder.HttpCallback() {
                    @Override
                    public void onSuccess(Object json) throws Exception {
                        handleDialogs((JsonArrayInfo<DialogInfo>) json);
                    }

                    public void handleDialogs(JsonArrayInfo<DialogInfo> response) {
                        if (response.getCode() == 1) {
                            // Code 1 with entries shows them only while the home tab is visible,
                            // otherwise they stay queued. Code 1 with an empty or null list goes
                            // to the final popups, and any other code stops here.
                            dialogQueue = response.getData();
                            if (dialogQueue != null && dialogQueue.size() > 0) {
                                if (currentFragment.equals("HomeFragment") && !fragmentManager.findFragmentByTag(currentFragment).isHidden()) {
                                    dialogPending = true;
                                    showNextDialog();
                                }
                            } else {
                                dialogPending = false;
                                checkPendingPopups();
                            }
                        }
                    }
                    @Override
                    public void onFailed(String errorMessage) {
                        checkPendingPopups();
                    }
                });
    }

    /**
     * Returns early, in this order: when suppressed; when isHomeSelected is true, closing any open
     * login dialog; when offline; and when a LOGIN dialog already exists, so at most one is ever
     * open.
     */
    private void showLoginIfNeeded() {
        if (loginDialogSuppressed) {
            return;
        }
        if (isHomeSelected()) {
            dismissLoginDialog();
            return;
        }
        if (!StringUtils.isNetworkAvailable(this)) {
            return;
        }
        if (getSupportFragmentManager().findFragmentByTag("LOGIN") != null) {
            return;
        }
        new LoginDialogFragment().show(getSupportFragmentManager(), "LOGIN");
    }

    /**
     * The last step of every popup chain: the bubble tip first, then the login prompt.
     */
    private void checkPendingPopups() {
        showHomePopTip();
        showLoginIfNeeded();
    }

    private void showHomePopTip() {
        if ("HomeFragment".equals(currentFragment)) {
            // The preference defaults to true, so the bubble is scheduled 200 ms later until it
            // has been dismissed once.
            boolean sp = PrefUtil.getBoolean(this, "home_user_center_pop_first_show", true);
            if (sp) {
                handler.postDelayed(this::showHomePopWindow, 200);
            }
        }
    }

    // 首页个人中心入口的气泡提示，3秒后自动消失
    private void showHomePopWindow() {
        // The tab is checked again because it may have changed during the 200 ms delay; a missing
        // iv_mine view also skips the bubble.
        if ("HomeFragment".equals(currentFragment)) {
            View mineView = findViewById(R.id.iv_mine);
            if (mineView != null) {
                ImageView bubble = new ImageView(this);
                bubble.setImageResource(R.drawable.ic_home_bubble_person);
                // The bubble is 140 by 47 dp, converted to pixels, and is focusable.
                PopupWindow popupWindow = new PopupWindow(bubble, DensityUtil.dip2px(this, 140.0F),
                        DensityUtil.dip2px(this, 47.0F), true);
                popupWindow.setAnimationStyle(R.style.home_user_center_pop);
                // Any dismissal, by the timer or by the user, clears the first-show flag, so the
                // bubble appears only once.
                popupWindow.setOnDismissListener(
                        () -> PrefUtil.putBoolean(this, "home_user_center_pop_first_show", false));
                // An x offset of minus the anchor's left shifts the popup to its parent's left
                // edge, 4 dp below the anchor.
                PopupWindowCompat.showAsDropDown(popupWindow, mineView, -mineView.getLeft(),
                        DensityUtil.dip2px(this, 4.0F), Gravity.START);
                // The popup dismisses itself 3000 ms after it is shown.
                handler.postDelayed(popupWindow::dismiss, 3000L);
            }
        }
    }

    /**
     * True from showing the coupon shelter until it is dismissed; meanwhile onClick ignores every
     * tab except home.
     */
    boolean couponPending = false;

    private void showCouponShelter() {
        // Marked as shown before it is displayed, so the resume and login paths cannot open it
        // twice.
        couponShown = true;
        final Dialog dialog = new Dialog(this, R.style.DialogLight);
        dialog.setContentView(R.layout.coupon_notify_shelter);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        ImageView closeIV = (ImageView) dialog.findViewById(R.id.iv_close);
        ImageView receiveIV = (ImageView) dialog.findViewById(R.id.iv_receive);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            dialog.getWindow().setDimAmount(0.6f);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Moves the dialog 50 pixels up from its default centred position.
        lp.y = -50;
        dialogWindow.setAttributes(lp);
        dialog.show();
        closeIV.setOnClickListener(v -> dialog.dismiss());
        receiveIV.setOnClickListener(v -> {
            startActivity(new Intent(this, ReceiveCouponActivity.class)
                    .putExtra("success_url", coupon.getUrl()));
            dialog.dismiss();
        });
        // Only the close and receive images can dismiss this modal dialog; receive first opens
        // ReceiveCouponActivity with the coupon's url.
        dialog.setOnDismissListener(dialogInterface -> couponPending = false);
    }

    /**
     * Set by a successful coupon check. While it is null, the resume and login-change paths never
     * show the shelter.
     */
    CouponBean coupon;

    /**
     * Sends common parameters plus the device token, device id and stored username to the coupon
     * check endpoint.
     */
    private void fetchCouponCheck() {
        RequestBuilder.with(this).withCommonParams()
                .param("device_token", AppSession.getDeviceToken())
                .param("device_id", StringUtils.getDeviceId(2, this))
                .param("tel", CityLocator.load(this, "username", ""))
                .url(ApiClient.getBaseUrl(ApiClient.defaultApiType))
                .url("api/lib/coupon_activity/check_notify")
                .enqueue(new RequestBuilder.HttpCallback() {
                    @Override
                    public void onSuccess(Object json) throws Exception {
                        handleCouponCheck((JsonObjectInfo<CouponBean>) json);
                    }
                    public void handleCouponCheck(JsonObjectInfo<CouponBean> response) {
                        // Only code 1 stores the coupon and tries to show it; any other code
                        // leaves coupon unchanged.
                        if (response.getCode() == 1) {
                            coupon = response.getData();
                            showCouponIfVisible();
                        }
                    }
                });
    }

    private void showCouponIfVisible() {
        // A show value of "1" displays the shelter now if the home tab is visible; otherwise the
        // resume or login path shows it later, since couponShown is still false.
        if ("1".equals(coupon.getShow())) {
            if (currentFragment.equals("HomeFragment") && !fragmentManager.findFragmentByTag(currentFragment).isHidden()) {
                couponPending = true;
                showCouponShelter();
            }
        } else {
            // Any other show value marks the coupon as shown, so it is never offered again in this
            // activity.
            couponShown = true;
        }
    }

    /**
     * Target file of the latest downloadApk call; installApk opens it, both right away and from
     * the completion receiver.
     */
    File apkFile;


}
