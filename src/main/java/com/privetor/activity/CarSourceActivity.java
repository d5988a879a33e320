/*
 * Shows a multi-select list of car source platforms, with a "no limit" row at the top that
 * excludes all the others, and returns the chosen platforms to the caller. Sources load on a
 * background thread and reach SourceHandler on the main thread, which marks rows from the
 * selection passed in. Each row's checked state is held in its other field as "check" or
 * "no_check"; the list adapter, the click handler and buildSelectedSource all read it.
 */
package com.privetor.activity;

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

import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.ViewHolder;
import com.privetor.data.TwoInfo;
import com.privetor.util.AppUtils;
import com.ralrevel.toc.helper.CacheHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 车源平台
 *
 */
public class CarSourceActivity extends NoFragmentActivity {

    private static final int MSG_ERROR = 0;
    private static final int MSG_SUCCESS = 1;

    private ListView listView;
    /**
     * Created while the activity is constructed on the main thread, so its messages run on the
     * main thread and may touch views.
     */
    private Handler handler = new SourceHandler(this);

    private TwoInfo selectedInfo;
    private final List<TwoInfo> sourceList = new ArrayList<>();

    private static class SourceHandler extends Handler {
        /**
         * The weak reference lets a closed activity be freed while a message is still pending;
         * messages for an activity that is gone or finishing are ignored.
         */
        private WeakReference<CarSourceActivity> activityRef;

        public SourceHandler(CarSourceActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CarSourceActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case MSG_SUCCESS:
                    // Replaces the list with the loaded sources and builds a synthetic "no limit"
                    // row with an empty attach value.
                    activity.sourceList.clear();
                    activity.sourceList.addAll((Collection<TwoInfo>) msg.obj);

                    TwoInfo tmpInfo = new TwoInfo();
                    tmpInfo.setMain(activity.getString(R.string.no_source_limit));
                    tmpInfo.setAttach("");

                    String selectedSource = activity.selectedInfo.getMain();
                    // Example: a selected main of "A,C" checks rows A and C and unchecks "no
                    // limit"; an empty main or the "no limit" label checks only that row.
                    if (AppUtils.isNotEmpty(selectedSource) && !selectedSource.equals(activity.getString(R.string.no_source_limit))) {
                        String[] selectArr = selectedSource.split(",");
                        tmpInfo.setOther("no_check");
                        for (TwoInfo info : activity.sourceList) {
                            info.setOther("no_check");
                            for (String source : selectArr) {
                                if (info.getMain().equals(source)) {
                                    info.setOther("check");
                                }
                            }
                        }
                    } else {
                        tmpInfo.setOther("check");
                        for (TwoInfo info : activity.sourceList) {
                            info.setOther("no_check");
                        }
                    }

                    // "No limit" goes to index 0, which the item click handler relies on.
                    activity.sourceList.add(0, tmpInfo);

                    ((BaseAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
                    break;
                case MSG_ERROR:
                    activity.showError((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Joins the main and attach values of every checked row with commas and drops the trailing
     * comma. Example: checked A with attach "1" and C with attach "3" give "A,C" and "1,3". When
     * only "no limit" is checked, main is its label and attach is forced empty.
     */
    private TwoInfo buildSelectedSource() {
        TwoInfo result = new TwoInfo();
        StringBuilder main = new StringBuilder("");
        StringBuilder attach = new StringBuilder("");
        for (TwoInfo info : sourceList) {
            if ("check".equals(info.getOther())) {
                main.append(info.getMain()).append(",");
                attach.append(info.getAttach()).append(",");
            }
        }
        if (main.length() > 0) {
            main.deleteCharAt(main.length() - 1);
            attach.deleteCharAt(attach.length() - 1);
        }

        if (getString(R.string.no_source_limit).equals(main.toString())) {
            attach = new StringBuilder("");
        }
        result.setMain(main.toString());
        result.setAttach(attach.toString());

        return result;
    }

    private void loadSources() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on the worker thread; a null or empty result posts an error message instead
                // of the list.
                List<TwoInfo> sourceList = CacheHelper.getCarSources();
                if (sourceList == null || sourceList.isEmpty()) {
                    handler.obtainMessage(MSG_ERROR, "获取车辆来源失败").sendToTarget();
                } else {
                    handler.obtainMessage(MSG_SUCCESS, sourceList).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_source);
        setTitleBar("选择平台", R.drawable.left_arrow, 0);

        findViewById(com.caltevio.activity.R.id.icon1).setOnClickListener(this);
        findViewById(com.ralrevel.gdmm.R.id.bottom).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list);
        // Without a "select" extra the screen starts with "no limit" selected.
        selectedInfo = (TwoInfo) getIntent().getSerializableExtra("select");
        if (selectedInfo == null) {
            selectedInfo = new TwoInfo();
            selectedInfo.setMain(getString(R.string.no_source_limit));
            selectedInfo.setAttach("");
        }
        listView.setAdapter(new AbstractListAdapter<TwoInfo>(this, sourceList, R.layout.new_car_type_item) {

            @Override
            public void convert(ViewHolder holder, TwoInfo info) {
                ImageView image = (ImageView) holder.getView(R.id.image);
                TextView carType = (TextView) holder.getView(com.caltevio.activity.R.id.tv_car_type);
                if ("check".equals(info.getOther())) {
                    image.setVisibility(View.VISIBLE);
                    carType.setTextColor(0xffff6600);
                } else {
                    image.setVisibility(View.INVISIBLE);
                    carType.setTextColor(0xff333333);
                }
                carType.setText(info.getMain());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a checked row unchecks it, except the "no limit" row, which stays
                // checked; if no checked row then gives an attach value, "no limit" is checked
                // again. Checking "no limit" unchecks every other row, and checking any other row
                // unchecks "no limit".
                if ("check".equals(sourceList.get(position).getOther())) {
                    if (!getString(R.string.no_source_limit).equals(sourceList.get(position)
                            .getMain())) {
                        sourceList.get(position).setOther("no_check");
                        if (!AppUtils.isNotEmpty(buildSelectedSource().getAttach())) {
                            sourceList.get(0).setOther("check");
                        }
                    }
                } else {
                    sourceList.get(position).setOther("check");
                    if (getString(R.string.no_source_limit).equals(sourceList.get(position)
                            .getMain())) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.caltevio.activity.R.id.icon1:
                finish();
                break;
            case com.ralrevel.gdmm.R.id.bottom:
                Intent i = new Intent();
                // Returns the built selection under "info" and closes.
                i.putExtra("info", buildSelectedSource());
                setResult(RESULT_OK, i);
                finish();
                break;
            default:
                break;
        }
    }

}
