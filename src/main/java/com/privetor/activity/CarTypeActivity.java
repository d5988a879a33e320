/*
 * Shows a list of car levels for the user to pick one, highlighting the level passed in through
 * the "select" extra, or a "no level limit" entry when none is passed. onCreate builds the list
 * with an empty backing list and then starts loadCarTypes, whose background thread reads the
 * levels from CacheHelper and posts them to CarTypeHandler. The handler runs on the thread that
 * created the activity, refills the shared carTypes list with the no-limit entry first and
 * refreshes the adapter. Tapping a row returns that TwoInfo under "info" with RESULT_OK and closes
 * the screen.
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
import com.ralrevel.toc.helper.CacheHelper;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CarTypeActivity extends NoFragmentActivity {

    /**
     * Message codes the background thread sends and the handler switches on; the two values only
     * need to differ.
     */
    private static final int MSG_LOAD_FAILED = 0;
    private static final int MSG_CAR_TYPES_LOADED = 5;

    private ListView listView;
    /**
     * Holds the activity through a WeakReference, so a message still queued after the screen
     * closes does not keep the activity reachable.
     */
    private Handler handler = new CarTypeHandler(this);
    /**
     * The adapter and the handler share this one list instance; the handler refills it in place,
     * so reassigning the field would leave the adapter showing a stale list.
     */
    private final List<TwoInfo> carTypes = new ArrayList<>();
    private TwoInfo selectedInfo;

    @Override
    public void onClick(View view) {
        if (view.getId() == com.caltevio.activity.R.id.icon1) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        setTitleBar("选择车辆级别", R.drawable.left_arrow, 0);
        findViewById(com.caltevio.activity.R.id.icon1).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);
        // Falls back to an entry built with the same values as the first row the handler inserts,
        // so the no-limit row can be marked when the caller passes nothing.
        selectedInfo = (TwoInfo) getIntent().getSerializableExtra("select");
        if(selectedInfo==null){
            selectedInfo = new TwoInfo();
            selectedInfo.setMain(getResources().getString(R.string.no_level_limit));
            selectedInfo.setAttach("");
        }
        listView.setAdapter(new AbstractListAdapter<TwoInfo>(this, carTypes, R.layout.new_car_type_item) {

            @Override
            public void convert(ViewHolder helper, TwoInfo info) {
                ImageView image = (ImageView) helper.getView(R.id.image);
                TextView button = (TextView) helper.getView(com.caltevio.activity.R.id.tv_car_type);
                // Rows are rebuilt on every adapter refresh, so each row sets both states: orange
                // text with a visible marker for the selected level, grey text and a hidden marker
                // otherwise.
                if (selectedInfo.equals(info)) {
                    image.setVisibility(View.VISIBLE);
                    button.setTextColor(0xffff6600);
                } else {
                    image.setVisibility(View.INVISIBLE);
                    button.setTextColor(0xff333333);
                }
                button.setText(info.getMain());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row at once, because the screen closes right after this
                // handler.
                view.findViewById(R.id.image).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(com.caltevio.activity.R.id.tv_car_type)).setTextColor(0xffff6600);
                // indexOf returns -1 when the selected level is not in the list, and getChildAt
                // returns null for an index out of range, hence the null check.
                View v = listView.getChildAt(carTypes.indexOf(selectedInfo));
                if (v != null) {
                    v.findViewById(R.id.image).setVisibility(View.INVISIBLE);
                    ((TextView) v.findViewById(com.caltevio.activity.R.id.tv_car_type)).setTextColor(0xff333333);
                }
                Intent intent = new Intent();
                // TwoInfo travels as a Serializable extra, the same way it arrives under "select".
                intent.putExtra("info", (Serializable) carTypes.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }

        });

        loadCarTypes();
    }

    private void loadCarTypes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; both a null and an empty result count as a failure and
                // produce a toast instead of a list.
                List<TwoInfo> carLevels = CacheHelper.getCarLevels();
                if (carLevels != null && !carLevels.isEmpty()) {
                    handler.obtainMessage(MSG_CAR_TYPES_LOADED, carLevels).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_LOAD_FAILED, "获取车辆级别失败").sendToTarget();
                }
            }
        }).start();
    }

    private static class CarTypeHandler extends Handler {
        private WeakReference<CarTypeActivity> activityRef;

        public CarTypeHandler(CarTypeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message when the activity has been collected or is finishing, since its
            // views may no longer be usable.
            CarTypeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_LOAD_FAILED:
                    activity.showToastMessage((String) msg.obj);
                    break;
                case MSG_CAR_TYPES_LOADED:
                    // Clears first so a repeated load does not duplicate rows, then puts the
                    // no-limit entry at position 0 ahead of the loaded levels.
                    activity.carTypes.clear();
                    TwoInfo noLimit = new TwoInfo();
                    noLimit.setMain(activity.getResources().getString(R.string.no_level_limit));
                    noLimit.setAttach("");
                    activity.carTypes.add(0, noLimit);
                    // The unchecked cast holds because loadCarTypes only sends a List of TwoInfo
                    // under this message code.
                    activity.carTypes.addAll((Collection<? extends TwoInfo>) msg.obj);
                    ((BaseAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
                    break;
            }
        }
    }

}
