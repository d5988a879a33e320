/*
 * Settings screen that shows and toggles the auto-update and message-receiving switches, shows and
 * clears the cache size, switches servers on the "fortest" channel, opens LoginActivity from the
 * phone-change row, and logs out. Cache and logout work runs as Runnables on TaskExecutor. The
 * cache-size and logout tasks report back through handler messages, which update views on the main
 * thread and are ignored once the activity is finishing. finish always returns RESULT_OK.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caltevio.application.AppSession;
import com.caltevio.component.LoadingDialog;
import com.caltevio.data.DataLoader;
import com.caltevio.event.AppEvents;
import com.caltevio.util.ActivityRegistry;
import com.caltevio.util.ArchiveUtil;
import com.caltevio.util.StringUtils;
import com.caltevio.util.TaskExecutor;

/**
 * 设置页面
 */
public class MoreActivity extends BaseActivity {

    /**
     * Application cast to AppSession, used for the login check in onStart and for logout in
     * LogoutTask.
     */
    private AppSession app;

    private static final int MSG_CACHE_SIZE = 1;
    private static final int MSG_LOGOUT = 2;

    private TextView cacheSizeText;
    private TextView serverText;
    private ToggleButton messageSwitch;
    private ToggleButton updateSwitch;
    private Button logoutButton;
    private LinearLayout changePhoneLayout;

    /**
     * MSG_CACHE_SIZE takes the size string from CacheSizeTask and appends "M". MSG_LOGOUT posts
     * LOGIN_OUT, hides the loading dialog and closes the screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    case MSG_CACHE_SIZE:
                        String size = (String) msg.obj;
                        cacheSizeText.setText(size + "M");
                        break;
                    case MSG_LOGOUT:
                        org.greenrobot.eventbus.EventBus.getDefault().post(AppEvents.EventType.LOGIN_OUT);
                        loadingDialog.hideLoading();
                        showHint("退出成功");
                        logoutButton.setVisibility(View.GONE);
                        finish();
                        break;
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        setTitleBar("设置", R.drawable.left_arrow, 0);
        app = (AppSession) getApplication();
        findViewById(R.id.ib_back).setOnClickListener(this);

        changePhoneLayout = (LinearLayout) findViewById(R.id.ll_change_phone);
        // The phone-change row and its divider line are shown or hidden together.
        if (canChangePhone()) {
            changePhoneLayout.setVisibility(View.VISIBLE);
            changePhoneLayout.setOnClickListener(this);
            findViewById(R.id.login_line).setVisibility(View.VISIBLE);
        } else {
            changePhoneLayout.setVisibility(View.GONE);
            findViewById(R.id.login_line).setVisibility(View.GONE);
        }


        findViewById(R.id.ll_clean_cache).setOnClickListener(this);
        updateSwitch = (ToggleButton) findViewById(R.id.tb_update);
        // Both switches are set before their listeners are attached, so these first setChecked
        // calls do not write back to ActivityRegistry.
        if (ActivityRegistry.isAutoUpdateEnabled()) {
            updateSwitch.setChecked(true);
        } else {
            updateSwitch.setChecked(false);
        }
        messageSwitch = (ToggleButton) findViewById(R.id.tb_message);
        if (ActivityRegistry.isReceiveMessageEnabled()) {
            messageSwitch.setChecked(true);
        } else {
            messageSwitch.setChecked(false);
        }

        logoutButton = (Button) findViewById(R.id.btn_logout);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_szie);
        updateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ActivityRegistry.setAutoUpdateEnabled(isChecked);
            }
        });
        messageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ActivityRegistry.setReceiveMessageEnabled(isChecked);
            }
        });
        // The message switch is set again from the stored "isReceiveMessage" value, defaulting to
        // "true". Its listener is attached by now, so a value that differs from the registry is
        // written back through setReceiveMessageEnabled.
        String isReceiveMessage = CityLocator.load(this, "isReceiveMessage", "true");

        if (Boolean.valueOf(isReceiveMessage)) {
            messageSwitch.setChecked(true);
        } else {
            messageSwitch.setChecked(false);
        }

        // Repeats the earlier auto-update setting with the same registry value, so the state does
        // not change and the listener stays silent.
        if (ActivityRegistry.isAutoUpdateEnabled()) {
            updateSwitch.setChecked(true);
        } else {
            updateSwitch.setChecked(false);
        }

        logoutButton.setOnClickListener(this);
        findViewById(R.id.ll_do_switch).setOnClickListener(this);
        //因为仅在fortest渠道右服务器切换功能，因此需要判断
        serverText = (TextView) findViewById(R.id.tv_current_server);
        // The server switch row appears only on the "fortest" channel, labelled from
        // DataLoader.isFormalServer.
        if (StringUtils.getChannel(this).equals("fortest")) {
            findViewById(R.id.ll_switch_server).setVisibility(View.VISIBLE);
            serverText.setText(DataLoader.isFormalServer ? "正式服务器" : "测试服务器");
        }
        // The cache size is computed off the main thread and delivered to handler as
        // MSG_CACHE_SIZE.
        TaskExecutor.execute(new CacheSizeTask());
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-checked on every start, so the logout button hides after a return from a screen that
        // logged out.
        if (!app.isLoggedIn()) {
            logoutButton.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        AppSession application = (AppSession) getApplication();
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ll_change_phone:
                startActivityForResult(new Intent(this, LoginActivity.class), 1000);
                break;
            case R.id.ll_clean_cache:
                TaskExecutor.execute(new ClearCacheTask());
                // The label shows "0.00M" at once, without waiting for ClearCacheTask to finish.
                cacheSizeText.setText("0.00M");
                break;
            case R.id.ll_do_switch://切换服务器
                // Passes true while on the formal server to switch away from it, then flips the
                // flag, so each tap alternates. "isRegisterDeviceId" is then saved as "false".
                if (DataLoader.isFormalServer) {
                    DataLoader.swichToAffairOrTestServer(true);
                    serverText.setText("测试服务器");
                } else {
                    DataLoader.swichToAffairOrTestServer(false);
                    serverText.setText("正式服务器");
                }
                DataLoader.isFormalServer = !DataLoader.isFormalServer;
                DataLoader.getInstance(this).save(this, "isRegisterDeviceId", "false");
                break;
            case R.id.btn_logout:
                // The dialog stays up until LogoutTask posts MSG_LOGOUT.
                loadingDialog.showLoading();
                TaskExecutor.execute(new LogoutTask());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1000 returning RESULT_OK closes this screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // 修改手机号码成功
                    finish();
                    break;

                default:
                    break;
            }
        }

    }

    // 清除缓存
    class ClearCacheTask implements Runnable {

        @Override
        public void run() {
            ArchiveUtil.clearCache(MoreActivity.this);
        }

    }

    // 退出登录
    class LogoutTask implements Runnable {

        @Override
        public void run() {
            // Logout runs on the executor thread; the message hands the view updates back to the
            // main thread.
            app.logout(MoreActivity.this);
            handler.sendEmptyMessage(MSG_LOGOUT);

        }

    }

    // 获取缓存大小
    class CacheSizeTask implements Runnable {

        @Override
        public void run() {
            String cacheSizeNum = ArchiveUtil.getCacheSize();

            handler.obtainMessage(MSG_CACHE_SIZE, cacheSizeNum).sendToTarget();

        }

    }


    // 返回时设置结果
    @Override
    public void finish() {
        // Reports RESULT_OK to the caller every time the screen closes.
        setResult(RESULT_OK);
        super.finish();
    }
}
