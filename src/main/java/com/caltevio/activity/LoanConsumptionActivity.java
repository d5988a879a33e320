/*
 * Collects a phone number, a name and a city for an instalment purchase request and submits them
 * through dataLoader on a background thread. onCreate fills the fields from the logged-in phone, a
 * fixed initial city and the saved "loan_consumption" string, then loads the list of allowed
 * cities. handler receives every background result on the main thread. The first city-list reply
 * only checks the preset city against the list, while later replies, started by tapping the city
 * field, open LimitedCityActivity for request 6000. Leaving by the title-bar button or the back
 * key saves the current input in the same string format that onCreate reads.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.privetor.application.BaseApplication;
import com.privetor.application.Car300Application;
import com.privetor.component.LoadingDialog;
import com.privetor.data.CityInfo;
import com.privetor.data.Data;
import com.privetor.data.RestResult;
import com.privetor.util.DialogBuilder;
import com.privetor.util.AppUtils;
import com.privetor.util.UiUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import com.privetor.activity.NoFragmentActivity;
import com.privetor.activity.LimitedCityActivity;

public class LoanConsumptionActivity extends NoFragmentActivity {

    /**
     * Code for a successful submission; city lists use 28 and errors use 0, both written as
     * literals.
     */
    private static final int MSG_SUBMITTED = 1;

    private TextView phoneField;
    private TextView nameField;
    private TextView cityField;
    private TextView submitButton;

    /**
     * Latest city list from the server, passed on to LimitedCityActivity.
     */
    private List<CityInfo> cities;

    /**
     * City returned by getLoanConsumptionCity for the calling screen; cityField keeps it only if
     * it appears in the city list.
     */
    private String cityName;
    /**
     * True until handler processes its first message, so only the automatic load started in
     * onCreate skips opening the picker.
     */
    private boolean isFirstCityLoad = true;
    /**
     * Intent extras sent along with the submission.
     */
    private String source = "", carId = "";

    private String lastClassName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_instalment);

        initTitleBar("分期购车申请", R.drawable.left_arrow, 0);

        findViewById(R.id.nav_left_imageButton).setOnClickListener(this);

        carId = getIntent().getStringExtra("car_id");
        source = getIntent().getStringExtra("source");
        lastClassName = getIntent().getStringExtra("last_class_name");

        loadingDialog = new LoadingDialog(this);

        phoneField = (TextView) findViewById(R.id.et_tel);
        nameField = (TextView) findViewById(R.id.et_name);

        // A logged-in user's phone is filled in first and may be overwritten below by saved input.
        BaseApplication session = (Car300Application) getApplication();
        if(session.isLoggedIn()) {
            phoneField.setText(session.getPhone());
        }

        // Watches only phone and name; onActivityResult refreshes the button itself after a city
        // is picked.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        };

        phoneField.addTextChangedListener(textWatcher);
        nameField.addTextChangedListener(textWatcher);

        cityField = (TextView) findViewById(R.id.et_city);

        if (dataLoader.getInitCity().equals("南京")) {
            cityField.setText("南京");
        }

        cityField.setOnClickListener(this);

        submitButton = (TextView) findViewById(R.id.tv_commit);
        submitButton.setOnClickListener(this);

        // Saved input has the form "phone _ city _ name"
        String loanConsumptionInput = dataLoader.load(this, "loan_consumption", "no");
        // Example: "12345678901 _ CityA _ Name" splits on "_" into "12345678901 ", " CityA " and "
        // Name", hence the trim calls. "no" is the default, meaning nothing was saved.
        if (!loanConsumptionInput.equals("no")) {
            String phoneNumber = loanConsumptionInput.split("_")[0];
            if (AppUtils.isNotEmpty(phoneNumber))
                phoneField.setText(phoneNumber.trim());

            String city = loanConsumptionInput.split("_")[1];
            if (AppUtils.isNotEmpty(city))
                cityField.setText(city.trim());

            String name = loanConsumptionInput.split("_")[2];
            if (AppUtils.isNotEmpty(name))
                nameField.setText(name.trim());
        }

        // The list load starts after the prefill, and its reply runs on the main thread after
        // onCreate returns, so it can replace or clear the city shown at that point.
        cityName = dataLoader.getLoanConsumptionCity(lastClassName);
        loadCityList();

        // Sets the starting button colour for the prefilled values.
        updateSubmitState();
    }

    /**
     * Fetches the allowed cities on a new thread and posts code 28 with the list, or 0 with the
     * error text.
     */
    private void loadCityList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult result = dataLoader.loadInstlmentCity();

                if (result.isSuccess()) {
                    handler.obtainMessage(28, result.getData()).sendToTarget();

                } else {
                    handler.obtainMessage(0, result.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                submit();
                break;

            // Each tap reloads the list; because that reply is no longer the first message, it
            // opens the picker.
            case R.id.et_city:
                loadingDialog.setMessage("加载城市中");
                loadingDialog.showDialog();
                loadCityList();
                break;

            // Saves the input as "phone _ city _ name" before closing, the format onCreate reads
            // back.
            case R.id.nav_left_imageButton:
                if(AppUtils.isNotEmpty(phoneField.toString())) {
                    dataLoader.save(this, "loan_consumption", phoneField.getText() + " _ " + cityField.getText() + " _ " + nameField.getText());
                }

                finish();
                break;
        }
    }

    /**
     * Handles the picker's result: the chosen name fills cityField and is stored with saveCity
     * under the key "SellCarFragmentA". A cancelled pick or a missing extra leaves the field as it
     * was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6000:
                    String message = data.getStringExtra("cityName");

                    if (message != null) {
                        cityField.setText(message);
                        dataLoader.saveCity("SellCarFragmentA", message);
                        updateSubmitState();
                    }
                    break;
            }
        }
    }

    /**
     * Only recolours the button; submit runs its own checks. Example: a 10-digit phone keeps the
     * text4 colour even when city and name are filled.
     */
    private void updateSubmitState() {
        if (phoneField.getText().length() == 11
                && AppUtils.isNotEmpty(cityField.getText().toString())
                && AppUtils.isNotEmpty(nameField.getText().toString())) {
            submitButton.setBackgroundColor(getResources().getColor(R.color.orange));

        } else {
            submitButton.setBackgroundColor(getResources().getColor(R.color.text4));
        }
    }

    /**
     * Runs on the main thread and stops early once the activity is finishing. The loading dialog
     * is dismissed for every reply before the message code is examined.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(isFinishing()) {
                return;
            }

            loadingDialog.dismissDialog();

            switch (msg.what) {
                case 28:
                    cities = (List<CityInfo>) msg.obj;

                    // Linear search by exact name match; a null list or an empty cityName counts
                    // as not found.
                    boolean isLimitedCity = false;
                    if(cities != null && AppUtils.isNotEmpty(cityName)) {
                        Iterator iterator = cities.iterator();
                        while(iterator.hasNext()) {
                            if(((CityInfo)iterator.next()).getCityName().equals(cityName)) {
                                isLimitedCity = true;
                                break;
                            }
                        }
                    }

                    // After the first load both branches open the picker; they differ only in
                    // whether cityField keeps cityName or is cleared.
                    if(isLimitedCity) {
                        cityField.setText(cityName);

                        if(!isFirstCityLoad) {
                            Intent intent = new Intent();
                            intent.setClass(LoanConsumptionActivity.this, LimitedCityActivity.class);
                            intent.putExtra("limitedCities", (Serializable)cities);
                            startActivityForResult(intent, 6000);
                        }

                    } else {
                        // Any city shown at this point is cleared, including one restored from
                        // saved input or the initial-city preset.
                        cityField.setText("");

                        if(!isFirstCityLoad) {
                            Intent intent = new Intent();
                            intent.setClass(LoanConsumptionActivity.this, LimitedCityActivity.class);
                            intent.putExtra("limitedCities", (Serializable)cities);
                            startActivityForResult(intent, 6000);
                        }
                    }

                    break;

                case 0:
                    showToastMessage((String) msg.obj);
                    break;

                case MSG_SUBMITTED:
                    // Confirmation dialog with only the confirm button, since hideCancel removes
                    // the other.
                    final DialogBuilder dialogBuilder = new DialogBuilder(LoanConsumptionActivity.this);
                    dialogBuilder.setMessage("您已成功提交卖车申请，请等待客服致电。您可以在“首页-历史记录-卖车历史”中查看您的卖车记录。")
                            .setTitle("卖车成功")
                            .hideCancel()
                            .setSureText("我知道了").create().show();
                    break;
            }

            // Cleared after any message, including an error or a submission reply, so the first
            // message of any kind ends the quiet first load.
            if(isFirstCityLoad) {
                isFirstCityLoad = false;
            }
        }
    };

    /**
     * Checks city, then name, then an empty phone, then the phone format, and stops at the first
     * failure with a toast and a shake of that field; the request is sent only when all checks
     * pass.
     */
    private void submit() {
        if(!AppUtils.isNotEmpty(cityField.getText().toString())) {
            showToastMessage("请选择所在地");
            UiUtils.shakeView(cityField);

        } else if (!AppUtils.isNotEmpty(nameField.getText().toString())) {
            showToastMessage("请输入姓名");
            UiUtils.shakeView(nameField);

        } else {
            String phone = phoneField.getText().toString().trim();

            if (!AppUtils.isNotEmpty(phone)) {
                showToastMessage("请输入手机号码");
                UiUtils.shakeView(phoneField);

            } else if (!AppUtils.isMobilePhone(phone)) {
                showToastMessage("请输入正确的11位手机号码");
                UiUtils.shakeView(phoneField);

            } else {
                loadingDialog.setMessage("提交中");
                loadingDialog.showDialog();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The city is sent as its ID from Data.getCityID, turned into a string by
                        // appending "".
                        RestResult result = dataLoader.addConsuption(Data.getCityID(cityField.getText().toString()) + "", phoneField.getText().toString(),
                                nameField.getText().toString(),
                                LoanConsumptionActivity.this.source, carId);

                        if (result.isSuccess()) {
                            handler.obtainMessage(MSG_SUBMITTED).sendToTarget();
                        } else {
                            handler.obtainMessage(0, result.getMessage()).sendToTarget();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Back saves the input like the title-bar button does. Every key returns true, so other keys
     * are consumed and never reach default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(AppUtils.isNotEmpty(phoneField.toString())) {
                dataLoader.save(this, "loan_consumption", phoneField.getText() + " _ " + cityField.getText() + " _ " + nameField.getText());
            }

            finish();
        }

        return true;
    }
}
