/*
 * Collects free-text feedback against a 200-character budget. A TextWatcher switches the submit
 * button's colour and clickability and shows either the remaining count or the overflow. Submit
 * trims the text and rejects empty input with a toast and a shake; otherwise it shows the loading
 * dialog and sends the text on a background thread. The result returns through a main-thread
 * handler, which closes the screen on success or toasts the server message on failure.
 */
package com.caltevio.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.component.HintFocusListener;
import com.privetor.component.LoadingDialog;
import com.privetor.data.RestResult;
import com.privetor.util.UiUtils;
import com.privetor.activity.NoFragmentActivity;

public class AdviseActivity extends NoFragmentActivity {
	private EditText et_advice;
	private Button bt_submit;

	private RelativeLayout rl_number;
	private TextView tv_left;
	private TextView tv_right;
	private TextView tv_numbers;

	/**
	 * Set by onTextChanged and read by afterTextChanged, which takes its length to choose the
	 * button and counter state.
	 */
	private CharSequence temp;// 当前输入内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice);
		initTitleBar("意见反馈", R.drawable.left_arrow, 0);
		((ImageButton) findViewById(R.id.left_bt)).setOnClickListener(this);

		rl_number = (RelativeLayout) findViewById(R.id.rl_number);
		tv_numbers = (TextView) findViewById(R.id.numbers);
		tv_left = (TextView) findViewById(R.id.left);
		tv_right = (TextView) findViewById(R.id.right);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);

		et_advice = (EditText) findViewById(R.id.advice);
		et_advice.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// There are three bands. Empty text gives a grey button with the counter hidden.
				// From 1 to 200 characters the button is blue and the counter shows 200 minus the
				// length, so 150 shows 50. Above 200 the button is grey and unclickable and the
				// counter shows the excess, so 230 shows 30.
				if (temp.length() == 0) {
					// The button stays clickable when the text is empty; submitAdvice catches that
					// case itself with a toast and a shake.
					bt_submit.setClickable(true);
					UiUtils.setButtonGray(bt_submit);
					rl_number.setVisibility(View.INVISIBLE);
				} else if (temp.length() > 0 && temp.length() <= 200) {
					bt_submit.setClickable(true);
					UiUtils.setButtonBlue(bt_submit);
					rl_number.setVisibility(View.VISIBLE);
					tv_left.setText("最多还可输入");
					tv_left.setTextColor(Color.parseColor("#000000"));
					tv_right.setTextColor(Color.parseColor("#000000"));
					tv_numbers.setText("" + (200 - s.length()));
				} else if (temp.length() > 200) {
					bt_submit.setClickable(false);
					UiUtils.setButtonGray(bt_submit);
					rl_number.setVisibility(View.VISIBLE);
					tv_left.setText("已超出");
					tv_left.setTextColor(Color.parseColor("#ff6600"));
					tv_right.setTextColor(Color.parseColor("#ff6600"));
					tv_numbers.setText("" + (s.length() - 200));
				}
			}
		});
		et_advice.setOnFocusChangeListener(new HintFocusListener());
		loadingDialog = new LoadingDialog(AdviseActivity.this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_bt) {
			finish();
		} else if (v.getId() == R.id.bt_submit) {
			submitAdvice();
		}
	}

	private void submitAdvice() {
		// The text is trimmed, so whitespace-only feedback is rejected, although the live counter
		// measures the untrimmed length.
		final String advice = et_advice.getText().toString().trim();
		if (advice.length() == 0) {
			showToastMessage("请至少输入一个字符的意见反馈");
			UiUtils.shakeView(et_advice);
		} else {
			loadingDialog.showDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					final RestResult res = dataLoader.sendFeedBack(advice);
					// The message is stored in a field for the handler. The failure message also
					// carries it as msg.obj, but case 1 reads the field.
					replyMessage = res.getMessage();
					if (res.isSuccess()) {
						handler.obtainMessage(0).sendToTarget();
					} else {
						handler.obtainMessage(1, res.getMessage())
								.sendToTarget();
					}
				}
			}).start();
		}
	}

	private String replyMessage;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Drops the reply if the screen is already closing, so no dialog dismissal or toast
			// happens after the user has left.
			if (isFinishing()) {
				return;
			}
			loadingDialog.dismissDialog();
			switch (msg.what) {
			case 0:
				showToastMessage("感谢您的反馈，我们将会做得更好。");
				finish();
				break;
			case 1:
				showToastMessage(replyMessage);
				break;
			// Message 41 runs submitAdvice again, including the empty check and a new background
			// send.
			case 41:
				submitAdvice();
				break;
			}
		};
	};
}
