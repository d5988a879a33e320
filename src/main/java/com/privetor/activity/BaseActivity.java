/*
 * Gives each activity a shared base: lifecycle logging, registration with AppManager, a
 * DataLoader, and cleanup in onDestroy of the coroutine scope, subscriptions, handler messages and
 * HTTP calls owned by the activity. Feedback helpers use a NetHintView when the layout has one at
 * net_hint, and otherwise a LoadingDialog built on first use. Starting a login screen for a result
 * sets a flag, so the next onStart runs LoginHelper.postLoginAction once. getResources pins the
 * font scale to 1, and the title-bar helpers fill a shared title and two icon buttons.
 */
package com.privetor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.privetor.component.LoadingDialog;
import com.caltevio.component.NetHintView;
import com.privetor.data.DataLoader;
import com.privetor.util.AppManager;
import com.privetor.util.AppUtils;
import com.privetor.util.ToastUtils;
import com.privetor.application.Car300Application;
import com.ralrevel.toc.helper.LoginHelper;
import com.ralrevel.toc.helper.CurrentUser;
import com.umeng.socialize.UMShareAPI;

import app.net.HttpClient;
import app.extensions.CoroutineScopeExtensionsKt;
import app.extensions.SubscriptionExtensionsKt;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, ActivityCallback {


    /**
     * Taken from the fromNotify extra only when it is non-empty, otherwise null. The value notify
     * makes onDestroy open NaviActivity.
     */
    protected String notifySource;
    /**
     * Left for subclasses to create; onDestroy drops all its pending callbacks and messages, since
     * a null token matches every one.
     */
    protected Handler handler;
    private ActivityResultCallback activityResultCallback;
    protected DataLoader dataLoader = null;
    /**
     * Set by startActivityForResult when the target is the login activity, and cleared by onStart
     * once it has run the post-login action.
     */
    private boolean needRefresh = false;


    protected void logDebug(String text) {
        Log.d(getClass().getSimpleName(), text);
    }

    protected void logError(String text) {
        Log.e(getClass().getSimpleName(), text);
    }

    protected void logInfo(String text) {
        Log.i(getClass().getSimpleName(), text);
    }


    @Deprecated
    public void login() {
        loginForResult(1000);
    }

    @Deprecated
    public void loginForResult(int requestCode, ActivityResultCallback activityResultCallback) {
        String userName = CurrentUser.getUserName();
        this.activityResultCallback = activityResultCallback;
        if (userName.isEmpty()) {
            Intent intent = LoginHelper.INSTANCE.buildLoginIntent(this);
            startActivityForResult(intent, requestCode);
        }
    }

    @Deprecated
    public void loginForResult(int requestCode) {
        // Passes the callback already stored, so one set by an earlier call stays in place.
        loginForResult(requestCode, activityResultCallback);
    }

    protected void showToastWithDuration(String message, int duration) {
        ToastUtils.showToast(this, message, duration);
    }

    protected void showToastMessage(String message) {
        ToastUtils.showMessage(this, message);
    }

    protected void showToastRes(int messageId) {
        ToastUtils.showMessageRes(this,messageId);
    }

    @Override
    public void showToast(String message){
        View view=findViewById(com.caltevio.activity.R.id.net_hint);
        if(view instanceof NetHintView){
            ((NetHintView)view).showMessage(message);
        }else{
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.setMessage(message);
            loadingDialog.showDialog();
        }
    }

    @Override
    public void showLoading(){
        View view=findViewById(com.caltevio.activity.R.id.net_hint);
        if(view instanceof NetHintView){
            ((NetHintView)view).reset();
        }
    }


    @Override
    public void hideLoading(){
        View view=findViewById(com.caltevio.activity.R.id.net_hint);
        if(view instanceof NetHintView){
            view.setVisibility(View.GONE);
        }else{
            if (loadingDialog != null)
                loadingDialog.dismissDialog();
        }
    }

    @Override
    public void showError(String message){
        ToastUtils.showToastText(this, message);
    }

    @Override
    public void dismissDialog(){
        View view=findViewById(com.caltevio.activity.R.id.net_hint);
        if(view instanceof NetHintView){
            ((NetHintView)view).showLoading();
        }else{
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.setMessage("加载中");
            loadingDialog.showDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stored callback runs only for request code 24000 with RESULT_OK. Every result,
        // matched or not, is still passed to UMShareAPI and to the superclass.
        if (requestCode == 24000 && resultCode == RESULT_OK) {
            if (activityResultCallback != null) {
                activityResultCallback.onResult(data);
            }
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("onCreate");
        AppManager.addActivity(this);
        dataLoader = DataLoader.getInstance(this);

        // Kept for onDestroy, which compares it with notify.
        if (AppUtils.isNotEmpty(getIntent().getStringExtra("fromNotify"))) {
            notifySource = getIntent().getStringExtra("fromNotify");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops work tied to this activity, so nothing it started keeps running after it is
        // destroyed.
        CoroutineScopeExtensionsKt.cancelActivityScope(this);
        SubscriptionExtensionsKt.unSubscribeActivity(this);

        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        AppManager.removeActivity(this);
        HttpClient.cancelByOwner(this);
        logDebug("onDestroy");

        // An activity opened from a notification starts NaviActivity as it is destroyed.
        if ("notify".equals(notifySource)) {
            startActivity(new Intent(this, NaviActivity.class));
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        logDebug("onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        logDebug("onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        logDebug("onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        logDebug("onStart");
        // onStart runs again when a login screen started for a result closes, and that is when the
        // post-login action fires, once.
        if (needRefresh) {
            LoginHelper.postLoginAction();
            needRefresh = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        logDebug("onStop");
        // Closes a loading dialog left open once the activity is no longer visible.
        if (loadingDialog != null)
            loadingDialog.dismissDialog();
    }

    protected void logFlow(String text) {
        Log.i("===>>", text);
    }

    protected void setPageTitle(int titleId) {
        // Requires a view with id title; without one this throws.
        TextView tvTitle = (TextView) this.findViewById(butterknife.R.id.title);
        tvTitle.setText(titleId);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Activity's two-argument startActivityForResult calls this overload, so each start for a
        // result comes here. needRefresh is overwritten every time: a login target sets it and any
        // other explicit target clears it. An intent without a component leaves it as it was.
        super.startActivityForResult(intent, requestCode, options);
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return;
        }
        needRefresh = LoginHelper.INSTANCE.isLoginActivity(componentName.getClassName());
    }

    public void setPageTitle(String title) {
        TextView tvTitle = (TextView) this.findViewById(butterknife.R.id.title);
        tvTitle.setText(title);
    }

    public void setTitleBar(int titleResId, int button1ResId, int button2ResId) {
        configureTitleBar(null, titleResId, button1ResId, button2ResId);
    }

    public void setTitleBar(String title, int button1ResId, int button2ResId) {
        configureTitleBar(title, 0, button1ResId, button2ResId);
    }

    protected void configureTitleBar(String title, int titleResId, int button1ResId, int button2ResId) {
        // A non-null title wins over titleResId, which is used only when positive; with neither,
        // the old text stays. Both icons lose their click listeners. Each becomes visible with the
        // given image for a positive id, and otherwise turns INVISIBLE but keeps its space. icon1
        // and icon2 must exist as ImageButtons. Example: setTitleBar(titleId, iconId, 0) shows
        // only icon1.
        TextView tvTitle = (TextView) this.findViewById(butterknife.R.id.title);
        if (tvTitle != null) {
            tvTitle.setCompoundDrawables(null, null, null, null);
            if (title != null) {
                tvTitle.setText(title);
            } else if (titleResId > 0) {
                tvTitle.setText(titleResId);
            }
        }
        ImageButton ib = (ImageButton) this.findViewById(com.caltevio.activity.R.id.icon1);
        ib.setOnClickListener(null);
        if (button1ResId > 0) {
            ib.setImageResource(button1ResId);
            ib.setVisibility(View.VISIBLE);

        } else {
            ib.setVisibility(View.INVISIBLE);
        }

        ib = (ImageButton) this.findViewById(com.caltevio.activity.R.id.icon2);
        ib.setOnClickListener(null);
        if (button2ResId > 0) {
            ib.setImageResource(button2ResId);
            ib.setVisibility(View.VISIBLE);
        } else {
            ib.setVisibility(View.INVISIBLE);
        }
    }


    public Car300Application getCar300App() {
        return (Car300Application) getApplication();
    }


    protected boolean isLoggedIn() {
        // Checks only whether the application holds a device id, not whether a user name is
        // stored.
        return getCar300App().hasDeviceId();
    }

    /** Logged in when a user name is stored (LoginHelper). */
    protected boolean isLogin() {
        return LoginHelper.isLoggedIn();
    }

    /** The stored ids of the logged-in user. */
    public CurrentUser getUserInfo() {
        return CurrentUser.INSTANCE;
    }

    /** Opens the login screen; its result comes back to onActivityResult under requestCode. */
    protected void startLogin(int requestCode) {
        startActivityForResult(LoginHelper.INSTANCE.buildLoginIntent(this), requestCode);
    }

    /**
     * Shows the loading dialog with message until the caller dismisses it. It opens at once
     * whatever expectedMillis says, so an answer that comes sooner still finds it open to close.
     */
    protected void showLoading(String message, int expectedMillis) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.showDialog();
    }

    protected void toast(String message) {
        ToastUtils.showToastText(this, message);
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Built on first use by the helpers that show it and may still be null, so the hide paths
     * check it.
     */
    protected LoadingDialog loadingDialog;

    public interface ActivityResultCallback {
        void onResult(Intent data);
    }

    @Override
    public Resources getResources() {
        // Runs on every resource lookup. It sets scaledDensity to density (API 17 and up) and
        // fontScale to 1.0, so sp sizes render like dp whatever the system font size. Example:
        // density 3.0 with fontScale 1.3 gives scaledDensity 3.9, which is set to 3.0, so 14sp
        // draws 42 pixels instead of about 55. updateConfiguration runs only while fontScale
        // differs from 1.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float scaledDensity = metrics.scaledDensity;
        float density = metrics.density;
        if (scaledDensity != density) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                metrics.scaledDensity = density;
            }
        }
        if (configuration.fontScale != 1.0F) {
            configuration.fontScale = 1.0F;
            resources.updateConfiguration(configuration, metrics);
        }
        return resources;
    }

    /** The page's name for analytics: the title unless the screen names itself. */
    public String getPageName() {
        return getTitleText();
    }

    private String cachedTitle;

    public String getTitleText() {
        // The title view is read until it gives non-empty text, and with no title view the local
        // class name is used. After that the cached value is returned, so later title changes are
        // not reflected.
        if (!AppUtils.isNotEmpty(cachedTitle)) {
            TextView titleTextView = (TextView) this.findViewById(butterknife.R.id.title);
            if (titleTextView == null) {
                cachedTitle = getLocalClassName();
            } else {
                cachedTitle = titleTextView.getText().toString();
            }
        }
        return cachedTitle;
    }
}
