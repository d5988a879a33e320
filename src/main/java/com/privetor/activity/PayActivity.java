/*
 * Shows one order's amount and vehicle, lets the user pick a coupon and either Alipay or WeChat,
 * and then confirms payment with the server. Tapping the pay button runs requestPay, which asks
 * the server to create the payment and then hands the returned data to PaymentHelper. The result
 * comes back through payCallback (Alipay) or the local "WX_PAY_RESULT_ACTION" broadcast and
 * onResume (WeChat). In each case the outcome is decided by asking the server for the order status
 * and passing the answer to onPayResult. selectedCoupon, set by loadCoupons or the coupon picker,
 * controls the visibility of llPayType, and requestPay reads that visibility to decide whether a
 * payment channel is needed. The Alipay and WeChat order numbers returned by the pay request gate
 * every later status query.
 */
package com.privetor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.component.LoadingDialog;
import com.caltevio.component.NetHintView;
import app.net.HttpClient;
import app.net.config.ApiHost;
import app.network.ApiClient;
import app.pay.PaymentHelper;
import com.privetor.data.BaseJson;
import com.privetor.data.DataUtil;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.MyCouponBean;
import com.privetor.data.PayInfo;
import com.privetor.util.Analytics;
import com.privetor.util.DialogBuilder;
import com.privetor.util.AppUtils;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.example.umengsocial.LocalBroadcastHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The screen for paying one order. It is created with the extras "type", "from", "order_id",
 * "money", "vin" and "model_name", which are read once in onCreate.
 */
public class PayActivity extends NoFragmentActivity {
    /**
     * These values are sent as the server's pay_type and passed to onPayResult, where they choose
     * which analytics label is logged for a failed payment.
     */
    private static final String PAY_TYPE_ALIPAY = "2";
    private static final String PAY_TYPE_WX = "4";
    private static final int REQUEST_ORDER = 1;
    /**
     * Request code for SelectCouponActivity. onActivityResult reads the chosen coupon back under
     * it.
     */
    private static final int REQUEST_COUPON = 2;

    @BindView(com.caltevio.activity.R.id.wx_pay)
    LinearLayout wxPay;
    @BindView(com.caltevio.activity.R.id.ck_wx)
    CheckBox ckWx;
    @BindView(com.caltevio.activity.R.id.ali_pay)
    LinearLayout textPay;
    @BindView(com.caltevio.activity.R.id.ck_alipay)
    CheckBox ckAlipay;
    @BindView(com.caltevio.activity.R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.price)
    TextView price;
    @BindView(com.caltevio.activity.R.id.tv_order_id)
    TextView tvOrderId;
    @BindView(com.caltevio.activity.R.id.vin)
    TextView vin;
    @BindView(com.caltevio.activity.R.id.tv_vin)
    TextView tvVin;
    @BindView(com.caltevio.activity.R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.rl_coupon_title)
    RelativeLayout rlCouponTitle;
    @BindView(com.caltevio.activity.R.id.iv_msg_right_arrow)
    ImageView ivArrow;
    @BindView(com.caltevio.activity.R.id.icon1)
    ImageButton icon1;
    @BindView(com.caltevio.activity.R.id.ll_pay_type)
    LinearLayout llPayType;

    @BindView(com.caltevio.activity.R.id.rl_coupon)
    RelativeLayout rlCoupon;

    /**
     * Replaced by the "order_id" extra in onCreate. It is then sent with the pay request and the
     * PAY_RESULT broadcast.
     */
    private String orderId = "";
    private String orderType; //订单类型
    private NetHintView netHintView;
    /**
     * The coupon list for this order type as the server sent it. Its first entry becomes the
     * default selection.
     */
    private List<MyCouponBean> coupons;
    /**
     * Stays null until coupons load or the picker returns one. Its name and type decide whether
     * llPayType is shown, and requestPay sends its id.
     */
    private MyCouponBean selectedCoupon;
    private String fromPage;
    /**
     * Set from the pay response before the Alipay SDK is launched. queryAlipayStatus returns early
     * while it is empty.
     */
    private String alipayOrderNumber;
    /**
     * Set from out_trade_no in the pay response. While it is non-empty, onResume and the broadcast
     * receiver query this WeChat order.
     */
    private String wxOrderNumber;
    /**
     * Set once the WeChat result broadcast arrives, so that onResume stops polling the order after
     * that.
     */
    private boolean wxPayReturned;
    private String modelName;  //车辆型号
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Views must be bound here, before any of the code below touches the checkboxes or text
        // views.
        ButterKnife.bind(this);
        initTitle("支付订单", R.drawable.left_arrow, 0);

        // Routes the back icon to onClick, which calls onBackPressed so the abandon dialog is
        // shown.
        findViewById(com.caltevio.activity.R.id.icon1).setOnClickListener(this);

        bindPayTypeListeners();
        // loadingDialog comes from the parent class. It is made non-cancelable so the user cannot
        // dismiss it while a payment request is running.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);

        // The WeChat option is offered only when the package name is "com.privetor.activity". Other
        // builds default to Alipay and hide the WeChat row.
        if ("com.privetor.activity".equals(getApplication().getPackageName())) {
            // The listeners were bound just above, so checking one box here already unchecks the
            // other.
            ckWx.setChecked(true);
        } else {
            ckAlipay.setChecked(true);
            wxPay.setVisibility(View.GONE);
        }

        netHintView = (NetHintView) findViewById(com.caltevio.activity.R.id.net_hint);
        // The reload control of the bad-network view reports to onClick, whose reload case fetches
        // the coupons again.
        netHintView.setBadReloadClick(this);

        initWxApi();

        Intent intent = getIntent();
        orderType = intent.getStringExtra("type");
        fromPage = intent.getStringExtra("from");
        orderId = intent.getStringExtra("order_id");
        // The price view shows the raw "money" extra. showCoupon later parses the same extra again
        // as a BigDecimal when it computes a discount.
        price.setText("¥" + intent.getStringExtra("money"));
        tvPay.setText("确认支付  " + price.getText().toString());
        tvOrderId.setText(orderId);
        modelName = intent.getStringExtra("model_name");
        //是车型而不是vin
        if (AppUtils.isNotEmpty(modelName)) {
            tvVin.setText("车辆型号");
            vin.setText(modelName);
        } else {
            vin.setText(intent.getStringExtra("vin"));
        }

        // Type "7" orders skip the coupon area completely. loadCoupons is never called, so
        // selectedCoupon stays null and the coupon row is hidden.
        if ("7".equals(orderType)) {
            netHintView.setVisibility(View.GONE);
            rlCoupon.setVisibility(View.GONE);
            rlCouponTitle.setVisibility(View.GONE);
        } else {
            loadCoupons();
        }

        // The receiver stays registered for the life of the activity and is removed in onDestroy.
        registerWxResultReceiver();
    }


    private void initWxApi() {
        // A separate API instance registers the id from AppUtils.getWxAppId. The instance kept in
        // wxApi, used for payment, is built from the WX_APPID meta-data.
        WXAPIFactory.createWXAPI(this, null).registerApp(AppUtils.getWxAppId(this));
        wxApi = WXAPIFactory.createWXAPI(this, AppUtils.getApplicationInfo(this).metaData.getString("WX_APPID"));
    }

    private void bindPayTypeListeners() {
        ckAlipay.setOnCheckedChangeListener((button, isChecked) -> onAlipayChecked(button, isChecked));
        ckWx.setOnCheckedChangeListener((button, isChecked) -> onWxChecked(button, isChecked));
    }


    private void onAlipayChecked(CompoundButton buttonView, boolean isChecked) {
        // Keeps exactly one method selected. If Alipay is unchecked while WeChat is also
        // unchecked, it is re-checked. Checking Alipay unchecks WeChat, which fires
        // onWxChecked(false); Alipay is already checked at that point, so no loop follows.
        if (!isChecked && !ckWx.isChecked()) ckAlipay.setChecked(true);
        if (isChecked) ckWx.setChecked(false);
    }

    private void onWxChecked(CompoundButton buttonView, boolean isChecked) {
        // Mirrors onAlipayChecked: WeChat cannot be left unchecked with Alipay also off, and
        // checking it clears Alipay.
        if (!isChecked && !ckAlipay.isChecked()) ckWx.setChecked(true);
        if (isChecked) ckAlipay.setChecked(false);
    }

    @Override
    public void onBackPressed() {
        String tip;
        // tip names the order list section shown in the dialog: "3" and "7" each have their own
        // section, and any other type falls back to the general order list.
        switch (orderType) {
            case "3":
                tip = "维保查询订单";
                break;
            case "7":
                tip = "车史定价订单";
                break;
            default:
                tip = "我的订单";
        }

        // With a model name, confirming deletes the order through deleteMaintenance. Without one,
        // confirming only logs analytics and closes, and the order can still be paid later from
        // the order list.
        if (AppUtils.isNotEmpty(modelName)) {
            new DialogBuilder(this)
                    .setMessage("您确定要放弃支付订单么")
                    .setSureListener(view -> onDiscardConfirmed(view))
                    .create()
                    .show();
        } else {
            new DialogBuilder(this)
                    .setTitle("您确定要放弃支付订单么")
                    .setMessage(Html.fromHtml("点击确定，您可稍后在<font color=\"#ff6600\">[个人中心-" + tip + "]</font>继续支付未完成的订单"))
                    .setSureListener(view -> onAbandonConfirmed(view))
                    .create()
                    .show();
        }
    }

    private void onDiscardConfirmed(View view) {
        deleteMaintenance(orderId);
    }

    private void onAbandonConfirmed(View view) {
        // The abandon event is labelled by whichever method checkbox is checked, and it is logged
        // only for types "3" and "7".
        if (ckAlipay.isChecked()) {
            if ("3".equals(orderType)) {
                Analytics.getInstance().maintenanceAbandonPay("支付宝");
            }
            if ("7".equals(orderType)) {
                Analytics.getInstance().carHistoryAbandonPay("支付宝");
            }
        } else if (ckWx.isChecked()) {
            if ("3".equals(orderType)) {
                Analytics.getInstance().maintenanceAbandonPay("微信");
            }
            if ("7".equals(orderType)) {
                Analytics.getInstance().carHistoryAbandonPay("微信");
            }
        }
        finish();
    }

    @Override
    @OnClick({com.caltevio.activity.R.id.icon1, com.caltevio.activity.R.id.ali_pay, com.caltevio.activity.R.id.wx_pay,
            com.caltevio.activity.R.id.tv_pay, com.caltevio.activity.R.id.rl_coupon})
    public void onClick(View view) {
        switch (view.getId()) {
            // reload is not in the @OnClick list. It arrives through
            // netHintView.setBadReloadClick.
            case com.caltevio.activity.R.id.reload:
                loadCoupons();
                break;
            case com.caltevio.activity.R.id.icon1:
                onBackPressed();
                break;
            case com.caltevio.activity.R.id.rl_coupon:
                // The coupon picker opens only after loadCoupons has chosen a default coupon. It
                // receives the current coupon's id, and its result comes back under
                // REQUEST_COUPON.
                if (selectedCoupon == null) {
                    break;
                }
                Intent intent = new Intent(PayActivity.this, SelectCouponActivity.class);
                intent.putExtra("couponID", selectedCoupon.getCoupon_id());
                if ("3".equals(orderType)) {
                    intent.putExtra("business", "3");
                }
                startActivityForResult(intent, REQUEST_COUPON);
                break;
            case com.caltevio.activity.R.id.wx_pay:
                // Tapping a row toggles its box. The checked-change listeners then keep the pair
                // exclusive, so tapping the row that is already selected leaves it selected.
                ckWx.setChecked(!ckWx.isChecked());
                break;
            case com.caltevio.activity.R.id.ali_pay:
                ckAlipay.setChecked(!ckAlipay.isChecked());
                break;
            case com.caltevio.activity.R.id.tv_pay:
                // Blocks a second submission while a request is in flight. onPayResult and the
                // error branches in payByWx, requestPay and the status queries make the button
                // clickable again.
                tvPay.setClickable(false);
                if ("7".equals(orderType)) {
                    MobclickAgent.onEvent(this, "car_history_pay");
                }
                if ("3".equals(orderType)) {
                    MobclickAgent.onEvent(this, "maintenance_record_buy");
                }
                // requestPay is asynchronous, so the click analytics below are logged before the
                // server has answered.
                if (ckAlipay.isChecked()) {
                    payByAlipay();
                    if ("7".equals(orderType)) {
                        Analytics.getInstance().carHistoryPayClick("支付宝");
                    }
                    if ("3".equals(orderType)) {
                        Analytics.getInstance().maintenancePayClick("支付宝");
                    }
                } else if (ckWx.isChecked()) {
                    payByWx();
                    if ("7".equals(orderType)) {
                        Analytics.getInstance().carHistoryPayClick("微信");
                    }
                    if ("3".equals(orderType)) {
                        Analytics.getInstance().maintenancePayClick("微信");
                    }
                }
                break;
        }
    }

    //支付宝支付结束后查询订单状态
    public PaymentHelper.PayCallback payCallback = new PaymentHelper.PayCallback() {
        @Override
        public void success() {
            queryAlipayStatus();
        }

        @Override
        public void onFailure() {
            queryAlipayStatus();
        }
    };

    /**
     * Reports the final outcome. The PAY_RESULT local broadcast, carrying the order id and the
     * result, is sent before any navigation so other screens can refresh.
     */
    public void onPayResult(Context context, boolean result, String payType) {
        LocalBroadcastHelper.send(LocalBroadcastHelper.createIntent("PAY_RESULT").putExtra("order_id", orderId).putExtra("result", result));
        tvPay.setClickable(true);

        if (result) {
            if ("3".equals(orderType)) {
                MobclickAgent.onEvent(this, "maintenance_payment_success");
                Analytics.trackEvent("维保支付成功", "来源", "订单支付页");
                // After a successful payment, the order list opens unless "from" was "list". An
                // empty or different value opens it, which avoids stacking a second list on top of
                // an existing one.
                if (!AppUtils.isNotEmpty(fromPage) || !fromPage.equals("list")) {
                    startActivity(new Intent(this, MyOrderActivity.class)
                            .putExtra("flag", "maintence")
                            .putExtra("order_id", orderId));
                }
            }
            if ("7".equals(orderType)) {
                Analytics.trackEvent("车史定价支付成功", "来源", "订单支付页");
                if (!AppUtils.isNotEmpty(fromPage) || !fromPage.equals("list")) {
                    startActivity(new Intent(this, MyOrderActivity.class)
                            .putExtra("flag", "car"));
                }
            }
            // A successful payment always closes this screen.
            finish();
        } else {
            // On failure the screen stays open with the button re-enabled, so the user can retry
            // or switch payment method.
            showToast("支付失败");
            if ("3".equals(orderType)) {
                MobclickAgent.onEvent(this, "maintenance_payment_fail");
                if (PAY_TYPE_ALIPAY.equals(payType)) {
                    Analytics.getInstance().maintenancePayFail("支付宝");
                } else if (PAY_TYPE_WX.equals(payType)) {
                    Analytics.getInstance().maintenancePayFail("微信");
                }
            }
            if ("7".equals(orderType)) {
                if (PAY_TYPE_ALIPAY.equals(payType)) {
                    Analytics.getInstance().carHistoryPayFail("支付宝");
                } else if (PAY_TYPE_WX.equals(payType)) {
                    Analytics.getInstance().carHistoryPayFail("微信");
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
        // Covers a return from WeChat when no result broadcast has arrived. The order is polled
        // with isBackFromWx false, so an unpaid state is not reported as a failure. On the first
        // resume wxOrderNumber is empty, so nothing happens.
        if (!AppUtils.isEmpty(wxOrderNumber) && !wxPayReturned) {
            queryWxOrder(false);
        }
    }

    private BroadcastReceiver wxResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("WX_PAY_RESULT_ACTION")) {
                wxPayReturned = true;//已收到微信回调，onResume时不再主动查询
                // Passing true makes an unpaid order count as a failed payment, because WeChat has
                // already returned.
                queryWxOrder(true);
                // A missing result reads as 1. A result of -1 also shows a dialog asking the user
                // to log in to WeChat, alongside the status query already started.
                int result = intent.getIntExtra("result", 1);
                if (result == -1) {
                    new DialogBuilder(PayActivity.this)
                            .setMessage("请先登录微信在支付")
                            .setSureText("我知道了")
                            .hideCancel()
                            .create()
                            .show();
                }
            }
        }
    };

    public void registerWxResultReceiver() {
        LocalBroadcastHelper.register(wxResultReceiver, "WX_PAY_RESULT_ACTION");
    }

    //查询支付宝订单
    private void queryAlipayStatus() {
        // With no Alipay order number yet there is nothing to check, so only the button is
        // restored.
        if (AppUtils.isEmpty(alipayOrderNumber)) {
            tvPay.setClickable(true);
            return;
        }

        loadingDialog.showDialog();
        Map<String, String> map = new HashMap<String, String>();
        map.put("out_trade_no", alipayOrderNumber);
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the handlers can update views directly.
        ApiClient.requestJson(false, ApiClient.TYPE_DEFAULT, "api/inception/order_authorized/alipay_single_order_query", map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> onAlipayQueried(resp), error -> showQueryError(error));
    }

    private void onAlipayQueried(JsonObject rep) {
        loadingDialog.dismissDialog();
        BaseJson baseJson = AppUtils.parseBaseJson(rep.toString());
        // A true server status counts as paid. startMaintenanceQuery only acts for type "3"
        // orders.
        if (baseJson.isStatus()) {
            startMaintenanceQuery(orderId);
            onPayResult(PayActivity.this, true, PAY_TYPE_ALIPAY);
        } else {
            onPayResult(PayActivity.this, false, PAY_TYPE_ALIPAY);
            showToast("支付失败");
        }
    }

    /**
     * When the status query fails, the payment outcome is unknown, so the user is pointed to the
     * order list and the screen closes.
     */
    private void showQueryError(Throwable throwable) {
        throwable.printStackTrace();
        loadingDialog.dismissDialog();
        new DialogBuilder(PayActivity.this)
                .setMessage("请稍后到订单列表去查看详情")
                .setSureText("我知道了")
                .hideCancel()
                .create()
                .show();
        finish();
    }

    //查询微信支付订单
    public void queryWxOrder(final boolean isBackFromWx) {
        if (AppUtils.isEmpty(wxOrderNumber)) {
            tvPay.setClickable(true);
            return;
        }

        loadingDialog.showDialog();
        Map<String, String> map = new HashMap<String, String>();
        map.put("out_trade_no", wxOrderNumber);
        ApiClient.requestJson(false, ApiClient.TYPE_DEFAULT, "api/inception/order_authorized/query_order", map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismissDialog();
                        new DialogBuilder(PayActivity.this)
                                .setMessage("请稍后到订单列表去查看详情")
                                .setSureText("我知道了")
                                .hideCancel()
                                .create()
                                .show();
                        // A network failure closes the screen, just as showQueryError does for
                        // Alipay.
                        finish();
                    }

                    @Override
                    public void onNext(Object response) {
                        handleWxQuery((JsonObject) response);
                    }

                    public void handleWxQuery(JsonObject rep) {
                        loadingDialog.dismissDialog();
                        BaseJson baseJson = AppUtils.parseBaseJson(rep.toString());
                        if (baseJson.isStatus()) {
                            //微信支付成功
                            if ("SUCCESS".equals(rep.getAsJsonObject("data").get("trade_state").getAsString())) {
                                startMaintenanceQuery(orderId);
                                onPayResult(PayActivity.this, true, PAY_TYPE_WX);
                            } else {//未支付成功，仅在微信回调后提示失败
                                if (isBackFromWx) {
                                    onPayResult(PayActivity.this, false, PAY_TYPE_WX);
                                }
                            }
                        } else {
                            // A false server status means the order could not be confirmed, so the
                            // button is restored for a retry.
                            tvPay.setClickable(true);
                            showToast("支付失败");
                        }
                    }
                });
    }

    public void requestPay(final String type) {
        loadingDialog.showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("order_type", orderType);
        map.put("order_id", orderId);

        // The visibility of llPayType is what tells this method whether a payment channel is
        // needed. showCoupon hides it when the coupon covers the whole amount. When it is visible,
        // the chosen type is sent, plus the coupon id if there is one. When it is hidden, pay_type
        // "5" is sent together with the coupon id.
        if (llPayType.getVisibility() == View.VISIBLE) {
            map.put("pay_type", type);
            if (selectedCoupon != null && AppUtils.isNotEmpty(selectedCoupon.getCoupon_id())) {
                map.put("coupon_id", selectedCoupon.getCoupon_id());
            }
        } else {
            map.put("pay_type", "5");
            map.put("coupon_id", selectedCoupon.getCoupon_id());
        }

        ApiClient.requestJson(false, ApiClient.TYPE_DEFAULT, "api/inception/order_authorized/pay", map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismissDialog();
                        new DialogBuilder(PayActivity.this)
                                .setMessage(getResources().getString(R.string.network_error_new))
                                .setSureText("我知道了")
                                .hideCancel()
                                .create()
                                .show();
                        tvPay.setClickable(true);
                    }

                    @Override
                    public void onNext(Object response) {
                        handlePayResponse((JsonObject) response);
                    }

                    public void handlePayResponse(JsonObject rep) {
                        loadingDialog.dismissDialog();
                        BaseJson baseJson = AppUtils.parseBaseJson(rep.toString());
                        if (baseJson.isStatus()) {
                            try {
                                if (selectedCoupon != null && AppUtils.isNotEmpty(selectedCoupon.getCoupon_id())) {
                                    Analytics.getInstance().couponUsed(selectedCoupon.getName());
                                }
                                // A hidden payment-type row means the order is settled by the
                                // coupon alone, so success is reported at once with an empty
                                // payType and no SDK is launched.
                                if (llPayType.getVisibility() == View.GONE) {
                                    startMaintenanceQuery(orderId);
                                    onPayResult(PayActivity.this, true, "");
                                    return;
                                }
                                // For type "2", the data is parsed into PayInfo and its order
                                // number is stored for queryAlipayStatus before the SDK starts.
                                // payCallback then receives the SDK result.
                                if (type.equals("2")) {
                                    JSONObject json = new JSONObject(baseJson.getData());
                                    PayInfo payInfo = DataUtil.covertPayInfoFromJson(json);
                                    alipayOrderNumber = payInfo.getOrderNumber();
                                    PaymentHelper.payAlipayWithCallback(PayActivity.this, payInfo, payCallback);
                                }

                                if (type.equals("4")) {
                                    JSONObject json = new JSONObject(baseJson.getData());
                                    // optString returns "" when out_trade_no is absent. In that
                                    // case later WeChat queries return at once.
                                    wxOrderNumber = json.optString("out_trade_no");
                                    PaymentHelper.payWechat(PayActivity.this, baseJson.getData(), wxApi);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                tvPay.setClickable(true);
                            }
                        } else {
                            // The server refused to create the payment, so its own message is
                            // shown.
                            new DialogBuilder(PayActivity.this)
                                    .setMessage(baseJson.getMsg())
                                    .setSureText("我知道了")
                                    .hideCancel()
                                    .create()
                                    .show();
                            tvPay.setClickable(true);
                        }
                    }
                });
    }

    public void startMaintenanceQuery(String order) {
        // Only type "3" orders start this follow-up request. It runs in the background:
        // onEmptyResult ignores the response and errors are only printed.
        if (!"3".equals(orderType)) return;
        Map<String, String> map = new HashMap<>();
        map.put("order", order);
        ApiClient.requestJson(false, ApiClient.TYPE_DEFAULT, "api/inception/maintenance_query/maintenance_query_authorized/start_query", map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> onEmptyResult(response), error -> error.printStackTrace());
    }

    private static void onEmptyResult(JsonObject rep) {
    }

    //使用支付宝进行支付
    private void payByAlipay() {
        requestPay(PAY_TYPE_ALIPAY);
    }

    //使用微信进行支付
    private void payByWx() {
        // A support level of 0 gets the "install the latest WeChat" message. Any level at or above
        // the threshold proceeds to requestPay, and anything between gets the "version too low"
        // message.
        if (wxApi.getWXAppSupportAPI() == 0) {
            new DialogBuilder(this)
                    .setMessage("微信支付无法使用，请安装最新版本微信")
                    .setSureText("我知道了")
                    .hideCancel()
                    .create()
                    .show();
            tvPay.setClickable(true);
        } else if (wxApi.getWXAppSupportAPI() >= 0x22000001) {//微信支付所需的最低版本
            requestPay(PAY_TYPE_WX);
        } else {
            new DialogBuilder(this)
                    .setMessage("微信版本过低，微信支付无法使用")
                    .setSureText("我知道了")
                    .hideCancel()
                    .create()
                    .show();
            tvPay.setClickable(true);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed child activity changes nothing here, so the previous coupon stays
        // selected. A REQUEST_ORDER result closes this screen.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_ORDER) {
                finish();
                return;
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_COUPON:
                // The returned coupon replaces the selection, and showCoupon recomputes the button
                // text and whether the payment-type row is shown.
                selectedCoupon = (MyCouponBean) data.getSerializableExtra("couponBean");
                showCoupon(selectedCoupon);
                break;
            case REQUEST_ORDER:
                // "rePay" keeps this screen open. "history" opens the matching order list, unless
                // the user came from the list, and then closes this screen.
                switch (data.getStringExtra("do")) {
                    case "rePay":
                        break;
                    case "history":
                        switch (orderType) {
                            case "7":
                                if (!AppUtils.isNotEmpty(fromPage) || !fromPage.equals("list"))
                                    startActivity(new Intent(PayActivity.this, MyOrderActivity.class).putExtra("flag", "car"));
                                break;
                            case "3":
                                if (!AppUtils.isNotEmpty(fromPage) || !fromPage.equals("list"))
                                    startActivity(new Intent(PayActivity.this, MyOrderActivity.class).putExtra("flag", "maintence"));
                                break;
                        }
                        finish();
                        break;
                }
                break;
        }
        // This is reached only for RESULT_OK. The early return above skips the super call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches registerWxResultReceiver in onCreate, so the receiver no longer fires after the
        // activity is destroyed.
        LocalBroadcastHelper.unregister(wxResultReceiver);
    }

    public void loadCoupons() {
        netHintView.showLoading();
        // Fetches coupons for this order type. It sends the stored "username" as tel, the channel
        // info as device_id and status "1".
        HttpClient.with(PayActivity.this)
                .param("tel", dataLoader.load(PayActivity.this, "username", ""))
                .param("device_id", AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, PayActivity.this))
                .param("business_type", orderType)
                .param("status", "1")
                .url(ApiHost.getHost(ApiHost.API))
                .url("util/User_authorized/coupon_list")
                .enqueue(new HttpClient.HttpCallback<JsonArrayInfo<MyCouponBean>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<MyCouponBean> response) throws Exception {
                        handleCoupons(response);
                    }

                    public void handleCoupons(JsonArrayInfo<MyCouponBean> ja) {
                        netHintView.setVisibility(View.GONE);
                        // When the list is non-empty, its first coupon is applied straight away
                        // and the picker is enabled. An empty list leaves selectedCoupon unchanged
                        // and disables the picker.
                        if (HttpClient.isSuccess(ja)) {
                            coupons = ja.getData();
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
                            // A server-side error disables the picker and shows the server's
                            // message.
                            ivArrow.setVisibility(View.GONE);
                            rlCoupon.setClickable(false);
                            showToast(ja.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        // A network failure shows the bad-network view, whose reload control calls
                        // loadCoupons again.
                        netHintView.showBadNetwork();
                        super.onFailed(msg);
                        rlCoupon.setClickable(false);
                        ivArrow.setVisibility(View.GONE);
                    }
                });
    }

    private void showCoupon(MyCouponBean selectedCoupon) {
        tvCoupon.setText(selectedCoupon.getName());
        // Three cases decide the display. The "no coupon" name shows the full price with the
        // payment row. Type "1" hides the payment row. Any other coupon subtracts minus_price from
        // the "money" extra.
        if (selectedCoupon.getName().equals("不使用优惠券")) {
            llPayType.setVisibility(View.VISIBLE);
            tvPay.setText("确认支付  " + price.getText().toString());
        } else if ("1".equals(selectedCoupon.getType())) {
            llPayType.setVisibility(View.GONE);
            tvPay.setText("确认支付");
        } else {
            BigDecimal amount = new BigDecimal(getIntent().getStringExtra("money"));
            String minus_price = selectedCoupon.getMinus_price();
            BigDecimal discount = new BigDecimal(minus_price);
            // For example, money "30" minus "10.5" gives 19.5, whose text "19.5" splits into "19"
            // and "5" and shows ¥19.5. Minus "10" gives 20.0, whose text "20.0" splits into "20"
            // and "0" and shows ¥20.
            float minus = amount.subtract(discount).floatValue();
            if (minus > 0) {
                String[] bit = String.valueOf(minus).split("\\."); //按小数点拆分，小数部分为0时只显示整数
                if (bit[1].equals("0") || bit[1].equals("00")) {
                    tvPay.setText("确认支付  ¥" + bit[0]);
                } else {
                    tvPay.setText("确认支付  ¥" + String.valueOf(minus));
                }
                llPayType.setVisibility(View.VISIBLE);
            } else {
                tvPay.setText("确认支付");
                llPayType.setVisibility(View.GONE);
            }
        }
    }

    private void deleteMaintenance(String piId) {
        // Posts the order id as "orders". The screen closes whether the delete succeeds or fails.
        HttpClient.with(PayActivity.this)
                .param("orders", piId)
                .url(ApiHost.getHost(ApiHost.API))
                .post()
                .url("api/inception/maintenance_query/maintenance_query_authorized/delete")
                .execute(new HttpClient.HttpCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) throws Exception {
                        handleDeleteResult(response);
                    }

                    public void handleDeleteResult(JsonObject rep) throws Exception {
                        // A success value of "ok" is only logged. Parse errors are caught so that
                        // finish below still runs.
                        try {
                            if (rep.has("success")) {
                                String actualSuccess = rep.get("success").getAsString();
                                if (actualSuccess.equals("ok")) {
                                    Log.i("deleteMaintenance", "delete success");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }

                    @Override
                    public void onFailed(String msg) {
                        super.onFailed(msg);
                        finish();
                    }
                });
    }
}
