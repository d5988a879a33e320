/*
 * Shows a car price report fetched once from the server, and offers sharing, selling, searching
 * and loan actions built from it. onCreate reads either a "params" JSON string or a "reportId"
 * from the launching intent, and loadPriceData posts it to one of two endpoints. On success the
 * parsed MakePriceInfo is kept in priceInfo and drives everything after: the two tab fragments,
 * the optional loan button, the share fields, and the data copied into the sell, search and
 * back-result intents. The car buttons and the content container stay disabled and hidden until
 * that parse succeeds, and onClick handles every bound click, including the retry after a network
 * error.
 */
package com.privetor.activity.accuratedingjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.activity.BaseActivity;
import com.privetor.activity.R;
import com.privetor.activity.SellCarActivity;
import com.caltevio.component.NetHintView;
import com.privetor.component.UselessViewPager;
import com.privetor.data.Data;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.MakePriceInfo;
import com.privetor.data.SellCarInfo;
import com.privetor.data.SubscribeInfo;
import com.privetor.data.loan.LoanInfo;
import com.privetor.fragment.accuratedingjia.AccurateCarConfigureFragment;
import com.privetor.fragment.accuratedingjia.AccuratePriceFragment;
import com.privetor.util.AppUtils;
import com.privetor.util.EventTracker;
import com.privetor.util.share.ShareUtils;
import com.ralrevel.toc.module.car.CarListActivity;
import com.ralrevel.toc.module.carloan.CarLoanActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;

import analytics.Track;
import app.extensions.NumberUtils;
import app.network.ApiClient;
import app.net.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;
public class AccuratePriceActivity extends BaseActivity {
    @BindView(com.caltevio.activity.R.id.tablayout)
    TabLayout tablayout;

    @BindView(com.caltevio.activity.R.id.viewpager)
    UselessViewPager viewpager;

    @BindView(com.caltevio.activity.R.id.tv_sell_car)
    TextView tvSellCar;

    @BindView(R.id.tv_search_car)
    TextView tvSearchCar;

    @BindView(R.id.tv_loan)
    TextView tvLoan;

    @BindView(R.id.container)
    LinearLayout container;

    @BindView(com.caltevio.activity.R.id.net_hint)
    NetHintView mViewStub;

    @BindView(com.caltevio.activity.R.id.icon2)
    ImageButton mShare;

    /**
     * Pages of the view pager, kept index-aligned with pageTitles, so both lists must be appended
     * in the same order.
     */
    List<Fragment> fragments = new ArrayList<>();

    List<String> pageTitles = new ArrayList<>();

    /**
     * Null until a successful response is parsed; the back result and the sell and search actions
     * read it.
     */
    private MakePriceInfo priceInfo;
    private String requestParams;
    private String reportId;

    /**
     * Copied from priceInfo after loading; an empty shareUrl hides the share button.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareImg;
    private String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accurate_price);
        setTitleBar("易估定价报告", R.drawable.left_arrow, R.drawable.share_h);
        // Binding installs click listeners, and Android's setOnClickListener makes a view
        // clickable, so the buttons must be made unclickable after this call, not before.
        ButterKnife.bind(this);
        mViewStub.setBadReloadClick(this);

        // Keeps the sell and search buttons from firing while priceInfo is still null; they are
        // enabled only after a report is parsed.
        setCarButtonsClickable(false);
        container.setVisibility(View.GONE);

        requestParams = getIntent().getStringExtra("params");
        reportId = getIntent().getStringExtra("reportId");

        loadPriceData();
    }

    private void setCarButtonsClickable(boolean clickable) {
        tvSearchCar.setClickable(clickable);
        tvSellCar.setClickable(clickable);
    }

    /**
     * Chooses the endpoint from the intent data, shows the loading view and subscribes to a cached
     * form POST. If both extras are present, only params is sent; if neither is, the screen closes
     * before any request starts.
     */
    private void loadPriceData() {
        HashMap<String, String> params = new HashMap<>();

        String urlSuffix;

        if (AppUtils.isNotEmpty(requestParams)) {
            params.put("params", requestParams);

            urlSuffix = "util/eval_authorized/generateBaseEvalPriceByJson";
        } else if (AppUtils.isNotEmpty(reportId)) {
            params.put("reportId", reportId);

            urlSuffix = "util/eval_authorized/generateBaseEvalPriceByReportId";
        } else {
            finish();
            return;
        }

        mViewStub.showLoading();

        // Work runs on the io scheduler and results are delivered on the Android main thread, so
        // the callbacks can touch views directly.
        ApiClient.postFormObjectCached(true, ApiClient.TYPE_APP, urlSuffix, params)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    // A failed request ends here and shows the error state; its reload control
                    // comes back through onClick to loadPriceData.
                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        mViewStub.showNetError();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        mViewStub.setVisibility(View.GONE);

                        // The server signals success with a boolean "status". Only then is "data"
                        // parsed; otherwise the "msg" string is shown.
                        if (jsonObject.getAsJsonPrimitive("status").getAsBoolean()) {
                            priceInfo = new Gson().fromJson(jsonObject.getAsJsonObject("data"), MakePriceInfo.class);

                            if (priceInfo != null) {
                                setCarButtonsClickable(true);
                                container.setVisibility(View.VISIBLE);

                                setupViewPager();
                                // The loan entry is requested only when AppUtils.isXiaomi returns
                                // false.
                                if (!AppUtils.isXiaomi(AccuratePriceActivity.this)) {
                                    setupLoanEntry(priceInfo);
                                }

                                shareUrl = priceInfo.getShare_url();
                                shareTitle = priceInfo.getShare_title();
                                shareImg = priceInfo.getShare_img();
                                shareText = priceInfo.getShare_text();
                                if (!isShareAvailable()) {
                                    mShare.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            showError(jsonObject.getAsJsonPrimitive("msg").getAsString());
                        }
                    }
                });

    }

    FragmentManager fragmentManager;

    FragmentPagerAdapter pagerAdapter;

    /**
     * Builds an adapter over the fragments and pageTitles lists, then fills those lists. The
     * adapter reads the lists on demand, so filling them before setAdapter is what makes both tabs
     * appear.
     */
    private void setupViewPager() {
        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new FragmentPagerAdapter(fragmentManager) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles.get(position);
            }
        };

        //添加标签名称
        pageTitles.add("车辆定价");
        pageTitles.add("车辆配置");

        // One Bundle instance is shared by both fragments, carrying the parsed report and the
        // "fromAssessEntrance" flag, which defaults to false when the launcher did not set it.
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", priceInfo);
        bundle.putBoolean("fromAssessEntrance", getIntent().getBooleanExtra("fromAssessEntrance", false));

        priceFragment = new AccuratePriceFragment();
        priceFragment.setArguments(bundle);
        fragments.add(priceFragment);

        configureFragment = new AccurateCarConfigureFragment();
        configureFragment.setArguments(bundle);
        fragments.add(configureFragment);

        viewpager.setAdapter(pagerAdapter);
        tablayout.setupWithViewPager(viewpager);
    }

    Fragment priceFragment;

    Fragment configureFragment;

    /**
     * Asks the loan channel endpoint whether a loan option exists for the report's city, with
     * loan_type "1". The city id comes from Data.getCityID applied to the city name, not from the
     * report's city field.
     */
    private void setupLoanEntry(MakePriceInfo info) {
        int cityId = Data.getCityID(info.getCity_name());

        HttpClient.fromContext(this)
                .setUrl("loan_channel/check_show")
                .setParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .addParam("city", String.valueOf(cityId))
                .addParam("loan_type", "1")
                .execute(new HttpClient.HttpCallback<JsonArrayInfo<LoanInfo>>() {
                    @Override
                    public void onSuccess(final JsonArrayInfo<LoanInfo> response) {
                        // A non-success response leaves the loan button in whatever state the
                        // layout gives it.
                        if (!HttpClient.isSuccess(response)) return;

                        // The first entry with show equal to 1 reveals the button and attaches its
                        // listener. Null entries are skipped, and the break ignores any later
                        // entries.
                        for (LoanInfo data : response.getData()) {
                            if (data != null && data.getShow() == 1) {
                                tvLoan.setVisibility(View.VISIBLE);
                                tvLoan.setOnClickListener(view ->{
                                    EventTracker.trackSimpleEvent("进入车主贷款页面", "来源", "精准定价报告");
                                    // The loan screen receives the C2B price narrowed to float,
                                    // and the city, brand, series and model ids converted with
                                    // NumberUtils.toInt.
                                    startActivity(
                                            new Intent(view.getContext(), CarLoanActivity.class)
                                                    .putExtra("price", (float) info.getC2b_price())
                                                    .putExtra("city_name", info.getCity_name())
                                                    .putExtra("city_id", NumberUtils.toInt(info.getCity()))
                                                    .putExtra("brand_id", NumberUtils.toInt(info.getModelInfo().getBid()))
                                                    .putExtra("series_id", NumberUtils.toInt(info.getModelInfo().getSid()))
                                                    .putExtra("model_id", NumberUtils.toInt(info.getModelInfo().getId()))
                                                    .putExtra("model_name", info.getModelInfo().getName())
                                    );
                                });
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * True when a non-empty share URL came with the report; the title, image and text are not
     * checked.
     */
    public boolean isShareAvailable() {
        return AppUtils.isNotEmpty(shareUrl);
    }

    @Override
    @OnClick({com.caltevio.activity.R.id.icon2, com.caltevio.activity.R.id.tv_sell_car, R.id.tv_search_car,
            com.caltevio.activity.R.id.icon1, com.caltevio.activity.R.id.reload})
    public void onClick(View v) {
        // Back arrow, share, retry, sell and search all arrive here. Sell and search can only
        // arrive after priceInfo is set, because they stay unclickable until then.
        switch (v.getId()) {
            case com.caltevio.activity.R.id.icon1:
                onBackPressed();
                break;
            case com.caltevio.activity.R.id.icon2:
                ShareUtils.showShareDialogWithLink(this, shareUrl, shareTitle, shareImg, shareText, new ShareUtils.ToastShareListener(this) {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        super.onStart(platform);
                        // The share event is logged when the user starts sharing to a platform,
                        // after the base listener's own onStart has run.
                        new Track().addParam("来源", "精准定价报告").logEvent("分享报告");
                    }
                });
                break;
            case com.caltevio.activity.R.id.reload:
                loadPriceData();
                break;
            // Copies the report's car, city and mileage into a SellCarInfo, converting ids with
            // NumberUtils.toInt.
            case com.caltevio.activity.R.id.tv_sell_car:
                SellCarInfo sellCarInfo = new SellCarInfo();
                sellCarInfo.setBrandId(NumberUtils.toInt(priceInfo.getModelInfo().getBid()));
                sellCarInfo.setCityId(NumberUtils.toInt(priceInfo.getCity()));
                sellCarInfo.setCityName(priceInfo.getCity_name());
                sellCarInfo.setProvId(NumberUtils.toInt(priceInfo.getProv()));
                sellCarInfo.setMileAge(priceInfo.getMile());
                sellCarInfo.setModelName(priceInfo.getModelInfo().getName());
                sellCarInfo.setModelId(NumberUtils.toInt(priceInfo.getModelInfo().getId()));
                // The values are joined without padding: a year of 2018 and month 5 give "2018-5".
                sellCarInfo.setRegDate(priceInfo.getReg_year() + "-" + priceInfo.getReg_month());
                sellCarInfo.setSeriesId(NumberUtils.toInt(priceInfo.getModelInfo().getSid()));
                sellCarInfo.setMinRegYear(NumberUtils.toInt(priceInfo.getModelInfo().getMin_reg_year()));
                sellCarInfo.setMaxRegYear(NumberUtils.toInt(priceInfo.getModelInfo().getMax_reg_year()));
                sellCarInfo.setBrandName(priceInfo.getModelInfo().getBrand_name());
                sellCarInfo.setSeriesName(priceInfo.getModelInfo().getSname());

                Intent intent = new Intent();
                intent.putExtra("sellCarInfo", sellCarInfo);
                intent.putExtra("eval", true);
                intent.putExtra("from", "accurate");
                intent.setClass(this, SellCarActivity.class);
                EventTracker.getInstance().trackEnterSellPage("精准定价报告页");
                startActivity(intent);
                break;
            // Unlike the sell path, this path passes the ids to SubscribeInfo as returned, without
            // NumberUtils conversion.
            case R.id.tv_search_car:
                EventTracker.trackSimpleEvent("进入车源列表二级页面", "来源", "精准定价报告");

                SubscribeInfo info =new SubscribeInfo();
                info.setBrandId(priceInfo.getModelInfo().getBid());
                info.setSeriesId(priceInfo.getModelInfo().getSid());
                info.setBrandName(priceInfo.getModelInfo().getBrand_name());
                info.setSeriesName(priceInfo.getModelInfo().getSname());
                info.setProvId(priceInfo.getProv());
                info.setCityId(priceInfo.getCity());

                Intent intent_ = new Intent(this, CarListActivity.class);
                intent_.putExtra("subscribeInfo", info);
                intent_.putExtra("flag", "car_detail_from_accurate_taoche");
                intent_.putExtra("last_class_name", "AssessResultActivity");
                startActivity(intent_);
                break;
        }
    }

    /**
     * Returns the B2C price, the C2B price and the report time to the caller as strings, plus the
     * "position" extra the activity was launched with, or -1 when that extra is absent. Without a
     * loaded report, the activity finishes with no result set.
     */
    @Override
    public void onBackPressed() {
        if (priceInfo != null) {
            Intent intent = new Intent();
            // The empty-string prefix turns each value into its text form, so a C2B price of 12.5
            // becomes "12.5".
            intent.putExtra("b2c", "" + priceInfo.getB2c_price());
            intent.putExtra("c2b", "" + priceInfo.getC2b_price());
            intent.putExtra("time", "" + priceInfo.getReport_time());
            intent.putExtra("position", getIntent().getIntExtra("position", -1));
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Logs the screen view each time the activity becomes visible; onStop logs properties under
     * the same name.
     */
    @Override
    protected void onStart() {
        super.onStart();
        new Track().logScreen("精准定价报告");
    }

    @Override
    protected void onStop() {
        super.onStop();
        new Track().logProperties("精准定价报告");
    }
}
