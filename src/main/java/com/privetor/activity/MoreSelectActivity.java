/*
 * Shows a list of options, either colors or fuel types depending on the "title" extra, lets the
 * user tick several, and returns the ticked names joined by commas as the "selected" result. The
 * adapter and the click handler share data4list, where each row's "other" field holds "check" or
 * "no_check"; clicks flip those marks and then call notifyDataSetChanged. Row 0 is treated as the
 * 不限 (no-limit) row, and taps keep it from being checked together with any other row. setupList
 * must run before applySelection, which refreshes the adapter that setupList installs.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.ViewHolder;
import com.privetor.data.Constant;
import com.privetor.data.TwoInfo;
import com.privetor.util.AppUtils;
import com.ralrevel.toc.helper.CacheHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;
public class MoreSelectActivity extends NoFragmentActivity {

    /**
     * Backs the adapter directly, so a change to a row's mark shows only after
     * notifyDataSetChanged.
     */
    private final List<TwoInfo> data4list = new ArrayList<>();
    private ListView listView;
    /**
     * Comma-separated names from the "select" extra, which applySelection uses to pre-check rows
     * once the options are in the list.
     */
    private String initialSelection;

    @Override
    public void onClick(View v) {
        // The back icon finishes without setting a result, so the caller sees RESULT_CANCELED; the
        // bottom button returns the current picks with RESULT_OK.
        switch (v.getId()) {
            case com.caltevio.activity.R.id.icon1:
                finish();
                break;
            case com.ralrevel.gdmm.R.id.bottom:
                Intent intent = new Intent();
                intent.putExtra("selected", getCheckedValues());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_source);
        final String title = getIntent().getStringExtra("title");
        // A blank title matches no option set, so the screen closes at once.
        if (AppUtils.isBlank(title)) { finish(); return; }
        setTitleBar(title, R.drawable.left_arrow, 0);
        findViewById(com.caltevio.activity.R.id.icon1).setOnClickListener(this);
        findViewById(com.ralrevel.gdmm.R.id.bottom).setOnClickListener(this);
        listView = findViewById(R.id.list);
        initialSelection = getIntent().getStringExtra("select");
        setupList();
        // Only these two titles load data; any other title leaves the list empty. Colors arrive
        // asynchronously through loadOptions, while fuel types are copied here synchronously, and
        // both paths end in applySelection.
        switch (title) {
            case "选择颜色":
                loadOptions();
                break;
            case "选择燃油类型":
                data4list.clear();
                data4list.addAll(Constant.bookOilItem);
                applySelection();
                break;
        }
    }

    private void setupList() {
        listView.setAdapter(new AbstractListAdapter<TwoInfo>(this, data4list,
                R.layout.new_car_type_item) {
            @Override
            public void convert(ViewHolder holder, TwoInfo item) {
                ImageView image = (ImageView) holder.getView(R.id.image);
                TextView textView = (TextView) holder.getView(com.caltevio.activity.R.id.tv_car_type);
                // Checked rows show the tick image and a different text color; unchecked rows use
                // INVISIBLE rather than GONE, so the image keeps its space and the text stays
                // aligned.
                if ("check".equals(item.getOther())) {
                    image.setVisibility(View.VISIBLE);
                    textView.setTextColor(0xFFFF6600);
                } else {
                    image.setVisibility(View.INVISIBLE);
                    textView.setTextColor(0xFF333333);
                }
                textView.setText(item.getMain());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a checked 不限 row does nothing, so the no-limit choice is cleared only by
                // picking another row. Unchecking any other row so that nothing is left checked
                // falls back to row 0: with rows [不限, 红, 黑] and only 红 checked, tapping 红 clears
                // it, getCheckedValues returns "", and row 0 is checked again.
                if ("check".equals(data4list.get(position).getOther())) {
                    if (!"不限".equals(data4list.get(position).getMain())) {
                        data4list.get(position).setOther("no_check");
                        String ids = getCheckedValues();
                        if (!AppUtils.isNotEmpty(ids)) {
                            data4list.get(0).setOther("check");
                        }
                    }
                } else {
                    // Checking 不限 clears rows 1 onward, and checking any other row clears row 0,
                    // so a tap never leaves both kinds checked.
                    data4list.get(position).setOther("check");
                    if ("不限".equals(data4list.get(position).getMain())) {
                        for (int i = 1; i < data4list.size(); i++) {
                            data4list.get(i).setOther("no_check");
                        }
                    } else {
                        data4list.get(0).setOther("no_check");
                    }
                }
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    /**
     * Joins the names of checked rows in list order and drops the trailing comma, e.g. 红 and 黑
     * checked gives "红,黑"; with nothing checked it returns "".
     */
    private String getCheckedValues() {
        final StringBuilder sb = new StringBuilder("");
        synchronized (data4list) {
            for (TwoInfo item : data4list) {
                if ("check".equals(item.getOther())) {
                    sb.append(item.getMain()).append(",");
                }
            }
            if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Marks rows from initialSelection. Empty input, or the no-limit text, checks only row 0.
     * Otherwise each
     * row whose name equals one of the comma-separated tokens is checked, so "A,B" checks rows A
     * and B. Matching is exact, with no trimming.
     */
    private void applySelection() {
        String ids = initialSelection;
        if (!AppUtils.isNotEmpty(ids) || ids.equals(getString(R.string.no_limit))) {
            data4list.get(0).setOther("check");
            for (int i = 1; i < data4list.size(); i++) {
                data4list.get(i).setOther("no_check");
            }
        } else {
            String[] ids_array = ids.split(",");
            data4list.get(0).setOther("no_check");
            // Row 0 is reset in this loop too, so it ends checked only if its own name is among
            // the tokens.
            for (final TwoInfo twoInfo : data4list) {
                twoInfo.setOther("no_check");
                for (String s : ids_array) {
                    if (twoInfo.getMain().equals(s)) {
                        twoInfo.setOther("check");
                    }
                }
            }
        }
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    private void loadOptions() {
        // Reads the cached colors on an IO thread and handles the result on the main thread, where
        // data4list and the adapter can be changed.
        Observable.<List<TwoInfo>>create(subscriber -> {
            subscriber.onNext(CacheHelper.getCarColors());
        }).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    data4list.clear();
                    // Prepends a 不限 row with an empty attach value, so row 0 is the no-limit entry
                    // that the click handler and applySelection expect.
                    TwoInfo twoInfo = new TwoInfo();
                    twoInfo.setMain(getString(R.string.no_limit));
                    twoInfo.setAttach("");
                    data4list.add(twoInfo);
                    data4list.addAll(result);
                    applySelection();
                }, throwable -> {
                    // On error the list keeps what it held before, and only a loading-failure
                    // message is shown.
                    showError(getResources().getString(R.string.network_loading_fail));
                });
    }
}
