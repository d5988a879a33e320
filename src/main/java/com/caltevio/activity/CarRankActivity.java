/*
 * Shows a used-car ranking screen with a market summary, a hot-sale list switchable between brands
 * and series, a failure-rate list switchable among three maker types, and two grids of car types.
 * onCreate must set the province label before anything reads it, because every province-scoped
 * request derives its prov_id from that label's text. loadCarRankData fills the whole screen in
 * one request and seeds the brand hot-sale list and the joint failure list. Tab clicks then call
 * the per-list loaders, which reuse cached lists where they can and request only what is missing.
 * Picking a province through onActivityResult reloads the hot-sale list for that province.
 */
package com.caltevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltevio.adapter.FailureRateAdapter;
import com.caltevio.adapter.HotSaleAdapter;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.ViewHolder;
import com.caltevio.component.NetHintView;
import com.privetor.component.SimpleTab;
import com.caltevio.data.CarRankInfo;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.SubscribeInfo;
import com.privetor.data.TwoInfo;
import app.network.ApiClient;
import com.privetor.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import com.privetor.activity.FilterCarListActivity;
import com.privetor.activity.GetProvActivity;
import com.privetor.activity.NoFragmentActivity;

/**
 * 汽车排行
 */
public class CarRankActivity extends NoFragmentActivity {

    /**
     * Request code for the login screen started from the feedback entry; onActivityResult opens
     * AdviseActivity when this code comes back with RESULT_OK.
     */
    private static final int ADVISE_REQUEST_CODE = 0x000f;
    private TextView carNumText;
    private TextView growText;
    private ImageView marketUpIcon;

    private ListView hotList;
    private ListView faultList;

    private NetHintView netHintView;

    private HotSaleAdapter hotSaleAdapter;

    private TextView gpsCityText;
    private TextView hotTitleText;
    private TextView maintainTitleText;

    /**
     * Last parsed hot-sale lists, used as caches by loadBrandHotSale and loadSeriesHotSale
     * together with the matching last*ProvId field.
     */
    private List<CarRankInfo.BrandHotSaleRankBean> brandHotSaleList;
    private List<CarRankInfo.SeriesHotSaleRankBean> seriesHotSaleList;

    /**
     * Backing list of the failure-rate ListView; it is refilled in place by showFailureRank and
     * indexed by position in the row click listener.
     */
    private List<CarRankInfo.SeriesFailureRateRankBean> faultRateList = new ArrayList<>();
    /**
     * Per-maker-type caches for the failure ranking; joint is seeded by loadCarRankData, and the
     * other two are filled on first selection of their tab.
     */
    private List<CarRankInfo.SeriesFailureRateRankBean> jointFailureRankList;
    private List<CarRankInfo.SeriesFailureRateRankBean> importedFailureRankList;
    private List<CarRankInfo.SeriesFailureRateRankBean> domesticFailureRankList;
    /**
     * Both groups are created with the activity so initTabs can register tabs before any view is
     * bound.
     */
    private CheckTabGroup brandTabGroup = new CheckTabGroup();
    private CheckTabGroup regionTabGroup = new CheckTabGroup();
    /**
     * Province ids of the last hot-sale request per kind; "-1" makes the first cache check fail
     * until a request records a real id.
     */
    private String lastBrandProvId="-1";
    private String lastSeriesProvId="-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_rank);

        // Runs first because it sets gpsCityText, which loadCarRankData reads to build its prov_id
        // parameter.
        initTitleAndCity();

        bindClickListeners();
        // Tabs are set up before data loads; the initial selection made here fires no request
        // because the listeners are attached after it.
        initTabs();
        // Must come before loadCarRankData, which uses netHintView and hotSaleAdapter.
        bindViews();
        // Single request that fills the top summary, the brand hot list, the joint failure list
        // and both grids.
        loadCarRankData();
    }


    private void bindViews() {
        carNumText = (TextView) findViewById(R.id.car_num);
        growText = (TextView) findViewById(R.id.grow);
        marketUpIcon = (ImageView) findViewById(R.id.market_up);

        hotList = (ListView) findViewById(R.id.list_hot);
        faultList = (ListView) findViewById(R.id.list_fault);
        netHintView = (NetHintView) findViewById(R.id.net_hint);

        // hotlist
        hotSaleAdapter = new HotSaleAdapter(this);
        hotList.setAdapter(hotSaleAdapter);
        // The hot list holds either brand or series beans depending on the selected tab, so the
        // row's type is checked with instanceof and not with the tab state.
        hotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object o = hotSaleAdapter.getItem(position);
                HashMap<String, String> params = new HashMap<>();
                params.put("city", "" + Data.getCityID(dataLoader.getCarCity()));
                // A brand row carries only a brand, so the filter opens with brand fields alone;
                // ids are turned into strings by concatenating with "".
                if (o instanceof CarRankInfo.BrandHotSaleRankBean) {
                    CarRankInfo.BrandHotSaleRankBean brandHotSaleRankBean = (CarRankInfo.BrandHotSaleRankBean) o;
                    SubscribeInfo subscribeInfo = new SubscribeInfo();
                    subscribeInfo.setBrandId("" + brandHotSaleRankBean.getBrand_id());
                    subscribeInfo.setBrandName("" + brandHotSaleRankBean.getBrand_name());
                    openFilterCarList(subscribeInfo);
                } else if (o instanceof CarRankInfo.SeriesHotSaleRankBean) {
                    CarRankInfo.SeriesHotSaleRankBean seriesHotSaleRankBean = (CarRankInfo.SeriesHotSaleRankBean) o;
                    SubscribeInfo subscribeInfo = new SubscribeInfo();
                    subscribeInfo.setBrandId("" + seriesHotSaleRankBean.getBrand_id());
                    subscribeInfo.setBrandName("" + seriesHotSaleRankBean.getBrand_name());
                    subscribeInfo.setSeriesId("" + seriesHotSaleRankBean.getSeries_id());
                    subscribeInfo.setSeriesName(seriesHotSaleRankBean.getSeries_name());
                    openFilterCarList(subscribeInfo);
                }
            }
        });

        // fault
        faultList.setAdapter(new FailureRateAdapter(this, faultRateList));
        // Every failure row is a series bean, so it always opens the filter with brand and series
        // set.
        faultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row from faultRateList by position, which only holds while that list
                // matches what the adapter displays.
                CarRankInfo.SeriesFailureRateRankBean bean = faultRateList.get(position);
                SubscribeInfo subscribeInfo = new SubscribeInfo();
                subscribeInfo.setBrandId("" + bean.getBrand_id());
                subscribeInfo.setBrandName("" + bean.getBrand_name());
                subscribeInfo.setSeriesId("" + bean.getSeries_id());
                subscribeInfo.setSeriesName(bean.getSeries_name());
                openFilterCarList(subscribeInfo);
            }
        });

    }


    /**
     * Fills city and province ids from dataLoader's car city rather than the province shown in the
     * header, then opens the filtered car list tagged with flag "carRank".
     */
    private void openFilterCarList(SubscribeInfo subscribeInfo) {
        // In the returned TwoInfo, getAttach is taken as the city id and getMain as the province
        // id.
        TwoInfo twoInfo = Data.getCityAndProvId(dataLoader.getCarCity());
        subscribeInfo.setCityId("" + twoInfo.getAttach());
        subscribeInfo.setProvId("" + twoInfo.getMain());
        Intent intent = new Intent(this, FilterCarListActivity.class);
        intent.putExtra("subscribeInfo", subscribeInfo);
        intent.putExtra("flag", "carRank");
        // Saves the "carRank" marker under "To_FilterCarList_Activity" before starting the
        // activity.
        DataLoader.getInstance(this).save(this, "To_FilterCarList_Activity", "carRank");
        startActivity(intent);
    }

    /**
     * The second argument of setData is 0 for brand data; showSeriesHotSale passes 1 for series
     * data into the same adapter.
     */
    public void showBrandHotSale(List<CarRankInfo.BrandHotSaleRankBean> brandHotSaleList) {
        hotSaleAdapter.setData(brandHotSaleList, 0);
        hotSaleAdapter.notifyDataSetChanged();
    }

    /**
     * Shares hotSaleAdapter with the brand list, so showing series replaces brand rows until
     * brands are shown again.
     */
    public void showSeriesHotSale(List<CarRankInfo.SeriesHotSaleRankBean> seriesHotSaleList) {
        hotSaleAdapter.setData(seriesHotSaleList, 1);
        hotSaleAdapter.notifyDataSetChanged();
    }

    /**
     * Copies into faultRateList instead of reassigning the field, so it stays the same object
     * handed to FailureRateAdapter and read by the row click listener.
     */
    public void showFailureRank(List<CarRankInfo.SeriesFailureRateRankBean> faultRank) {
        // Clearing first means an empty input leaves the list showing no rows.
        faultRateList.clear();
        faultRateList.addAll(faultRank);
        ((BaseAdapter) faultList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Shows the loading hint, requests "used_car_rank" for the province named in gpsCityText, and
     * on the main thread fills every section from one CarRankInfo; on failure it shows the
     * bad-network hint, whose button calls this method again.
     */
    private void loadCarRankData() {
        // 汽车排行
        netHintView.showLoading();
        // The label holds a province name, set by initTitleAndCity or by the province picker, and
        // getMain of the result is sent as prov_id.
        TwoInfo twoInfo = Data.getCityAndProvId(gpsCityText.getText().toString().trim());
        HashMap<String, String> params = new HashMap<>();
        params.put("prov_id", twoInfo.getMain());
        // Recorded now so a later brand-tab click for the same province can reuse the brand list
        // this request returns.
        lastBrandProvId = twoInfo.getMain();
        ApiClient.getObject(true, ApiClient.BASE_URL, "used_car_rank", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The hint view's hint_btn is routed through onClick back to
                        // loadCarRankData, giving a retry path.
                        netHintView.showBadNetwork();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((com.google.gson.JsonObject) o);
                    }

                    public void handleResult(com.google.gson.JsonObject jsonObject) {
                        // Hiding the hint on success uncovers the content for both first loads and
                        // retries.
                        netHintView.setVisibility(View.GONE);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        CarRankInfo carRankInfo = gson.fromJson(jsonObject, CarRankInfo.class);
                        // 顶部
                        carNumText.setText("" + carRankInfo.getTotal_sale_car_count());
                        // Zero counts as growth: for example, -3.2 shows market_down, green text
                        // and "-3.2%", while 0 shows market_up, orange text and "0%".
                        if (carRankInfo.getRelative_increased_rate() < 0) {
                            marketUpIcon.setImageResource(R.drawable.market_down);
                            growText.setTextColor(Color.parseColor("#23cd77"));
                        } else {
                            marketUpIcon.setImageResource(R.drawable.market_up);
                            growText.setTextColor(Color.parseColor("#ff6600"));
                        }
                        growText.setText(carRankInfo.getRelative_increased_rate() + "%");

                        // 热销排行
                        brandHotSaleList = carRankInfo.getBrand_hot_sale_rank();
                        // Also fills the brand cache; lastBrandProvId was already set before the
                        // request.
                        showBrandHotSale(brandHotSaleList);

                        // 故障率排行
                        jointFailureRankList = carRankInfo.getSeries_failure_rate_rank();
                        // The full response's failure ranking is stored as the joint list,
                        // matching the joint tab that initTabs selects first.
                        showFailureRank(jointFailureRankList);

                        // 中间网格
                        List<CarRankInfo.CarTypeBean> price_residual_series_levels = carRankInfo.getPrice_residual_series_levels();
                        // The two lists feed the value-retention grid and the fuel grid; their
                        // adapters are rebuilt on each full load.
                        List<CarRankInfo.CarTypeBean> fuel_series_levels = carRankInfo.getFuel_series_levels();
                        showCarTypeGrids(price_residual_series_levels, fuel_series_levels);

                    }
                });
    }

    /**
     * Each grid shows type names; a tap opens the matching ranking with the tapped name as
     * car_type, and only the retention ranking also receives the header's province text.
     */
    private void showCarTypeGrids(final List<CarRankInfo.CarTypeBean> price_residual_series_levels, final List<CarRankInfo.CarTypeBean> fuel_series_levels) {
        GridView gridMaintain = (GridView) findViewById(R.id.grid_maintain);
        gridMaintain.setAdapter(new AbstractListAdapter<CarRankInfo.CarTypeBean>(this, price_residual_series_levels, R.layout.rank_car_type_item) {
            @Override
            public void convert(ViewHolder viewHolder, CarRankInfo.CarTypeBean carTypeBean) {
                viewHolder.setText(R.id.item, carTypeBean.getName());
            }
        });
        gridMaintain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CarRankActivity.this, PriceMaintenanceRankActivity.class);
                // The final parameters let the listener read the tapped bean by position from the
                // same list the grid was built with.
                intent.putExtra("car_type", price_residual_series_levels.get(position).getName());
                intent.putExtra("province_name",  gpsCityText.getText().toString());
                startActivity(intent);
            }
        });

        GridView gridOil = (GridView) findViewById(R.id.grid_oil);
        gridOil.setAdapter(new AbstractListAdapter<CarRankInfo.CarTypeBean>(this, fuel_series_levels, R.layout.rank_car_type_item) {
            @Override
            public void convert(ViewHolder viewHolder, CarRankInfo.CarTypeBean carTypeBean) {
                viewHolder.setText(R.id.item, carTypeBean.getName());
            }
        });
        gridOil.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CarRankActivity.this, OilConsumptionRankActivity.class);
                intent.putExtra("car_type", fuel_series_levels.get(position).getName());
                startActivity(intent);
            }
        });

    }

    /**
     * Sets the title and decides which province to show at first; when no initial city is stored,
     * it falls back to 江苏 and the city 南京.
     */
    private void initTitleAndCity() {
        TextView titleText = (TextView) findViewById(com.dranotia.toasty.R.id.title);
        titleText.setText("车型排行");

        gpsCityText = (TextView) findViewById(R.id.gps_city);

        String carCity = dataLoader.getInitCity();
        // Without this fallback, the province lookup below would start from an empty city name.
        if (AppUtils.isEmpty(carCity)) {
            gpsCityText.setText("江苏");
            carCity = "南京";
        }
        // Converts the city name to a city id and then to a province id, whose province name
        // becomes the label used for every later prov_id lookup.
        int prov_id = Data.getCityProvinceID(Data.getCityID(carCity));

        // 热门排行和保值率排行榜title
        hotTitleText = (TextView) findViewById(R.id.text_hot);
        maintainTitleText = (TextView) findViewById(R.id.text_maintain);
        // Overwrites the fallback label text with the resolved province name.
        updateCityTitles(Data.getProvince(prov_id).getProvinceName());
    }

    /**
     * Keeps the province label and both section titles in step; later loaders read the label text,
     * so it must be updated before they run.
     */
    private void updateCityTitles(String province) {
        gpsCityText.setText(province);
        hotTitleText.setText(province + "热销排行榜");
        maintainTitleText.setText(province + "保值率排行榜");
    }

    /**
     * All these views share the activity's onClick, which switches on the view id.
     */
    private void bindClickListeners() {
        findViewById(R.id.back).setOnClickListener(this);

        findViewById(R.id.ll_location).setOnClickListener(this);

        findViewById(R.id.maintain).setOnClickListener(this);
        findViewById(R.id.oil).setOnClickListener(this);
        findViewById(R.id.good).setOnClickListener(this);
        findViewById(R.id.lin_advise).setOnClickListener(this);
        findViewById(R.id.show_more_ll).setOnClickListener(this);

        findViewById(R.id.hint_btn).setOnClickListener(this);
    }

    /**
     * Radio-style tab selection shown by an underline: clicking a tab underlines it, clears the
     * line on the others, and notifies the listener once.
     */
    public static class LineTabSwitcher implements View.OnClickListener {

        private SimpleTab selectedTab;

        public void addTab(SimpleTab tab) {
            tabs.add(tab);
            tab.setOnClickListener(this);
        }

        public void removeTab(SimpleTab tab) {
            tabs.remove(tab);
        }

        @Override
        public void onClick(View v) {
            // Clicking the selected tab again returns early, so no reload is triggered.
            if (selectedTab == v) {
                return;
            }
            // HashSet order is unspecified, which is harmless because each tab is set on or off
            // independently; the listener may run before later tabs are cleared.
            for (SimpleTab tab : tabs) {
                if (v == tab) {
                    this.selectedTab = tab;
                    tab.setLineVis(true);

                    if (listener != null) {
                        listener.onTabSelected(tab);
                    }
                } else {
                    tab.setLineVis(false);
                }
            }
        }

        public SimpleTab getSelectedTab() {
            return selectedTab;
        }

        public void setListener(OnTabSelectedListener listener) {
            this.listener = listener;
        }

        private HashSet<SimpleTab> tabs = new HashSet<>();
        private OnTabSelectedListener listener;

        public interface OnTabSelectedListener {
            void onTabSelected(SimpleTab tab);
        }
    }

    /**
     * Same selection logic as LineTabSwitcher, but it marks state through setCheck; the activity
     * uses two instances, for the hot-sale kind and for the maker type.
     */
    public static class CheckTabGroup implements View.OnClickListener {

        private SimpleTab selectedTab;

        public void addTab(SimpleTab tab) {
            tabs.add(tab);
            tab.setOnClickListener(this);
        }

        public void removeTab(SimpleTab tab) {
            tabs.remove(tab);
        }

        @Override
        public void onClick(View v) {
            // Prevents a repeat click on the checked tab from re-firing onTabChecked and its
            // network request.
            if (selectedTab == v) {
                return;
            }
            for (SimpleTab tab : tabs) {
                if (v == tab) {
                    this.selectedTab = tab;
                    tab.setCheck(true);

                    // A view not in the set leaves selectedTab unchanged while unchecking every
                    // tab, and fires no callback.
                    if (listener != null) {
                        listener.onTabChecked(tab);
                    }
                } else {
                    tab.setCheck(false);
                }
            }
        }

        public SimpleTab getSelectedTab() {
            return selectedTab;
        }

        public void setListener(OnTabCheckedListener listener) {
            this.listener = listener;
        }

        private HashSet<SimpleTab> tabs = new HashSet<>();
        private OnTabCheckedListener listener;

        public interface OnTabCheckedListener {
            void onTabChecked(SimpleTab tab);
        }
    }

    /**
     * Tabs are matched later by their text, so the text set here must agree with the strings the
     * listeners compare against.
     */
    private void initTabs() {

        // brand
        SimpleTab brand = (SimpleTab) findViewById(R.id.brand);
        brand.setText(getResources().getString(R.string.hot_brand));
        SimpleTab series = (SimpleTab) findViewById(R.id.series);
        series.setText(getResources().getString(R.string.hot_series));
        brandTabGroup.addTab(brand);
        brandTabGroup.addTab(series);
        // Selecting brand before the listener exists checks it silently, leaving getSelectedTab
        // non-null for onClick's show-more branch without sending a request.
        brandTabGroup.onClick(brand);
        // Compares the tab text with the same string resources used to label the tabs.
        brandTabGroup.setListener(new CheckTabGroup.OnTabCheckedListener() {
            @Override
            public void onTabChecked(SimpleTab tab) {
                if (getResources().getString(R.string.hot_brand).equals(tab.getText())) {
                    loadBrandHotSale();
                } else if (getResources().getString(R.string.hot_series).equals(tab.getText())) {
                    loadSeriesHotSale();
                }
            }
        });

        // failure rank
        SimpleTab domestic = (SimpleTab) findViewById(R.id.domestic);
        domestic.setText("进口");
        SimpleTab joint = (SimpleTab) findViewById(R.id.joint);
        joint.setText("合资");
        SimpleTab venture = (SimpleTab) findViewById(R.id.venture);
        venture.setText("国产");
        regionTabGroup.addTab(domestic);
        regionTabGroup.addTab(joint);
        regionTabGroup.addTab(venture);
        // Joint is preselected silently because loadCarRankData supplies the joint list.
        regionTabGroup.onClick(joint);
        regionTabGroup.setListener(new CheckTabGroup.OnTabCheckedListener() {
            @Override
            public void onTabChecked(SimpleTab tab) {
                // Tab labels map to maker_type values: 进口 to "3", 合资 to "2" and 国产 to "1"; the
                // view ids used for each label are as set just above.
                switch (tab.getText()) {
                    case "进口":
                        // 进口
                        loadFailureRank("3");
                        break;
                    case "合资":
                        // 合资
                        loadFailureRank("2");
                        break;
                    case "国产":
                        // 国产
                        loadFailureRank("1");
                        break;
                }
            }
        });

    }

    /**
     * Shows the cached list for maker_type "1", "2" or "3" when it is non-empty; otherwise it
     * fetches five rows and caches them by type. An empty cached list is fetched again, and the
     * request carries no province, so the caches are keyed by type alone.
     */
    private void loadFailureRank(final String maker_type) {
        // 故障率排行榜
        if ("1".equals(maker_type) && domesticFailureRankList != null && domesticFailureRankList.size() > 0) {
            showFailureRank(domesticFailureRankList);
        } else if ("2".equals(maker_type) && jointFailureRankList != null && jointFailureRankList.size() > 0) {
            showFailureRank(jointFailureRankList);
        } else if ("3".equals(maker_type) && importedFailureRankList != null && importedFailureRankList.size() > 0) {
            showFailureRank(importedFailureRankList);
        } else {
            // 从网络请求数据
            HashMap<String, String> params = new HashMap<String, String>();
            // Must be one of "1", "2" or "3"; handleResult's switch stores and shows nothing for
            // any other value.
            params.put("maker_type", maker_type);
            params.put("rank_length", "5");
            ApiClient.getList(true, ApiClient.BASE_URL, "used_car_rank/failure_rate_rank", params)
                    .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // A failed request empties the visible list but leaves the cached lists as
                    // they were.
                    faultRateList.clear();
                    ((BaseAdapter) faultList.getAdapter()).notifyDataSetChanged();
                }

                @Override
                public void onNext(Object o) {
                    handleResult((com.google.gson.JsonArray) o);
                }

                public void handleResult(com.google.gson.JsonArray jsonElement) {
                    // The same parse runs in each case, and the switch picks which cache field
                    // receives the result.
                    switch (maker_type) {
                        case "1":
                            // 国产
                            com.google.gson.Gson gson1 = new com.google.gson.Gson();
                            Type type = new com.google.gson.reflect.TypeToken<List<CarRankInfo.SeriesFailureRateRankBean>>() {
                            }.getType();
                            domesticFailureRankList = gson1.fromJson(jsonElement, type);
                            showFailureRank(domesticFailureRankList);
                            break;
                        case "2":
                            // 合资
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            Type types = new com.google.gson.reflect.TypeToken<List<CarRankInfo.SeriesFailureRateRankBean>>() {
                            }.getType();
                            jointFailureRankList = gson.fromJson(jsonElement, types);
                            showFailureRank(jointFailureRankList);
                            break;
                        case "3":
                            // 进口
                            com.google.gson.Gson gson3 = new com.google.gson.Gson();
                            Type type3 = new com.google.gson.reflect.TypeToken<List<CarRankInfo.SeriesFailureRateRankBean>>() {
                            }.getType();
                            importedFailureRankList = gson3.fromJson(jsonElement, type3);
                            showFailureRank(importedFailureRankList);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Reuses brandHotSaleList only when it is non-empty and was loaded for the province now in the
     * label; otherwise it requests five brands. For example, with "10" recorded and a new province
     * id "12", it requests and records "12".
     */
    private void loadBrandHotSale() {
        // 品牌热销
        HashMap<String, String> params = new HashMap<String, String>();
        TwoInfo twoInfo = Data.getCityAndProvId(gpsCityText.getText().toString().trim());
        // The label is read again here, so a province picked since the last load makes the ids
        // differ and forces a request.
        if( lastBrandProvId.equals(twoInfo.getMain()) && brandHotSaleList!=null && brandHotSaleList.size()>0){
            showBrandHotSale(brandHotSaleList);
        }else {
            // Recorded before the response arrives, so the cache key is set even if the request
            // fails.
            lastBrandProvId = twoInfo.getMain();
            params.put("prov_id", twoInfo.getMain());
            params.put("rank_length", "5");
            ApiClient.getList(true, ApiClient.BASE_URL, "used_car_rank/hot_brand_sale_rank", params)
                    .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // On failure the hot list is emptied through the adapter; the cached brand
                    // list is not changed.
                    hotSaleAdapter.clearData();
                }

                @Override
                public void onNext(Object o) {
                    handleResult((com.google.gson.JsonArray) o);
                }

                public void handleResult(com.google.gson.JsonArray jsonElement) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    Type type = new com.google.gson.reflect.TypeToken<List<CarRankInfo.BrandHotSaleRankBean>>() {
                    }.getType();
                    brandHotSaleList = gson.fromJson(jsonElement, type);
                    showBrandHotSale(brandHotSaleList);
                }
            });
        }
    }

    /**
     * Same cache-or-fetch flow as loadBrandHotSale, keyed by lastSeriesProvId; since that starts
     * at "-1", the first series tab click always sends a request.
     */
    private void loadSeriesHotSale() {
        // 热销车系
        HashMap<String, String> params = new HashMap<String, String>();
        TwoInfo twoInfo = Data.getCityAndProvId(gpsCityText.getText().toString().trim());
        // A cached empty list does not count as a cache hit and is requested again.
        if( lastSeriesProvId.equals(twoInfo.getMain()) && seriesHotSaleList!=null && seriesHotSaleList.size()>0){
            showSeriesHotSale(seriesHotSaleList);
        }else {
            lastSeriesProvId = twoInfo.getMain();
            params.put("prov_id", twoInfo.getMain());
            params.put("rank_length", "5");
            ApiClient.getList(true, ApiClient.BASE_URL, "used_car_rank/hot_series_sale_rank", params)
                    .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    hotSaleAdapter.clearData();
                }

                @Override
                public void onNext(Object o) {
                    handleResult((com.google.gson.JsonArray) o);
                }

                public void handleResult(com.google.gson.JsonArray jsonElement) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    Type type = new com.google.gson.reflect.TypeToken<List<CarRankInfo.SeriesHotSaleRankBean>>() {
                    }.getType();
                    seriesHotSaleList = gson.fromJson(jsonElement, type);
                    showSeriesHotSale(seriesHotSaleList);
                }
            });
        }
    }

    /**
     * Handles every view registered in bindClickListeners; the three info entries also log an
     * analytics event and open a popup with the explanatory text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.hint_btn:
                loadCarRankData();
                break;

            case R.id.show_more_ll:
                MobclickAgent.onEvent(this, "market_hotlist_more");
                Intent intent = new Intent(this, SellRankActivity.class);
                // After initTabs the selected tab is never null; only the series selection adds
                // the extra, otherwise SellRankActivity gets no data type.
                if (brandTabGroup != null && brandTabGroup.getSelectedTab().getText().toString().equalsIgnoreCase(getResources().getString(R.string.hot_series))) {
                    intent.putExtra("intent_data_type", "hot_sell_car_show_series");
                }
                intent.putExtra("province_name", gpsCityText.getText().toString());
                startActivity(intent);
                break;
            case R.id.ll_location:
                Intent i = new Intent(this, GetProvActivity.class);
                // The picker's result returns through onActivityResult under request code 7000
                // with the name in the "prov" extra.
                i.putExtra("getAll", false);
                startActivityForResult(i, 7000);
                break;
            case R.id.lin_advise:
                MobclickAgent.onEvent(this, "market_feedback");
                // A logged-out user goes through login first, and AdviseActivity opens only after
                // login returns RESULT_OK.
                if (getCar300App().isLoggedIn()) {
                    startActivity(new Intent(this, AdviseActivity.class));
                } else {
                    loginForResult(ADVISE_REQUEST_CODE);
                }
                break;

            case R.id.maintain:
                // 保值率排行榜
                MobclickAgent.onEvent(this, "market_hedge_ratio");
                showInfoPopup("保值率", "保值率是指车辆使用不同年限后的出售价格与车辆购买时新车售价的比值，反映出车辆在固定年限的市场价值。例如，奥迪A6L在1年后的保值率为80%，那么该车购买时新车售价的80%就可以作为1年后的市场指导价。");
                break;

            case R.id.oil:
                // 油耗排行榜
                MobclickAgent.onEvent(this, "market_oil_consumption");
                showInfoPopup("油耗计算说明", "汽车油耗主要受路况、车辆载重、驾驶习惯、温度、风阻等因素影响。综合多方面因素影响，每个车系的百公里油耗会出现一个相对稳定的区间范围，并以此作为油耗排行标准。");
                break;

            case R.id.good:
                // 故障率排行榜
                MobclickAgent.onEvent(this, "market_failure_rate");
                showInfoPopup("故障率", "汽车故障率可以表征汽车发生故障的程度，即把行驶到某一里程后单位时间内发生故障的汽车数和行驶到这一里程尚未发生故障的汽车数的百分比值称为行驶到该里程的瞬时故障率，习惯上称之为汽车故障率。");
                break;
        }
    }

    /**
     * Shows a full-screen popup over the activity, anchored to the province label's window, with a
     * title and body; only the close button dismisses it, since outside touches are turned off.
     */
    void showInfoPopup(String title, String content) {

        View inflate = LayoutInflater.from(this).inflate(R.layout.car_assess_pop_layout, null);
        // MATCH_PARENT in both directions makes the popup cover the whole window.
        final PopupWindow popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // With focus on and outside touches off, the rest of the screen is blocked until close is
        // tapped.
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(gpsCityText, Gravity.TOP, 0, 0);

        TextView titleText = (TextView) inflate.findViewById(com.dranotia.toasty.R.id.title);
        TextView contentText = (TextView) inflate.findViewById(R.id.text);

        titleText.setText(title);
        contentText.setText(content);

        inflate.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Acts only on successful results: it continues to feedback after login, or applies a newly
     * picked province.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled login or picker returns here before anything reads data, which may be null
        // on cancel.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case ADVISE_REQUEST_CODE:
                startActivity(new Intent(this, AdviseActivity.class));
                break;
            case 7000:
                // 选择省份
                String prov = data.getStringExtra("prov");
                if (prov != null) {
                    // The label is updated first because the loaders read it to get the new
                    // prov_id, which then differs from the recorded id and forces a fresh request.
                    updateCityTitles(prov);

                    // 热销车型
                    SimpleTab simpleTab = brandTabGroup.getSelectedTab();
                    // Only the hot-sale list is reloaded for the new province; the tab is matched
                    // by literal text, and the summary, grids and failure lists are left
                    // unchanged.
                    if (simpleTab != null) {
                        if ("热销品牌".equals(simpleTab.getText())) {
                            loadBrandHotSale();
                        } else if ("热销车系".equals(simpleTab.getText())) {
                            loadSeriesHotSale();
                        }
                    }
                }
                break;
        }
    }
}
