/*
 * Shows the details of one car listing and the actions a user can take on it. The car id comes
 * from the launching intent, and an Rx request loads the detail JSON into carInfo. A
 * KBaseInfoFragment then renders it, and the code also checks for a loan entry, records browse
 * history and queries favorite state. carInfo, cityName, favorited and compareList are shared
 * across the click handlers, and several of those handlers do nothing until carInfo is set. Login
 * and report flows go out through startActivityForResult and resume in onActivityResult. Scrolling
 * fades the header from transparent to white and swaps the icon set.
 */
package com.caltevio.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrevel.toc.module.loan.LoanHelper;
import com.caltevio.api.ApiClient;
import com.caltevio.component.GradationScrollView;
import com.caltevio.component.LoadingDialog;
import com.caltevio.component.NetHintView;
import com.caltevio.data.CarBaseInfo;
import com.caltevio.data.Data;
import com.caltevio.data.GetFavoriteResultBean;
import com.caltevio.data.JsonArrayInfo;
import com.caltevio.data.RestResult;
import com.caltevio.data.loan.LoanInfo;
import com.caltevio.fragment.KBaseInfoFragment;
import com.caltevio.helper.ContactLoader;
import com.caltevio.net.RequestBuilder;
import com.caltevio.net.TaskRunner;
import com.caltevio.util.Analytics;
import com.caltevio.util.ArchiveUtil;
import com.caltevio.util.DialogBuilder;
import com.caltevio.util.JsonUtil;
import com.caltevio.util.PrefsUtil;
import com.caltevio.util.StringUtils;
import com.example.umengsocial.UmengShareHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarDetailActivity extends BaseActivity2 implements GradationScrollView.ScrollViewListener {
    /**
     * Request codes that route onActivityResult; REQUEST_COMPARE is handled whatever the result
     * code, while the other two act only on RESULT_OK.
     */
    private static final int REQUEST_LOGIN = 10;
    private static final int REQUEST_REPORT = 11;
    private static final int REQUEST_COMPARE = 12;
    @BindView(R.id.icon1)
    ImageView icon1;
    @BindView(R.id.icon2)
    ImageView icon2;
    @BindView(R.id.tip)
    ImageView tip;
    @BindView(R.id.add_like_img)
    ImageView add_like_img;
    @BindView(R.id.compare)
    ImageView compare;
    @BindView(R.id.num)
    TextView num;
    @BindView(R.id.lin_bottom)
    LinearLayout lin_bottom;
    @BindView(R.id.ll_loan_buy)
    LinearLayout llLoanBuy;
    @BindView(R.id.loan_line)
    View loan_line;
    /**
     * Stays null until the detail response parses; the share, contact, report, favorite and loan
     * handlers check it before use.
     */
    CarBaseInfo carInfo;
    AlertDialog noteDialog;
    /**
     * Written by setFavoriteState, possibly from a background thread; addFavorite reads it to
     * decide between adding and deleting.
     */
    boolean favorited = false;
    /**
     * Taken from the "id" extra, then overridden by a "carId" extra when one is present.
     */
    String carId;
    String cityName;
    /**
     * Forwarded to detail analytics; the value "car_detail_from_look_history" suppresses adding
     * the car to browse history.
     */
    String judgeFlag;
    private KBaseInfoFragment baseInfoFragment;
    @BindView(R.id.mViewStub)
    NetHintView mViewStub;
    @BindView(R.id.header_rl)
    View header_rl;
    /**
     * Only the value "fromSub" triggers subscription tracking after the detail loads.
     */
    String subFlag;
    private ContactLoader contactHelper;
    /**
     * Mirrors the JSON list stored in prefs under "compare_car_ids"; it is replaced by
     * refreshCompareCount and created empty on the first compare click if still null.
     */
    private List<CarBaseInfo> compareList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail);
        // readIntentExtras must run before loadCarDetail because carId forms the request path;
        // initViews binds the views that loadCarDetail uses immediately.
        readIntentExtras();
        initViews();
        loadCarDetail();
    }

    /**
     * 购车贷款入口
     */
    private void loadLoanCheck() {
        // cityName is set in handleDetailResponse before this method runs; the final cityId is
        // captured by the click listener below.
        final int cityId = Data.getCityID(cityName);
        String s = ApiClient.getBaseUrl(ApiClient.MAIN_HOST);
        RequestBuilder.with(this).path("loan_channel/check_show")
                .baseUrl(s)
                .param("city", String.valueOf(cityId))
                .param("loan_type", "2")
                .request(new RequestBuilder.HttpCallback<JsonArrayInfo<LoanInfo>>() {

                    @Override
                    public void onSuccess(JsonArrayInfo<LoanInfo> response) throws Exception {
                        handleLoanInfo(response);

                    }

                    public void handleLoanInfo(JsonArrayInfo<LoanInfo> response) {
                        // The loan entry appears only when exactly one item comes back with
                        // loan_type 2 and show 1; otherwise the row and divider stay GONE as set
                        // in initViews.
                        if (RequestBuilder.isSuccess(response)) {
                            ArrayList<LoanInfo> data = response.getData();
                            if (data.size() == 1) {
                                final LoanInfo info = data.get(0);
                                if (info != null && info.getLoan_type() == 2 && info.getShow() == 1) {
                                    llLoanBuy.setVisibility(View.VISIBLE);
                                    loan_line.setVisibility(View.VISIBLE);
                                    llLoanBuy.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The listener can outlive a reload, so carInfo is
                                            // checked at click time rather than when the listener
                                            // is attached.
                                            if (carInfo == null) {
                                                return;
                                            }
                                            String loanUrl = info.getLink();
                                            // Appends city, province, model, series and brand
                                            // identifiers to the server-provided link as query
                                            // parameters.
                                            String loanUrl1 = LoanHelper.appendParams(loanUrl,
                                                    new kotlin.Pair<String, String>("city_name", cityName),
                                                    new kotlin.Pair<String, String>("city_id", String.valueOf(cityId)),
                                                    new kotlin.Pair<String, String>("prov_name", String.valueOf(Data.getCityProvinceName(cityId))),
                                                    new kotlin.Pair<String, String>("prov_id", String.valueOf(Data.getCityProvinceID(cityId))),
                                                    new kotlin.Pair<String, String>("model_name", carInfo.getModel_name()),
                                                    new kotlin.Pair<String, String>("model_id", carInfo.getModel_id()),
                                                    new kotlin.Pair<String, String>("series_id", carInfo.getSeries_id()),
                                                    new kotlin.Pair<String, String>("brand_id", carInfo.getBrand_id())
                                            );
                                            Analytics.track("进入购车贷款页面", "来源", "车源详情页购车贷款");

                                            // Opens the built URL, passing the name LoanHelper
                                            // derives from the loan type.
                                            StringUtils.openUrl(loanUrl1, CarDetailActivity.this, LoanHelper.getTypeName(info.getLoan_type()), false);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        carId = intent.getStringExtra("id");
        judgeFlag = intent.getStringExtra("Judge"); // 判断从哪个界面跳转进车源详情界面
        subFlag = intent.getStringExtra("subFlag");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Every extra key is scanned, and a "carId" value of any type is turned into text with
            // String.valueOf; for example, Integer 123 becomes "123" and wins over the "id" extra.
            for (String key : extras.keySet()) {
                if (key.equals("carId")) {
                    carId = String.valueOf(extras.get(key));
                }
            }
        }
    }

    /**
     * Binds the views and hides the header actions, loan row and bottom bar until loaded content
     * calls showLoadedContent.
     */
    private void initViews() {
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this);
        compare.setVisibility(View.GONE);
        icon2.setVisibility(View.GONE);
        tip.setVisibility(View.GONE);
        llLoanBuy.setVisibility(View.GONE);
        loan_line.setVisibility(View.GONE);
        lin_bottom.setVisibility(View.GONE);
        // The reload button this enables is handled in onClick under R.id.bad_reload, which calls
        // loadCarDetail again.
        mViewStub.setBadReloadClick(this);

    }

    /**
     * Shows the loading hint and fetches the detail on the io scheduler, delivering results on the
     * Android main thread so the callbacks can touch views. A null carId makes the path end in
     * "null" through string concatenation.
     */
    void loadCarDetail() {
        mViewStub.showLoadingMessage("加载中");
        HashMap query = new HashMap<>();
        query.put("fet", "1");
        ApiClient.request(false, ApiClient.MAIN_HOST, "app/CarDetail/getInfo/" + carId, query)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object data) {
                        handleDetailResponse((com.google.gson.JsonObject) data);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed request leaves the bad-network hint visible and keeps the
                        // bottom bar hidden until a reload succeeds.
                        mViewStub.showBadNetwork();
                        lin_bottom.setVisibility(View.GONE);
                    }

                    public void handleDetailResponse(com.google.gson.JsonObject data) {
                        try {
                            // The "success" member is serialized back to text and parsed twice:
                            // once into CarBaseInfo and once with org.json just to read cityName.
                            // If the member is absent, the call throws and lands in the catch
                            // below.
                            String jsonElement = data.get("success").toString();
                            carInfo = (CarBaseInfo) JsonUtil.parseObject(jsonElement, CarBaseInfo.class);

                            if (subFlag != null && subFlag.equals("fromSub") && carInfo != null) {
                                Analytics.getInstance().trackFromSubscription(
                                        carInfo.getBrand_name(),
                                        carInfo.getSeries_name());
                            }

                            try {
                                // A missing cityName becomes an empty string, which then flows
                                // into the fragment arguments and Data.getCityID.
                                cityName = new JSONObject(jsonElement).getString("cityName");
                            }catch (Exception e){
                                cityName = "";
                            }

                            lin_bottom.setVisibility(View.GONE);

                            // When parsing yields null, no fragment, loan check, history or
                            // favorite work happens, but the hint is still hidden and the bottom
                            // bar is still shown below.
                            if (carInfo != null) {
                                showBaseInfoFragment();
                                loadLoanCheck();

                                //火眼——车系详情
                                Analytics.getInstance().trackSeriesDetail(carInfo.getSeries_name());

                                // Stores the car's city under a fixed key through dataLoader.
                                dataLoader.saveCity("CarBasicInfoActivityCity", carInfo.getCityName());
                                showLoadedContent();

                                // History writing and the favorite query run on a plain thread off
                                // the main thread; the favorite result updates the icon itself via
                                // setFavoriteState.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!"car_detail_from_look_history".equals(judgeFlag)) { // 看过再看列表的车不应该再次加入看过再看
                                            dataLoader.addBrowseHistory(carInfo);
                                        }
                                        // Polls every 100 ms until carId is non-empty; an
                                        // interrupt is swallowed and the loop continues.
                                        while (!StringUtils.isNotEmpty(carId)) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {

                                            }
                                        }
                                        // Only logged-in users are queried, with addIfMissing
                                        // false, so this updates the icon without creating a
                                        // favorite.
                                        if (isLogin()) {
                                            checkFavorite(carId, false);
                                        }

                                    }
                                }).start();
                                // When the new-car guide price exists it is parsed with
                                // Float.parseFloat and formatted; otherwise an empty string is
                                // sent in that position.
                                if (carInfo.getNewCarPriceBean().getPrice() != null) {
                                    //火眼--看详情
                                    Analytics.getInstance().trackCarDetail(
                                            carInfo.getCityName(),
                                            carInfo.getBrand_name(),
                                            StringUtils.levelName(carInfo.getModelInfo().getLevel()),
                                            carInfo.getSeries_name(),
                                            ArchiveUtil.formatPrice((float) carInfo.getPrice()) + "万",
                                            ArchiveUtil.formatPrice(Float.parseFloat(carInfo.getNewCarPriceBean().getPrice())) + "万",
                                            StringUtils.carSourceName(carInfo.getCar_source()),
                                            StringUtils.sellerTypeName(carInfo.getSeller_type()),
                                            judgeFlag,
                                            carInfo.getTel().replace(",", "转"),
                                            carInfo.getId(),
                                            getLoginUserId());
                                } else { // 当新车指导价为空的时候传值空给火眼
                                    //火眼--看详情
                                    Analytics.getInstance().trackCarDetail(
                                            carInfo.getCityName(),
                                            carInfo.getBrand_name(),
                                            StringUtils.levelName(carInfo.getModelInfo().getLevel()),
                                            carInfo.getSeries_name(),
                                            ArchiveUtil.formatPrice((float) carInfo.getPrice()) + "万",
                                            "",
                                            StringUtils.carSourceName(carInfo.getCar_source()),
                                            StringUtils.sellerTypeName(carInfo.getSeller_type()),
                                            judgeFlag,
                                            carInfo.getTel().replace(",", "转"),
                                            carInfo.getId(),
                                            getLoginUserId());
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from parsing or tracking is only printed, so the steps
                            // after the try still run.
                            e.printStackTrace();
                        }
                        // Runs for both success and failure of the parse: the hint is hidden and
                        // the bottom bar becomes visible after a 1 ms sleep on the main thread.
                        mViewStub.setVisibility(View.GONE);
                        // 稍作停顿后显示底部栏
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        lin_bottom.setVisibility(View.VISIBLE);
                    }
                });
    }

    public String getLoginUserId() {
        // Analytics calls receive "0" as the user id when nobody is logged in.
        return isLogin() ? getLoginInfo().getUserId() : "0";
    }

    /**
     * replace() swaps out any fragment already in R.id.fragment, so a reload does not stack
     * copies. The fragment receives cityName and the Serializable carInfo.
     */
    final void showBaseInfoFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        baseInfoFragment = new KBaseInfoFragment();

        Bundle bundle = new Bundle();
        bundle.putString("cityName", cityName);
        bundle.putSerializable("baseInfo", carInfo);

        baseInfoFragment.setArguments(bundle);
        ft.replace(R.id.fragment, baseInfoFragment);
        ft.commit(); // 提交到队列中稍后执行
    }

    /**
     * Switches the back arrow to its white variant, reveals the share, report and compare icons,
     * and sets the compare badge from stored prefs.
     */
    final void showLoadedContent() {
        icon1.setImageResource(R.drawable.arrow_white);
        icon2.setVisibility(View.VISIBLE);
        tip.setVisibility(View.VISIBLE);

        compare.setVisibility(View.VISIBLE);

        lin_bottom.setVisibility(View.VISIBLE);

        refreshCompareCount();
    }

    // 查询车辆是否已收藏并更新收藏图标，未收藏且 addIfMissing 为 true 时发起收藏
    private void checkFavorite(final String carId, final boolean addIfMissing) {
        // call() does the dataLoader lookup through TaskRunner and passes its return value to
        // onResult.
        TaskRunner.execute(new TaskRunner.Task<GetFavoriteResultBean>() {
            @Override
            public GetFavoriteResultBean call() throws Exception {
                return queryFavorite();
            }

            @Override
            public void onResult(GetFavoriteResultBean result) {
                handleResult(result);
            }

            public GetFavoriteResultBean queryFavorite() throws Exception {
                return dataLoader.is_collected(carId);
            }

            public void handleResult(GetFavoriteResultBean result) {
                // A failed lookup leaves the icon and the favorited field untouched.
                if (result.isSuccess()) {
                    // Only a case-insensitive "true" counts as favorited; any other value,
                    // including null, is treated as not favorited.
                    if ("true".equalsIgnoreCase(result.getExist())) {
                        setFavoriteState(true);
                    } else {
                        setFavoriteState(false);
                        // addIfMissing is true only after a login started from the favorite
                        // button, so the favorite the user asked for is completed.
                        if (addIfMissing) {
                            addFavorite();
                        }
                    }
                }
            }
        });
    }

    private void setFavoriteState(final boolean favorited) {
        // The field updates on the calling thread right away, while the icon change is posted to
        // the main thread; the runnable reads the parameter, which shadows the field.
        this.favorited = favorited;
        TaskRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (favorited) {
                    add_like_img.setImageDrawable(getResources().getDrawable(R.drawable.collection_selected));
                } else {
                    add_like_img.setImageDrawable(getResources().getDrawable(R.drawable.collection_unselected));
                }
            }
        });
    }

    /**
     * Set on every add or remove attempt so that onBackPressed can return RESULT_OK to the caller.
     */
    private boolean favoriteChanged = false;

    /**
     * Toggles the favorite: when favorited is false it adds, otherwise it deletes. The loading
     * dialog shown here is hidden by showMessage on any failure or delete, and on the main thread
     * before the note dialog after a successful add.
     */
    private void addFavorite() {
        favoriteChanged = true;
        loadingDialog.setLoadingText("提交中");
        loadingDialog.showLoading();
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                // favorited is read on the background thread and reflects the last
                // setFavoriteState call.
                if (!favorited) {
                    MobclickAgent.onEvent(CarDetailActivity.this, "house_detail");
                    Analytics.getInstance().trackFavorite(
                            carInfo.getBrand_name(),
                            StringUtils.levelName(carInfo.getModelInfo().getLevel()),
                            carInfo.getSeries_name(),
                            ArchiveUtil.formatPrice((float) carInfo.getPrice()) + "万",
                            carInfo.getCityName(),
                            carInfo.getId(),
                            carInfo.getSource_name(),
                            carInfo.getTel().replace(",", "转"),
                            getLoginUserId());
                    // The add call sends both the car id and the seller phone number.
                    RestResult result = dataLoader.addFavorite(carInfo.getId(), carInfo.getTel());
                    if (result.isSuccess()) {
                        setFavoriteState(true);
                        TaskRunner.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.hideLoading();
                                showNoteDialog();
                            }
                        });
                    } else {
                        showMessage(result.getMessage());
                    }
                } else {
                    MobclickAgent.onEvent(CarDetailActivity.this, "cancle_house_detail");
                    RestResult result = dataLoader.deleteFavorite(carInfo.getId());
                    if (result.isSuccess()) {
                        setFavoriteState(false);
                        showMessage("取消收藏");
                    } else {
                        showMessage(result.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Offers an optional note after a successful favorite: the counter tracks the text length, and
     * the done button works only while the text is non-empty.
     */
    public void showNoteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.dialog_add_like, null);
        final TextView numbers = (TextView) view.findViewById(R.id.numbers);
        TextView write_later = (TextView) view.findViewById(R.id.write_later); // 稍后标注
        final TextView remark_completed = (TextView) view.findViewById(R.id.remark_completed);
        final EditText remark_edit = (EditText) view.findViewById(R.id.remark_edit);
        builder.setView(view);
        remark_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                numbers.setText(String.valueOf(s.length()));
                // Example: typing one character makes the count "1" and enables the orange done
                // button; deleting it restores the grey, unclickable state.
                if (s.length() == 0) {
                    remark_completed.setClickable(false);
                    remark_completed.setTextColor(getResources().getColor(R.color.text4));
                } else if (s.length() > 0) {
                    remark_completed.setClickable(true);
                    remark_completed.setTextColor(getResources().getColor(R.color.orange));
                }

            }
        });
        noteDialog = builder.create();
        // The dialog is built either way but shown only while the activity is not finishing.
        if (!isFinishing()) {
            noteDialog.show();
        }
        // 完成标注
        remark_completed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(CarDetailActivity.this, "CarDetail_collect_Noted");
                String comments = remark_edit.getText().toString();
                // Whitespace-only text is rejected here, even though any character makes the
                // button clickable.
                if (StringUtils.isBlank(comments)) {
                    showToast("备注不能为空");
                    return;
                }

                if (carInfo != null && !StringUtils.isBlank(carInfo.getId())) {
                    addFavoriteComment(carInfo.getId(), comments);
                }

            }
        });
        // Must follow setOnClickListener, because Android's setOnClickListener makes the view
        // clickable again; the empty edit box starts with the button disabled.
        remark_completed.setClickable(false);
        // 稍后标注
        write_later.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(CarDetailActivity.this, "CarDetail_collect_noNote");
                // Dismisses without saving a note; the favorite itself has already been stored.
                noteDialog.dismiss();

            }
        });
    }

    /**
     * Hides the loading dialog on the calling thread and posts the toast to the main thread, so
     * background runnables can call it.
     */
    private void showMessage(final String errmsg) {
        loadingDialog.hideLoading();
        TaskRunner.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(CarDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * carLikeId receives the car id. The note dialog closes only on success, so after a failure
     * the user can edit and resubmit; a null result counts as failure.
     */
    private void addFavoriteComment(final String carLikeId, final String comments) {
        TaskRunner.execute(new TaskRunner.Task<RestResult>() {
            @Override
            public RestResult call() throws Exception {
                return submitComment();
            }

            @Override
            public void onResult(RestResult result) {
                handleResult(result);
            }

            public RestResult submitComment() throws Exception {
                return dataLoader.addFavoriteComments(carLikeId, comments);
            }

            public void handleResult(RestResult result) {
                if (result != null && result.isSuccess()) {
                    if (noteDialog != null) {
                        noteDialog.dismiss();
                    }

                    showToast(getResources().getString(R.string.add_like_comments_success));
                } else {
                    showToast(getResources().getString(R.string.add_like_comments_failed));
                }
            }
        });
    }

    @Override
    @OnClick({R.id.icon1, R.id.contact_ll, R.id.icon2, R.id.compare, R.id.add_like_ll, R.id.tip, R.id.bad_reload})
    public void onClick(View v) {
        // A single handler serves the ButterKnife-bound ids plus the reload button shown by the
        // network hint.
        switch (v.getId()) {
            case R.id.bad_reload:
                loadCarDetail();
                break;
            case R.id.icon1:
                onBackPressed();
                break;
            case R.id.icon2:
                if (carInfo != null) {
                    String title = carInfo.getModel_name();
                    UmengShareHelper.share(this, carInfo.getShared_url(), title, carInfo.getPic_url(), "我刚刚在星河优选看到一款 " + carInfo.getModel_name());
                }
                break;
            case R.id.compare:
                // A visible badge means this car is already in the stored list, set by
                // refreshCompareCount or by an earlier add, so the click opens the selection
                // screen.
                if (compareList == null) {
                    compareList = new ArrayList<>();
                }
                if (num.getVisibility() == View.VISIBLE) {
                    Analytics.getInstance().trackStartCompare(carInfo.getBrand_name(), carInfo.getSeries_name());
                    MobclickAgent.onEvent(this, "start_compare");
                    Intent compareIntent = new Intent(this, CarInfoCmpSelectActivity.class);
                    startActivityForResult(compareIntent, REQUEST_COMPARE);
                } else {
                    // More than 19 entries means 20 are already stored, the limit; the dialog's
                    // confirm button opens the selection screen to remove some.
                    if (compareList.size()>19){
                        new DialogBuilder(this).setMessage("最多支持添加20款车型").setTitle("温馨提示").setConfirmText("去删除").setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent compareIntent = new Intent(CarDetailActivity.this, CarInfoCmpSelectActivity.class);
                                startActivityForResult(compareIntent, REQUEST_COMPARE);
                            }
                        }).build().show();
                    }else{
                        MobclickAgent.onEvent(this, "add_compare");
                        Analytics.getInstance().trackAddCompare(carInfo.getBrand_name(), carInfo.getSeries_name());
                        // Inserts the car at the front and persists the whole list as JSON; the
                        // badge shows the total count.
                        compareList.add(0, carInfo);
                        PrefsUtil.put(this, "compare_car_ids", JsonUtil.toJson(compareList));
                        num.setVisibility(View.VISIBLE);
                        num.setText(compareList.size() + "");
                        // Example: an empty list becomes 1 and stays on this screen, while a list
                        // of 1 becomes 2 and opens the selection screen at once.
                        if (compareList.size() > 1) {
                            Analytics.getInstance().trackStartCompare(carInfo.getBrand_name(), carInfo.getSeries_name());
                            MobclickAgent.onEvent(this, "start_compare");
                            Intent compareIntent = new Intent(this, CarInfoCmpSelectActivity.class);
                            startActivityForResult(compareIntent, REQUEST_COMPARE);
                        }
                    }

                }
                break;
            case R.id.tip:
                MobclickAgent.onEvent(CarDetailActivity.this, "click_report_button");
                Analytics.track("点击举报按钮", "操作", "操作");
                // Reporting requires login; otherwise login runs with REQUEST_REPORT, and
                // onActivityResult opens the report after a successful login.
                if (isLogin()) {
                    openReport();
                } else {
                    goLogin(REQUEST_REPORT);
                }
                break;
            case R.id.add_like_ll:
                onFavoriteClicked();
                break;
            case R.id.contact_ll:
                if (carInfo != null) {
                    contactSeller();
                }
                break;
        }
    }

    /**
     * The ContactLoader is created once and reused. Its callback shows the loading dialog on start
     * and hides it on both outcomes; tracking happens only when the returned id is non-empty.
     */
    private void contactSeller() {
        MobclickAgent.onEvent(this, "buy_car_from_detail");
        if (contactHelper == null) {
            contactHelper = new ContactLoader(this, new ContactLoader.Callback() {
                @Override
                public void onStart() {
                    loadingDialog.setLoadingText("正在获取联系方式...");
                    loadingDialog.showLoading();
                }

                @Override
                public void onSuccess(String carId) {
                    // The brace-less if covers only the tracking call; hideLoading below runs in
                    // every case.
                    if (StringUtils.isNotEmpty(carId))
                        //火眼--联系卖家成功
                        Analytics.getInstance().trackContactResult("联系成功", carInfo.getSource_name(), carInfo.getId(), carId, getLoginUserId());
                    loadingDialog.hideLoading();
                }

                @Override
                public void onFailure(String carId) {
                    if (StringUtils.isNotEmpty(carId))
                        //火眼--联系卖家失败
                        Analytics.getInstance().trackContactResult("联系失败", carInfo.getSource_name(), carInfo.getId(), carId, getLoginUserId());
                    loadingDialog.hideLoading();
                }
            });
        }
        contactHelper.contact(carInfo.getTel(), carInfo.getId(), carInfo.getUrl(), carInfo.getCar_source());
    }

    private void refreshCompareCount() {
        // Replaces compareList with the stored list when prefs hold data; with no stored data,
        // compareList keeps its previous value.
        String data = PrefsUtil.getString(this, "compare_car_ids");
        boolean exist = false;
        if (!StringUtils.isEmpty(data)) {
            compareList = JsonUtil.parseList(data, CarBaseInfo.class);
            if (compareList != null && compareList.size() > 0) {
                for (CarBaseInfo carInfoTmp : compareList) {
                    // The badge appears only if the current car is in the list, yet it shows the
                    // total size; for example, 3 stored cars including this one display "3".
                    if (carInfoTmp.getId().equals(carId)) {
                        exist = true;
                    }
                }
            }
        }
        if (exist) {
            num.setVisibility(View.VISIBLE);
            num.setText(compareList.size() + "");
        } else {
            num.setVisibility(View.GONE);
            num.setText("");
        }
    }

    private void openReport() {
        // The report screen gets the car id under the "carId" extra.
        if (carInfo != null) {
            MobclickAgent.onEvent(CarDetailActivity.this, "enter_report");
            Analytics.track("进入车源举报", "状态", "成功");
            Intent intent = new Intent(this, TipActivity.class);
            intent.putExtra("carId", carInfo.getId());
            startActivity(intent);
        }
    }

    private void onFavoriteClicked() {
        if (carInfo != null) {
            // Logged-in users toggle directly; others log in first, and the REQUEST_LOGIN result
            // rechecks the favorite with addIfMissing true.
            if (isLogin()) {
                addFavorite();
            } else {
                goLogin(REQUEST_LOGIN);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK tells the caller that the favorite may have changed; finish() is called
        // directly instead of the superclass handler.
        if (favoriteChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    // 已登录时重新查询收藏状态
    public void refreshFavoriteStatus() {
        if (isLogin()) {
            // Requires a loaded carInfo with an id, and passes addIfMissing false so only the icon
            // is refreshed.
            if (carInfo != null && carInfo.getId() != null) {
                checkFavorite(carInfo.getId(), false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The compare screen's return refreshes the badge whatever the result code, since entries
        // may have been removed there.
        if (requestCode == REQUEST_COMPARE) {
            refreshCompareCount();
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    Analytics.getInstance().trackLogin("车源详情收藏车辆时登录");
                    if (carInfo != null) {
                        // Completes the favorite the user tried before logging in, then refreshes
                        // the fragment so it reflects the logged-in state.
                        checkFavorite(carInfo.getId(), true);
                    }
                    if (baseInfoFragment != null) {
                        baseInfoFragment.refresh();
                    }
                    break;
                case REQUEST_REPORT:
                    openReport();
                    break;
            }
        }
    }

    @Override
    public void onScrolled(GradationScrollView v, int l, int t, int oldl, int oldt) {
        // t is the vertical scroll offset. Between 1 and 500 the header alpha ramps linearly; for
        // example, t 250 gives alpha 127.
        if (t <= 0) {
            header_rl.setBackgroundColor(Color.argb(0, 255, 255, 255));
            updateTopIcons(true);
        } else if (t > 0 && t <= 500) {
            float alpha = t / 500f * 255;
            header_rl.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            // Icons turn dark above alpha 200 (t over about 392) and white below alpha 50 (t under
            // about 98); between those values they keep their last state, which avoids flicker.
            if (alpha > 200) {
                updateTopIcons(false);
            } else if (alpha < 50) {
                updateTopIcons(true);
            }
        } else {
            header_rl.setBackgroundColor(Color.argb(255, 255, 255, 255));
            updateTopIcons(false);
        }
    }

    /**
     * White icons suit the transparent header over content; dark ones suit the opaque white
     * header.
     */
    private void updateTopIcons(boolean isWhite) {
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
