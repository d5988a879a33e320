/*
 * Collects a phone number, an optional name, a city and a set of loan products, then submits a
 * loan application. onCreate shows the loading dialog and runs LoadCitiesTask. Its result, as
 * MSG_CITY_LIST_LOADED, picks a starting city and calls loadLoanList, whose result builds the
 * adapter and checks every loan. Tapping the city row refetches the city list and opens
 * LimitedCityActivity; the city it returns reloads the loans. Every background result comes back
 * through the one handler on the main thread, and submit is enabled only while phone, city and
 * loan selection are all valid.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevio.adapter.LoanAdapter;
import com.privetor.application.BaseApplication;
import com.privetor.application.Car300Application;
import com.privetor.component.TextChangeWatcher;
import com.privetor.component.LoadingDialog;
import com.privetor.data.CityInfo;
import com.privetor.data.Data;
import com.caltevio.data.LoanInfo;
import com.privetor.data.RestResult;
import com.privetor.util.Analytics;
import com.privetor.util.DialogBuilder;
import com.privetor.util.AppUtils;
import com.privetor.util.ThreadUtils;
import com.privetor.util.UiUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.privetor.activity.NoFragmentActivity;
import com.privetor.activity.LimitedCityActivity;

/**
 * 车主贷款控制器
 *
 */
public class CarUserLoanActivity extends NoFragmentActivity {
	/*
	 * UI组件
	 */
	private TextView cityView;
	private EditText nameEdit;
	private EditText phoneEdit;
	private LinearLayout guideLayout;
	private TextView hint1View;
	private TextView hint2View;
	private TextView submitButton;
	private ListView loanListView;
	private LoanAdapter loanAdapter;

	/*
	 * 数据
	 */
	private List<CityInfo> limitedCities;
	/**
	 * Read from the intent's "source" extra and sent unchanged as the application's source field.
	 */
	private String source;
	private List<CityInfo> loanCities;
	/**
	 * Shared by the adapter, the checked-state helpers and submitLoan; refilled in place so the
	 * adapter keeps seeing the same list object.
	 */
	private ArrayList<LoanInfo> loans = new ArrayList<LoanInfo>();
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message message) {
			if (isFinishing()) {
				return;
			}
			// Every result message arrives here, so the loading dialog is closed first. The
			// city-list and submit branches start another request, which shows it again.
			loadingDialog.dismissDialog();
			switch (message.what) {
			case MSG_LOAD_FAILED: {
				new DialogBuilder(CarUserLoanActivity.this).setMessage((String) message.obj)
						.setSureText("我知道了").hideCancel().create().show();
				break;
			}
			case MSG_APPLY_SUCCESS: {
				showToast((String) message.obj);
				break;
			}
			case MSG_LOAN_LIST_LOADED: {
				loans.clear();
				// Order matters: the adapter must exist before checkAllLoans notifies it, and
				// updateSubmitState needs the checks in place. Because every loan ends up checked,
				// a non-empty list enables submit once phone and city are valid.
				loans.addAll((ArrayList<LoanInfo>) message.obj);
				setupLoanAdapter();// 为贷款Listview绑定Adapter
				checkAllLoans();
				updateSubmitState();// 根据情况设置贷款提交按钮是否可用
				break;
			}
			case MSG_LOAN_LIST_FAILED: {
				showToast((String) message.obj);
				// With the list empty, hasCheckedLoan is false and submit is disabled.
				loans.clear();
				if (loanAdapter != null) {
					loanAdapter.notifyDataSetChanged();
				}
				updateSubmitState();
				break;
			}
			case MSG_SUBMIT: {
				submitLoan();
				break;
			}
			case MSG_CITY_LIST_LOADED: {
				loanCities = (List<CityInfo>) message.obj;
				// The starting city comes from dataLoader for the calling screen named in
				// "last_class_name", but a non-empty "cityName" extra overrides it.
				String loanCity = dataLoader.getLoanCity(getIntent()
						.getStringExtra("last_class_name"));
				if (AppUtils.isNotEmpty(getIntent().getStringExtra(
						"cityName"))) {
					loanCity = getIntent().getStringExtra("cityName");
				}
				if (AppUtils.isEmpty(loanCity)) {
					cityView.setText("");
					loadLoanList();
					return;
				}
				// A city is shown only if it is in the loan-enabled list. For example, a
				// remembered city missing from loanCities falls through the loop without setting
				// the text.
				for (CityInfo city : loanCities) {
					if (loanCity.equals(city.getCityName())) {
						cityView.setText(loanCity);
						loadLoanList();
						return;
					}
				}
				// If no city matched and the field is still empty, loans are loaded for an empty
				// city name; if the field already has text, nothing is reloaded.
				if (AppUtils.isEmpty(cityView.getText().toString())) {
					cityView.setText("");
					loadLoanList();
				}

				break;
			}
			case MSG_UPDATE_SUBMIT_STATE: {
				updateSubmitState();
				break;
			}
			case MSG_LOAD_LIMIT_CITY_SUCCESS: {
				// The list opens the picker with CITY_REQUEST_CODE; the chosen city comes back in
				// onActivityResult.
				limitedCities = (List<CityInfo>) message.obj;
				Intent intentName = new Intent();
				intentName
						.setClass(CarUserLoanActivity.this, LimitedCityActivity.class);
				intentName.putExtra("limitedCities",
						(Serializable) limitedCities);
				startActivityForResult(intentName, CITY_REQUEST_CODE);

				break;
			}
			}
		}
	};
	private static final int MSG_LOAD_FAILED = 0;
	private static final int MSG_APPLY_SUCCESS = 1;
	private static final int MSG_LOAN_LIST_LOADED = 3;
	private static final int MSG_LOAN_LIST_FAILED = 4;
	private static final int MSG_SUBMIT = 5;
	private static final int MSG_CITY_LIST_LOADED = 6;
	private static final int MSG_UPDATE_SUBMIT_STATE = 40;
	private static final int MSG_LOAD_LIMIT_CITY_SUCCESS = 30;
	private static final int CITY_REQUEST_CODE = 6000;

	private BaseApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan);
		initTitleBar("车主贷款", R.drawable.left_arrow, R.drawable.nav_phone_black);

		loanListView = (ListView) findViewById(R.id.lv_loan);
		app = (Car300Application) getApplication();
		cityView = (TextView) findViewById(R.id.city);
		nameEdit = (EditText) findViewById(R.id.user);
		phoneEdit = (EditText) findViewById(R.id.phone);
		guideLayout = (LinearLayout) findViewById(R.id.guide);
		guideLayout.setOnClickListener(this);
		hint2View = (TextView) findViewById(R.id.tv_hint2);
		hint1View = (TextView) findViewById(R.id.tv_hint1);

		submitButton = (TextView) findViewById(R.id.loan_submit);
		submitButton.setOnClickListener(this);
		// Starts disabled; updateSubmitState is the only place that makes it clickable.
		submitButton.setClickable(false);

		findViewById(R.id.home).setOnClickListener(this);
		findViewById(R.id.nav_phone).setOnClickListener(this);
		findViewById(R.id.ll_city).setOnClickListener(this);
		findViewById(R.id.ll_user).setOnClickListener(this);
		findViewById(R.id.ll_phone).setOnClickListener(this);

		setupNameField();// 姓名
		setupPhoneField();// 手机号码
		watchCity();// 城市

		// setupPhoneField has already attached its watcher, so the prefilled number passes through
		// it.
		if (app.isLoggedIn()) {
			String userPhone = app.getPhone();
			phoneEdit.setText(userPhone);
		}

		source = getIntent().getStringExtra("source");

		loadingDialog = new LoadingDialog(CarUserLoanActivity.this);
		loadingDialog.setMessage("加载中");
		// Shown before the city load starts; the handler dismisses it when the result arrives.
		loadingDialog.showDialog();
		ThreadUtils.execute(new LoadCitiesTask());
	}

	/**
	 * Marks every loaded loan as selected. loanAdapter must already exist, as it does when this is
	 * called right after setupLoanAdapter.
	 */
	public void checkAllLoans() {
		for (int i = 0; i < loans.size(); i++) {
			loans.get(i).setCheck(true);
		}
		loanAdapter.notifyDataSetChanged();

	}

	/**
	 * Builds a new adapter over loans on each successful load. A check change in any row re-runs
	 * updateSubmitState, and the info button shows that loan's description in a dialog.
	 */
	public void setupLoanAdapter() {
		loanAdapter = new LoanAdapter(this, loans);
		loanListView.setAdapter(loanAdapter);

		loanAdapter.setOnLoanCheckListener(new LoanAdapter.OnLoanCheckListener() {

			@Override
			public void onCheckChanged(boolean b) {

				updateSubmitState();
			}
		});

		loanAdapter.setOnLoanInfoClickListener(new LoanAdapter.OnLoanInfoClickListener() {

			@Override
			public void onInfoClick(View view, int position) {
				if (loans.get(position) != null) {
					View dialog_contact_us = getLayoutInflater().inflate(
							R.layout.dialog_sellcar_channel_view, null);
					TextView description;
					description = (TextView) dialog_contact_us.findViewById(R.id.tv_description);
					description.setText(loans.get(position).getDesc());
					new DialogBuilder(
								CarUserLoanActivity.this).setContentView(dialog_contact_us)
								.setTitle("贷款平台介绍").hideCancel().setSureText("我知道了").create().show();

				}

			}
		});
	}

	public void watchCity() {
		cityView.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any city change, including those set by the handler and onActivityResult,
				// re-runs the submit check.
				updateSubmitState();
			}
		});
	}

	public void setupNameField() {
		final ImageView iv_cha = (ImageView) findViewById(R.id.iv_cha_1);
		nameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The hint and clear icon swap on whether the field is empty; the name plays no
				// part in enabling submit.
				if (s.length() > 0) {
					hint1View.setVisibility(View.GONE);
					iv_cha.setVisibility(View.VISIBLE);
				} else if (s.length() == 0) {
					hint1View.setVisibility(View.VISIBLE);
					iv_cha.setVisibility(View.GONE);
				}

			}
		});

		iv_cha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nameEdit.setText("");

			}
		});
	}

	public void setupPhoneField() {
		final ImageView iv_cha = (ImageView) findViewById(R.id.iv_cha_2);
		phoneEdit.addTextChangedListener(new TextChangeWatcher(handler) {

			@Override
			public void afterTextChanged(Editable s) {
				// super keeps TextChangeWatcher's own handling, which was given the handler,
				// before the hint and clear-icon toggle below.
				super.afterTextChanged(s);
				if (s.length() > 0) {
					hint2View.setVisibility(View.GONE);
					iv_cha.setVisibility(View.VISIBLE);
				} else if (s.length() == 0) {
					hint2View.setVisibility(View.VISIBLE);
					iv_cha.setVisibility(View.GONE);
				}

			}
		});

		iv_cha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneEdit.setText("");

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home:
			finish();
			break;
		case R.id.nav_phone:
			UiUtils.showCallDialog(this);
			break;
		case R.id.ll_city:
			loadingDialog.setMessage("加载城市中");
			loadingDialog.showDialog();
			// Fetches the enabled-city list again each time rather than reusing loanCities; on
			// success MSG_LOAD_LIMIT_CITY_SUCCESS opens the picker.
			ThreadUtils.execute(new LoadLimitedCitiesTask());
			break;
		case R.id.loan_submit:
			MobclickAgent.onEvent(CarUserLoanActivity.this, "submit_carloan_application");
			new DialogBuilder(this).setMessage("您正在提交贷款申请，是否继续？")
					.setTitle("确认提交").setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Submission runs through the handler on the main thread, and only after the
					// user confirms.
					handler.sendEmptyMessage(MSG_SUBMIT);
				}
			}).create().show();
			break;
		case R.id.ll_user:
			UiUtils.showKeyboard(nameEdit);
			break;
		case R.id.ll_phone:
			UiUtils.showKeyboard(phoneEdit);
			break;
		case R.id.guide:
			AppUtils.openLink("sampleapp://open/webv/loan_guide.html",
					CarUserLoanActivity.this, "贷款指南", false, "");
			break;
		}
	}

	public void updateSubmitState() {
		// All three must hold: a valid mobile number, a non-empty city, and at least one checked
		// loan. For example, with every loan unchecked the button stays grey and unclickable.
		if (AppUtils.isMobilePhone(phoneEdit.getText().toString())
				&& AppUtils.isNotEmpty(cityView.getText().toString())
				&& hasCheckedLoan()) {
			submitButton.setBackgroundColor(getResources().getColor(
					R.color.orange));
			submitButton.setClickable(true);// 限制按钮变成普通状态
		} else {
			submitButton.setBackgroundColor(getResources().getColor(
					R.color.text4));
			submitButton.setClickable(false);
		}
	}

	private boolean hasCheckedLoan() {
		for (int i = 0; i < loans.size(); i++) {
			if (loans.get(i).isCheck()) {
				return true;
			}
		}
		return false;
	}

	private void loadLoanList() {
		loadingDialog.showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The city name in the text field is mapped to an ID through Data.getCityID. A
				// failure goes to MSG_LOAN_LIST_FAILED, which empties the list.
				RestResult result = dataLoader.getLoanList(Data
						.getCityID(cityView.getText().toString()));
				if (result.isSuccess()) {
					handler.obtainMessage(MSG_LOAN_LIST_LOADED,
							result.getData()).sendToTarget();
				} else {
					handler.obtainMessage(MSG_LOAN_LIST_FAILED,
							result.getMessage()).sendToTarget();
				}
			}
		}).start();
	}

	private void submitLoan() {
		loadingDialog.setMessage("提交中");
		loadingDialog.showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				// The form values are read when the thread runs; the city is sent as the string
				// form of the looked-up ID.
				params.put("city",
						"" + Data.getCityID(cityView.getText().toString()));
				params.put("contact_tel", phoneEdit.getText().toString());
				params.put("customer_name", nameEdit.getText().toString()
						.trim());
				params.put("source", source);
				// Comma-joined channel names of the checked loans; for example, checked channels A
				// and C give "A,C".
				params.put("loan_channels", getChannelNames());// 贷款渠道

				RestResult result = dataLoader.addLoan(params);
				if (result.isSuccess()) {
					// The outcome is tracked with the apply type before the message is posted. On
					// success the server message is shown as a toast, on failure as a dialog.
					Analytics
							.getInstance().trackLoanApply(getApplyType(), "申请成功");

					handler.obtainMessage(MSG_APPLY_SUCCESS,
							result.getMessage()).sendToTarget();
				} else {
					Analytics
							.getInstance().trackLoanApply(getApplyType(), "申请失败");
					handler.obtainMessage(MSG_LOAD_FAILED,
							result.getMessage()).sendToTarget();
				}
			}
		}).start();
	}

	// 已选贷款的渠道名，逗号分隔
	private String getChannelNames() {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < loans.size(); i++) {
			LoanInfo loan = loans.get(i);
			if (loan.isCheck()) {
				// A comma is written only between entries, so one checked loan gives no comma and
				// none gives an empty string.
				if (result.length() > 0) {
					result.append(",");
				}

				result.append(loan.getChannel_name());
			}
		}
		return result.toString();
	}

	// 已选贷款的名称，逗号分隔
	private String getLoanNames() {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < loans.size(); i++) {
			LoanInfo loan = loans.get(i);
			if (loan.isCheck()) {
				if (result.length() > 0) {
					result.append(",");
				}

				result.append(loan.getName());
			}
		}
		return result.toString();
	}

	/**
	 * A comma in the channel list means two or more loans were checked. For example, channels
	 * "A,B" give "双选", one checked loan named X gives "单选X", and none gives "单选".
	 */
	public String getApplyType() {
		String types = getChannelNames();
		if (types.contains(",")) {// 双选
			return "双选";
		} else {
			return "单选" + getLoanNames();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CITY_REQUEST_CODE:
				// The picker returns the city in "cityName"; when it is missing, the current city
				// and loans stay unchanged.
				String chooseCity = data.getStringExtra("cityName");
				if(chooseCity==null){
					showToast("城市加载失败，请您重新选择城市");
				}else{
					cityView.setText(chooseCity);
					loadLoanList();
				}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * 加载城市列表任务
	 */
	class LoadCitiesTask implements Runnable {
		@Override
		public void run() {
			// A failure uses MSG_LOAD_FAILED, so the user sees a dialog and no loan list is
			// requested.
			RestResult result = dataLoader.getLoanEnabledCityList();
			if (result.isSuccess()) {
				handler.obtainMessage(MSG_CITY_LIST_LOADED, result.getData())
						.sendToTarget();
			} else {
				handler.obtainMessage(MSG_LOAD_FAILED, result.getMessage())
						.sendToTarget();
			}
		}
	}

	class LoadLimitedCitiesTask implements Runnable {
		@Override
		public void run() {
			// Same request as LoadCitiesTask, but success opens the city picker instead of
			// choosing a starting city.
			RestResult result = dataLoader.getLoanEnabledCityList();
			if (result.isSuccess()) {
				handler.obtainMessage(MSG_LOAD_LIMIT_CITY_SUCCESS,
						result.getData()).sendToTarget();
			} else {
				handler.obtainMessage(MSG_LOAD_FAILED, result.getMessage())
						.sendToTarget();
			}
		}
	}

}
