/*
 * Runs the phone-number sign-in screen, which turns into a change-number screen when the app
 * session already reports a logged-in user. initViews wires up the inputs and buttons. Tapping
 * get-code starts a two-minute VerifyCountDownTimer and requests an SMS code, and the voice link
 * requests a call; both first register the device when the stored flag is not "true". Submitting
 * hands the phone and code to LoginTask or ChangeMobileTask on a worker, and each background
 * result comes back as a Message to the shared handler, which updates the UI on the main thread.
 * The timer, the handler and countdownMillis together decide when the get-code button can be
 * tapped again.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrevel.toc.module.login.AutoLoginActivity;
import com.caltevio.activity.webview.SimpleWebViewActivity;
import com.caltevio.application.AppSession;
import com.caltevio.application.Car300Application;
import com.caltevio.event.AppEvents;
import com.caltevio.component.EditorActionHandler;
import com.caltevio.component.FocusChangeHelper;
import com.caltevio.component.InputWatcher;
import com.caltevio.component.LoadingDialog;
import com.caltevio.data.DataLoader;
import com.caltevio.data.RestResult;
import com.caltevio.util.SessionSaver;
import com.caltevio.util.StringUtils;
import com.caltevio.util.TaskExecutor;
import com.caltevio.util.ViewUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Message codes the handler switches on; worker threads post them so that every UI change runs
	 * on the main thread.
	 */
	private static final int MSG_LOGIN_OK = 1; // 登录成功
	private static final int MSG_SHOW_TEXT = 2; // 显示提示消息
	private static final int MSG_ERROR = 3; // 错误消息
	private static final int MSG_PASSWORD_CHANGED = 4; // 手机号码已更改
	private static final int MSG_VOICE_SENT = 5; // 已发送语音验证码
	private static final int MSG_CODE_SENT = 6; // 发送验证码成功
	private static final int MSG_FILL_NUMBER = 7; // 提取手机上的验证码

	private CheckBox agreeCheckBox;
	private Button loginButton;// 登录按钮
	private TextView protocolText;// 协议文字
	private EditText phoneInput;// 手机号
	private EditText codeInput;// 验证码
	private View voiceLayout;// 语音
	private TextView getCodeView;// 获取验证码按钮
	/**
	 * Set once in initViews from the login state and passed to both code requests, so the server
	 * can tell a login code from a change-number code.
	 */
	private boolean changingPhone;// 是否是修改手机号
	/**
	 * Runs for 120000 ms (2 * 60 * 1000) and ticks every 1000 ms; its callbacks reach this
	 * activity only through the weak references set in bindActivity.
	 */
	private VerifyCountDownTimer countDownTimer = new VerifyCountDownTimer(2 * 60 * 1000, 1000);// 获取验证码按钮计时器
	/**
	 * Zero means no countdown is running; onTick writes the remaining time here and onFinish
	 * resets it, and updateGetCodeButton leaves the button alone while it is non-zero.
	 */
	private long countdownMillis = 0;// 剩余毫秒数
	private TextView oneKeyLoginView;// 一键登录
	private HashMap<String, String> extraParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_content);

		// The "map" extra may be absent, leaving this null; the login-success branch treats null
		// and empty alike.
		extraParams = (HashMap<String, String>) getIntent().getSerializableExtra("map");
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the parameters are replaced; the views and the running timer keep their current
		// state.
		extraParams = (HashMap<String, String>) intent.getSerializableExtra("map");
		super.onNewIntent(intent);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Drops queued results and the delayed finish posted by resetLoginDelayed, so nothing
		// reaches a closed screen.
		handler.removeCallbacksAndMessages(null);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages that arrive while the activity is finishing are ignored, including their
			// toasts.
			if (!isFinishing()) {
				// Hidden before every code, so a failure or a success both clear the "登录中" dialog.
				loadingDialog.hideLoading();
				String text = null;
				switch (msg.what) {
				// Codes 41 and 40 have no named constant here; 41 submits the login again and 40
				// refreshes the get-code button's state.
				case 41:
					submitLogin();
					break;
				case MSG_VOICE_SENT:// 语音验证码已发送
					showToast("发送成功,您将接收到来电");
					break;
				case 40:
					updateGetCodeButton();
					break;
				case MSG_CODE_SENT:// 短信验证码已发送
					try {
						// The server message may be blank; only a non-blank one is toasted.
						if (msg.obj != null && !StringUtils.isBlank(msg.obj.toString())) {
							text = msg.obj.toString();
							showToast(msg.obj.toString());
						}
					} catch (Exception e) {
					}
					break;
				case MSG_PASSWORD_CHANGED:// 手机号码已更改
					text = "修改手机号码成功！";
					showToast(text);
					Car300Application application = (Car300Application) Car300Application.getInstance();
					application.initAnalytics();
					setResult(RESULT_OK);
					// Resets the timer and closes the screen one second later.
					resetLoginDelayed();
					break;
				case MSG_LOGIN_OK://登录成功
					text = "登录成功";
					showToast(text);
					EventBus.getDefault().post(AppEvents.EventType.LOGIN_SUCCESSS);
					setResult(RESULT_OK, new Intent());
					application = (Car300Application) Car300Application.getInstance();
					application.initAnalytics();
					// With no carried parameters, AutoLoginActivity also gets "login"="yes" and
					// this screen closes after a delay; otherwise the parameters are saved first
					// and the screen closes at once.
					if (extraParams == null || extraParams.isEmpty()) {
						startActivity(new Intent(LoginActivity.this,AutoLoginActivity.class).putExtra("action", "finish").putExtra("login", "yes"));
						 resetLoginDelayed();
					}else {
						startActivity(new Intent(LoginActivity.this,AutoLoginActivity.class).putExtra("action", "finish"));
						SessionSaver.saveParams(getApplicationContext(), extraParams, true);
						
						// Calling onFinish directly cancels the countdown and clears
						// countdownMillis before the screen closes.
						countDownTimer.onFinish();
						extraParams = null;
						finish();
					}
					break;
				case MSG_ERROR: // 错误提示
					try {
						if (msg.obj != null && !StringUtils.isBlank(msg.obj.toString())) {
							text = msg.obj.toString();
							showToast(text);
						}
					} catch (Exception e) {
					}
					// The timer is reset so the user can ask for a new code at once after a failed
					// request or registration.
					countDownTimer.onFinish();// 重置验证码
					// 继续执行下一分支，再次显示消息
				case MSG_SHOW_TEXT: // 失败提示
					// Shows msg.obj as the failure text; when reached through MSG_ERROR, the same
					// text is toasted a second time.
					text = (String) msg.obj;
					showToast(text);
					break;
				// Fills the code field from the "number" entry in the message's Bundle.
				case MSG_FILL_NUMBER: // 读取短信收到的验证码
					Bundle bundle = msg.getData();
					codeInput.setText(bundle.getString("number"));
					break;

				default:
					break;
				}
			}
		};
	};

	/**
	 * 初始化控件
	 */
	public void initViews() {
		// 同意协议
		agreeCheckBox = (CheckBox) findViewById(com.dranotia.toasty.R.id.checkbox);
		// Agreement starts checked; submitLogin refuses to proceed if the user unchecks it.
		agreeCheckBox.setChecked(true);
		// 登录按钮
		loginButton = (Button) findViewById(R.id.login_button);
		// 服务协议
		protocolText = (TextView) findViewById(R.id.service_protocal);
		protocolText.setText("新用户登录将自动注册，并视为同意");
		// The whole span is clickable and opens the agreement page in the web view; it is appended
		// after the plain sentence.
		SpannableString ss = new SpannableString("《二手车直卖网软件及服务许可协议》");
		ss.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.orange));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				startActivity(new Intent(LoginActivity.this, SimpleWebViewActivity.class).putExtra("url", DataLoader.getInsuranceURL() + "activity/capp_agreement.html"));
			}
		}, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		protocolText.append(ss);
		protocolText.setMovementMethod(LinkMovementMethod.getInstance());
		// Without this, tapping the link leaves a coloured highlight behind it.
		protocolText.setHighlightColor(Color.TRANSPARENT);// 点击后的高亮颜色设为透明
		loginButton.setOnClickListener(this);
		// 电话号码输入框
		phoneInput = (EditText) findViewById(R.id.user_phonenumber);
		// Both inputs are given the shared handler, so their watchers and editor action can post
		// to it.
		phoneInput.addTextChangedListener(new InputWatcher(handler));
		phoneInput.setOnFocusChangeListener(new FocusChangeHelper());
		// 短信验证码
		codeInput = (EditText) findViewById(R.id.verification_code);
		codeInput.addTextChangedListener(new InputWatcher(handler));
		codeInput.setOnEditorActionListener(new EditorActionHandler(handler));
		codeInput.setOnFocusChangeListener(new FocusChangeHelper());
		//一键登录
		oneKeyLoginView = (TextView) findViewById(R.id.tv_onekey_login);
		oneKeyLoginView.setText("一键登录");
		oneKeyLoginView.setOnClickListener(this);
		// 初始化标题
		AppSession application = (AppSession) getApplication();

		String phone = getIntent().getStringExtra("phone");
		// One-key login is shown only in login mode and only when the caller did not pass
		// "hasRight" as false; it defaults to true.
		Boolean hasRight=getIntent().getBooleanExtra("hasRight",true);
		if (phone != null) {
			phoneInput.setText(phone);
		}
		// 登录
		if (!application.isLoggedIn()) {
			changingPhone = false;
			setupTitleBar("欢迎登录", R.drawable.left_arrow, 0);
			loginButton.setText("登录");
			codeInput.setImeActionLabel("登录", EditorInfo.IME_ACTION_GO);
			if (hasRight) {
				oneKeyLoginView.setVisibility(View.VISIBLE);
			} else {
				oneKeyLoginView.setVisibility(View.GONE);
			}
			
		} else {// 修改
			changingPhone = true;
			setupTitleBar("修改手机号码", R.drawable.left_arrow, 0);
			loginButton.setText("确认修改");
			codeInput.setImeActionLabel("修改", EditorInfo.IME_ACTION_GO);
			oneKeyLoginView.setVisibility(View.GONE);
		}
		// 语音验证码
		voiceLayout = findViewById(R.id.ll_voice);
		findViewById(R.id.tv_voice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isMobile(phoneInput.getText().toString().trim())) {
					showToast("手机号不合法");
				} else {
					// The flag is stored as text; anything other than "true", including the
					// "false" default, triggers device registration before the call request.
					boolean isRegisterDevice_id= "true".equals(dataService.load(LoginActivity.this, "isRegisterDeviceId", "false"));
					if (!isRegisterDevice_id) {
						registerDeviceAndRequest(true);
					}else {
						sendVoiceCode();
					}
				}
			}
		});

		getCodeView = (TextView) findViewById(R.id.get_vcode);
		getCodeView.setOnClickListener(this);
		countDownTimer.bindActivity(this);
		// countdownMillis is only non-zero while a countdown runs, so a freshly created screen
		// normally gets a clickable button.
		if (countdownMillis == 0) {
			getCodeView.setClickable(true);
		} else {
			getCodeView.setClickable(false);
		}
		ImageButton mCloseBtn = (ImageButton) findViewById(R.id.back_btn);
		mCloseBtn.setClickable(true);
		mCloseBtn.setOnClickListener(this);

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setLoadingMessage("登录中");
		loadingDialog.setLoadingCancelable(false);
	}

	/**
	 * 语音验证码
	 */
	final void sendVoiceCode() {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String phone = phoneInput.getText().toString().trim();
				// Runs on a worker thread; the result is passed back through the handler as
				// MSG_ERROR with the server message, or MSG_VOICE_SENT.
				RestResult result = dataService.getLoginCodeByVoice(phone, changingPhone);
				if (!result.isSuccess()) {
					handler.obtainMessage(MSG_ERROR, result.getMessage()).sendToTarget();
				} else {
					handler.sendEmptyMessage(MSG_VOICE_SENT);
				}
			}
		});
	}

	/**
	 * 注册设备并获取验证码
	 */
	private void registerDeviceAndRequest(boolean isVoice) {
		// Registration is asynchronous; the callback carries isVoice through so the right code
		// request follows.
		dataService.registerDevice(this, success -> onDeviceRegistered(isVoice, success));//注册设备
	}

	// 设备注册结果：成功则继续请求验证码，失败则提示网络异常
	private void onDeviceRegistered(boolean isVoice, boolean success) {
		// On success the request goes ahead unchanged; on failure MSG_ERROR also resets the
		// countdown that onClick already started.
		if (success) {
			if (isVoice) {
				sendVoiceCode();
			} else {
				requestVerificationCode();
			}
		} else {
			handler.obtainMessage(MSG_ERROR, "网络开小差了，请检查网络！").sendToTarget();
		}
	}

	/**
	 * 更新获取验证码按钮
	 */
	private void updateGetCodeButton() {
		// While a countdown runs, typing never re-enables the button; only a full mobile number
		// does once it reaches zero.
		if (countdownMillis == 0) {
			String phone = phoneInput.getText().toString().trim();
			if (StringUtils.isMobile(phone)) {
				enableGetCodeButton();
			} else {
				disableGetCodeButton();
			}
		}
	}

	// 可用
	private void enableGetCodeButton() {
		getCodeView.setClickable(true);
		getCodeView.setTextColor(getResources().getColor(R.color.yellow_ff9702));
	}

	// 禁用
	private void disableGetCodeButton() {
		getCodeView.setClickable(false);
		getCodeView.setTextColor(getResources().getColor(R.color.text4));
	}

	/**
	 * 登录
	 */
	private void submitLogin() {
		String phone = phoneInput.getText().toString().trim();
		String code = codeInput.getText().toString().trim();
		// These are length checks only: an 11-character phone and a 6-character code pass without
		// further validation here.
		if (phone.length() < 11) {
			showToast("请输入正确手机号");
			ViewUtils.focusInput(phoneInput);
		} else if (code.length() < 6) {
			showToast("请输入正确验证码");
			ViewUtils.focusInput(codeInput);
		} else if (!agreeCheckBox.isChecked()) {
			showToast("请同意用户协议");
		} else {
			loadingDialog.showLoading();
			AppSession application = (AppSession) getApplication();
			// Logged-out users go through LoginTask, and logged-in users change their number with
			// the same inputs.
			boolean loginMode = !application.isLoggedIn();
			TaskExecutor.execute(loginMode ? new LoginTask(phone, code) : new ChangeMobileTask(phone, code));
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login_button){
			submitLogin();
		}else if (id == R.id.get_vcode) {
			// 获取验证码
			String phone = phoneInput.getText().toString().trim();// 输入的手机号
			int phoneNumLen = phone.length();
			if (phone.isEmpty()) {
				showToast("请输入手机号");
			} else if (11 - phoneNumLen > 0) {
				showToast("手机号码少" + (11 - phoneNumLen) + "位");
			} else {
				disableGetCodeButton(); // 暂时由可点击变不可点击
				phoneInput.clearFocus();
				codeInput.requestFocus();
				// The countdown starts before the request, so a failed request relies on MSG_ERROR
				// to stop it.
				countDownTimer.start();
				boolean isRegisterDeviceId = "true".equals(dataService.load(LoginActivity.this, "isRegisterDeviceId", "false"));
				if (!isRegisterDeviceId) {
					registerDeviceAndRequest(false);
				}else {
					requestVerificationCode();// 请求验证码
				}
				
			}
		} else if (id == R.id.back_btn) {
			// When one-key login is offered, leaving this screen also tells AutoLoginActivity to
			// finish.
			if (oneKeyLoginView.getVisibility()==View.VISIBLE) {
				startActivity(new Intent(LoginActivity.this,AutoLoginActivity.class).putExtra("action", "finish"));
			}
			finish();
		} else if (id == R.id.tv_onekey_login) {
			// 一键登录
			startActivity(new Intent(LoginActivity.this, AutoLoginActivity.class));
		}
	}

	/**
	 * 获取短信验证码
	 */
	final void requestVerificationCode() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String phone = phoneInput.getText().toString().trim();
				// Runs on its own thread; result.msg is attached in both cases, so a success
				// message can be toasted too.
				DataLoader.Result result = dataService.getVerificationCode(phone, changingPhone);
				Message msg = new Message();
				msg.obj = result.msg;
				if (!result.success) {
					msg.what = MSG_ERROR;
					handler.sendMessage(msg);
				} else {
					msg.what = MSG_CODE_SENT;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	/*****************************************************************
	 * 获取验证码 计时器
	 ******************************************************************/
	private static final class VerifyCountDownTimer extends CountDownTimer {
		/**
		 * Weak references let the timer outlive the activity without keeping it or its view in
		 * memory.
		 */
		private WeakReference<LoginActivity> activityRef;
		private WeakReference<TextView> viewRef;

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void bindActivity(LoginActivity activity) {
			this.activityRef = new WeakReference<LoginActivity>(activity);
			// Must be called after getCodeView is assigned, or the view reference stays null.
			this.viewRef = new WeakReference<TextView>(activity.getCodeView());
		}

		@Override
		public void onFinish() {
			// Cancels first so that direct calls from the activity also stop any further ticks.
			cancel();
			LoginActivity activity = activityRef.get();
			if (activity != null) {
				activity.resetCountdown();
				TextView view = viewRef.get();
				if (view != null) {
					view.setText("重新获取");
					view.setClickable(true);
					view.setTextColor(activity.getResources().getColor(R.color.yellow_ff9702));
				}
			}

		}

		@Override
		public void onTick(long millisUntilFinished) {
			LoginActivity activity = activityRef.get();
			if (activity != null) {
				activity.setCountdownMillis(millisUntilFinished);
				// Integer division: 104300 ms remaining shows "104秒后再试".
				long second = millisUntilFinished / 1000;
				TextView view = viewRef.get();
				if (view != null) {
					view.setText(second + "秒后再试");
				}
				// Second 105 is reached about 15 seconds after start (120 − 105), when the
				// voice-code option is revealed.
				if (second == 105) {
					activity.voiceLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private TextView getCodeView() {
		return getCodeView;
	}

	private void resetCountdown() {
		countdownMillis = 0;
	}

	private void setCountdownMillis(long countdownMillis) {
		this.countdownMillis = countdownMillis;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like the title-bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (oneKeyLoginView.getVisibility()==View.VISIBLE) {
				startActivity(new Intent(LoginActivity.this,AutoLoginActivity.class).putExtra("action", "finish"));
			}
			finish();

			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/*****************************************************************
	 * login
	 ******************************************************************/
	protected void resetLoginDelayed() {
		// Used as a reset: cancels the countdown and makes the get-code button tappable again.
		countDownTimer.onFinish();
		// 延迟一秒后关闭页面
		handler.postDelayed(() -> finish(), 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops ticks so they no longer update this screen after it is destroyed.
		countDownTimer.cancel();
	}
	
	class LoginTask implements Runnable {
		String phone, code;

		LoginTask(String p, String c) {
			phone = p;
			code = c;
		}

		public void run() {
			AppSession application = (AppSession) getApplication();
			DataLoader.Result result = dataService.loginByCode(phone, code);
			if (result.success) {
				// The session is marked logged in before the ids are saved and the success message
				// is sent.
				application.markLoggedIn();// 登录
				PushAgent mPushAgent = PushAgent.getInstance(LoginActivity.this);
				//获取TagManager对象
				try {
					// Tag failures are caught and only logged, so they never stop the login from
					// completing.
					TagManager tm = mPushAgent.getTagManager();
					tm.addTags(new TagManager.TCallBack() {
						@Override
						public void onMessage(boolean isSuccess, ITagManager.Result result) {
							Log.d("umeng", "getTagManager add" + isSuccess);
						}
					}, "tel"+phone);
				} catch (Exception e) {
					e.printStackTrace();
				}

				dataService.save(application, "username", phone);
				PushAgent.getInstance(application).addAlias(phone, "DEFAULT", new UTrack.ICallBack() {

					@Override
					public void onMessage(boolean arg0, String arg1) {
						Log.d("umeng", "addAlias " + arg0 + " " + arg1);
					}
				});
				// Both ids come from the login response and are saved under fixed keys.
				dataService.save(application, "userid", result.userId);
				dataService.save(application, "zhugeId", result.zhuge_id);
				handler.obtainMessage(MSG_LOGIN_OK).sendToTarget();// 成功
			} else {
				// A failed login shows the server's message; the countdown keeps running.
				handler.obtainMessage(MSG_SHOW_TEXT, result.msg).sendToTarget();// 失败
			}
		}
	}

	/*****************************************************************
	 * changemobile
	 ******************************************************************/
	class ChangeMobileTask implements Runnable {
		String username, password;

		/**
		 * Built by submitLogin with the phone and the verification code, in that order.
		 */
		ChangeMobileTask(String u, String p) {
			username = u;
			password = p;
		}

		public void run() {
			AppSession application = (AppSession) getApplication();
			DataLoader.Result result = dataService.changeUserMobile(username, password);
			if (result.success) {
				application.markLoggedIn();// 登陆
				dataService.save(application, "username", username);
				PushAgent.getInstance(application).addAlias(username, "DEFAULT", new UTrack.ICallBack() {

					@Override
					public void onMessage(boolean arg0, String arg1) {
						Log.d("umeng", "addAlias " + arg0 + " " + arg1);
					}
				});
				// Success leads to the MSG_PASSWORD_CHANGED branch, which reinitialises analytics
				// and closes the screen after a delay.
				handler.obtainMessage(MSG_PASSWORD_CHANGED).sendToTarget();
			} else {
				handler.obtainMessage(MSG_SHOW_TEXT, result.msg).sendToTarget();
			}
		}
	}
}
