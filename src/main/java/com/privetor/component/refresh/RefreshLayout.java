/*
 * Combines a ListView inside a pull-to-refresh container with overlays for a network hint, empty
 * data, a bad-network screen and a back-to-top button, plus a list footer for paging. Callers
 * chain setters, then call build(), which installs the scroll listener that drives load-more and
 * back-to-top. Pulls, reload and back-to-top clicks call the RefreshListener; reaching the bottom
 * calls the LoadMoreListener. Results come back through onLoadSuccess, onDataAppended, setList or
 * showLoadError, and the flags loading, hasMoreData and loadMoreEnabled decide whether another
 * page may be requested.
 */
package com.privetor.component.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privetor.activity.R;
import com.privetor.adapter.binder.ItemSource;
import com.caltevio.component.NetHintView;
import com.branerio.library.callback.FooterHandler;
import com.branerio.library.callback.LoadMoreListener;
import com.privetor.component.refresh.interfaces.NoDataLayout;
import com.branerio.library.callback.RefreshListener;
import com.privetor.util.ToastUtils;
import com.privetor.util.UiUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

/**
 * Lets a CoordinatorLayout place this view below an AppBarLayout and scroll it with the bar.
 */
@CoordinatorLayout.DefaultBehavior(AppBarLayout.ScrollingViewBehavior.class)
public class RefreshLayout extends RelativeLayout implements NestedScrollingChild {
    public static final int MODE_REFRESH = 0;
    public static final int MODE_LOAD_MORE = 1;
    MySwipeRefreshLayout swipeRefreshLayout;
    ListView listView;
    ItemSource adapter;
    RefreshListener refreshListener;
    LoadMoreListener loadMoreListener;
    AbsListView.OnScrollListener scrollListener;
    View badNetworkView;
    NoDataLayout noDataLayout;
    NetHintView netHintView;
    //是否在加载中
    boolean loading = false;
    /**
     * Set from enableLoadMore's argument and by resetLoadMore; false stops load-more even while
     * loadMoreEnabled is true.
     */
    boolean hasMoreData = false;
    //是否开启加载更多
    boolean loadMoreEnabled = true;
    //是开启返回顶部
    boolean backToTopEnabled = false;
    public int page = 1;
    String emptyText = "";
    String emptySubText = "";
    int emptyImageRes = R.drawable.message_default;
    /**
     * A page shorter than this is taken as the last one: with 20, a 20-item page keeps load-more
     * on and a 7-item page turns it off.
     */
    int pageSize = 20;
    /**
     * Updated only by the scroll listener installed in enableLoadMore.
     */
    private boolean atTop = false;
    /**
     * 底部View类
     */
    FooterHandler footer;
    /**
     * 返回顶部View
     */
    View backToTopView;
    FirstVisibleListener firstVisibleListener;
    Context context;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        //SwipeRefreshLayout
        swipeRefreshLayout = new MySwipeRefreshLayout(context);
        addView(swipeRefreshLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        //网络刷新View
        netHintView = new NetHintView(context);
        netHintView.setVisibility(GONE);
        addView(netHintView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        listView = new ListView(context);
        // Empty drawables and a zero height remove the row dividers and the pressed-row highlight.
        listView.setDivider(new BitmapDrawable());
        listView.setSelector(new BitmapDrawable());
        listView.setDividerHeight(0);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        swipeRefreshLayout.addView(listView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        swipeRefreshLayout.setColorSchemeColors(0xffff6600);
        // Clears loading so an in-flight load-more no longer blocks paging; the spinner is stopped
        // right after the callback only when a RefreshListener is set, otherwise it keeps spinning
        // until finishRefreshing or setRefreshing(false).
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loading = false;
                netHintView.dismiss();
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // Inflated without a parent, then added as a full-size overlay further down; its reload
        // button hides this view and refreshes.
        badNetworkView = LayoutInflater.from(context).inflate(R.layout.bad_network, null);
        badNetworkView.findViewById(com.caltevio.activity.R.id.reload).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                badNetworkView.setVisibility(GONE);
                triggerRefresh();
            }
        });
        //空数据效果View
        noDataLayout = new SimpleNoDataLayout(context);
        addView(noDataLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        noDataLayout.setVisibility(GONE);

        // Added after the other full-size overlays, so of the later children only the back-to-top
        // button is drawn above it.
        addView(badNetworkView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        footer = new FooterLoadingLayout(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dipToPx(context,35));
        footer.createFooterView(params);
        // Added as a non-selectable footer so taps on it produce no item click.
        listView.addFooterView(footer.getFooterView(), null, false);

        //回到顶部
        backToTopView = new View(context);
        backToTopView.setBackgroundResource(R.drawable.top);
        LayoutParams layoutParams = new LayoutParams(UiUtils.dipToPx(context,42), UiUtils.dipToPx(context,42));
        // Anchored 16 dp from the right and 20 dp from the bottom edge.
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, 0, UiUtils.dipToPx(context,16), UiUtils.dipToPx(context,20));
        addView(backToTopView, layoutParams);
        backToTopView.setVisibility(GONE);
        backToTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
                backToTopView.setVisibility(GONE);
                triggerRefresh();
            }
        });
    }

    /**
     * Returns true for a missing or empty adapter. Otherwise it returns true only when the last
     * visible position reaches the second-to-last index of the adapter ListView reports, which
     * includes header and footer rows, and that row's bottom lies within the list's bottom.
     * Example: 21 entries give count 20, so positions 19 and up qualify.
     */
    private boolean isAtBottom() {
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int count = adapter.getCount() - 1;
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (lastVisiblePosition >= count - 1) {
            // Clamps the index in case the visible range spans more rows than are attached as
            // children.
            int childIndex = Math.min(lastVisiblePosition - listView.getFirstVisiblePosition(), listView.getChildCount() - 1);
            View lastChild = listView.getChildAt(childIndex);
            if (lastChild != null) {
                return lastChild.getBottom() <= listView.getBottom();
            }
        }
        return false;
    }

    /**
     * Stops the spinner and hides the network hint without touching the list or the paging flags.
     */
    public void finishRefreshing() {
        netHintView.setVisibility(GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The ItemSource's data source must be a BaseAdapter, or the cast throws.
     */
    public RefreshLayout setAdapter(ItemSource adapter) {
        this.adapter = adapter;
        listView.setAdapter((BaseAdapter) adapter.getDataSource());
        return this;
    }

    public RefreshLayout removeFooter() {
        listView.removeFooterView(footer.getFooterView());
        return this;
    }


    public RefreshLayout setScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        return this;
    }

    public void dismissNetHint() {
        netHintView.dismiss();
    }

    //开启返回顶部功能,默认关闭
    public RefreshLayout setBackToTopEnabled(boolean enabled) {
        this.backToTopEnabled = enabled;
        return this;
    }

    /** Marks a load as in flight (true) or done; while true, reaching the bottom starts no load-more. */
    public RefreshLayout setLoading(boolean loading) {
        this.loading = loading;
        return this;
    }

    /** Shows or stops the pull-to-refresh spinner. */
    public RefreshLayout setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
        return this;
    }

    /** Ends the set-up: turns load-more on, which also starts the scroll listener's updates. */
    public RefreshLayout build() {
        enableLoadMore(true);
        return this;
    }

    //重置loadMore效果
    public void resetLoadMore() {
        // Reopens paging but leaves the footer state and the scroll listener as they are.
        hasMoreData = true;
        loading = false;
        loadMoreEnabled = true;
    }

    public void showLoadError() {
        netHintView.setVisibility(GONE);
        swipeRefreshLayout.setRefreshing(false);
        // Not loading means the failure belongs to a first load or a refresh: the list is emptied
        // and the bad-network screen replaces it. While a load-more is in flight, the loaded rows
        // stay, the flag is cleared so scrolling can retry, the footer hides and a toast reports
        // the failure.
        if (!loading) {
            // Needs setAdapter to have been called first.
            adapter.getItems().clear();
            adapter.notifyChanged();
            badNetworkView.findViewById(com.caltevio.activity.R.id.bad_network).setVisibility(VISIBLE);
            if (noDataLayout != null) {
                noDataLayout.setVisibility(GONE);
            }
        } else {
            loading = false;
            footer.hideFooter();
            ToastUtils.showToastText(context, "网络开小差，请检查网络!");
        }
    }

    public RefreshLayout setFooter(FooterHandler footer) {
        // Must run before the field is replaced, since removeFooter takes its view from the old
        // footer.
        removeFooter();
        this.footer = footer;
        addFooter(footer.getFooterView());
        return this;
    }

    /**
     * 设置加载更多监听器
     */
    public RefreshLayout setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        return this;
    }

    /**
     * 设置刷新监听器
     */
    public RefreshLayout setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        return this;
    }

    public RefreshLayout addFooter(View view) {
        listView.addFooterView(view, null, false);
        return this;
    }

    public ItemSource getAdapter() {
        return adapter;
    }

    public List getList() {
        return adapter.getItems();
    }

    public ListView getListView() {
        return listView;
    }

    public View getLoadMoreView() {
        return footer.getFooterView();
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public RefreshLayout addHeader(View view) {
        listView.addHeaderView(view, null, true);
        return this;
    }

    /**
     * Swaps only the reference; unlike replaceNoDataLayout, it neither adds the new view to this
     * layout nor removes the old one.
     */
    public RefreshLayout setNoDataLayout(NoDataLayout noDataLayout) {
        this.noDataLayout = noDataLayout;
        return this;
    }

    /**
     * Unlike a pull, this shows no spinner and leaves loading untouched.
     */
    public void triggerRefresh() {
        netHintView.dismiss();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * 设置是否开启加载更多功能
     */
    public void enableLoadMore(boolean enabled) {
        // The pull gesture is re-enabled on every call, including after an empty result turned it
        // off.
        swipeRefreshLayout.setEnabled(true);
        // With load-more switched off, nothing below runs, so no scroll listener is installed:
        // atTop, back-to-top, and the forwarded scrollListener and firstVisibleListener then
        // receive no updates.
        if (!loadMoreEnabled) return;
        hasMoreData = enabled;
        loading = false;
        footer.showLoading();
        // With no more data, the footer goes to its showError state instead of loading.
        if (!hasMoreData) {
            footer.showError();
        }
        // Each call installs a fresh listener that replaces the previous one; it reads the current
        // flags when events arrive.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {//判断是否到达顶部
                // atTop is recomputed only while position 0 is the first visible row, and is true
                // only when that row's top edge is at 0.
                if (firstVisibleItem == 0) {//firstVisibleItem==0,到达顶部
                    View firstVisibleItemView = listView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        atTop = true;//listview到达顶部，top=0
                    } else {
                        atTop = false;
                    }
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (firstVisibleListener != null) {
                    firstVisibleListener.onFirstVisibleItem(firstVisibleItem);
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (loadMoreEnabled && hasMoreData && !loading) {
                    // A load starts when the list is at its bottom as scrolling settles or a fling
                    // begins; loading then blocks repeats until a result or error call,
                    // setLoading(false) or a pull clears it.
                    if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
                        if (isAtBottom() && loadMoreListener != null) {
                            netHintView.dismiss();
                            loading = true;
                            loadMoreListener.onLoadMore();
                            footer.showNoMore();
                        }
                    }
                }
                // The button shows once scrolling settles away from the first row and hides during
                // flings; touch scrolling leaves it as it is.
                if (backToTopEnabled) {
                    switch (scrollState) {
                        case SCROLL_STATE_IDLE:
                            if (listView.getFirstVisiblePosition() > 0) {
                                backToTopView.setVisibility(VISIBLE);
                            } else {
                                backToTopView.setVisibility(GONE);
                            }
                            break;
                        case SCROLL_STATE_FLING:
                            backToTopView.setVisibility(GONE);
                            break;
                        case SCROLL_STATE_TOUCH_SCROLL:
                            break;
                    }
                }
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }


        });
    }

    /**
     * Reflects the last scroll event seen; false until one arrives.
     */
    public boolean isAtTop() {
        return atTop;
    }

    public boolean isNoDataShown() {
        return noDataLayout != null && noDataLayout.getVisibility() == VISIBLE;
    }

    public RefreshLayout setPage(int page) {
        this.page = page;
        return this;
    }

    /**
     * Appends a page: a full page (at least pageSize items) keeps load-more on, and a shorter one
     * marks the end. Unlike onLoadSuccess, it leaves the spinner, the empty view and the
     * bad-network view untouched.
     */
    public void setList(List list) {
        if (list.size() >= pageSize) {
            enableLoadMore(true);
        } else {
            enableLoadMore(false);
        }
        netHintView.setVisibility(GONE);
        adapter.addItems(list);
        loading = false;
    }


    public RefreshLayout setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        return this;
    }

    public RefreshLayout setEmptyImage(int resourceId) {
        emptyImageRes = resourceId;
        noDataLayout.setEmptyImage(resourceId);
        return this;
    }

    public RefreshLayout setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        noDataLayout.setEmptyText(emptyText);
        return this;
    }

    public RefreshLayout setEmptySubText(String emptySubText) {
        this.emptySubText = emptySubText;
        noDataLayout.setEmptySubText(emptySubText);
        return this;
    }

    public void setFirstVisibleItemCallBack(FirstVisibleListener firstVisibleItemCallBack) {
        this.firstVisibleListener = firstVisibleItemCallBack;
    }

    /**
     * Removes the current empty view from this layout, adds the new one at full size and starts it
     * hidden.
     */
    public RefreshLayout replaceNoDataLayout(NoDataLayout noDataLayout) {
        removeView(this.noDataLayout);
        this.noDataLayout = noDataLayout;
        addView(noDataLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.noDataLayout.setVisibility(GONE);
        return this;
    }

    public RefreshLayout setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * Replaces the list with a fresh first page and clears the spinner and every overlay.
     */
    public void onLoadSuccess(List list) {
        if (list.size() >= pageSize) {
            enableLoadMore(true);
        } else {
            enableLoadMore(false);
        }
        adapter.setItems(list);
        swipeRefreshLayout.setRefreshing(false);
        netHintView.setVisibility(GONE);
        noDataLayout.setVisibility(GONE);
        badNetworkView.findViewById(com.caltevio.activity.R.id.bad_network).setVisibility(GONE);
        // An empty result disables the pull gesture and shows the empty view; the next
        // enableLoadMore call turns the pull back on.
        if (list.size() == 0) {
            swipeRefreshLayout.setEnabled(false);
            if (loadMoreEnabled) {
                footer.showLoading();
            }
            if (noDataLayout != null) {
                noDataLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Same bookkeeping as onLoadSuccess, also passing the list to setItems, but with no
     * empty-result handling.
     */
    public void onDataAppended(List list) {
        if (list.size() >= pageSize) {
            enableLoadMore(true);
        } else {
            enableLoadMore(false);
        }
        adapter.setItems(list);
        swipeRefreshLayout.setRefreshing(false);
        netHintView.setVisibility(GONE);
        noDataLayout.setVisibility(GONE);
        badNetworkView.findViewById(com.caltevio.activity.R.id.bad_network).setVisibility(GONE);
    }

    public RefreshLayout setSwipeEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
        return this;
    }

    public interface LoadMoreCallback {
        void onRetry();
    }

    public interface FirstVisibleListener {
        void onFirstVisibleItem(int first);
    }
}
