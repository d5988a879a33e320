/*
 * Hosts the app's bottom-tab navigation. Five tabs map to fragment tags, and showFragment hides
 * every visible fragment, shows the cached fragment for the tag or adds a newly built one, then
 * recolors the tab bar and status bar. After the window first gains focus, a FlowController runs a
 * chain of nodes: developer-options check, privacy agreement, update check, location permission,
 * server dialog queue, city-change prompt and tab bubbles. Each node moves the flow on only when
 * its task calls onComplete. The dialogsPending and dialogsWaiting flags tie that dialog queue to
 * tab clicks, home scrolling and resume. Launch, notification and router extras are sent on to
 * other screens from onCreate and onNewIntent.
 */
package com.privetor.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privetor.activity.webview.AdWebviewActivity;
import com.privetor.android_utils.flow.FlowController;
import com.privetor.android_utils.flow.FlowNode;
import com.privetor.android_utils.flow.FlowTask;
import com.privetor.data.Constant;
import com.privetor.data.DataLoader;
import com.privetor.data.DialogInfo;
import com.privetor.data.OnlineInfo;
import com.privetor.fragment.AssessFragment;
import com.privetor.fragment.BaseFragment;
import com.privetor.fragment.NewCarFragment;
import com.privetor.util.AppManager;
import com.privetor.util.AppUtils;
import com.privetor.util.DialogBuilder;
import com.privetor.util.EventTracker;
import com.privetor.util.UiUtils;
import com.privetor.util.VinClipboardHelper;
import com.privetor.util.log.LocationChecks;
import com.ralrevel.toc.application.d.DeviceRegistrar;
import com.ralrevel.toc.application.startup.LaunchInitializer;
import com.ralrevel.toc.helper.ActivityDialogs;
import com.ralrevel.toc.helper.AppPrefs;
import com.ralrevel.toc.helper.LoginCallback;
import com.ralrevel.toc.helper.CryptoUtil;
import com.ralrevel.toc.helper.LoginHelper;
import com.ralrevel.toc.helper.PrivacyPolicyHelper;
import com.ralrevel.toc.helper.CurrentUser;
import com.ralrevel.toc.module.dialog.GeneralDialogFragment;
import com.ralrevel.toc.module.find.FindFragment;
import com.ralrevel.toc.module.find.video.VideoSellCarListFragment;
import com.ralrevel.toc.module.home.v2.HomeV2Fragment;
import com.ralrevel.toc.module.home.v2.KeyboardHeightHelper;
import com.ralrevel.toc.module.home.v2.NavFrameLayout;
import com.ralrevel.toc.module.home.v2.OnTopStateListener;
import com.ralrevel.toc.module.im.ChatActivity;
import com.ralrevel.toc.module.im.ImHelper;
import com.ralrevel.toc.module.message.MessageActivity;
import com.ralrevel.toc.module.sellcar.SellCarFragment;
import com.ralrevel.toc.module.temp.NeedLoginRouteChecker;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.ralrevel.update.UpdateManager;
import com.dede.toasty.Toasty;
import com.branerio.permission.PermissionRequest;

import app.event.Event.EventType;
import app.network.ApiClient;
import app.route.RouteExtKt;
import app.route.Router;
import app.route.UrlRouter;
import analytics.Track;
import app.security.sign.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NaviActivity extends BaseActivity {

    /**
     * Tag of the tab now shown. It is null until the first showFragment, so showFragment compares
     * it null-safely and onResume may pass it as null.
     */
    private String currentFragmentTag;

    private final static String TAG = "MainActivity";

    /**
     * Assigned in onCreate before initFragment. showFragment and createFragment both dereference
     * it, so no tab can be shown before that point.
     */
    private FragmentManager fragmentManager;
    /**
     * Last touch-down and touch-up coordinates in the window, written by dispatchTouchEvent before
     * child views see the event. They are static, so they keep the values from the most recent
     * instance.
     */
    public static int downX;
    public static int downY;
    public static int upX;
    public static int upY;
    /**
     * Set by the first back press on the home tab and cleared 1000 ms later. A second press while
     * it is set exits the app.
     */
    private boolean backPressedOnce = false;
    /**
     * Stays false until the first connectivity broadcast arrives, so that first broadcast only
     * arms the receiver.
     */
    private boolean networkChecked = false;
    /**
     * Main-thread handler for delayed work: the signature warning toast, onTabShown after a tab
     * switch, and the back-press reset.
     */
    private Handler handler3 = new Handler();
    //ActionFlow 结构相关
    private boolean popFlowStarted=false;
    /**
     * FlowNode type ids. cancelActions removes nodes by these values, so each node must be created
     * with its matching id.
     */
    private int typeStartup=1;        //启动检测
    private int typeNotice=2;         //隐私协议
    private int typeGeneralDialog=3;  //版本更新
    private int typePermission=4;     //定位权限
    private int typeCityCheck=5;      //城市检测
    private int typeDialogQueue=6;    //弹框列表
    private int typePopupTips=7;      //气泡/浮层
    private FlowController popFlow;    //弹框流
    /**
     * Created in createUpdateAction. updateAction's task reads it, so that node must not run
     * before createUpdateAction has been called; startPopFlow calls it while building the flow.
     */
    private UpdateManager updateChecker=null;
    /**
     * Built with the literal type 3, which equals typeGeneralDialog, so cancelActions removes it
     * through that id.
     */
    private FlowNode updateAction = new FlowNode(3, (task) -> {
        updateChecker.checkUpdate();
    });//版本更新检测
    /**
     * Holds the dialog-queue node while it runs. showNextDialog completes it once the queue drains
     * and then clears it, so a later empty-queue call cannot complete it twice.
     */
    private FlowNode dialogAction=null; //弹框队列

    private TextView assessText;
    private ImageView carIcon;
    private TextView carText;
    private ImageView homeIcon;
    private TextView homeText;
    PopupWindow mineBubble;      //个人主页气泡
    PopupWindow assessTip;       //估值Tab气泡
    private ImageView sellIcon;
    private TextView sellText;
    private ImageView findIcon;
    private TextView findText;
    BaseFragment currentFragment = null;
    private NavFrameLayout navLayout;
    private boolean firstResume = true;
    /**
     * The first broadcast only sets networkChecked, whatever the network state. Each later
     * broadcast with an available network re-registers the device, tells home the network is back
     * and reloads online info. Example: broadcast A sets the flag. Broadcast B arrives offline and
     * does nothing else. Broadcast C arrives online and triggers the reload.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                NetworkInfo activeNetInfo = ((ConnectivityManager) NaviActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isAvailable() && NaviActivity.this.networkChecked) {
                    DeviceRegistrar.register(context);
                    EventBus.getDefault().post(EventType.NEWWORK_RECOVER_4HOMEFRAGMENT);
                    DataLoader.getOnlineInfo();
                } else {
                    NaviActivity.this.networkChecked = true;
                }
            }
        }
    };

    //弹框队列正在展示时为 true
    private boolean dialogsPending = false;
    // The dialog list has loaded while another tab was shown; it is shown when home is tapped.
    private boolean dialogsWaiting = false;

    /**
     * 从队列中逐个弹出,直到所有窗口关闭
     */


    private ArrayList<DialogInfo> dialogQueue = new ArrayList();



    /**
     * IM相关
     */
    private void handleNotificationIntent(Intent intent) {
        // Does nothing unless the notification carried a chat peer or the message-list flag. Both
        // routes need a logged-in user, so the work runs inside the login callback.
        if (intent.getStringExtra("peer") == null && !intent.hasExtra("key_open_message_list")) {
            return;
        }
        LoginHelper.loginWithListener(this, new LoginCallback() {
            @Override
            public void isLogin() {
                // A missing peer with the message-list flag opens the message list. A present but
                // empty peer opens nothing.
                if (intent.getStringExtra("peer") == null) {
                    if (intent.hasExtra("key_open_message_list")) {
                        Intent intent = new Intent(NaviActivity.this, MessageActivity.class);
                        startActivity(intent);
                    }

                }else if (intent.hasExtra("peer") && intent.getStringExtra("peer") != null && !TextUtils.isEmpty(intent.getStringExtra("peer"))) {
                    Intent chatIntent = new Intent(NaviActivity.this, ChatActivity.class);
                    chatIntent.putExtra("peer",intent.getStringExtra("peer"));
                    chatIntent.putExtra("name",intent.getStringExtra("name"));
                    // The conversation type defaults to 1 when the extra is absent.
                    chatIntent.putExtra("conversation_type", intent.getIntExtra("conversation_type", 1));
                    startActivity(chatIntent);
                }

            }
        });
    }


    /**
     * Makes the city prompt run at most once per activity instance, even if its node runs again.
     */
    private boolean cityChecked=false;


    /**
     * 展示估值气泡
     */
    private void showAssessTip(){
        // Gives up in four cases: the popup check fails, the tip is already on screen, it was
        // dismissed before, or the online config has no tip text.
        if(!LocationChecks.canShowPopup(this))return;
        if (assessTip != null && assessTip.isShowing()) {
            return;
        }
        if (AppPrefs.UserCenterPrefs.isHomeAssessTipShown()) return;
        String tipStr = DataLoader.getOnlineInfo().getEvalTip();
        if (!AppUtils.isNotEmpty(tipStr)) {
            return;
        }
        // Fixed size of 175 x 49 dp. The width is reused below to center the tip over the tab.
        View view = getLayoutInflater().inflate(R.layout.pop_assess_tip, null);
        int width = UiUtils.dipToPx(this, 175.0F);
        int height =UiUtils.dipToPx(this, 49.0F);
        assessTip = new PopupWindow( view, width, height,false);
        assessTip.setAnimationStyle(R.style.pop_fade_in_out);
        TextView textView = view.findViewById(com.caltevio.activity.R.id.tv_tip);
        textView.setText(tipStr);
        view.findViewById(com.ralrevel.gdmm.R.id.iv_close).setOnClickListener(closeButton -> dismissAssessTip());
        View bottom = findViewById(R.id.foot_assess);
        if(bottom==null)return;
        int[] xy = new int[2];
        bottom.getLocationOnScreen(xy);
        // Centers the tip horizontally over the assess tab and lifts it 40 dp above the tab's top.
        // Example at density 2: the tab is at x = 300 px and 200 px wide, and the tip is 350 px
        // wide, so anchorX = 300 - 175 + 100 = 225.
        int anchorX = xy[0]-width/2 + bottom.getWidth()/2;
        int anchorY = xy[1]-UiUtils.dipToPx(this,40.0F);
        assessTip.showAtLocation(bottom, Gravity.NO_GRAVITY,anchorX,anchorY);
    }

    /**
     * 检查城市
     */
    private void checkCityChange(FlowTask task) {
        // Already handled during this activity's life, so the flow simply moves on.
        if (cityChecked) {
            task.onComplete();
            return;
        }
        cityChecked = true;
        // Prompts only when both the browsing city and the located city are known, they differ,
        // and the user has not already declined to switch away from this browsing city. Example:
        // browsing X, located Y, declined empty shows the dialog. Choosing cancel stores X, so
        // later checks stay silent while the user is still browsing X.
        String browsingCity = dataLoader.getHomeLeftTopCity();
        String locatedCity = dataLoader.getInitCity();
        String declinedCity = dataLoader.load(this, "noChangeCityName", "");
        if (!browsingCity.isEmpty() && !locatedCity.isEmpty() && !browsingCity.equals(locatedCity) && !declinedCity.equals(browsingCity)) {
            DialogBuilder dialogBuilder = new DialogBuilder(this)
                    .setTitle("提示")
                    .setMessage("您正在浏览的城市是：" + browsingCity + "\n当前定位城市是" + locatedCity + "，是否切换")
                    .setCancelText("暂不切换")
                    .setSureText("立即切换")
                    .setCancelable(Boolean.FALSE)
                    .setSureListener(view -> {
                        new Track()
                                .addParam("操作", "切换回定位城市")
                                .logEvent("是否切换城市操作");
                        // Switching makes the located city the browsing city and clears any
                        // earlier refusal.
                        dataLoader.save(this, "HomeLeftTopCityName", locatedCity);
                        dataLoader.save(this, "noChangeCityName","");
                        task.onComplete();
                    })
                    .setCancelListener(view -> {
                        new Track()
                                .addParam("操作", "不切换回定位城市")
                                .logEvent("是否切换城市操作");
                        dataLoader.save(this, "noChangeCityName", browsingCity);
                        task.onComplete();
                    });

            // Both buttons complete the task, so the flow continues whichever one is chosen.
            dialogBuilder.create().show();
        } else {
            task.onComplete();
        }
    }




    /**
     * 弹出一个Dialog
     */
    private void showNextDialog() {
        // An empty queue ends the batch. It clears dialogsPending so the tabs respond again, and
        // completes the dialog node once.
        if (dialogQueue.size() == 0) {
            dialogsPending = false;
            if (dialogAction != null) {
                dialogAction.onComplete();
                dialogAction=null;
            }
            return;
        }
        // Shows one server dialog at a time. Each dialog is removed from the queue before it is
        // shown and cannot be cancelled. Its dismiss listener calls back here, so the dialogs
        // appear in list order until the queue is empty.
        GeneralDialogFragment generalDialogFragment = new GeneralDialogFragment();
        generalDialogFragment.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putSerializable("dialog_info", dialogQueue.remove(0));
        generalDialogFragment.setArguments(bundle);
        generalDialogFragment.show(getSupportFragmentManager(), "GENERAL_DIALOG");
        generalDialogFragment.setDismissListener(unused -> showNextDialog());
    }

    /**
     * 无网络弹窗
     */
    private void showNetworkUnavailableDialog() {
        // Has only a positive button. After trying to open network settings it always finishes the
        // activity, whether or not the settings screen opened.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("没有可用的网络")
                .setMessage("网络连接不可用，请开启网络。");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent;
                    // Above API 10 the Wi-Fi settings action is used. Older releases target the
                    // wireless settings component directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    } else {
                        intent = new Intent();
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"));
                        intent.setAction("android.intent.action.VIEW");
                    }
                    // Checks that some activity can handle the intent before starting it.
                    // Otherwise an error message is shown instead.
                    boolean canResolve = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (canResolve) {
                        startActivity(intent);
                    } else {
                        showError("请到系统设置中开启网络");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "open network settings failed, please check...", e);
                }
                finish();
            }
        }).show();
    }

    /**
     * 弹窗序列
     */
    private void showPopups(){
        // Shows the mine bubble first, then the assess tip. Each checks its own conditions and may
        // show nothing.
        showMineBubble();
        showAssessTip();
    }

    /**
     * 启动逻辑
     */
    private void handleLaunchIntent(){
        // Runs on every creation, after the first tab is set up. It initializes launch work,
        // follows any router extra, then opens at most one extra screen.
        LaunchInitializer.init(this);
        handleRouterIntent(getIntent());
        // If come is "main", a plain web page opens from the url and title extras. Otherwise an ad
        // URI opens in the in-app ad web view when it is a web URL, or through a system VIEW
        // intent for other schemes.
        if ("main".equals(getIntent().getStringExtra("come"))) {
            startActivity(new Intent(this, SimpleWebViewActivity.class)
                    .putExtra("url", getIntent().getStringExtra("url"))
                    .putExtra("title", getIntent().getStringExtra("title")));
        } else if (getIntent().getStringExtra("newADSwitchUri") != null) {
            String adUri = getIntent().getStringExtra("newADSwitchUri");
            Intent intent;
            if (UrlRouter.isWebUrl(adUri)) {
                intent = new Intent(this, AdWebviewActivity.class);
                intent.putExtra("url", adUri);
            } else {
                intent = new Intent("android.intent.action.VIEW", Uri.parse(adUri));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // If the ad target cannot be started, for example because no handler exists for the
            // URI, the failure is ignored and launch continues.
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    private void handleRouterIntent(Intent intent) {
        // The router extra is a route string. The login-needed flag read from it is passed along
        // so routing can require login first.
        String router = intent.getStringExtra("router");
        if (router != null) {
            RouteExtKt.navigate(Router.Companion.with(this).build(router), NeedLoginRouteChecker.hasNeedLoginFlag(router), null);
        }
    }

    /**
     * Location permission node. It completes whether permission is granted or refused.
     */
    private FlowNode createPermissionAction(){
        return new FlowNode(typePermission,((task) -> {
            requestLocation(task);
        }));
    }

    /**
     * First node. It completes when the developer-options check calls back.
     */
    private FlowNode createStartupAction(){
        return new FlowNode(typeStartup,((task) -> {
            ActivityDialogs.checkDevOptions(this,()->{
                task.onComplete();
                return null;
            });
        }));
    }

    private FlowNode createCityAction(){
        return new FlowNode(typeCityCheck,((task) -> {
            checkCityChange(task);
        }));
    }

    /**
     * Dialog-queue node. The instance is kept in dialogAction because showNextDialog, not this
     * lambda, completes it.
     */
    private FlowNode createDialogAction(){
        dialogAction=new FlowNode(typeDialogQueue,((task) -> {
            ActivityDialogs.loadNotifyDialogs(this,(list)->{
                // A null list means there is nothing to show, so the node completes immediately.
                if (list == null) {
                    dialogsPending = false;
                    task.onComplete();
                    return null;
                }
                dialogQueue.clear();
                dialogQueue.addAll(list);
                // Dialogs show now only if home is the current tab and its fragment is visible.
                // Otherwise the batch is marked as waiting, and the node stays incomplete until
                // the user taps home and the queue drains.
                if(currentFragmentTag.equals("HomeFragment")) {
                    if (fragmentManager.findFragmentByTag(currentFragmentTag).isHidden()) {
                        dialogsWaiting = true;
                        return null;
                    }
                    dialogsPending = true;
                    showNextDialog();
                } else {
                    dialogsWaiting = true;
                }
                return null;
            });
        }));
        return dialogAction;
    }

    private FlowNode createUpdateAction(){
        // Builds the update checker with the default request params plus the installed version
        // name, posting to the version path under the open URL.
        Map<String, String> params = ApiClient.defaultParams();
        params.put("version", AppUtils.getVersionNameSafe(this));
        boolean showToast = true;
        updateChecker = new UpdateManager(this, R.drawable.pic_update, DataLoader.getOpenURL() + "api/app/version", params, new UpdateManager.ErrorCallback() {
            @Override
            public void onError(String msg) {
                // On error, shows the message when it is non-empty and completes the update node
                // so the flow continues.
                if (!msg.isEmpty()) {
                    NaviActivity.this.showError(msg);
                }
                updateAction.onComplete();
            }
        }, showToast);
        return updateAction;
    }

    /**
     * Completes only after the privacy agreement check calls back.
     */
    private FlowNode createNoticeAction(){
        return new FlowNode(typeNotice,((task) -> {
            PrivacyPolicyHelper.checkPrivacyAgreement(this,()->{
                task.onComplete();
                return null;
            });
        }));
    }

    /**
     * Last node. It shows the tab bubbles and completes at once, without waiting for them.
     */
    private FlowNode createTipsAction(){
        return  new FlowNode(typePopupTips,((task)->{
            showPopups();
            task.onComplete();
        }));
    }


    /**
     * Called from onDestroy. It asks the controller to drop each of the seven node types.
     */
    private void cancelActions(){
        if(popFlow==null) return;
        popFlow.removeNode(typeStartup);
        popFlow.removeNode(typeNotice);
        popFlow.removeNode(typeGeneralDialog);
        popFlow.removeNode(typePermission);
        popFlow.removeNode(typeCityCheck);
        popFlow.removeNode(typeDialogQueue);
        popFlow.removeNode(typePopupTips);
    }

    /**
     * Maps a fragment tag to its tab index 0 to 4. Any other tag gives -1, which updateTabs treats
     * as no highlighted tab.
     */
    private int getRIDByTag(String tag){
        int ret=-1;
        switch (tag){
            case "QuickAssessFragment":ret=0;break;
            case "CarFragment":ret=1;break;
            case "HomeFragment":ret=2;break;
            case "SellCarFragmentA":ret=3;break;
            case "FindFragment":ret=4;break;
        }
        return ret;
    }

    private void updateTabs(String currentFragment){
        // Resets every tab to its default icon and color first, so exactly one tab ends up
        // highlighted, or none for an unknown tag. The assess tab changes only its text color.
        assessText.setTextColor(getResources().getColor(R.color.foot_color));
        carIcon.setImageResource(R.drawable.tab_buy_car_default);
        carText.setTextColor(getResources().getColor(R.color.foot_color));
        homeIcon.setImageResource(R.drawable.tab_home_default);
        homeText.setTextColor(getResources().getColor(R.color.foot_color));
        sellIcon.setImageResource(R.drawable.tab_sell_car_default);
        sellText.setTextColor(getResources().getColor(R.color.foot_color));
        findIcon.setImageResource(R.drawable.bottom_discover_n);
        findText.setTextColor(ContextCompat.getColor(this, R.color.foot_color));
        int tag_id=getRIDByTag(currentFragment);
        switch(tag_id){
            case 0:assessText.setTextColor(getResources().getColor(R.color.orange));break;
            case 1: {
                carIcon.setImageResource(R.drawable.tab_buy_car);
                carText.setTextColor(getResources().getColor(R.color.orange));
                break;
            }
            case 2:homeIcon.setImageResource(R.drawable.tab_home);homeText.setTextColor(getResources().getColor(R.color.orange));break;
            case 3:sellIcon.setImageResource(R.drawable.tab_sell_car);sellText.setTextColor(getResources().getColor(R.color.orange));break;
            case 4:findIcon.setImageResource(R.drawable.bottom_discover_s);findText.setTextColor(ContextCompat.getColor(this, R.color.orange));break;
        }
    }

    /**
     * Records the tip as seen only when a tip object exists. Used by both the tip's close button
     * and a switch to the assess tab.
     */
    private void dismissAssessTip() {
        if (assessTip != null) {
            assessTip.dismiss();
            AppPrefs.UserCenterPrefs.setHomeAssessTipShown();
        }
    }

    private void requestLocation(FlowTask task) {
        // Asks for fine and coarse location with the result kept under a key. Both the grant and
        // the refusal callback complete the task, so the flow never stalls on the user's choice.
        PermissionRequest.with(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).rememberResult().key("key_home_permission").request(() -> {
            // With permission and no located city yet, it starts locating. Once done, a non-empty
            // city is saved as the browsing city, so the later city-check node finds the two equal
            // and does not prompt.
            if (TextUtils.isEmpty(DataLoader.getInstance(this).getInitCity())) {
                dataLoader.startInitLocation(this, () -> {
                    String cityName = dataLoader.getInitCity();
                    if (AppUtils.isNotEmpty(cityName)) {
                        dataLoader.save(this, "HomeLeftTopCityName", cityName);
                    }
                    task.onComplete();
                    return null;
                });
            } else {
                task.onComplete();
            }
        }, (List<String> list) -> {
            task.onComplete();
        });
    }

    /**
     * Builds a request map. With isSn, the JSON is AES-encrypted under a fresh 16-character key,
     * and that key is RSA-encrypted. Otherwise the JSON is only Base64-encoded and the random key
     * is sent as is. Both branches add is_sn, a sign from buildSign and the user id.
     */
    private Map<String, String> buildSignParams(boolean isSn, String reqJson) {
        return new HashMap<String, String>() {
            {

                String aesKey = CryptoUtil.randomString(16);
                if (isSn) {
                    String data = CryptoUtil.aesEncrypt(reqJson, CryptoUtil.toAesKey(aesKey));
                    String ak = CryptoUtil.rsaEncrypt(aesKey);
                    put("data", data);
                    put("ak", ak);
                    put("is_sn", "1");
                } else {
                    put("data", new String(Base64.encode(reqJson.getBytes(), Base64.DEFAULT)));
                    put("ak", aesKey);
                    put("is_sn", "0");
                }

                put("sign", buildSign());
                put("user_id", CurrentUser.getUserId());
            }
        };
    }

    /**
     * The fragment extra picks the first tab; without it, home is shown. Only called when there is
     * no saved state.
     */
    private void initFragment(){
        String fragmentTag=getIntent().getStringExtra("fragment");
        if(fragmentTag!=null){
            showFragment(fragmentTag);
        }else{
            showFragment("HomeFragment");
        }
    }

    /**
     * Compares the hash code of the first signing certificate with a fixed value. On a mismatch, a
     * warning toast is scheduled for 5 seconds later.
     */
    private void checkSignature() {
        PackageInfo packageInfo = AppUtils.getPackageInfo2(this);
        Signature[] signatures = packageInfo.signatures;
        Signature signature = signatures[0];
        int hashcode = signature.hashCode();
        if (hashcode != -1266651365) {
            handler3.postDelayed(() -> showToastMessage("应用被非法修改，即将退出！请从正规渠道下载本应用。"), 5000L);
        }
    }

    /**
     * Caches the tab icons and labels for updateTabs and routes clicks on all five tabs to
     * onClick.
     */
    private void bindViews() {
        assessText = (TextView) findViewById(R.id.footer_assess_text);
        carIcon = (ImageView) findViewById(R.id.car);
        carText = (TextView) findViewById(com.caltevio.activity.R.id.tv_car);
        homeIcon = (ImageView) findViewById(R.id.home);
        homeText = (TextView) findViewById(R.id.tv_home);
        sellIcon = (ImageView) findViewById(R.id.footer_sell_icon);
        sellText = (TextView) findViewById(R.id.footer_sell_text);
        RelativeLayout assess = (RelativeLayout) findViewById(R.id.foot_assess);
        LinearLayout car = (LinearLayout) findViewById(com.caltevio.activity.R.id.ll_car);
        LinearLayout home = (LinearLayout) findViewById(R.id.ll_home);
        assess.setOnClickListener(this);
        car.setOnClickListener(this);
        home.setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.foot_sell)).setOnClickListener(this);
        findIcon = (ImageView) findViewById(R.id.iv_foot_find);
        findText = (TextView) findViewById(R.id.tv_foot_find);
        (findViewById(R.id.rl_foot_find)).setOnClickListener(this);
    }

    /**
     * The signature input concatenates user name, channel, version name, app type and a 0/1 flag
     * with no separator. The flag is 1 only when online info exists and its isCnttSn is true.
     */
    private String buildSign() {
        String userId = CurrentUser.getUserName();
        String deviceInfo = AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, this);
        String appVersion = AppUtils.getVersionNameSafe(this);
        String appType = Constant.APP_TYPE;
        OnlineInfo onlineInfo = DataLoader.getOnlineInfo();
        String isCntt = "0";
        if (onlineInfo != null && onlineInfo.isCnttSn()) isCntt = "1";
        return SignUtil.sign(this, userId + deviceInfo + appVersion + appType + isCntt);
    }

    /**
     * Nodes are added in this order: startup, notice, update, permission, dialog queue, city
     * check, tips. Building them also creates updateChecker, which the update node needs. The
     * callback only logs.
     */
    private void startPopFlow(){
        popFlow=new FlowController.Companion.Builder()
                .addNode(createStartupAction())
                .addNode(createNoticeAction())
                .addNode(createUpdateAction())
                .addNode(createPermissionAction())
                .addNode(createDialogAction())
                .addNode(createCityAction())
                .addNode(createTipsAction())
                .setCallback(new FlowController.FlowCallback() {
                    @Override
                    public void onNodeStart(int type) {
                        Log.i("handlePopSequence","执行了"+type);
                    }

                    @Override
                    public void onFinish() {
                        Log.i("handlePopSequence","弹框顺序执行完毕");
                    }

                    @Override
                    public void onReset() {
                        Log.i("handlePopSequence","ActionFlow开始执行");
                    }
                }).build();
        popFlow.start();
    }

    public synchronized void showFragment(String fragmentTag) {
        // A null or empty tag falls back to CarFragment. The current tag is a no-op. A tag ending
        // in Activity finishes this activity instead.
        if (fragmentTag == null || fragmentTag.isEmpty()) {
            fragmentTag = "CarFragment";
        }
        if (currentFragmentTag != null && currentFragmentTag.equals(fragmentTag)) {
            return;
        }
        if (fragmentTag.endsWith("Activity")) {
            finish();
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        try {
            fragmentTransaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
            // Hides every visible fragment, then either shows the cached fragment for the tag,
            // calling onTabShown 200 ms later, or adds a new one.
            for (Fragment f : fragmentManager.getFragments()) {
                if (f != null && f.isAdded() && f.isVisible() && !f.isDetached()) {
                    fragmentTransaction.hide(f);
                }
            }
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
            if (fragment != null) {
                fragmentTransaction.show(fragment);
                handler3.postDelayed(((BaseFragment) fragment)::onTabShown, 200L);
            } else {
                Fragment created = createFragment(fragmentTag);
                if (created != null) {
                    fragmentTransaction.add(R.id.main_layout, created, fragmentTag);
                }
            }
            // The tab highlight and currentFragmentTag change only if every step above succeeded.
            // The finally block commits the transaction either way.
            updateTabs(fragmentTag);
            currentFragmentTag = fragmentTag;
        } finally {
            // commitAllowingStateLoss lets this run from onResume or onRestoreInstanceState
            // without throwing when state has already been saved.
            fragmentTransaction.commitAllowingStateLoss();
            // Home with the A layout gets a fixed orange status bar. Any other tab restores the
            // frame's own drawable.
            if ("HomeFragment".equals(fragmentTag) && DataLoader.getOnlineInfo().showHomeA()) {
                navLayout.setStatusBarColor(ContextCompat.getColor(this, R.color.yellow_ff6600));
            } else {
                navLayout.refreshStatusBarDrawable();
            }
            // On the find tab, while the video guide status is 0 or below, tells listeners the
            // video sell-car view is visible.
            if (AppPrefs.getGuideMyVideoStatus() <= 0 && "FindFragment".equals(fragmentTag)) {
                EventBus.getDefault().post(EventType.VIDEO_SELL_CAR_VISIBLE);
            }
        }
    }

    /**
     * 展示首页气泡
     */
    public void showMineBubble() {
        // Any existing bubble is dismissed first without marking it seen. A new one appears only
        // on the home tab, only if it was not shown before, and only if the mine icon exists.
        if(!LocationChecks.canShowPopup(this)) return;
        dismissMineBubble(false);
        if (!"HomeFragment".equals(currentFragmentTag)) return;
        if (mineBubble != null && mineBubble.isShowing()) {
            return;
        }
        if (AppPrefs.UserCenterPrefs.isUserCenterPopShown()) return;
        View personCenter = findViewById(com.caltevio.activity.R.id.iv_mine);
        if (personCenter == null) return;
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.ic_home_bubble_person);
        mineBubble = new PopupWindow(imageView, UiUtils.dipToPx(this, 140.0F), UiUtils.dipToPx(this, 47.0F), false);
        mineBubble.setAnimationStyle(R.style.pop_fade_in_out);
        // Drops below the mine icon, shifted left by the icon's left offset so it starts at the
        // parent's left edge, and raised 4 dp.
        PopupWindowCompat.showAsDropDown(mineBubble, personCenter, -personCenter.getLeft(), -UiUtils.dipToPx(this, 4.0F), Gravity.START);
    }

    public String getCurrentFragmentTag() {
        return currentFragmentTag;
    }

    public BaseFragment createFragment(String fragmentTag) {
        // Returns an existing fragment for the tag without touching currentFragment. Otherwise it
        // builds one and stores it in currentFragment, which onBackPressed checks.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            return (BaseFragment) fragment;
        }
        switch (fragmentTag) {
            case "SellCarFragmentA":
                currentFragment = new SellCarFragment();
                break;
            case "FindFragment":
                currentFragment = new FindFragment();
                break;
            case "HomeFragment":
                HomeV2Fragment homeFragment = new HomeV2Fragment();
                homeFragment.setHomeListener(new OnTopStateListener() {
                    //HomeV2 滑动至顶部
                    @Override
                    public void onTopStateChanged(boolean fromTop) {
                        // True hides the mine bubble. False resumes a paused dialog batch if one
                        // is pending, or else shows the bubbles again.
                        if (fromTop) {
                            dismissMineBubble(false);
                        }else{
                            if(dialogsPending){
                                showNextDialog();
                            }else {
                                showPopups();
                            }
                        }
                    }
                });
                currentFragment = homeFragment;
                break;
            case "CarFragment":
                NewCarFragment newCarFragment = new NewCarFragment();
                currentFragment = newCarFragment;
                break;
            case "QuickAssessFragment":
                AssessFragment evalQueryFragment = new AssessFragment();
                currentFragment = evalQueryFragment;
                break;
        }
        if (currentFragment != null) {
            currentFragment.setTag(fragmentTag);
        }
        return currentFragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only records coordinates and always passes the event on.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) ev.getX();
                upY = (int) ev.getY();
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * stat true also records the bubble as seen for good. False just hides it, so it can be shown
     * again.
     */
    public void dismissMineBubble(boolean stat) {
        if (mineBubble != null) {
            mineBubble.dismiss();
            mineBubble = null;
        }
        if (stat) AppPrefs.UserCenterPrefs.setUserCenterPopShown();
    }

    @Override
    public void onBackPressed() {
        // A video list that handles back stops here. The assess fragment is notified first. Any
        // non-home tab then returns to home. On home, two presses within 1000 ms cancel a running
        // download and finish all activities.
        if(VideoSellCarListFragment.Companion.handleBackPressed()) return;
        if (currentFragment != null && currentFragment instanceof AssessFragment) {
            currentFragment.onBackPressed();
        }
        if (!"HomeFragment".equals(currentFragmentTag)) {
            showFragment("HomeFragment");
        } else {
            if (!backPressedOnce) {
                backPressedOnce = true;
                Toasty.makeText("再按一次退出应用").setCancelable(false).show();
                handler3.postDelayed(() -> backPressedOnce = false, 1000L);
            } else {
                if (updateChecker != null) updateChecker.cancelDownload();
                AppManager.finishAll();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every tab except home is ignored while a dialog batch is showing. Tapping home also
        // releases a batch that loaded while another tab was shown.
        switch (v.getId()) {
            case R.id.foot_assess:
                if (this.dialogsPending) return;
                EventTracker.getInstance().trackEnterValuationPage("底部导航估值按钮");
                showFragment("QuickAssessFragment");
                dismissAssessTip();
                break;
            case R.id.foot_sell:
                if (this.dialogsPending) return;
                dataLoader.save(this, "goSell", "tab");
                EventTracker.getInstance().trackEnterSellPage("底部卖车tab");
                showFragment("SellCarFragmentA");
                break;
            case R.id.rl_foot_find:
                if (this.dialogsPending) return;
                // Tapping find while already on it posts a refresh before showFragment, which then
                // does nothing.
                if ("FindFragment".equals(currentFragmentTag)) EventBus.getDefault().post(EventType.REFRESH_USE_CAR);
                showFragment("FindFragment");
                // Tracks which find sub-tab is being entered. Other values are not tracked.
                switch(FindFragment.Companion.getCurrentTab()){
                    case 1:EventTracker.trackSimpleEvent("进入发现车友圈", "来源", "点击底部发现tab");break;
                    case 2:EventTracker.trackSimpleEvent("进入发现用车页", "来源", "点击底部发现tab");break;
                }
                break;
            case com.caltevio.activity.R.id.ll_car:
                if (this.dialogsPending) return;
                // The lastFra pref, defaulting to carFragment, decides which browse event is
                // tracked.
                String string = dataLoader.load(this, "lastFra", "carFragment");
                if (string.equals("topicFragment")) {
                    EventTracker.getInstance().trackTaocheTopic("底部淘车tab");
                } else if (string.equals("carFragment")) {
                    EventTracker.getInstance().trackBrowseTaoche("底部淘车tab");
                }
                showFragment("CarFragment");
                break;
            case R.id.ll_home:
                showFragment("HomeFragment");
                if (this.dialogsWaiting) {
                    this.dialogsWaiting = false;
                    this.dialogsPending = true;
                    showNextDialog();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_framework);
        VinClipboardHelper.init(this);
        View rootBar = findViewById(R.id.root_bar);
        // Posted so the helper is created after the root bar is laid out. The bottom bar is hidden
        // while the soft keyboard is shown.
        rootBar.post(() -> KeyboardHeightHelper.create(NaviActivity.this).setListener(visible -> {
            if (visible) {
                rootBar.setVisibility(View.GONE);
            } else {
                rootBar.setVisibility(View.VISIBLE);
            }
        }));
        navLayout = findViewById(R.id.main_layout);
        bindViews();
        checkSignature();
        if (!AppUtils.isNetworkAvailable(this)) {
            showNetworkUnavailableDialog();
        }
        // Must be set before initFragment, since showFragment uses it. When saved state exists,
        // the tab is restored in onRestoreInstanceState instead.
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            initFragment();
        }
        handleLaunchIntent();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, intentFilter);
        new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        // Registers only once, because the sticky JUMP_TO_ASSESS subscriber lives in this class.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ImHelper.INSTANCE.init(this);
        handleNotificationIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Drops the flow nodes and the bubble, then unregisters the receiver and the EventBus
        // subscriber registered in onCreate.
        cancelActions();
        dismissMineBubble(false);
        super.onDestroy();
        unregisterReceiver(this.connectivityReceiver);
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMeesagePointShowEvent(EventType messagePointShowEvent) {
        // The event is sticky, so it can arrive on registration. Removing it stops repeat delivery
        // to later subscribers.
        if (messagePointShowEvent == EventType.JUMP_TO_ASSESS) {
            EventBus.getDefault().removeStickyEvent(messagePointShowEvent);
            showFragment("QuickAssessFragment");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent. Only the listed tags switch tabs. The
        // lowercase carFragment also asks the car fragment to select used cars. HomeFragment and
        // other values are ignored.
        setIntent(intent);
        handleRouterIntent(intent);
        String fragmentTag=intent.getStringExtra("showFragment");
        if(!TextUtils.isEmpty(fragmentTag)) {
            switch (fragmentTag) {
                case "SellCarFragmentA":
                case "FindFragment":
                case "CarFragment":
                case "QuickAssessFragment":
                    showFragment(fragmentTag);
                    break;
                case "carFragment":
                    NewCarFragment.shouldSelectUsedCar=true;
                    showFragment("CarFragment");
                    break;
            }
        }
        handleNotificationIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the saved tab before calling super. A missing value falls back to CarFragment
        // inside showFragment.
        showFragment(savedInstanceState.getString("currentFragment"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Usually a no-op because the tag is unchanged. On home, a dialog batch left pending when
        // the app went to the background resumes here, except on the first resume.
        showFragment(this.currentFragmentTag);
        if("HomeFragment".equals(currentFragmentTag)){
            if(!this.firstResume && dialogsPending) showNextDialog();
        }
        this.firstResume = false;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentFragment", this.currentFragmentTag);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starts the popup flow only once, at the first window focus, when views exist for
        // anchoring the bubbles.
        if(hasFocus&&!this.popFlowStarted) {
            startPopFlow();
            this.popFlowStarted=true;

        }
    }


}
