/*
 * Shows the rank and opens the matching car list when a row is tapped. onCreate fetches the car
 * levels on a worker thread and posts them to a main-thread Handler, which turns carType into a
 * level id and calls loadRank. loadRank queries the rank endpoint through ApiClient and fills
 * ranks on the main thread, where RankAdapter reads it.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.privetor.activity.FilterCarListActivity;
import com.privetor.activity.NoFragmentActivity;
import com.caltevio.component.NetHintView;
import com.privetor.data.Data;
import com.privetor.data.SubscribeInfo;
import com.privetor.data.TwoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.network.ApiClient;

/**
 * The value-retention rank of one car level in a province (extras "car_type", the level's name,
 * and "province_name"): the series that keep their price best. A row opens the series' cars.
 */
public class PriceMaintenanceRankActivity extends NoFragmentActivity {

    private static final int MSG_LEVELS = 1;

    /**
     * Filled only on the main thread by onNext and read there by RankAdapter and the item
     * listener, so positions agree between them.
     */
    private final List<SeriesRate> ranks = new ArrayList<>();
    private final RankAdapter adapter = new RankAdapter();
    private NetHintView netHintView;
    private View content;
    private String carType;
    private String provinceName;

    /** A series of the rank and the share of its price it keeps, in percent. */
    static class SeriesRate {
        int brand_id;
        String brand_name;
        int series_id;
        String series_name;
        String residual_rate;
    }

    /**
     * Created while the activity is constructed on the main thread, so this no-argument Handler
     * delivers to the main thread's Looper.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LEVELS) {
                // msg.obj is the list returned by dataLoader.loadCarLevel on the worker thread,
                // cast without a check.
                loadRank(levelIdOf((List<TwoInfo>) msg.obj));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oil_consumption_rank);
        carType = getIntent().getStringExtra("car_type");
        provinceName = getIntent().getStringExtra("province_name");
        // A null province_name adds nothing, so the title then starts straight with carType, e.g.
        // SUV保值率排行.
        initTitleBar((provinceName == null ? "" : provinceName) + carType + "保值率排行", R.drawable.left_arrow, 0);
        netHintView = (NetHintView) findViewById(R.id.netHintView);
        content = findViewById(R.id.content);
        ListView list = (ListView) findViewById(R.id.listview);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFilterCarList(ranks.get(position));
            }
        });
        // The loading hint stays until onNext hides it or onError swaps it for the bad-network
        // view.
        netHintView.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(MSG_LEVELS, dataLoader.loadCarLevel()).sendToTarget();
            }
        }).start();
    }

    /**
     * Returns the attach value of the first level whose main equals carType ignoring case, e.g.
     * "suv" matches carType "SUV"; with no match, or with a null carType, the id is empty.
     */
    private String levelIdOf(List<TwoInfo> levels) {
        for (TwoInfo level : levels) {
            if (level.getMain().equalsIgnoreCase(carType)) {
                return level.getAttach();
            }
        }
        return "";
    }

    private void loadRank(String carLevel) {
        HashMap<String, String> params = new HashMap<>();
        params.put("rank_length", "10");
        params.put("car_level", carLevel);
        params.put("prov_id", Data.getProvinceIdByProvinceName(provinceName));
        // subscribeOn io runs the request off the main thread, and observeOn mainThread lets the
        // callbacks touch views.
        ApiClient.getList(true, ApiClient.BASE_URL, "Used_car_rank/price_residual_rate_rank", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<JsonArray>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        netHintView.showBadNetwork();
                        content.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(JsonArray result) {
                        // The TypeToken keeps the List<SeriesRate> element type past erasure; Gson
                        // fills fields by name, so the JSON keys must match brand_id, series_name,
                        // residual_rate and the rest.
                        List<SeriesRate> data = new Gson().fromJson(result, new TypeToken<List<SeriesRate>>() {
                        }.getType());
                        netHintView.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        // Cleared and refilled before notifyDataSetChanged, so each response
                        // replaces the rows rather than appending to them.
                        ranks.clear();
                        ranks.addAll(data);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void openFilterCarList(SeriesRate rate) {
        SubscribeInfo info = new SubscribeInfo();
        // "" + turns the int ids into strings; city and province come from dataLoader's car city,
        // not from the province the rank was queried for.
        info.setBrandId("" + rate.brand_id);
        info.setBrandName("" + rate.brand_name);
        info.setSeriesId("" + rate.series_id);
        info.setSeriesName(rate.series_name);
        TwoInfo provAndCityId = Data.getCityAndProvId(dataLoader.getCarCity());
        info.setCityId("" + provAndCityId.getAttach());
        info.setProvId("" + provAndCityId.getMain());
        Intent intent = new Intent(this, FilterCarListActivity.class);
        intent.putExtra("subscribeInfo", info);
        intent.putExtra("flag", "carRank");
        // The navigation tag is saved before starting, with the same value as the flag extra.
        dataLoader.save(this, "To_FilterCarList_Activity", "carRank");
        startActivity(intent);
    }

    private class RankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ranks.size();
        }

        @Override
        public Object getItem(int position) {
            return ranks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.oil_consumption_rank_listview_item, parent, false);
            }
            SeriesRate rate = ranks.get(position);
            // Rank images are hidden on every row, recycled ones included, and the number is
            // position + 1, so the first row reads 1; a rate of 65.3 shows as 65.3%.
            convertView.findViewById(R.id.ranking_img).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.ranking_tv)).setText(String.valueOf(position + 1));
            ((TextView) convertView.findViewById(R.id.car_series)).setText(rate.series_name);
            ((TextView) convertView.findViewById(R.id.oil_consumption_period)).setText(rate.residual_rate + "%");
            return convertView;
        }
    }
}
