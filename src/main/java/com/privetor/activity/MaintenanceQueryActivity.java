/*
 * Lets the user enter a 17-character VIN by typing, through a custom keyboard or by OCR scan,
 * checks it with the server, and creates a maintenance-record query order. Each complete VIN
 * triggers checkVinSupport, whose reply sets vinSupported and decides whether an engine number and
 * a license photo are required; a photo is uploaded separately and its returned URL is kept in
 * licensePicUrl. Submitting validates these fields, ensures login and device registration, then
 * calls the order-create API and routes to an existing report, a fresh query or PayActivity. The
 * fields vinInfo, lastCheckedVin, lastError and successMsg are shared by the text watcher, scan
 * callbacks and upload, and decide whether a photo is reused, uploaded or reset.
 */
package com.privetor.activity;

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

import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import app.net.config.ApiHost;
import app.network.ApiClient;
import com.privetor.component.HintFocusListener;
import com.privetor.component.LoadingDialog;
import com.privetor.data.BaseJson;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.DefaultInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.MtncOrder;
import com.privetor.data.TwoInfo;
import com.privetor.data.VinInfo;
import com.privetor.data.banner.BannerInfo;
import app.net.HttpClient;
import com.privetor.net.RequestHelper;
import com.privetor.net.RxUtil;
import com.privetor.util.DialogBuilder;
import com.privetor.util.ImageUtil;
import com.privetor.util.JsonUtil;
import com.privetor.util.UiUtils;
import com.privetor.util.PhotoPicker;
import com.privetor.util.AppUtils;
import com.privetor.util.VinKeyboard;
import com.privetor.util.VinScanUtil;
import com.privetor.util.ZhugeUtil;
import com.ralrevel.toc.helper.PhotoPreviewHelper;
import com.ralrevel.toc.input.EngineInputHelper;
import com.ralrevel.toc.module.dialog.VinAgreeDialogFragment;
import com.ralrevel.toc.module.orc.OcrHelper;
import com.ralrevel.toc.module.orc.ScanTipsView;
import app.extensions.PrefUtil;
import app.route.RouteExtKt;
import app.route.Router;
import com.google.gson.JsonObject;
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

public class MaintenanceQueryActivity extends NoFragmentActivity {
    /**
     * Request codes passed to toLogin; onActivityResult uses them to resume either the order-list
     * navigation or the submit flow once login returns RESULT_OK.
     */
    private static final int REQUEST_ORDER_LIST = 1;
    private static final int REQUEST_REGISTER_DEVICE = 2;


    @BindView(R.id.query_submit)
    TextView querySubmit;
    @BindView(R.id.icon1)
    ImageButton icon1;
    @BindView(R.id.icon2)
    TextView icon2;
    @BindView(R.id.iv_vin)
    ImageView iv_vin;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.engine)
    EditText engine;
    @BindView(R.id.et_vin)
    EditText etVin;
    @BindView(R.id.vin_del)
    ImageView vinDel;
    @BindView(R.id.append_text)
    TextView appendText;
    @BindView(R.id.tv_agreement)
    TextView tvAgreement;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.lin_check)
    LinearLayout linCheck;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.ll_engine)
    RelativeLayout llEngine;
    @BindView(R.id.rl_photo)
    RelativeLayout rlPhoto;
    @BindView(R.id.iv_photo)
    ImageView ivPhoto;
    @BindView(R.id.ll_photo)
    LinearLayout llPhoto;
    @BindView(R.id.scan_tips)
    ScanTipsView scanTipsView;
    @BindView(R.id.reload)
    TextView reload;
    @BindView(R.id.ll_hide)
    LinearLayout llHide;
    @BindView(R.id.scroll)
    ScrollView scroll;

    @BindView(R.id.maintain)
    ImageView maintain;
    @BindView(R.id.maintain_tv)
    TextView maintainTv;
    /**
     * Preference key; once set to true, the agreement dialog is never shown again on this device.
     */
    private String confirmKey = "mainten_has_confirm";
    /**
     * True while the agreement dialog is open, so onResume does not raise the keyboard over it.
     */
    private boolean isAgreementShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_query);
        // Binding must come before any method below that touches the @BindView fields.
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this);
        initVinInput();
        loadTopBanner();
        initViews();
        showAgreementDialog();
        new EngineInputHelper(this, engine);
        String vin = getIntent().getStringExtra("vin");
        // setText fires VinTextWatcher, so a 17-character VIN passed in the intent starts a
        // support check right away.
        etVin.setText(formatVin(vin));
        photoHelper = new PhotoPreviewHelper(ivHead);
    }

    /**
     * Shows the non-cancelable agreement dialog unless it was accepted before. In the listener, a
     * true second flag closes the whole activity; otherwise the dialog is treated as done and the
     * keyboard is raised, and the acceptance is persisted only when the first flag is true, so the
     * dialog returns on the next visit if it was not.
     */
    private void showAgreementDialog() {
        if (PrefUtil.getBoolean(this, confirmKey, false)) {
            return;
        }
        isAgreementShowing = true;
        VinAgreeDialogFragment vinAgreeDialogFragment = new VinAgreeDialogFragment();
        vinAgreeDialogFragment.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putString("url", DataLoader.getAggrementURL() + "/activity/privacy_agreement.html");
        vinAgreeDialogFragment.setArguments(bundle);
        vinAgreeDialogFragment.show(getSupportFragmentManager(), "MAINTEN_DIALOG");
        vinAgreeDialogFragment.setOnAgreeListener((bln, bln2) -> {
            if (bln2) {
                finish();
                return;
            }
            isAgreementShowing = false;
            UiUtils.showKeyboard(etVin);
            if (bln) {
                PrefUtil.putBoolean(this, confirmKey, true);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while the agreement dialog is up, so the keyboard is not shown behind it.
        if (!isAgreementShowing) {
            UiUtils.showKeyboard(etVin);
        }
    }

    private void initViews() {
        scanTipsView.bind(MaintenanceQueryActivity.this);
        // The agreement box starts checked; submit is blocked only if the user unchecks it.
        checkbox.setChecked(true);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Builds the promo line from three spans so only the amount gets the custom color and
        // size.
        ssb.append("一次查询=成功避免");
        ssb.append(UiUtils.buildColoredText("25万元", -39424, 20));
        ssb.append("的损失");
        appendText.setText(ssb);
        findViewById(R.id.tv_example).setOnClickListener(MaintenanceQueryActivity.this::openExample);
    }

    private void openExample(View view) {
        AppUtils.openLink(DataLoader.getServerURL() + "/h5pages/H5pages/mtexample#/", this, "", false);
    }

    /**
     * Requests banners for the user's initial city at the "mtnc_query_top" position and shows only
     * the first one, with a bundled drawable as the placeholder. A click handler is attached only
     * when that banner has a link, so a banner without one stays inert.
     */
    private void loadTopBanner() {
        HttpClient.with(this).url("common/banners").param("city", String.valueOf(Data.getCityID(dataLoader.getInitCity())))
                .param("position", "mtnc_query_top").baseUrl(ApiHost.getHost(ApiHost.API))
                .get(new HttpClient.HttpCallback<JsonObjectInfo<BannerInfo>>() {
            @Override
            public void onSuccess(JsonObjectInfo<BannerInfo> jsonObjectInfo) throws Exception {
                // A failed response leaves the default header image untouched.
                if (!HttpClient.isSuccess(jsonObjectInfo)) return;
                List<BannerInfo.BannerBean> bannerBeans = jsonObjectInfo.getData().getMtnc_query_top();
                if (bannerBeans != null && bannerBeans.size() > 0) {
                    BannerInfo.BannerBean bean = bannerBeans.get(0);
                    ImageUtil.ImageOptions imageOptions = ImageUtil.ImageOptionsFactory.forResource(R.drawable.maintenance_banner_moren);
                    ImageUtil.loadWithOptions(bean.getImage_url(), ivHead, imageOptions);
                    if (!AppUtils.isNotEmpty(bean.getLink())) return;
                    ivHead.setOnClickListener(v -> onBannerClick(bean, v));
                }
            }

            // Tracks the banner event only when one is attached and not empty, then routes to the
            // link, asking for login first when need_login equals 1; without an event the same
            // route gets a null event value.
            private void onBannerClick(BannerInfo.BannerBean bean, View ignored) {
                if (bean.getEvent() != null && bean.getEvent().notNulll()) {
                    bean.getEvent().oneZhugeTrack();
                    RouteExtKt.goLoginCheckedWith(Router.Companion.from(getApplicationContext()).url(bean.getLink()), bean.getNeed_login() == 1,
                            bean.getEvent().getValue());
                } else {
                    RouteExtKt.goLoginCheckedWith(Router.Companion.from(getApplicationContext()).url(bean.getLink()), bean.getNeed_login() == 1, null);
                }
            }
        });
    }

    /**
     * Wires the VIN field: formatting watcher, custom VIN keyboard, engine-field hint handling,
     * and any VIN from the intent, upper-cased and grouped.
     */
    private void initVinInput() {
        tvTip.setText("");

        etVin.addTextChangedListener(new VinTextWatcher());
        engine.setOnFocusChangeListener(new HintFocusListener());
        new VinKeyboard(this, etVin);
        String vin = getIntent().getStringExtra("vin");
        if (!TextUtils.isEmpty(vin)) etVin.setText(formatVin(vin.toUpperCase()));
        // Hide the hint while the field has focus and restore it afterwards
        etVin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (hasFocus) {
                    editText.setTag(editText.getHint().toString());
                    editText.setHint("");
                } else {
                    editText.setHint(editText.getTag().toString());
                }
            }
        });
    }

    @Override
    @OnClick({R.id.vin_del, R.id.tv_agreement, R.id.append_text, R.id.icon1, R.id.icon2, R.id.lin_check, R.id.ll_hide, R.id.rl_photo, R.id.iv_vin, R.id.query_submit, R.id.maintain, R.id.maintain_tv})
    public void onClick(View v) {
        // Single handler for every bound click target; each branch below either navigates, edits
        // the form, or returns early with a toast when validation fails.
        switch (v.getId()) {
            case R.id.icon1:
                finish();
                break;
            case R.id.vin_del:
                etVin.setText("");
                break;
            case R.id.icon2:
                // Viewing past records needs login; if absent, toLogin with REQUEST_ORDER_LIST
                // lets onActivityResult open the list afterwards.
                MobclickAgent.onEvent(this, "view_maintenance_record");
                if (!isLogin()) {
                    toLogin(REQUEST_ORDER_LIST);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, MyOrderActivity.class).putExtra("flag", "maintence");
                    startActivity(intent);
                }
                break;
            case R.id.maintain:
            case R.id.maintain_tv:
                AppUtils.openLink(DataLoader.getServerURL() + "/h5pages/H5pages/where_vin", this, "车架号在哪找", false);
                break;
            case R.id.tv_agreement:
                AppUtils.openLink(DataLoader.getAggrementURL() + "/activity/privacy_agreement.html", this, "用户协议", false);
                break;
            case R.id.iv_vin:
                // Starts OCR scanning. On success the recognized VIN is written into the field,
                // which fires the watcher and a support check, and the scan is remembered in
                // vinInfo so that check can upload the scanned photo without asking for another.
                scanTipsView.hide();
                ZhugeUtil.track("进入拍照行驶证页面", "来源","维修记录");
                VinScanUtil.scan(this, new OcrHelper.ScanCallback() {
                    @Override
                    public void onScanStart() {
                        loadingDialog.setMessage("正在识别，请稍候");
                        loadingDialog.showDialog();
                    }

                    @Override
                    public void onScanSuccess(VinInfo vinInfo) {
                        MaintenanceQueryActivity.this.vinInfo = vinInfo;
                        etVin.setText(vinInfo.getVin());
                        loadingDialog.dismissDialog();
                        // Clears any previous preview before showing the newly scanned file, which
                        // may be absent.
                        photoHelper.reset();
                        if (vinInfo.getFile() != null)
                            photoHelper.showPhoto(vinInfo.getFile().getAbsolutePath());
                    }

                    @Override
                    public void onScanError(String msg, String errorPhotoPath) {
                        loadingDialog.dismissDialog();
                        // Drops the failed scan so a later support check does not upload its
                        // photo.
                        vinInfo = null;
                        showToastMessage(msg);
                        photoHelper.showErrorPhoto(errorPhotoPath);
                    }
                });
                break;
            case R.id.lin_check:
                // Lets the whole row toggle the checkbox, not just the box itself.
                if (checkbox.isChecked()) {
                    checkbox.setChecked(false);
                } else {
                    checkbox.setChecked(true);
                }
                break;
            case R.id.ll_hide:
                etVin.clearFocus();
                break;
            case R.id.rl_photo:
                // A failed support check leaves its error in lastError; tapping the photo area
                // repeats that error instead of opening the picker. Otherwise a full 17-character
                // VIN is required, because the upload sends the VIN with the photo.
                if (AppUtils.isNotEmpty(lastError))
                    showToastMessage(lastError);
                else {
                    if (etVin.getText().toString().replace(" ", "").length() != 17) {
                        showToastMessage("请输入完整车架号");
                        return;
                    }
                    PhotoPicker.pick(this, new PhotoPicker.PickCallback() {
                        @Override
                        public void onPicked(File file) {
                            // Shows the uploading placeholder and the overlay, which stays until
                            // the returned image has loaded.
                            ivPhoto.setImageResource(R.drawable.uploading_driving_license);
                            llPhoto.setVisibility(View.VISIBLE);
                            uploadLicensePhoto(file);
                            Log.e("wsj", file.getAbsolutePath());
                        }

                        @Override
                        public void onPickError(String msg) {
                            Log.e("wsj", msg);
                        }

                        @Override
                        public void onPickCancel() {

                        }
                    });
                }
                break;
            case R.id.query_submit:
                // Spaces are formatting only and are stripped before every length check or
                // request.
                String vin = etVin.getText().toString().replace(" ", "");
                if (vin.length() < 17) {
                    showToastMessage("请输入正确的车架号");
                    return;
                }
                // Two cases when the last check did not succeed: after a network error
                // (needVinRetry) the check is simply re-run; after a server rejection or while a
                // check is pending, the current tip text is shown as the reason.
                if (!vinSupported) {
                    if (needVinRetry) checkVinSupport(vin);
                    else showToastMessage(tvTip.getText().toString());
                    return;
                }
                if (llEngine.getVisibility() == View.VISIBLE && AppUtils.isEmpty(engine.getText().toString())) {
                    showToastMessage("请输入发动机号");
                    return;
                }
                // The photo counts as missing only while the photo area is shown, no URL has been
                // stored, and the overlay is still visible; a finished upload hides the overlay.
                if (rlPhoto.getVisibility() == View.VISIBLE && AppUtils.isEmpty(licensePicUrl) &&
                        llPhoto.getVisibility() == View.VISIBLE) {
                    showToastMessage("请上传行驶证照片");
                    return;
                }
                if (!checkbox.isChecked()) {
                    showToastMessage("请同意《用户协议》");
                    return;
                }
                ZhugeUtil.getInstance().trackClick();
                MobclickAgent.onEvent(this, "maintenance_record_check");
                // Without login, REQUEST_REGISTER_DEVICE makes onActivityResult call
                // registerDeviceThenSubmit after a successful login.
                if (!isLogin())
                    toLogin(REQUEST_REGISTER_DEVICE);
                else
                    registerDeviceThenSubmit();
                break;

        }
    }

    private PhotoPreviewHelper photoHelper;

    /**
     * Uploads the chosen or scanned license photo together with the current VIN and, if logged in,
     * the stored username. licensePicUrl is cleared first, so submit stays blocked until this
     * upload succeeds. OkHttp calls back on a background thread, so both outcomes hop to the UI
     * thread before touching views.
     */
    private void uploadLicensePhoto(File file) {
        // Restores the last successful check message in the tip, replacing any earlier upload
        // error.
        if (successMsg != null) {
            tvTip.setText(successMsg);
            tvTip.setTextColor(-10066330);
        }
        licensePicUrl = null;
        loadingDialog.setMessage("正在识别，请稍候...");
        loadingDialog.showDialog();
        String username = "";
        if (isLogin()) {
            username = dataLoader.load(this, "username", "");
        }
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_type", "android_evaluate").addFormDataPart("mch_type", "che300_c2c")
                .addFormDataPart("app_version", AppUtils.getVersionName(this))
                .addFormDataPart("vin", etVin.getText().toString().replace(" ", ""))
                .addFormDataPart("pic", RequestHelper.encodeFileName(file.getName()),
                        RequestBody.create(MediaType.parse("image/*"), file))
                .addFormDataPart("type", "1").addFormDataPart("tel", username)
                .addFormDataPart("device_id", AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, MaintenanceQueryActivity.this)).build();
        RequestHelper.newCall(RequestHelper.buildPostRequest(DataLoader.getOpenURL() + "api/drivelicense/upload_check", requestBody))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("wsj", "error");
                        runOnUiThread(() -> onNetworkError());

                    }

                    private void onNetworkError() {
                        tvTip.setText("网络断开了，请检查后重新上传");
                        tvTip.setTextColor(-48077);
                        showToastMessage("网络开小差了，请检查网络！");
                        loadingDialog.dismissDialog();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        DefaultInfo defaultInfo = JsonUtil.fromJson(response.body().string(), DefaultInfo.class);
                        MaintenanceQueryActivity.this.runOnUiThread(() -> onUploadResult(defaultInfo));
                    }

                    // A null parse result only closes the loading dialog. Success requires code 1
                    // and a data block; the returned URL is stored and loaded into the preview,
                    // and only when the image loads is the dialog closed, the VIN recorded in
                    // lastCheckedVin and the overlay hidden. Any other reply shows the server
                    // message in the tip.
                    private void onUploadResult(DefaultInfo data) {
                        if (data == null) {
                            loadingDialog.dismissDialog();
                            return;
                        }
                        if (data.getCode() == 1 && data.getData() != null) {
                            DefaultInfo.DataBean bean = data.getData();
                            licensePicUrl = bean.getUrl();
                            ImageUtil.loadWithOptionsAndCallback(licensePicUrl, ivPhoto, placeholderOptions, new ImageUtil.ImageCallback() {
                                @Override
                                public void onSuccess() {
                                    loadingDialog.dismissDialog();
                                    lastCheckedVin = etVin.getText().toString().replace(" ", "");
                                    showToastMessage(data.getMsg());
                                    llPhoto.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                        } else {
                            loadingDialog.dismissDialog();
                            tvTip.setText(data.getMsg());
                            tvTip.setTextColor(-48077);
                        }
                    }
                });
    }


    /**
     * Device registration always precedes order creation; a failed registration shows a network
     * toast and creates no order.
     */
    private void registerDeviceThenSubmit() {
        dataLoader.registerDevice(this, (boolean bln) -> onDeviceRegistered(bln));
    }

    private void onDeviceRegistered(boolean bln) {
        if (bln) {
            createMtncOrder(true);
        } else {
            showToastMessage("网络开小差了，请检查网络！");
        }
    }

    /**
     * Creates the query order from the cleaned VIN, the uploaded license URL and the engine number
     * if typed. checkReport is true on a normal submit and false when the user chose to query
     * again after an earlier report. The submit button is disabled until one of the two result
     * handlers re-enables it, preventing duplicate orders from repeated taps.
     */
    public void createMtncOrder(boolean checkReport) {
        querySubmit.setClickable(false);
        loadingDialog.showDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("vin", etVin.getText().toString().replace(" ", ""));
        params.put("check_license", "1");
        params.put("check_report", checkReport ? "1" : "0");
        params.put("license_pic", licensePicUrl);
        if (AppUtils.isNotEmpty(engine.getText().toString()))
            params.put("engine_no", engine.getText().toString());
        ApiClient.requestJson(false, ApiClient.TYPE_DEFAULT,
                "api/inception/order_authorized/mtnc_order_create", params)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(response -> onOrderCreated(response),
                error -> onOrderError(error));
    }

    /**
     * A successful status yields an order that was either already queried, leading to a dialog
     * offering report or requery, or is new and goes to payment. Failure shows the server message;
     * its button may redirect to the order list.
     */
    private void onOrderCreated(JsonObject response) {
        querySubmit.setClickable(true);
        loadingDialog.dismissDialog();
        BaseJson json = AppUtils.parseBaseJson(response.toString());
        if (json.isStatus()) {
            MtncOrder mtncOrder = JsonUtil.fromJson(json.getData(), MtncOrder.class);
            if (mtncOrder.isQuered()) {
                showQueriedDialog(mtncOrder);
            } else {
                goToPay(mtncOrder);
            }
        } else {
            String msg = json.getMsg();
            new DialogBuilder(MaintenanceQueryActivity.this).setMessage(msg).hideCancel().setSureText("我知道了")
                    .setSureListener((View v) -> onOrderListClick(json, v)).create().show();
        }
    }

    private void onOrderListClick(BaseJson json, View ignored) {
        // Navigates only when the error data carries redirect_to equal to "order_list"; otherwise
        // the button just closes the dialog.
        if (!AppUtils.isEmpty(json.getData())) {
            String url = JsonUtil.getString(json.getData(), "redirect_to");
            if ("order_list".equals(url)) {
                startActivity(new Intent(MaintenanceQueryActivity.this, MyOrderActivity.class));
                photoHelper.complete();
            }
        }
    }

    private void onOrderError(Throwable error) {
        querySubmit.setClickable(true);
        loadingDialog.dismissDialog();
        showAlert(getResources().getString(R.string.network_error_new), this);
    }

    private VinInfo vinInfo;

    /**
     * Offers two paths for a VIN already reported: requery, which calls createMtncOrder(false), or
     * open the existing report URL in a web view.
     */
    private void showQueriedDialog(MtncOrder mtncOrder) {
        new DialogBuilder(MaintenanceQueryActivity.this).setCancelText("重新查询").setCancelable(false)
                .setNegativeListener(this::onRequeryClick).setSureText("查看报告")
                .setSureListener((View v) -> onReportClick(mtncOrder, v))
                .setMessage("此车架号已于" + mtncOrder.getUpdateTime() + "查询成功，您可以")
                .create().show();
    }

    private void onRequeryClick(View ignored) {
        createMtncOrder(false);
    }

    private void onReportClick(MtncOrder mtncOrder, View v) {
        startActivity(new Intent(v.getContext(), SimpleWebViewActivity.class)
                .putExtra("url", mtncOrder.getReportUrl()));
    }

    /**
     * Hands the order id, price and VIN to PayActivity with type "3", then marks the photo helper
     * complete.
     */
    private void goToPay(MtncOrder mtncOrder) {
        ZhugeUtil.track("进入维保支付页面", "来源","维保查询页");

        Intent intent = new Intent(MaintenanceQueryActivity.this, PayActivity.class);
        intent.putExtra("vin", etVin.getText().toString());
        intent.putExtra("type", "3");
        intent.putExtra("order_id", mtncOrder.getOrder_id());
        intent.putExtra("money", mtncOrder.getPrice());
        intent.putExtra("vin", mtncOrder.getVin());
        startActivity(intent);
        photoHelper.complete();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing focus on pause restores the VIN hint through the focus listener.
        etVin.clearFocus();
    }

    /**
     * Receives the series name from each successful support check.
     */
    private TwoInfo carInfo = new TwoInfo();
    /**
     * URL returned by the last successful license upload; null until then and reset at the start
     * of every upload.
     */
    private String licensePicUrl;
    /**
     * Error text from the last rejected support check; set to empty when a later check returns a
     * message.
     */
    private String lastError;
    private String successMsg;
    /**
     * VIN whose license photo finished uploading; lets a re-check of the same VIN reuse the stored
     * image and lets a different VIN reset the photo and engine fields.
     */
    private String lastCheckedVin = "";
    /**
     * Set only by a network failure of the support check, telling submit to retry the check rather
     * than show the tip.
     */
    private boolean needVinRetry = false;
    private boolean vinSupported = false;
    private ImageUtil.ImageOptions placeholderOptions = ImageUtil.ImageOptionsFactory.forResource(R.drawable.uploading_driving_license);

    /**
     * Both flags are reset before the request, so a submit while it is pending just shows the
     * waiting tip. The reply is handled by onVinChecked, a failure by onVinCheckError.
     */
    private void checkVinSupport(String vin) {
        vinSupported = false;
        needVinRetry = false;
        tvTip.setText("正在查询中，请稍候...");
        tvTip.setTextColor(0xff666666);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vin", vin);
        params.put("check_license", "1");

        ApiClient.requestJson(false, ApiClient.TYPE_DEFAULT, "api/lib/util/Eval/check_vin_support", params)
                .compose(RxUtil.applySchedulers()).subscribe(response -> {
            onVinChecked(response);
        }, error -> {
            onVinCheckError(error);
        });
    }

    private void onVinChecked(JsonObject response) {
        // A rejected VIN keeps vinSupported false and stores the server error in lastError and the
        // tip.
        if (!response.get("status").getAsBoolean()) {
            photoHelper.reportFailure();
            lastError = response.get("error").getAsString();
            tvTip.setText(response.get("error").getAsString());
            tvTip.setTextColor(0xffff4433);
            return;
        }
        vinSupported = true;
        carInfo.setMain(response.get("series_name").getAsString());
        if (response.get("need_engine_no").getAsBoolean()) {
            llEngine.setVisibility(View.VISIBLE);
        } else {
            llEngine.setVisibility(View.GONE);
        }
        // The message is also kept in successMsg so a later upload can restore it in the tip.
        if (response.get("msg") != null) {
            lastError = "";
            tvTip.setText(response.get("msg").getAsString());
            tvTip.setTextColor(0xff666666);
            successMsg = response.get("msg").getAsString();
        }
        // When a photo is required, a pending OCR scan is uploaded once and then cleared.
        // Otherwise, if this VIN already has an uploaded photo, the stored URL is reloaded and the
        // overlay hidden on load, so nothing is uploaded again. When no photo is required, the
        // area is hidden and the preview reset.
        if (response.get("need_license_pic") != null && response.get("need_license_pic").getAsBoolean()) {
            rlPhoto.setVisibility(View.VISIBLE);
            llPhoto.setVisibility(View.VISIBLE);
            if (vinInfo != null) {
                uploadLicensePhoto(vinInfo.getFile());
                vinInfo = null;
            } else if (AppUtils.isNotEmpty(lastCheckedVin) && lastCheckedVin.equals(etVin.getText().toString().replace(" ", ""))) {
                ImageUtil.loadWithOptionsAndCallback(licensePicUrl, ivPhoto, placeholderOptions, new ImageUtil.ImageCallback() {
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
            rlPhoto.setVisibility(View.GONE);
            ivPhoto.setImageResource(R.drawable.uploading_driving_license);
        }
    }

    private void onVinCheckError(Throwable error) {
        // Marks the failure as retryable, so the next submit re-runs the check instead of showing
        // this message.
        needVinRetry = true;
        String msg = getResources().getString(R.string.network_error_new);
        showAlert(msg, MaintenanceQueryActivity.this);
        photoHelper.reportFailure();
        tvTip.setText(msg);
        tvTip.setTextColor(0xffff4433);
    }

    // True when spaces sit exactly at the group separator positions 4, 9 and 14
    public static boolean isValidVinFormat(String vin) {
        if (AppUtils.isEmpty(vin)) return false;
        int length = vin.length();
        if (length > 4) {
            if (vin.charAt(4) != ' ') return false;
        }
        if (length > 9) {
            if (vin.charAt(9) != ' ') return false;
        }
        if (length > 14) {
            if (vin.charAt(14) != ' ') return false;
        }
        return true;
    }

    /**
     * Strips all spaces, then inserts one before source indexes 4, 8 and 12, which puts spaces at
     * output indexes 4, 9 and 14 as isValidVinFormat expects. Example: "ABCD1234EFGH56789" becomes
     * "ABCD 1234 EFGH 56789". Null gives an empty string.
     */
    public static String formatVin(String vin) {
        if (vin == null) return "";
        String noSpaceVin = vin.replace(" ", "");
        StringBuilder formattedVin = new StringBuilder();
        for (int i = 0; i < noSpaceVin.length(); i++) {
            if (i == 4 || i == 8 || i == 12) {
                formattedVin.append(" ");
            }
            formattedVin.append(noSpaceVin.charAt(i));
        }
        return formattedVin.toString();
    }

    public static void showAlert(String msg, Activity activity) {
        // Does nothing for a null or finishing activity, so no dialog is built on a closing
        // window.
        if (activity == null || activity.isFinishing()) return;
        new DialogBuilder(activity).setMessage(msg).hideCancel().setSureText("我知道了").create().show();
    }

    /**
     * Keeps the VIN field grouped and upper-case and drives the checks. Badly spaced or lower-case
     * text is rewritten, which re-enters afterTextChanged with text that is now valid; that second
     * pass updates the delete button and tip and starts the support check.
     */
    private class VinTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String vin = s.toString();
            if (vin.length() > 0 && (!isValidVinFormat(vin) || AppUtils.hasLowerCase(vin))) {
                String formattedVin = formatVin(vin.toUpperCase());
                // The cursor is read before setText replaces the text, so its old position can be
                // restored.
                int cursor = etVin.getSelectionStart();
                etVin.setText(formattedVin);
                // When a space was just inserted ahead of the cursor, the cursor jumps past it.
                // Example: typing the fifth character gives "ABCD E" with the cursor at 5; the
                // length is 6, so the cursor moves to 6. A cursor beyond the new text is clamped
                // to its end.
                if ((formattedVin.length() == 6 && cursor == 5) || (formattedVin.length() == 11 && cursor == 10) || (formattedVin.length() == 16 && cursor == 15)
                        || cursor >= formattedVin.length()) {
                    etVin.setSelection(formattedVin.length());
                } else {
                    etVin.setSelection(cursor);
                }
            } else {
                vin = vin.replaceAll(" ", "");
                if (s.length() == 0) {
                    vinDel.setVisibility(View.GONE);
                } else {
                    vinDel.setVisibility(View.VISIBLE);
                }
                // A complete VIN different from the one whose photo was uploaded resets the photo
                // preview and engine number before the new check; the same VIN is checked without
                // resetting.
                if (vin.length() == 17) {
                    if (AppUtils.isNotEmpty(lastCheckedVin) && !vin.equals(lastCheckedVin)) {
                        ivPhoto.setImageResource(R.drawable.uploading_driving_license);
                        llPhoto.setVisibility(View.VISIBLE);
                        engine.setText("");
                    }
                    checkVinSupport(vin);
                } else if (vin.length() > 0) {
                    // Partial input shows progress. Example: 9 characters gives "9 entered, 8 to
                    // go".
                    tvTip.setText("已输入" + vin.length() + "位，还差" + (17 - vin.length()) + "位");
                    tvTip.setTextColor(-10066330);
                } else {
                    tvTip.setText("");
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result resumes the flow that started login; any other result is
        // ignored.
        if (resultCode != RESULT_OK) return;
        Intent intent = new Intent();
        switch (requestCode) {
            case REQUEST_ORDER_LIST:
                intent.setClass(this, MyOrderActivity.class).putExtra("flag", "maintence");
                startActivity(intent);
                break;
            case REQUEST_REGISTER_DEVICE:
                registerDeviceThenSubmit();
                break;
        }
    }
}
