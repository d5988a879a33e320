/*
 * Runs the payment screen for an assessment order. onCreate reads the order id, price, a
 * serialized SheetInfo and a model name from the launching Intent, fills the vehicle summary,
 * loads the user's coupons and a bottom tip, and registers on EventBus. The chosen coupon (the
 * first one loaded, or one returned by SelectCouponActivity) decides in showCouponSelection
 * whether the payment-method row stays visible. submitPay posts the order to the pay endpoint and
 * then either treats the order as paid at once, starts Alipay, or starts WeChat. Alipay outcomes
 * are confirmed by queryAlipayOrder, WeChat outcomes by queryWxPayOrder, and both lead to
 * handlePayResult, where paySuccessHandled ensures the result page opens once.
 */
package com.privetor.activity.accuratedingjia;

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

import com.privetor.activity.NoFragmentActivity;
import com.privetor.activity.SelectCouponActivity;
import com.privetor.component.LoadingDialog;
import com.caltevio.component.NetHintView;
import com.privetor.data.BaseJson;
import com.privetor.data.Data;
import com.privetor.data.DataUtil;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.MyCouponBean;
import com.privetor.data.PayInfo;
import com.privetor.data.SheetInfo;
import com.privetor.util.AppUtils;
import com.privetor.util.DialogBuilder;
import com.privetor.util.EventTracker;
import com.privetor.util.JsonUtil;
import com.privetor.util.UiUtils;
import com.ralrevel.toc.helper.CurrentUser;
import com.ralrevel.toc.module.pay.PayBottomTipHelp;
import com.caltevio.activity.R;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.event.Event.EventType;
import app.net.HttpClient;
import app.network.ApiClient;
import app.pay.PaymentHelper;
import app.extensions.NumberUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AccurateDingJiaPayActivity extends NoFragmentActivity {

    /**
     * Request code used when starting the coupon picker, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_COUPON = 3;
    /**
     * Values sent as pay_type to the pay endpoint and passed on to handlePayResult.
     */
    private static final String PAY_TYPE_ALIPAY = "2";
    private static final String PAY_TYPE_WECHAT = "4";

    @BindView(R.id.header_rl)
    RelativeLayout headerRl;
    @BindView(R.id.icon1)
    ImageButton icon1;
    @BindView(R.id.icon2)
    ImageButton icon2;
    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(com.privetor.activity.R.id.car_info)
    TextView carInfo;
    @BindView(com.privetor.activity.R.id.price)
    TextView price;
    @BindView(com.privetor.activity.R.id.city)
    TextView city;
    @BindView(com.privetor.activity.R.id.card_date)
    TextView cardDate;
    @BindView(com.privetor.activity.R.id.distance)
    TextView distance;
    @BindView(com.privetor.activity.R.id.transfer_count)
    TextView transferCount;
    @BindView(com.privetor.activity.R.id.color)
    TextView color;
    @BindView(com.privetor.activity.R.id.madedate)
    TextView madedate;
    @BindView(com.privetor.activity.R.id.outward)
    TextView outward;
    @BindView(com.privetor.activity.R.id.inside)
    TextView inside;
    @BindView(com.privetor.activity.R.id.condition)
    TextView condition;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.rl_coupon)
    RelativeLayout rlCoupon;
    @BindView(R.id.ali_pay)
    LinearLayout aliPay;
    @BindView(R.id.wx_pay)
    LinearLayout wxPay;
    @BindView(com.privetor.activity.R.id.order_no)
    TextView orderNo;
    @BindView(com.privetor.activity.R.id.order_price_tip)
    TextView orderPriceTip;
    @BindView(com.privetor.activity.R.id.order_order_tip)
    TextView orderOrderTip;
    @BindView(com.privetor.activity.R.id.order_price_unit)
    TextView orderPriceUnit;
    @BindView(com.privetor.activity.R.id.tip2)
    TextView tip2;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    @BindView(com.privetor.activity.R.id.top_info_ll)
    LinearLayout topInfoLl;
    @BindView(com.privetor.activity.R.id.condition_ll)
    LinearLayout conditionLl;
    @BindView(com.privetor.activity.R.id.color_ll)
    LinearLayout colorLl;
    @BindView(com.privetor.activity.R.id.madedate_ll)
    LinearLayout madedateLl;
    @BindView(com.privetor.activity.R.id.inside_ll)
    LinearLayout insideLl;
    @BindView(com.privetor.activity.R.id.outward_ll)
    LinearLayout outwardLl;
    @BindView(com.privetor.activity.R.id.transfer_ll)
    LinearLayout transferLl;
    @BindView(R.id.ck_alipay)
    CheckBox ckAlipay;
    @BindView(R.id.ck_wx)
    CheckBox ckWx;
    @BindView(R.id.net_hint)
    NetHintView mViewStub;
    @BindView(com.privetor.activity.R.id.re_1)
    RelativeLayout re1;
    @BindView(com.privetor.activity.R.id.split_line)
    TextView splitLine;
    @BindView(com.privetor.activity.R.id.line1)
    FrameLayout line1;
    @BindView(R.id.ll_pay_type)
    LinearLayout llPayType;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.ll_tip)
    LinearLayout llTip;
    @BindView(R.id.iv_msg_right_arrow)
    ImageView ivArrow;

    /**
     * Filled from the "order_id" extra in onCreate, and sent as order_id by submitPay.
     */
    private String orderId = "";
    private List<MyCouponBean> couponList;
    /**
     * Holds the first coupon after loadCoupons, or the picker's result afterwards. submitPay reads
     * its coupon_id, and a rl_coupon click does nothing while it is null.
     */
    private MyCouponBean currentSelectedCoupon;
    /**
     * Built in initWxApi from the WX_APPID manifest meta-data; payWithWechat checks its supported
     * API level before paying.
     */
    private IWXAPI wxApi;
    /**
     * JSON text parsed into SheetInfo by showAssessInfo and forwarded unchanged as "params" to
     * AccuratePriceActivity.
     */
    private String orderParams;
    private String modelName;
    /**
     * Cleared the first time a WeChat query returns trade_state SUCCESS. The query can run from
     * both onResume and the EventBus callback, so this keeps a second SUCCESS from being reported
     * again.
     */
    private boolean payResultPending = true;
    /**
     * Set on the first reported success so that AccuratePriceActivity is started and the page
     * finished only once.
     */
    private boolean paySuccessHandled = false;
    /**
     * Set from the PayInfo order number after the pay request succeeds; queryAlipayOrder does
     * nothing while it is blank.
     */
    private String alipayOutTradeNo;
    /**
     * Set from out_trade_no once a WeChat payment is launched; onResume uses it being non-blank to
     * know a WeChat payment has started.
     */
    private String wxOutTradeNo;
    /**
     * Set by wxPayResult; once true, onResume stops querying the order itself.
     */
    private boolean wxPayCallbackReceived;

    /**
     * 查询支付宝订单支付结果
     */
    private void queryAlipayOrder() {
        // With no trade number there is nothing to query, so no loading dialog is shown.
        if (AppUtils.isBlank(alipayOutTradeNo)) return;
        loadingDialog.showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("out_trade_no", alipayOutTradeNo);
        ApiClient.postFormObjectCached(false, ApiClient.TYPE_APP,
                        "api/inception/order_authorized/alipay_single_order_query", params)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(requestBackJson -> {
                    loadingDialog.dismissDialog();
                    BaseJson baseJson = AppUtils.parseBaseJson(requestBackJson.toString());
                    // Only the status flag of the parsed response decides success here; unlike the
                    // WeChat query, no trade state is read.
                    if (baseJson.isStatus()) {
                        handlePayResult(AccurateDingJiaPayActivity.this, true, PAY_TYPE_ALIPAY);
                    } else {
                        handlePayResult(AccurateDingJiaPayActivity.this, false, PAY_TYPE_ALIPAY);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // When the activity is finishing, the dialog and the result handling are
                    // skipped.
                    if (isFinishing()) {
                        return;
                    }
                    loadingDialog.dismissDialog();
                    // A request error counts as a failed payment, and the dialog sends the user to
                    // the order list for details.
                    handlePayResult(AccurateDingJiaPayActivity.this, false, PAY_TYPE_ALIPAY);
                    DialogBuilder dialogBuilder = new DialogBuilder(AccurateDingJiaPayActivity.this);
                    dialogBuilder.setMessage("请稍后到订单列表去查看详情");
                    dialogBuilder.setSureText("我知道了").hideCancel().create().show();
                });
    }

    /**
     * 支付宝支付
     */
    private void payWithAlipay() {
        // Alipay needs no check on the client before submitting; the Alipay SDK is launched later
        // in submitPay's success branch.
        submitPay(PAY_TYPE_ALIPAY);
    }

    /**
     * 微信支付
     */
    private void payWithWechat() {
        // A supported API level of zero is treated as WeChat being unavailable, and the user is
        // asked to install it.
        if (wxApi.getWXAppSupportAPI() == 0) {
            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setMessage("微信支付无法使用，请安装最新版本微信").setSureText("我知道了")
                    .hideCancel()
                    .create().show();
            return;
        }
        // 支付所需的最低微信 SDK 版本
        boolean supportPay = wxApi.getWXAppSupportAPI() >= 570425345;
        // Levels below the threshold above get a "version too old" dialog instead of a payment.
        if (!supportPay) {
            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setMessage("微信版本过低，微信支付无法使用").setSureText("我知道了")
                    .hideCancel()
                    .create().show();
            return;
        }
        // Reached only after both WeChat checks pass.
        submitPay(PAY_TYPE_WECHAT);
    }

    private void loadBottomTip() {
        // The tip is always fetched with the Alipay pay type, whichever box is checked. The
        // callback shows the tip text when it is non-empty, and otherwise hides the whole tip row.
        PayBottomTipHelp.fetchPayInfo(this, PAY_TYPE_ALIPAY, orderId, null, (payInfo) -> {
            if (payInfo != null && AppUtils.isNotEmpty(payInfo.getBottomTip())) {
                tvTip.setText(payInfo.getBottomTip());
            } else {
                llTip.setVisibility(View.GONE);
            }
            return null;
        });
    }

    /**
     * 绑定支付方式勾选互斥监听，确保始终有一个选中的支付方式
     */
    private void bindCheckListeners() {
        // Each listener unchecks the other box when its own box becomes checked, and checks itself
        // again when it would leave neither checked. Example: tapping ali_pay while Alipay is
        // checked unchecks it, this listener sees WeChat unchecked and checks Alipay again, so
        // nothing changes. Tapping wx_pay checks WeChat, whose listener unchecks Alipay; Alipay's
        // listener then sees WeChat checked and leaves it off.
        ckAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 防止两个都取消时的边界情况
                if (!isChecked && !ckWx.isChecked()) {
                    // Checking it again calls this listener once more with isChecked true, which
                    // sets ckWx false, as it already is.
                    ckAlipay.setChecked(true);
                }
                if (isChecked) {
                    // This fires ckWx's listener with false; it sees Alipay checked and does not
                    // check WeChat again.
                    ckWx.setChecked(false);
                }
            }
        });

        // Same rules as the Alipay listener, with the roles of the two boxes swapped.
        ckWx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 防止两个都取消时的边界情况
                if (!isChecked && !ckAlipay.isChecked()) {
                    ckWx.setChecked(true);
                }
                if (isChecked) {
                    ckAlipay.setChecked(false);
                }
            }
        });
    }

    private void showAssessInfo() {
        // Transfer count and make date get fallbacks below; the other fields are shown as
        // received.
        SheetInfo sheetInfo = (SheetInfo) JsonUtil.parseObject(orderParams, SheetInfo.class);
        carInfo.setText(modelName);
        // The city arrives as a string and is turned into an int with NumberUtils before the name
        // lookup.
        city.setText(Data.getCityName(NumberUtils.toInt(sheetInfo.getCity())));
        cardDate.setText(sheetInfo.getReg_date() + "上牌");
        distance.setText(sheetInfo.getMile() + "万公里");
        // No value shows "0次", the value "11" shows "10次以上", and any other value is shown with "次"
        // appended, e.g. "3" becomes "3次".
        if (sheetInfo.getTransfer_times() == null) {
            this.transferCount.setText("0次");
        } else if (sheetInfo.getTransfer_times().equals("11")) {
            this.transferCount.setText("10次以上");
        } else {
            this.transferCount.setText(sheetInfo.getTransfer_times() + "次");
        }
        color.setText(sheetInfo.getColor());
        madedate.setText(sheetInfo.getMake_date());

        // Each grade is turned into text by levelToText, then drawn by setGradeBadge. An empty
        // grade leaves its badge as laid out.
        String mold = sheetInfo.getSurface();
        if (AppUtils.isNotEmpty(mold)) {
            mold = AppUtils.levelToText(mold);
            setGradeBadge(outward, mold);
        }
        String interior = sheetInfo.getInterior();
        if (AppUtils.isNotEmpty(interior)) {
            interior = AppUtils.levelToText(interior);
            setGradeBadge(inside, interior);
        }
        String running_state = sheetInfo.getWork_state();
        if (AppUtils.isNotEmpty(running_state)) {
            running_state = AppUtils.levelToText(running_state);
            setGradeBadge(condition, running_state);
        }

        // Overwrites the make date set above, using a placeholder text when it is empty.
        String makeDate = sheetInfo.getMake_date();
        if (AppUtils.isNotEmpty(makeDate)) {
            madedate.setText(makeDate);
        } else {
            madedate.setText("暂无数据");
        }
    }

    /**
     * Matches the four grade labels and sets both a matching background drawable and the text. Any
     * other string leaves the view unchanged.
     */
    private void setGradeBadge(TextView tv, String levelStr) {
        if (levelStr.equalsIgnoreCase("优")) {
            tv.setBackgroundDrawable(getResources().getDrawable(com.privetor.activity.R.drawable.accurate_assess_status_you_bg));
            tv.setText("优");
        } else if (levelStr.equalsIgnoreCase("良")) {
            tv.setBackgroundDrawable(getResources().getDrawable(com.privetor.activity.R.drawable.accurate_assess_status_liang_bg));
            tv.setText("良");
        } else if (levelStr.equalsIgnoreCase("中")) {
            tv.setBackgroundDrawable(getResources().getDrawable(com.privetor.activity.R.drawable.accurate_assess_status_zhong_bg));
            tv.setText("中");
        } else if (levelStr.equalsIgnoreCase("差")) {
            tv.setBackgroundDrawable(getResources().getDrawable(com.privetor.activity.R.drawable.accurate_assess_status_cha_bg));
            tv.setText("差");
        }
    }

    private void initWxApi() {
        // Registration uses the id from AppUtils.getWxAppId, while the instance kept in wxApi is
        // built from the WX_APPID manifest meta-data.
        WXAPIFactory.createWXAPI(this, null).registerApp(AppUtils.getWxAppId(this));
        wxApi = WXAPIFactory.createWXAPI(this, AppUtils.getApplicationInfo(this).metaData.getString("WX_APPID"));
    }

    private void postPaySuccessEvent() {
        // Other EventBus subscribers learn the order was paid; this activity's own subscriber
        // ignores every type except WX_PAY_RESULT.
        EventBus.getDefault().post(EventType.PAY_SUCCESS_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the current coupon and price display as they were.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_COUPON: {
                // The picker returns the chosen coupon as a Serializable under "couponBean".
                currentSelectedCoupon = (MyCouponBean) data.getSerializableExtra("couponBean");
                showCouponSelection(currentSelectedCoupon);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Three cases. A coupon named "不使用优惠券" shows the full price with the payment row visible. A
     * coupon of type "1" hides the row and shows no amount. Any other coupon has minus_price taken
     * off the displayed price, e.g. 30 - 10 gives "¥20" and 30 - 9.5 gives "¥20.5", while 30 - 30
     * or less hides the row. A hidden row makes submitPay send pay_type "5".
     */
    private void showCouponSelection(MyCouponBean couponBean) {
        tvCoupon.setText(couponBean.getName());
        if (couponBean.getName().equals("不使用优惠券")) {
            llPayType.setVisibility(View.VISIBLE);
            tvPay.setText("确认支付" + "  ¥" + price.getText().toString());
        } else {
            if ("1".equals(couponBean.getType())) {
                llPayType.setVisibility(View.GONE);
                tvPay.setText("确认支付");
            } else {
                String originPrice = price.getText().toString();
                String minusPrice = couponBean.getMinus_price();
                // Parses the displayed price text, which onCreate set from the "price" extra.
                // BigDecimal throws NumberFormatException on text that is not numeric.
                BigDecimal originP = new BigDecimal(originPrice);
                BigDecimal minusP = new BigDecimal(minusPrice);
                BigDecimal subtract = originP.subtract(minusP);
                // String.valueOf on a float always includes a decimal point for ordinary values,
                // e.g. 20.0 becomes "20.0", so the split yields two parts and a whole-number
                // result drops its ".0".
                float finalPrice = subtract.floatValue();
                if (finalPrice > 0) {
                    String str = String.valueOf(finalPrice);
                    String priceStr[] = str.split("\\.");
                    if (priceStr[1].equals("0") || priceStr[1].equals("00")) {
                        tvPay.setText("确认支付" + "  ¥" + priceStr[0]);
                    } else {
                        tvPay.setText("确认支付" + "  ¥" + str);
                    }
                    llPayType.setVisibility(View.VISIBLE);
                } else {
                    tvPay.setText("确认支付");
                    llPayType.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling the dialog keeps the user on the page; only the confirm button leads to
        // finishing.
        DialogBuilder builder = new DialogBuilder(this);
        builder.setMessage(Html.fromHtml("点击确定，您可稍后在<font color='#ff9702'>[我的-定价订单]</font>继续支付未完成的订单"))
                .setTitle("您确定要放弃支付订单么")
                .setSureListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler set up in onCreate finishes the activity on message 0.
                        handler.sendEmptyMessage(0);
                    }
                }).create().show();
    }

    /**
     * 查询微信订单
     *
     * @param showFailDialog 交易未成功时是否提示支付失败
     */
    public void queryWxPayOrder(final boolean showFailDialog) {
        // With no WeChat trade number, which is set only after a WeChat payment has launched,
        // there is nothing to query.
        if (AppUtils.isBlank(wxOutTradeNo)) return;
        loadingDialog.showDialog();
        Map<String, String> options = new HashMap<>();
        options.put("out_trade_no", wxOutTradeNo);
        ApiClient.postFormObjectCached(false, ApiClient.TYPE_APP,
                        "api/inception/order_authorized/query_order", options)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (isFinishing()) {
                            return;
                        }
                        loadingDialog.dismissDialog();
                        handlePayResult(AccurateDingJiaPayActivity.this, false, PAY_TYPE_WECHAT);
                        DialogBuilder dialogBuilder = new DialogBuilder(AccurateDingJiaPayActivity.this);
                        dialogBuilder.setMessage("请稍后到订单列表去查看详情");
                        dialogBuilder.setSureText("我知道了").hideCancel().create().show();
                    }

                    @Override
                    public void onNext(JsonObject requestBackJson) {
                        loadingDialog.dismissDialog();
                        BaseJson baseJson = AppUtils.parseBaseJson(requestBackJson.toString());
                        // A true status only means the query itself succeeded; payment success is
                        // judged by trade_state in the data object.
                        if (baseJson.isStatus()) {
                            JsonObject dataObject = requestBackJson.getAsJsonObject("data");
                            String tradeState = dataObject.getAsJsonPrimitive("trade_state").getAsString();
                            if ("SUCCESS".equals(tradeState)) {
                                if (payResultPending) {
                                    payResultPending = false;
                                    handlePayResult(AccurateDingJiaPayActivity.this, true, PAY_TYPE_WECHAT);
                                }
                            } else {
                                // onResume passes false, so a trade not yet paid stays silent
                                // while the user may still be in WeChat. The EventBus path passes
                                // true and reports the failure.
                                if (showFailDialog) {
                                    handlePayResult(AccurateDingJiaPayActivity.this, false, PAY_TYPE_WECHAT);
                                }
                            }
                        } else {
                            // A failed query status counts as a failed payment and shows the
                            // server message.
                            if (isFinishing()) {
                                return;
                            }
                            handlePayResult(AccurateDingJiaPayActivity.this, false, PAY_TYPE_WECHAT);
                            DialogBuilder dialogBuilder = new DialogBuilder(AccurateDingJiaPayActivity.this);
                            dialogBuilder.setMessage(baseJson.getMsg()).setSureText("我知道了")
                                    .hideCancel()
                                    .create().show();
                        }
                    }
                });
    }

    public void submitPay(String checkedPayType) {
        // The pay button is disabled for the request and enabled again in onNext and in onError,
        // unless the activity is finishing.
        tvPay.setClickable(false);
        loadingDialog.showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("order_type", "2");
        params.put("order_id", orderId);
        // The visibility set by showCouponSelection picks the mode. When the row is visible, the
        // checked method is sent, plus the coupon id if any. When it is hidden, pay_type "5" is
        // sent with the selected coupon and checkedPayType is not used for it.
        if (llPayType.getVisibility() == View.VISIBLE) {
            params.put("pay_type", checkedPayType);
            if ((currentSelectedCoupon != null) && (AppUtils.isNotEmpty(currentSelectedCoupon.getCoupon_id()))) {
                params.put("coupon_id", currentSelectedCoupon.getCoupon_id());
            }
        } else {
            params.put("pay_type", "5");
            params.put("coupon_id", currentSelectedCoupon.getCoupon_id());
        }
        ApiClient.postFormObjectCached(false, ApiClient.TYPE_APP, "api/inception/order_authorized/pay", params)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (isFinishing()) {
                            return;
                        }
                        loadingDialog.dismissDialog();
                        tvPay.setClickable(true);
                        // A transport error counts as a failed payment and shows the generic
                        // network error string.
                        handlePayResult(AccurateDingJiaPayActivity.this, false, checkedPayType);
                        DialogBuilder dialogBuilder = new DialogBuilder(AccurateDingJiaPayActivity.this);
                        dialogBuilder.setMessage(getResources().getString(com.privetor.activity.R.string.network_error_new))
                                .setSureText("我知道了")
                                .hideCancel().create().show();
                    }

                    @Override
                    public void onNext(JsonObject requestBackJson) {
                        loadingDialog.dismissDialog();
                        tvPay.setClickable(true);
                        BaseJson baseJson = AppUtils.parseBaseJson(requestBackJson.toString());
                        if (baseJson.isStatus()) {
                            try {
                                // Coupon use is tracked for any coupon that has an id, before the
                                // payment mode is branched on.
                                if ((currentSelectedCoupon != null) && (AppUtils.isNotEmpty(currentSelectedCoupon.getCoupon_id()))) {
                                    EventTracker.getInstance().trackUseCoupon(currentSelectedCoupon.getName());
                                }
                                // With the payment row hidden, this response counts as the final
                                // result: the success event is posted and the result page opened
                                // directly. Here fromAssessEntrance is forwarded, which
                                // handlePayResult does not do.
                                if (llPayType.getVisibility() == View.GONE) {
                                    postPaySuccessEvent();
                                    showToast("支付成功");
                                    Intent intent = new Intent(AccurateDingJiaPayActivity.this, AccuratePriceActivity.class);
                                    intent.putExtra("params", orderParams);
                                    intent.putExtra("fromAssessEntrance", getIntent().getBooleanExtra("fromAssessEntrance", false));
                                    startActivity(intent);
                                    finish();
                                    return;
                                }
                                if (checkedPayType.equals(PAY_TYPE_ALIPAY)) {
                                    // The data is converted to PayInfo, and its order number is
                                    // kept for queryAlipayOrder before the Alipay flow starts with
                                    // payCallback.
                                    JSONObject object = new JSONObject(baseJson.getData());
                                    PayInfo payInfo = DataUtil.covertPayInfoFromJson(object);
                                    alipayOutTradeNo = payInfo.getOrderNumber();
                                    PaymentHelper.payAlipayWithCallback(AccurateDingJiaPayActivity.this, payInfo, payCallback);
                                }
                                if (checkedPayType.equals(PAY_TYPE_WECHAT)) {
                                    // out_trade_no is kept for queryWxPayOrder, and the raw data
                                    // string goes to payWechat. The outcome arrives later through
                                    // WX_PAY_RESULT or onResume.
                                    JSONObject json_data = new JSONObject(baseJson.getData());
                                    wxOutTradeNo = json_data.optString("out_trade_no");
                                    PaymentHelper.payWechat(AccurateDingJiaPayActivity.this, baseJson.getData(), wxApi);
                                }
                            } catch (Exception e) {
                                handlePayResult(AccurateDingJiaPayActivity.this, false, checkedPayType);
                                e.printStackTrace();
                            }
                        } else {
                            if (isFinishing()) {
                                return;
                            }
                            handlePayResult(AccurateDingJiaPayActivity.this, false, checkedPayType);
                            DialogBuilder dialogBuilder = new DialogBuilder(AccurateDingJiaPayActivity.this);
                            dialogBuilder.setMessage(baseJson.getMsg()).setSureText("我知道了")
                                    .hideCancel()
                                    .create().show();
                        }
                    }
                });
    }

    public void loadCoupons() {
        // The NetHintView shows loading until the request ends. On failure it shows the error
        // view, and its reload click goes to onClick's R.id.reload case.
        mViewStub.showLoading();
        HttpClient.fromContext(this)
                .addParam("tel", CurrentUser.getCommonId())
                .addParam("device_id", AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, this))
                .addParam("business_type", "2")
                .addParam("status", "1")
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .path("util/User_authorized/coupon_list")
                .request(new HttpClient.HttpCallback<JsonArrayInfo<MyCouponBean>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<MyCouponBean> result) {
                        mViewStub.setVisibility(View.GONE);
                        // Code 1 means success. The first coupon is selected and applied at once,
                        // so the discounted price shows before the picker is opened. An empty list
                        // leaves currentSelectedCoupon null, so no coupon_id is sent.
                        if (result.getCode() == 1) {
                            couponList = result.getData();
                            if (couponList != null && couponList.size() > 0) {
                                rlCoupon.setClickable(true);
                                ivArrow.setVisibility(View.VISIBLE);
                                currentSelectedCoupon = couponList.get(0);
                                showCouponSelection(currentSelectedCoupon);
                            } else {
                                ivArrow.setVisibility(View.GONE);
                                rlCoupon.setClickable(false);

                            }
                        } else {
                            ivArrow.setVisibility(View.GONE);
                            rlCoupon.setClickable(false);
                            showToast(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        // Shows the error view, calls the callback's default failure handling,
                        // then disables the coupon row.
                        mViewStub.showError();
                        super.onFailed(error);
                        rlCoupon.setClickable(false);
                        ivArrow.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Both outcomes of the Alipay SDK lead to the same server query, so only the server's answer
     * decides success.
     */
    public PaymentHelper.PayCallback payCallback = new PaymentHelper.PayCallback() {
        @Override
        public void onFailure() {
            queryAlipayOrder();
        }

        @Override
        public void success() {
            queryAlipayOrder();
        }
    };

    @Override
    @OnClick({R.id.ali_pay, R.id.icon1, R.id.tv_pay, R.id.wx_pay, R.id.rl_coupon})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon1:
                EventTracker.trackSimpleEvent("精准支付页点导航栏返回", "来源", "订单支付页");
                onBackPressed();
                break;
            case R.id.wx_pay:
                // Tapping a row toggles its box; the listeners from bindCheckListeners keep
                // exactly one box checked.
                ckWx.setChecked(!ckWx.isChecked());
                break;
            case R.id.tv_pay:
                // When the row is visible, the checked method decides the flow. When it is hidden,
                // submitPay runs directly and skips the WeChat checks.
                if (llPayType.getVisibility() == View.VISIBLE) {
                    if (ckAlipay.isChecked()) {
                        payWithAlipay();
                        EventTracker.getInstance().trackPayAccuratePrice("支付宝");
                    } else if (ckWx.isChecked()) {
                        payWithWechat();
                        EventTracker.getInstance().trackPayAccuratePrice("微信");
                    }
                } else {
                    submitPay("5");
                }

                break;
            // reload is not in the OnClick list; it is reached through setBadReloadClick(this) in
            // onCreate.
            case R.id.reload:
                loadCoupons();
                break;
            case R.id.ali_pay:
                ckAlipay.setChecked(!ckAlipay.isChecked());
                break;
            case R.id.rl_coupon:
                // With no coupon loaded the picker is not opened. The current coupon id goes along
                // with the business type.
                if (currentSelectedCoupon == null) return;
                Intent couponIntent = new Intent(this, SelectCouponActivity.class);
                couponIntent.putExtra("couponID", currentSelectedCoupon.getCoupon_id());
                couponIntent.putExtra("business", "2");
                startActivityForResult(couponIntent, REQUEST_CODE_COUPON);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.privetor.activity.R.layout.activity_accurate_dingjia_pay);
        ButterKnife.bind(this);
        initTitleBar("支付订单", com.privetor.activity.R.drawable.left_arrow, 0);
        findViewById(R.id.icon1).setOnClickListener(this);
        bindCheckListeners();
        // Finishes the activity when the back confirmation sends message 0.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    finish();
                }
            }
        };
        loadingDialog = new LoadingDialog(AccurateDingJiaPayActivity.this);
        // Not cancelable, so the user cannot dismiss it while a request is in flight.
        loadingDialog.setCancelable(false);
        // When AppUtils.isCarPackage is true, WeChat is checked first; otherwise Alipay is checked
        // and the WeChat option is hidden. The listeners bound above already run here and clear
        // the other box.
        if (AppUtils.isCarPackage(this)) {
            ckWx.setChecked(true);
        } else {
            ckAlipay.setChecked(true);
            wxPay.setVisibility(View.GONE);
        }
        mViewStub.setBadReloadClick(this);
        initWxApi();
        Intent intent = getIntent();
        orderId = intent.getStringExtra("order_id");
        String priceStr = intent.getStringExtra("price");
        price.setText(priceStr);
        // Shows the full price first; showCouponSelection may replace this text once coupons load.
        tvPay.setText("确认支付" + "  ¥" + price.getText().toString());
        orderNo.setText(orderId);
        orderParams = intent.getStringExtra("params");
        modelName = intent.getStringExtra("modelName");
        // A blank order id or price shows a toast and finishes the page.
        if (AppUtils.isBlank(orderId)) {
            showToast("order_id不能为空");
            finish();
        } else if (AppUtils.isBlank(priceStr)) {
            showToast("price不能为空");
            finish();
        }

        loadCoupons();
        showAssessInfo();
        loadBottomTip();
        // The check avoids registering twice; wxPayResult then receives events on the main thread.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from delivering events to a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key to the same confirmation dialog; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The soft keyboard is hidden each time the page resumes.
        UiUtils.hideSoftKeyboard(getWindow().getDecorView());

        // 回到页面且尚未收到微信支付回调时查询一次订单，此时不提示支付失败
        if (!AppUtils.isBlank(wxOutTradeNo) && !wxPayCallbackReceived) {
            queryWxPayOrder(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * On success, analytics are recorded and PAY_SUCCESS_RESULT is posted on every call. Only the
     * first success opens AccuratePriceActivity with orderParams and finishes the page. On failure
     * only a toast is shown.
     */
    public void handlePayResult(Context context, boolean isSuccess, String payType) {
        // 事件统计结果
        if (isSuccess) {
            EventTracker.trackSimpleEvent("精准定价支付成功", "来源", "订单支付页");
            EventTracker.getInstance().trackPayAccuratePrice("估值页面入口");
        }
        if (isSuccess) {
            postPaySuccessEvent();
            if (!paySuccessHandled) {
                paySuccessHandled = true;
                showToast("支付成功");
                Intent intent = new Intent(AccurateDingJiaPayActivity.this, AccuratePriceActivity.class);
                intent.putExtra("params", orderParams);
                startActivity(intent);
                finish();
            }
        } else {
            showToast("支付失败");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxPayResult(EventType event) {
        // Other event types on the bus, including the PAY_SUCCESS_RESULT this class posts, are
        // ignored.
        if (event != EventType.WX_PAY_RESULT) {
            return;
        }
        // Marking the callback stops onResume from querying again. This query reports failure,
        // since the WeChat flow has returned.
        wxPayCallbackReceived = true;
        queryWxPayOrder(true);
        Object value = event.getValue();
        // An Integer value of -1 also shows a prompt to log in to WeChat, on top of the query
        // started above.
        if (value instanceof Integer && ((Integer) value).intValue() == -1) {
            DialogBuilder dialogBuilder = new DialogBuilder(AccurateDingJiaPayActivity.this);
            dialogBuilder.setMessage("请先登录微信再支付").setSureText("我知道了")
                    .hideCancel()
                    .create().show();
        }
    }
}
