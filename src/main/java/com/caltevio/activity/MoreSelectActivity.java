/*
 * Lets the user tick several values in a list and returns them to the caller as one
 * comma-separated string. The "title" extra picks the data: the color title loads names from the
 * server, and the fuel-type title copies Constant.bookOilItem. The first item acts as the no-limit
 * choice, and row taps keep it exclusive with the others. The "select" extra pre-ticks rows once
 * data arrives. All selection state lives in each TwoInfo's other field, "check" or "no_check",
 * inside the shared items list.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevio.adapter.base.BaseListAdapter;
import com.caltevio.adapter.base.ViewHolder;
import com.caltevio.data.Constant;
import com.caltevio.data.TwoInfo;
import com.caltevio.network.ApiClient;
import com.caltevio.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreSelectActivity extends BaseActivity {
    /**
     * Backs the adapter directly, so it is cleared and refilled in place rather than replaced, and
     * each change is followed by notifyDataSetChanged.
     */
    private final List<TwoInfo> items = new ArrayList<TwoInfo>();
    private ListView listView;

    /**
     * Comma-separated names from the "select" extra, for example "A,B"; empty, null or the
     * no-limit text means nothing specific was chosen.
     */
    private String selectedValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_source);
        String title = getIntent().getStringExtra("title");
        if(StringUtils.isEmpty(title)){
            finish();
            return;
        }
        initTitleBar(title, R.drawable.left_arrow, 0);
        findViewById(R.id.icon1).setOnClickListener(this);
        findViewById(R.id.bottom).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);
        selectedValues = getIntent().getStringExtra("select");
        // The adapter must exist before either data branch runs, since applySelection casts
        // listView's adapter and refreshes it.
        setupListView();
        // Any other title leaves the list empty.
        switch (title) {
            case "选择颜色": {
                loadCarColors();
                break;
            }
            case "选择燃油类型": {
                items.clear();
                items.addAll(Constant.bookOilItem);
                applySelection();
                break;
            }
        }


    }

    private void setupListView() {
        listView.setAdapter(new BaseListAdapter<TwoInfo>(this, items, R.layout.new_car_type_item) {
            @Override
            public void convert(ViewHolder helper, TwoInfo item) {
                ImageView imageView = (ImageView) helper.getView(R.id.image);
                TextView carType = (TextView) helper.getView(R.id.tv_car_type);
                if ("check".equals(item.getOther())) {
                    imageView.setVisibility(View.VISIBLE);
                    carType.setTextColor(0xffff6600);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    carType.setTextColor(0xff333333);
                }
                carType.setText(item.getMain());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Toggle rules, with index 0 as the no-limit row: ticking it unticks every other
                // row, and ticking any other row unticks index 0. Unticking a row re-ticks index 0
                // when nothing is left ticked. A ticked no-limit row is not unticked by tapping
                // it. Example: with only index 0 ticked, tapping index 2 leaves index 2 ticked and
                // index 0 unticked.
                if ("check".equals(items.get(position).getOther())) {
                    if (!"不限".equals(items.get(position).getMain())) {
                        items.get(position).setOther("no_check");
                        if (!StringUtils.isNotEmpty(getSelectedValuesText())) {//如果全部不选中，就选中“不限”
                            items.get(0).setOther("check");
                        }
                    }
                } else {
                    items.get(position).setOther("check");


                    if ("不限".equals(items.get(position).getMain())) {//选择不限
                        for (int i = 1; i < items.size(); i++) {
                            items.get(i).setOther("no_check");
                        }
                    } else {
                        items.get(0).setOther("no_check");//取消不限选中
                    }
                }
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    private void loadCarColors() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The request runs on the io scheduler and results arrive on the main thread, where items
        // and the list may be touched.
        ApiClient.request(true, ApiClient.API_URL,"util/car/car_color", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the list stays empty and only a toast is shown.
                showToast(getResources().getString(
                                R.string.network_loading_fail));
            }

            @Override
            public void onNext(Object o) {
                // The response is expected to be a JSON array of plain strings, one color name
                // each.
                com.google.gson.JsonArray colorArray = (com.google.gson.JsonArray) o;
                List<TwoInfo> colors = new ArrayList<TwoInfo>();
                for (int i = 0; i < colorArray.size(); i++) {
                    TwoInfo info = new TwoInfo();
                    info.setMain(colorArray.get(i).getAsString());
                    info.setOther("no_check");
                    colors.add(info);
                }
                items.clear();
                TwoInfo no_limit = new TwoInfo();
                no_limit.setMain(getString(R.string.no_limit));
                // The no-limit row's tick state is left to applySelection, which runs right after
                // and sets index 0.
                no_limit.setAttach("");

                items.add(no_limit);
                items.addAll(colors);
                applySelection();
            }
        });
    }

    private void applySelection() {
        String selectVal = selectedValues;
        // Only exact whole-name matches tick a row. Example: "A,B" over [no limit, A, B, C] ticks
        // A and B and unticks the rest; if no name matches, every row ends unticked.
        if (StringUtils.isNotEmpty(selectVal) && !selectVal.equals(getString(R.string.no_limit))) {
            String[] selectArray = selectVal.split(",");
            items.get(0).setOther("no_check");
            for (TwoInfo item : items) {
                item.setOther("no_check");
                for (String sel : selectArray) {
                    if (item.getMain().equals(sel)) {
                        item.setOther("check");
                    }
                }
            }
        } else {
            items.get(0).setOther("check");
            for (int i = 1; i < items.size(); i++) {
                items.get(i).setOther("no_check");
            }

        }
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon1:
                finish();
                break;
            case R.id.bottom:
                Intent intent = new Intent();
                // Sends back the ticked names, or an empty string when nothing is ticked.
                intent.putExtra("selected", getSelectedValuesText());
                setResult(RESULT_OK,intent);
                finish();
                break;

        }
    }

    /**
     * Joins the names of ticked rows in list order with commas and drops the trailing comma.
     * Example: rows A and C ticked gives "A,C".
     */
    private String getSelectedValuesText() {
        StringBuilder value = new StringBuilder("");
        synchronized (items) {
            for (TwoInfo item : items) {
                if ("check".equals(item.getOther())) {
                    value.append(item.getMain()).append(",");
                }
            }
            if (value.length() > 0)
                value.deleteCharAt(value.length() - 1);
        }
        return value.toString();
    }
}
