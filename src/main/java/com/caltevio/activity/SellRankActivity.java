/*
 * Shows two ranked lists for one province, hot brands and hot series, on the two tabs of a pager.
 * onCreate binds the views, builds both list pages, sets the province label from the
 * "province_name" extra or a fixed default, and calls loadRankData. loadRankData zips two requests
 * keyed by the province in the label. It parses both JSON arrays into the rank lists on the IO
 * thread, then hands the new lists to the adapters on the main thread. Picking another province
 * reloads both lists, and tapping a row opens the filtered car list for that brand or series.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltevio.adapter.HotSaleAdapter;
import com.caltevio.adapter.ViewPagerAdapter;
import com.caltevio.component.NetHintView;
import com.privetor.component.UselessViewPager;
import com.caltevio.data.CarRankInfo;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.SubscribeInfo;
import app.network.ApiClient;
import com.privetor.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import com.privetor.activity.FilterCarListActivity;
import com.privetor.activity.GetProvActivity;
import com.privetor.activity.NoFragmentActivity;

public class SellRankActivity extends NoFragmentActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.gps_city)
    TextView prov;
    @BindView(R.id.ll_location)
    LinearLayout llLocation;
    @BindView(R.id.viewpager)
    UselessViewPager viewpager;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.content)
    RelativeLayout content;
    @BindView(R.id.reload)
    TextView reload;
    @BindView(R.id.net_hint_view)
    NetHintView netHintView;
    private ListView seriesListView;
    private ListView brandListView;
    /**
     * Both rank lists are replaced with new lists on each successful load. The click handlers read
     * these fields, so a position refers to the list the adapters were last given.
     */
    private ArrayList<CarRankInfo.SeriesHotSaleRankBean> seriesRanks = new ArrayList<>();
    private ArrayList<CarRankInfo.BrandHotSaleRankBean> brandRanks = new ArrayList<>();
    private HotSaleAdapter brandAdapter;
    private HotSaleAdapter seriesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_rank);
        ButterKnife.bind(this);
        initTitle();
        initViewPager();
        String province_name = getIntent().getStringExtra("province_name");
        if (AppUtils.isEmpty(province_name)) {
            prov.setText("江苏");
        } else {
            prov.setText(province_name);
        }

        content.setVisibility(View.GONE);
        netHintView.setVisibility(View.GONE);
        loadRankData();
    }

    private void initViewPager() {
        ArrayList<View> mlist = new ArrayList<>();
        brandListView = new ListView(this);
        brandListView.setVerticalScrollBarEnabled(false);
        seriesListView = new ListView(this);
        seriesListView.setVerticalScrollBarEnabled(false);
        brandAdapter = new HotSaleAdapter(this);
        // Brands are always set with 0 and series with 1, both here and in loadRankData.
        brandAdapter.setData(brandRanks, 0);
        seriesAdapter = new HotSaleAdapter(this);
        seriesAdapter.setData(seriesRanks, 1);
        brandListView.setAdapter(brandAdapter);
        seriesListView.setAdapter(seriesAdapter);
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A brand row carries only the brand id and name, so the filter list opens
                // narrowed to that brand.
                CarRankInfo.BrandHotSaleRankBean bean = brandRanks.get(position);
                SubscribeInfo subscribeInfo = new SubscribeInfo();
                subscribeInfo.setBrandId(bean.getBrand_id() + "");
                subscribeInfo.setBrandName(bean.getBrand_name() + "");
                openFilterList(subscribeInfo);
            }
        });
        seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A series row also sets the series id and name, so the filter list opens on that
                // series.
                CarRankInfo.SeriesHotSaleRankBean bean = seriesRanks.get(position);
                SubscribeInfo subscribeInfo = new SubscribeInfo();
                subscribeInfo.setBrandId(bean.getBrand_id() + "");
                subscribeInfo.setBrandName(bean.getBrand_name() + "");
                subscribeInfo.setSeriesId(bean.getSeries_id() + "");
                subscribeInfo.setSeriesName(bean.getSeries_name());
                openFilterList(subscribeInfo);
            }
        });
        mlist.add(brandListView);
        mlist.add(seriesListView);
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(mlist);
        // The titles follow the order of mlist: brands on the first tab and series on the second.
        pagerAdapter.setTitles(Arrays.asList(getResources().getString(R.string.hot_brand), getResources().getString(R.string.hot_series)));
        viewpager.setAdapter(pagerAdapter);
        tabLayout.setBackgroundColor(Color.WHITE);
        tabLayout.setupWithViewPager(viewpager);
        String intent_data_type=getIntent().getStringExtra("intent_data_type");
        // The "hot_sell_car_show_series" extra, compared ignoring case, makes the screen open on
        // the series tab at index 1.
        if(intent_data_type!=null && intent_data_type.equalsIgnoreCase("hot_sell_car_show_series")) {
            tabLayout.getTabAt(1).select();
        }
    }

    private void openFilterList(SubscribeInfo subscribeInfo) {
        // The city and province sent to the filter list come from the stored car city, not from
        // the province shown on this screen.
        int cityId=Data.getCityID(dataLoader.getCarCity());
        subscribeInfo.setCityId(cityId+"");
        subscribeInfo.setProvId(Data.getCityProvinceID(cityId)+"");
        Intent intent = new Intent(this, FilterCarListActivity.class);
        intent.putExtra("subscribeInfo", subscribeInfo);
        intent.putExtra("flag", "carRank");
        // This also saves "carRank" under the "To_FilterCarList_Activity" key, the same value sent
        // as the "flag" extra.
        DataLoader.getInstance(SellRankActivity.this).save(SellRankActivity.this, "To_FilterCarList_Activity", "carRank");
        startActivity(intent);
    }

    private void initTitle() {
        title.setText("热销排行榜");
    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }

    @OnClick(R.id.ll_location)
    public void selectProvince() {
        Intent intent = new Intent(this, GetProvActivity.class);
        intent.putExtra("getAll", false);
        // Request code 7000 is the one onActivityResult checks for the picker's answer.
        startActivityForResult(intent, 7000);
    }

    @OnClick(R.id.reload)
    public void reload() {
        loadRankData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled picker leaves the province and the lists as they were.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 7000:
                String prov = data.getStringExtra("prov");
                // A null "prov" is ignored. Otherwise the label is updated before reloading,
                // because both requests read the province from the label.
                if (prov != null) {
                    this.prov.setText(prov);
                    loadRankData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 车系热销模型
     *
     */
    private Observable<JsonArray> buildSeriesRankRequest() {
        HashMap<String, String> map = new HashMap<>();
        // Both rank requests ask for the top 10 entries and send the province id looked up from
        // the label text, so the label and the data match.
        map.put("rank_length", "10");
        map.put("prov_id", Data.getProvinceIdByProvinceName(prov.getText().toString()));
        return ApiClient.getJsonObservable(true, ApiClient.DEFAULT_SERVER, "Used_car_rank/hot_series_sale_rank", map);
    }

    /**
     * 品牌热销模型
     *
     */
    private Observable<JsonArray> buildBrandRankRequest() {
        HashMap<String, String> map = new HashMap<>();
        map.put("rank_length", "10");
        map.put("prov_id", Data.getProvinceIdByProvinceName(prov.getText().toString()));
        return ApiClient.getJsonObservable(true, ApiClient.DEFAULT_SERVER, "Used_car_rank/hot_brand_sale_rank", map);
    }

    private void loadRankData() {
        netHintView.showLoading();
        // zip waits for both responses and emits once. If either request fails, onError runs and
        // neither list field is replaced.
        Observable.zip(buildBrandRankRequest(), buildSeriesRankRequest(),
                new Func2<JsonArray, JsonArray, Object>() {
                    @Override
                    public Object call(JsonArray brandJson, JsonArray seriesJson) {
                        // Parsing runs on the IO thread and writes the fields directly. Only the
                        // emission matters, and onNext ignores the returned object.
                        seriesRanks = new Gson().fromJson(seriesJson, new TypeToken<List<CarRankInfo.SeriesHotSaleRankBean>>() {
                        }.getType());
                        brandRanks = new Gson().fromJson(brandJson, new TypeToken<List<CarRankInfo.BrandHotSaleRankBean>>() {
                        }.getType());
                        return "";
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // reload() (R.id.reload) runs loadRankData again from this state.
                        netHintView.showBadNetwork();
                        content.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Object o) {
                        // The content stays hidden until the first successful load; each success
                        // shows it and rebinds both adapters.
                        netHintView.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        // The adapters must be given the new lists, because the load replaced the
                        // fields instead of filling the old lists.
                        brandAdapter.setData(brandRanks, 0);
                        brandAdapter.notifyDataSetChanged();
                        seriesAdapter.setData(seriesRanks, 1);
                        seriesAdapter.notifyDataSetChanged();
                    }
                });
    }

}
