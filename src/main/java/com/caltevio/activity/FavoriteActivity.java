/*
 * Shows the user's favorited cars in a RecyclerView and lets them filter, sort, bulk-delete and
 * annotate them. loadFavorites fetches the list on a background thread, which posts the result to
 * uiHandler. On the main thread, uiHandler stores it in cars, filters it locally by brand, series,
 * model and price from params, and rebuilds the filter-tag strip. The car selector, the price
 * filter, tag clicks and onFilterApplied all change params and then post MSG_REFRESH_LIST, so
 * every filter change goes through the same refresh path. Edit mode hides the header and sort bar,
 * shows row checkboxes and leads to deleteCars, which reloads from the server on success.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevio.adapter.FavoriteAdapter;
import com.caltevio.application.BaseApplication;
import com.caltevio.component.CarListListener;
import com.caltevio.component.FilterListener;
import com.caltevio.component.HorizontalListView;
import com.caltevio.component.NetHintView;
import com.caltevio.component.PriceFilter;
import com.caltevio.component.SortMenuController;
import com.caltevio.component.swipe.SwipeSettings;
import com.caltevio.data.CarInfo;
import com.caltevio.data.ModelInfo;
import com.caltevio.data.RestResult;
import com.caltevio.event.AppEvents;
import com.caltevio.util.StringUtils;
import com.caltevio.util.ThreadPool;
import com.caltevio.util.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的收藏
 */
public class FavoriteActivity extends BaseEditListActivity implements
        CarListListener, FilterListener {

    /**
     * What code that re-runs the local filter over the already loaded cars and redraws the list
     * and the filter tags.
     */
    private static final int MSG_REFRESH_LIST = 2;
    private ImageButton backButton;
    /**
     * The full, unfiltered favorites list from the last successful load; filterCars always starts
     * from this list, never from what the adapter currently shows.
     */
    private List<CarInfo> cars = new ArrayList<>();
    private View sortBar, backToTopButton;
    private NetHintView hintView;
    /**
     * Price filter as text, either "lower-upper" or a lone lower bound; "0", null or empty
     * disables price filtering in filterCars.
     */
    private String priceRange;
    private HorizontalListView filterList;
    private PriceFilter priceFilter;
    private ArrayAdapter filterAdapter;
    private View filterDivider;
    private TextView emptyActionButton, sortLabel, performanceLabel;
    private FavoriteAdapter carAdapter;
    private ImageView switchButton;
    /**
     * Tracks whether the select-all button is in its "reset" state, so the next tap knows whether
     * to check or uncheck every row.
     */
    public boolean allSelected = false;
    private View sortBarAlt;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView carList;
    /**
     * Local filter state: "brandId", "seriesId", "modelInfo" and "price" drive filterCars, and
     * "brandName", "series_name" and "price" drive the tag strip.
     */
    private Map<String, Serializable> params = new HashMap<>();
    /**
     * Query sent to the server by FavoritesLoader; it gets a date-descending sort by default when
     * empty and is replaced wholesale by message 27.
     */
    private Map<String, String> requestParams = new HashMap<>();
    /**
     * Kept parallel to filterKeys: index i of each describes the same tag, so both must be added
     * to and removed from at the same position.
     */
    private List<String> filterLabels = new ArrayList<>();
    private List<String> filterKeys = new ArrayList<>();
    /**
     * Running sum of vertical scroll deltas since the list was last reset; the back-to-top button
     * and the bar-hiding rules compare against it.
     */
    private int scrollOffset = 0;
    /**
     * Set until the first non-empty result arrives, so onReload runs only once per screen
     * instance.
     */
    private boolean firstLoad = true;

    @Override
    protected void onReload() {
        super.onReload();
    }

    /* 异步输出信息界面 */
    private Handler uiHandler = new Handler() {

        // Runs on the main thread that created the handler; both the background loaders and
        // SortMenuController post to it, so every view change for loads and filters happens here.
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the screen starts closing; touching views then is skipped.
            if (isFinishing()) {
                return;
            }

            // Any message means loading has ended, so the loading hint is dismissed before the
            // message is handled.
            hintView.setVisibility(View.GONE);

            switch (msg.what) {
                case 0:
                    /* 显示错误信息 */
                    String message = (String) msg.obj;
                    // Only one exact error text switches to the bad-network view with its reload
                    // action; any other server message is just toasted.
                    if ("网络开小差了，请检查网络！".equals(message)) {
                        hintView.showBadNetwork();
                    } else {
                        showToast(message);
                    }
                    break;
                case 1:
                    /* 更新列表 */
                    cars = (List<CarInfo>) msg.obj;

                    // cars now holds the server result; an empty result shows the no-favorites
                    // page instead of the list, and the local filters are not run.
                    if (cars.size() == 0) {
                        showNoRecord();
                    } else {
                        if (firstLoad) {
                            onReload();
                            firstLoad = false;
                        }
                        // Posts rather than calls, so the filter and redraw run as a separate
                        // MSG_REFRESH_LIST pass after this message finishes.
                        sendEmptyMessage(MSG_REFRESH_LIST);
                    }
                    break;
                case 20:
                    loadFavorites();
                    break;
                case 26:
                    /* 更新列表数据 */
                    List<CarInfo> cars = (List<CarInfo>) msg.obj;
                    // Shows the given list as is, without applying the local brand, series or
                    // price filters.
                    UiUtils.updateList(carList, cars);
                    break;
                case 27:
                    /* 设置请求参数并重新加载 */
                    requestParams = (Map<String, String>) msg.obj;
                    // The new map becomes the server query and a fresh load starts with it.
                    loadFavorites();
                    break;
                case 25:
                    onFilterCleared();
                    break;
                case MSG_REFRESH_LIST:
                    // Here carList still means the RecyclerView field; the local list declared
                    // next shadows it, which is why the update below names
                    // FavoriteActivity.this.carList.
                    UiUtils.resetList(carList);
                    // The filter result can be empty even when cars is not, for example a brand
                    // filter with no matches, so this branch shows the adapter's empty view rather
                    // than the no-record page.
                    List<CarInfo> carList = filterCars();
                    if (carList.size() == 0) {
                        /* 无记录 */
                        carAdapter.showEmptyView();
                        // With nothing shown there is nothing to delete, so the edit toggle is
                        // hidden.
                        editButton.setVisibility(View.GONE);
                        rightIcon.setVisibility(View.GONE);
                    } else {
                        /* 更新界面 */
                        carAdapter.hideEmptyView();
                        editButton.setVisibility(View.VISIBLE);
                        UiUtils.updateList(FavoriteActivity.this.carList, carList);
                    }

                    // Tags are rebuilt on every refresh so they always reflect params after any
                    // filter change or tag removal.
                    refreshFilterTags();

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        findViewById(R.id.line).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText(R.string.my_favorites);
        hintView = (NetHintView) findViewById(R.id.message_hint_view);
        hintView.setBadReloadClick(this);

        // initTitleBar comes before the next line because rightIcon is only usable after it runs.
        initTitleBar();

        rightIcon.setVisibility(View.GONE);

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setImageResource(R.drawable.left_arrow);

        sortBar = findViewById(R.id.ll_sort);
        sortBarAlt = findViewById(R.id.ll_sort);

        sortLabel = (TextView) findViewById(R.id.tv_sort_title);
        performanceLabel = (TextView) findViewById(R.id.tv_performance);
        switchButton = (ImageView) findViewById(R.id.iv_switch);
        switchButton.setOnClickListener(this);

        /* 重新加载按钮 */
        findViewById(R.id.message_reload_view).setOnClickListener(this);

        // 设置排序动作
        LinearLayout sortMenu = (LinearLayout) findViewById(R.id.ll_sort_menu);
        ImageView sortArrow = (ImageView) findViewById(R.id.iv_arrow);

        // The controller receives uiHandler and the sort views, so sort choices reach the list
        // through this screen's message handling.
        SortMenuController sortMenuController = new SortMenuController(this,
                uiHandler, sortLabel, sortArrow, performanceLabel);
        sortMenu.setOnClickListener(sortMenuController);
        performanceLabel.setOnClickListener(sortMenuController);
        sortLabel.setText(getString(R.string.default_sort));

        // 设置价格筛选动作
        LinearLayout priceMenu = (LinearLayout) findViewById(R.id.ll_model_menu);
        priceMenu.setOnClickListener(this);
        View priceFilterTrigger = findViewById(R.id.lv_filter_trigger);
        // priceRange is still null here, so the price filter starts with no selection; this
        // activity is its listener, and onPriceApplied takes its result.
        priceFilter = new PriceFilter(this, priceRange, this);
        priceFilterTrigger.setOnClickListener(priceFilter);

        // 设置筛选条件显示
        filterList = (HorizontalListView) findViewById(R.id.filter_lv);
        filterDivider = findViewById(R.id.filter_divider);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh is disabled; the layout's spinner target is still adjusted in
        // updateFilterLayout.
        refreshLayout.setEnabled(false);

        carList = (RecyclerView) findViewById(R.id.car_list);

        carList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only real movement counts; dy is added to scrollOffset so that, for example,
                // scrolling down 300px then up 120px leaves 180.
                if (dx != 0
                        || dy != 0) {
                    /* 更新回到顶部按钮的显示状态 */
                    scrollOffset += dy;

                    if (!editMode) {
                        // The back-to-top button appears only while the list is below the top and
                        // the user is scrolling upward, and it hides on any downward scroll.
                        if (scrollOffset > 0 && dy < 0) {
                            backToTopButton.setVisibility(View.VISIBLE);
                        } else {
                            backToTopButton.setVisibility(View.GONE);
                        }

                        // Past 100dp from the top, a downward flick of more than 10px hides the
                        // sort bar and tag strip; an upward move of more than 10px brings them
                        // back.
                        if (scrollOffset > UiUtils.dp2px(FavoriteActivity.this, 100) && dy > 10) {
                            if (sortBar.getVisibility() == View.VISIBLE) {
                                sortBar.setVisibility(View.GONE);
                            }


                            if (filterList.getVisibility() == View.VISIBLE) {
                                filterList.setVisibility(View.GONE);
                            }

                            if (filterDivider.getVisibility() == View.VISIBLE) {
                                filterDivider.setVisibility(View.GONE);
                            }

                        } else if (dy < -10) {

                            if (sortBar.getVisibility() == View.GONE) {
                                sortBar.setVisibility(View.VISIBLE);
                            }

                            // The tag strip and divider come back only if there are tags to show,
                            // so an empty strip never reappears.
                            if (filterList.getVisibility() == View.GONE
                                    && filterLabels.size() > 0) {
                                filterList.setVisibility(View.VISIBLE);
                            }

                            if (filterDivider.getVisibility() == View.GONE
                                    && filterLabels.size() > 0) {
                                filterDivider.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                    super.onScrolled(recyclerView, dx, dy);
                    FavoriteAdapter.CarViewHolder holder = null;
                    int pos = 0;
                    // Recycled rows can come back with stale checkbox state, so the row entering
                    // the screen is synced: the last visible one when scrolling down, the first
                    // when scrolling up.
                    if (dy >= 0) {
                        pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        if (pos < 0 || pos > cars.size()) {
                            return;
                        }

                        holder = (FavoriteAdapter.CarViewHolder) carList.findViewHolderForAdapterPosition(pos);

                    } else {
                        pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        if (pos < 0 || pos > cars.size()) {
                            return;
                        }
                        holder = (FavoriteAdapter.CarViewHolder) carList.findViewHolderForAdapterPosition(pos);

                    }
                    if (holder != null) {
                        if (holder.checkBox == null) {
                            return;
                        }
                        if (editMode) {

                            holder.checkBox.setVisibility(View.VISIBLE);
                            holder.swipeLayout.setSwipeEnabled(false);

                            // The checked state comes from the adapter's selected positions rather
                            // than the view, so a row scrolled back into view shows its true
                            // selection.
                            if (carAdapter.getSelectedPositions().contains(pos))
                                holder.checkBox.setChecked(true);
                            else
                                holder.checkBox.setChecked(false);

                        } else {
                            holder.checkBox.setVisibility(View.GONE);
                            holder.swipeLayout.setSwipeEnabled(true);


                        }
                    }

                }

            }
        });
        // The cast to LinearLayoutManager in the scroll listener depends on this manager type.
        LinearLayoutManager manager = new LinearLayoutManager(this);

        carList.setLayoutManager(manager);

        /* 初始化列表适配器 */
        carAdapter = new FavoriteAdapter(
                this);

        // The header is on at 41dp with no filter tags; updateFilterLayout later switches it
        // between 41 and 86.
        carAdapter.setActive(true);
        carAdapter.showHeader();
        carAdapter.configure();
        carAdapter.setHeaderHeight(41);
        carAdapter.setListItemListener(this);
        carAdapter.setCarListListener(this);
        carAdapter.setSwipeable(true);
        // Rows are swipeable outside edit mode; the scroll listener and edit-mode helpers turn
        // swiping off while checkboxes are shown.
        carAdapter.setMode(SwipeSettings.ChoiceMode.SelectionMode.Single);
        carList.setAdapter(carAdapter);
        // With no item animator, the header's insert and remove notifications on entering and
        // leaving edit mode apply at once.
        carList.setItemAnimator(null);

        initEditBar();

        /* 返回顶部按钮 */
        backToTopButton = findViewById(R.id.btn_back_to_top);
        backToTopButton.setOnClickListener(this);

        // The load runs in the background, and its result is handled on the main thread after
        // onCreate returns, by which time setupFilterList has created filterAdapter for
        // refreshFilterTags.
        loadFavorites();

        // Registering twice would make EventBus throw, so registration only happens when it is not
        // already registered.
        if (!EventBus.getDefault()
                .isRegistered(this)) {
            EventBus.getDefault()
                    .register(this);
        }

        setupFilterList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.more_button:
                // The same button toggles edit mode; its text is switched between the two labels
                // by enterEditMode and exitEditMode.
                if (editMode) {
                    /* 退出编辑状态 */
                    carAdapter.setEditMode(false);
                    exitEditMode();
                } else {

                    if (carAdapter != null) {
                        enterEditMode();
                        carAdapter.setEditMode(true);
                    }

                }
                break;
            case R.id.tv_confirm:
                // Positions are adapter positions taken while the header is hidden; an empty
                // selection only shows a toast and stays in edit mode.
                List<Integer> deletions = carAdapter.getSelectedPositions();
                if (deletions == null || deletions.size() == 0) {
                    showToast("请选择至少一项删除");
                    return;
                }

                // The server delete runs in the background, and the list is reloaded only when it
                // succeeds; edit mode is left at once either way.
                deleteCars(deletions);
                carAdapter.setEditMode(false);
                exitEditMode();

                break;
            case R.id.btn_back_to_top:
                // Returning to the top restores the starting state: offset zero, and the sort bar
                // and (if any tags exist) the tag strip visible unless editing.
                scrollOffset = 0;

                if (!editMode) {
                    if (filterLabels != null
                            && filterLabels.size() > 0) {
                        filterList.setVisibility(View.VISIBLE);
                        filterDivider.setVisibility(View.VISIBLE);
                    }

                    sortBar.setVisibility(View.VISIBLE);
                }

                carList.scrollToPosition(0);
                backToTopButton.setVisibility(View.GONE);
                break;
            case R.id.ll_model_menu:
                /*  跳转到选车界面 */
                Intent selectorIntent = new Intent(this,
                        CarSelectorActivity.class);
                selectorIntent.putExtra("enableNoLimit",
                        true);
                selectorIntent.putExtra("category",
                        "default");
                selectorIntent.putExtra("carSelectLevel",
                        2);
                // Request code 5000 is matched in onActivityResult, which turns the chosen brand,
                // series or model into local filters.
                startActivityForResult(selectorIntent,
                        5000);
                break;
            case R.id.message_reload_view:
                /* 重新加载收藏 */
                loadFavorites();
                break;
            case R.id.icon3:
                // Toggles between selecting every row and clearing the selection, with the button
                // text showing the action the next tap performs.
                if (!allSelected) {
                    setAllChecked(true);
                    selectAllButton.setText(getResources().getString(R.string.reset));
                    allSelected = true;

                } else {
                    selectAllButton.setText(getResources().getString(R.string.select_all));
                    setAllChecked(false);
                    allSelected = false;

                }

                break;
        }
    }

    /**
     * Updates the adapter's selected positions and the checkboxes of rows currently bound;
     * off-screen rows take their state from the selection list when the scroll listener rebinds
     * them.
     */
    private void setAllChecked(boolean checked) {
        FavoriteAdapter.CarViewHolder l;
        List<Integer> selections = carAdapter.getSelectedPositions();

        if (checked) {

            // Iterates positions 0 through getItemCount() - 2, one fewer than the adapter reports;
            // positions already selected are not added again.
            for (int i = 0; i < carAdapter.getItemCount() - 1; i++) {
                if (!selections.contains(i)) {
                    selections.add(i);
                }
                l = (FavoriteAdapter.CarViewHolder) carList.findViewHolderForAdapterPosition(i);
                if (l != null) {
                    if (l.checkBox != null) {
                        l.checkBox.setChecked(true);
                    }
                }
            }

        } else {


            for (int i = 0; i < carAdapter.getItemCount() - 1; i++) {

                l = (FavoriteAdapter.CarViewHolder) carList.findViewHolderForAdapterPosition(i);
                if (l != null) {
                    if (l.checkBox != null) {
                        l.checkBox.setChecked(false);
                    }
                }
            }
            // The selection list is cleared after the views are unchecked, so deselecting removes
            // every position, not only visible ones.
            selections.clear();

        }
    }

    /**
     * Undoes enterEditMode: title bar, sort bar, tags and header come back, and rows return to
     * swipeable with hidden, unchecked boxes.
     */
    protected void exitEditMode() {
        findViewById(R.id.back_button).setVisibility(
                View.VISIBLE);

        sortBar.setVisibility(View.VISIBLE);
        if (filterLabels.size() > 0) {
            filterDivider.setVisibility(View.VISIBLE);
            filterList.setVisibility(View.VISIBLE);
        }

        carAdapter.showHeader();
        // The header is reinserted at position 0 and the list scrolls up 41dp so it comes into
        // view instead of sitting above the first visible row.
        carAdapter.notifyItemInserted(0);
        carList.scrollBy(0, -UiUtils.dp2px(this, 41));
               allSelected =false;
               selectAllButton.setVisibility(View.GONE);

        carAdapter.setCheckable(false);

        editMode = false;
        editBar.setVisibility(View.GONE);
               editButton.setText("删除");

        // 更新显示状态
        FavoriteAdapter.CarViewHolder holder = null;
        // Positions start at 1 here because the header was just reinserted at 0, which shifts
        // every car row down by one.
        for (int i = 1; i < cars.size() + 1; i++) {
            holder = (FavoriteAdapter.CarViewHolder) carList.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.checkBox != null) {
                holder.checkBox.setChecked(false);
                holder.checkBox.setVisibility(View.GONE);
                holder.swipeLayout.setSwipeEnabled(true);
            }
        }

    }

    /**
     * Switches to selection mode: navigation, sort bar, tags, back-to-top and header are hidden,
     * and every bound row shows an unchecked box and stops swiping.
     */
    private void enterEditMode() {
        findViewById(R.id.back_button).setVisibility(
                View.GONE);

        sortBar.setVisibility(View.GONE);

        filterDivider.setVisibility(View.GONE);
        filterList.setVisibility(View.GONE);

        backToTopButton.setVisibility(View.GONE);


        // Removing the header makes car rows start at position 0, which is why the loop below and
        // the delete positions count from 0.
        carAdapter.hideHeader();
        carAdapter.notifyItemRemoved(0);
        allSelected = false;

        selectAllButton.setText("全选");
        selectAllButton.setVisibility(View.VISIBLE);

        selectAllButton.setOnClickListener(this);

        // A new edit session always starts with nothing selected.
        carAdapter.clearSelection();
        carAdapter.setCheckable(true);

        editMode = true;
        editBar.setVisibility(View.VISIBLE);

        editButton.setText("取消");

        /* 更新显示状态 */
        FavoriteAdapter.CarViewHolder holder = null;
        for (int i = 0; i < cars.size(); i++) {
            holder = (FavoriteAdapter.CarViewHolder) carList.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.checkBox != null) {
                holder.checkBox.setChecked(false);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.swipeLayout.setSwipeEnabled(false);
            }
        }
    }

    @Override
    public void onPageEvent(int pageEvent) {
        // Event 0 from the list component shows the no-favorites page; other values are ignored.
        if (pageEvent == 0) {
            showNoRecord();
        }
    }

    /* 加载我的收藏 */
    @Override
    public void loadFavorites() {
        // Without a network the load is not started and the no-network view is shown instead.
        if (((BaseApplication) getApplication()).isNetworkAvailable()) {
            hintView.showLoading();

            /* 开一个线程下载 */
            ThreadPool
                    .execute(new FavoritesLoader());
        } else {
            showNoNetwork();
        }
    }

    /* 后台加载收藏 */
    private class FavoritesLoader implements Runnable {
        @Override
        public void run() {
            RestResult result = null;

            // Runs off the main thread and only posts results; the server gets a default
            // date-descending sort when no sort was chosen.
            if (requestParams.size() == 0) {
                requestParams.put("postDateSort", "desc");
            }
            result = apiService.getFavorites(requestParams);

            // Success posts the data list as message 1 and failure posts the server's message as
            // message 0, both handled by uiHandler.
            if (result.isSuccess()) {
                uiHandler.obtainMessage(1, result.getData())
                        .sendToTarget();
            } else {
                uiHandler.obtainMessage(0, result.getMessage())
                        .sendToTarget();
            }
        }
    }

    /**
     * Maps each selected adapter position to its car ID and sends one delete request for all of
     * them.
     */
    @Override
    protected void deleteCars(List<Integer> deletions) {
        /* 删除选中的喜爱车型 */
        final StringBuilder ids = new StringBuilder();
        int c = deletions.size();
        int i = 0;
        for (int pos : deletions) {
            ids.append(((CarInfo) carAdapter
                    .getItems()
                    .get(pos)).getCarID());

            // Commas go only between IDs: positions [0, 2] whose cars have IDs 11 and 35 give
            // "11,35", with no trailing comma.
            if (i < c - 1) {
                ids.append(",");
            }
            i++;

        }

        if (ids.length() != 0) {
            hintView.showLoadingMessage("删除中");
            // The delete runs on its own thread; success posts message 20, which calls
            // loadFavorites so the list comes from the server again rather than being edited
            // locally.
            new Thread(new Runnable() {

                public void run() {
                    RestResult result = apiService.deleteFavorite(ids
                            .toString());
                    if (!result.isSuccess()) {
                        uiHandler.obtainMessage(0,
                                result.getMessage()).sendToTarget();
                    } else {
                        uiHandler.obtainMessage(20).sendToTarget();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onBackPressed() {
        // Goes through the overridden finish, so back navigation also returns RESULT_OK.
        finish();
    }

    @Override
    public void onFilterApplied(Map<String, Serializable> filters) {
        // Brand, series and model keys are removed first so that a filter lacking one of them does
        // not leave an older value active.
        params.remove("modelInfo");
        params.remove("seriesId");
        params.remove("brandId");

        params.remove("brandName");
        params.remove("series_name");

        params.putAll(filters);

        uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);

    }

    @Override
    public void onPriceApplied(String price) {
        // The price is kept in two places: priceRange feeds filterCars and params["price"] feeds
        // the tag strip, so both are set together.
        priceRange = price.trim();
        params.remove("price");
        params.put("price", priceRange);
        uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
    }

    @Override
    public void hideLoading() {
        // INVISIBLE keeps the edit button's space in the title bar while hiding it.
        editButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showLoading() {
        editButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFilterCleared() {

    }

    /**
     * Applies the local filters to cars in two passes: brand, series and model, then price. It
     * also resets scrollOffset because the list is shown again from the top.
     */
    private List<CarInfo> filterCars() {
        scrollOffset = 0;
        ModelInfo modelInfo = (ModelInfo) params.get("modelInfo");

        int mId = 0;
        if (modelInfo != null) {
            mId = modelInfo.getId();
        }
        int sId = StringUtils.toInt(params.get("seriesId"));
        int bId = StringUtils.toInt(params.get("brandId"));

        List<CarInfo> seriesFiltered = new ArrayList<>();


        // Filters nest: series is checked only when a brand is set, and model only when a series
        // is set. With brandId 3 and seriesId 0, every car of brand 3 passes whatever its series.
        for (CarInfo car : cars) {
            if (bId > 0) {
                // IDs are compared as parsed ints, so a non-numeric ID throws
                // NumberFormatException.
                if (Integer.parseInt(car.getCarBrandID()) != bId) {
                    continue;
                }
                if (sId > 0) {
                    if (Integer.parseInt(car.getCarSeriesID()) != sId) {
                        continue;
                    }
                    if (mId > 0) {

                        if (Integer.parseInt(car.getCarModelID()) != mId) {
                            continue;
                        }
                        seriesFiltered.add(car);
                    } else {
                        seriesFiltered.add(car);
                    }
                } else {
                    seriesFiltered.add(car);
                }
            } else {
                seriesFiltered.add(car);
            }
        }


        List<CarInfo> priceFiltered;

        if (StringUtils.isNotEmpty(priceRange)) {
            // 按价格过滤
            priceFiltered = new ArrayList<>();
            // "0" is the cleared price state set by tag removal; it skips the price pass and
            // returns the brand/series result.
            if (priceRange.equals("0")) {
                return seriesFiltered;
            }
            // "10-20" gives an inclusive range from 10 to 20; "30" has no second part, so the
            // upper bound stays Double.MAX_VALUE and means 30 or more.
            String[] strs = priceRange.split("-");
            double lower = Double.valueOf(strs[0]);
            double higher = Double.MAX_VALUE;

            if (strs.length > 1) {
                higher = Double.valueOf(strs[1]);
            }
            double price;

            for (CarInfo car : seriesFiltered) {
                price = Double.valueOf(car.getCarPrice());
                if (price >= lower && price <= higher) {
                    priceFiltered.add(car);
                }
            }
        } else {
            priceFiltered = seriesFiltered;
        }


        return priceFiltered;
    }

    @Override
    protected void showNoRecord() {
        /* 显示没有收藏记录 */
        super.showNoRecord();

        // The base class shows the empty-state view; this then fills it with the favorites image
        // and text and adds an action button.
        View infoRecord = findViewById(R.id.inflated_no_record);
        ((ImageView) infoRecord.findViewById(R.id.iv_informain)).setImageResource(R.drawable.my_collection_default);
        ((TextView) infoRecord.findViewById(R.id.tv_title)).setText(getResources().getString(
                R.string.no_favorite_cars));


        findViewById(R.id.tv_sub).setVisibility(View.VISIBLE);
        emptyActionButton = (TextView) findViewById(R.id.tv_btn);
        emptyActionButton.setVisibility(View.VISIBLE);
        // The action opens the main navigation screen on its car fragment and closes this screen.
        emptyActionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(
                        FavoriteActivity.this,
                        NaviActivity.class);
                intent.putExtra("showFragment",
                        "carFragment");
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; for code 5000 the selector's brand, series and
        // optional model replace the current brand/series/model filters.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                /* 选车车回调 */
                case 5000:
                    ModelInfo modelInfo = null;
                    int brandId = 0;
                    int seriesId = 0;

                    // In the no-limit case no model is read, and -1 IDs are mapped to 0, which
                    // filterCars treats as no filter for that level.
                    if (data.getStringExtra("noLimit") != null) {
                        brandId = data.getIntExtra("brandId", 0);
                        if (brandId == -1) {
                            brandId = 0;
                        }
                        seriesId = data.getIntExtra("seriesId", 0);

                        if (seriesId == -1) {
                            seriesId = 0;
                        }

                    } else {
                        // In the model case both IDs are read as sent, and the model's ID later
                        // limits filterCars to that model.
                        modelInfo = (ModelInfo) data
                                .getSerializableExtra("modelInfo");
                        brandId = data.getIntExtra("brandId", 0);

                        seriesId = data.getIntExtra("seriesId", 0);
                        String seriesName = modelInfo.getName();
                        int modelId = modelInfo.getId();
                        String modelName = modelInfo.getName();

                    }

                    // The five keys are cleared before new values go in, so a model from an
                    // earlier pick cannot survive a brand-only choice; modelInfo is then set from
                    // the extra, which is null when none was sent.
                    params.remove("modelInfo");
                    params.remove("seriesId");
                    params.remove("brandId");

                    params.remove("brandName");
                    params.remove("series_name");

                    params.put("modelInfo",
                            data.getSerializableExtra("modelInfo"));
                    params.put("brandName", data.getStringExtra("brandName"));
                    params.put("series_name", data.getStringExtra("series_name"));

                    params.put("seriesId", seriesId);
                    params.put("brandId", brandId);


                    uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                    break;

                default:
                    break;
            }
        }
    }


    @Override
    public void finish() {
        // Every exit, including the back button and the empty-state action, reports RESULT_OK to
        // the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void setSelectAll(boolean selectable) {
        // Called back by the adapter so allSelected and the button text follow selection changes
        // made by tapping rows.
        if (selectable) {
            allSelected = true;
            selectAllButton.setText(getResources().getString(R.string.reset));

        } else {
            allSelected = false;
            selectAllButton.setText(getResources().getString(R.string.select_all));
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(AppEvents.EventType type) {
        // Delivered on the main thread; when a favorite's remark changes elsewhere, the matching
        // rows here get the new comments without a reload.
        if (type == AppEvents.EventType.FAVORITE_REMARK_REFRESH) {
            CarInfo info = (CarInfo) type.getData();
            if (info != null) {
                CarInfo car = null;
                for (int i = 0; i < carAdapter.getItems().size(); i++) {
                    car = (CarInfo) carAdapter.getItems().get(i);
                    // A null item ends the scan at once, so rows after it are not updated.
                    if (car == null) {
                        return;
                    }
                    // IDs are compared case-insensitively, and every matching row is updated, not
                    // only the first.
                    if (car.getCarID().equalsIgnoreCase(info.getCarID())) {
                        ((CarInfo) carAdapter
                                .getItems().get(i))
                                .setComments(info.getComments());
                        carAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        // The adapter is marked active only while the screen is in the foreground.
        carAdapter.setActive(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        carAdapter.setActive(false);
    }

    private void setupFilterList() {

        // The ArrayAdapter is backed by filterLabels itself, so changing that list and calling
        // notifyDataSetChanged is enough to redraw the tag strip.
        filterAdapter = new ArrayAdapter<String>(FavoriteActivity.this,
                R.layout.select_item, R.id.tv_select, filterLabels);
        filterList.setAdapter(filterAdapter);

        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Tapping a tag removes it and the filter it stands for; the strip and divider
                // hide when the last tag goes.
                filterLabels.remove(position);
                if (filterLabels.size() == 0) {
                    filterList.setVisibility(View.GONE);
                    filterDivider.setVisibility(View.GONE);
                }
                filterAdapter.notifyDataSetChanged();


                // The key is read from the parallel list before filterKeys.remove below; removing
                // it first would shift indexes and pick the wrong filter.
                String key = filterKeys.get(position);
                switch (key) {
                    case "price":
                        params.remove("price");
                        priceFilter.setPrice("");
                        // "0" marks price as cleared so filterCars skips the price pass.
                        priceRange = "0";
                        break;
                    case "series_name":
                        // Dropping seriesId also turns off any model filter, because filterCars
                        // checks the model only when a series is set.
                        params.remove("seriesId");
                        params.remove("series_name");
                        if (!filterKeys.contains("brandName")) {
                            params.remove("brand");
                        }
                        break;
                    case "brandName":
                        // Brand removal also clears the series keys, since the series filter
                        // applies only under a brand.
                        params.remove("brandName");
                        params.remove("brandId");
                        params.remove("seriesId");
                        params.remove("series_name");

                        break;
                    default:
                        break;
                }


                // Removing the key at the same index keeps filterKeys aligned with filterLabels;
                // the refresh that follows rebuilds both from params anyway.
                filterKeys.remove(position);

                uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);

            }
        });
    }

    private void refreshFilterTags() {

        // Both lists are rebuilt together in brand, series, price order, so a tag's index matches
        // its key.
        filterLabels.clear();
        filterKeys.clear();


        // 优先级： 品牌->车系->价格
        // 品牌筛选


        String brand = (String) params.get("brandName");


        // Names containing the fixed "不限" text come from the selector's no-limit choice and get no
        // tag.
        if (StringUtils.isNotEmpty(brand)
                && !brand.contains("不限")) {
            filterLabels.add(brand);
            filterKeys.add("brandName");
        }


        String series = (String) params.get("series_name");


        if (StringUtils.isNotEmpty(series)
                && !series.contains("不限")) {
            filterLabels.add(series);
            filterKeys.add("series_name");
        }

        String price = (String) params.get("price");
        if (StringUtils.isNotEmpty(price)
                && !price.equals("0")) {
            // A range such as "10-20" becomes "10-20万"; a single lower bound gets the suffix from
            // filter_price_only_min_price.
            if (price.contains("-")) {
                filterLabels.add(price + "万");
            } else {
                filterLabels.add(price + getResources().getString(R.string.filter_price_only_min_price));
            }
            filterKeys.add("price");
        }

        if (filterLabels.size() > 0) {
            filterList.setVisibility(View.VISIBLE);
            filterDivider.setVisibility(View.VISIBLE);
        } else {
            filterList.setVisibility(View.GONE);
            filterDivider.setVisibility(View.GONE);
        }

        // The header height and spinner offset depend on whether the tag strip takes space, so
        // they are updated after each rebuild.
        updateFilterLayout();

        // 刷新筛选标签布局

        filterAdapter.notifyDataSetChanged();

    }

    private void updateFilterLayout() {
        // With tags the header is 86dp and the refresh spinner target 131dp; without tags they
        // drop to 41dp and 86dp, the same 45dp gap in both cases.
        int a = 86;
        int b = 131;

        if (filterLabels.size() > 0) {
            filterList.setVisibility(View.VISIBLE);
            filterDivider.setVisibility(View.VISIBLE);

        } else {
            filterList.setVisibility(View.GONE);
            filterDivider.setVisibility(View.GONE);
            a = 41;
            b = 86;
        }
        carAdapter.setHeaderHeight(a);
        refreshLayout.setProgressViewEndTarget(true,
                UiUtils.dp2px(this, b));
    }
}
