/*
 * Lets the user pick one or more source platforms, with a leading "no limit" entry that excludes
 * the others, and returns the pick as a TwoInfo. The list loads on a background thread, and
 * SourceHandler applies it on the main thread. It marks entries using the comma-separated names
 * from the incoming "select" extra. Each entry's "other" field holds "check" or "no_check" and is
 * the only selection state. The item click listener and buildSelection both use it, and the bottom
 * button returns buildSelection's result.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevio.adapter.common.BaseListAdapter;
import com.caltevio.adapter.common.ViewHolder;
import com.caltevio.data.RestResult;
import com.caltevio.data.TwoInfo;
import com.caltevio.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CarSourceActivity extends BaseActivity {

    private static final int MSG_SUCCESS = 1;
    private static final int MSG_ERROR = 0;
    /**
     * The handler is created with the activity, so its messages are handled on the main thread.
     */
    private Handler handler = new SourceHandler(this);
    private TwoInfo selectedSource;
    private final List<TwoInfo> sourceList = new ArrayList<>();

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_source);
        initHeader("选择平台", R.drawable.left_arrow, 0);
        findViewById(R.id.left_image).setOnClickListener(this);
        findViewById(R.id.bottom).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);
        selectedSource = (TwoInfo) getIntent().getSerializableExtra("select");
        // With no incoming selection the screen starts as "no limit", with an empty attach value.
        if (selectedSource == null) {
            selectedSource = new TwoInfo();
            selectedSource.setMain(getString(R.string.no_source_limit));
            selectedSource.setAttach("");
        }
        listView.setAdapter(new BaseListAdapter<TwoInfo>(this, sourceList, R.layout.new_car_type_item) {
            @Override
            public void convert(ViewHolder holder, TwoInfo item) {
                ImageView imageView = (ImageView) holder.getView(R.id.image);
                TextView textView = (TextView) holder.getView(R.id.tv_car_type);
                // Checked rows show the mark image and orange text; unchecked rows keep their
                // space but hide the image.
                if ("check".equals(item.getOther())) {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setTextColor(0xffff6600);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    textView.setTextColor(0xff333333);
                }
                textView.setText(item.getMain());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a checked platform unchecks it, while tapping a checked "no limit" row
                // does nothing. If that leaves the joined attach values empty, "no limit" at index
                // 0 is checked again, so the list does not end up with nothing selected.
                if ("check".equals(sourceList.get(position).getOther())) {
                    if (!getString(R.string.no_source_limit).equals(sourceList.get(position).getMain())) {
                        sourceList.get(position).setOther("no_check");
                        if (!StringUtils.isNotEmpty(buildSelection().getAttach())) {
                            sourceList.get(0).setOther("check");
                        }
                    }
                } else {
                    // Checking "no limit" unchecks every entry from index 1 on. Checking a
                    // platform unchecks index 0. This relies on the handler placing "no limit"
                    // first.
                    sourceList.get(position).setOther("check");
                    if (getString(R.string.no_source_limit).equals(sourceList.get(position).getMain())) {
                        for (int i = 1; i < sourceList.size(); i++) {
                            sourceList.get(i).setOther("no_check");
                        }
                    } else {
                        sourceList.get(0).setOther("no_check");
                    }
                }
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });

        loadSources();
    }

    private void loadSources() {
        // network.loadCarSource runs off the main thread. Its data or error message is posted to
        // the handler, because only the main thread may update the list and adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult result = network.loadCarSource();
                if (result.isSuccess()) {
                    handler.obtainMessage(MSG_SUCCESS, result.getData()).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_ERROR, result.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                finish();
                break;
            case R.id.bottom:
                Intent intent = new Intent();
                intent.putExtra("info", buildSelection());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Joins main and attach of the checked entries, each followed by a comma, then trims the last
     * comma. For example, checked A (attach 1) and B (attach 2) give main "A,B" and attach "1,2".
     * When only "no limit" is checked, main equals its label and attach is cleared to "".
     */
    private TwoInfo buildSelection() {
        TwoInfo twoInfo = new TwoInfo();
        StringBuilder main = new StringBuilder("");
        StringBuilder attach = new StringBuilder("");
        for (TwoInfo one : sourceList) {
            if ("check".equals(one.getOther())) {
                main.append(one.getMain()).append(",");
                attach.append(one.getAttach()).append(",");
            }
        }
        if (main.length() > 0) {
            main.deleteCharAt(main.length() - 1);
            attach.deleteCharAt(attach.length() - 1);
        }
        if (getString(R.string.no_source_limit).equals(main.toString())) {
            attach = new StringBuilder("");
        }
        twoInfo.setMain(main.toString());
        twoInfo.setAttach(attach.toString());
        return twoInfo;
    }

    /**
     * Static with a weak reference, so a queued message does not hold the activity. Messages
     * arriving after the activity is gone or finishing are dropped.
     */
    private static class SourceHandler extends Handler {
        private WeakReference<CarSourceActivity> activityRef;

        public SourceHandler(CarSourceActivity activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CarSourceActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_ERROR: // 失败
                    activity.showToast((String) msg.obj);
                    break;
                case MSG_SUCCESS: // 成功
                    // Replaces the list contents with the loaded platforms. A fresh "no limit"
                    // entry is inserted at index 0 after the marking, which is the index the click
                    // listener relies on.
                    activity.sourceList.clear();
                    activity.sourceList.addAll((Collection<? extends TwoInfo>) msg.obj);
                    TwoInfo allSources = new TwoInfo();
                    allSources.setMain(activity.getString(R.string.no_source_limit));
                    allSources.setAttach("");
                    String selectStr = activity.selectedSource.getMain();
                    // When the previous selection names real platforms, each loaded entry is
                    // checked if its main equals one of the comma-split names. For example, "A,C"
                    // checks A and C and leaves "no limit" unchecked. Otherwise only "no limit" is
                    // checked.
                    if (StringUtils.isNotEmpty(selectStr) && !selectStr.equals(activity.getString(R.string.no_source_limit))) {
                        String[] selects = selectStr.split(",");
                        allSources.setOther("no_check");
                        for (TwoInfo one : activity.sourceList) {
                            one.setOther("no_check");
                            for (String select : selects) {
                                if (one.getMain().equals(select)) {
                                    one.setOther("check");
                                }
                            }
                        }
                    } else {
                        allSources.setOther("check");
                        for (TwoInfo one : activity.sourceList) {
                            one.setOther("no_check");
                        }
                    }
                    activity.sourceList.add(0, allSources);
                    ((BaseAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
                    break;
            }
        }
    }
}
