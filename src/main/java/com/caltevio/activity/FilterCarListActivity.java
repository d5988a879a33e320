/*
 * Shows a paged list of used-car listings filtered by a map of search parameters. The screen also
 * has removable filter tags, a sort control, price and model pickers, and a short animated banner
 * with the total count. Search parameters come from the launching intent, either a subscription
 * object or plain extras. They then change through tag removal, picker callbacks and activity
 * results, and each change ends in reloadCarList. List requests run on background threads
 * (CarListTask and loadNearCars) and post results to messageHandler, which updates the adapter and
 * paging state; the loading flag makes every load or reload started during a request return at
 * once. When the first filtered page is empty, paging switches to a separate nearby-cars list.
 */
package com.caltevio.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevio.component.FilterChangeListener;
import com.caltevio.component.NetHintView;
import com.caltevio.component.PriceFilterView;
import com.caltevio.component.SortSwitchListener;
import com.caltevio.adapter.BaseCarAdapter;
import com.caltevio.adapter.FilterTagAdapter;
import com.caltevio.data.ModelInfo;
import com.caltevio.data.RestResult;
import com.caltevio.data.SubscribeInfo;
import com.caltevio.http.RequestBuilder;
import com.caltevio.http.RequestBuilder.HttpCallback;
import com.caltevio.network.ApiClient;
import com.caltevio.util.Analytics;
import com.caltevio.util.StringUtils;
import com.caltevio.util.TaskExecutor;
import com.caltevio.util.ViewUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that owns the search parameter map and the paging state. It is passed as the listener
 * to the car adapter and to the price view, so their callbacks land in onModelSelected and
 * onPriceChanged.
 */
@SuppressLint("HandlerLeak")
public class FilterCarListActivity extends BaseActivity implements FilterChangeListener {
    private static final int LOAD_SEARCH = 2;
    private static final int LOAD_REFRESH = 3;
    /**
     * Set when the first filtered page came back empty. From then on the scroll listener pages
     * through loadNearCars instead of loadPage, until reloadCarList clears it.
     */
    private boolean emptyFirstPage;
    /**
     * Set once a page comes back short or empty, so the scroll listener stops asking for more.
     */
    private boolean noMoreData;
    /**
     * True while a list request is in flight. It is set by reloadCarList, loadPage and
     * loadNearCars and cleared by the handler when the result or error arrives. Each of these
     * returns early while it is set, and so do loadCarCount and removeFilterTag.
     */
    boolean loading;
    private ImageView switchView;
    private LinearLayout filterBar;
    private View backToTopView;
    private View subscribeView;
    private RecyclerView carListView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Number of filtered pages received so far. The next scroll load asks for loadedPages + 1, and
     * reloadCarList resets it to 0.
     */
    private int loadedPages = 0;
    private static final int LOAD_NEXT = 1;
    /**
     * Page number for the next nearby-cars request. It is reset to 1 when nearby mode starts and
     * incremented after each nearby page arrives.
     */
    private int nextPage = 1;
    private BaseCarAdapter carListAdapter;
    /**
     * Search parameters sent with every list and count request. They hold the request keys (brand,
     * series, model, city, prov, price and so on) plus display names such as brandName that the
     * tags read.
     */
    Map<String, String> mSearchParams;
    /**
     * Launch mode from the intent. "recommend" hides the tags and the selector and changes the
     * count banner animation; a few other values only pick an analytics event name.
     */
    private String flag;
    SubscribeInfo subscribeInfo;
    /**
     * How many rows before the end of the list the scroll listener starts loading the next page.
     */
    private static final int PRELOAD_THRESHOLD = 6;
    /**
     * Sort parameters merged into each list request after the search parameters, so a sort key
     * overrides a search key of the same name.
     */
    private Map<String, String> sortMap = new HashMap<>();
    /**
     * Running sum of vertical scroll deltas, used to decide whether the back-to-top button shows.
     */
    private int mScrollOffset = 0;
    NetHintView netHintView;
    TextView carCountView;
    FilterTagAdapter filterTagAdapter;
    PriceFilterView priceFilterView;

    /**
     * Built without a looper argument, so it runs on the looper of the thread that constructs the
     * activity and receives every background result there. It returns early once the activity is
     * finishing, so no view is touched after that.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) { return; }
            // Codes 13 and 22 carry a filtered page (first or following), 32 a nearby-cars page
            // and 14 an error text. Code 23 asks for the refresh spinner, and 3 reports that the
            // car source config loaded. No code here sends 25, 26 or 27; the handler is also
            // handed to SortSwitchListener and ViewUtils.onSwitchClick.
            switch (msg.what) {
                // 车源配置加载完成后刷新筛选标签
                case 3: {
                    refreshFilterTags();
                    break;
                }
                // 首次加载或带筛选数据
                case 13: {
                    // Clearing loading first lets loadCarCount and loadNearCars below run, since
                    // both return while it is set.
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    List rawData = (List) msg.obj;
                    if (rawData == null) {
                        //网络问题导致的空数据
                        showMessage(R.string.network_error);
                    } else {
                        loadCarCount();
                        // An empty first page switches to nearby mode: the rows are cleared,
                        // nearby paging restarts at page 1, and the first nearby page is requested
                        // at once.
                        if (rawData.size() == 0) {
                            // 没有结果时加载附近车源
                            emptyFirstPage = true;
                            nextPage = 1;
                            carListAdapter.showFooterEmpty();
                            carListAdapter.clearData();
                            noMoreData = false;
                            loadNearCars();
                        } else {
                            // After the first page this is 1, so the next scroll load asks for
                            // page 2.
                            ++loadedPages;
                            carListAdapter.showFooterLoading();
                            ViewUtils.setListData(carListView, rawData);
                            // A full page is 20 rows. A first page of, say, 12 rows marks the
                            // footer as the end, while 20 rows leaves more to load.
                            if (rawData.size() < 20) {
                                carListAdapter.setFooterEnd(true);
                            }
                        }
                    }
                    netHintView.setVisibility(View.GONE);
                    break;
                }
                // 上下拉请求数据錯誤
                case 14: {
                    // An error with no rows on screen shows the full-page bad-network view, whose
                    // reload button calls reloadCarList. With rows already shown only a toast
                    // appears, and the existing list stays.
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    String errMsg = (String) msg.obj;
                    if (carListAdapter.getData() == null || carListAdapter.getData()
                            .size() == 0) {
                        netHintView.showBadNetwork();
                    } else {
                        showToast(errMsg);
                    }
                    break;
                }
                // 附近车源分页数据
                case 32: {
                    // Nearby pages are appended to the rows. One shorter than 20 rows ends paging,
                    // and nextPage moves on in either case so the next scroll asks for the
                    // following page.
                    loading = false;
                    List rawData = (List) msg.obj;
                    carListAdapter.appendData(rawData);
                    if (rawData.size() < 20) {
                        carListAdapter.setFooterEnd(true);
                        noMoreData = true;
                    }
                    ++nextPage;
                    break;
                }
                // 显示下拉刷新提示框
                case 23: {
                    // CarListTask sends this before a first-page load, so a reload that did not
                    // start from a pull still shows the spinner.
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(true);
                    }
                    break;
                }
                // 上拉滚动加载数据
                case 22: {
                    // An empty following page means the previous page was the last one. The
                    // handler returns right there, so the hint view visibility and
                    // super.handleMessage are skipped for this case.
                    loading = false;
                    List rawData = (List) msg.obj;
                    if (rawData == null) {
                        //网络问题导致的空数据
                        showMessage(R.string.network_error);
                    } else {
                        ++loadedPages;
                        if (rawData.size() == 0) {
                            noMoreData = true;
                            carListAdapter.setFooterEnd(true);
                            return;
                        } else {
                            //当前页内容大于0
                            ViewUtils.setListData(carListView, rawData);
                            noMoreData = false;
                        }
                    }
                    netHintView.setVisibility(View.GONE);
                    break;
                }
                case 26: {
                    List rawData = (List) msg.obj;
                    // Passes the received list to ViewUtils.setListData without touching the
                    // loading or paging state.
                    ViewUtils.setListData(carListView, rawData);
                    break;
                }
                case 27: {
                    // Stores the new sort parameters and reloads from page 1. If a load is running
                    // the reload is dropped, but the new sort still applies to later requests.
                    sortMap = (Map<String, String>) msg.obj;
                    reloadCarList();
                    break;
                }
                case 25: {
                    onFilterCancel();
                    break;
                }
                default: {
                }
            }
            super.handleMessage(msg);
        }
    };
    List<String> filterLabels = new ArrayList<>();
    ArrayList<String> filterKeys = new ArrayList<>(8);
    View tagsContainer;
    RecyclerView filterTagsView;

    /**
     * Requests the total matching count for the current parameters and, when the answer is usable,
     * shows it in the animated banner. It is skipped while a list request runs, and the answer is
     * dropped if one started in the meantime.
     */
    private void loadCarCount() {
        if (loading) { return; }
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) throws Exception {
                handleCountResponse((JsonArray) result);
            }

            public void handleCountResponse(JsonArray response) {
                // The answer is read as a JSON array whose first element is an object with a count
                // field. An empty array, a missing field, an empty count or "0" leaves the banner
                // untouched.
                if (loading || response == null || response.size() == 0) { return; }
                JsonElement firstItem = response.get(0);
                if (firstItem != null && firstItem.isJsonObject()) {
                    JsonObject jvmap = firstItem.getAsJsonObject();
                    JsonElement countElement = jvmap.get("count");
                    if (countElement != null) {
                        String s = countElement.getAsString();
                        if (StringUtils.isEmpty(s)) { return; }
                        if ("0".equals(s)) { return; }
                        showCarCount(s);
                    }
                }
            }
        };
        RequestBuilder.create(this)
                .params(mSearchParams)
                .baseUrl(ApiClient.getBaseUrl(ApiClient.TYPE_DEFAULT))
                .path("util/car/mixed_car_count")
                .callback(callback);
    }

    /**
     * Shows "<n>辆车" in the banner with a 500 ms slide and fade-in, then reverses it two seconds
     * later. The pending hide runnable is kept in the view's tag. A newer count cancels it before
     * starting over, so an old timer cannot hide the new banner early.
     */
    private void showCarCount(String carCount) {
        carCountView.setText(carCount + "辆车");
        messageHandler.removeCallbacks((Runnable) carCountView.getTag());
        carCountView.clearAnimation();
        ObjectAnimator animator1;
        // In recommend mode the banner moves from 51 dp above its place down to it. Otherwise it
        // moves from its place down by 51 dp. Alpha goes from 0.5 to 1 in both cases.
        if ("recommend".equals(flag)) {
            carCountView.setVisibility(View.VISIBLE);
            animator1 = ObjectAnimator.ofFloat(carCountView, "translationY",-ViewUtils.dpToPxFloat(this, 51),0);
        } else {
            animator1 = ObjectAnimator.ofFloat(carCountView, "translationY", 0, ViewUtils.dpToPxFloat(this, 51));
        }
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(carCountView, "alpha", 0.5f, 1.0f);
        // With zero repeats each animator plays once, so REVERSE mode has no effect on a normal
        // run; reversing is done explicitly by the hide runnable.
        animator1.setRepeatCount(0);
        animator1.setRepeatMode(ValueAnimator.REVERSE);
        animator2.setRepeatCount(0);
        animator2.setRepeatMode(ValueAnimator.REVERSE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).with(animator2);
        Runnable hideRunnable = () -> reverseAnimation(animatorSet, animator1, animator2);
        carCountView.setTag(hideRunnable);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(500)
                .addListener(new AnimatorListenerAdapter() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Log.i("AnimatorListenerAdapter","onAnimationEnd 一个参数方法");
                        // 两秒后反向播放动画
                        messageHandler.postDelayed(hideRunnable, 2000);
                    }

                    @SuppressLint("NewApi")
                    @Override
                    public void onAnimationEnd(Animator animation, boolean isReverse) {
                        Log.i("AnimatorListenerAdapter","onAnimationEnd 两个参数方法 isReverse:"+isReverse);
                        if (!isReverse) {
                            super.onAnimationEnd(animation, isReverse);
                        }
                    }
                });
        animatorSet.start();
    }

    // 反向播放车辆数量动画，低版本分别反转两个动画
    static void reverseAnimation(AnimatorSet animatorSet, ObjectAnimator animator1, ObjectAnimator animator2) {
        // AnimatorSet.reverse exists only from API 26. Below that each animator is reversed on its
        // own, which plays the same two motions backwards without calling the set's listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            animatorSet.reverse();
        } else {
            animator1.reverse();
            animator2.reverse();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //filtering screen cache map data
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_car);
        View headerLine = findViewById(R.id.line);
        headerLine.setVisibility(View.GONE);
        //set title part button
        setupTitle("车源列表", R.drawable.left_arrow,0);
        ImageButton rightButton = (ImageButton) findViewById(R.id.action);
        rightButton.setOnClickListener(this);
        findViewById(R.id.ll_bottom_bt).setVisibility(View.GONE);
        // Loads the car source config off the main thread. On success, code 3 rebuilds the filter
        // tags on the handler thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult result = cityLocator.loadCarSource();
                if (result.isSuccess()) {
                    messageHandler.obtainMessage(3)
                            .sendToTarget();
                }
            }
        }).start();
        netHintView = (NetHintView) findViewById(R.id.filter_net_error);
        netHintView.setBadReloadClick(this);
        filterBar = (LinearLayout) findViewById(R.id.top_bar);
        filterBar.setOnClickListener(this);
        carCountView = (TextView) findViewById(R.id.tv_car_count);
        filterTagsView = (RecyclerView) findViewById(R.id.tag_container);
        tagsContainer = findViewById(R.id.top_view);
        backToTopView = findViewById(R.id.back_top);
        subscribeView = findViewById(R.id.iv_sub);
        backToTopView.setOnClickListener(this);
        subscribeView.setOnClickListener(this);
        TextView sortText = (TextView) findViewById(R.id.sort_text);
        switchView = (ImageView) findViewById(R.id.iv_switch);
        switchView.setOnClickListener(this);
        LinearLayout sortBox = (LinearLayout) findViewById(R.id.selec);
        ImageView sortArrow = (ImageView) findViewById(R.id.iv_selec);
        // The sort control gets the handler so it can report a chosen sort back as a message.
        sortBox.setOnClickListener(new SortSwitchListener(this, messageHandler, sortText, sortArrow));
        LinearLayout selector = (LinearLayout) findViewById(R.id.car_select);
        selector.setOnClickListener(this);
        final View priceSelector = findViewById(R.id.price);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange);
        // A pull-to-refresh reloads from page 1, but reloadCarList ignores it while a load is
        // running.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadCarList();
            }
        });
        carListView = (RecyclerView) findViewById(R.id.car_list);
        carListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Zero-delta callbacks come from layout passes rather than from the user
                // scrolling, so they neither move the offset nor trigger loads.
                if (dx == 0 && dy == 0) { return; }
                mScrollOffset += dy;
                // Example: after scrolling down 800 px and then up 50 px the offset is 750 and dy
                // is negative, so the button shows. Any downward move hides it again.
                if (mScrollOffset > 0 && dy < 0) {
                    backToTopView.setVisibility(View.VISIBLE);
                } else {
                    backToTopView.setVisibility(View.GONE);
                }
                synchronized (this) {
                    LinearLayoutManager lm = (LinearLayoutManager) carListView.getLayoutManager();
                    int totalItemCount = lm.getItemCount();
                    int lastItem = lm.findLastVisibleItemPosition();
                    // dispatch data requesting
                    if (noMoreData || loading) {
                        return;
                    }
                    // Example: with 22 items and the last visible item at position 16, 16 + 6
                    // reaches 22, so the next page is requested while six rows are still below.
                    lastItem += PRELOAD_THRESHOLD;
                    if (lastItem >= totalItemCount) {
                        // Which loader runs depends on the mode set by the first page's result.
                        if (emptyFirstPage) {
                            loadNearCars();
                        } else {
                            loadPage(loadedPages + 1);
                        }
                    }
                }
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(this);
        carListView.setLayoutManager(llm);

        // The adapter has a header and a footer. The footer's states (loading, empty, end) and its
        // height are set by the handler, loadPage, loadNearCars and refreshFilterTags.
        carListAdapter = new BaseCarAdapter(this);
        carListAdapter.enableHeader();
        carListAdapter.enableFooter();
        carListAdapter.setListener(this);
        carListView.setAdapter(carListAdapter);
        mSearchParams = new HashMap<>();
        Intent intent = getIntent();
        boolean isShowSub = intent.getBooleanExtra("showSub", false);
        if (isShowSub) {
            subscribeView.setVisibility(View.VISIBLE);
        } else {
            subscribeView.setVisibility(View.GONE);
        }
        // A sort passed in by the caller sets the sort label and is used for all requests.
        // Otherwise the label shows the default text.
        HashMap<String, String> sort = (HashMap<String, String>) intent.getSerializableExtra("sort");
        if (null != sort && sort.size() > 0) {
            ViewUtils.applySort(sort, sortText, sortArrow);
            sortMap = sort;
        } else {
            sortText.setText("默认排序");
        }
        flag = intent.getStringExtra("flag");
        subscribeInfo = (SubscribeInfo) intent.getSerializableExtra("subscribeInfo");
        // A subscription copies its saved conditions into the search map under the request key
        // names, including the display names that the tags use.
        if (subscribeInfo != null) {
            Map<String, String> param = new HashMap<>();
            param.put("subKey", subscribeInfo.getSubKey());
            param.put("city", subscribeInfo.getCityId());
            param.put("prov", subscribeInfo.getProvId());
            param.put("brand", subscribeInfo.getBrandId());
            param.put("series", subscribeInfo.getSeriesId());
            param.put("model", subscribeInfo.getModelId());
            param.put("engine", subscribeInfo.getEngineType());
            param.put("gear", subscribeInfo.getGearType());
            param.put("mile", subscribeInfo.getCarMile());
            param.put("year", subscribeInfo.getCarAge());
            param.put("price", subscribeInfo.getCarPrice());
            param.put("liter", subscribeInfo.getCarLiter());
            param.put("ds", subscribeInfo.getStandard());
            param.put("sellerType", subscribeInfo.getSellerType());
            param.put("level", subscribeInfo.getLevel());
            param.put("color", subscribeInfo.getColor_());
            param.put("makerType", subscribeInfo.getMade_());
            param.put("brandName", subscribeInfo.getBrandName());
            param.put("series_name", subscribeInfo.getSeriesName());
            param.put("modelName", subscribeInfo.getModelName());
            param.put("carName", subscribeInfo.getTitle());
            mSearchParams.putAll(param);
        } else {
            // Without a subscription, every extra whose text is not blank becomes a parameter. The
            // caller's key names are then renamed to the request ones. For example, an extra
            // cityId of 101 ends up as city=101 with the cityId entry removed, and an empty
            // renamed value is simply dropped.
            Bundle selectData = intent.getExtras();
            if (selectData != null) {
                for (String key : selectData.keySet()) {
                    String value = String.valueOf(selectData.get(key));
                    if (!StringUtils.isBlank(value)) {
                        mSearchParams.put(key, value);
                    }
                }
                //process seriesName
                String seriesName = mSearchParams.remove("seriesName");
                if (StringUtils.isNotEmpty(seriesName)) {
                    mSearchParams.put("series_name", seriesName);
                }
                //process carAge
                String carAge = mSearchParams.remove("carAge");
                if (StringUtils.isNotEmpty(carAge)) {
                    mSearchParams.put("year", carAge);
                }
                //process cityId
                String cityId = mSearchParams.remove("cityId");
                if (StringUtils.isNotEmpty(cityId)) {
                    mSearchParams.put("city", cityId);
                }

                String provId = mSearchParams.remove("provId");
                if (StringUtils.isNotEmpty(provId)) {
                    mSearchParams.put("prov", provId);
                }
                //process brandId
                String brandId = mSearchParams.remove("brandId");
                if (StringUtils.isNotEmpty(brandId)) {
                    mSearchParams.put("brand", brandId);
                }
                //process seriesId
                String seriesId = mSearchParams.remove("seriesId");
                if (StringUtils.isNotEmpty(seriesId)) {
                    mSearchParams.put("series", seriesId);
                }
            }
        }
        // The price picker starts from any price passed in and gets this activity as its listener.
        priceFilterView = new PriceFilterView(this, mSearchParams.get("price"), this);
        priceSelector.setOnClickListener(priceFilterView);
        // Update top banner if required
        TextView header = (TextView) findViewById(R.id.title);
        String headerText = intent.getStringExtra("title");
        if (StringUtils.isNotEmpty(headerText)) {
            header.setText(headerText);
        }
        // The tag adapter must exist before reloadCarList, which calls refreshFilterTags and
        // notifies that adapter.
        initFilterTags();
        // Recommend mode hides the tag row and selector and shrinks the footer. refreshFilterTags
        // leaves this layout alone in that mode.
        if ("recommend".equals(flag)) {
            findViewById(R.id.tag_container).setVisibility(View.GONE);
            findViewById(R.id.selector).setVisibility(View.GONE);
            carListAdapter.setFooterHeight(1);
            carCountView.setVisibility(View.GONE);
        }
        // The first page load starts here, while loading is still false.
        reloadCarList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // save filter tag map data
        cityLocator.saveMap("FilterSearchMap", mSearchParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On destroy the saved filter state is replaced with an empty map.
        cityLocator.saveMap("FilterSearchMap", new HashMap<String, String>());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The tag strip is a horizontal list backed by filterLabels. Its remove callback goes to
     * removeFilterTag with the tapped position.
     */
    private void initFilterTags() {
        filterTagAdapter = new FilterTagAdapter(this, filterLabels);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterTagsView.setLayoutManager(llm);
        filterTagAdapter.setOnRemoveListener(this::removeFilterTag);
        filterTagsView.setAdapter(filterTagAdapter);
    }

    // 删除一个筛选标签并按剩余标签更新搜索条件
    private void removeFilterTag(View view, int position) {
        // Returning while loading keeps the tags, the parameters and the shown list in step, since
        // the reload at the end would otherwise be ignored.
        if (loading) {
            return;
        }
        // filterLabels and filterKeys are parallel lists: the same position holds a tag's text and
        // the parameter key it came from. The key is read at position before filterKeys shrinks
        // below.
        filterLabels.remove(position);
        if (filterLabels.size() == 0) {
            filterTagsView.setVisibility(View.GONE);
            tagsContainer.setVisibility(View.GONE);
        }
        filterTagAdapter.notifyDataSetChanged();
        String key = filterKeys.get(position);
        // Removing a brand, series or model tag also clears the ids below it. A series tag drops
        // the brand id only when no brand tag remains. A model tag drops the series id only when
        // no series tag remains, so a level that is still shown keeps its id.
        switch (key) {
            case "brandName":
                mSearchParams.remove("brand");
                mSearchParams.remove("series");
                mSearchParams.remove("model");
                mSearchParams.remove("series_name");
                mSearchParams.remove("modelName");
                break;
            case "series_name":
                mSearchParams.remove("series");
                mSearchParams.remove("model");
                mSearchParams.remove("modelName");
                if (!filterKeys.contains("brandName")) {
                    mSearchParams.remove("brand");
                }
                break;
            case "modelName":
                mSearchParams.remove("model");
                if (!filterKeys.contains("series_name")) {
                    mSearchParams.remove("series");
                }
                break;
            case "price":
                // Resets the picker so it no longer shows the removed price.
                priceFilterView.setPrice("");
                break;
            default:
                break;
        }
        filterKeys.remove(position);
        // The whole key is removed first; multi-value keys are rebuilt below from their remaining
        // tags.
        mSearchParams.remove(key);
        // 多选条件用剩余的标签重新拼接
        if ("color".equals(key)) {
            // Example: color 红,黑,白 made three tags. Removing 黑 leaves 红 and 白, so color becomes
            // 红,白. If no color tag remains, the key stays removed.
            StringBuilder colors = new StringBuilder("");
            for (int i = 0; i < filterLabels.size(); i++) {
                if ("color".equals(filterKeys.get(i))) {
                    colors.append(filterLabels.get(i)).append(",");
                }
            }
            if (colors.length() > 0) {
                colors.deleteCharAt(colors.length() - 1);
                mSearchParams.put("color", colors.toString());
            }
        }
        if ("carSource".equals(key)) {
            StringBuilder sources = new StringBuilder("");
            for (int i = 0; i < filterLabels.size(); i++) {
                if ("carSource".equals(filterKeys.get(i))) {
                    // Source tags show formatted text, so each label is turned back into its
                    // parameter value before joining.
                    sources.append(StringUtils.parseCarSource(filterLabels.get(i))).append(",");
                }
            }
            if (sources.length() > 0) {
                sources.deleteCharAt(sources.length() - 1);
                mSearchParams.put("carSource", sources.toString());
            }
        }
        if ("fuel_type".equals(key)) {
            StringBuilder fuelTypes = new StringBuilder("");
            for (int i = 0; i < filterLabels.size(); i++) {
                if ("fuel_type".equals(filterKeys.get(i))) {
                    fuelTypes.append(filterLabels.get(i)).append(",");
                }
            }
            if (fuelTypes.length() > 0) {
                fuelTypes.deleteCharAt(fuelTypes.length() - 1);
                // Fuel labels are joined first, and then the whole joined text is converted to the
                // parameter value.
                mSearchParams.put("fuel_type", StringUtils.toParamValue("fuel_type", fuelTypes.toString()));
            }
        }
        // The reload also rebuilds the tags from the updated map, and the map is saved right away.
        reloadCarList();
        cityLocator.saveMap("FilterSearchMap", mSearchParams);
    }

    /**
     * Rebuilds filterLabels and filterKeys from mSearchParams in a fixed order and resizes the
     * layout around the tag strip. In recommend mode nothing changes. Names containing 不限 add no
     * tag, and neither do values that format to empty text.
     */
    private void refreshFilterTags() {
        if (!"recommend".equals(flag)) {
            filterLabels.clear();
            filterKeys.clear();

            String brandName = mSearchParams.get("brandName");
            if (StringUtils.isNotEmpty(brandName)) {
                if (!brandName.contains("不限")) {
                    filterLabels.add(brandName);
                    filterKeys.add("brandName");
                }
            }
            String level = StringUtils.formatLevel(mSearchParams.get("level"));
            if (StringUtils.isNotEmpty(level)) {
                filterLabels.add(level);
                filterKeys.add("level");
            }
            String series = mSearchParams.get("series_name");
            if (StringUtils.isNotEmpty(series)) {
                if (!series.contains("不限")) {
                    filterLabels.add(series);
                    filterKeys.add("series_name");
                }
            }
            String model = mSearchParams.get("modelName");
            if (StringUtils.isNotEmpty(model)) {
                if (!model.contains("不限")) {
                    filterLabels.add(model);
                    filterKeys.add("modelName");
                }
            }

            // A value with a dash is a range; without one it is a lower bound only. For example,
            // price 5-10 shows 5-10万 and 20 shows 20万以上, while 0 shows nothing.
            String price = mSearchParams.get("price");
            if (StringUtils.isNotEmpty(price) && !price.equals("0")) {
                if (price.contains("-")) {
                    filterLabels.add(price + "万");
                } else {
                    filterLabels.add(price + "万以上");
                }
                filterKeys.add("price");
            }
            String mile = mSearchParams.get("mile");
            if (StringUtils.isNotEmpty(mile) && !mile.equals("0")) {
                if (mile.contains("-")) {
                    filterLabels.add(mile + "万公里");
                } else {
                    filterLabels.add(mile + getString(R.string.filter_mile_only_min_mile));
                }
                filterKeys.add("mile");
            }
            String year = mSearchParams.get("year");
            if (StringUtils.isNotEmpty(year) && !year.equals("0")) {
                if (year.contains("-")) {
                    filterLabels.add(year + "年");
                } else {
                    filterLabels.add(year + getString(R.string.filter_year_only_min_year));
                }
                filterKeys.add("year");
            }
            String liter = mSearchParams.get("liter");
            if (StringUtils.isNotEmpty(liter) && !liter.equals("0")) {
                if (liter.contains("-")) {
                    filterLabels.add(liter + "L");
                } else {
                    filterLabels.add(liter + "L及以上");
                }
                filterKeys.add("liter");
            }
            String engine = mSearchParams.get("engine");
            if (StringUtils.isNotEmpty(engine)) {
                if (engine.equals("0")) {
                    filterLabels.add("自然吸气");
                } else if (engine.equals("1")) {
                    filterLabels.add("涡轮增压");
                }
                // The key is added only when one of the listed values produced a label. This keeps
                // both lists the same length when the value is unknown.
                if (filterKeys.size() < filterLabels.size()) {
                    filterKeys.add("engine");
                }
            }
            String gear = mSearchParams.get("gear");
            if (StringUtils.isNotEmpty(gear)) {
                if (gear.equals("2")) {
                    filterLabels.add("自动");
                } else if (gear.equals("1")) {
                    filterLabels.add("手动");
                }
                if (filterKeys.size() < filterLabels.size()) {
                    filterKeys.add("gear");
                }
            }
            String drive = mSearchParams.get("driveType");
            if (StringUtils.isNotEmpty(drive)) {
                filterLabels.add(StringUtils.formatParam("driveType", drive));
                filterKeys.add("driveType");
            }
            String ds = mSearchParams.get("ds");
            if (StringUtils.isNotEmpty(ds)) {
                // Only these four emission ranges get a tag; any other value is left out.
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
                if (filterKeys.size() < filterLabels.size()) {
                    filterKeys.add("ds");
                }
            }
            String eval = mSearchParams.get("sellerType");
            String seller = StringUtils.formatSellerType(eval);
            if (StringUtils.isNotEmpty(seller)) {
                filterLabels.add(seller);
                filterKeys.add("sellerType");
            }
            String colors = mSearchParams.get("color");
            if (StringUtils.isNotEmpty(colors)) {
                // Each comma-separated color gets its own tag under the same key, which
                // removeFilterTag relies on to rebuild the value.
                String[] colorArr = colors.split(",");
                for (String color : colorArr) {
                    String colorName = color;
                    filterLabels.add(colorName);
                    filterKeys.add("color");
                }
            }
            String carSource = mSearchParams.get("carSource");
            if (StringUtils.isNotEmpty(carSource)) {
                String[] souceArr = carSource.split(",");
                for (String source : souceArr) {
                    // Sources that format to empty text are skipped.
                    if (StringUtils.isNotEmpty(StringUtils.formatCarSource(source))) {
                        filterLabels.add(StringUtils.formatCarSource(source));
                        filterKeys.add("carSource");
                    }
                }
            }
            String carType = StringUtils.formatMakerType(mSearchParams.get("makerType"));
            if (StringUtils.isNotEmpty(carType)) {
                filterLabels.add(carType);
                filterKeys.add("makerType");
            }
            String powerTypes = mSearchParams.get("fuel_type");
            if (StringUtils.isNotEmpty(powerTypes)) {
                String[] powerTypeArr = powerTypes.split(",");
                for (String form : powerTypeArr) {
                    String formName = StringUtils.formatFuelType(form);
                    if (StringUtils.isNotEmpty(formName)) {
                        filterLabels.add(formName);
                        filterKeys.add("fuel_type");
                    }
                }
            }
            // With no tags the strip is hidden, the footer height is 41 and the refresh spinner
            // stops at 86 dp. With tags these become 86 and 131 dp, 45 more in each.
            if (filterLabels.size() <= 0) {
                findViewById(R.id.tag_container).setVisibility(View.GONE);
                findViewById(R.id.top_view).setVisibility(View.GONE);
                carListAdapter.setFooterHeight(41);
                refreshLayout.setProgressViewEndTarget(true, ViewUtils.dpToPx(this, 86));
            } else {
                findViewById(R.id.tag_container).setVisibility(View.VISIBLE);
                findViewById(R.id.top_view).setVisibility(View.VISIBLE);
                carListAdapter.setFooterHeight(86);
                refreshLayout.setProgressViewEndTarget(true, ViewUtils.dpToPx(this, 131));
            }
            filterTagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the next nearby-cars page on a background thread with the current search and sort
     * parameters. Success posts code 32 with the rows, and failure posts code 14 with the message.
     */
    private void loadNearCars() {
        if (loading) {
            return;
        }
        loading = true;
        carListAdapter.setFooterEnd(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // process carData
                Map<String, String> params = new HashMap<>();
                // The sort entries go in last, so they override any search key of the same name.
                params.putAll(mSearchParams);
                params.put("page", Integer.toString(nextPage));
                params.putAll(sortMap);
                RestResult response = cityLocator.getNearCarList(params);
                if (response.isSuccess()) {
                    messageHandler.obtainMessage(32, response.getData())
                            .sendToTarget();
                } else {
                    // send message
                    messageHandler.obtainMessage(14, response.getMessage())
                            .sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action:
                finish();
                break;
            case R.id.top_bar:
                // Opens the full filter page with the current parameters, after logging an
                // analytics event for the known launch modes. Its result comes back as request 1.
                onFilterCancel();
                String from;
                if (flag != null) {
                    switch (flag) {
                        case "search":
                            from = "淘车-搜索-车源列表";
                            break;
                        case "accurateResult":
                            from = "估值报告-全网淘车";
                            break;
                        case "assessResult":
                            from = "估值报告-全网淘车";
                            break;
                        case "freeAsk":
                            from = "免费询底价-查看二手车-车源列表";
                            break;
                        case "carRank":
                            from = "二手车排行榜-车源列表";
                            break;
                        case "homeFragment":
                            from = "首页-性价比高";
                            break;
                        default:
                            from = null;
                            break;
                    }
                    if (from != null) {
                        Analytics.getInstance().trackEvent(from);
                    }
                }
                Intent intent = new Intent(this, NewBookCarActivity.class);
                intent.putExtra("bookCarActivityType", 3);
                intent.putExtra("carMap", (Serializable) mSearchParams);
                startActivityForResult(intent, 1);
                break;
            case R.id.car_select:
                // Opens the car picker with a no-limit choice allowed. Its result comes back as
                // request 5000.
                Intent intent2 = new Intent(this,CarSelectorActivity.class);
                intent2.putExtra("enableNoLimit", true);
                intent2.putExtra("category", "default");
                intent2.putExtra("carSelectLevel", 2);
                startActivityForResult(intent2, 5000);
                break;
            case R.id.iv_switch:
                // The view switch is handled by ViewUtils, which gets the handler so any result
                // comes back as a message.
                ViewUtils.onSwitchClick(this, cityLocator, switchView, carListView, messageHandler);
                break;
            case R.id.back_top:
                carListView.scrollToPosition(0);
                backToTopView.setVisibility(View.GONE);
                break;
            case R.id.iv_sub:
                // Subscribing needs a network and a login. Without a login the login flow starts;
                // case 2 in onActivityResult opens the subscription page on a successful result.
                if (StringUtils.isNetworkAvailable(this)) {
                    if (!isLoggedIn()) {
                        startLogin(2);
                        return;
                    }
                    Intent intent1 = new Intent(this, NewBookCarActivity.class);
                    intent1.putExtra("bookCarActivityType", 2);
                    intent1.putExtra("carMap", (Serializable) mSearchParams);
                    startActivity(intent1);
                } else {
                    showToast(getString(R.string.network_error_new));
                }
                break;
            case R.id.tv_subscription_car:
                Intent intent3 = new Intent(this, NewBookCarActivity.class);
                intent3.putExtra("bookCarActivityType", 2);
                intent3.putExtra("carMap", (Serializable) mSearchParams);
                startActivity(intent3);
                break;
            case R.id.btn_bad_reload:
                // Hides the error view and retries from page 1.
                netHintView.setVisibility(View.GONE);
                reloadCarList();
                break;
        }
    }

    /**
     * Restarts the list from page 1. It resets paging and nearby mode, rebuilds the tags, clears
     * the rows and starts a CarListTask. It does nothing while a load runs, so a parameter change
     * made then is only used by the next request.
     */
    final void reloadCarList() {
        if (loading) {
            return;
        }
        loading = true;
        emptyFirstPage = false;
        refreshFilterTags();
        loadedPages = 0;
        noMoreData = false;
        carListAdapter.clearData();
        TaskExecutor.execute(new CarListTask());
    }

    /**
     * Loads a following filtered page. Clearing the footer's end state shows loading again before
     * the task runs.
     */
    private void loadPage(int page) {
        if (loading) { return;}
        loading = true;
        carListAdapter.setFooterEnd(false);
        TaskExecutor.execute(new CarListTask(page));
    }

    /**
     * Applies a brand, series and model choice. A missing model, or an id of 0 or less, is stored
     * as id "0" with a null display name, so that level gets no tag. The list then reloads.
     */
    @Override
    public void onModelSelected(Map<String, Serializable> carData) {
        ModelInfo modelInfo = (ModelInfo) carData.get("modelInfo");
        if (modelInfo != null) {
            mSearchParams.put("model", String.valueOf(modelInfo.getId()));
            mSearchParams.put("modelName", modelInfo.getName());
        } else {
            mSearchParams.put("model", "0");
            mSearchParams.put("modelName", null);
        }
        int seriesId = StringUtils.parseId(carData.get("seriesId"));
        if (seriesId > 0) {
            mSearchParams.put("series", String.valueOf(seriesId));
            mSearchParams.put("series_name", (String) carData.get("series_name"));
        } else {
            mSearchParams.put("series", "0");
            mSearchParams.put("series_name", null);
        }
        int brandId = StringUtils.parseId(carData.get("brandId"));
        if (brandId > 0) {
            mSearchParams.put("brand", String.valueOf(brandId));
            mSearchParams.put("brandName", (String) carData.get("brandName"));
        } else {
            mSearchParams.put("brand", "0");
            mSearchParams.put("brandName", null);
        }
        reloadCarList();
    }

    @Override
    public void onPriceChanged(String price) {
        // An empty or "0" price removes the price filter instead of storing it.
        if (StringUtils.isNotEmpty(price) && !price.equals("0")) {
            mSearchParams.put("price", price);
        } else {
            mSearchParams.remove("price");
        }
        reloadCarList();
    }

    @Override
    public void onFilterReset() {

    }

    @Override
    public void onFilterApplied() {

    }

    /**
     * Empty body; it is still called from the top bar click and from message 25.
     */
    @Override
    public void onFilterCancel() {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public String getPageTitle() {
        return "筛选后车源";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are used; a cancelled page leaves the parameters as they are.
        if (resultCode != RESULT_OK) { return; }
        switch (requestCode) {
            case 1: {
                // The filter page returns every condition and each key is overwritten, so an
                // absent extra replaces the old value with null.
                String city = data.getStringExtra("city");
                String prov = data.getStringExtra("prov");
                mSearchParams.put("city", city);
                mSearchParams.put("prov", prov);
                mSearchParams.put("carName", data.getStringExtra("carName"));
                mSearchParams.put("brand", data.getStringExtra("brand"));
                mSearchParams.put("series", data.getStringExtra("series"));
                mSearchParams.put("model", data.getStringExtra("model"));
                mSearchParams.put("level", data.getStringExtra("level"));
                mSearchParams.put("carSource", data.getStringExtra("carSource"));
                mSearchParams.put("engine", data.getStringExtra("engine"));
                mSearchParams.put("gear", data.getStringExtra("gear"));
                mSearchParams.put("driveType", data.getStringExtra("driveType"));
                mSearchParams.put("mile", data.getStringExtra("mile"));
                mSearchParams.put("year", data.getStringExtra("year"));
                mSearchParams.put("price", data.getStringExtra("price"));
                mSearchParams.put("liter", data.getStringExtra("liter"));
                mSearchParams.put("ds", data.getStringExtra("ds"));
                mSearchParams.put("color", data.getStringExtra("color"));
                mSearchParams.put("makerType", data.getStringExtra("makerType"));
                mSearchParams.put("sellerType", data.getStringExtra("sellerType"));
                mSearchParams.put("series_name", data.getStringExtra("series_name"));
                mSearchParams.put("brandName", data.getStringExtra("brandName"));
                mSearchParams.put("modelName", data.getStringExtra("modelName"));
                mSearchParams.put("fuel_type", data.getStringExtra("fuel_type"));
                // Keeps the price picker in step with the returned price.
                priceFilterView.setPrice(data
                                .getStringExtra("price"));
                reloadCarList();
                break;
            }
            case 2: {
                // 返回后打开订阅页面
                Intent intent = new Intent(this, NewBookCarActivity.class);
                intent.putExtra("bookCarActivityType", 2);
                intent.putExtra("carMap", (Serializable) mSearchParams);
                startActivity(intent);
                break;
            }
            case 5000: {
                // A noLimit text marks a choice without a specific model. Its brand and series ids
                // come from the extras with -1 turned into 0, the model id is 0, and the text
                // becomes carName. Otherwise the chosen ModelInfo supplies the model id and name.
                String noLimit = data.getStringExtra("noLimit");
                String carName;
                int brandId;
                int seriesId;
                int modelId;
                String modelName;
                if (noLimit != null) {
                    brandId = data.getIntExtra("brandId", 0);
                    if (brandId == -1) {
                        brandId = 0;
                    }
                    seriesId = data.getIntExtra("seriesId", 0);
                    if (seriesId == -1) {
                        seriesId = 0;
                    }
                    modelId = 0;
                    modelName = "";
                    carName = noLimit;
                } else {
                    ModelInfo model = (ModelInfo) data.getSerializableExtra("modelInfo");
                    brandId = data.getIntExtra("brandId", 0);
                    seriesId = data.getIntExtra("seriesId", 0);
                    modelName = model.getName();
                    modelId = model.getId();
                    carName = model.getName();
                }
                // The ids are stored as text, so a no-limit brand becomes brand=0.
                mSearchParams.put("carName", carName);
                mSearchParams.put("brand", "" + brandId);
                mSearchParams.put("series", "" + seriesId);
                mSearchParams.put("model", "" + modelId);
                mSearchParams.put("brandName", data.getStringExtra("brandName"));
                mSearchParams.put("series_name", data.getStringExtra("series_name"));
                mSearchParams.put("modelName", modelName);
                reloadCarList();
                break;
            }
        }
    }

    /**
     * Loads one filtered page through TaskExecutor and posts the result to messageHandler. The
     * no-argument form is a first-page reload that shows the spinner and posts code 13. The page
     * form is a scroll load that posts code 22. Failures post 14 with the server message.
     */
    class CarListTask implements Runnable {
        private int pageNumber = 1;
        private boolean isLoadMore;

        CarListTask() {
            this.isLoadMore = false;
        }

        CarListTask(int nextPage) {
            this.pageNumber = nextPage;
            this.isLoadMore = true;
        }

        @Override
        public void run() {
            if (!isLoadMore) {
                // 显示刷新提示
                messageHandler.obtainMessage(23).sendToTarget();
            }
            // The request copies the current search map, sets page, and then adds the sort
            // entries, which win over any key of the same name.
            Map<String, String> params = new HashMap<>();
            params.putAll(mSearchParams);
            params.put("page", Integer.toString(pageNumber));
            // 车源排序相关内容的加入
            if (sortMap.size() == 0) {
                sortMap.put("", "");
            }
            params.putAll(sortMap);
            RestResult response = cityLocator.getCarList(params);
            if (response.isSuccess()) {
                if (isLoadMore) {
                    messageHandler.obtainMessage(22, response.getData())
                            .sendToTarget();
                } else {
                    messageHandler.obtainMessage(13, response.getData())
                            .sendToTarget();
                }
            } else {
                // send message
                messageHandler.obtainMessage(14, response.getMessage())
                        .sendToTarget();
            }
        }
    }
}
