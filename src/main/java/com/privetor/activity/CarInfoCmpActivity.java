/*
 * Shows a side-by-side comparison of the cars whose ids and info come in the launching intent,
 * loading the comparison on a worker thread and handing the result back to the UI through
 * messageHandler. A successful load rebuilds one header column per car, installs a CarCmpAdapter
 * on the expandable list with every category expanded, and keeps the floating category label in
 * step with the group at the top of the list. Deleting a column drops the same index from carIds
 * and carInfos, rejoins the ids and reloads; the difference switch reloads with diffMode "1" or
 * "0". Horizontal scroll views registered in scrollViews are held at one offset by
 * ScrollSyncListener, and orientation changes swap the portrait header for the rotate-back layout
 * and fullscreen.
 */
package com.privetor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.privetor.adapter.CarCmpAdapter;
import com.privetor.component.DrawableTextView;
import com.caltevio.component.ScrollListener;
import com.caltevio.component.NetHintView;
import com.caltevio.component.ObservableHorizontalScrollView;
import com.privetor.data.CarCmpInfo;
import com.privetor.data.CarInfo;
import com.privetor.data.RestResult;
import com.privetor.data.SingleCarCmpInfo;
import com.privetor.util.AppUtils;
import com.privetor.util.EventTracker;
import com.privetor.util.JsonUtil;
import com.privetor.util.SpUtils;
import com.privetor.util.ThreadUtils;
import com.privetor.util.UiUtils;
import com.privetor.application.Car300Application;

import app.net.HttpClient;
import app.net.StringCallback;
import app.network.ApiClient;
import app.phone.PhoneRevealHelper;
import app.extensions.ViewExtKt;
import app.ui.misc.AutoRotateListener;
import analytics.Track;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the shared click listener for the landscape button, the rotate-back button and the
 * reload action of netHintView, all dispatched in onClick.
 */
public class CarInfoCmpActivity extends NoFragmentActivity {
    /**
     * Message codes posted from the loadCompareData worker to messageHandler: MSG_ERROR carries
     * the error message, MSG_SUCCESS carries the loaded comparison data.
     */
    private static final int MSG_ERROR = 0;
    private static final int MSG_SUCCESS = 2;
    NetHintView netHintView;
    private DrawableTextView turnButton;
    private TextView rightButtonText;
    private TextView categoryText;
    private View indicatorLayout;
    private ExpandableListView groupListView;
    private View turnLayout;
    private AutoRotateListener orientationDetector;
    private View headerView;
    private LinearLayout headerContainer;
    /**
     * Group index last written into categoryText; it starts at 0, so the success handler sets the
     * first category's text itself instead of waiting for a scroll.
     */
    private int currentGroup;
    private CarCmpAdapter adapter;
    private CarCmpInfo carCmpInfo;
    /**
     * Every registered view is scrolled to match whichever one the user moves; onCreate registers
     * the header scroll view.
     */
    private List<ObservableHorizontalScrollView> scrollViews = new ArrayList<>();
    /**
     * Created with the no-argument Handler constructor, so it runs on the thread that built the
     * activity and lets the worker in loadCompareData touch views safely.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the activity starts finishing are dropped so views being
            // torn down are not updated.
            if (isFinishing()) return;
            switch (msg.what) {
                case MSG_ERROR:
                    netHintView.showBadView();
                    break;
                case MSG_SUCCESS:
                    netHintView.setVisibility(View.GONE);
                    carCmpInfo = (CarCmpInfo) msg.obj;
                    refreshHeaders();
                    adapter = new CarCmpAdapter(CarInfoCmpActivity.this, carCmpInfo);
                    groupListView.setAdapter(adapter);
                    // Expands every category so all rows are visible at once; the adapter must
                    // already be set or there are no groups to expand.
                    for (int i = 0; i < carCmpInfo.getCategoryList().size(); i++) {
                        groupListView.expandGroup(i);
                    }
                    indicatorLayout.setVisibility(View.VISIBLE);
                    // Reads the first category unconditionally, so the success path needs at least
                    // one category in the list.
                    categoryText.setText(carCmpInfo.getCategoryList().get(0));
                    // Each expandGroup above fires the expand listener, which selects that group
                    // and leaves the list at the last one; this brings it back to the top.
                    groupListView.setSelectedGroup(0);
                    break;
            }
        }
    };
    private List<String> carIds;
    private List<CarInfo> carInfos;
    private String carIdsString;
    /**
     * Sent to getCarCmpResult on every load; the switch sets "1" when checked and "0" when
     * unchecked.
     */
    private String diffMode = "0";
    /**
     * Last horizontal offsets recorded by ScrollSyncListener.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Set by a delete click and cleared by the worker on every exit path of loadCompareData, so a
     * second delete is ignored until the reload finishes.
     */
    private boolean requesting = false;

    /**
     * Builds the comma-separated id string sent with the request, e.g. ids "11", "22", "33" give
     * "11,22,33"; a null or empty list returns early and leaves the previous carIdsString in
     * place.
     */
    private void joinCarIds() {
        if (carIds == null || carIds.size() == 0) return;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < carIds.size(); i++) {
            builder.append(carIds.get(i));
            if (i != carIds.size() - 1) builder.append(",");
        }
        carIdsString = builder.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.caltevio.activity.R.id.tv_right:
                EventTracker.trackSimpleEvent("点击横屏按钮", "来源", "二手车车型配置对比");
                // The landscape layout itself is applied in onConfigurationChanged when the new
                // orientation is reported.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.dt_turn:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case com.caltevio.activity.R.id.reload:
                loadCompareData(diffMode);// 重新加载
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait are handled; any other orientation value leaves the layout
        // as it is.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                headerView.setVisibility(View.GONE);
                turnLayout.setVisibility(View.VISIBLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
                // Headers are rebuilt on each switch because the container is cleared and
                // repopulated from carCmpInfo.
                refreshHeaders();//重新加载Header数据
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                headerView.setVisibility(View.VISIBLE);
                turnLayout.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                refreshHeaders();//重新加载Header数据
                break;
        }
    }

    /**
     * Returns before clearing when there is no data, so existing headers stay on screen; otherwise
     * each car gets a 128dp column, e.g. three cars make a 384dp row.
     */
    private void refreshHeaders() {
        if (carCmpInfo == null) return;
        List<SingleCarCmpInfo> carInfos = carCmpInfo.getCarInfos();
        if (carInfos == null || carInfos.isEmpty()) return;
        int size = carInfos.size();
        headerContainer.removeAllViews();
        for (int i = 0; i < size; i++) {
            SingleCarCmpInfo info = carInfos.get(i);
            // Inflated without a parent; the width and height come from the layout params passed
            // to addView.
            View itemView = getLayoutInflater().inflate(R.layout.car_cmp_header, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dipToPx(this, 128.0F), ViewGroup.LayoutParams.MATCH_PARENT);
            headerContainer.addView(itemView, params);
            ViewExtKt.loadImage((ImageView) itemView.findViewById(com.caltevio.activity.R.id.iv_img), info.getImgUrl());
            // The total count is passed along so bindHeader can decide whether a delete button is
            // shown.
            bindHeader(size, i, info, itemView);
        }
    }

    private void bindHeader(int count, int position, final SingleCarCmpInfo info, final View view) {
        ((TextView) view.findViewById(com.caltevio.activity.R.id.tv_name)).setText(info.getModelName());
        // 联系方式
        view.findViewById(com.caltevio.activity.R.id.tv_phone).setOnClickListener(v -> {
            new Track().addParam("进入来源", "车辆对比页联系卖家")
                    .logEvent("联系卖家");
            requestContactPhone(info, view);
        });

        // Only a count of exactly two hides the delete button; removing one from three columns
        // reloads with two, whose headers then have none.
        if (count == 2) {
            view.findViewById(com.caltevio.activity.R.id.iv_del).setVisibility(View.GONE);
        } else {
            // The index is fixed at bind time; headers are rebuilt after each successful reload,
            // so it matches the current order of carIds and carInfos.
            view.findViewById(com.caltevio.activity.R.id.iv_del).setOnClickListener(new DeleteClickListener(position));
        }
    }

    /**
     * When the car's url or source is blank, they are fetched from getCarTel and written onto
     * info, so later taps on the same header go straight to startContact.
     */
    private void requestContactPhone(final SingleCarCmpInfo info, final View parent) {
        final View phoneView = parent.findViewById(com.caltevio.activity.R.id.tv_phone);
        if (AppUtils.isBlank(info.getUrl()) || AppUtils.isBlank(info.getCarSource())) {
            netHintView.showLoadingText("正在获取联系方式...");
            phoneView.setClickable(false);
            // The phone view stays unclickable while the request is in flight, which blocks
            // repeated taps. onFailed, a reply without a success part and the startContact
            // callbacks turn it back on.
            HttpClient.fromContext(this)
                    .withParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                    .get()
                    .path("app/CarDetail/getCarTel/" + info.getCarID())
                    .enqueue(new StringCallback() {
                        @Override
                        public void onSuccess(String json) {
                            // The "success" field holds a nested JSON string that is parsed again
                            // for url, tel and car_source.
                            String succ = JsonUtil.getString(json, "success");
                            if (AppUtils.isBlank(succ)) {// 请求不成功显示提示,成功走下一步
                                phoneView.setClickable(true);
                                netHintView.setVisibility(View.GONE);
                                String failed = JsonUtil.getString(json, "failed");
                                // A reply with neither a success nor a failed message ends
                                // silently after the hint is hidden.
                                if (AppUtils.isBlank(failed)) return;
                                showError(failed);
                            } else {
                                String url = JsonUtil.getString(succ, "url");
                                String tel = JsonUtil.getString(succ, "tel");
                                String carSource = JsonUtil.getString(succ, "car_source");
                                info.setUrl(url);
                                info.setTel(tel);
                                info.setCarSource(carSource);
                                startContact(phoneView, info);
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            phoneView.setClickable(true);
                            netHintView.setVisibility(View.GONE);
                            showError(message);
                        }
                    });
        } else {
            startContact(phoneView, info);
        }
    }

    /**
     * Hands the number, car id, url and source stored on carInfo to PhoneRevealHelper, which
     * reports progress through the callback.
     */
    private void startContact(final View phoneView, final SingleCarCmpInfo carInfo) {
        // onStart and the result callbacks pair up: the view is disabled while the number is
        // revealed and re-enabled on success or error, and the loading hint is hidden on both.
        new PhoneRevealHelper(this, new PhoneRevealHelper.PhoneCallback() {
            @Override
            public void onStart() {
                netHintView.showLoadingText("正在获取联系方式...");
                phoneView.setClickable(false);
            }

            @Override
            public void onSuccess(String result) {
                phoneView.setClickable(true);
                netHintView.setVisibility(View.GONE);
                if (AppUtils.isNotEmpty(result)) {
                    // Tracking fires only for a non-empty result and includes the user id from
                    // getCommonId.
                    EventTracker.getInstance().trackContactSeller("联系成功", carInfo.getSourceName(), carInfo.getCarID(), result, getCommonId());
                }
            }

            @Override
            public void onError(String errorMsg) {
                phoneView.setClickable(true);
                netHintView.setVisibility(View.GONE);
                if (AppUtils.isNotEmpty(errorMsg)) {
                    EventTracker.getInstance().trackContactSeller("联系失败", carInfo.getSourceName(), carInfo.getCarID(), errorMsg, getCommonId());
                }
            }
        }).revealPhone(carInfo.getTel(), carInfo.getCarID(), carInfo.getUrl(), carInfo.getCarSource());
    }

    /**
     * Deletes the header column at a fixed index and reloads the comparison.
     */
    class DeleteClickListener implements View.OnClickListener {
        int position;

        DeleteClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (requesting) return;
            requesting = true;// 不允许网络请求过程中点击删除
            // Both lists are trimmed at the same index so they stay parallel; remove takes the int
            // index overload, not an object.
            carIds.remove(position);
            carInfos.remove(position);
            joinCarIds();
            loadCompareData(diffMode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_car_info);
        initTitleBar("车辆对比", R.drawable.left_arrow, 0);
        orientationDetector = new AutoRotateListener(this);// 自动转向监听
        // The rotation listener is enabled only where the device can report orientation.
        if (orientationDetector.canDetectOrientation()) {
            orientationDetector.enable();
        } else {
            orientationDetector.disable();
        }
        rightButtonText = findViewById(com.caltevio.activity.R.id.tv_right);
        rightButtonText.setText("横屏");
        rightButtonText.setOnClickListener(this);
        headerView = findViewById(R.id.header);

        Intent intent = getIntent();
        // Unchecked casts of the intent extras; a missing extra leaves the list null, and
        // loadCompareData then just hides the loading hint.
        carIds = (List<String>) intent.getSerializableExtra("ids");
        joinCarIds();
        carInfos = (List<CarInfo>) intent.getSerializableExtra("carInfos");

        headerContainer = findViewById(com.caltevio.activity.R.id.ll_header);
        findViewById(com.caltevio.activity.R.id.icon1).setOnClickListener(v -> finish());

        netHintView = findViewById(com.caltevio.activity.R.id.net_hint);
        // A reload tap from the error view reaches the reload case in onClick with the current
        // diffMode.
        netHintView.setBadReloadClick(this);

        turnButton = findViewById(R.id.dt_turn);
        turnButton.setOnClickListener(this);
        turnLayout = findViewById(R.id.fl_turn);
        turnLayout.setVisibility(View.GONE);

        CompoundButton cb = findViewById(R.id.switch_diff);
        // Unchecked before the listener is attached, so no load is triggered here; the first load
        // is the explicit call at the end of onCreate.
        cb.setChecked(false);
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                diffMode = "1";
            } else {
                diffMode = "0";
            }
            loadCompareData(diffMode);
        });

        indicatorLayout = findViewById(com.caltevio.activity.R.id.ll_indicator);
        // Toggles the group whose name is shown in categoryText, found by matching the text
        // against the category list, and scrolls to it.
        indicatorLayout.setOnClickListener(v -> {
            String text = categoryText.getText().toString();
            int position = carCmpInfo.getCategoryList().indexOf(text);
            if (groupListView.isGroupExpanded(position)) {
                groupListView.collapseGroup(position);
            } else {
                groupListView.expandGroup(position);
            }
            groupListView.setSelectedGroup(position);
        });
        categoryText = findViewById(R.id.tv_cat);

        groupListView = findViewById(R.id.lv_infos);
        groupListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        groupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ExpandableListView listView = (ExpandableListView) view;
                // Flat position of the item at the top-left corner; INVALID_POSITION when no item
                // is there, such as an empty list.
                int position = view.pointToPosition(0, 0);
                if (position == AdapterView.INVALID_POSITION)
                    return;
                // Converts the flat list position to a packed position and extracts its group,
                // e.g. a child row under the second category yields group 1.
                long pos = listView.getExpandableListPosition(position);
                int group = ExpandableListView.getPackedPositionGroup(pos);
                if (group != currentGroup) {
                    currentGroup = group;
                    // currentGroup is updated before this check, so a scroll without data still
                    // moves the tracked group.
                    if (carCmpInfo == null) return;
                    categoryText.setText(carCmpInfo.getCategoryList().get(group));
                }
            }
        });
        groupListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a group scrolls it to the top; the success handler relies on resetting
                // the selection after its expand loop.
                groupListView.setSelectedGroup(groupPosition);
            }
        });

        ObservableHorizontalScrollView scrollView = findViewById(R.id.hsv_header);
        addScrollView(scrollView);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The header view is registered before its listener, so it takes part in syncing from the
        // first scroll.
        scrollView.setSyncScrollListener(new ScrollSyncListener(this));

        loadCompareData(diffMode);
    }

    /**
     * Shows the loading hint on the calling UI thread, then loads on a worker; with no ids or no
     * car infos it only hides the hint and clears requesting, posting no message.
     */
    private void loadCompareData(final String diffMode) {
        netHintView.showLoading();
        ThreadUtils.execute(() -> {
            if (carIds == null || carIds.size() == 0) {
                runOnUiThread(() -> netHintView.setVisibility(View.GONE));
                requesting = false;
                return;
            }
            if (carInfos == null || carInfos.size() == 0) {
                runOnUiThread(() -> netHintView.setVisibility(View.GONE));
                requesting = false;
                return;
            }
            RestResult result = dataLoader.getCarCmpResult(carIdsString, carInfos, diffMode);
            // Cleared before the result is posted, so a delete can be accepted while the handler
            // message is still queued.
            requesting = false;
            if (result.isSuccess()) {
                Object data = result.getData();
                // The handler casts this data to CarCmpInfo.
                messageHandler.obtainMessage(MSG_SUCCESS, data).sendToTarget();
            } else {
                messageHandler.obtainMessage(MSG_ERROR, result.getMessage()).sendToTarget();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops orientation callbacks before the activity is destroyed.
        orientationDetector.disable();
        super.onDestroy();
    }

    /**
     * Static, holding the activity explicitly, and mirrors one view's scroll onto all others.
     */
    public static class ScrollSyncListener implements ScrollListener {
        private CarInfoCmpActivity activity;

        public ScrollSyncListener(CarInfoCmpActivity act) {
            activity = act;
        }

        @Override
        public void onScrollChanged(ObservableHorizontalScrollView scrollView, int l, int t, int oldl, int oldt) {
            for (HorizontalScrollView sv : activity.getScrollViews()) {
                // The source view is skipped because it is already at the new offset; e.g.
                // dragging the header to x=300 calls scrollTo(300, t) on every other registered
                // view.
                if (sv != scrollView) {
                    sv.scrollTo(l, t);
                }
            }
            activity.setScrollX(l);
            activity.setScrollY(t);
        }
    }

    public void addScrollView(ObservableHorizontalScrollView scrollView) {
        scrollViews.add(scrollView);
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    public int getScrollX() {
        return scrollX;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    public int getScrollY() {
        return scrollY;
    }

    public List<ObservableHorizontalScrollView> getScrollViews() {
        return scrollViews;
    }

    /**
     * Returns the stored commonId for a logged-in user and "0" otherwise.
     */
    public String getCommonId(){
        if(isLoggedIn()){
            return SpUtils.getString(Car300Application.getApp(),"commonId");
        }
        return "0";
    }

    @Keep
    static class FixWidthSwitch extends SwitchCompat {

        public FixWidthSwitch(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            try {
                Field field = SwitchCompat.class.getDeclaredField("mSwitchWidth");
                field.setAccessible(true);
                field.setInt(this, getMeasuredWidth());
            } catch (Exception e) {
            }
        }
    }

}
