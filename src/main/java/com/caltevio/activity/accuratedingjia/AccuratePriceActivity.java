/*
 * Loads a used-car pricing report from the server and shows it in two tabs, then offers follow-up
 * actions: browsing matching listings, selling the car, loan channels and sharing. onCreate reads
 * either a JSON params string or a report id from the launching intent and calls loadReport. On
 * success the parsed MakePriceInfo is stored in a field that setupViewPager, showLoanEntry, the
 * click handler and onBackPressed all read. Until that field is set, the report container is
 * hidden and the sell and search actions are not clickable. On back, the report's prices and time
 * go back to the caller, together with the position the caller passed in.
 */
package com.caltevio.activity.accuratedingjia;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrevel.toc.helper.LoanHelper;
import com.ralrevel.toc.helper.LoanPopupHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.caltevio.activity.BaseActivity2;
import com.caltevio.activity.CarUserLoanActivity;
import com.caltevio.activity.FilterCarListActivity;
import com.caltevio.activity.R;
import com.caltevio.activity.SellCarActivity;
import com.caltevio.component.NetHintView;
import com.caltevio.component.UselessViewPager;
import com.caltevio.data.CityInfo;
import com.caltevio.data.Data;
import com.caltevio.data.DataUtil;
import com.caltevio.data.JsonArrayInfo;
import com.caltevio.data.MakePriceInfo;
import com.caltevio.data.SellCarInfo;
import com.caltevio.data.SubscribeInfo;
import com.caltevio.data.loan.LoanInfo;
import com.caltevio.fragment.accuratedingjia.AccuratePriceFragment;
import com.caltevio.fragment.accuratedingjia.CarConfigFragment;
import com.caltevio.http.RequestBuilder;
import com.caltevio.network.ApiClient;
import com.caltevio.util.Analytics;
import com.caltevio.util.StringUtils;
import com.example.umengsocial.UmengShareHelper;
import com.umeng.analytics.MobclickAgent;

import kotlin.Pair;

import rx.Subscriber;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 二手车精准定价
 *
 */
public class AccuratePriceActivity  extends BaseActivity2{

    /**
     * Report content area; it becomes visible only after handleResponse has parsed a report.
     */
    @BindView(R.id.container)
    LinearLayout container;

    @BindView(R.id.tablayout)
    TabLayout         tablayout;
    @BindView(R.id.viewpager)
    UselessViewPager  viewpager;
    @BindView(R.id.tv_sell_car)
    TextView          tvSellCar;
    @BindView(R.id.tv_search_car)
    TextView          tvSearchCar;
    @BindView(R.id.tv_loan)
    TextView          tvLoan;
    /**
     * Loading and network-error view; it is hidden once any response arrives, and onError switches
     * it to its bad-network state.
     */
    @BindView(R.id.mViewStub)
    NetHintView       mViewStub;
    @BindView(R.id.mShare)
    ImageButton mShare;

    /**
     * 报告编号
     */
    private String reportId;
    /**
     * Raw request payload from the "params" extra; when it is non-empty, loadReport uses it and
     * ignores reportId.
     */
    private String params;

    /**
     * Parsed report; null until loadReport succeeds, and read by the action handlers, the loan and
     * city lookups and onBackPressed.
     */
    private MakePriceInfo makePriceInfo;

    Fragment configFragment;
    Fragment priceFragment;

    FragmentManager      fragmentManager;
    FragmentPagerAdapter pagerAdapter;
    /**
     * Pages in tab order; index i pairs with the entry at index i in titles, so both lists must be
     * filled in the same order.
     */
    List<Fragment>       fragments = new ArrayList<>();

    List<String> titles = new ArrayList<>();

    /**
     * Share fields copied from the report; an empty shareUrl hides the share button.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareImg;
    private String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accurate_price);

        initTitleBar("二手车直卖网定价报告", R.drawable.left_arrow, R.drawable.share_h);

        ButterKnife.bind(this);

        mViewStub.setBadReloadClick(this);
        // Search and sell read makePriceInfo, so they stay unclickable until a report has loaded.
        setActionsClickable(false);

        container.setVisibility(View.GONE);

        // Both extras may be absent; loadReport then closes the activity.
        params = getIntent().getStringExtra("params");
        reportId = getIntent().getStringExtra("reportId");

        loadReport();
    }

    /**
     * Asks the loan service which channels to show for the report's city and sets up tvLoan from
     * the answer.
     */
    private void showLoanEntry(final MakePriceInfo priceInfo){
        // The city id is looked up from the report's city name; it is sent as the request filter
        // and also added to each channel link.
        final int cityId = Data.getCityID(priceInfo.getCity_name());

        RequestBuilder.with(this)
                .url("loan_channel/check_show")
                .baseUrl(ApiClient.getUrl(ApiClient.API_URL))
                .param("city",String.valueOf(cityId))
                .param("loan_type","1,2")
                .execute(new RequestBuilder.HttpCallback<JsonArrayInfo<LoanInfo>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<LoanInfo> result) throws
                            Exception {
                        handleLoanList(result);
                    }

                    private void handleLoanList(JsonArrayInfo<LoanInfo> result){
                        // A failed response leaves tvLoan and the listener already on it
                        // unchanged.
                        if (!(RequestBuilder.isSuccess(result))) {
                            return;
                        }

                        ArrayList<LoanInfo> data = result.getData();
                        ArrayList<LoanInfo> loanInfos = new ArrayList<>();
                        for (LoanInfo loan : data) {
                            // Only entries whose show flag is exactly 1 are kept; null entries and
                            // any other flag value are dropped.
                            if (loan == null || loan.getShow() != 1){
                                continue;
                            }

                            MakePriceInfo.ModelInfoBean info = priceInfo.getModelInfo();
                            // Each kept channel's link gets city, province, model, series, brand
                            // and source query values appended, so the opened page knows which car
                            // and place the report covers; the LoanInfo object is updated in
                            // place.
                            final String link = LoanHelper.Companion.appendParams(loan.getLink(),
                                    new Pair<>("city_name", priceInfo.getCity_name()),
                                    new Pair<>("city_id", String.valueOf(cityId)),
                                    new Pair<>("prov_name",String.valueOf(Data.getCityProvinceName(cityId))),
                                    new Pair<>("prov_id",String.valueOf(Data.getCityProvinceID(cityId))),
                                    new Pair<>("model_name",info.getName()),
                                    new Pair<>("model_id",info.getId()),
                                    new Pair<>("series_id",info.getSid()),
                                    new Pair<>("source","精准定价报告"),
                                    new Pair<>("brand_id", info.getBid())
                            );
                            loan.setLink(link);
                            loanInfos.add(loan);
                        }


                        // The count picks the entry: one channel opens directly, two open a
                        // picker, and zero or three or more hide the entry. Each branch replaces
                        // the view's single click listener, so from here on the binding's route to
                        // onClick for tv_loan no longer fires.
                        switch (loanInfos.size()) {

                            case 1: {
                                LoanInfo loanInfo = loanInfos.get(0);
                                // The label comes from the channel's loan type and is reused as
                                // the page title and in the analytics event.
                                final String text = LoanHelper.Companion.getLoanTitle(loanInfo.getLoan_type());
                                tvLoan.setText(text);
                                tvLoan.setVisibility(View.VISIBLE);
                                tvLoan.setOnClickListener(view -> {
                                    Analytics.trackEvent("进入" + text + "页面", "来源", "精准定价报告");
                                    StringUtils.openLink(loanInfo.getLink(), view.getContext(), text, false);
                                });

                                break;
                            }

                            case 2: {
                                tvLoan.setText("金融贷款");
                                tvLoan.setVisibility(View.VISIBLE);
                                // several loan channels: let the user pick one from a popup
                                tvLoan.setOnClickListener(view ->
                                        LoanPopupHelper.Companion.show(view.getContext(), view, loanInfos));

                                break;
                            }

                            default: {
                                tvLoan.setVisibility(View.GONE);
                                // Removes any channel listener an earlier call may have attached.
                                tvLoan.setOnClickListener(null);
                                break;
                            }

                        }
                    }
                });
    }

    /**
     * Chooses the endpoint from whichever input the intent supplied, then requests the report; the
     * retry button also calls it. For example, a non-empty params string is sent even when
     * reportId is also present.
     */
    private void loadReport() {
        String url;
        HashMap<String,String> formData = new HashMap<>();

        if(StringUtils.isNotEmpty(params)) {
            formData.put("params", params);
            url = "util/eval_authorized/generateBaseEvalPriceByJson";
        }else if(StringUtils.isNotEmpty(reportId)){
            formData.put("reportId", reportId);
            url = "util/eval_authorized/generateBaseEvalPriceByReportId";
        }else{
            // With neither input there is nothing to price, so the screen closes at once.
            finish();
            return;
        }

        // The request runs on an IO thread and results arrive on the main thread, so the handlers
        // below may touch views.
        mViewStub.showLoading();
        ApiClient.requestAuthorized(true, ApiClient.BASE_URL, url, formData)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On a network or parsing failure the hint view switches to its retry
                        // state and the container stays hidden.
                        mViewStub.showBadNetwork();
                    }

                    @Override
                    public void onNext(JsonObject wrapper) {
                        handleResponse(wrapper);
                    }

                    private void handleResponse(JsonObject result){

                        // The hint view is hidden for any delivered response, including one whose
                        // status is false; such a response then shows only a toast.
                        mViewStub.setVisibility(View.GONE);

                        // The status field is read as a boolean, and the data object is parsed
                        // only when it is true.
                        if(result.get("status").getAsBoolean()){
                            makePriceInfo = new Gson().fromJson(result.getAsJsonObject("data"), MakePriceInfo
                                    .class);
                            if(makePriceInfo != null){

                                // Everything that depends on the report starts here: actions
                                // enabled, tabs built, loan channels queried.
                                setActionsClickable(true);

                                container.setVisibility(View.VISIBLE);
                                setupViewPager();
                                showLoanEntry(makePriceInfo);

                                //share data
                                shareUrl = makePriceInfo.getShare_url();
                                shareTitle = makePriceInfo.getShare_title();
                                shareImg = makePriceInfo.getShare_img();
                                shareText = makePriceInfo.getShare_text();

                                // The share button stays visible by default and is hidden only
                                // when the report carries no share URL.
                                if (!hasShareUrl()){
                                    mShare.setVisibility(View.GONE);
                                }
                            }
                        }else{
                            showToast(result.get("msg").getAsString());
                        }
                    }
                });
    }

    /**
     * Builds a two-page adapter over the fragments and titles lists and links the tab bar to it;
     * the adapter reads both lists by position.
     */
    private void setupViewPager() {

        fragmentManager = getSupportFragmentManager();

        pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        // Titles are added in the same order as the fragments below: position 0 is pricing and
        // position 1 is configuration.
        titles.add("车辆定价");
        titles.add("车辆配置");

        Bundle bundle = new Bundle();
        // One bundle holding the whole report is given to both fragments as their arguments, under
        // the key "info".
        bundle.putSerializable("info", makePriceInfo);

        priceFragment = new AccuratePriceFragment();
        priceFragment.setArguments(bundle);
        fragments.add(priceFragment);

        configFragment = new CarConfigFragment();
        configFragment.setArguments(bundle);
        fragments.add(configFragment);

        viewpager.setAdapter(pagerAdapter);
        // This must follow setAdapter, because setupWithViewPager builds the tabs from the
        // adapter's page titles.
        tablayout.setupWithViewPager(viewpager);
    }

    /**
     * A result is returned only when a report has loaded; otherwise no result is set before
     * finishing.
     */
    @Override
    public void onBackPressed() {
        if(makePriceInfo != null) {
            Intent intent = new Intent();
            // The values are made into strings by concatenation, so the caller reads them as
            // string extras.
            intent.putExtra("b2c", "" + makePriceInfo.getB2c_price());
            intent.putExtra("c2b", "" + makePriceInfo.getC2b_price());
            intent.putExtra("time", "" + makePriceInfo.getReport_time());
            // Echoes the position the caller passed, or -1 if it passed none, so the caller can
            // tell which entry the result belongs to.
            intent.putExtra("position", getIntent().getIntExtra("position",-1));
            setResult(RESULT_OK,intent);
        }
        AccuratePriceActivity.this.finish();
    }

    /**
     * Single handler for every bound control; the search, sell and loan branches read
     * makePriceInfo.
     */
    @Override
    @OnClick({R.id.left, R.id.tv_sell_car, R.id.tv_search_car
            , R.id.tv_loan,R.id.retry, R.id.mShare})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                onBackPressed();
                break;

            case R.id.tv_search_car:
                // Builds a subscription filter from the report's brand, series, province and city,
                // then opens the filtered listing.
                com.caltevio.util.Analytics.trackEvent("进入车源列表二级页面","来源","精准定价报告");
                SubscribeInfo subscribeInfo = new SubscribeInfo();
                subscribeInfo.setBrandId(makePriceInfo.getModelInfo().getBid());
                subscribeInfo.setSeriesId(makePriceInfo.getModelInfo().getSid());
                subscribeInfo.setBrandName(makePriceInfo.getModelInfo().getBrand_name());
                subscribeInfo.setSeriesName(makePriceInfo.getModelInfo().getSname());
                subscribeInfo.setProvId(makePriceInfo.getProv());
                subscribeInfo.setCityId(makePriceInfo.getCity());
                Intent it;
                it = new Intent(this, FilterCarListActivity.class);
                it.putExtra("subscribeInfo", subscribeInfo);
                it.putExtra("flag", "accurateResult");
                PreferenceStore.save(this, "To_FilterCarList_Activity", "accurateResult");
                it.putExtra("last_class_name","AssessResultActivity");
                MobclickAgent.onEvent(AccuratePriceActivity.this, "dingjia_buycar");
                startActivity(it);

                break;

            // Reached only while the binding's listener is still on tvLoan, because showLoanEntry
            // replaces that listener once its request succeeds.
            case R.id.tv_loan:
                MobclickAgent.onEvent(AccuratePriceActivity.this, "djreport_diya");
                Analytics.getInstance().setLoanSource("估值页面");
                Intent intent = new Intent();
                intent.setClass(AccuratePriceActivity.this, CarUserLoanActivity.class);
                intent.putExtra("cityName", makePriceInfo.getCity_name());
                intent.putExtra("source","android_eval");
                intent.putExtra("last_class_name","AssessResultActivity");
                startActivity(intent);
                break;
            case R.id.tv_sell_car:
                SellCarInfo sellCarInfo = new SellCarInfo();
                // The report holds these ids as strings, and each one goes through
                // Integer.parseInt, which throws NumberFormatException on empty or non-numeric
                // text.
                sellCarInfo.setBrandId(Integer.parseInt(makePriceInfo.getModelInfo().getBid()));
                sellCarInfo.setCityId(Integer.parseInt(makePriceInfo.getCity()));
                sellCarInfo.setCityName(makePriceInfo.getCity_name());
                sellCarInfo.setMileAge(makePriceInfo.getMile());
                sellCarInfo.setModelName(makePriceInfo.getModelInfo().getName());
                sellCarInfo.setModelId(Integer.parseInt(makePriceInfo.getModelInfo().getId()));
                // The registration date is year and month joined by a dash, with no padding added
                // here: 2015 and 6 give "2015-6".
                sellCarInfo.setRegDate(makePriceInfo.getReg_year() + "-" + makePriceInfo.getReg_month());
                sellCarInfo.setSeriesId(Integer.parseInt(makePriceInfo.getModelInfo().getSid()));
                sellCarInfo.setMinRegYear(Integer.parseInt(makePriceInfo.getModelInfo().getMin_reg_year()));
                sellCarInfo.setMaxRegYear(Integer.parseInt(makePriceInfo.getModelInfo().getMax_reg_year()));
                sellCarInfo.setBrandName(makePriceInfo.getModelInfo().getBrand_name());
                sellCarInfo.setSeriesName(makePriceInfo.getModelInfo().getSname());

                Intent mIntent = new Intent();
                mIntent.putExtra("sellCarInfo",sellCarInfo);
                mIntent.putExtra("eval", true);
                mIntent.putExtra("from","accurate");
                mIntent.setClass(AccuratePriceActivity.this, SellCarActivity.class);
                com.caltevio.util.Analytics.getInstance().setSellCarSource("精准定价报告页");
                MobclickAgent.onEvent(AccuratePriceActivity.this, "dingjia_sellcar");
                startActivity(mIntent);
                break;

            case R.id.retry:
                // Retry repeats the whole report request with the same inputs from the intent.
                loadReport();
                break;

            //分享
            case R.id.mShare:
                Analytics.trackEvent("分享报告","来源","精准定价报告");
                // Passes the share fields captured in handleResponse; they are still null if no
                // report has loaded.
                UmengShareHelper.share(this,shareUrl,shareTitle,shareImg,shareText);
                break;
        }
    }


    /**
     * 是否有分享链接
     */
    public boolean hasShareUrl(){
        // handleResponse uses this to decide whether the share button stays visible.
        return StringUtils.isNotEmpty(shareUrl);
    }

    /**
     * Only search and sell are toggled; the loan and share controls keep their own state.
     */
    private void setActionsClickable(boolean clickable){
        tvSearchCar.setClickable(clickable);
        tvSellCar.setClickable(clickable);
    }

    /**
     * Fetches the cities where loans are offered and enables tvLoan when the report's city is
     * among them; it reads makePriceInfo, so it needs a loaded report.
     */
    private void loadLoanCities() {

        HashMap<String, String> formData = new HashMap<>();
        ApiClient.request(false, ApiClient.API_URL, "api/lib/util/city/list_loan_city", formData)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(JsonObject returnModel) {
                        handleLoanCities(returnModel);
                    }

                    private void handleLoanCities(JsonObject returnModel) {
                        if (returnModel==null){
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(returnModel.toString());
                            List<CityInfo> cityInfos = DataUtil.convertLimitCityInfo(object);
                            // An empty or missing city list hides the loan entry.
                            if (cityInfos == null || cityInfos.size() == 0) {
                                tvLoan.setVisibility(View.GONE);
                                return;
                            }
                            String city = makePriceInfo.getCity_name();
                            // A report without a city name leaves the entry as it is.
                            if (!StringUtils.isNotEmpty(city)){
                                return;
                            }
                            for (CityInfo cityInfo : cityInfos) {
                                String cityName = cityInfo.getCityName();
                                // City names must match exactly, case included; the first match
                                // makes the entry clickable and sets an opaque dark text colour.
                                if (cityName.equals(city)) {
                                    tvLoan.setClickable(true);
                                    tvLoan.setTextColor(0xFF333333);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
