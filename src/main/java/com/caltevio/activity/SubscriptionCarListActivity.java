/*
 * Shows the cars that match one saved subscription and lets the user narrow, sort and page through
 * them. onCreate copies the SubscribeInfo extra into filterParams, wires the views, then calls
 * setupFilterList and reloadCarList. Loads run as a CarListTask or on a new Thread in
 * loadNextPage, and post their results to handler, which updates the list, the paging counters and
 * the loading flag, then runs any reload that was queued. filterLabels and filterKeys are parallel
 * lists, so chip i shows filterLabels[i] and stands for filterParams key filterKeys[i]. Chip taps,
 * price and model callbacks, the car selector result, pull-to-refresh and sort messages all end in
 * reloadCarList.
 */
package com.caltevio.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevio.adapter.BaseCarAdapter;
import com.caltevio.adapter.SubscriptionCarAdapter;
import com.caltevio.component.FilterChangeListener;
import com.caltevio.component.HorizontalListView;
import com.caltevio.component.LoadingDialog;
import com.caltevio.component.PriceFilterView;
import com.caltevio.component.SortMenuController;
import com.caltevio.data.ModelInfo;
import com.caltevio.data.RestResult;
import com.caltevio.data.SubscribeInfo;
import com.caltevio.http.RequestBuilder;
import com.caltevio.network.ApiClient;
import com.caltevio.util.Analytics;
import com.caltevio.util.StringUtils;
import com.caltevio.util.TaskExecutor;
import com.caltevio.util.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionCarListActivity extends BaseActivity implements FilterChangeListener {
    /**
     * A scroll load starts once the last visible position is within 6 of the item count. For
     * example, with 40 items and position 34 visible, 34 + 6 >= 40 triggers it.
     */
    private static final int PREFETCH_COUNT = 6;
    /**
     * Shows filterLabels in the horizontal chip row and must be notified after that list changes.
     */
    ArrayAdapter filterAdapter;
    /**
     * Chip texts, kept index-aligned with filterKeys. The scroll listener and the back-to-top
     * button also use its size to decide whether the chip row may be shown.
     */
    List<String> filterLabels = new ArrayList<String>();
    /**
     * For each chip, the filterParams key it stands for. Multi-value filters such as colour repeat
     * the same key once per chip.
     */
    ArrayList<String> filterKeys = new ArrayList<String>(8);
    private RecyclerView recyclerView;
    private BaseCarAdapter carListAdapter;
    private HorizontalListView filterListView;
    private View filterListDivider;
    /**
     * Set before any request starts and cleared by messages 13, 14, 22 and 32. While true,
     * page loads and chip taps are ignored, and a reload waits until it is cleared.
     */
    private boolean loading;
    /**
     * Set when reloadCarList is called during a load. The handler checks it after every message,
     * so any number of requests made during one load turn into a single reload.
     */
    private boolean reloadPending;
    /**
     * Stops scroll-triggered loads. It is set by a short page (message 32) or an empty page
     * (message 22), and cleared by reloadCarList and by a non-empty message 22.
     */
    private boolean noMoreData;
    /**
     * Chooses between loadNextPage (nextPage, message 32) and loadPage(currentPage + 1) (message
     * 22) when the list nears its end. reloadCarList sets it to false.
     */
    private boolean useLoadMore;
    /**
     * Counts pages received through messages 13 and 22, and is reset to 0 by reloadCarList. After
     * a reload, message 13 makes it 1, so the next scroll load asks for page 2.
     */
    private int currentPage = 0;
    /**
     * The page number loadNextPage sends. It goes up by one after each message 32.
     */
    private int nextPage = 1;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Request parameters for every list and count request. They are seeded from the subscription,
     * edited by chip taps and filter callbacks, and copied into a fresh map for each request.
     */
    private Map<String, String> filterParams;
    /**
     * Sort keys merged into each request after filterParams, so they override a filter key of the
     * same name. Message 27 replaces the whole map.
     */
    private Map<String, String> sortParams = new HashMap<String, String>();
    private View emptyView;
    private View sortLayout;
    private View backToTopView;
    /**
     * Running sum of vertical scroll deltas in pixels. A positive value means the list is scrolled
     * away from where counting began.
     */
    private int scrollOffset = 0;
    /**
     * Total-count banner filled and animated by showCarCount.
     */
    private TextView carCountView;
    /**
     * 切换显示模式
     */
    private ImageView switchButton;
    /**
     * Created only when the intent carries a SubscribeInfo. The price button and the price chip
     * both work through it.
     */
    private PriceFilterView priceFilterView;

    /**
     * Created during activity construction, so it is bound to the main looper. This lets the
     * worker threads hand results back to the UI through numbered messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the screen starts closing are dropped, so they never
            // touch its views.
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                // Posted by CarListTask for a first-page load, to show the pull-to-refresh spinner
                // even when the reload did not start from a pull.
                case 23:
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(true);
                    }
                    break;
                // First page from CarListTask(). It replaces the list instead of appending to it.
                case 13:
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
                    // A null list means the request gave no data. The loading flag is already
                    // cleared, so a later reload can start.
                    if (list == null) {
                        showErrorMessage(R.string.network_error);
                        break;
                    }
                    // An empty first page shows the empty view and leaves currentPage at 0.
                    if (list.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        break;
                    }
                    /**
                     *加载车源总量
                     */
                    loadCarCount();
                    emptyView.setVisibility(View.GONE);
                    currentPage++;
                    carListAdapter.clearItems();//清空车源列表
                    ViewUtils.bindList(recyclerView, list);
                    //如果小于默认值 则说明不存在数据了
                    if (list.size() < 20) {
                        carListAdapter.setLoadMoreEnabled(true);
                    }
                    break;
                // Failure from any of the three loaders. It clears the loading flag and the
                // spinner so the user can try again, then shows the server message.
                case 14:
                    loadingDialog.dismiss();
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    String message = (String) msg.obj;
                    showErrorMessage(message);
                    break;
                // Page appended by loadNextPage. A page of fewer than 20 items sets noMoreData, so
                // scrolling stops requesting more.
                case 32:
                    loading = false;
                    List<Map<String, Object>> result = (List<Map<String, Object>>) msg.obj;
                    carListAdapter.addItems(result);
                    if (result.size() < 20) {
                        carListAdapter.setLoadMoreEnabled(true);
                        noMoreData = true;
                    }
                    nextPage++;
                    break;
                // Appended page from CarListTask(page). An empty page marks the end. currentPage
                // is still counted up.
                case 22:
                    loadingDialog.dismiss();
                    loading = false;
                    List<Map<String, Object>> result3 = (List<Map<String, Object>>) msg.obj;
                    if (result3 == null) {
                        showErrorMessage(R.string.network_error);
                        break;
                    }
                    currentPage++;
                    if (result3.size() == 0) {
                        noMoreData = true;
                        carListAdapter.setLoadMoreEnabled(true);
                        break;
                    }

                    ViewUtils.bindList(recyclerView, result3);
                    noMoreData = false;
                    break;
                // Binds the list it is given without touching the paging counters or the loading
                // flag.
                case 26:
                    List<Map<String, Object>> result4 = (List<Map<String, Object>>) msg.obj;
                    ViewUtils.bindList(recyclerView, result4);
                    break;
                // Carries a complete sort map, which replaces sortParams and triggers a reload. If
                // a load is running, the reload is queued.
                case 27:
                    Map<String, String> params = (Map<String, String>) msg.obj;
                    sortParams = params;
                    reloadCarList();
                    break;
                case 25:
                    onFilterDismiss();
                    break;
            }

            // Runs a queued reload once the current load has finished. For example, a price change
            // made while page 2 loads sets reloadPending, and message 22 clears loading, so the
            // reload starts here.
            if (!loading && reloadPending) {
                reloadPending = false;
                reloadCarList();
            }

            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_car);
        findViewById(R.id.line).setVisibility(View.GONE);
        setTitleBar("我的订阅", R.drawable.left_arrow, 0);

        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        // Uses the inherited loadingDialog field, which messages 14 and 22 dismiss.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("加载更多车源中");
        sortLayout = findViewById(R.id.ll_sort);
        filterListView = (HorizontalListView) findViewById(R.id.carFilter);
        filterListDivider = findViewById(R.id.carFilterLine);

        //返回顶部
        backToTopView = findViewById(R.id.backtop);
        backToTopView.setOnClickListener(this);

        TextView sortText = (TextView) findViewById(R.id.tv_time);
        TextView carPerformanceTextView = (TextView) findViewById(R.id.tv_performance);

        switchButton = (ImageView) findViewById(R.id.iv_switch);
        switchButton.setOnClickListener(this);

        //排序
        LinearLayout sort_layout = (LinearLayout) findViewById(R.id.ll_time);
        ImageView sortUpOrDown = (ImageView) findViewById(R.id.iv_sort);
        // The controller is given the handler. The handler's case 27 expects a map of sort
        // parameters.
        SortMenuController sortMenuController = new SortMenuController(this, handler, sortText, sortUpOrDown, carPerformanceTextView);
        sort_layout.setOnClickListener(sortMenuController);
        carPerformanceTextView.setOnClickListener(sortMenuController);

        //添加订阅
        LinearLayout add_layout = (LinearLayout) findViewById(R.id.ll_subscription_car);
        add_layout.setOnClickListener(this);

        View priceButton = findViewById(R.id.btn_price_filter);
        emptyView = findViewById(R.id.no_item);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        refreshLayout.setColorSchemeResources(R.color.orange);
        // Pull-to-refresh always goes through reloadCarList, so a pull during a load is queued
        // instead of starting a second request.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadCarList();

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.car_list);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView v, int dx, int dy) {
                super.onScrolled(v, dx, dy);
                // RecyclerView also calls onScrolled with 0,0 after a layout change. Such calls
                // are skipped, so they do not move scrollOffset or trigger a load.
                if (dx != 0 || dy != 0) {
                    scrollOffset += dy;
                    // The back-to-top button shows only while the user scrolls upward and the list
                    // is not back at its starting offset.
                    if (scrollOffset > 0 && dy < 0) {
                        backToTopView.setVisibility(View.VISIBLE);
                    } else {
                        backToTopView.setVisibility(View.GONE);
                    }

                    // Past 100dp, a downward step of more than 10px hides the count banner, sort
                    // bar and chips. An upward step of more than 10px brings them back, but the
                    // chips return only if any exist.
                    if (scrollOffset > ViewUtils.dpToPx(SubscriptionCarListActivity.this, 100) && dy > 10) {
                        carCountView.setVisibility(View.GONE);
                        if (sortLayout.getVisibility() == View.VISIBLE) {
                            sortLayout.setVisibility(View.GONE);
                        }
                        if (filterListView.getVisibility() == View.VISIBLE) {
                            filterListView.setVisibility(View.GONE);
                        }
                        if (filterListDivider.getVisibility() == View.VISIBLE) {
                            filterListDivider.setVisibility(View.GONE);
                        }
                    } else if (dy < -10) {
                        if (filterListDivider.getVisibility() == View.GONE
                                && filterLabels.size() > 0) {
                            filterListDivider.setVisibility(View.VISIBLE);
                        }
                        if (filterListView.getVisibility() == View.GONE
                                && filterLabels.size() > 0) {
                            filterListView.setVisibility(View.VISIBLE);
                        }
                        if (sortLayout.getVisibility() == View.GONE) {
                            sortLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    synchronized (this) {
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int counts = manager.getItemCount();
                        int visiblePos = manager.findLastVisibleItemPosition();
                        // Loads only when more data may exist, no load is running, and the end is
                        // within PREFETCH_COUNT items. The loading flag set by the loader keeps
                        // repeated scroll events from sending duplicate requests.
                        if (!noMoreData && !loading && visiblePos + PREFETCH_COUNT >= counts) {
                            if (useLoadMore) {
                                loadNextPage();
                            } else {
                                loadPage(currentPage + 1);
                            }
                        }
                    }
                }
            }
        });
        Intent intent = getIntent();
        // May be null. In that case filterParams stays empty and priceFilterView is never created.
        SubscribeInfo subscribeInfo = (SubscribeInfo) intent.getSerializableExtra("subscribeInfo");

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        carListAdapter = new SubscriptionCarAdapter(this, subscribeInfo);
        carListAdapter.initLayout();
        carListAdapter.loadConfig();
        carListAdapter.setItemListener(this);
        recyclerView.setAdapter(carListAdapter);

        filterParams = new HashMap<String, String>();
        // Every subscription field is copied under the key the rest of this class reads. Note that
        // "gear" takes getGearType and "driveType" takes getDriveType. Absent fields go in as null
        // values, which HashMap accepts.
        if (subscribeInfo != null) {
            String subKey = subscribeInfo.getSubKey();
            String cityId = subscribeInfo.getCityId();
            String provId = subscribeInfo.getProvId();//省份Id
            String brandId = subscribeInfo.getBrandId();
            String seriesId = subscribeInfo.getSeriesId();
            String modelId = subscribeInfo.getModelId();
            String engineType = subscribeInfo.getEngineType();//发动机类型
            String driveType = subscribeInfo.getGearType();
            String mile = subscribeInfo.getCarMile();
            String year = subscribeInfo.getCarAge();
            String price = subscribeInfo.getCarPrice();
            String liter = subscribeInfo.getCarLiter();
            String ds = subscribeInfo.getStandard();
            String sellerType = subscribeInfo.getSellerType();
            String level = subscribeInfo.getLevel();
            String color_ = subscribeInfo.getColor_();
            String makerType = subscribeInfo.getMade_();
            String brandName = subscribeInfo.getBrandName();
            String series_name = subscribeInfo.getSeriesName();
            String modelName = subscribeInfo.getModelName();
            String carName = subscribeInfo.getTitle();
            String fuel_type = subscribeInfo.getFuelType();
            String carSource = subscribeInfo.getSource();
            String drive_type = subscribeInfo.getDriveType();
            String seatNumber = subscribeInfo.getSeatNumber();
            Map<String, String> filterMap = new HashMap<>();
            filterMap.put("subKey", subKey);
            filterMap.put("city", cityId);
            filterMap.put("prov", provId);
            filterMap.put("brand", brandId);
            filterMap.put("series", seriesId);
            filterMap.put("model", modelId);
            filterMap.put("engine", engineType);
            filterMap.put("gear", driveType);
            filterMap.put("mile", mile);
            filterMap.put("year", year);
            filterMap.put("price", price);
            filterMap.put("liter", liter);
            filterMap.put("ds", ds);
            filterMap.put("sellerType", sellerType);
            filterMap.put("level", level);
            filterMap.put("color", color_);
            filterMap.put("makerType", makerType);
            filterMap.put("brandName", brandName);
            filterMap.put("series_name", series_name);
            filterMap.put("modelName", modelName);
            filterMap.put("carName", carName);
            filterMap.put("fuel_type", fuel_type);
            filterMap.put("carSource", carSource);
            filterMap.put("driveType", drive_type);
            filterMap.put("seatNumber", seatNumber);

            // The price view starts from the subscription's price and reports changes back through
            // onPriceFilterChanged.
            priceFilterView = new PriceFilterView(this, filterMap.get("price"), this);
            priceButton.setOnClickListener(priceFilterView);
            filterParams.putAll(filterMap);
        }

        //车源总量
        carCountView = (TextView) findViewById(R.id.tv_car_count);
        //订阅名称
        TextView subscribeName = (TextView) findViewById(com.dranotia.toasty.R.id.title);
        // A non-empty "title" extra replaces the fixed title set earlier by setTitleBar.
        String subscriptionName = intent.getStringExtra("title");
        if (StringUtils.isNotEmpty(subscriptionName)) {
            subscribeName.setText(subscriptionName);
        }

        // filterAdapter must exist before reloadCarList, because reloadCarList calls
        // buildFilterLabels, which notifies that adapter.
        setupFilterList();
        reloadCarList();
    }


    /**
     * Builds a count request with the current filterParams. It is skipped while a load runs, so
     * the count is only fetched for a filter set whose first page has arrived.
     */
    private void loadCarCount() {
        if (!loading) {
            RequestBuilder.create(this)
                    .params(filterParams)
                    .baseUrl(ApiClient.getBaseUrl(ApiClient.DEFAULT_HOST))
                    .path("util/car/mixed_car_count")
                    .callback(new RequestBuilder.HttpCallback() {
                        @Override
                        public void onSuccess(Object data)  throws Exception{
                            // The callback expects the response data as a Gson JSON array.
                            com.google.gson.JsonArray array = (com.google.gson.JsonArray) data;
                            //加载车源总数
                            parseCarCount(array);
                        }

                        /**
                         * 加载指定返回字段值
                         *
                         * @param array
                         */
                        public void parseCarCount(com.google.gson.JsonArray array) {
                            // Reads only the "count" field of the first array element. It skips
                            // the update if a new load began meanwhile, the array is empty, or the
                            // count is empty or "0". For example, [{"count":"128"}] shows "128辆车".
                            if (!loading && array != null) {
                                if (array.size() == 0)
                                    return;
                                com.google.gson.JsonElement objectItem = array.get(0);
                                if (objectItem != null && objectItem.isJsonObject()) {
                                    com.google.gson.JsonElement obj = objectItem.getAsJsonObject()
                                            .get("count");
                                    if (obj != null) {
                                        String count = obj.getAsString();
                                        if (!StringUtils.isEmpty(count) && !"0".equals(count)) {
                                            //数量大于0的时候在显示
                                            showCarCount(count);
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 展示车源总量布局
     *
     * @param count
     */
    private void showCarCount(String count) {
        carCountView.setVisibility(View.VISIBLE);
        carCountView.setText(count + "辆车");
        // A new count restarts the timing, so an older hide task cannot pull the banner away
        // early.
        handler.removeCallbacks((Runnable) carCountView.getTag());
        carCountView.clearAnimation();
        ObjectAnimator animator = ObjectAnimator.ofFloat(carCountView, "translationY", 0, ViewUtils.dpToPxFloat(this, 51));
        ObjectAnimator alpha = ObjectAnimator.ofFloat(carCountView, "alpha", 0.5f, 1);

        //关闭重复
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        alpha.setRepeatCount(0);
        alpha.setRepeatMode(ValueAnimator.REVERSE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator).with(alpha);//两个动画同时开始
        // Kept in the view's tag so the next showCarCount can remove it from the handler before it
        // runs.
        final Runnable reverseTask = () -> {
            //AnimatorSet 自 API 26 起才支持 reverse
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                animatorSet.reverse();
            } else {
                animator.reverse();
                alpha.reverse();
            }
        };
        carCountView.setTag(reverseTask);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(500).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i("AnimatorListenerAdapter", "onAnimationEnd 一个参数方法");
                handler.postDelayed(reverseTask, 2000);
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                Log.i("AnimatorListenerAdapter", "onAnimationEnd 两个参数方法 isReverse:" + isReverse);
                if (!isReverse) {
                    super.onAnimationEnd(animation, isReverse);
                }
            }
        });
        animatorSet.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        cityLocator.saveMap("FilterSearchMap", filterParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On destroy, an empty map is saved under the same key.
        cityLocator.saveMap("FilterSearchMap", new HashMap<String, String>());
    }

    /**
     * Binds the chip row to filterLabels and handles chip taps. A tap removes one filter value,
     * rebuilds any comma-joined value from the chips that remain, reloads the list and saves the
     * filters.
     */
    private void setupFilterList() {
        HorizontalListView filterList = (HorizontalListView) findViewById(R.id.carFilter);
        filterAdapter = new ArrayAdapter<>(this, R.layout.select_item, R.id.tv_select, filterLabels);
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored during a load, because the reload below would only be queued
                // while the lists are already edited.
                if (!loading) {
                    // The label is removed first, but filterKeys is still whole until later. So
                    // filterKeys.get(position) reads the tapped key, and the contains checks below
                    // still see every key, including the tapped one.
                    filterLabels.remove(position);
                    if (filterLabels.size() == 0) {
                        filterListView.setVisibility(View.GONE);
                        filterListDivider.setVisibility(View.GONE);
                    }
                    //更新
                    filterAdapter.notifyDataSetChanged();
                    String filterKey = filterKeys.get(position);
                    // Brand, series and model depend on each other. Removing the brand chip also
                    // clears series and model. Removing the series chip clears model, and clears
                    // the brand id only when no brand chip exists. Removing the model chip clears
                    // the series id only when no series chip exists.
                    switch (filterKey) {
                        case "brandName":
                            filterParams.remove("brand");
                            filterParams.remove("series");
                            filterParams.remove("model");
                            filterParams.remove("series_name");
                            filterParams.remove("modelName");
                            break;
                        case "series_name":
                            filterParams.remove("series");
                            filterParams.remove("model");
                            filterParams.remove("modelName");
                            if (!filterKeys.contains("brandName")) {
                                filterParams.remove("brand");
                            }
                            break;
                        case "modelName":
                            filterParams.remove("model");
                            if (!filterKeys.contains("series_name")) {
                                filterParams.remove("series");
                            }
                            break;
                        case "price":
                            // Resets the price view so it no longer shows the removed price.
                            priceFilterView.setPrice("");
                            break;
                    }
                    filterKeys.remove(position);
                    // Drops the tapped key. Multi-value keys are then rebuilt from the chips that
                    // remain.
                    filterParams.remove(filterKey);

                    // Rejoins the colour chips that are left. For example, chips 红, 白, 黑 with 白
                    // tapped give "红,黑". If none remain, the key stays removed. The loop can use
                    // the label count because both lists are the same length again at this point.
                    if ("color".equals(filterKey)) {
                        StringBuilder colorBuilder = new StringBuilder("");
                        for (int i = 0; i < filterLabels.size(); i++) {
                            if ("color".equals(filterKeys.get(i))) {
                                colorBuilder.append(filterLabels.get(i)).append(",");
                            }
                        }
                        if (colorBuilder.length() > 0) {
                            colorBuilder.deleteCharAt(colorBuilder.length() - 1);
                            filterParams.put("color", colorBuilder.toString());
                        }
                    }

                    // Same rebuild for car source, except each chip text is mapped back through
                    // StringUtils.parseCarSource before joining.
                    if ("carSource".equals(filterKey)) {
                        StringBuilder colorBuilder = new StringBuilder("");
                        for (int i = 0; i < filterLabels.size(); i++) {
                            if ("carSource".equals(filterKeys.get(i))) {
                                colorBuilder.append(StringUtils.parseCarSource(filterLabels.get(i))).append(",");
                            }
                        }
                        if (colorBuilder.length() > 0) {
                            colorBuilder.deleteCharAt(colorBuilder.length() - 1);
                            filterParams.put("carSource", colorBuilder.toString());
                        }
                    }

                    // Same rebuild for fuel type, with the joined texts passed through
                    // StringUtils.toFilterValue before storing.
                    if ("fuel_type".equals(filterKey)) {
                        StringBuilder colorBuilder = new StringBuilder("");
                        for (int i = 0; i < filterLabels.size(); i++) {
                            if ("fuel_type".equals(filterKeys.get(i))) {
                                colorBuilder.append(filterLabels.get(i)).append(",");
                            }
                        }
                        if (colorBuilder.length() > 0) {
                            colorBuilder.deleteCharAt(colorBuilder.length() - 1);
                            filterParams.put("fuel_type", StringUtils.toFilterValue("fuel_type", colorBuilder.toString()));
                        }
                    }

                    reloadCarList();
                    //将储存到筛选搜索项
                    cityLocator.saveMap("FilterSearchMap", filterParams);
                }
            }
        });
    }

    //添加标签数据
    private void buildFilterLabels() {
        // Rebuilds both chip lists in a fixed order from filterParams, always adding a label
        // together with its key so the indexes stay aligned.
        filterLabels.clear();
        filterKeys.clear();

        String brandName = filterParams.get("brandName");
        // Brand, series and model names containing "不限" get no chip.
        if (StringUtils.isNotEmpty(brandName) && !brandName.contains("不限")) {
            filterLabels.add(brandName);
            filterKeys.add("brandName");
        }

        String formatLevel = StringUtils.formatLevel(filterParams.get("level"));
        if (StringUtils.isNotEmpty(formatLevel)) {
            filterLabels.add(formatLevel);
            filterKeys.add("level");
        }

        String series_name = filterParams.get("series_name");
        if (StringUtils.isNotEmpty(series_name) && !series_name.contains("不限")) {
            filterLabels.add(series_name);
            filterKeys.add("series_name");
        }

        String modelName = filterParams.get("modelName");
        if (StringUtils.isNotEmpty(modelName) && !modelName.contains("不限")) {
            filterLabels.add(modelName);
            filterKeys.add("modelName");
        }

        String price = filterParams.get("price");
        // Price values are in 万. A value containing "-" is a range, and any other value is a lower
        // bound. For example, "10-15" becomes "10-15万" and "20" becomes "20万以上". Each price chip
        // also sends an analytics event with its text.
        if (StringUtils.isNotEmpty(price) && !price.equals("0")) {
            if (price.contains("-")) {
                filterLabels.add(price + "万");
                Analytics.getInstance().trackEvent(price + "万");
            } else {
                filterLabels.add(price + "万以上");
                Analytics.getInstance().trackEvent(price + "万以上");
            }
            filterKeys.add("price");
        }

        String mile = filterParams.get("mile");
        // Mileage and year follow the same range-or-minimum rule. Their minimum-only suffixes come
        // from string resources.
        if (StringUtils.isNotEmpty(mile) && !mile.equals("0")) {
            if (mile.contains("-")) {
                filterLabels.add(mile + "万公里");
            } else {
                filterLabels.add(mile + getString(R.string.filter_mile_only_min_mile));
            }
            filterKeys.add("mile");
        }

        String year = filterParams.get("year");
        if (StringUtils.isNotEmpty(year) && !year.equals("0")) {
            if (year.contains("-")) {
                filterLabels.add(year + "年");
            } else {
                filterLabels.add(year + getString(R.string.filter_year_only_min_year));
            }
            filterKeys.add("year");
        }

        String liter = filterParams.get("liter");
        if (StringUtils.isNotEmpty(liter) && !liter.equals("0")) {
            if (liter.contains("-")) {
                filterLabels.add(liter + "L");
            } else {
                filterLabels.add(liter + "L及以上");
            }
            filterKeys.add("liter");
        }

        String engine = filterParams.get("engine");
        // Only "0" and "1" make a label. The size comparison adds the "engine" key only when a
        // label was added, which keeps the two lists aligned. Gear and emission standard below use
        // the same check.
        if (StringUtils.isNotEmpty(engine)) {
            if (engine.equals("0")) {
                filterLabels.add("自然吸气");
            } else if (engine.equals("1")) {
                filterLabels.add("涡轮增压");
            }
            if (filterLabels.size() > filterKeys.size()) {
                filterKeys.add("engine");
            }
        }

        String gear = filterParams.get("gear");
        if (StringUtils.isNotEmpty(gear)) {
            if (gear.equals("2")) {
                filterLabels.add("自动");
            } else if (gear.equals("1")) {
                filterLabels.add("手动");
            }
            if (filterLabels.size() > filterKeys.size()) {
                filterKeys.add("gear");
            }
        }

        String driveType = filterParams.get("driveType");
        if (StringUtils.isNotEmpty(driveType)) {
            filterLabels.add(StringUtils.formatFilterValue("driveType", driveType));
            filterKeys.add("driveType");
        }

        String ds = filterParams.get("ds");
        if (StringUtils.isNotEmpty(ds)) {
            // Only these four emission values give a chip. Any other value adds nothing.
            switch (ds) {
                case "5":
                    filterLabels.add("国五");
                    break;
                case "4-5":
                    filterLabels.add("国四及以上");
                    break;
                case "3-5":
                    filterLabels.add("国三及以上");
                    break;
                case "2-5":
                    filterLabels.add("国二及以上");
                    break;
            }
            if (filterLabels.size() > filterKeys.size()) {
                filterKeys.add("ds");
            }
        }

        String sellerType = StringUtils.formatSellerType(filterParams.get("sellerType"));
        if (StringUtils.isNotEmpty(sellerType)) {
            filterLabels.add(sellerType);
            filterKeys.add("sellerType");
        }

        String color = filterParams.get("color");
        if (StringUtils.isNotEmpty(color)) {
            // One chip per comma-separated colour. The chip tap handler relies on this when it
            // rejoins colours.
            String colors[] = color.split(",");
            for (String colorItem : colors) {
                filterLabels.add(colorItem);
                filterKeys.add("color");
            }
        }

        String carSource = filterParams.get("carSource");
        if (StringUtils.isNotEmpty(carSource)) {
            String carSources[] = carSource.split(",");
            for (String carSourceItem : carSources) {
                // Car source and fuel type parts whose formatted text is empty get no chip.
                if (StringUtils.isNotEmpty(StringUtils.formatCarSource(carSourceItem))) {
                    filterLabels.add(StringUtils.formatCarSource(carSourceItem));
                    filterKeys.add("carSource");
                }
            }
        }

        String makerType = StringUtils.formatMakerType(filterParams.get("makerType"));
        if (StringUtils.isNotEmpty(makerType)) {
            filterLabels.add(makerType);
            filterKeys.add("makerType");
        }

        String fuelType = filterParams.get("fuel_type");
        if (StringUtils.isNotEmpty(fuelType)) {
            String fuelTypes[] = fuelType.split(",");
            for (String fuelTypeItem : fuelTypes) {
                if (StringUtils.isNotEmpty(StringUtils.formatFuelType(fuelTypeItem))) {
                    filterLabels.add(StringUtils.formatFuelType(fuelTypeItem));
                    filterKeys.add("fuel_type");
                }
            }
        }

        String seatNumber = filterParams.get("seatNumber");
        if (StringUtils.isNotEmpty(seatNumber)) {
            String seatNumberText = StringUtils.formatSeatNumber(seatNumber);
            filterLabels.add(seatNumberText);
            filterKeys.add("seatNumber");
        }

        //适配器
        updateFilterLayout();
        filterAdapter.notifyDataSetChanged();
    }


    /**
     * The chip row takes vertical space. With chips, the list's bottom padding is 86 and the
     * refresh spinner stops at 131dp. Without chips, they are 41 and 86dp.
     */
    private void updateFilterLayout() {
        //底部留白
        int bottomPadding = 86;
        //下拉刷新的位置
        int refreshTop = 86;
        if (filterLabels.size() > 0) {
            filterListView.setVisibility(View.VISIBLE);
            filterListDivider.setVisibility(View.VISIBLE);
            refreshTop = 131;
        } else {
            filterListView.setVisibility(View.GONE);
            filterListDivider.setVisibility(View.GONE);
            bottomPadding = 41;
            refreshTop = 86;
        }
        carListAdapter.setBottomPadding(bottomPadding);
        refreshLayout.setProgressViewEndTarget(true, ViewUtils.dpToPx(this, refreshTop));
    }

    /**
     * Fetches page nextPage through cityLocator.getNearCarList on a new thread. It answers with
     * message 32 or 14, and load-more stays off until then.
     */
    private void loadNextPage() {
        if (!loading) {
            loading = true;
            carListAdapter.setLoadMoreEnabled(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.putAll(filterParams);
                    params.put("page", Integer.toString(nextPage));
                    // Sort keys go in last, so they override filter keys of the same name.
                    params.putAll(sortParams);
                    RestResult result = cityLocator.getNearCarList(params);
                    if (result.isSuccess()) {
                        Message message = handler.obtainMessage(32, result.getData());
                        message.sendToTarget();
                    } else {
                        handler.obtainMessage(14, result.getMessage()).sendToTarget();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                this.finish();
                break;
            // Scrolls to the top and restores the sort bar, and the chip row too if there are
            // chips, because scrolling down may have hidden them.
            case R.id.backtop:
                sortLayout.setVisibility(View.VISIBLE);
                if (filterLabels.size() > 0) {
                    filterListView.setVisibility(View.VISIBLE);
                    filterListDivider.setVisibility(View.VISIBLE);
                }
                recyclerView.scrollToPosition(0);
                backToTopView.setVisibility(View.GONE);
                break;
            // Opens the car selector with request code 5000. Its answer is handled in
            // onActivityResult.
            case R.id.ll_subscription_car:
                Intent intent = new Intent(this, CarSelectorActivity.class);
                intent.putExtra("enableNoLimit", true);
                intent.putExtra("category", "default");
                intent.putExtra("carSelectLevel", 2);
                startActivityForResult(intent, 5000);
                break;
            case R.id.iv_switch:
                ViewUtils.switchMode(this, cityLocator, switchButton, recyclerView, handler);
                break;
            case R.id.tv_subscription_car:
                //我的订阅
                Intent bookIntent = new Intent(this, NewBookCarActivity.class);
                bookIntent.putExtra("bookCarActivityType", 2);
                // The HashMap is passed as a Serializable extra under "carMap".
                bookIntent.putExtra("carMap", (Serializable) filterParams);
                startActivity(bookIntent);
                break;
        }
    }

    /**
     * While a load runs it waits until that load ends. Otherwise it rebuilds the chips, resets
     * paging and loads page 1 with the current filters and sort.
     */
    private void reloadCarList() {
        // buildFilterLabels runs before the request so the chips always match the parameters being
        // sent.
        if (!loading) {
            loading = true;
            useLoadMore = false;
            buildFilterLabels();
            currentPage = 0;
            noMoreData = false;
            carListAdapter.reset();
            sortLayout.setVisibility(View.VISIBLE);
            TaskExecutor.execute(new CarListTask());
        } else {
            reloadPending = true;
        }
    }

    /**
     * Loads a numbered page with CarListTask(page). Its result comes back as message 22, which
     * appends to the list.
     */
    private void loadPage(int page) {
        if (!loading) {
            loading = true;
            carListAdapter.setLoadMoreEnabled(false);
            TaskExecutor.execute(new CarListTask(page));
        }
    }

    @Override
    public void onModelFilterChanged(Map<String, Serializable> data) {
        ModelInfo modelInfo = (ModelInfo) data.get("modelInfo");
        if (modelInfo != null) {
            filterParams.put("model", String.valueOf(modelInfo.getId()));
            filterParams.put("modelName", modelInfo.getName());
        } else {
            filterParams.put("model", "0");
            filterParams.put("modelName", null);
        }


        int seriesId = StringUtils.parseInt(data.get("seriesId"));
        // Ids that parse to 0 or less count as no selection.
        if (seriesId > 0) {
            filterParams.put("series", String.valueOf(seriesId));
            filterParams.put("series_name", (String) data.get("series_name"));
        } else {
            filterParams.put("series", "0");
            filterParams.put("series_name", null);
        }

        int brandId = StringUtils.parseInt(data.get("brandId"));
        if (brandId > 0) {
            filterParams.put("brand", String.valueOf(brandId));
            filterParams.put("brandName", (String) data.get("brandName"));
        } else {
            filterParams.put("brand", "0");
            filterParams.put("brandName", null);
        }
        reloadCarList();
    }

    @Override
    public void onFilterReset() {

    }

    /**
     * 取消
     */
    @Override
    public void onFilterCancel() {

    }


    @Override
    public void onPriceFilterChanged(String minPrice) {
        if (StringUtils.isNotEmpty(minPrice) && !minPrice.equals("0"))
            filterParams.put("price", minPrice);
        else
            filterParams.remove("price");
        reloadCarList();
    }

    @Override
    public void onFilterDismiss() {

    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5000:
                    String carName;
                    int brand = 0, series = 0, model = 0;
                    ModelInfo modelInfo;
                    String noLimit = data.getStringExtra("noLimit");
                    String modelName = "";
                    // With "noLimit", -1 ids become 0, the model stays 0, and the "noLimit" text
                    // becomes carName. The empty modelName means no model chip is shown.
                    if (noLimit != null) {
                        brand = data.getIntExtra("brandId", 0);
                        if (brand == -1)
                            brand = 0;
                        series = data.getIntExtra("seriesId", 0);
                        if (series == -1) {
                            series = 0;
                            carName = noLimit;
                        } else
                            carName = noLimit;
                    } else {
                        // Without "noLimit", the result must include a "modelInfo" extra, which
                        // supplies the model id and name.
                        modelInfo = (ModelInfo) data.getSerializableExtra("modelInfo");
                        brand = data.getIntExtra("brandId", 0);
                        series = data.getIntExtra("seriesId", 0);
                        modelName = modelInfo.getName();
                        model = modelInfo.getId();
                        carName = modelInfo.getName();
                    }
                    filterParams.put("carName", carName);
                    filterParams.put("brand", "" + brand);
                    filterParams.put("series", "" + series);
                    filterParams.put("model", "" + model);
                    filterParams.put("brandName", data.getStringExtra("brandName"));
                    filterParams.put("series_name", data.getStringExtra("series_name"));
                    filterParams.put("modelName", modelName);
                    reloadCarList();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String getPageName() {
        return "筛选后车源";
    }

    /**
     * Loads one page of the list. The no-argument form loads page 1 and answers with message 13,
     * which replaces the list. The page form answers with message 22, which appends. Either form
     * answers with message 14 on failure.
     */
    class CarListTask implements Runnable {
        private int page = 1;
        private boolean isAppend = false;

        /**
         * 第一页
         */
        CarListTask() {
        }

        /**
         * 下一页的意思
         *
         * @param page 页码
         */
        CarListTask(int page) {
            this.page = page;
            isAppend = true;
        }

        @Override
        public void run() {
            if (!isAppend) {
                // Only first-page loads show the refresh spinner.
                handler.obtainMessage(23).sendToTarget();
            }
            Map<String, String> params = new HashMap<>();
            params.putAll(filterParams);
            params.put("page", Integer.toString(page));
            // The default sort is written into the shared sortParams map itself, so later requests
            // keep it until message 27 replaces the map.
            if(sortParams.size()==0)
                sortParams.put("postDateSort", "desc");
            params.putAll(sortParams);
            RestResult result = cityLocator.getCarList(params);
            if (result.isSuccess()) {
                if (isAppend) {
                    Message msg = handler.obtainMessage(22, result.getData());
                    msg.sendToTarget();
                } else {
                    Message msg = handler.obtainMessage(13, result.getData());
                    msg.sendToTarget();
                }
            } else {
                handler.obtainMessage(14, result.getMessage()).sendToTarget();
            }
        }
    }
}
