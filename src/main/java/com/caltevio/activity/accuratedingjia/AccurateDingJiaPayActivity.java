/*
 * Runs the checkout screen for a precise car-valuation order. onCreate reads the order id, price,
 * serialized sheet params and model name from the launching intent, fills the vehicle summary,
 * loads the user's coupons and registers a local receiver for WeChat pay results. Paying submits
 * the order with the chosen pay type and coupon. The response then either completes at once, when
 * the coupon leaves nothing to pay and the pay-type section is hidden, or passes the returned
 * payment data to Alipay or WeChat through PayHelper. The outcome is then confirmed by asking the
 * server about the trade number kept in alipayOrderNo or wxOutTradeNo, and a confirmed success
 * opens AccuratePriceActivity with the same params and closes this screen.
 */
package com.caltevio.activity.accuratedingjia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrevel.toc.helper.CityCodeUtil;
import com.google.gson.JsonObject;
import com.caltevio.activity.R;
import com.caltevio.activity.SelectCouponActivity;
import com.caltevio.activity.BaseActivity;
import com.caltevio.component.NetHintView;
import com.caltevio.component.LoadingDialog;
import com.caltevio.data.BaseJson;
import com.caltevio.data.Data;
import com.caltevio.data.DataUtil;
import com.caltevio.data.JsonArrayInfo;
import com.caltevio.data.MyCouponBean;
import com.caltevio.data.PayInfo;
import com.caltevio.data.SheetInfo;
import com.caltevio.util.DialogBuilder;
import com.caltevio.util.Analytics;
import com.caltevio.util.JsonUtil;
import com.caltevio.util.ViewUtils;
import com.caltevio.util.StringUtils;
import com.caltevio.http.RequestBuilder;
import com.caltevio.network.ApiClient;
import com.caltevio.pay.PayHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import rx.Subscriber;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.example.umengsocial.LocalBroadcastHelper;

/**
 * 精准定价支付页面
 */
public class AccurateDingJiaPayActivity extends BaseActivity {


    @BindView(R.id.order_price_unit)
    TextView orderPriceUnit;
    @BindView(R.id.victor_icon)
    ImageButton icon1;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.order_order_tip)
    TextView orderOrderTip;
    @BindView(R.id.orderNo)
    TextView orderNo;
    @BindView(R.id.city)
    TextView city;
    @BindView(R.id.card_date)
    TextView cardDate;
    @BindView(R.id.car_info)
    TextView carInfo;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.order_price_tip)
    TextView orderPriceTip;

    @BindView(R.id.distance)
    TextView distance;


    @BindView(R.id.outward)
    TextView outward;

    @BindView(R.id.inside)
    TextView inside;

    @BindView(R.id.condition)
    TextView condition;

    @BindView(R.id.main_icon)
    ImageButton icon2;
    @BindView(R.id.color)
    TextView color;
    @BindView(R.id.madedate)
    TextView madedate;
    @BindView(R.id.top_info_ll)
    LinearLayout topInfoLl;
    @BindView(R.id.tip2)
    TextView tip2;
    @BindView(R.id.ck_alipay)
    CheckBox ckAlipay;
    @BindView(R.id.alipay_pay)
    LinearLayout aliPay;

    @BindView(R.id.ck_wx)
    CheckBox ckWx;
    @BindView(R.id.wx_pay)
    LinearLayout wxPay;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    /**
     * Coupon row; it is made clickable only after loadCoupons returns a non-empty list, and
     * tapping it opens the coupon picker.
     */
    @BindView(R.id.rl_coupon)
    RelativeLayout rlCoupon;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    /**
     * Hint view covering the coupon loading state; it shows loading, then bad network on failure,
     * and its reload button calls onClick with the re_reload id.
     */
    @BindView(R.id.viewStub)
    NetHintView mViewStub;
    /**
     * The visibility of this section also tells whether an external payment is needed: showCoupon
     * hides it when the coupon leaves nothing to pay, and submitOrder and handleSubmitResult
     * branch on it.
     */
    @BindView(R.id.ll_pay_type)
    LinearLayout llPayType;
    @BindView(R.id.color_ll)
    LinearLayout colorLl;
    @BindView(R.id.madedate_ll)
    LinearLayout madedateLl;
    @BindView(R.id.outward_ll)
    LinearLayout outwardLl;
    @BindView(R.id.inside_ll)
    LinearLayout insideLl;
    @BindView(R.id.condition_ll)
    LinearLayout conditionLl;
    @BindView(R.id.transfer_ll)
    LinearLayout transferLl;
    @BindView(R.id.transfer_count)
    TextView transferCount;
    @BindView(R.id.re_1)
    RelativeLayout re1;
    @BindView(R.id.line1)
    FrameLayout line1;
    @BindView(R.id.rl_Header)
    RelativeLayout headerRl;

    /**
     * Order being paid; it is sent as order_id with every submit and shown in the header.
     */
    private String orderId = "";
    private IWXAPI wxApi;
    /**
     * Cleared the first time a WeChat query reports SUCCESS, so that later queries (from onResume
     * or the broadcast) do not report success again.
     */
    private boolean payNotifyPending = true;
    /**
     * Set on the first success passed to onPayResult, so opening the result screen and finishing
     * happen once even if success is reported twice.
     */
    private boolean payHandled = false;
    /**
     * Trade number returned by the submit call for WeChat; once it is non-empty, onResume and the
     * result broadcast query its state.
     */
    private String wxOutTradeNo;
    /**
     * Order number taken from PayInfo on an Alipay submit; queryAlipayOrder does nothing while it
     * is empty.
     */
    private String alipayOrderNo;
    /**
     * Raw JSON of the valuation sheet; it is parsed into SheetInfo for display and forwarded
     * unchanged to AccuratePriceActivity on success.
     */
    private String params;
    private String modelName;
    private List<MyCouponBean> couponList;
    /**
     * Coupon currently applied; it defaults to the first coupon in the list, is replaced by the
     * picker's result, and decides the pay label and whether the pay-type section shows.
     */
    private MyCouponBean selectedCoupon;

    /**
     * Pay-type codes sent to the server as pay_type and passed to onPayResult to tell the two
     * methods apart.
     */
    private static final String PAY_TYPE_ALIPAY = "2";
    private static final String PAY_TYPE_WECHAT = "4";
    /**
     * Request code for the coupon picker, matched in onActivityResult.
     */
    private static final int REQUEST_COUPON = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accurate_dingjia_pay);
        ButterKnife.bind(this);

        setTitleBar("支付订单", R.drawable.left_arrow, 0);
        findViewById(R.id.victor_icon).setOnClickListener(this);
        // Listeners are bound before Alipay is checked below, so that check already runs the
        // exclusivity logic and unchecks WeChat.
        bindPayTypeChecks();
        // Message 0 closes the screen; the back-confirmation dialog sends it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        finish();
                        break;
                }
            }
        };

        loadingDialog = new LoadingDialog(this);
        // Keeps the loading dialog from being dismissed by back while a request is running.
        loadingDialog.setCancelableOnBack(false);
        ckAlipay.setChecked(true);

        mViewStub.setBadReloadClick(this);


        // wxApi must exist before payWithWeChat reads its support level.
        initWxApi();
        Intent intent = getIntent();
        orderId = intent.getStringExtra("order_id");
        String priceStr = intent.getStringExtra("price");
        price.setText(priceStr);
        // Starts with the full price; showCoupon rewrites this label once a coupon is applied.
        tvPay.setText("确认支付  ¥" + price.getText().toString());
        orderNo.setText(orderId);
        params = intent.getStringExtra("params");
        modelName = intent.getStringExtra("modelName");
        // A missing order id or price shows a toast and closes the screen.
        if (StringUtils.isEmpty(orderId)) {
            showToast("order_id不能为空");
            finish();
        } else if (StringUtils.isEmpty(priceStr)) {
            showToast("price不能为空");
            finish();
        }
        // Coupons load in the background while the sheet details are filled from the intent, and
        // the receiver is registered before any WeChat payment can start.
        loadCoupons();
        showSheetInfo();
        registerPayReceiver();
    }

    /**
     * Parses params into SheetInfo and writes the vehicle summary; the city code is converted to a
     * city id before the name lookup.
     */
    private void showSheetInfo() {
        SheetInfo sheetInfo = JsonUtil.fromJson(params, SheetInfo.class);
        carInfo.setText(modelName);
        city.setText(Data.getCityName(CityCodeUtil.toCityId(sheetInfo.getCity())));
        cardDate.setText(sheetInfo.getReg_date() + "上牌");
        distance.setText(sheetInfo.getMile() + "万公里");
        // Transfer count: null shows "0次", the value "11" shows "10次以上" (more than ten), and any
        // other value gets "次" appended, so "3" becomes "3次".
        if (sheetInfo.getTransfer_times() == null) {
            transferCount.setText("0次");
        }else if (sheetInfo.getTransfer_times().equals("11")){
            transferCount.setText("10次以上");
        }else {
            transferCount.setText(sheetInfo.getTransfer_times()+"次");
        }
        color.setText(sheetInfo.getColor());
        madedate.setText(sheetInfo.getMake_date());
        String surface = sheetInfo.getSurface();
        // Each quality badge is styled only when its field is non-empty; empty fields keep the
        // layout's default text.
        if (StringUtils.isNotEmpty(surface)) {
            setLevelStyle(outward, StringUtils.getLevelName(surface));
        }
        String interior = sheetInfo.getInterior();
        if (StringUtils.isNotEmpty(interior)) {
            setLevelStyle(inside, StringUtils.getLevelName(interior));
        }
        String workState = sheetInfo.getWork_state();
        if (StringUtils.isNotEmpty(workState)) {
            setLevelStyle(condition, StringUtils.getLevelName(workState));
        }

        // Writes the make date a second time so that an empty value shows the "暂无数据" placeholder
        // instead of a blank.
        String date = sheetInfo.getMake_date();
        if (StringUtils.isNotEmpty(date)) {
            madedate.setText(date);
        } else {
            madedate.setText("暂无数据");
        }
    }

    /**
     * Maps a level name to its badge background and text for the four levels 优, 良, 中 and 差; for
     * example "良" gets the liang background. Any other value leaves the view unchanged.
     */
    private void setLevelStyle(TextView view, String quality) {
        if (quality.equalsIgnoreCase("优")) {
            view.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.accurate_assess_status_you_bg));
            view.setText("优");
        } else if (quality.equalsIgnoreCase("良")) {
            view.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.accurate_assess_status_liang_bg));
            view.setText("良");
        } else if (quality.equalsIgnoreCase("中")) {
            view.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.accurate_assess_status_zhong_bg));
            view.setText("中");
        } else if (quality.equalsIgnoreCase("差")) {
            view.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.accurate_assess_status_cha_bg));
            view.setText("差");
        }
    }

    private void initWxApi() {
        // An instance created without an app id registers the id from StringUtils.getAppId; the
        // kept instance below is created with the WX_APPID meta-data from the app info.
        WXAPIFactory.createWXAPI(this, null).registerApp(
                StringUtils.getAppId(this));
        wxApi = WXAPIFactory.createWXAPI(this, StringUtils.getAppInfo(this).metaData.getString("WX_APPID"));

    }

    /**
     * Keeps exactly one method checked. Unchecking the only checked box re-checks it, and checking
     * one box unchecks the other. For example, with Alipay checked, checking WeChat unchecks
     * Alipay, and Alipay's listener then sees WeChat checked and leaves it off.
     */
    private void bindPayTypeChecks() {
        ckAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && !ckWx.isChecked()) {
                    ckAlipay.setChecked(true);
                }
                if (isChecked) {
                    ckWx.setChecked(false);
                }
            }
        });
        ckWx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && !ckAlipay.isChecked()) {
                    ckWx.setChecked(true);
                }
                if (isChecked) {
                    ckAlipay.setChecked(false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Warns that the order can be paid later under "我的-定价订单"; confirming posts message 0 to
        // the handler, which finishes, and cancelling keeps the screen.
        new DialogBuilder(this)
                .setMessage(Html.fromHtml("点击确定，您可稍后在<font color='#ff9702'>[我的-定价订单]</font>继续支付未完成的订单"))
                .setTitle("您确定要放弃支付订单么").setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(0);
            }
        })
                .create()
                .show();
    }


    /**
     * Routes taps on the bound views and the reload button: the title-bar back goes through the
     * same confirmation, and the pay rows only toggle their boxes, relying on bindPayTypeChecks
     * for exclusivity.
     */
    @OnClick({R.id.victor_icon, R.id.alipay_pay, R.id.wx_pay, R.id.tv_pay
            , R.id.rl_coupon})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.victor_icon:
                Analytics.trackEvent("精准支付页点导航栏返回", "来源", "订单支付页");
                onBackPressed();

                break;
            case R.id.rl_coupon:
                Intent jumpToCoupon = new Intent(this, SelectCouponActivity.class);
                // The picker gets the current coupon id so it can mark it, and business "2"
                // matches the business_type used when loading coupons.
                jumpToCoupon.putExtra("couponID", selectedCoupon.getCoupon_id());
                jumpToCoupon.putExtra("business", "2");
                startActivityForResult(jumpToCoupon, REQUEST_COUPON);
                break;
            case R.id.wx_pay:
                ckWx.setChecked(!ckWx.isChecked());
                break;
            case R.id.alipay_pay:
                ckAlipay.setChecked(!ckAlipay.isChecked());
                break;

            // bindPayTypeChecks keeps one box checked, so one of the two branches runs.
            case R.id.tv_pay:
                MobclickAgent.onEvent(this, "dingjia_pay");
                if (ckAlipay.isChecked()) {
                    payWithAlipay();
                    Analytics.getInstance().trackPayType("支付宝");
                } else if (ckWx.isChecked()) {
                    payWithWeChat();
                    Analytics.getInstance().trackPayType("微信");
                }
                break;
            // Reload from the network hint view retries the coupon list.
            case R.id.re_reload:
                loadCoupons();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to the confirmation dialog and consumed, so the default finish
        // does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On success, records analytics and then, once only through payHandled, shows a toast, opens
     * the price result with params and finishes. On failure it only shows a toast. Both paths
     * broadcast PAY_RESULT with the outcome to local listeners.
     */
    public void onPayResult(Context context, boolean success, String payType) {
        if (success) {
            Analytics.trackEvent("精准定价支付成功", "来源", "订单支付页");
            Analytics.getInstance().trackPaySuccess("估值页面入口");
            if (!payHandled) {
                payHandled = true;
                showToast("支付成功");

                Intent intent = new Intent(this, AccuratePriceActivity.class);
                intent.putExtra("params", params);
                startActivity(intent);
                finish();
            }

        } else {
            if (PAY_TYPE_ALIPAY.equals(payType)) {
            } else if (PAY_TYPE_WECHAT.equals(payType)) {
            }
            showToast("支付失败");
        }
        LocalBroadcastHelper.sendBroadcast("PAY_RESULT", success);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewUtils.adjustDecorView(getWindow().getDecorView());
        // When a WeChat payment started but no result broadcast arrived, the user came back some
        // other way, so the order is queried silently: with false, only a success is reported.
        if (!StringUtils.isEmpty(wxOutTradeNo) && !wxPayReturned) {
            queryWxOrder(false);
        }
    }


    public void registerPayReceiver() {
        // Pairs with the unregister in onDestroy.
        LocalBroadcastHelper.register(wxPayResultReceiver, "WX_PAY_RESULT_ACTION");
    }

    /**
     * Asks the server whether the Alipay order was paid, doing the work on an IO thread and
     * handling the result on the main thread. A response with status true counts as success and
     * anything else as failure. A network error shows a dialog pointing to the order list and
     * closes the screen.
     */
    private void queryAlipayOrder() {
        if (!StringUtils.isEmpty(alipayOrderNo)) {
            loadingDialog.showLoading();
            Map<String, String> params = new HashMap<>();
            params.put("out_trade_no", alipayOrderNo);
            ApiClient.request(false, ApiClient.BASE_URL, "api/inception/order_authorized/alipay_single_order_query", params)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        loadingDialog.dismissLoading();
                        if (StringUtils.parseBaseJson(response.toString()).isStatus()) {
                            onPayResult(this, true, PAY_TYPE_ALIPAY);
                        } else {
                            onPayResult(this, false, PAY_TYPE_ALIPAY);
                        }
                    }, throwable -> {
                        ((Throwable) throwable).printStackTrace();
                        loadingDialog.dismissLoading();
                        new DialogBuilder(this)
                                .setMessage("请稍后到订单列表去查看详情")
                                .setButtonText("我知道了")
                                .hideCancel()
                                .create()
                                .show();
                        finish();
                    });
        }
    }


    /**
     * Set when the WeChat result broadcast arrives; it stops onResume from starting another silent
     * query after that.
     */
    private boolean wxPayReturned;

    /**
     * Queries the WeChat trade state for wxOutTradeNo. isUserNotified is true when called from the
     * result broadcast, so a non-success state is reported as failure. From onResume it is false,
     * so only success is reported. A request error shows the order-list dialog and finishes.
     */
    public void queryWxOrder(boolean isUserNotified) {
        if (!StringUtils.isEmpty(wxOutTradeNo)) {
            loadingDialog.showLoading();
            Map<String, String> params = new HashMap<>();
            params.put("out_trade_no", wxOutTradeNo);
            ApiClient.request(false, ApiClient.BASE_URL, "api/inception/order_authorized/query_order", params)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object response) {
                            handleQueryResult((JsonObject) response);

                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            loadingDialog.dismissLoading();
                            new DialogBuilder(AccurateDingJiaPayActivity.this)
                                    .setMessage("请稍后到订单列表去查看详情")
                                    .setButtonText("我知道了")
                                    .hideCancel()
                                    .create()
                                    .show();
                            finish();
                        }

                        public void handleQueryResult(JsonObject result) {
                            loadingDialog.dismissLoading();
                            BaseJson json = StringUtils.parseBaseJson(result.toString());
                            if (json.isStatus()) {
                                // Only a data.trade_state of "SUCCESS" counts as paid; any other
                                // state goes to the failure branch, and only when the user was
                                // notified.
                                if ("SUCCESS".equals(result
                                        .getAsJsonObject("data")
                                        .get("trade_state").getAsString())
                                        ) {
                                    if (payNotifyPending) {
                                        payNotifyPending = false;
                                        onPayResult(AccurateDingJiaPayActivity.this, true, PAY_TYPE_WECHAT);
                                    }
                                } else if (isUserNotified) {
                                    onPayResult(AccurateDingJiaPayActivity.this, false, PAY_TYPE_WECHAT);
                                }
                            } else {
                                // A status-false response shows the server message and leaves the
                                // screen open for another try.
                                new DialogBuilder(AccurateDingJiaPayActivity.this)
                                        .setMessage(json.getMsg())
                                        .setButtonText("我知道了")
                                        .hideCancel()
                                        .create()
                                        .show();
                            }
                        }
                    });
        }
    }

    /**
     * Sends the pay request for the order with order_type "2". With the pay-type section visible,
     * it sends the chosen pay type and the coupon only if one with an id is selected. With the
     * section hidden, the coupon leaves nothing to pay, so pay_type "5" and the coupon id are sent
     * instead.
     */
    public void submitOrder(final String payType) {
        loadingDialog.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("order_type", "2");
        params.put("order_id", orderId);

        if (llPayType.getVisibility() == View.VISIBLE) {
            params.put("pay_type", payType);
            if (selectedCoupon != null && StringUtils.isNotEmpty(selectedCoupon.getCoupon_id())) {
                params.put("coupon_id", selectedCoupon.getCoupon_id());
            }
        } else {
            params.put("pay_type", "5");
            params.put("coupon_id", selectedCoupon.getCoupon_id());
        }

        ApiClient.request(false, ApiClient.BASE_URL, "api/inception/order_authorized/pay", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A request error keeps the screen open with a network-error dialog and
                        // starts no payment.
                        loadingDialog.dismissLoading();
                        new DialogBuilder(AccurateDingJiaPayActivity.this)
                                .setMessage(getResources().getString(R.string.network_error_new))
                                .setButtonText("我知道了")
                                .hideCancel()
                                .create()
                                .show();
                    }

                    @Override
                    public void onNext(Object response) {
                        handleSubmitResult((JsonObject) response);
                    }


                    // On status true it records the coupon used, then either completes at once
                    // (section hidden) or starts the external payment with the returned data. JSON
                    // problems are caught and printed, leaving no payment started.
                    public void handleSubmitResult(JsonObject jsonResult) {
                        loadingDialog.dismissLoading();
                        BaseJson json = StringUtils.parseBaseJson(jsonResult.toString());
                        if (json.isStatus()) {
                            try {
                                if (selectedCoupon != null && StringUtils.isNotEmpty(selectedCoupon.getCoupon_id())) {
                                    Analytics.getInstance().trackCouponUsed(selectedCoupon.getName());
                                }
                                // No external payment is needed here, so success is broadcast and
                                // the result screen opened directly, without going through
                                // onPayResult.
                                if (llPayType.getVisibility() == View.GONE) {
                                    LocalBroadcastHelper.sendBroadcast("PAY_RESULT", true);
                                    showToast("支付成功");
                                    Intent intent = new Intent(AccurateDingJiaPayActivity.this, AccuratePriceActivity.class);
                                    // Qualified because the local request map named params shadows
                                    // the field inside submitOrder.
                                    intent.putExtra("params", AccurateDingJiaPayActivity.this.params);
                                    startActivity(intent);
                                    finish();

                                } else {
                                    if (payType.equals(PAY_TYPE_ALIPAY)) {
                                        PayInfo payInfo = DataUtil
                                                .covertPayInfoFromJson(new JSONObject(json.getData()));
                                        // Stored before launching the SDK because the callback
                                        // below queries by this number.
                                        alipayOrderNo = payInfo.getOrderNumber();
                                        PayHelper.payByAlipay(AccurateDingJiaPayActivity.this, payInfo, callback);
                                    }
                                    if (payType.equals(PAY_TYPE_WECHAT)) {
                                        JSONObject jsonObject = new JSONObject(json.getData());
                                        // Stored so that the result broadcast and onResume can
                                        // query this trade.
                                        wxOutTradeNo = jsonObject
                                                .optString("out_trade_no");
                                        PayHelper.payByWeChat(AccurateDingJiaPayActivity.this, json.getData(), wxApi);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            new DialogBuilder(AccurateDingJiaPayActivity.this)
                                    .setMessage(json.getMsg())
                                    .setButtonText("我知道了")
                                    .hideCancel()
                                    .create()
                                    .show();
                        }
                    }
                });

    }

    private void payWithAlipay() {
        submitOrder(PAY_TYPE_ALIPAY);
    }

    /**
     * Checks WeChat before submitting. A support level of 0 is treated as WeChat being
     * unavailable, and a level below the minimum compared here as too old; both show a dialog and
     * submit nothing.
     */
    private void payWithWeChat() {
        if (wxApi.getWXAppSupportAPI() == 0) {
            new DialogBuilder(this)
                    .setMessage("微信支付无法使用，请安装最新版本微信")
                    .setButtonText("我知道了")
                    .hideCancel()
                    .create()
                    .show();
        } else if (wxApi.getWXAppSupportAPI() < 0x22000001) {
            new DialogBuilder(this)
                    .setMessage("微信版本过低，微信支付无法使用")
                    .setButtonText("我知道了")
                    .hideCancel()
                    .create()
                    .show();
        } else {
            submitOrder(PAY_TYPE_WECHAT);
        }
    }


    /**
     * On a WeChat result it marks the return and queries the server with user notification on. A
     * "result" extra of -1 (the default is 1 when absent) also shows a dialog asking the user to
     * log in to WeChat first; the query runs either way.
     */
    private BroadcastReceiver wxPayResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("WX_PAY_RESULT_ACTION")) {
                wxPayReturned = true;
                queryWxOrder(true);
                if (intent.getIntExtra("result", 1) == -1) {
                    new DialogBuilder(AccurateDingJiaPayActivity.this)
                            .setMessage("请先登录微信在支付")
                            .setButtonText("我知道了")
                            .hideCancel()
                            .create()
                            .show();
                }
            }

        }
    };

    /**
     * Both Alipay outcomes trigger the server query, so the server record, not the SDK callback,
     * decides what onPayResult reports.
     */
    public PayHelper.PayCallback callback = new PayHelper.PayCallback() {
        @Override
        public void onSuccess() {
            queryAlipayOrder();
        }

        @Override
        public void onFailure() {
            queryAlipayOrder();
        }
    };


    /**
     * 展示优惠券返回方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; the picker returns the chosen MyCouponBean under
        // "couponBean", and showCoupon then recomputes the amount and the pay section.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_COUPON:
                    selectedCoupon = (MyCouponBean) data.getSerializableExtra("couponBean");
                    showCoupon(selectedCoupon);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate.
        LocalBroadcastHelper.unregister(wxPayResultReceiver);
    }

    /**
     * 获取优惠券列表
     */
    public void loadCoupons() {
        mViewStub.showLoading();
        // Sends the stored username as tel with the device id, business_type "2" and status "1".
        // On code 1 with a non-empty list, it enables the coupon row, shows the arrow, and
        // preselects and applies the first coupon. An empty list or another code disables the row,
        // and the other code also toasts the server message.
        RequestBuilder.with(this).newRequest()
                .addParam("tel", PreferenceStore.load(
                        this, "username", ""))
                .addParam("device_id", StringUtils.getDeviceId(2, this))
                .addParam("business_type", "2")
                .addParam("status", "1")
                .setBaseUrl(ApiClient.getServerUrl(ApiClient.DEFAULT_SERVER))
                .setPath("api/lib/util/User_authorized/coupon_list")
                .execute(new RequestBuilder.HttpCallback() {
                    @Override
                    public void onSuccess(Object result) throws Exception {
                        handleCoupons((JsonArrayInfo<MyCouponBean>) result);
                    }

                    public void handleCoupons(JsonArrayInfo<MyCouponBean> list) {
                        mViewStub.setVisibility(View.GONE);
                        if (list.getCode() == 1) {
                            couponList = list.getData();
                            if (couponList != null && couponList.size() > 0) {
                                rlCoupon.setClickable(true);
                                ivArrow.setVisibility(View.VISIBLE);
                                selectedCoupon = couponList.get(0);
                                showCoupon(selectedCoupon);
                            } else {
                                ivArrow.setVisibility(View.GONE);
                                rlCoupon.setClickable(false);
                            }
                        } else {
                            ivArrow.setVisibility(View.GONE);
                            rlCoupon.setClickable(false);
                            showToast(list.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        // Shows the bad-network state, whose reload retries through onClick, and
                        // disables the coupon row.
                        mViewStub.showBadNetwork();
                        super.onFailed(message);
                        rlCoupon.setClickable(false);
                        ivArrow.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 展示优惠券
     */
    private void showCoupon(MyCouponBean bean) {
        // Three cases. The "不使用优惠券" entry (no coupon) shows the pay methods and the full price.
        // Type "1" hides them and drops the amount. Any other coupon subtracts minus_price from
        // the shown price.
        tvCoupon.setText(bean.getName());
        if (bean.getName().equals("不使用优惠券")){
            llPayType.setVisibility(View.VISIBLE);
            tvPay.setText("确认支付  ¥" + price.getText().toString());
        } else if ("1".equals(bean.getType())){
            llPayType.setVisibility(View.GONE);
            tvPay.setText("确认支付");
        } else {
            String priceStr = price.getText().toString();
            String minusPrice = bean.getMinus_price();
            // BigDecimal parsing needs the price label and minus_price to hold plain numbers; the
            // difference is then turned into a float for display.
            BigDecimal orgin = new BigDecimal(priceStr);
            BigDecimal minus = new BigDecimal(minusPrice);
            BigDecimal result = orgin.subtract(minus);
            float resultNumber = result.floatValue();
            if (resultNumber > 0) {
                // Drops a zero fraction: 99 minus 20 gives 79.0, which splits into "79" and "0"
                // and shows ¥79, while 99.9 minus 10 gives 89.9 and shows as is.
                String[] split = String.valueOf(resultNumber).split("\\.");
                if (split[1].equals("0") || split[1].equals("00")) {
                    tvPay.setText("确认支付  ¥" + split[0]);
                } else {
                    tvPay.setText("确认支付  ¥" + String.valueOf(resultNumber));
                }
                llPayType.setVisibility(View.VISIBLE);
            } else {
                // A zero or negative remainder, such as 20 minus 30, hides the pay section, so
                // submitOrder sends pay_type "5" and starts no external payment.
                tvPay.setText("确认支付");
                llPayType.setVisibility(View.GONE);
            }
        }
    }
}
