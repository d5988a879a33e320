/*
 * Runs a screen where the user enters or scans a 17-character VIN, checks it with the server, and
 * creates a paid maintenance-record query order. Start-up loads a header banner and an order
 * price; the form stays hidden until the price request succeeds. VinTextWatcher groups the typed
 * VIN with spaces and sends a support check once 17 characters are present. The check's answer
 * sets validVin and shows or hides the engine-number and licence-photo sections. A picked or
 * scanned photo goes up through uploadLicense, which fills licenseUrl. Submit checks these fields,
 * then runs login if needed, then registerDevice, then createOrder, which opens PayActivity.
 */
package com.caltevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrevel.toc.input.InputHelper;
import com.ralrevel.toc.module.orc.ScanTipsView;
import com.ralrevel.toc.module.orc.VinRecognizer;
import com.ralrevel.toc.router.Router;
import com.ralrevel.toc.router.RouterBuilder;
import com.caltevio.component.FocusChangeHelper;
import com.caltevio.component.LoadingDialog;
import com.caltevio.component.NetHintView;
import com.caltevio.data.BaseJson;
import com.caltevio.data.Data;
import com.caltevio.data.DataLoader;
import com.caltevio.data.DefaultInfo;
import com.caltevio.data.JsonObjectInfo;
import com.caltevio.data.MtncOrder;
import com.caltevio.data.TwoInfo;
import com.caltevio.data.VinInfo;
import com.caltevio.data.banner.BannerInfo;
import com.caltevio.http.OkHttpHelper;
import com.caltevio.http.RequestBuilder;
import com.caltevio.network.ApiClient;
import com.caltevio.util.Analytics;
import com.caltevio.util.DialogBuilder;
import com.caltevio.util.ImageLoader;
import com.caltevio.util.JsonUtil;
import com.caltevio.util.KeyboardUtils;
import com.caltevio.util.PhotoPicker;
import com.caltevio.util.StringUtils;
import com.caltevio.util.VinInputHelper;
import com.caltevio.util.VinScanner;
import com.caltevio.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 维修记录查询首页
 */
public class MaintenanceQueryActivity extends BaseActivity {

    /**
     * Request codes passed to startLoginForResult; onActivityResult uses them to resume the tapped
     * action once login returns RESULT_OK.
     */
    private static final int REQUEST_MY_ORDER = 1;
    private static final int REQUEST_SUBMIT = 2;
    @BindView(R.id.query_submit)
    TextView querySubmit;
    @BindView(R.id.engine)
    EditText engine;
    @BindView(R.id.ll_engine)
    RelativeLayout llEngine;
    @BindView(R.id.ll_hide)
    LinearLayout llHide;
    @BindView(R.id.scroll)
    ScrollView scroll;
    @BindView(R.id.maintain)
    ImageView maintain;
    @BindView(R.id.maintain_tv)
    TextView maintainTv;
    @BindView(R.id.icon1)
    ImageButton icon1;
    @BindView(R.id.et_vin)
    EditText etVin;
    @BindView(R.id.iv_vin)
    ImageView iv_vin;
    @BindView(R.id.icon2)
    TextView icon2;
    @BindView(R.id.append_text)
    TextView appendText;
    @BindView(R.id.linCheck)
    LinearLayout linCheck;
    @BindView(R.id.tv_agreement)
    TextView tvAgreement;
    @BindView(R.id.reload)
    TextView reload;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.scan_tips_view)
    ScanTipsView scanTipsView;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.ll_photo)
    LinearLayout llPhoto;
    @BindView(R.id.iv_photo)
    ImageView ivPhoto;
    @BindView(R.id.rl_photo)
    RelativeLayout rlPhoto;
    @BindView(R.id.iv_vin_del)
    ImageView vinDel;
    @BindView(R.id.net_hint_view)
    NetHintView netHintView;
    /**
     * 已通过校验的车架号，未通过校验时为 "-1"
     */
    private String validVin = "-1";
    /**
     * Given the series name from each successful support check.
     */
    private TwoInfo twoInfo = new TwoInfo();
    /**
     * Error text from the last failed support check; set to "" when a check returns a msg. A
     * non-empty value blocks photo upload and is shown instead.
     */
    private String errorMsg;
    /**
     * Default tip text from the last successful support check; uploadLicense puts it back into
     * tvTip before a new upload.
     */
    private String bannerMsg;
    /**
     * Placeholder shown while the uploaded licence image loads into ivPhoto.
     */
    ImageLoader.DisplayOptions placeholderOptions = ImageLoader.DisplayOptionsBuilder.placeholder(R.drawable.uploading_driving_license);
    /**
     * Server URL of the uploaded licence photo, sent as license_pic when the order is created.
     * uploadLicense sets it to null first, so submit is blocked until an upload succeeds.
     */
    String licenseUrl;
    /**
     * Space-free VIN of the last licence upload whose image loaded. When a different full VIN is
     * typed, the photo and engine field are reset. When the same VIN is typed again, the earlier
     * licenseUrl is shown again instead of asking for a new upload.
     */
    String lastLicenseVin = "";
    /**
     * Result of the last successful scan. If the support check that follows needs a licence
     * picture, the scanned file is uploaded and this field is cleared.
     */
    private VinInfo vinInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_query);
        ButterKnife.bind(this);
        // Created before loadOrderPrice, which shows it straight away; not dismissible, so the
        // user cannot close it while requests run.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setDismissible(false);
        // Listeners go in before the VIN text is set below, so that text passes through
        // VinTextWatcher.
        initListeners();
        loadBanners();
        loadOrderPrice();
        setupTips();
        new InputHelper(this, engine);
        String vin = getIntent().getStringExtra("vin");
        // Sets the intent VIN a second time, after initListeners may already have set it.
        // formatVin turns a missing extra into an empty field, and the watcher uppercases any
        // lowercase letters.
        etVin.setText(formatVin(vin));
    }

    @Override
    protected void onResume() {
        super.onResume();
        KeyboardUtils.bind(etVin, this);
    }

    private void setupTips() {

        // The agreement checkbox starts checked, so submit passes the agreement test unless the
        // user unticks it.
        scanTipsView.attach(this);
        checkbox.setChecked(true);
        // Builds the promo line from plain parts plus an amount styled orange (0xFFFF6600) at size
        // 20.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("一次查询");
        ssb.append("=");
        ssb.append("成功避免");
        ssb.append(ViewUtils.styledText("25万元", 0xFFFF6600, 20));
        ssb.append("的损失");
        appendText.setText(ssb);
        findViewById(R.id.img_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringUtils.openWebPage(DataLoader.getServerURL() + "/h5pages/H5pages/mtexample#/", MaintenanceQueryActivity.this, "", false);
            }
        });
    }

    /**
     * Requests banners for the current city at the "mtnc_query_top" position. Only the first
     * banner is used; a null or empty list leaves ivHead unchanged.
     */
    private void loadBanners() {
        RequestBuilder.with(this)
                .path("common/banners")
                .param("city", String.valueOf(Data.getCityID(CityLocator.getInitCity())))
                .param("position", "mtnc_query_top")
                .config(ApiClient.getConfig(ApiClient.DEFAULT_CONFIG))
                .request(new RequestBuilder.HttpCallback<JsonObjectInfo<BannerInfo>>() {
                    @Override
                    public void onSuccess(JsonObjectInfo<BannerInfo> response) throws Exception {
                        if (RequestBuilder.isSuccess(response)) {
                            final List<BannerInfo.BannerBean> mtnc_query_top = response.getData().getMtnc_query_top();
                            if (mtnc_query_top != null && mtnc_query_top.size() > 0) {
                                ImageLoader.DisplayOptions opts = ImageLoader.DisplayOptionsBuilder.placeholder(R.drawable.maintenance_banner_moren);
                                ImageLoader.display(mtnc_query_top.get(0).getImage_url(), ivHead, opts);
                                // The header gets a click listener only when the first banner has
                                // a non-empty link.
                                if (StringUtils.isNotEmpty(mtnc_query_top.get(0).getLink())) {
                                    ivHead.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // If the banner event is present and notNulll()
                                            // passes, the event is tracked and its value goes to
                                            // Router.open; otherwise null is passed. need_login
                                            // equal to 1 means the route requires login.
                                            if (mtnc_query_top.get(0).getEvent() != null && mtnc_query_top.get(0).getEvent().notNulll()) {
                                                Analytics.trackEvent(mtnc_query_top.get(0).getEvent().getName(), mtnc_query_top.get(0).getEvent().getKey(), mtnc_query_top.get(0).getEvent().getValue());
                                                Router.open(
                                                        RouterBuilder.Companion.with(getApplicationContext()).url(mtnc_query_top.get(0).getLink()),
                                                        mtnc_query_top.get(0).getNeed_login() != 1 ? false : true,
                                                        mtnc_query_top.get(0).getEvent().getValue()
                                                );
                                            } else {
                                                Router.open(
                                                        RouterBuilder.Companion.with(getApplicationContext()).url(mtnc_query_top.get(0).getLink()),
                                                        mtnc_query_top.get(0).getNeed_login() != 1 ? false : true,
                                                        null
                                                );
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Hides the form and shows loading until the price answer arrives. A network error shows the
     * bad-network hint instead. A status of false shows the server error in a dialog, and the form
     * stays hidden. The reload button calls this again.
     */
    private void loadOrderPrice() {
        scroll.setVisibility(View.GONE);
        loadingDialog.showLoading();
        Map<String, String> params = new HashMap<>();
        // Order type "3", the same value passed as "type" to PayActivity in createOrder.
        params.put("order_type", "3");
        ApiClient.request(false, ApiClient.BASE_URL, "api/lib/util/Eval/order_price", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Object>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        netHintView.showBadNetwork();
                        loadingDialog.hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        // Treats the response as a Gson JsonObject and reads "status", and on
                        // failure "error", from it directly.
                        com.google.gson.JsonObject w = (com.google.gson.JsonObject) o;
                        netHintView.setVisibility(View.GONE);
                        loadingDialog.hideLoading();
                        if (w.get("status").getAsBoolean()) {
                            scroll.setVisibility(View.VISIBLE);
                        } else {
                            showDialog(w.get("error").getAsString(), MaintenanceQueryActivity.this);
                        }
                    }
                });
    }

    /**
     * 监听Vin修改，Vin失去焦点
     */
    private void initListeners() {
        // The watcher goes in before the intent VIN is written below, so that text is formatted
        // and checked too.
        etVin.addTextChangedListener(new VinTextWatcher());
        engine.setOnFocusChangeListener(new FocusChangeHelper());
        new VinInputHelper(this, etVin);
        String vin = getIntent().getStringExtra("vin");
        if (!TextUtils.isEmpty(vin)) {
            // Uppercased before formatting, so the watcher sees no lowercase letters and goes
            // straight to validation.
            etVin.setText(formatVin(vin.toUpperCase()));
        }
        // Clears the hint while the field has focus and keeps it in the view tag. Putting the hint
        // back on blur uses that tag, so focus must have been gained first.
        etVin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                EditText et = (EditText) view;
                if (hasFocus) {
                    et.setTag(et.getHint().toString());
                    et.setHint("");
                } else {
                    et.setHint(et.getTag().toString());
                }
            }
        });
    }

    @Override
    @OnClick({R.id.tv_agreement, R.id.query_submit, R.id.maintain_tv, R.id.maintain, R.id.reload, R.id.icon1, R.id.icon2, R.id.iv_vin, R.id.iv_vin_del, R.id.linCheck, R.id.rl_photo, R.id.ll_hide, R.id.et_vin})
    public void onClick(View view) {
        // Handles every view listed in @OnClick. Some cases return early after a tip, and the
        // others break out.
        switch (view.getId()) {
            case R.id.icon1:
                finish();
                break;
            // Opens the maintenance order list. Without login, the login screen opens first, and
            // onActivityResult opens the list on success.
            case R.id.icon2:
                MobclickAgent.onEvent(this, "view_maintenance_record");
                if (!isLogin()) {
                    startLoginForResult(REQUEST_MY_ORDER);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, MyOrderActivity.class).putExtra("flag", "maintence");
                    startActivity(intent);
                }
                break;

            case R.id.tv_agreement:
                StringUtils.openWebPage("https://www.carvalue.example/activity/privacy_agreement.html",
                        this, "用户协议", false);
                break;
            // Tapping the row toggles the agreement checkbox, so the whole row works as its label.
            case R.id.linCheck:
                if (checkbox.isChecked()) {
                    checkbox.setChecked(false);
                } else {
                    checkbox.setChecked(true);
                }
                break;
            // Tapping the blank area removes focus from the VIN field, which puts its hint back.
            case R.id.ll_hide:
                etVin.clearFocus();
                break;
            case R.id.iv_vin_del:
                etVin.setText("");
                break;
            case R.id.maintain:
            case R.id.maintain_tv:
                StringUtils.openWebPage(DataLoader.getServerURL() + "/h5pages/H5pages/where_vin", this, "车架号在哪找", false);
                break;
            // Upload is refused while the last support check failed, or while the space-free VIN
            // is not exactly 17 characters long.
            case R.id.rl_photo:
                if (StringUtils.isNotEmpty(errorMsg)) {
                    showTip(errorMsg);
                    return;
                }
                if (etVin.getText().toString().replace(" ", "").length() != 17) {
                    showTip("请输入完整车架号");
                    return;
                }
                PhotoPicker.pick(this, new PhotoPicker.Callback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onPicked(File file) {
                        // Shows the placeholder and the llPhoto overlay. The overlay is hidden
                        // only after an uploaded image loads, and submit treats it as "not
                        // uploaded yet".
                        ivPhoto.setImageResource(R.drawable.uploading_driving_license);
                        llPhoto.setVisibility(View.VISIBLE);
                        uploadLicense(file);
                        Log.e("dev", file.getAbsolutePath());
                    }

                    @Override
                    public void onError(String error) {
                        Log.e("dev", error);
                    }
                });
                break;
            case R.id.reload:
                loadBanners();
                loadOrderPrice();
                break;

            // Scanning shows loading in onStart. On success the recognised VIN is written into the
            // field, which starts the watcher's support check; that check may then upload the
            // scanned file.
            case R.id.iv_vin:
                Analytics.trackEvent("进入拍照行驶证页面", "来源", "维修记录");
                VinScanner.scan(this, new VinRecognizer.Callback() {
                    @Override
                    public void onSuccess(VinInfo vinInfo) {
                        MaintenanceQueryActivity.this.vinInfo = vinInfo;
                        etVin.setText(vinInfo.getVin());
                        loadingDialog.hideLoading();
                        netHintView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String error) {
                        loadingDialog.hideLoading();
                        // The name refers to the activity field, so a failed scan drops any
                        // earlier scan result.
                        vinInfo = null;
                        netHintView.setVisibility(View.GONE);
                        showTip(error);
                    }

                    @Override
                    public void onStart() {
                        loadingDialog.setLoadingText("正在识别，请稍候");
                        loadingDialog.showLoading();
                    }
                });
                break;
            // Submit checks run in order: a VIN has passed the check, the field still holds that
            // VIN, the engine number is given when required, the licence is uploaded when
            // required, and the agreement is accepted.
            case R.id.query_submit:
                if ("-1".equals(validVin)) {
                    // With no valid VIN, the tip already explains why, such as the character count
                    // or the server error, so it is repeated.
                    showTip(tvTip.getText().toString());
                    return;
                }
                // The field was edited after a successful check, so the VIN shown is not the
                // checked one.
                if (!validVin.equals(etVin.getText().toString().replace(" ", ""))) {
                    showTip("请输入车架号");
                    return;
                }
                if (llEngine.getVisibility() == View.VISIBLE && StringUtils.isEmpty(engine.getText().toString())) {
                    showTip("请输入发动机号");
                    return;
                }
                // The photo is missing only when the section is shown, no URL is stored, and the
                // overlay that hides on a successful upload is still visible.
                if (rlPhoto.getVisibility() == View.VISIBLE && StringUtils.isEmpty(licenseUrl) && llPhoto.getVisibility() == View.VISIBLE) {
                    showTip("请上传行驶证照片");
                    return;
                }
                if (!checkbox.isChecked()) {
                    showTip("请同意《用户协议》");
                    return;
                }
                Analytics.getInstance().trackQuery();
                MobclickAgent.onEvent(this, "maintenance_record_check");
                // Without login, the login screen opens first, and onActivityResult calls
                // registerDevice when login succeeds.
                if (!isLogin()) {
                    startLoginForResult(REQUEST_SUBMIT);
                } else {
                    registerDevice();
                }
                break;
        }

    }

    /**
     * Puts the default tip back, clears licenseUrl so submit stays blocked, and posts the photo
     * with the space-free VIN, device id and stored coordinates as a multipart form. Coordinates
     * default to "0", and tel is empty when not logged in.
     */
    private void uploadLicense(File file) {
        if (bannerMsg != null) {
            tvTip.setText(bannerMsg);
            tvTip.setTextColor(0xFF666666);
        }
        licenseUrl = null;
        loadingDialog.setLoadingText("正在识别，请稍候...");
        loadingDialog.showLoading();
        String username = "";
        if (isLogin()) {
            username = CityLocator.load(this, "username", "");
        }
        String longitude = CityLocator.load(this, "Longitude", "0");
        String latitude = CityLocator.load(this, "Latitude", "0");
        String url = DataLoader.getOpenURL() + "api/drivelicense/upload_check";
        MultipartBody rb = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_type", "android_evaluate")
                .addFormDataPart("mch_type", "che300_c2c")
                .addFormDataPart("app_version", StringUtils.getVersionName(this))
                .addFormDataPart("vin", etVin.getText().toString().replace(" ", ""))
                .addFormDataPart("pic", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .addFormDataPart("type", "1")
                .addFormDataPart("tel", username)
                .addFormDataPart("device_id", StringUtils.getDeviceId(2, this))
                .addFormDataPart("longitude", longitude)
                .addFormDataPart("latitude", latitude)
                .build();
        // OkHttp runs these callbacks off the main thread, so every view update is posted with
        // runOnUiThread.
        OkHttpHelper.newCall(OkHttpHelper.buildRequest(url, rb)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("dev", "error");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTip.setText("网络断开了，请检查后重新上传");
                        tvTip.setTextColor(0xFFFF4433);
                        showTip("网络开小差了，请检查网络！");
                        loadingDialog.hideLoading();
                        netHintView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on the callback thread. A null result only hides the
                // loading dialog.
                final DefaultInfo info = (DefaultInfo) JsonUtil.fromJson(response.body().string(), DefaultInfo.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        netHintView.setVisibility(View.GONE);
                        if (info == null) {
                            loadingDialog.hideLoading();
                        } else {
                            // Code 1 with data means success. licenseUrl is stored at once, but
                            // loading hides, lastLicenseVin is recorded, and the overlay goes away
                            // only after the image loads.
                            if (info.getCode() == 1 && info.getData() != null) {
                                DefaultInfo.DataBean data = info.getData();
                                licenseUrl = data.getUrl();
                                ImageLoader.display(licenseUrl, ivPhoto, placeholderOptions, new ImageLoader.LoadCallback() {
                                    @Override
                                    public void onSuccess() {
                                        loadingDialog.hideLoading();
                                        lastLicenseVin = etVin.getText().toString().replace(" ", "");
                                        showTip(info.getMsg());
                                        llPhoto.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            } else {
                                // A rejected upload shows the server message in red in the tip,
                                // and licenseUrl stays null, so submit keeps asking for the photo.
                                loadingDialog.hideLoading();
                                tvTip.setText(info.getMsg());
                                tvTip.setTextColor(0xFFFF4433);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Device registration must succeed before an order is created; on failure only a network tip
     * is shown.
     */
    private void registerDevice() {
        CityLocator.registerDevice(MaintenanceQueryActivity.this, success -> {
            if (success) {
                createOrder();
            } else {
                showTip("网络开小差了，请检查网络！");
            }
        });
    }

    /**
     * Disables the submit button while the request runs, so repeated taps cannot create duplicate
     * orders. It is enabled again in both onNext and onError.
     */
    public void createOrder() {
        querySubmit.setClickable(false);
        loadingDialog.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("vin", etVin.getText().toString().replace(" ", ""));
        params.put("check_license", "1");
        // Sent even when no licence was required, in which case it may be null.
        params.put("license_pic", licenseUrl);
        // The engine number is added only when typed; the field can be hidden, and then it is
        // usually empty.
        if (StringUtils.isNotEmpty(engine.getText().toString())) {
            params.put("engine_no", engine.getText().toString());
        }
        ApiClient.request(false, ApiClient.BASE_URL, "api/inception/order_authorized/mtnc_order_create", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        querySubmit.setClickable(true);
                        loadingDialog.hideLoading();
                        netHintView.setVisibility(View.GONE);
                        showDialog(getResources().getString(R.string.network_error_new), MaintenanceQueryActivity.this);
                    }

                    @Override
                    public void onNext(Object o) {
                        querySubmit.setClickable(true);
                        loadingDialog.hideLoading();
                        netHintView.setVisibility(View.GONE);
                        final com.google.gson.JsonObject wrapper = (com.google.gson.JsonObject) o;
                        final BaseJson baseJson = StringUtils.parseBaseJson(wrapper.toString());
                        // On success the data is read as an MtncOrder, and its order id and price
                        // are passed to the payment screen.
                        if (baseJson.isStatus()) {
                            com.google.gson.Gson parser = new com.google.gson.Gson();
                            MtncOrder mtncOrder = parser.a(baseJson.getData(), MtncOrder.class);

                            Analytics.trackEvent("进入维保支付页面", "来源", "维保查询页");

                            Intent intent = new Intent(MaintenanceQueryActivity.this, PayActivity.class);
                            intent.putExtra("vin", etVin.getText().toString());
                            intent.putExtra("type", "3");
                            intent.putExtra("order_id", mtncOrder.getOrder_id());
                            intent.putExtra("money", mtncOrder.getPrice());
                            // This second "vin" extra replaces the formatted field text put
                            // earlier, so PayActivity receives the VIN from the order response.
                            intent.putExtra("vin", mtncOrder.getVin());
                            startActivity(intent);
                        } else {
                            final String msg = baseJson.getMsg();
                            new DialogBuilder(MaintenanceQueryActivity.this).setMessage(msg).setSingleButton().setConfirmText("我知道了").setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // On failure, after the user confirms, the order list opens
                                    // only if the response data names "order_list" as redirect_to.
                                    if (baseJson.getData() != null && !"null".equals(baseJson.getData())) {
                                        // Read from the raw wrapper because baseJson keeps data
                                        // only as a value compared with the string "null".
                                        String finalOrder = wrapper.getAsJsonObject("data").get("redirect_to").getAsString();
                                        if ("order_list".equals(finalOrder)) {
                                            startActivity(new Intent(MaintenanceQueryActivity.this, MyOrderActivity.class));
                                        }
                                    }
                                }
                            }).build().show();
                        }
                    }
                });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Clearing focus when the screen pauses puts the VIN hint back through the focus listener.
        etVin.clearFocus();
    }

    /**
     * Runs in two passes. A badly spaced or lowercase value is rewritten and the method returns,
     * and that setText calls the watcher again. On the second pass the text is already formatted,
     * so it goes on to validation.
     */
    private class VinTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


        }

        @Override
        public void afterTextChanged(Editable editable) {
            String s = editable.toString();

            // Example with a raw 17-character VIN "ABCDEFGHIJKLMNOPQ": formatVin gives "ABCD EFGH
            // IJKL MNOPQ", 20 characters with spaces at 4, 9 and 14, so isVinSpaced accepts it on
            // the next pass.
            if (s.length() > 0 && (!isVinSpaced(s) || StringUtils.containsLowerCase(s))) {
                String text = formatVin(s.toUpperCase());
                int selectionStart = etVin.getSelectionStart();
                etVin.setText(text);
                // Typing the 5th character turns "ABCDE" (cursor 5) into "ABCD E" (length 6). The
                // cursor jumps to the end so it lands after the new character rather than before
                // it; lengths 11 and 16 are the same case for the other spaces.
                if ((text.length() == 6 && selectionStart == 5) ||
                        (text.length() == 11 && selectionStart == 10) ||
                        (text.length() == 16 && selectionStart == 15) || selectionStart >= text.length()) {
                    etVin.setSelection(text.length());
                } else {
                    etVin.setSelection(selectionStart);
                }
                return;
            }
            final String submitVin = s.replaceAll(" ", "");
            if (editable.length() == 0) {
                vinDel.setVisibility(View.GONE);
            } else {
                vinDel.setVisibility(View.VISIBLE);
            }

            // The support check runs only at exactly 17 characters. If the VIN differs from the
            // one whose licence was uploaded, the photo and engine number are reset.
            if (submitVin.length() == 17) {
                if (StringUtils.isNotEmpty(lastLicenseVin)) {
                    if (!submitVin.equals(lastLicenseVin)) {
                        ivPhoto.setImageResource(R.drawable.uploading_driving_license);
                        llPhoto.setVisibility(View.VISIBLE);
                        engine.setText("");
                    }
                }
                tvTip.setText("正在查询中，请稍候...");
                tvTip.setTextColor(0xFF666666);
                Map<String, String> params = new HashMap<>();
                params.put("vin", submitVin);
                params.put("check_license", "1");
                ApiClient.request(false, ApiClient.BASE_URL, "api/lib/util/Eval/check_vin_support", params)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                showDialog(getResources().getString(R.string.network_error_new), MaintenanceQueryActivity.this);
                            }

                            @Override
                            public void onNext(Object o) {
                                final com.google.gson.JsonObject wrapper = (com.google.gson.JsonObject) o;
                                if (wrapper.get("status").getAsBoolean()) {
                                    twoInfo.setMain(wrapper.get("series_name").getAsString());
                                    // The answer may arrive after further edits, so validVin is
                                    // set only if the field still holds the checked VIN, ignoring
                                    // case and spaces.
                                    if (submitVin.equalsIgnoreCase(etVin.getText().toString().replaceAll(" ", ""))) {
                                        validVin = submitVin;
                                    }
                                    if (wrapper.get("need_engine_no").getAsBoolean()) {
                                        llEngine.setVisibility(View.VISIBLE);
                                    } else {
                                        llEngine.setVisibility(View.GONE);
                                    }

                                    // A message resets errorMsg to "", which allows photo upload
                                    // again, and stores the text as bannerMsg.
                                    if (wrapper.get("msg") != null) {
                                        errorMsg = "";
                                        tvTip.setText(wrapper.get("msg").getAsString());//显示默认文案
                                        tvTip.setTextColor(0xFF666666);
                                        bannerMsg = wrapper.get("msg").getAsString();
                                    }
                                    // When a licence is required, a scanned file is uploaded at
                                    // once. Otherwise, if this VIN matches the last successful
                                    // upload, the stored licenseUrl is shown again and the overlay
                                    // hidden.
                                    if (wrapper.get("need_license_pic") != null && wrapper.get("need_license_pic").getAsBoolean()) {
                                        rlPhoto.setVisibility(View.VISIBLE);
                                        llPhoto.setVisibility(View.VISIBLE);
                                        if (vinInfo != null) {
                                            uploadLicense(vinInfo.getFile());
                                            MaintenanceQueryActivity.this.vinInfo = null;
                                        } else if (StringUtils.isNotEmpty(lastLicenseVin) && lastLicenseVin.equals(etVin.getText().toString().replace(" ", ""))) {
                                            ImageLoader.display(licenseUrl, ivPhoto, placeholderOptions, new ImageLoader.LoadCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    llPhoto.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onFailure() {

                                                }
                                            });
                                        }
                                    } else {
                                        // No licence needed: the section is hidden, and the
                                        // placeholder is restored for later VINs.
                                        rlPhoto.setVisibility(View.GONE);
                                        ivPhoto.setImageResource(R.drawable.uploading_driving_license);
                                    }
                                    // The "where to find the VIN" help is hidden once a VIN is
                                    // accepted.
                                    maintain.setVisibility(View.GONE);
                                    maintainTv.setVisibility(View.GONE);
                                } else {
                                    // A rejected VIN stores the error, which blocks upload and is
                                    // repeated on submit, shows it in red, and clears validVin.
                                    errorMsg = wrapper.get("error").getAsString();
                                    tvTip.setText(wrapper.get("error").getAsString());
                                    tvTip.setTextColor(0xFFFF4433);
                                    validVin = "-1";
                                }

                            }
                        });
            } else {
                // Any length other than 17 clears validVin and shows the help again. For example,
                // 10 characters gives a tip saying 10 entered and 7 still needed.
                validVin = "-1";
                maintain.setVisibility(View.VISIBLE);
                maintainTv.setVisibility(View.VISIBLE);
                tvTip.setText("已输入" + submitVin.length() + "位，还差" + (17 - submitVin.length()) + "位");
                tvTip.setTextColor(0xFF666666);
            }
        }
    }


    /**
     * Returns true for a non-empty string where each of positions 4, 9 and 14 that exists holds a
     * space. "ABCD E" passes and "ABCDE" fails; other characters are not checked.
     */
    public static boolean isVinSpaced(String vin) {
        if (StringUtils.isEmpty(vin)) {
            return false;
        }
        int len = vin.length();
        if (len > 4 && vin.charAt(4) != ' ') {
            return false;
        }
        if (len > 9 && vin.charAt(9) != ' ') {
            return false;
        }
        if (len > 14 && vin.charAt(14) != ' ') {
            return false;
        }
        return true;
    }

    /**
     * Removes every space, then adds one before raw indices 4, 8 and 12, giving groups of 4, 4, 4
     * and the rest. null gives "". Non-space characters are kept as they are, including lowercase.
     */
    public static String formatVin(String vin) {
        if (vin == null) {
            return "";
        }
        String result = "";
        vin = vin.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < vin.length(); i++) {
            if (i == 4 || i == 8 || i == 12) {
                sb.append(" ");
            }
            sb.append(vin.charAt(i));
        }
        result = sb.toString();
        return result;
    }

    /**
     * Skipped when the activity is null or finishing, so no dialog is built for a window that is
     * closing.
     */
    public static void showDialog(String msg, Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            new DialogBuilder(activity).setMessage(msg).setSingleButton().setConfirmText("我知道了").build().show();
        }
    }

    /**
     * Acts only on RESULT_OK: after a login started by the order-list button it opens the list,
     * and after one started by submit it goes on to registerDevice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            Intent intent = new Intent();
            switch (requestCode) {
                case REQUEST_MY_ORDER:
                    intent.setClass(this, MyOrderActivity.class).putExtra("flag", "maintence");
                    startActivity(intent);
                    break;
                case REQUEST_SUBMIT:
                    registerDevice();
                    break;
            }
        }
    }

}
