/*
 * Shows one used car's detail screen and lets the user act on it. It reads the car id from the
 * intent, loads the detail from the server and puts it into a fragment. From there it handles
 * favorites with an optional note, price-change reminders, a compare list stored in shared
 * preferences, contacting the seller, sharing, reporting and a header that fades as the page
 * scrolls. onCreate runs initIntentData, initViews and loadDetail in that order. carBaseInfo stays
 * null until a detail response parses, and most actions either check it or are reachable only
 * after showCarInfoViews reveals them. Login-gated actions resume in onActivityResult using the
 * request codes below, and favorite updates run off the main thread and post icon changes back to
 * it.
 */
package com.privetor.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import kotlin.Pair;

import com.privetor.component.GradationScrollView;
import com.privetor.component.LoadingDialog;
import com.caltevio.component.NetHintView;
import com.privetor.contact.ContactHelper;
import com.privetor.data.BaseModel;
import com.privetor.data.CarBaseInfo;
import com.privetor.data.Data;
import com.privetor.data.GetFavoriteResultBean;
import com.privetor.data.RestResult;
import com.privetor.data.loan.LoanInfo;
import com.privetor.fragment.CarBaseInfoFragment;
import app.network.ApiClient;
import com.privetor.thread.ThreadHelper;
import com.privetor.util.Analytics;
import com.privetor.util.DialogBuilder;
import com.privetor.util.JsonUtil;
import com.privetor.util.SpUtils;
import com.privetor.util.AppUtils;
import com.ralrevel.toc.helper.LoginCallback;
import com.ralrevel.toc.helper.LoginHelper;
import com.ralrevel.toc.helper.UrlParamUtils;
import com.ralrevel.toc.module.cardetail.CarDetailHelper;
import app.route.Router;
import analytics.Track;
import com.example.umengsocial.UmengShareHelper;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * onScrollChanged receives the page's vertical offset and drives the header fade and the icon
 * colors.
 */
public class CarDetailActivity extends BaseActivity implements GradationScrollView.ScrollViewListener {

    /**
     * Distinct request codes let onActivityResult tell a login for favoriting, a login for
     * reporting and a return from the compare screen apart.
     */
    private static final int REQUEST_LOGIN_FOR_COLLECT = 10;
    private static final int REQUEST_LOGIN_FOR_REPORT = 11;
    private static final int REQUEST_COMPARE = 12;
    @BindView(R.id.add_like_img)
    ImageView add_like_img;//添加收藏
    @BindView(R.id.num)
    TextView num;//对比的车辆数量
    @BindView(R.id.compare)
    ImageView compare;//添加对比
    @BindView(R.id.tip)
    ImageView tip;//举报
    @BindView(R.id.iv_remind)
    ImageView ivRemind;//提醒
    @BindView(R.id.lin_bottom)
    LinearLayout lin_bottom;//底部栏
    @BindView(R.id.ll_remind)
    View llRemind;
    @BindView(R.id.ll_loan_buy)
    LinearLayout llLoanBuy;
    @BindView(com.caltevio.activity.R.id.net_hint)
    NetHintView mViewStub;
    @BindView(com.caltevio.activity.R.id.header_rl)
    View header_rl;
    @BindView(com.caltevio.activity.R.id.icon1)
    ImageView icon1;
    @BindView(com.caltevio.activity.R.id.icon2)
    ImageView icon2;
    /**
     * Replaced by a new fragment each time a detail response parses.
     */
    private CarBaseInfoFragment baseInfoFragment;
    /**
     * Null until loadDetail parses a successful response; the compare, collect, remind and report
     * paths read it.
     */
    private CarBaseInfo carBaseInfo;
    private String carId;
    /**
     * Source tag from the intent; the value "car_detail_from_look_history" stops the car being
     * added to browse history again.
     */
    private String judge;
    /**
     * Loaded from the "compare_car_ids" preference by refreshCompareState, or created empty on the
     * first compare tap.
     */
    private List<CarBaseInfo> compareList;
    /**
     * Written by setCollected, which doCollect calls from a background thread; doCollect reads it
     * to choose between adding and deleting.
     */
    private boolean collected = false;
    /**
     * Set as soon as a favorite submit starts, whatever its outcome; onBackPressed turns it into
     * RESULT_OK.
     */
    private boolean resultChanged = false;
    /**
     * Kept in a field so that addComment's result handler can close the note dialog on success.
     */
    private AlertDialog noteDialog;
    /**
     * Taken from the "cityName" field of the success JSON, or "" when that field is missing; used
     * for the fragment arguments and the loan link.
     */
    private String cityName;
    /**
     * The value "fromSub" adds a subscription-detail analytics event once the car parses.
     */
    private String subFlag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the id must be read before loadDetail builds its URL, and the views
        // must be bound before loadDetail touches mViewStub.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail);
        initIntentData();
        initViews();
        loadDetail();
    }


    /**
     * A "carId" extra, when present, overrides "id". String.valueOf lets a non-string extra (a
     * routed link's number) through under either key, but a null value becomes the text "null".
     */
    private void initIntentData() {

        Intent intent = getIntent();
        // A "carId" extra found by the loop below replaces this value.
        carId = intent.hasExtra("id") ? String.valueOf(intent.getExtras().get("id")) : null;
        judge = intent.getStringExtra("Judge");
        subFlag = intent.getStringExtra("subFlag");
        Bundle extras = intent.getExtras();
        if (null != extras) {
            Set<String> keySet = extras.keySet();
            // The loop stops at the first "carId" key, so it acts the same as a direct key lookup.
            for (String key : keySet) {
                if (key.equals("carId")) {
                    carId = String.valueOf(extras.get(key));
                    break;
                }
            }
        }
    }


    private void initViews() {

        // Binding has to come first, because every @BindView field and the @OnClick handler are
        // null or unwired until this runs.
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this);
        // Action icons and the bottom bar stay hidden until a detail loads; showCarInfoViews
        // reveals them, and llLoanBuy only appears through showLoanEntry.
        compare.setVisibility(View.GONE);
        icon2.setVisibility(View.GONE);
        tip.setVisibility(View.GONE);
        llLoanBuy.setVisibility(View.GONE);
        lin_bottom.setVisibility(View.GONE);
        // The activity is handed to the error view as its click listener, so its reload control
        // reaches onClick's reload case, which calls loadDetail again.
        mViewStub.setBadReloadClick(this);
        llRemind.setOnClickListener(this::onRemindClick);
    }

    /**
     * The callback runs once the user is logged in. It redraws the icon, sends the toggle request,
     * and re-queries the favorite state when getLastLoginState() returns false.
     */
    private void onRemindClick(View v) {
        LoginHelper.loginWithListener(this, new LoginCallback() {
            @Override
            public void isLogin() {
                updateRemindIcon();
                requestRemindChange();
                if (!getLastLoginState()) {
                    checkFavoriteStatus();
                }
            }
        }, null);
    }

    /**
     * Only draws the current remindOn value; it never changes state.
     */
    private void updateRemindIcon() {
        if (remindOn) {
            ivRemind.setImageResource(R.drawable.ic_car_detial_remind);
        } else {
            ivRemind.setImageResource(R.drawable.ic_car_detial_unremind);
        }
    }

    /**
     * The control stays unclickable until the request ends. The endpoint follows the current
     * state: while off it opens the reminder and logs that, while on it closes it. remindOn itself
     * flips only in onRemindResult. carBaseInfo must already be set.
     */
    private void requestRemindChange() {
        llRemind.setClickable(false);

        final String url;
        if (!remindOn) {
            url = "price_notify_authorized/open";
            CarDetailHelper.INSTANCE.onOpenPriceRemind(carBaseInfo);
            new Track().addParam("操作", "打开价格变更提醒开关").logEvent("车源详情-价格变更提醒");
        } else {
            url = "price_notify_authorized/close";
        }

        HashMap<String, String> params = new HashMap<>();
        // Uses null as the default phone number, while queryRemindStatus uses "".
        params.put("tel", dataLoader.load(this, "username", null));
        params.put("device_id", AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, this));
        params.put("car_id", carBaseInfo.getId());
        // The network call runs on the io scheduler and results arrive on the main thread. The
        // filter drops responses whose status check fails, so the state does not flip for them.
        // doAfterTerminate re-enables the control on success and on error, and errors are only
        // printed.
        ApiClient.postFormObject(true, ApiClient.TYPE_DEFAULT, url, params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(CarDetailActivity::toBaseModel)
                .filter(m -> CarDetailActivity.this.checkStatus(m))
                .doAfterTerminate(this::onRemindRequestDone)
                .subscribe(this::onRemindResult, (rx.functions.Action1<Throwable>) Throwable::printStackTrace);
    }

    /**
     * Re-wraps the raw JSON text so that BaseModel can expose status and msg.
     */
    private static BaseModel toBaseModel(JsonObject jsonElements) {
        return new BaseModel(jsonElements.toString());
    }

    private Boolean checkStatus(BaseModel model) {
        return model.trueStatus(this);
    }

    private void onRemindRequestDone() {
        llRemind.setClickable(true);
    }

    /**
     * Only reached after a passing status. Example: remindOn is false, the open request succeeds,
     * remindOn becomes true and the reminder-on icon is drawn.
     */
    private void onRemindResult(BaseModel baseModel) {
        toast(baseModel.msg);
        remindOn = !remindOn;
        updateRemindIcon();
    }

    /**
     * Starts false and is set from the server's "status" by parseRemindStatus; it decides which
     * endpoint requestRemindChange calls.
     */
    boolean remindOn = false;

    /**
     * 查询当前车辆是否订阅了价格变动的通知
     */
    void queryRemindStatus() {
        // Locked while querying so a toggle cannot race with the status read; onRemindQueryDone
        // unlocks it on completion or error.
        llRemind.setClickable(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("tel", dataLoader.load(this, "username", ""));
        params.put("device_id", AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, this));
        params.put("car_id", carBaseInfo.getId());
        ApiClient.postFormObject(true, ApiClient.TYPE_DEFAULT, "price_notify_authorized/is_open", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doAfterTerminate(this::onRemindQueryDone)
                .subscribe(this::parseRemindStatus, (rx.functions.Action1<Throwable>) Throwable::printStackTrace);
    }

    private void onRemindQueryDone() {
        llRemind.setClickable(true);
    }

    /**
     * The response's "status" boolean becomes the reminder state, and the icon is redrawn to
     * match.
     */
    private void parseRemindStatus(JsonObject jsonObject) {
        String result = jsonObject.toString();
        remindOn = JsonUtil.getBoolean(result, "status");
        updateRemindIcon();
    }

    /**
     * The button appears only when loan_type is 2 and show is 1; a null loanInfo or any other
     * value leaves it hidden. Repeated calls replace the click listener.
     */
    public void showLoanEntry(final LoanInfo loanInfo) {
        if (loanInfo == null)
            return;
        if (loanInfo.getLoan_type() != 2) {
            return;
        }
        if (loanInfo.getShow() != 1) {
            return;
        }
        // The city id is looked up once, when this is called; the click handler reuses it to fill
        // in the province name and id.
        final int cityId = Data.getCityID(cityName);
        llLoanBuy.setVisibility(View.VISIBLE);
        llLoanBuy.setOnClickListener((view) -> {
            // City, province, model, series and brand ids are appended as query parameters to the
            // server-given link, so the loan page opens already filled in.
            String url = UrlParamUtils.appendParams(loanInfo.getLink(),
                    new Pair<>("city_name", cityName),
                    new Pair<>("city_id", String.valueOf(cityId)),
                    new Pair<String, String>("prov_name", String.valueOf(Data.getCityProvinceName(cityId))),
                    new Pair<String, String>("prov_id", String.valueOf(Data.getCityProvinceID(cityId))),
                    new Pair<String, String>("model_name", carBaseInfo.getModel_name()),
                    new Pair<String, String>("model_id", carBaseInfo.getModel_id()),
                    new Pair<String, String>("series_id", carBaseInfo.getSeries_id()),
                    new Pair<String, String>("brand_id", carBaseInfo.getBrand_id()));

            Analytics.trackEvent("进入购车贷款页面", "来源", "车源详情页购车贷款");
            Router.INSTANCE.with(CarDetailActivity.this)
                    .putExtra("old_title", UrlParamUtils.getLoanTypeName(loanInfo.getLoan_type()))
                    .open(url);
        });
    }

    /**
     * Shows the loading view, then requests the detail for carId through the cached GET with
     * "fet"="1"; the response is handled on the main thread. The reload control calls this again.
     */
    void loadDetail() {
        mViewStub.showLoading("加载中");
        HashMap<String, String> params = new HashMap<>();
        params.put("fet", "1");

        ApiClient.getObjectCached(false, ApiClient.TYPE_DEFAULT, "app/CarDetail/getInfo/" + carId, params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    // A transport failure shows the error view, whose reload control retries, and
                    // keeps the bottom bar hidden.
                    @Override
                    public void onError(Throwable e) {
                        mViewStub.showBadView();
                        lin_bottom.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Object t) {
                        parseResponse((JsonObject) t);
                    }

                    // A response carrying "failed" hides the hint view, toasts the server text and
                    // returns without touching carBaseInfo. Any other response is read from its
                    // "success" member, and errors while parsing are caught below.
                    public void parseResponse(JsonObject response) {
                        if (response != null && response.has("failed")) {
                            mViewStub.setVisibility(View.GONE);
                            String failed = response.get("failed").getAsString();
                            toast(failed);
                            return;
                        }
                        try {
                            // The success member is turned back into JSON text and parsed twice:
                            // once into CarBaseInfo and once with org.json to read cityName.
                            String success = response.get("success").toString();
                            carBaseInfo = JsonUtil.fromJson(success, CarBaseInfo.class);
                            if (subFlag != null && subFlag.equals("fromSub") && carBaseInfo != null) {
                                Analytics.getInstance().trackSubscribeCarDetail(carBaseInfo.getBrand_name(), carBaseInfo.getSeries_name());
                            }
                            try {
                                cityName = new JSONObject(success).getString("cityName");
                            } catch (Exception e) {
                                cityName = "";
                            }
                            // Hidden while parsing; showCarInfoViews and the end of this method
                            // show it again.
                            lin_bottom.setVisibility(View.GONE);
                            if (carBaseInfo != null) {
                                // Must come after cityName is set, since the fragment's arguments
                                // copy it.
                                showBaseInfoFragment();
                                Analytics.getInstance().trackSeriesView(carBaseInfo.getSeries_name());
                                dataLoader.saveCity("CarBasicInfoActivityCity", carBaseInfo.getCityName());

                                showCarInfoViews();
                                // Writing browse history runs on a separate thread, keeping that
                                // store call off the main thread.
                                new Thread(() -> {
                                    recordBrowseHistory();
                                }).start();
                                // Favorite and reminder states are fetched only for logged-in
                                // users; guests keep the defaults drawn at startup.
                                if (isLogin()) {
                                    queryCollected(carId, false);
                                    queryRemindStatus();
                                }

                                // Both tracking calls differ only in the new-car price argument:
                                // it is a rounded value with "万" when a price string exists, and
                                // "" otherwise. A price string that Float.parseFloat cannot read
                                // throws, and the catch below takes it.
                                if (carBaseInfo.getNewCarPriceBean().getPrice() != null) {
                                    Analytics.getInstance().trackCarDetail(carBaseInfo.getCityName(),
                                            carBaseInfo.getBrand_name(),
                                            AppUtils.findMainByAttachAlt(carBaseInfo.getModelInfo().getLevel()),
                                            carBaseInfo.getSeries_name(),
                                            AppUtils.roundOneDecimal((float) carBaseInfo.getPrice()) + "万",
                                            AppUtils.roundOneDecimal(Float.parseFloat(carBaseInfo.getNewCarPriceBean().getPrice())) + "万",
                                            AppUtils.convertAttachesToMains(carBaseInfo.getCar_source()),
                                            AppUtils.getUserTypeName(carBaseInfo.getSeller_type()),
                                            judge,
                                            carBaseInfo.getTel().replace(",", "转"),
                                            carBaseInfo.getId(),
                                            getLocationId()
                                    );
                                } else {
                                    Analytics.getInstance().trackCarDetail(carBaseInfo.getCityName(),
                                            carBaseInfo.getBrand_name(),
                                            AppUtils.findMainByAttachAlt(carBaseInfo.getModelInfo().getLevel()),
                                            carBaseInfo.getSeries_name(),
                                            AppUtils.roundOneDecimal((float) carBaseInfo.getPrice()) + "万",
                                            "",
                                            AppUtils.convertAttachesToMains(carBaseInfo.getCar_source()),
                                            AppUtils.getUserTypeName(carBaseInfo.getSeller_type()),
                                            judge,
                                            carBaseInfo.getTel().replace(",", "转"),
                                            carBaseInfo.getId(),
                                            getLocationId()
                                    );
                                }
                            }
                        } catch (Exception e) {
                            // A failure after carBaseInfo was assigned still lets the screen show
                            // below, since only a null carBaseInfo leads to the error view.
                            e.printStackTrace();
                        }

                        // A null carBaseInfo here means parsing failed or returned null, so the
                        // error view replaces the content.
                        if (carBaseInfo == null) {
                            mViewStub.showBadView();
                            lin_bottom.setVisibility(View.GONE);
                            return;
                        }
                        mViewStub.setVisibility(View.GONE);
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        lin_bottom.setVisibility(View.VISIBLE);

                    }

                    // Opening a car from the browse-history list therefore does not add it to the
                    // history again.
                    private void recordBrowseHistory() {
                        if (!"car_detail_from_look_history".equals(judge))
                            dataLoader.addBrowseHistory(carBaseInfo);
                    }

                });
    }

    /**
     * Passed to analytics as the user id: the logged-in user's id, or "0" for guests.
     */
    public String getLocationId() {
        if (isLogin()) {
            return getUserInfo().getUserId();
        }
        return "0";
    }

    /**
     * replace puts a fresh fragment in R.id.fragment, so a reload does not stack fragments. The
     * fragment receives cityName and the serialized car in its arguments.
     */
    private void showBaseInfoFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        baseInfoFragment = new CarBaseInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cityName", cityName);
        bundle.putSerializable("baseInfo", carBaseInfo);
        baseInfoFragment.setArguments(bundle);
        transaction.replace(R.id.fragment, baseInfoFragment);
        transaction.commit();
    }

    /**
     * 显示相关的View
     */
    private void showCarInfoViews() {
        // White icons match the header, which is transparent at the top of the page.
        icon1.setImageResource(R.drawable.arrow_white);
        icon2.setVisibility(View.VISIBLE);
        tip.setVisibility(View.VISIBLE);
        compare.setVisibility(View.VISIBLE);
        lin_bottom.setVisibility(View.VISIBLE);
        refreshCompareState();
    }

    /**
     * Fetches the favorite state in the background and handles it in onResult. When forceSubmit is
     * true and the car is not yet a favorite, it submits one; that is how a favorite tap made
     * before login completes. An already-favorite car is never removed here, and an unsuccessful
     * lookup changes nothing.
     */
    private void queryCollected(String carId, boolean forceSubmit) {
        ThreadHelper.execute(new ThreadHelper.Task() {
            @Override
            public void onResult(Object result) {
                handleFavorite((GetFavoriteResultBean) result);
            }

            @Override
            public Object call() throws Exception {
                return loadFavorite();
            }

            public void handleFavorite(GetFavoriteResultBean result) {
                if (result.isSuccess()) {
                    if ("true".equalsIgnoreCase(result.getExist())) {
                        setCollected(true);
                    } else {
                        setCollected(false);
                        if (forceSubmit)
                            submitCollect();
                    }
                }
            }

            public GetFavoriteResultBean loadFavorite() throws Exception {
                return dataLoader.is_collected(carId);
            }
        });
    }

    /**
     * The field is set on the calling thread, and the icon update is posted to the UI thread,
     * because doCollect calls this from the background.
     */
    private void setCollected(boolean collected) {
        this.collected = collected;
        ThreadHelper.runOnUi(() -> {
            updateCollectIcon(collected);
        });
    }

    private void updateCollectIcon(boolean selected) {
        if (selected) {
            add_like_img.setImageDrawable(getResources().getDrawable(R.drawable.collection_selected));
        } else {
            add_like_img.setImageDrawable(getResources().getDrawable(R.drawable.collection_unselected));
        }
    }

    /**
     * Flags a changed result before the outcome is known. The loading dialog is closed by
     * onCollectSuccess or by showMessage, which cover every branch of doCollect.
     */
    private void submitCollect() {
        resultChanged = true;
        loadingDialog.setMessage("提交中");
        loadingDialog.showDialog();
        ThreadHelper.runInBackground(() -> {
            doCollect();
        });
    }

    /**
     * Runs on a background thread and toggles based on collected. Adding logs analytics, calls
     * addFavorite and, on success, opens the note dialog on the UI thread. Removing calls
     * deleteFavorite.
     */
    private void doCollect() {
        if (!collected) {
            MobclickAgent.onEvent(this, "house_detail");
            Analytics.getInstance().trackCollectCar(
                    carBaseInfo.getBrand_name(),
                    AppUtils.findMainByAttachAlt(carBaseInfo.getModelInfo().getLevel()),
                    carBaseInfo.getSeries_name(),
                    AppUtils.roundOneDecimal((float) carBaseInfo.getPrice()) + "万",
                    carBaseInfo.getCityName(),
                    carBaseInfo.getId(),
                    carBaseInfo.getSource_name(),
                    carBaseInfo.getTel().replace(",", "转"),
                    getLocationId()
            );
            RestResult result = dataLoader.addFavorite(carBaseInfo.getId(), carBaseInfo.getTel());
            if (result.isSuccess()) {
                setCollected(true);
                ThreadHelper.runOnUi(() -> {
                    onCollectSuccess();
                });
            } else {
                // showMessage closes the loading dialog and toasts the server's message; the
                // favorite state stays unchanged.
                showMessage(result.getMessage());
            }
        } else {
            MobclickAgent.onEvent(this, "cancle_house_detail");
            RestResult result = dataLoader.deleteFavorite(carBaseInfo.getId());
            if (result.isSuccess()) {
                setCollected(false);
                showMessage("取消收藏");
            } else {
                showMessage(result.getMessage());
            }
        }
    }

    private void onCollectSuccess() {
        loadingDialog.dismissDialog();
        showAddLikeDialog();
    }

    /**
     * Opens the optional note dialog after a favorite is added. A counter shows the note length,
     * the done button is grey and disabled while the note is empty, a valid note is posted through
     * addComment, and "write later" just closes the dialog.
     */
    public void showAddLikeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_add_like, null);
        TextView countView = (TextView) view.findViewById(R.id.numbers);
        TextView writeLater = (TextView) view.findViewById(R.id.write_later);
        TextView completed = (TextView) view.findViewById(R.id.remark_completed);
        EditText edit = (EditText) view.findViewById(R.id.remark_edit);
        builder.setView(view);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "ab" shows 2 and enables the orange done button; deleting both
                // characters disables it again.
                int length = s.length();
                countView.setText(String.valueOf(length));
                if (length == 0) {
                    completed.setClickable(false);
                    completed.setTextColor(getResources().getColor(R.color.text4));
                } else if (length > 0) {
                    completed.setClickable(true);
                    completed.setTextColor(getResources().getColor(R.color.orange));
                }
            }
        });
        noteDialog = builder.create();
        // The dialog is shown only while the activity is alive, because the favorite result can
        // arrive after the user has left.
        if (!isFinishing()) {
            noteDialog.show();
        }

        completed.setOnClickListener((v) -> {
            MobclickAgent.onEvent(this, "CarDetail_collect_Noted");
            String remark = edit.getText().toString();
            // Spaces alone are enough to enable the button, so a blank note is rejected here as
            // well.
            if (AppUtils.isBlank(remark)) {
                toast("备注不能为空");
                return;
            }
            if (carBaseInfo == null || AppUtils.isBlank(carBaseInfo.getId())) {
                return;
            }
            addComment(carBaseInfo.getId(), remark);
        });
        // The button starts disabled until the watcher sees a non-empty note.
        completed.setClickable(false);

        writeLater.setOnClickListener((v) -> {
            MobclickAgent.onEvent(this, "CarDetail_collect_noNote");
            noteDialog.dismiss();
        });
    }

    /**
     * Can be called from a background thread; the toast itself is posted to the UI thread.
     */
    private void showMessage(final String message) {
        loadingDialog.dismissDialog();
        ThreadHelper.runOnUi(() -> {
            showToast(message);
        });
    }

    public void showToast(String msg) {
        toast(msg);
    }

    // 增加评论
    private void addComment(final String houseId, final String comment) {
        // Posts the note in the background. A successful result closes the note dialog; a null or
        // failed result leaves it open so the user can try again, and both cases show a toast.
        ThreadHelper.execute(new ThreadHelper.Task() {

            @Override
            public void onResult(Object result) {
                handleResult((RestResult) result);
            }

            @Override
            public Object call() throws Exception {
                return postComment();
            }

            public RestResult postComment() throws Exception {
                return dataLoader.addFavoriteComments(houseId, comment);
            }

            public void handleResult(RestResult result) {
                if (result != null && result.isSuccess()) {
                    if (noteDialog != null) {
                        noteDialog.dismiss();
                    }
                    toast(getResources().getString(R.string.add_like_comments_success));
                } else {
                    toast(getResources().getString(R.string.add_like_comments_failed));
                }
            }
        });
    }

    /**
     * One handler for seven ids bound by ButterKnife, including the error view's reload control.
     */
    @OnClick({R.id.compare, R.id.contact_ll, R.id.tip, com.caltevio.activity.R.id.icon1, com.caltevio.activity.R.id.icon2, com.caltevio.activity.R.id.reload, R.id.add_like_ll})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // When the count badge is visible, this car is already in the stored list, so the tap
            // opens the compare screen instead of adding it again. A list already holding 20 cars
            // shows a prompt that leads to the compare screen for removing some.
            case R.id.compare:
                if (compareList == null) compareList = new ArrayList<>();
                if (num.getVisibility() == View.VISIBLE) {
                    Analytics.getInstance().trackStartCompare(carBaseInfo.getBrand_name(), carBaseInfo.getSeries_name());
                    MobclickAgent.onEvent(this, "start_compare");
                    Intent intent = new Intent(this, CarInfoCmpSelectActivity.class);
                    startActivityForResult(intent, REQUEST_COMPARE);
                    return;
                }
                if (compareList.size() > 19) {
                    new DialogBuilder(this).setMessage("最多支持添加20款车型").setTitle("温馨提示").setSureText("去删除").setSureListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CarDetailActivity.this, CarInfoCmpSelectActivity.class);
                            CarDetailActivity.this.startActivityForResult(intent, REQUEST_COMPARE);
                        }
                    }).create().show();
                    return;
                }
                MobclickAgent.onEvent(this, "add_compare");
                Analytics.getInstance().trackAddCompare(carBaseInfo.getBrand_name(), carBaseInfo.getSeries_name());
                // New cars go to the front, and the whole list is saved as JSON for
                // refreshCompareState to read back. Example: one car stored, add this one, the
                // size becomes 2, the badge shows "2" and the compare screen opens.
                compareList.add(0, carBaseInfo);
                SpUtils.putString(this, "compare_car_ids", JsonUtil.toJson(compareList));
                num.setVisibility(View.VISIBLE);
                num.setText(compareList.size() + "");
                if (compareList.size() > 1) {
                    Analytics.getInstance().trackStartCompare(carBaseInfo.getBrand_name(), carBaseInfo.getSeries_name());
                    MobclickAgent.onEvent(this, "start_compare");
                    Intent intent = new Intent(this, CarInfoCmpSelectActivity.class);
                    startActivityForResult(intent, REQUEST_COMPARE);
                }
                break;
            case R.id.contact_ll:
                if (carBaseInfo == null) return;
                new Track().addParam("进入来源", "车源详情底部联系卖家").logEvent("联系卖家");
                MobclickAgent.onEvent(this, "buy_car_from_detail");
                // The loading dialog covers the number lookup and is closed on both success and
                // failure; analytics logs only when a number came back.
                CarDetailHelper.INSTANCE.contactSeller(this, 3, carBaseInfo, new ContactHelper.OnContactListener() {
                    @Override
                    public void onStart() {
                        loadingDialog.setMessage("正在获取联系方式...");
                        loadingDialog.showDialog();
                    }

                    @Override
                    public void onSuccess(String tel) {
                        if (AppUtils.isNotEmpty(tel)) {
                            Analytics.getInstance().trackContactSeller("联系成功", carBaseInfo.getSource_name(), carBaseInfo.getId(), tel, getLocationId());
                        }
                        loadingDialog.dismissDialog();
                    }

                    @Override
                    public void onFail(String tel) {
                        if (AppUtils.isNotEmpty(tel)) {
                            Analytics.getInstance().trackContactSeller("联系失败", carBaseInfo.getSource_name(), carBaseInfo.getId(), tel, getLocationId());
                        }
                        loadingDialog.dismissDialog();
                    }
                });
                break;
            case R.id.add_like_ll:
                onAddLikeClick();
                break;
            case com.caltevio.activity.R.id.icon1:
                onBackPressed();
                break;
            // Shares the car's shared URL with the model name as the title and the car picture as
            // the image.
            case com.caltevio.activity.R.id.icon2:
                if (carBaseInfo == null) return;
                String img_url = carBaseInfo.getPic_url();
                String url = carBaseInfo.getShared_url();
                String car_name = carBaseInfo.getModel_name();
                String title = car_name;
                String content = "我刚刚在优选二手车看到一款 " + carBaseInfo.getModel_name();
                UmengShareHelper.share(this, url, title, img_url, content, new UmengShareHelper.ShareListener(this) {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        super.onStart(platform);
                        new Track().addParam("来源", "二手车源详情页顶部").logEvent("分享二手车源");
                    }
                });
                break;
            case R.id.tip:
                MobclickAgent.onEvent(this, "click_report_button");
                Analytics.trackEvent("点击举报按钮", "操作", "操作");
                // Guests are sent to login first; onActivityResult resumes with startReport when
                // the login returns RESULT_OK.
                if (isLogin()) {
                    startReport();
                } else {
                    startLogin(REQUEST_LOGIN_FOR_REPORT);
                }
                break;
            case com.caltevio.activity.R.id.reload:
                loadDetail();
                break;
        }

    }

    /**
     * Reloads the stored compare list and shows the list size on the badge only when the current
     * carId is in it. Example: three cars stored, including this one, shows "3". An empty
     * preference leaves compareList as it was and hides the badge.
     */
    private void refreshCompareState() {
        boolean isContain = false;
        String carIds = SpUtils.getString(this, "compare_car_ids");
        if (!AppUtils.isEmpty(carIds)) {
            compareList = JsonUtil.parseListOf(carIds, CarBaseInfo.class);
            if (compareList != null && compareList.size() > 0) {
                for (int i = 0, len = compareList.size(); i < len; i++) {
                    if (compareList.get(i).getId().equals(carId)) {
                        isContain = true;
                    }
                }
            }
        }

        if (isContain) {
            num.setVisibility(View.VISIBLE);
            num.setText(compareList.size() + "");
        } else {
            num.setVisibility(View.GONE);
            num.setText("");
        }
    }

    /**
     * Opens the report screen with the car id; nothing happens until a detail has loaded.
     */
    private void startReport() {
        if (carBaseInfo == null) {
            return;
        }
        MobclickAgent.onEvent(this, "enter_report");
        Analytics.trackEvent("进入车源举报", "状态", "成功");
        Intent intent = new Intent(this, TipActivity.class);
        intent.putExtra("carId", carBaseInfo.getId());
        startActivity(intent);
    }

    /**
     * Guests are sent to login first; after a successful login, onActivityResult calls
     * queryCollected with forceSubmit true to finish the favorite.
     */
    private void onAddLikeClick() {
        if (carBaseInfo == null) {
            return;
        }
        if (isLogin()) {
            submitCollect();
        } else {
            startLogin(REQUEST_LOGIN_FOR_COLLECT);
        }
    }

    @Override
    public void onBackPressed() {
        if (resultChanged) {
            // RESULT_OK is sent only after a favourite was submitted, so the caller can refresh.
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * 检查收藏状态
     */
    public void checkFavoriteStatus() {
        // A no-op for guests or before the detail loads; otherwise it refreshes the favorite icon
        // without submitting anything.
        if (!isLogin()) {
            return;
        }
        if (carBaseInfo != null && carBaseInfo.getId() != null) {
            queryCollected(carBaseInfo.getId(), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from the compare screen refreshes the badge whatever its result code, since
        // that screen may have changed the stored list; every other request needs RESULT_OK.
        if (requestCode == REQUEST_COMPARE) {
            refreshCompareState();
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_LOGIN_FOR_COLLECT:
                Analytics.getInstance().trackLogin("车源详情收藏车辆时登录");
                if (carBaseInfo != null) {
                    // forceSubmit completes the favorite the user tapped before logging in; the
                    // reminder state is fetched now that a user exists.
                    queryCollected(carBaseInfo.getId(), true);
                }
                queryRemindStatus();
                break;
            case REQUEST_LOGIN_FOR_REPORT:
                startReport();
                break;
        }
    }

    @Override
    public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Over the first 500 px the header goes from transparent to opaque white with alpha = 255
        // * y / 500. Example: y = 250 gives alpha 127 and the icons stay as they are; y = 400
        // gives 204 and dark icons; y = 90 gives 45 and white icons. Between 50 and 200 the icons
        // keep their last state, so they do not flicker near one threshold.
        if (y <= 0) {
            header_rl.setBackgroundColor(Color.argb(0, 255, 255, 255));
            updateTitleIcons(true);
        } else if (y > 0 && y <= 500) {
            float scale = (float) y / 500;
            float alpha = (255 * scale);
            header_rl.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            if (alpha > 200) {
                updateTitleIcons(false);
            } else if (alpha < 50) {
                updateTitleIcons(true);
            }
        } else {
            header_rl.setBackgroundColor(Color.argb(255, 255, 255, 255));
            updateTitleIcons(false);
        }
    }

    /**
     * White icons are used over the transparent header and dark ones over the white header.
     */
    private void updateTitleIcons(boolean isWhite) {
        if (isWhite) {
            icon1.setImageResource(R.drawable.arrow_white);
            compare.setImageResource(R.drawable.car_duibi);
            tip.setImageResource(R.drawable.car_warning);
            icon2.setImageResource(R.drawable.car_share);
        } else {
            icon1.setImageResource(R.drawable.arrow);
            compare.setImageResource(R.drawable.car_duibi_blk);
            tip.setImageResource(R.drawable.car_warning_blk);
            icon2.setImageResource(R.drawable.car_share_blk);
        }
    }
}
