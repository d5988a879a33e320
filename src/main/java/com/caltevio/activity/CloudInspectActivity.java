/*
 * Lets a user apply for a cloud inspection from a page of options that is loaded into the
 * activity's web view. The first option opens a confirmation dialog. When a logged-in user
 * confirms, the activity submits an inspection request of type "1" with the user's phone, the city
 * ID and a source tag, and the reply opens a success dialog, a limit toast or a network-failure
 * dialog. The second option only shows a not-yet-available toast and logs an analytics event.
 * cityName is derived in onCreate from the caller's last_class_name extra, and carId comes from
 * the car_id extra.
 */
package com.caltevio.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.activity.webview.WebViewActivity;
import com.privetor.application.BaseApplication;
import com.privetor.component.LoadingDialog;
import com.caltevio.data.CloudDetectionBean;
import com.privetor.data.Data;
import app.network.ApiClient;
import com.privetor.util.DialogBuilder;
import com.privetor.util.UiUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class CloudInspectActivity extends WebViewActivity {

    private String cityName;
    private String carId;
    private BaseApplication app;
    private LoadingDialog loadingDialog;
    private AlertDialog dialog;
    /**
     * Phone and type of the last submission are kept so that the retry button in the result dialog
     * can resend the same request.
     */
    private String contactTel;
    private String inspectType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_detection);
        loadingDialog = new LoadingDialog(this);
        Intent intent = getIntent();
        cityName = dataLoader.getInspectCarCity(intent.getStringExtra("last_class_name"));
        carId = intent.getStringExtra("car_id");
        app = getCar300App();
        initTitleBar();
        findViewById(R.id.button_left).setOnClickListener(this);
        findViewById(R.id.first_ll).setOnClickListener(this);
        findViewById(R.id.second_ll).setOnClickListener(this);
        initWebView();
        loadPage("cloud_detection.html", false);

    }

    /**
     * Centers the title in a fixed 90 by 20 dp box and shows the nav_cloud_detection drawable as
     * its background; the color 0xffffff has zero alpha, so the title text itself is transparent.
     */
    public void initTitleBar() {
        initTitleBar("云检测", R.drawable.left_arrow, 0);
        TextView title = (TextView) findViewById(R.id.title);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(title.getLayoutParams());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.height = UiUtils.dipToPx(CloudInspectActivity.this, 20);
        params.width = UiUtils.dipToPx(CloudInspectActivity.this, 90);
        title.setLayoutParams(params);
        title.setTextColor(0xffffff);
        title.setBackgroundResource(R.drawable.nav_cloud_detection);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_left:
                finish();
                break;
            case R.id.first_ll:
                showApplyDialog();
                break;
            case R.id.second_ll:
                showToast("很抱歉，此业务尚未开通，开通后将第一时间通知您");
                MobclickAgent.onEvent(this, "cloud_alltest");
                break;
        }
    }

    public void showApplyDialog() {
        new DialogBuilder(this).setMessage("您正在申请事故排除检测，是否继续申请？")
                .setSureText("确认申请").setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to login with request code 1000 instead, and this tap
                // submits nothing.
                if (app.isLoggedIn()) {
                    contactTel = app.getPhone();
                    submitInspect("1");
                    MobclickAgent.onEvent(CloudInspectActivity.this, "cloud_shigutest");
                } else {
                    loginForResult(1000);
                }
            }
        }).create().show();
    }

    /**
     * Inflates the given dialog layout and fills in the result text for the success and
     * network-failure layouts; any other layout keeps its own text.
     */
    public void showResultDialog(int layout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(layout, null);
        final TextView tvYes = (TextView) v.findViewById(R.id.tv_yes);
        TextView tvResult = (TextView) v.findViewById(R.id.tv_result);
        switch (layout) {
            case R.layout.dialog_appointment_success:
                tvResult.setText("申请成功，请等待客服人员致电");
                break;
            case R.layout.dialog_appointment_net_fail:
                tvResult.setText("您的网络似乎有点小问题哦");
                break;
        }
        builder.setView(v);
        dialog = builder.create();
        dialog.show();
        // The yes button always closes the dialog, and it resubmits the stored inspectType only
        // when its label, taken from the inflated layout, reads 点击重试.
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (tvYes.getText().equals("点击重试")) {
                    submitInspect(inspectType);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Only type "1" is handled; any other type returns without a request. The city is sent as the
     * string form of Data.getCityID(cityName).
     */
    public void submitInspect(String type) {
        if ("1".equals(type)) {
            String carCity = "" + Data.getCityID(cityName);
            inspectType = type;
            loadingDialog.showDialog();
            Map<String, String> params = new HashMap<>();
            params.put("inspect_type", inspectType);
            params.put("city", carCity);
            params.put("contact_tel", contactTel);
            String source;
            // With a car ID, the request carries car_id and is tagged as coming from the car
            // detail page; without one, only the generic inspect source is sent.
            if (carId != null) {
                params.put("car_id", carId);
                source = "android_car_detail";
                params.put("source", source);
            } else {
                source = "android_inspect";
                params.put("source", source);
            }
            // The request runs on the IO scheduler and its callbacks on the main thread, so onNext
            // and onError can touch the dialogs directly.
            ApiClient.request(true, ApiClient.baseUrl, "inspect/add", params)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleResponse((com.google.gson.JsonObject) o);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        // Any error dismisses the loading dialog and shows the network-failure
                        // dialog, whose retry resubmits the same type.
                        @Override
                        public void onError(Throwable e) {
                            loadingDialog.dismissDialog();
                            showResultDialog(R.layout.dialog_appointment_net_fail);
                        }
                    });
        }
    }

    /**
     * Converts the JSON reply to a CloudDetectionBean through its string form; a true status shows
     * the success dialog, and any other status shows the rate-limit toast.
     */
    public void handleResponse(com.google.gson.JsonObject response) {
        loadingDialog.dismissDialog();
        CloudDetectionBean bean = new com.google.gson.Gson().fromJson(response.toString(), CloudDetectionBean.class);
        if (bean.isStatus()) {
            showResultDialog(R.layout.dialog_appointment_success);
        } else if (!bean.isStatus()) {
            showToast("您1小时内只能申请5次，请稍后再试");
        }
    }
}
