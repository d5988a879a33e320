/*
 * Runs a settings screen that offers phone change, logout, account cancellation, push permission,
 * a personalization page, cache cleanup and, on the test channel, switching between server
 * environments. Background tasks measure and clear the cache, and the measured size returns
 * through cacheHandler to the main thread. The screen always finishes with RESULT_OK, and it also
 * closes itself after a successful phone change started from here. onStart re-applies the
 * logged-in visibility of the logout and cancel-account rows each time the screen becomes visible.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.component.LoadingDialog;
import com.privetor.data.DataLoader;
import com.privetor.util.AppUtils;
import com.privetor.util.FileUtil;
import com.privetor.util.ThreadUtils;
import com.ralrevel.toc.helper.AppPrefs;
import com.ralrevel.toc.helper.LoginHelper;
import com.ralrevel.toc.helper.CurrentUser;
import com.ralrevel.toc.module.permission.PermissionActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import app.security.sign.SignUtil;

public class MoreActivity extends NoFragmentActivity {

    private static final int MSG_CACHE_SIZE = 1;

    private Button logoutButton;

    private TextView cacheSizeText;

    private TextView serverText;

    @BindView(R.id.ll_clear_user)
    LinearLayout llClearUser;

    /**
     * Every exit reports RESULT_OK, whichever path closed the screen.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Request code 1000 is the LoginActivity launch from the change-phone row. A successful change
     * closes this screen too; cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1000:
                finish();
                break;
        }
    }

    @OnClick({R.id.ll_push, R.id.ll_clear_user})
    public void onBindClick(View view) {
        switch (view.getId()) {
            case R.id.ll_push:
                startActivity(new Intent(this, PermissionActivity.class));
                break;
            case R.id.ll_clear_user: {
                String username = CurrentUser.getUserName();
                // The channel info concatenated with the current user name is signed, and the
                // signature is passed as the sn query parameter of the cancel-account page.
                String str_sn = SignUtil.sign(MoreActivity.this, AppUtils.getChannelInfo(MoreActivity.this) + username);
                String url = DataLoader.getServerURL() + "/h5pages/H5pages/cancelAccountPer?sn=" + str_sn;
                startActivity(new Intent(MoreActivity.this, SimpleWebViewActivity.class)
                        .putExtra("url", url));
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_change_phone) {

            startActivityForResult(new Intent(this, LoginActivity.class), 1000);

        } else if (id == R.id.btn_logout) {

            // LoginHelper.logout runs synchronously on the main thread, so the dialog is dismissed
            // right after it returns.
            loadingDialog.showDialog();
            LoginHelper.logout(MoreActivity.this);
            loadingDialog.dismissDialog();
            showError("退出成功");
            logoutButton.setVisibility(View.GONE);
            finish();

        } else if (id == R.id.ll_clean_cache) {

            // Clearing runs in the background, but the label is set to 0.00M at once without
            // waiting for it to complete.
            Runnable task = new ClearCacheTask();
            ThreadUtils.execute(task);
            cacheSizeText.setText("0.00M");

        } else if (id == R.id.ll_self_set) {

            Intent i = new Intent(MoreActivity.this, SimpleWebViewActivity.class);
            i.putExtra("url", DataLoader.getOnlineInfo().personalConfigLink);
            startActivity(i);

        } else if (id == R.id.ll_do_switch) {

            // The label shows the server being switched to, and the flag is flipped afterwards to
            // match. The registration preference is reset so LoginActivity registers the device
            // again against the new server before its next code request.
            if (DataLoader.isFormalServer) {
                DataLoader.swichToAffairOrTestServer(true);
                serverText.setText("测试服务器");
            } else {
                DataLoader.swichToAffairOrTestServer(false);
                serverText.setText("正式服务器");
            }
            DataLoader.isFormalServer = !DataLoader.isFormalServer;
            DataLoader.getInstance(this).save(MoreActivity.this, "isRegisterDeviceId", "false");

        } else if (id == com.caltevio.activity.R.id.icon1) {

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        // Binding must precede onStart, which reads llClearUser.
        ButterKnife.bind(this);
        setTitleBar("设置", R.drawable.left_arrow, 0);
        findViewById(com.caltevio.activity.R.id.icon1).setOnClickListener(this);

        LinearLayout llChangePhone = (LinearLayout) findViewById(R.id.ll_change_phone);

        if (isLoggedIn()) {
            TextView username = (TextView) findViewById(R.id.tv_phone_number);
            username.setText(CurrentUser.getUserName());

            llChangePhone.setVisibility(View.VISIBLE);
            llChangePhone.setOnClickListener(this);
            findViewById(R.id.login_line).setVisibility(View.VISIBLE);

        } else {
            llChangePhone.setVisibility(View.GONE);
            findViewById(R.id.login_line).setVisibility(View.GONE);
        }

        findViewById(R.id.ll_clean_cache).setOnClickListener(this);

        // The personalization row appears only when the online config provides a link. Showing it
        // also calls ensurePersonalizedPush.
        if (!TextUtils.isEmpty(DataLoader.getOnlineInfo().personalConfigLink)) {
            AppPrefs.PushPrefs.ensurePersonalizedPush();
            findViewById(R.id.ll_self_set).setOnClickListener(this);
        } else {
            findViewById(R.id.ll_self_set).setVisibility(View.GONE);
        }

        logoutButton = (Button) findViewById(R.id.btn_logout);

        cacheSizeText = (TextView) findViewById(R.id.tv_cache_szie);

        logoutButton.setOnClickListener(this);

        findViewById(R.id.ll_do_switch).setOnClickListener(this);

        serverText = (TextView) findViewById(R.id.tv_current_server);
        // The server switch is shown only for the "fortest" channel; elsewhere its layout keeps
        // the default visibility.
        if (AppUtils.getChannel(this).equals("fortest")) {
            findViewById(R.id.ll_switch_server).setVisibility(View.VISIBLE);
            serverText.setText(DataLoader.isFormalServer ? "正式服务器" : "测试服务器");
        }

        // The size is computed off the main thread and posted back as a string without a unit; the
        // handler appends "M".
        Runnable sizeTask = new CacheSizeTask();
        ThreadUtils.execute(sizeTask);

        loadingDialog = new LoadingDialog(this);
    }

    Handler cacheHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A size result that arrives while the activity is finishing is ignored, and onDestroy
            // removes any size message still queued.
            if (isFinishing()) return;

            if (msg.what == MSG_CACHE_SIZE) {
                String size = (String) msg.obj;
                cacheSizeText.setText(size + "M");
            }
        }
    };

    @Override
    protected void onDestroy() {

        cacheHandler.removeMessages(MSG_CACHE_SIZE);

        super.onDestroy();
    }

    /**
     * Visibility is re-applied on every start, so returning from a login or a logout updates the
     * logout button and the cancel-account row.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isLoggedIn()) {
            logoutButton.setVisibility(View.GONE);
            llClearUser.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
            llClearUser.setVisibility(View.VISIBLE);
        }
    }

    class CacheSizeTask implements Runnable {

        public void run() {

            String cacheSize = FileUtil.getCacheSize();

            cacheHandler.obtainMessage(MSG_CACHE_SIZE, cacheSize).sendToTarget();
        }
    }

    class ClearCacheTask implements Runnable {

        public void run() {
            FileUtil.clearCache(MoreActivity.this);
        }
    }
}
