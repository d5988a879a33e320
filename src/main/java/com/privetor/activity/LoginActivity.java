/*
 * Drives a phone-plus-SMS-code screen that either logs a user in or changes the bound phone
 * number, depending on whether the application reports hasDeviceId. Button clicks validate input
 * and start network work on background threads. The workers report back through messageHandler,
 * which dismisses the loading dialog, shows the outcome and finishes the activity after a
 * successful result. A two-minute LoginCountDownTimer throttles code requests: it records the
 * remaining time in remainingMillis and relabels the get-code view. Before any code request, the
 * device is registered once, tracked by the "isRegisterDeviceId" preference.
 */
package com.privetor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privetor.component.HintFocusListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.SearchEditorActionListener;
import com.privetor.component.TextChangeWatcher;
import com.privetor.data.DataLoader;
import com.privetor.data.RestResult;
import com.privetor.util.AppUtils;
import com.privetor.util.ThreadUtils;
import com.privetor.util.UiUtils;
import com.ralrevel.basic_utils.NetworkUtils;
import com.privetor.application.Car300Application;
import com.ralrevel.toc.helper.AppInitializer;
import com.ralrevel.toc.helper.LoginHelper;
import com.ralrevel.toc.helper.PushTagHelper;
import com.ralrevel.toc.helper.StyledTextBuilder;

import app.ui.misc.LinkSpan;

import java.lang.ref.WeakReference;

public class LoginActivity extends NoFragmentActivity {
    private EditText codeInput;
    private EditText phoneInput;
    private Button loginButton;
    private TextView codeText;
    /**
     * 2 * 60 * 1000 = 120000 ms total with a tick every 1000 ms, so the label counts down from
     * about 119 seconds. The timer is created with the activity but only usable after bindActivity
     * runs in initViews.
     */
    private LoginCountDownTimer countDownTimer = new LoginCountDownTimer(2 * 60 * 1000, 1000);
    /**
     * Zero means no countdown is running. onTick keeps it updated and resetCountdown clears it
     * when the timer finishes; onGetCodeClick and initViews read it to decide whether the get-code
     * view may be clicked.
     */
    private long remainingMillis = 0L;

    private static final int MSG_LOGIN_SUCCESS = 1;
    private static final int MSG_LOGIN_FAILED_TEXT = 2;
    private static final int MSG_REQUEST_FAILED = 3;
    private static final int MSG_CHANGE_PHONE_SUCCESS = 4;
    private static final int MSG_VOICE_SENT = 5;
    private static final int MSG_CODE_SENT = 6;
    private static final int MSG_SET_PHONE_NUMBER = 7;
    private TextView rightText;
    private boolean isModifyMode;
    private View voiceLayout;
    private CheckBox agreeCheck;
    private TextView protocolText;

    /**
     * Lets the static timer class reach the view; it returns null until initViews has assigned
     * codeText.
     */
    private TextView getCodeText() {
        return codeText;
    }

    /**
     * Does nothing while a countdown runs, so the view stays disabled until onFinish. Otherwise it
     * enables or greys out the get-code view depending on whether the trimmed phone text passes
     * AppUtils.isMobilePhone.
     */
    private void onGetCodeClick() {
        if (remainingMillis != 0) {
            return;
        }
        String phone = phoneInput.getText().toString().trim();
        if (AppUtils.isMobilePhone(phone)) {
            enableGetCodeButton();
        } else {
            disableGetCodeButton();
        }
    }

    /**
     * Called from LoginCountDownTimer.onFinish so that onGetCodeClick may re-enable the button.
     */
    private void resetCountdown() {
        remainingMillis = 0;
    }

    // 发送登录验证码
    private void sendVerificationCode() {
        // Runs on a plain thread and reads the phone field at run time, not at click time. Both
        // outcomes carry the server text in msg.obj; a failure goes to MSG_REQUEST_FAILED, which
        // also stops the countdown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataLoader.Result result = dataLoader.getVerificationCode(phoneInput.getText().toString().trim(), isModifyMode);
                Message msg = new Message();
                msg.obj = result.msg;
                if (!result.success) {
                    msg.what = MSG_REQUEST_FAILED;
                    messageHandler.sendMessage(msg);
                } else {
                    msg.what = MSG_CODE_SENT;
                    messageHandler.sendMessage(msg);
                }

            }
        }).start();
    }

    private void disableGetCodeButton() {
        codeText.setClickable(false);
        codeText.setTextColor(getResources().getColor(R.color.text4));
    }

    private void enableGetCodeButton() {
        this.codeText.setClickable(true);
        this.codeText.setTextColor(getResources().getColor(R.color.yellow_ff9702));
    }

    /**
     * Registers the device first and only then requests a voice or SMS code. A failed registration
     * posts a fixed network error as MSG_REQUEST_FAILED, which ends the countdown so the user can
     * retry at once.
     */
    private void registerDeviceThen(boolean isVoice) {
        dataLoader.registerDevice(this, success -> {
            if (success) {
                if (isVoice)
                    sendVoiceCode();
                else
                    sendVerificationCode();
            } else {
                messageHandler.obtainMessage(MSG_REQUEST_FAILED, "网络开小差了，请检查网络！").sendToTarget();
            }
        });
    }

    /**
     * 提交登录
     */
    private void submitLogin() {
        String phoneStr = phoneInput.getText().toString().trim();
        String codeStr = codeInput.getText().toString().trim();
        // The checks run in order: phone length, code length, agreement box, network; only the
        // first failing check is reported. A ten-character phone entry stops here and shakes the
        // phone field. Length alone is checked, so a longer entry passes this step.
        if (phoneStr.length() < 11) {
            showError("请输入正确手机号");
            UiUtils.shakeView(phoneInput);
            return;
        }
        if (codeStr.length() < 6) {
            showError("请输入正确验证码");
            UiUtils.shakeView(codeInput);
            return;
        }

        if (!agreeCheck.isChecked()) {
            showError("请勾选同意协议");
            return;
        }


        if (!NetworkUtils.INSTANCE.isNetworkConnected()) {
            showError("似乎与网络断开连接，请检查您的网络状态与设置");
            return;
        }

        // The dialog stays up until the worker posts a message, because every handled message
        // dismisses it.
        loadingDialog.showDialog();
        // This uses the same condition that initViews uses to set isModifyMode, so the task
        // matches the title and button text shown.
        if (!((Car300Application) getApplication()).hasDeviceId()) {
            ThreadUtils.execute(new LoginTask(phoneStr, codeStr));
        } else {
            ThreadUtils.execute(new ChangePhoneTask(phoneStr, codeStr));
        }
    }

    /**
     * Logs in by code off the UI thread. On success it saves the returned user id, zhuge_id, phone
     * and common_id through LoginHelper before posting success, so the stored login exists by the
     * time the handler finishes the activity.
     */
    class LoginTask implements Runnable {
        String phone;
        String code;

        LoginTask(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }

        public void run() {
            DataLoader.Result result = dataLoader.loginByCode(phone, code);
            if (result.success) {
                LoginHelper.saveLoginInfo(LoginActivity.this, String.valueOf(result.userId), result.zhuge_id, phone, result.common_id);
                messageHandler.obtainMessage(MSG_LOGIN_SUCCESS).sendToTarget();
            } else {
                messageHandler.obtainMessage(MSG_LOGIN_FAILED_TEXT, result.msg).sendToTarget();
            }
        }
    }

    /**
     * Changes the account phone number. On success it stores username, commonId and zhugeId and
     * registers the push alias before posting MSG_CHANGE_PHONE_SUCCESS. A failure reuses the
     * login-failure message path.
     */
    class ChangePhoneTask implements Runnable {
        String phone;
        String code;

        ChangePhoneTask(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }

        public void run() {
            DataLoader.Result result = dataLoader.changeUserMobile(phone, code);
            if (result.success) {
                dataLoader.save(LoginActivity.this, "username", phone);
                dataLoader.save(LoginActivity.this, "commonId", result.common_id);
                dataLoader.save(LoginActivity.this, "zhugeId", result.zhuge_id);
                PushTagHelper.registerPushAlias(LoginActivity.this);
                messageHandler.obtainMessage(MSG_CHANGE_PHONE_SUCCESS).sendToTarget();
            } else {
                messageHandler.obtainMessage(MSG_LOGIN_FAILED_TEXT, result.msg).sendToTarget();
            }
        }
    }

    private void setRemainingMillis(long remainingMillis) {
        this.remainingMillis = remainingMillis;
    }

    /**
     * The workers, registration callback, text watchers and editor-action listener all post here,
     * so every UI update happens on the main thread.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after finishing has begun are dropped. This includes late
            // network results that follow a delayed success finish.
            if (isFinishing()) return;
            loadingDialog.dismissDialog();
            String text;
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    LoginActivity.this.showError("登录成功");
                    LoginActivity.this.setResult(Activity.RESULT_OK, new Intent());
                    finishWithSuccess();
                    break;
                case MSG_REQUEST_FAILED:
                    try {
                        if (msg.obj != null && !AppUtils.isBlank(msg.obj.toString())) {
                            LoginActivity.this.showError(msg.obj.toString());
                        }
                    } catch (Exception e) {
                    }
                    // Calling onFinish directly cancels the countdown and restores the retry label
                    // so another code can be requested immediately.
                    countDownTimer.onFinish();
                    // fall through
                case MSG_LOGIN_FAILED_TEXT:
                    text = (String) msg.obj;
                    LoginActivity.this.showError(text);
                    break;
                case MSG_CHANGE_PHONE_SUCCESS:
                    AppInitializer.initZhugeAnalysis();
                    showError("修改手机号码成功！");
                    setResult(Activity.RESULT_OK);
                    finishWithSuccess();
                    break;
                case MSG_VOICE_SENT:
                    showError("发送成功,您将接收到来电");
                    break;
                case MSG_CODE_SENT:
                    try {
                        if (msg.obj != null && !AppUtils.isBlank(msg.obj.toString())) {
                            LoginActivity.this.showError(msg.obj.toString());
                        }
                    } catch (Exception e) {
                    }
                    break;
                case MSG_SET_PHONE_NUMBER:
                    Bundle bundle = msg.getData();
                    LoginActivity.this.codeInput.setText(bundle.getString("number"));
                    break;
                // These two codes are not among the named constants. They map to onGetCodeClick
                // and submitLogin, and they also dismiss the loading dialog like every other
                // message.
                case 40:
                    onGetCodeClick();
                    break;
                case 41:
                    submitLogin();
                    break;
            }
        }
    };

    /**
     * Stopping the timer first resets the code button. The finish is posted with a one-second
     * delay rather than run at once; onDestroy clears it from the handler.
     */
    protected void finishWithSuccess() {
        countDownTimer.onFinish();
        messageHandler.postDelayed(LoginActivity.this::finish, 1000);
    }

    /**
     * Uses the ThreadUtils executor rather than a new thread. Success only shows a toast and
     * leaves the countdown running.
     */
    private void sendVoiceCode() {
        ThreadUtils.execute(new Runnable() {
            public void run() {
                RestResult result = dataLoader.getLoginCodeByVoice(phoneInput.getText().toString().trim(), isModifyMode);
                if (!result.isSuccess()) {
                    messageHandler.obtainMessage(MSG_REQUEST_FAILED, result.getMessage()).sendToTarget();
                } else {
                    messageHandler.sendEmptyMessage(MSG_VOICE_SENT);
                }
            }
        });
    }

    public void initViews() {
        // The agreement box always starts unchecked, so each visit needs a new tap before
        // submitLogin will proceed. The surrounding fl_check area toggles it through onClick.
        agreeCheck = findViewById(com.kwad.sdk.R.id.checkbox);
        agreeCheck.setChecked(false);
        findViewById(com.caltevio.activity.R.id.fl_check).setOnClickListener(this);

        loginButton = findViewById(R.id.login_button);
        protocolText = findViewById(R.id.service_protocal);

        new StyledTextBuilder()
                .appendText("已阅读并同意以下协议")
                .appendSpan("《隐私政策》", new LinkSpan(this, DataLoader.getServerURL() + "/h5pages/H5pages/cappPrivacyPolicy", null))
                .appendSpan("《用户协议》", new LinkSpan(this, DataLoader.getServerURL() + "/h5pages/H5pages/cappUserAgreement", null))
                .applyToWithLinks(protocolText);

        // Removes the tint drawn behind a link span when it is tapped.
        protocolText.setHighlightColor(Color.TRANSPARENT);

        loginButton.setOnClickListener(this);
        phoneInput = findViewById(R.id.user_phonenumber);
        phoneInput.addTextChangedListener(new TextChangeWatcher(messageHandler));
        phoneInput.setOnFocusChangeListener(new HintFocusListener());
        codeInput = findViewById(R.id.verification_code);
        codeInput.addTextChangedListener(new TextChangeWatcher(messageHandler));
        codeInput.setOnEditorActionListener(new SearchEditorActionListener(messageHandler));
        codeInput.setOnFocusChangeListener(new HintFocusListener());

        // 一键登录入口
        rightText = this.findViewById(com.caltevio.activity.R.id.tv_right);
        rightText.setText("一键登录");
        rightText.setOnClickListener(this);
        Car300Application application = (Car300Application) getApplication();
        Intent intent = getIntent();
        String phone = intent.getStringExtra("phone");
        // The flash-login entry defaults to visible. The extra is only consulted in login mode;
        // modify mode always hides it.
        boolean isShowFlashLogin = intent.getBooleanExtra("hasRight", true);
        if (phone != null) {
            phoneInput.setText(phone);
        }
        if (!application.hasDeviceId()) {
            isModifyMode = false;
            setTitleBar("欢迎登录", R.drawable.left_arrow, 0);
            loginButton.setText("登录");
            codeInput.setImeActionLabel("登录", EditorInfo.IME_ACTION_GO);
            if (isShowFlashLogin) {
                rightText.setVisibility(View.VISIBLE);
            } else {
                rightText.setVisibility(View.GONE);
            }
        } else {
            isModifyMode = true;
            setTitleBar("修改手机号码", R.drawable.left_arrow, 0);
            loginButton.setText("确认修改");
            codeInput.setImeActionLabel("修改", EditorInfo.IME_ACTION_GO);
            rightText.setVisibility(View.GONE);// 本界面不显示"一键登录"按钮
        }
        voiceLayout = findViewById(R.id.ll_voice);
        findViewById(R.id.tv_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isMobilePhone(phoneInput.getText().toString().trim())) {
                    showError("手机号不合法");
                    return;
                }
                // The preference is stored as the string "true". Any other value, including the
                // "false" written by MoreActivity's server switch, forces registration before the
                // voice call.
                if (!"true".equals(dataLoader.load(LoginActivity.this, "isRegisterDeviceId", "false"))) {
                    // 注册设备,然后才可以获取验证码
                    registerDeviceThen(true);
                } else {
                    sendVoiceCode();
                }
            }
        });
        codeText = findViewById(R.id.get_vcode);
        codeText.setOnClickListener(this);// 获取验证码

        // Must come after codeText is assigned, because bindActivity reads it through getCodeText;
        // an unbound timer would fail in onTick and onFinish.
        countDownTimer.bindActivity(this);
        // A new activity always starts with remainingMillis at 0, so the get-code view begins
        // clickable.
        if (remainingMillis == 0) {
            codeText.setClickable(true);
        } else {
            codeText.setClickable(false);
        }
        ImageButton leftButton = this.findViewById(com.caltevio.activity.R.id.icon1);
        leftButton.setClickable(true);
        leftButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("登录中");
        loadingDialog.setCancelable(false);
    }

    /**
     * Every finish that goes through this override first reports the result to LoginHelper. The
     * flash-login hand-off bypasses it by calling super.finish directly.
     */
    @Override
    public void finish() {
        LoginHelper.INSTANCE.onLoginResult(this);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_button) {
            submitLogin();
        } else if (id == R.id.get_vcode) {
            String phone = phoneInput.getText().toString().trim();
            if (phone.isEmpty()) {
                showError("请输入手机号");
                return;
            }
            // For example, an 8-digit entry produces a message saying 3 digits are missing.
            // Entries of 11 or more characters pass.
            if (11 - phone.length() > 0) {
                showError("手机号码少" + (11 - phone.length()) + "位");
                return;
            }
            // The countdown starts before the request is sent. If the request fails,
            // MSG_REQUEST_FAILED calls onFinish to undo it.
            disableGetCodeButton();
            phoneInput.clearFocus();
            codeInput.requestFocus();
            countDownTimer.start();
            if (!"true".equals(dataLoader.load(LoginActivity.this, "isRegisterDeviceId", "false"))) {
                // 注册设备,然后才可以获取验证码
                registerDeviceThen(false);
            } else {
                sendVerificationCode();
            }
        } else if (id == com.caltevio.activity.R.id.icon1) {
            finish();
        } else if (id == com.caltevio.activity.R.id.tv_right) {
            startActivity(LoginHelper.INSTANCE.buildFlashLoginIntent(LoginActivity.this));

            // Skipping the override means LoginHelper.onLoginResult is not triggered when control
            // passes to the flash-login screen.
            LoginActivity.super.finish();// 不能调用派生类的"finish"
        } else if (id == com.caltevio.activity.R.id.fl_check) {
            agreeCheck.setChecked(!agreeCheck.isChecked());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_content);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages, including the delayed finish posted by finishWithSuccess, so
        // nothing touches the views after destruction.
        messageHandler.removeCallbacksAndMessages(null);
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Static, with weak references to the activity and the code view, so a running countdown does
     * not keep a destroyed activity reachable. A cleared activity reference makes both callbacks
     * return early.
     */
    private static final class LoginCountDownTimer extends CountDownTimer {

        private WeakReference<LoginActivity> activityRef;
        private WeakReference<TextView> textRef;

        public LoginCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void bindActivity(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
            textRef = new WeakReference<>(activity.getCodeText());
        }

        @Override
        public void onFinish() {
            // cancel() comes first because the activity also calls onFinish directly to stop a
            // running countdown; without it, further ticks would overwrite the retry label.
            cancel();
            LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.resetCountdown();
            TextView code = textRef.get();
            if (code != null) {
                code.setText("重新获取");
                code.setClickable(true);
                code.setTextColor(activity.getResources().getColor(R.color.yellow_ff9702));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.setRemainingMillis(millisUntilFinished);
            // Integer division truncates, so 104999 ms shows as 104 seconds.
            long seconds = millisUntilFinished / 1000;
            TextView code = textRef.get();
            if (code != null) {
                code.setText(seconds + "秒后再试");
            }
            // With a 120-second countdown this comes about 15 seconds after the code request, and
            // it reveals the voice-code option. The layout then stays visible.
            if (seconds == 105) {
                activity.voiceLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
