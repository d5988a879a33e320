/*
 * Shows the car series that match filter values passed in as a serializable "map" extra, and opens
 * a series page when one is tapped. onCreate finishes at once if the map is missing. Otherwise
 * loadResults sends a copy of the map to the series filter endpoint on an IO thread and passes the
 * JSON array to handleResult on the main thread. handleResult parses the array into
 * SelectResultInfo rows, fills the list and wires row clicks that route to a series page and log
 * analytics events. onClick handles both the back icon and the reload button.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.toc.helper.router.ActivityRouter;
import com.caltevio.adapter.common.BaseListAdapter;
import com.caltevio.adapter.common.ViewHolder;
import com.caltevio.component.NetHintView;
import com.caltevio.data.SelectResultInfo;
import com.caltevio.network.ApiClient;
import com.caltevio.util.Analytics;
import com.caltevio.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectResultActivity extends BaseActivity {


    /**
     * Filter values from the caller. Besides being sent with the request, its "brand" and
     * "brandName" entries are passed on when a row is tapped.
     */
    HashMap<String, String> params;
    private ListView listView;
    NetHintView netHintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = (HashMap<String, String>) getIntent().getSerializableExtra("map");
        // Without the map there is nothing to query, so the screen closes before any view is set
        // up.
        if (params == null) {
            finish();
        } else {
            setContentView(R.layout.activity_list_error);
            setTitleBar("选车结果", R.drawable.left_arrow, 0);
            listView = (ListView) findViewById(R.id.list);
            netHintView= (NetHintView) findViewById(R.id.net_hint_view);
            // The activity is the reload listener, and its onClick sends R.id.reload back to
            // loadResults.
            netHintView.setBadReloadClick(this);
            loadResults();
            findViewById(R.id.icon1).setOnClickListener(this);
        }
    }

    private void loadResults() {
        netHintView.showLoading();
        //将params中的值封装成Map
        HashMap<String, String> param = new HashMap<>();
        for (Map.Entry<String, String> item : params.entrySet()) {

            param.put(item.getKey(), item.getValue());
        }

        ApiClient.getJsonObservable(true, ApiClient.DEFAULT_SERVER, "util/car_model/model_filter_series_list", param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object resp) {
                        // Items from the observable are untyped here and are cast straight to a
                        // JsonArray.
                        JsonArray json = (JsonArray) resp;

                        handleResult(json);

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error shows the bad-network state, whose reload button calls
                        // loadResults again.
                        netHintView.showBadNetwork();
                    }
                });


    }

    public void handleResult(JsonArray json) {
        // The hint view is hidden as soon as a response arrives, before the rows are parsed.
        netHintView.setVisibility(View.GONE);
        final List<SelectResultInfo> results = JsonUtil.fromJson(json.toString(),
                new TypeToken<List<SelectResultInfo>>() {
                });

        // A null parse result leaves the list untouched. An empty list still gets an adapter,
        // after a toast saying that no models match.
        if (results != null) {
            if (results.size() == 0) {
                showToast("无符合条件车型");
            }

            // Each row shows the series name, a price range written as lowest-highest after a
            // fixed label, and the model count followed by a fixed text. For example, lowest 10.5
            // and highest 15.8 give 10.5-15.8 after the label.
            listView.setAdapter(new BaseListAdapter<SelectResultInfo>(SelectResultActivity.this, results, R.layout.item_select_car_result) {
                @Override
                public void convert(ViewHolder holder, SelectResultInfo selectResultInfo) {
                    ((TextView) holder.getConvertView().findViewById(R.id.name)).setText(selectResultInfo.getSeries_name());
                    ((TextView) holder.getConvertView().findViewById(R.id.price)).setText(getResources().getString(R.string.direct_price) + ": " + selectResultInfo.getLowest_price() + "-" + selectResultInfo.getHighest_price() + "万");
                    ((TextView) holder.getConvertView().findViewById(R.id.item)).setText(selectResultInfo.getCount() + getResources().getString(R.string.type_car_enabled));

                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    // results is the same final list given to the adapter, so pos maps straight to
                    // the tapped row.
                    SelectResultInfo result = results.get(pos);
                    Intent intent = new Intent();
                    // series_id is turned into a string. The brand values come from the original
                    // filter map, not from the row.
                    intent.putExtra("series", String.valueOf(result.getSeries_id()));
                    intent.putExtra("series_name", result.getSeries_name());
                    intent.putExtra("brand", params.get("brand"));
                    intent.putExtra("brandName", params.get("brandName"));
                    intent.putExtra("last_class_name", "HomeFragment");
                    ActivityRouter.open(view.getContext(), intent);
                    // Each tap makes two analytics calls: a tracked event carrying the series
                    // name, and a logged event with a source attribute.
                    Analytics.getInstance().track("", result.getSeries_name(), "新车底价-条件选车-选车结果");
                    String tips = "进入本地新车底价车系页";
                    Analytics.logEvent(tips, "来源", "新车报价选车结果页");
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon1:
                finish();
                break;
            // Reached through the reload button, and retries the same query.
            case R.id.reload:
                loadResults();
        }
    }
}
