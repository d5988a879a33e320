/*
 * Runs the order payment screen: it reads the order id, amount, business type and vehicle details
 * from the launching intent, loads coupons for most types, and lets the user pick one of two
 * payment channels before posting the order to the pay endpoint. A successful submit either
 * settles the order at once, when the coupon has hidden the channel picker, or hands
 * server-returned data to PayHelper for Alipay or WeChat. The outcome is then confirmed by asking
 * the server: for Alipay this goes through payListener, and for WeChat through a local broadcast
 * or through onResume. finishPay is the shared end point. It broadcasts PAY_RESULT, turns the pay
 * button back on, records analytics, and on success may open the order list before closing.
 * selectedCoupon, orderNumber and tradeNo carry state between these asynchronous callbacks.
 */
package com.caltevio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltevio.component.LoadingDialog;
import com.caltevio.component.NetHintView;
import com.caltevio.data.BaseJson;
import com.caltevio.data.DataUtil;
import com.caltevio.data.JsonArrayInfo;
import com.caltevio.data.MyCouponBean;
import com.caltevio.data.PayInfo;
import com.caltevio.http.RequestBuilder;
import com.caltevio.network.ApiClient;
import com.caltevio.pay.PayHelper;
import com.caltevio.util.Analytics;
import com.caltevio.util.DialogBuilder;
import com.caltevio.util.StringUtils;
import com.example.umengsocial.LocalBroadcastHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayActivity extends BaseActivity {
    @BindView(2131755281)
    CheckBox ckAlipay;
    @BindView(2131755279)
    CheckBox ckWx;
    /**
     * Business type from the intent's "type" extra. "3" and "7" pick the analytics events, dialog
     * titles and follow-up screens used below, and "7" also skips coupon loading entirely.
     */
    String orderType;

    @BindView(2131755223)
    ImageButton icon1;
    @BindView(2131755723)
    TextView tvOrderId;
    @BindView(R.id.price)
    TextView price;
    @BindView(2131755277)
    LinearLayout llPayType;
    @BindView(2131755274)
    RelativeLayout rlCoupon;
    @BindView(R.id.rl_coupon_title)
    RelativeLayout rlCouponTitle;
    @BindView(2131755275)
    TextView tvCoupon;
    @BindView(2131755282)
    TextView tvPay;

    /**
     * Set when a WeChat result broadcast arrives, so that onResume stops polling the server for
     * the trade state from then on.
     */
    private boolean wxResultReceived;

    /**
     * Kept WeChat API instance built from the WX_APPID manifest meta-data; payWx checks its
     * support level and PayHelper.wxPay uses it.
     */
    private IWXAPI wxApi;

    /**
     * pay_type values sent to the pay endpoint; finishPay also uses them to choose which channel
     * label to record on failure.
     */
    private static final String ALIPAY_TYPE = "2";
    private static final String WX_TYPE = "4";

    /**
     * Request code handled in onActivityResult: a non-OK result closes this screen, and a
     * "history" result may open the order list before closing.
     */
    private static final int REQUEST_HISTORY = 1;
    private static final int REQUEST_COUPON = 2;

    @BindView(2131755725)
    TextView vin;
    @BindView(2131755724)
    TextView tvVin;
    @BindView(2131755276)
    ImageView ivArrow;
    @BindView(2131755280)
    LinearLayout textPay;
    @BindView(2131755278)
    LinearLayout wxPay;
    private List<MyCouponBean> coupons;

    /**
     * Starts empty and is replaced in onCreate by the "order_id" extra; it is sent with pay,
     * broadcast and delete requests.
     */
    String orderId = "";
    /**
     * Alipay out_trade_no taken from the submit response; queryOrderStatus needs it and gives up
     * at once if it is empty.
     */
    private String orderNumber;
    /**
     * WeChat out_trade_no; once it is non-empty a WeChat payment has been started, which is what
     * onResume checks before polling.
     */
    private String tradeNo;
    private String modelName;

    private NetHintView netHintView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ButterKnife.bind(this);
        setTitleBar("支付订单", R.drawable.left_arrow, 0);
        findViewById(R.id.btn_left).setOnClickListener(this);
        setupCheckListeners();
        // Not cancelable, so the user cannot dismiss the spinner while a pay or query request is
        // in flight.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        // The check listeners are already installed, so this also clears the WeChat box, making
        // Alipay the default channel.
        ckAlipay.setChecked(true);
        netHintView = (NetHintView) findViewById(R.id.net_hint_view);
        // The reload button reaches onClick as bad_reload, which retries loadCoupons.
        netHintView.setBadReloadClick(this);
        registerWxApi();
        Intent intent = getIntent();
        orderType = intent.getStringExtra("type");
        fromPage = intent.getStringExtra("from");
        orderId = intent.getStringExtra("order_id");//init order id
        // The raw "money" extra is read again in showCoupon for arithmetic; this text is only for
        // display, and the button label copies it.
        price.setText("¥" + intent.getStringExtra("money"));
        tvPay.setText("确认支付  " + price.getText().toString());
        tvOrderId.setText(orderId);
        modelName = intent.getStringExtra("model_name");
        // When a model name is given, the row shows the model instead of the VIN; modelName also
        // changes what confirming a back press does.
        if (StringUtils.isNotEmpty(modelName)) {
            tvVin.setText("车辆型号");
            vin.setText(modelName);
        } else {
            vin.setText(intent.getStringExtra("vin"));
        }
        // Type "7" orders never load coupons, so selectedCoupon stays null and the coupon rows and
        // network hint are hidden.
        if ("7".equals(orderType)) {
            netHintView.setVisibility(View.GONE);
            rlCoupon.setVisibility(View.GONE);
            rlCouponTitle.setVisibility(View.GONE);
        } else {
            loadCoupons();
        }

        // Paired with the unregister call in onDestroy.
        registerWxReceiver();
    }

    /**
     * Registers the app id from StringUtils with a throwaway API instance, then keeps a second
     * instance created from the manifest meta-data.
     */
    private void registerWxApi() {
        WXAPIFactory.createWXAPI(this, null).registerApp(StringUtils.getWxAppId(this));
        wxApi = WXAPIFactory.createWXAPI(this, StringUtils.getApplicationInfo(this).metaData.getString("WX_APPID"));
    }

    private void setupCheckListeners() {
        // keeps exactly one of the two pay types checked
        ckAlipay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Unchecking the only checked box re-checks it at once. For example, tapping Alipay
            // while WeChat is off fires false here and sets it straight back to true.
            if (!isChecked && !ckWx.isChecked()) {
                ckAlipay.setChecked(true);
            }
            // Checking one box clears the other; the other listener then sees false with this box
            // checked, so it does not re-check itself.
            if (isChecked) {
                ckWx.setChecked(false);
            }
        });

        ckWx.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked && !ckAlipay.isChecked()) {
                ckWx.setChecked(true);
            }
            if (isChecked) {
                ckAlipay.setChecked(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The title names the personal-center section mentioned in the dialog, where the unpaid
        // order can be found later.
        String title;
        switch (orderType) {
            case "3":
                title = "维保查询订单";
                break;
            case "7":
                title = "车史定价订单";
                break;
            default:
                title = "我的订单";
                break;
        }
        // With a model name, confirming deletes the order, and deleteOrder closes the screen once
        // the request ends. Otherwise confirming only logs a cancel for the checked channel and
        // closes, leaving the order payable later.
        if (StringUtils.isNotEmpty(modelName)) {
            new DialogBuilder(this).setMessage("您确定要放弃支付订单么")
                    .setOnConfirmListener(view -> deleteOrder(orderId))
                    .create()
                    .show();
        } else {
            new DialogBuilder(this).setTitle("您确定要放弃支付订单么")
                    .setMessage(Html.fromHtml("点击确定，您可稍后在<font color=\"#ff6600\">[个人中心-"
                            + title +
                            "]</font>继续支付未完成的订单"))
                    .setOnConfirmListener(view -> {
                        if (ckAlipay.isChecked()) {
                            if ("3".equals(orderType)) {
                                Analytics.getInstance().onMaintenancePayCancel("支付宝");
                            }
                            if ("7".equals(orderType)) {
                                Analytics.getInstance().onCarHistoryPayCancel("支付宝");
                            }
                        } else if (ckWx.isChecked()) {
                            if ("3".equals(orderType)) {
                                Analytics.getInstance().onMaintenancePayCancel("微信");
                            }
                            if ("7".equals(orderType)) {
                                Analytics.getInstance().onCarHistoryPayCancel("微信");
                            }
                        }
                        finish();
                    })
                    .create()
                    .show();
        }

    }


    @Override
    @OnClick({R.id.btn_left, R.id.text_pay, R.id.wx_pay, R.id.tv_pay, R.id.rl_coupon})
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_left:
                onBackPressed();
                break;

            // Passes the current coupon id so the picker can mark it; only maintenance orders add
            // business "3". The picked coupon comes back under REQUEST_COUPON.
            case R.id.rl_coupon:
                Intent i = new Intent(this, SelectCouponActivity.class);
                i.putExtra("couponID", selectedCoupon.getCoupon_id());
                if ("3".equals(orderType))
                    i.putExtra("business", "3");
                startActivityForResult(i, REQUEST_COUPON);
                break;

            // Tapping the whole row toggles the box; the check listeners then clear the other box
            // or refuse to clear the last checked one.
            case R.id.text_pay:
                ckAlipay.setChecked(!ckAlipay.isChecked());
                break;

            case R.id.wx_pay: // 切换微信支付开关
                ckWx.setChecked(!ckWx.isChecked());
                break;

            // The Umeng events fire before the channel is chosen; the Analytics click event
            // follows the payment call.
            case R.id.tv_pay: // 确认支付
                if ("7".equals(orderType)) {
                    MobclickAgent.onEvent(this, "car_history_pay");
                }
                if ("3".equals(orderType)) {
                    MobclickAgent.onEvent(this, "maintenance_record_buy");
                }
                if (ckAlipay.isChecked()) { //支付宝
                    payAlipay();
                    if ("7".equals(orderType)) {
                        Analytics.getInstance().onCarHistoryPayClick("支付宝");
                    }
                    if ("3".equals(orderType)) {
                        Analytics.getInstance().onMaintenancePayClick("支付宝");
                    }
                } else if (ckWx.isChecked()) { //微信
                    payWx();
                    if ("7".equals(orderType)) {
                        Analytics.getInstance().onCarHistoryPayClick("微信");
                    }
                    if ("3".equals(orderType)) {
                        Analytics.getInstance().onMaintenancePayClick("微信");
                    }
                }
                // Blocks repeat taps; the request's result and error handlers turn the button back
                // on.
                tvPay.setClickable(false);
                break;

            // Raised by the NetHintView reload button registered in onCreate.
            case R.id.bad_reload:
                loadCoupons();
                break;

            default:
                break;
        }
    }

    /**
     * Sends the PAY_RESULT broadcast before anything else, for both outcomes, so listeners learn
     * the result even when this screen stays open.
     */
    public void finishPay(Context context, boolean success, String payType) {
        LocalBroadcastHelper.send(LocalBroadcastHelper.createIntent("PAY_RESULT")
                .putExtra("order_id", orderId).putExtra("result", success));
        tvPay.setClickable(true);
        if (success) {
            if ("3".equals(orderType)) {
                MobclickAgent.onEvent(PayActivity.this, "maintenance_payment_success");
                Analytics.onEvent("维保支付成功", "来源", "订单支付页");
                // Opens the order list unless the screen was launched from it. A null fromPage
                // opens it, while "list" skips it and just closes.
                if (!StringUtils.isNotEmpty(fromPage) || !fromPage.equals("list")) {
                    startActivity(new Intent(PayActivity.this, MyOrderActivity.class)
                            .putExtra("flag", "maintence")
                            .putExtra("order_id", orderId));
                }

            }
            if ("7".equals(orderType)) {
                Analytics.onEvent("车史定价支付成功", "来源", "订单支付页");
                if (!StringUtils.isNotEmpty(fromPage) || !fromPage.equals("list")) {
                    startActivity(new Intent(PayActivity.this, MyOrderActivity.class)
                            .putExtra("flag", "car"));
                }

            }
            // Only success closes the screen; on failure the user stays and can retry with the
            // re-enabled button.
            finish();
        } else {
            showToast("支付失败");
            if ("3".equals(orderType)) {
                MobclickAgent.onEvent(PayActivity.this, "maintenance_payment_fail");
                // The empty pay type used for coupon-only settlement matches neither constant, so
                // no channel label is logged for it.
                if (ALIPAY_TYPE.equals(payType)) {
                    Analytics.getInstance().onMaintenancePayFail("支付宝");
                } else if (WX_TYPE.equals(payType)) {
                    Analytics.getInstance().onMaintenancePayFail("微信");
                }
            }
            if ("7".equals(orderType)) {
                if (ALIPAY_TYPE.equals(payType)) {
                    Analytics.getInstance().onCarHistoryPayFail("支付宝");
                } else if (WX_TYPE.equals(payType)) {
                    Analytics.getInstance().onCarHistoryPayFail("微信");
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers returning from WeChat without a broadcast. Passing false means a non-SUCCESS
        // state does not report failure, because the user may not have finished paying. On first
        // launch tradeNo is null and nothing runs.
        if (!StringUtils.isEmpty(tradeNo) && !wxResultReceived) {
            queryPayStatus(false);
        }
    }

    public void registerWxReceiver() {
        LocalBroadcastHelper.register(wxPayReceiver, "WX_PAY_RESULT_ACTION");
    }

    private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("WX_PAY_RESULT_ACTION")) {
                // Marked before querying so that later onResume calls do not query the same trade
                // again.
                wxResultReceived = true;
                queryPayStatus(true);
                // A result extra of -1 (the default is 1 when absent) also shows a dialog asking
                // the user to log in to WeChat first.
                if (intent.getIntExtra("result", 1) == -1) {
                    new DialogBuilder(PayActivity.this).setMessage("请先登录微信在支付")
                            .setConfirmText("我知道了").hideCancelButton().create().show();
                }
            }
        }
    };

    /**
     * Confirms an Alipay payment with the server. It is called for both SDK outcomes, so the
     * server's answer, not the SDK's, decides success.
     */
    private void queryOrderStatus() {
        if (StringUtils.isEmpty(orderNumber)) {
            tvPay.setClickable(true);
            return;
        }
        loadingDialog.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("out_trade_no", orderNumber);
        ApiClient.request(false, ApiClient.BASE_URL,
                "api/inception/order_authorized/alipay_single_order_query", map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            loadingDialog.dismissLoading();
                            // Server status true counts as paid: the maintenance query is started,
                            // which only does anything for type "3", and then finishPay reports
                            // success.
                            if (StringUtils.parseBaseJson(result.toString()).isStatus()) {
                                startMaintenanceQuery(orderId);
                                finishPay(PayActivity.this, true, ALIPAY_TYPE);
                            } else {
                                finishPay(PayActivity.this, false, ALIPAY_TYPE);
                                showToast("支付失败");
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            loadingDialog.dismissLoading();
                            new DialogBuilder(PayActivity.this)
                                    .setMessage("请稍后到订单列表去查看详情")
                                    .setConfirmText("我知道了")
                                    .hideCancelButton().create().show();
                            finish();
                        });
    }

    /**
     * Confirms a WeChat payment by asking the server for the trade state. shouldSendResult decides
     * whether a non-SUCCESS state is reported as a failure.
     */
    public void queryPayStatus(boolean shouldSendResult) {
        if (StringUtils.isEmpty(tradeNo)) {
            tvPay.setClickable(true);
            return;
        }
        loadingDialog.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("out_trade_no", tradeNo);
        ApiClient.request(false, ApiClient.BASE_URL,
                "api/inception/order_authorized/query_order", map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismissLoading();
                        new DialogBuilder(PayActivity.this)
                                .setMessage("请稍后到订单列表去查看详情")
                                .setConfirmText("我知道了")
                                .hideCancelButton().create().show();
                        finish();
                    }

                    @Override
                    public void onNext(Object outerJsonWrapper) {
                        onQueryResult((com.google.gson.JsonObject) outerJsonWrapper);
                    }

                    public void onQueryResult(com.google.gson.JsonObject outerJsonWrapper) {
                        loadingDialog.dismissLoading();
                        // The outer status only says the query worked; payment success needs
                        // data.trade_state to equal "SUCCESS".
                        if (StringUtils.parseBaseJson(outerJsonWrapper.toString()).isStatus()) {
                            boolean success = "SUCCESS".equals(outerJsonWrapper.getAsJsonObject("data")
                                    .get("trade_state").getAsString());
                            if (success) {
                                startMaintenanceQuery(orderId);
                                finishPay(PayActivity.this, true, WX_TYPE);
                            } else if (shouldSendResult) {
                                finishPay(PayActivity.this, false, WX_TYPE);
                            }
                        } else {
                            // A failed query re-enables the button and shows a toast but does not
                            // call finishPay, so no PAY_RESULT broadcast is sent.
                            tvPay.setClickable(true);
                            showToast("支付失败");
                        }
                    }
                });
    }

    public void submitPay(String payType) {
        loadingDialog.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("order_type", orderType);
        map.put("order_id", orderId);
        // A visible picker means money is still owed, so the chosen channel is sent, plus the
        // coupon when it has an id. A hidden picker means the coupon covers the order, so pay_type
        // "5" is sent with the coupon id.
        if (llPayType.getVisibility() == View.VISIBLE) {
            map.put("pay_type", payType);
            if (selectedCoupon != null && StringUtils.isNotEmpty(selectedCoupon.getCoupon_id()))
                map.put("coupon_id", selectedCoupon.getCoupon_id());
        } else {
            map.put("pay_type", "5");
            map.put("coupon_id", selectedCoupon.getCoupon_id());
        }
        ApiClient.request(false, ApiClient.BASE_URL,
                "api/inception/order_authorized/pay", map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object outerJsonWrapper) {
                        onSubmitResult((com.google.gson.JsonObject) outerJsonWrapper);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismissLoading();
                        new DialogBuilder(PayActivity.this)
                                .setMessage(getResources().getString(R.string.network_error_new)).setConfirmText("我知道了").hideCancelButton()
                                .create().show();
                        tvPay.setClickable(true);
                    }

                    public void onSubmitResult(com.google.gson.JsonObject result) {
                        loadingDialog.dismissLoading();
                        BaseJson json = StringUtils.parseBaseJson(result.toString());
                        if (json.isStatus()) {
                            try {
                                // Coupon use is logged only after the server accepts the pay
                                // request.
                                if (selectedCoupon != null && StringUtils.isNotEmpty(selectedCoupon.getCoupon_id())) {
                                    Analytics.getInstance().onCouponUsed(selectedCoupon.getName());
                                }
                                // No third-party payment is needed, so the order is treated as
                                // paid now, with an empty pay type.
                                if (llPayType.getVisibility() == View.GONE) {
                                    startMaintenanceQuery(orderId);
                                    finishPay(PayActivity.this, true, "");
                                } else {
                                    // The response data becomes a PayInfo; its order number is
                                    // saved before launching so that payListener can query it.
                                    if (payType.equals(ALIPAY_TYPE)) {
                                        PayInfo payInfo = DataUtil.covertPayInfoFromJson(new JSONObject(json.getData()));
                                        orderNumber = payInfo.getOrderNumber();
                                        PayHelper.alipay(PayActivity.this, payInfo, payListener);
                                    }
                                    // out_trade_no is saved before the WeChat launch, so both the
                                    // broadcast receiver and onResume can query the trade.
                                    if (payType.equals(WX_TYPE)) {
                                        JSONObject jsonObject = new JSONObject(json.getData());
                                        tradeNo = jsonObject.optString("out_trade_no");
                                        PayHelper.wxPay(PayActivity.this, json.getData(), wxApi);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                tvPay.setClickable(true);
                            }
                        } else {
                            // The server's own message explains a refused pay request.
                            new DialogBuilder(PayActivity.this).setMessage(json.getMsg()).setConfirmText("我知道了").hideCancelButton().create().show();
                            tvPay.setClickable(true);
                        }
                    }
                });
    }

    /**
     * The "from" extra; the value "list" stops finishPay and onActivityResult from opening the
     * order list again.
     */
    private String fromPage;

    /**
     * Only for type "3": tells the server to start the maintenance query for the paid order. The
     * result is ignored and errors are only printed.
     */
    public void startMaintenanceQuery(String order) {
        if ("3".equals(orderType)) {
            Map<String, String> map = new HashMap<>();
            map.put("order", order);
            ApiClient.request(false, ApiClient.BASE_URL,
                    "api/inception/maintenance_query/maintenance_query_authorized/start_query",
                    map)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                            },
                            Throwable::printStackTrace);
        }
    }

    private void payAlipay() {
        submitPay(ALIPAY_TYPE);
    }

    private void payWx() {
        // A zero support level shows a dialog asking the user to install the latest WeChat, and no
        // request is sent.
        if (wxApi.getWXAppSupportAPI() == 0) {
            new DialogBuilder(this).setMessage("微信支付无法使用，请安装最新版本微信").setConfirmText("我知道了")
                    .hideCancelButton().create().show();
            tvPay.setClickable(true);
            return;
        }
        int i = wxApi.getWXAppSupportAPI();
        // Support levels below this threshold get a version-too-old dialog instead of a pay
        // request.
        if (i < 570425345) {
            new DialogBuilder(this).setMessage("微信版本过低，微信支付无法使用").setConfirmText("我知道了")
                    .hideCancelButton().create().show();
            tvPay.setClickable(true);
            return;
        }
        submitPay(WX_TYPE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled coupon picker keeps the current coupon; a cancelled history request closes
        // this screen.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_HISTORY) {
                finish();
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_HISTORY:
                // "rePay" does nothing, which keeps the user here to pay again.
                switch (data.getStringExtra("do")) {
                    case "rePay":
                        break;
                    case "history":
                        switch (orderType) {
                            case "3":
                                if (!StringUtils.isNotEmpty(fromPage) || !fromPage.equals("list")) {
                                    startActivity(new Intent(PayActivity.this, MyOrderActivity.class)
                                            .putExtra("flag", "maintence"));
                                }

                                break;
                            case "7":
                                if (!StringUtils.isNotEmpty(fromPage) || !fromPage.equals("list")) {
                                    startActivity(new Intent(PayActivity.this, MyOrderActivity.class)
                                            .putExtra("flag", "car"));
                                }

                                break;
                        }

                        finish();
                        break;
                }
                break;

            case REQUEST_COUPON:
                // The returned bean replaces the selection and resets the label and channel picker
                // through showCoupon.
                selectedCoupon = (MyCouponBean) data.getSerializableExtra("couponBean");
                showCoupon(selectedCoupon);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both SDK outcomes go to queryOrderStatus, which asks the server and then calls finishPay.
     */
    public PayHelper.PayCallback payListener = new PayHelper.PayCallback() {

        @Override
        public void onSuccess() {
            queryOrderStatus();
        }

        @Override
        public void onFailure() {
            queryOrderStatus();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops WeChat result broadcasts reaching a destroyed screen.
        LocalBroadcastHelper.unregister(wxPayReceiver);
    }

    /**
     * Null until coupons load or the picker returns; the first coupon in the list is preselected.
     */
    private MyCouponBean selectedCoupon;

    public void loadCoupons() {
        netHintView.showLoading();
        // Asks for coupons matching this order's business type, identified by the stored username
        // and the device id.
        RequestBuilder rb = RequestBuilder.with(this)
                .param("tel", CityLocator.load(this, "username", ""))
                .param("device_id", StringUtils.getDeviceId(2, this))
                .param("business_type", orderType)
                .param("status", "1")
                .host(ApiClient.getHost(ApiClient.UTIL_BASE_URL));
        rb.path("util/User_authorized/coupon_list")
                .executeForList(new RequestBuilder.HttpCallback() {
                    @Override
                    public void onSuccess(Object data) throws Exception {
                        onCouponList((JsonArrayInfo<MyCouponBean>) data);
                    }

                    public void onCouponList(JsonArrayInfo<MyCouponBean> info) {
                        // The hint is hidden whatever the outcome, including when the server
                        // refuses the request.
                        netHintView.setVisibility(View.GONE);
                        if (RequestBuilder.isSuccess(info)) {
                            coupons = info.getData();
                            // A non-empty list preselects its first entry and makes the row
                            // tappable with an arrow; an empty list leaves the row inert.
                            if (coupons != null && coupons.size() > 0) {
                                selectedCoupon = coupons.get(0);
                                showCoupon(selectedCoupon);

                                rlCoupon.setClickable(true);
                                ivArrow.setVisibility(View.VISIBLE);
                            } else {
                                rlCoupon.setClickable(false);
                                ivArrow.setVisibility(View.GONE);
                            }
                        } else {
                            ivArrow.setVisibility(View.GONE);
                            rlCoupon.setClickable(false);
                            // A server refusal shows the server's message and leaves no coupon
                            // selected.
                            showToast(info.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        // Shows the bad-network view, whose reload button leads back to this
                        // method through onClick.
                        netHintView.showBadNetwork();
                        super.onFailed(errorMsg);
                        rlCoupon.setClickable(false);
                        ivArrow.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Three cases. The "不使用优惠券" entry restores the full price and the channel picker. Type "1"
     * hides the picker and shows a label without an amount. Any other coupon subtracts minus_price
     * from the original amount.
     */
    private void showCoupon(MyCouponBean bean) {
        tvCoupon.setText(bean.getName());
        if (bean.getName().equals("不使用优惠券")) {
            llPayType.setVisibility(View.VISIBLE);
            tvPay.setText("确认支付  " + price.getText().toString());
        } else if ("1".equals(bean.getType())) {
            llPayType.setVisibility(View.GONE);
            tvPay.setText("确认支付");
        } else {
            String priceStr = getIntent().getStringExtra("money");
            String minus_price = bean.getMinus_price();
            BigDecimal price = new BigDecimal(priceStr);
            BigDecimal minusPrice = new BigDecimal(minus_price);
            BigDecimal payPrice = price.subtract(minusPrice);
            // For example, money "30" minus "10" gives 20.0, which splits into "20" and "0" and
            // shows "¥20"; minus "9.5" gives 20.5 and shows "¥20.5".
            float actualPrice = payPrice.floatValue();
            if (actualPrice > 0f) {
                String[] arrPrices = String.valueOf(actualPrice).split("\\.");
                if (!arrPrices[1].equals("0") && !arrPrices[1].equals("00")) {
                    tvPay.setText("确认支付  ¥" + String.valueOf(actualPrice));
                } else {
                    tvPay.setText("确认支付  ¥" + arrPrices[0]);
                }
                llPayType.setVisibility(View.VISIBLE);
            } else {
                tvPay.setText("确认支付");
                llPayType.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the order id to the delete endpoint. The screen closes after the request ends, so a
     * confirmed back press always leaves, even if the delete fails.
     */
    private void deleteOrder(String ordersArg) {
        RequestBuilder rb = RequestBuilder.with(this)
                .param("orders", ordersArg)
                .host(ApiClient.getHost(ApiClient.BASE_URL))
                .post();
        rb.path("api/inception/maintenance_query/maintenance_query_authorized/delete")
                .execute(new RequestBuilder.HttpCallback() {
                    @Override
                    public void onSuccess(Object data) throws Exception {
                        onDeleteResult((com.google.gson.JsonObject) data);
                    }

                    public void onDeleteResult(com.google.gson.JsonObject result) throws Exception {
                        // Parse errors are caught here so that finish still runs; a success reply
                        // only adds a log line.
                        try {
                            if (result.has("success") && result.get("success").getAsString().equals("ok")) {
                                Log.i("deleteMaintenance", "delete success");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        super.onFailed(errorMsg);
                        finish();
                    }
                });
    }
}
