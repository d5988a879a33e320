/*
 * Shows the user's favorited used cars, after a login check, in a list that can be filtered
 * locally by brand, series, model and price. A second tab swaps in a new-car favorites fragment.
 * initViews runs FavoriteLoadTask off the main thread, and the task posts its result to
 * messageHandler, which stores it in cars and queues an MSG_REFRESH pass. That pass runs
 * filterCarList, trims the compare selection and rebuilds the filter tags. The price popup, the
 * brand selector result and tag taps all edit filterParams and re-post MSG_REFRESH, so the server
 * is queried again only on reload, after a deletion or when request parameters change. Edit mode,
 * tracked in isLoadingMore, switches the confirm bar between deleting selected rows and comparing
 * chosen cars.
 */
package com.privetor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privetor.adapter.FavoriteListAdapter;
import com.privetor.component.HorizontalListView;
import com.privetor.component.IndexListener;
import com.caltevio.component.NetHintView;
import com.privetor.component.PriceFilterCallback;
import com.privetor.component.PriceFilterPopup;
import com.privetor.component.SortPopup;
import com.privetor.component.swipe.util.Attributes;
import com.caltevio.data.BaseInfo;
import com.privetor.data.CarInfo;
import com.privetor.data.ModelInfo;
import com.privetor.data.RestResult;
import com.privetor.util.AppUtils;
import com.privetor.util.ThreadUtils;
import com.privetor.util.UiUtils;
import com.ralrevel.toc.helper.LoginCallback;
import com.ralrevel.toc.helper.LoginHelper;
import com.ralrevel.toc.module.favorite.FavoriteNewCarFragment;
import com.google.android.material.tabs.TabLayout;

import analytics.Track;
import app.event.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteActivity extends BaseNoSelectAllActivity implements PriceFilterCallback, IndexListener,
        FavoriteListAdapter.CompareChangeListener {

    /**
     * Overlay for loading, error and bad-network states; messageHandler hides it before handling
     * every message.
     */
    private NetHintView netHintView;

    /**
     * Full unfiltered list from the last successful load. filterCarList compares its argument to
     * this list by identity to tell a full refilter from a compare-list refilter.
     */
    private List<CarInfo> cars = new ArrayList<>();

    /**
     * Local filter state, never sent to the server: brandId, seriesId, modelInfo, brandName,
     * series_name and price. The ids drive filterCarList and the names and price drive the tag
     * row.
     */
    private Map<String, Serializable> filterParams = new HashMap<>();
    /**
     * Server query parameters read by FavoriteLoadTask; they default to postDateSort=desc when
     * empty and are replaced wholesale by handler message 27.
     */
    private Map<String, String> requestParams = new HashMap<>();

    private TextView confirmText; // 确认按钮

    /**
     * Kept parallel with tagKeys: the label at index i belongs to the filter key at index i. Both
     * are cleared and rebuilt together in refreshFilterTags and shrunk together when a tag is
     * tapped.
     */
    private List<String> tagLabels = new ArrayList<>();// 已选择的标签显示
    private List<String> tagKeys = new ArrayList<>();// 已选择的标签键
    /**
     * Backed directly by the tagLabels list, so changes to that list show after
     * notifyDataSetChanged.
     */
    private ArrayAdapter tagAdapter;

    private TabLayout tabLayout;

    /**
     * Tracks the select-all toggle; enterEditMode and exitEditMode both reset it to false.
     */
    public boolean allSelected = false;

    /**
     * Running sum of vertical scroll deltas in pixels since the last reset; a back-to-top tap and
     * every full refilter of cars set it to 0.
     */
    private int scrollOffset = 0;
    private View sortLayout, backToTopButton;

    private RecyclerView carRecyclerView;

    private FavoriteListAdapter favoriteAdapter;

    private HorizontalListView tagListView;
    private View tagListLayout;
    private PriceFilterPopup priceSelector;
    /**
     * Trimmed price filter read by filterCarList; null, empty or "0" means no price limit,
     * otherwise "min-max" or a bare minimum.
     */
    private String priceRange;


    private SwipeRefreshLayout swipeRefresh;

    /**
     * Lets showList run only for the first non-empty load; later loads just refilter.
     */
    private boolean firstLoad = true;

    /**
     * Requests a local refilter of cars without a network call.
     */
    private static final int MSG_REFRESH = 2;

    /**
     * Bound to the thread that creates the activity, so work posted from the loader and delete
     * threads runs here on the UI thread. Codes: 0 error text, 1 loaded list, MSG_REFRESH
     * refilter, 20 deleted cars, 25 price opened, 26 replacement list, 27 new request parameters.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Drops late results from background threads once the activity is closing.
            if (isFinishing()) {
                return;
            }
            netHintView.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    String errMsg = (String) msg.obj;
                    // Only this exact message text switches the overlay to its bad-network view;
                    // any other text goes to showError.
                    if ("网络开小差了，请检查网络！".equals(errMsg)) {
                        netHintView.showBadNetwork();
                    } else {
                        showError(errMsg);
                    }
                    break;
                case 1:
                    // A non-empty list is not drawn here; the queued MSG_REFRESH draws it after
                    // filtering, so the current filters also apply to freshly loaded data.
                    cars = (List<CarInfo>) msg.obj;
                    if (cars.size() == 0) {
                        showEmptyView();
                    } else {
                        if (firstLoad) {
                            showList();
                            firstLoad = false;
                        }
                        this.sendEmptyMessage(MSG_REFRESH);
                    }
                    break;
                case MSG_REFRESH:
                    // Clears the list first so the filtered result replaces it rather than being
                    // appended.
                    UiUtils.clearAdapter(carRecyclerView);
                    List<CarInfo> filerCars = filterCarList(cars);
                    if (filerCars.size() == 0) {
                        favoriteAdapter.showEmptyView();
                        deleteText.setVisibility(View.GONE);
                        countLayout.setVisibility(View.GONE);
                        favoriteAdapter.setCompareList(null);
                    } else {
                        favoriteAdapter.hideEmptyView();
                        deleteText.setVisibility(View.VISIBLE);
                        // Narrows the compare selection to cars that pass the current filters. For
                        // example, 3 cars being compared with a brand filter that keeps 1 leaves
                        // one entry, and onCompareListChanged then hides the compare button.
                        List<CarInfo> compareCars = filterCarList(favoriteAdapter.getCompareList());
                        favoriteAdapter.setCompareList(compareCars);
                        onCompareListChanged(compareCars);
                        UiUtils.filterNewCars(carRecyclerView, filerCars);
                    }
                    // Runs on both branches so the tag row always matches filterParams, even when
                    // nothing matches.
                    refreshFilterTags();
                    break;
                case 20:
                    // 删除成功
                    List<CarInfo> compareList = favoriteAdapter.getCompareList();
                    // Removes the deleted cars from the compare selection before reloading, so
                    // they cannot be passed to the compare screen.
                    compareList.removeAll((List<CarInfo>) msg.obj);
                    favoriteAdapter.setCompareList(compareList);
                    initViews();
                    break;
                case 25:
                    onPriceOpened();
                    break;
                case 26:
                    UiUtils.filterNewCars(carRecyclerView, (List) msg.obj);
                    break;
                case 27:
                    // Replaces the whole server query and reloads; the next load adds the default
                    // sort only if this map is empty.
                    requestParams = (Map<String, String>) msg.obj;
                    initViews();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 更新对比按钮
     */
    @Override
    public void onCompareListChanged(List<CarInfo> selectedCars) {
        // With 3 selected cars the button reads "开始对比(3)" and opens the compare screen. With 0 or
        // 1 it is hidden and its click goes back to onClick, where the tv_confirm case deletes.
        int selectedCount = selectedCars.size();
        if (selectedCount > 1) {
            confirmText.setVisibility(View.VISIBLE);
            confirmText.setText("开始对比(" + selectedCount + ")");
            confirmText.setOnClickListener(compareClickListener);
        } else {
            confirmText.setVisibility(View.GONE);
            confirmText.setText("删除");
            confirmText.setOnClickListener(this);
        }
    }

    /**
     * 比较车辆
     */
    private View.OnClickListener compareClickListener = v -> {
        // The adapter is created in onCreate, so a click before then does nothing.
        if (favoriteAdapter == null) {
            return;
        }
        List<CarInfo> selectedCars = favoriteAdapter.getCompareList();
        new Track().addParam("来源", "我的收藏").logEvent("车源详情开始对比");
        ArrayList<String> ids = new ArrayList<>();
        for (CarInfo carInfo : selectedCars) {
            ids.add(carInfo.getCarID());
        }
        // Sends the selected cars two ways: their ids as a string list and the car objects
        // themselves as a serializable extra.
        startActivity(
                new Intent(this, CarInfoCmpActivity.class)
                        .putExtra("ids", ids)
                        .putExtra("carInfos", (Serializable) selectedCars)
        );
    };

    @Override
    public void initViews() {
        // Called on first show, on reload, after a deletion, on result code 0 and on message 27;
        // the load starts only through the isLogin callback.
        LoginHelper.loginWithListener(this, new LoginCallback() {
            @Override
            public void isLogin() {
                netHintView.showLoading();
                ThreadUtils.execute(new FavoriteLoadTask());
            }
        });
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        // Also empties the adapter so no stale rows stay under the empty view.
        favoriteAdapter.clear();
    }

    @Override
    public void onPriceSelected(String price) {
        // Stored twice: priceRange is read by filterCarList and the "price" entry by
        // refreshFilterTags.
        priceRange = price.trim();
        filterParams.remove("price");
        filterParams.put("price", priceRange);
        messageHandler.sendEmptyMessage(MSG_REFRESH);
    }

    @Override
    public void onFilterApplied(Map<String, Serializable> params) {
        // Clears every brand, series and model key first, so a key absent from params does not
        // keep a value from an earlier choice.
        filterParams.remove("modelInfo");
        filterParams.remove("seriesId");
        filterParams.remove("brandId");
        filterParams.remove("brandName");
        filterParams.remove("series_name");
        filterParams.putAll(params);
        messageHandler.sendEmptyMessage(MSG_REFRESH);
    }

    /**
     * 全部选中回调
     */
    @Override
    public void onChanged(boolean isSelectedAll) {
        // Adapter callback; keeps allSelected and the header action label in step with the
        // adapter's own select-all state.
        if (isSelectedAll) {
            allSelected = true;
            extraActionText.setText(getResources().getString(R.string.reset));
        } else {
            allSelected = false;
            extraActionText.setText(getResources().getString(R.string.select_all));
        }
    }

    @Override
    public void finish() {
        // Every exit reports RESULT_OK to the caller, including the back arrow.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results from either request code are ignored.
        if (resultCode != Activity.RESULT_OK)
            return;
        ModelInfo modelInfo = null;
        switch (requestCode) {
            // Result of the brand and series selector started by the brand button.
            case 5000: {
                int brandId = 0;
                int seriesId = 0;
                final String noLimit = intent.getStringExtra("noLimit");
                // In the no-limit path a -1 id is turned into 0. filterCarList filters only on ids
                // above 0, so 0 means no brand or series filter.
                if (noLimit != null) {
                    brandId = intent.getIntExtra("brandId", 0);
                    if (brandId == -1) {
                        brandId = 0;
                    }
                    seriesId = intent.getIntExtra("seriesId", 0);
                    if (seriesId == -1) {
                        seriesId = 0;
                    }
                } else {
                    modelInfo = (ModelInfo) intent.getSerializableExtra("modelInfo");
                    brandId = intent.getIntExtra("brandId", 0);
                    seriesId = intent.getIntExtra("seriesId", 0);
                }
                // The five keys are replaced together, so choosing only a brand also clears any
                // earlier series and model.
                filterParams.remove("modelInfo");
                filterParams.remove("seriesId");
                filterParams.remove("brandId");
                filterParams.remove("brandName");
                filterParams.remove("series_name");
                filterParams.put("modelInfo", intent.getSerializableExtra("modelInfo"));
                filterParams.put("brandName", intent.getStringExtra("brandName"));
                filterParams.put("series_name", intent.getStringExtra("series_name"));
                filterParams.put("seriesId", seriesId);
                filterParams.put("brandId", brandId);
                messageHandler.sendEmptyMessage(MSG_REFRESH);
                break;
            }
            // Any RESULT_OK returned under request code 0 reloads the list from the server.
            case 0: {
                initViews();
                break;
            }
        }
    }

    @Override
    protected void renderItems(List<Integer> index) {
        // Turns adapter positions into a comma-joined id string. For example, positions [0, 2]
        // holding ids "a" and "c" give "a,c"; n stops a comma after the last id.
        StringBuilder ids = new StringBuilder();
        int size = index.size();
        int n = 0;
        final List<CarInfo> deletedCars = new ArrayList<>();
        for (int i : index) {
            // Positions index into the adapter's current, possibly filtered, list and not into
            // cars.
            CarInfo info = favoriteAdapter.getCars().get(i);
            deletedCars.add(info);
            ids.append(info.getCarID());
            if (n < size - 1) {
                ids.append(",");
            }
            n++;
        }
        // An empty selection makes no request.
        if (ids.length() == 0) {
            return;
        }

        netHintView.showLoadingMessage("删除中");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The delete runs on a new thread; failure posts code 0 with the server message
                // and success posts code 20 with the removed cars.
                RestResult result = dataLoader.deleteFavorite(ids.toString());
                if (!result.isSuccess()) {
                    messageHandler.obtainMessage(0, result.getMessage()).sendToTarget();
                } else {
                    messageHandler.obtainMessage(20, deletedCars).sendToTarget();
                }
            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back to top also resets scrollOffset. Outside edit mode it shows the sort bar again,
            // and the tag row only when tags exist.
            case R.id.iv_top:
                backToTopButton.setVisibility(View.GONE);
                scrollOffset = 0;
                if (!isLoadingMore) {
                    if (tagLabels != null && tagLabels.size() > 0) {
                        tagListView.setVisibility(View.VISIBLE);
                        tagListLayout.setVisibility(View.VISIBLE);
                    }
                    sortLayout.setVisibility(View.VISIBLE);
                }
                carRecyclerView.scrollToPosition(0);
                break;
            case R.id.icon1:
                finish();
                break;
            case R.id.icon2:
                // The fragment gets !isLoadingMore, the state after this toggle: entering edit
                // mode passes true.
                if (isNewCarFragmentVisible()) {
                    getNewCarFragment().setEditMode(!isLoadingMore);
                }
                if (isLoadingMore) {
                    exitEditMode();
                } else {
                    enterEditMode();
                }

                break;
            case R.id.tv_confirm:
                // Deletion needs at least one selected row; after the request starts, edit mode
                // ends at once without waiting for the result.
                List<Integer> index = favoriteAdapter.getSelectedPositions();
                if (index == null || index.size() == 0) {
                    showError("请选择至少一项删除");
                    return;
                }
                renderItems(index);
                exitEditMode();
                break;
            // Flips allSelected after updating the label, then passes the new state to the new-car
            // fragment when that tab is showing.
            case R.id.icon3:
                //全选
                if (!allSelected) {
                    selectAllItems(true);
                    extraActionText.setText(getResources().getString(R.string.reset));
                } else {
                    extraActionText.setText(getResources().getString(R.string.select_all));
                    selectAllItems(false);
                }
                allSelected = !allSelected;
                if (isNewCarFragmentVisible()) {
                    getNewCarFragment().reloadFavorites(allSelected);
                }
                break;
            case R.id.reload:
                initViews();
                break;
            // Opens the selector at brand and series depth with a no-limit option; the result
            // arrives as request code 5000.
            case R.id.lin_brand:
                Intent i = new Intent(this, CarSelectorActivity.class);
                i.putExtra("enableNoLimit", true);
                i.putExtra("category", "default");
                i.putExtra("carSelectLevel", 2);
                startActivityForResult(i, 5000);
                break;
        }
    }

    /**
     * 全选/取消全选
     *
     * @param checked
     */
    private void selectAllItems(boolean checked) {
        // While the new-car tab is visible this list is left alone; the fragment handles
        // select-all through reloadFavorites.
        if (isNewCarFragmentVisible()) {
            return;
        }
        List<Integer> items = favoriteAdapter.getSelectedPositions();
        if (checked) {
            // Adds positions 0 through getItemCount() - 2 to the adapter's own selection list. An
            // item count of 6 adds 0 to 4, skipping any already present.
            for (int i = 0; i < favoriteAdapter.getItemCount() - 1; i++) {
                if (!items.contains(i)) {
                    items.add(i);
                }
            }
        } else {
            items.clear();
        }
        favoriteAdapter.notifyDataSetChanged();
    }

    /**
     * 按品牌、车系、车型和价格过滤车辆
     */
    private List<CarInfo> filterCarList(List<CarInfo> carList) {
        // Only a full refilter of cars resets the scroll offset; refiltering the compare list does
        // not.
        if (carList == cars) {
            scrollOffset = 0;
        }
        BaseInfo modelInfo = (ModelInfo) filterParams.get("modelInfo");
        int modelId;
        if (modelInfo != null) {
            modelId = modelInfo.getId();
        } else {
            modelId = 0;
        }
        // Ids of 0 or less turn off that level of filtering.
        int seriesId = AppUtils.toIntLimit(filterParams.get("seriesId"));
        int brandId = AppUtils.toIntLimit(filterParams.get("brandId"));
        List<CarInfo> matchedCars = new ArrayList<>();
        for (CarInfo carInfo : carList) {
            // Each level applies only when the one above it is set. brandId 3 with seriesId 0
            // keeps every brand-3 car whatever its model, so modelId is checked only when both
            // brand and series are set.
            if (brandId > 0) {
                if (Integer.parseInt(carInfo.getCarBrandID()) == brandId) {
                    if (seriesId > 0) {
                        if (Integer.parseInt(carInfo.getCarSeriesID()) == seriesId) {
                            if (modelId > 0) {
                                if (Integer.parseInt(carInfo.getCarModelID()) == modelId) {
                                    matchedCars.add(carInfo);
                                }
                            } else {
                                matchedCars.add(carInfo);
                            }
                        }
                    } else {
                        matchedCars.add(carInfo);
                    }
                }
            } else {
                matchedCars.add(carInfo);
            }
        }
        // "10-20" keeps prices from 10 to 20 inclusive. A bare "30" has no upper bound, so the
        // maximum becomes Double.MAX_VALUE.
        if (AppUtils.isNotEmpty(priceRange) && !priceRange.equals("0")) {
            String[] bounds = priceRange.split("-");
            double minPrice = Double.valueOf(bounds[0]);
            double maxPrice = bounds.length > 1 ? Double.valueOf(bounds[1]).doubleValue() : Double.MAX_VALUE;
            List<CarInfo> pricedCars = new ArrayList<>();
            for (CarInfo carInfo : matchedCars) {
                double price = Double.valueOf(carInfo.getCarPrice());
                if (price >= minPrice && price <= maxPrice) {
                    pricedCars.add(carInfo);
                }
            }
            return pricedCars;
        }
        return matchedCars;
    }

    /**
     * 根据当前筛选条件重建标签列表
     */
    private void refreshFilterTags() {
        // Rebuilt from filterParams in a fixed order of brand, series, then price. Values
        // containing "不限" are left out.
        tagLabels.clear();
        tagKeys.clear();
        String brandName = (String) filterParams.get("brandName");
        if (AppUtils.isNotEmpty(brandName) && !brandName.contains("不限")) {
            tagLabels.add(brandName);
            tagKeys.add("brandName");
        }
        String seriesName = (String) filterParams.get("series_name");
        if (AppUtils.isNotEmpty(seriesName) && !seriesName.contains("不限")) {
            tagLabels.add(seriesName);
            tagKeys.add("series_name");
        }
        String price = (String) filterParams.get("price");
        if (AppUtils.isNotEmpty(price) && !price.equals("0")) {
            // A range gets the "万" suffix, and a bare minimum gets the resource suffix for a
            // lower-bound-only price.
            if (price.contains("-")) {
                tagLabels.add(price + "万");
            } else {
                tagLabels.add(price + getResources().getString(R.string.filter_price_only_min_price));
            }
            tagKeys.add("price");
        }
        if (tagLabels.size() > 0) {
            tagListView.setVisibility(View.VISIBLE);
            tagListLayout.setVisibility(View.VISIBLE);
        } else {
            tagListView.setVisibility(View.GONE);
            tagListLayout.setVisibility(View.GONE);
        }
        // Also sets the list header height and refresh indicator position to match whether the tag
        // row is showing.
        updateTagListOffset();
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * 根据是否显示标签列表调整列表头部高度和下拉刷新位置
     */
    private void updateTagListOffset() {
        // With tags the header is 86 and the refresh indicator ends at 131 dp; without tags they
        // are 41 and 86 dp.
        int size = tagLabels.size();
        int headerHeight = 86;
        int refreshOffset;
        if (size > 0) {
            tagListView.setVisibility(View.VISIBLE);
            tagListLayout.setVisibility(View.VISIBLE);
            refreshOffset = 131;
        } else {
            tagListView.setVisibility(View.GONE);
            tagListLayout.setVisibility(View.GONE);
            refreshOffset = 86;
            headerHeight = 41;
        }
        favoriteAdapter.setHeaderHeight(headerHeight);
        swipeRefresh.setProgressViewEndTarget(true, UiUtils.dipToPx(this, refreshOffset));
    }

    /**
     * Runs off the main thread and passes only the result back through messageHandler.
     */
    private class FavoriteLoadTask implements Runnable {
        @Override
        public void run() {
            // The default sort is added to the shared map, so it stays for later loads until
            // message 27 replaces the map.
            if (requestParams.size() == 0) {
                requestParams.put("postDateSort", "desc");
            }
            RestResult result = dataLoader.getFavorites(requestParams);
            if (result.isSuccess()) {
                messageHandler.obtainMessage(1, result.getData()).sendToTarget();
            } else {
                messageHandler.obtainMessage(0, result.getMessage()).sendToTarget();
            }
        }
    }

    /**
     * initViews starts an async load whose messages run only after onCreate returns, so tagAdapter
     * from setupTagList exists before the first refreshFilterTags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        setupTabs();
        netHintView = findViewById(R.id.net_hint);
        netHintView.setBadReloadClick(this);
        initHistoryViews();
        // Hidden until a compare selection is made.
        countLayout.setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.icon1)).setImageResource(R.drawable.left_arrow);

        sortLayout = findViewById(R.id.ll_sort);
        TextView sortText = (TextView) findViewById(R.id.tv_sort);
        TextView performanceText = (TextView) findViewById(R.id.tv_performance);
        // 列表切换按钮
        ((ImageView) findViewById(R.id.iv_switch)).setOnClickListener(this);

        // 重载
        findViewById(R.id.reload).setOnClickListener(this);
        // 排序
        LinearLayout sortLayout = (LinearLayout) findViewById(R.id.lin_sort);
        ImageView sortIcon = (ImageView) findViewById(R.id.iv_sort);
        // 列表排序监听
        SortPopup sortSelector = new SortPopup(this, messageHandler, sortText, sortIcon,
                performanceText);
        sortLayout.setOnClickListener(sortSelector);
        performanceText.setOnClickListener(sortSelector);
        sortText.setText(getString(R.string.default_sort));
        // 品牌
        LinearLayout brandLayout = (LinearLayout) findViewById(R.id.lin_brand);
        brandLayout.setOnClickListener(this);

        // 价格
        View priceLayout = findViewById(R.id.lin_price);
        priceSelector = new PriceFilterPopup(this, priceRange, this);
        priceLayout.setOnClickListener(priceSelector);


        confirmText = (TextView) findViewById(R.id.tv_confirm);

        tagListView = (HorizontalListView) findViewById(R.id.lv_tag_list);
        tagListLayout = findViewById(R.id.ll_tag_list);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // Pull-to-refresh is disabled; updateTagListOffset still moves the indicator's end
        // position.
        swipeRefresh.setEnabled(false);
        carRecyclerView = (RecyclerView) findViewById(R.id.car_list);
        carRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dx == 0 && dy == 0) {
                    return;
                }
                // The offset is updated even in edit mode so it stays correct, but header
                // visibility is not touched there.
                scrollOffset += dy;
                if (isLoadingMore) {
                    return;
                }
                // The back-to-top button shows only while scrolled past the top and moving up.
                if (scrollOffset > 0 && dy < 0) {
                    backToTopButton.setVisibility(View.VISIBLE);
                } else {
                    backToTopButton.setVisibility(View.GONE);
                }
                //上滑大于一级门槛头部可以消失
                if (scrollOffset > UiUtils.dipToPx(FavoriteActivity.this, 100.0F) && dy > 10) {
                    // Hiding needs both more than 100 dp scrolled and a downward step over 10 px;
                    // showing needs an upward step over 10 px. Smaller steps leave the header
                    // unchanged.
                    if (FavoriteActivity.this.sortLayout.getVisibility() == View.VISIBLE) {
                        FavoriteActivity.this.sortLayout.setVisibility(View.GONE);
                    }
                    if (tagListView.getVisibility() == View.VISIBLE) {
                        tagListView.setVisibility(View.GONE);
                    }
                    if (tagListLayout.getVisibility() == View.VISIBLE) {
                        tagListLayout.setVisibility(View.GONE);
                    }
                } else {
                    // 下滑显示头部
                    if (dy < -10) {
                        if (FavoriteActivity.this.sortLayout.getVisibility() == View.GONE) {
                            FavoriteActivity.this.sortLayout.setVisibility(View.VISIBLE);
                        }
                        if (tagListView.getVisibility() == View.GONE) {
                            if (tagLabels.size() > 0) {
                                tagListView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (tagListLayout.getVisibility() == View.GONE) {
                            if (tagLabels.size() > 0) {
                                tagListLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        carRecyclerView.setLayoutManager(linearLayoutManager);

        // The footer is hidden and then shown again, leaving it visible, and the header starts at
        // the no-tag height of 41.
        favoriteAdapter = new FavoriteListAdapter(this);
        favoriteAdapter.hideFooter();
        favoriteAdapter.showFooter();
        favoriteAdapter.setHeaderHeight(41);
        favoriteAdapter.setSelectAllListener(this);
        favoriteAdapter.setCountListener(this);
        favoriteAdapter.setSwipeEnabled(true);
        favoriteAdapter.setMode(Attributes.Mode.Single);
        favoriteAdapter.setContrastListener(this);


        carRecyclerView.setAdapter(favoriteAdapter);
        // No item animator, so the clear-and-refill in MSG_REFRESH redraws without item
        // animations.
        carRecyclerView.setItemAnimator(null);
        initActionViews();
        backToTopButton = findViewById(R.id.iv_top);
        backToTopButton.setOnClickListener(this);
        initViews();

        // Registers only once even if onCreate runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setupTagList();
    }

    private void setupTagList() {
        // 设置标签链表
        tagAdapter = new ArrayAdapter(this, R.layout.select_item,
                R.id.tv_select, tagLabels);
        tagListView.setAdapter(tagAdapter);
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is removed first, but the key is read at the same position before
                // tagKeys shrinks, so the pair stays matched.
                tagLabels.remove(position);
                if (tagLabels.size() == 0) {
                    tagListView.setVisibility(View.GONE);
                    tagListLayout.setVisibility(View.GONE);
                }
                tagAdapter.notifyDataSetChanged();
                String key = tagKeys.get(position);
                switch (key) {
                    case "price":
                        // 删除价格
                        filterParams.remove("price");
                        // Also clears the popup's choice and sets priceRange to "0", which
                        // filterCarList treats as no price limit.
                        priceSelector.setSelectedPrice("");
                        priceRange = "0";
                        break;
                    // Removing the brand also removes the series, since filterCarList checks
                    // series only under a brand.
                    case "brandName":
                        // 删除品牌
                        filterParams.remove("brandName");
                        filterParams.remove("brandId");
                        filterParams.remove("seriesId");
                        filterParams.remove("series_name");
                        break;
                    case "series_name":
                        // 删除车系
                        filterParams.remove("seriesId");
                        filterParams.remove("series_name");
                        if (!tagKeys.contains("brandName")) {
                            filterParams.remove("brand");
                        }
                        break;

                }
                // The refilter that follows rebuilds both tag lists from filterParams.
                tagKeys.remove(position);
                messageHandler.sendEmptyMessage(MSG_REFRESH);
            }
        });
    }

    /**
     * Logs the used-car tab view on creation, because the first tab starts selected without a
     * selection callback.
     */
    private void setupTabs() {
        new Track().addParam("名称", "二手车").logEvent("进入我的收藏页面");
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("二手车"));
        tabLayout.addTab(tabLayout.newTab().setText("新车"));

        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the used-car list and position 1 the new-car fragment.
                switch (tabLayout.getSelectedTabPosition()) {
                    case 0:
                        new Track().addParam("名称", "二手车").logEvent("进入我的收藏页面");
                        hideNewCarFragment();
                        break;
                    case 1:
                        new Track().addParam("名称", "新车").logEvent("进入我的收藏页面");
                        showNewCarFragment();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onIndexSelected(int selectedIndex) {
        if (selectedIndex == 0) {
            showEmptyView();
        }
    }

    @Override
    public void onPriceOpened() {

    }

    /**
     * Leaves edit mode, then restores each container child to the visibility saved by
     * showNewCarFragment; nothing is restored if the new-car tab was never shown.
     */
    private void hideNewCarFragment() {
        exitEditMode();

        FrameLayout flContent = findViewById(R.id.fl_content);
        int[] visibilities = (int[]) flContent.getTag();
        if (visibilities != null) {
            int length = visibilities.length;
            for (int i = 0; i < length; i++) {
                View view = flContent.getChildAt(i);
                if (view != null) {
                    view.setVisibility(visibilities[i]);
                }
            }
        }

        findViewById(R.id.line).setVisibility(View.GONE);
        // The delete control shows only when the adapter has cars.
        List<CarInfo> carInfos = favoriteAdapter.getCars();
        if (carInfos != null && !carInfos.isEmpty()) {
            deleteText.setVisibility(View.VISIBLE);
        } else {
            deleteText.setVisibility(View.GONE);
        }

        // Creates the fragment here if it does not exist yet, so hiding always has a target.
        FavoriteNewCarFragment fragment = getNewCarFragment();
        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
    }

    private void showNewCarFragment() {
        exitEditMode();

        // Saves every child's visibility in the container's tag before hiding the visible ones, so
        // hideNewCarFragment can restore them in the same order.
        FrameLayout flContent = findViewById(R.id.fl_content);
        int childCount = flContent.getChildCount();
        int[] visibilities = new int[childCount];
        flContent.setTag(visibilities);
        for (int i = 0; i < childCount; i++) {
            View view = flContent.getChildAt(i);
            int visibility = view.getVisibility();
            visibilities[i] = visibility;
            if (visibility != View.GONE && visibility != View.INVISIBLE) {
                view.setVisibility(View.GONE);
            }
        }

        findViewById(R.id.line).setVisibility(View.VISIBLE);
        FavoriteNewCarFragment fragment = getNewCarFragment();
        getSupportFragmentManager().beginTransaction().show(fragment).commit();

    }

    /**
     * Finds or lazily creates the single new-car fragment under the "NEW_CAR" tag. It is added
     * hidden with commitNow, so the show or hide transaction that follows finds it already
     * attached.
     */
    private FavoriteNewCarFragment getNewCarFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("NEW_CAR");
        if (fragment == null) {
            fragment = new FavoriteNewCarFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment, "NEW_CAR").hide(fragment).commitNow();
        }
        return (FavoriteNewCarFragment) fragment;
    }

    private boolean isNewCarFragmentVisible() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("NEW_CAR");
        // Counts as visible only when the fragment exists, is visible and has its user-visible
        // hint set.
        return fragment != null && fragment.isVisible() && fragment.getUserVisibleHint();
    }

    /**
     * Delivered on the main thread; copies updated remarks into the matching adapter rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(Event.EventType eventType) {
        if (eventType == Event.EventType.FAVORITE_REMARK_REFRESH) {
            CarInfo selectCar = (CarInfo) eventType.getValue();
            if (selectCar == null) {
                return;
            }
            // Ids are matched ignoring case. A null row ends the scan, so rows after it are not
            // updated.
            for (int i = 0; i < favoriteAdapter.getCars().size(); i++) {
                CarInfo carInfo = favoriteAdapter.getCars().get(i);
                if (carInfo == null) {
                    return;
                }
                if (carInfo.getCarID().equalsIgnoreCase(selectCar.getCarID())) {
                    favoriteAdapter.getCars().get(i).setComments(selectCar.getComments());
                    favoriteAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops queued messages before teardown so none touch views of a destroyed activity.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 进入编辑模式
     */

    public void enterEditMode() {
        // Hides navigation, sort, tag row and back-to-top, and rebuilds the header in the adapter.
        // isLoadingMore is set to true, which onScrolled and onClick read as edit mode.
        findViewById(R.id.icon1).setVisibility(View.GONE);
        sortLayout.setVisibility(View.GONE);
        tagListLayout.setVisibility(View.GONE);
        tagListView.setVisibility(View.GONE);
        backToTopButton.setVisibility(View.GONE);


        // The header is hidden, its removal at position 0 is notified, and it is shown again
        // before edit mode is turned on.
        favoriteAdapter.hideHeader();
        favoriteAdapter.notifyItemRemoved(0);
        allSelected = false;
        extraActionText.setText("全选");
        extraActionText.setVisibility(View.VISIBLE);
        extraActionText.setOnClickListener(this);
        favoriteAdapter.showHeader();
        favoriteAdapter.setLocked(true);
        favoriteAdapter.setEditMode(true);
        isLoadingMore = true;
        confirmView.setVisibility(View.VISIBLE);
        // In edit mode the side control becomes cancel and the confirm button deletes through
        // onClick.
        deleteText.setText("取消");
        confirmText.setOnClickListener(this);
        confirmText.setText("删除");
        favoriteAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFilterReset() {
        // Hides the delete control while keeping its space; onPriceDismissed shows it again.
        deleteText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPriceDismissed() {
        deleteText.setVisibility(View.VISIBLE);
    }

    /**
     * 退出编辑模式
     */

    public void exitEditMode() {
        // Restores the bars; the tag row comes back only when tags exist.
        findViewById(R.id.icon1).setVisibility(View.VISIBLE);
        sortLayout.setVisibility(View.VISIBLE);
        if (tagLabels.size() > 0) {
            tagListLayout.setVisibility(View.VISIBLE);
            tagListView.setVisibility(View.VISIBLE);
        }

        favoriteAdapter.hideFooter();
        allSelected = false;
        extraActionText.setVisibility(View.GONE);
        favoriteAdapter.setLocked(false);
        favoriteAdapter.setEditMode(false);
        isLoadingMore = false;

        // The confirm bar stays only when more than one car is chosen for comparison, and then it
        // switches back to the compare action.
        int selectedCount = favoriteAdapter.getCompareList().size();
        if (selectedCount <= 1) {
            confirmView.setVisibility(View.GONE);
        } else {
            confirmText.setText("开始对比(" + selectedCount + ")");
            confirmText.setOnClickListener(compareClickListener);
        }
        deleteText.setText("删除");
        favoriteAdapter.notifyDataSetChanged();
    }
}
