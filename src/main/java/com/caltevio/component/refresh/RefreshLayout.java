/*
 * Wraps a ListView in a pull-to-refresh container inside a RelativeLayout. It stacks a network
 * hint, an empty view, a bad-network panel and a back-to-top button over it, and adds a footer
 * showing load-more state. Callers set a DataAdapter and listeners, then pass results to setData
 * for a full list, addData for a further page, or onLoadError. The loading flag is set when the
 * scroll listener from enableLoadMore asks for more. onLoadError uses it to choose between the
 * full bad-network panel and a footer error. Load-more stays on only while a result holds at least
 * pageSize items.
 */
package com.caltevio.component.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.caltevio.activity.R;
import com.caltevio.adapter.base.DataAdapter;
import com.caltevio.component.NetHintView;
import com.caltevio.component.refresh.core.EmptyView;
import com.caltevio.component.refresh.core.LoadMoreView;
import com.caltevio.component.refresh.core.OnLoadMoreListener;
import com.caltevio.component.refresh.core.RefreshCallback;
import com.caltevio.util.ToastUtil;
import com.caltevio.util.ViewUtils;

import java.util.List;

/**
 * CoordinatorLayout gives this view the AppBarLayout scrolling behavior by default, which places
 * it below an app bar.
 */
@CoordinatorLayout.DefaultBehavior(AppBarLayout.ScrollingViewBehavior.class)
public class RefreshLayout extends RelativeLayout implements NestedScrollingChild {

    public static final int TYPE_REFRESH = 0;
    public static final int TYPE_LOAD_MORE = 1;

    RefreshContainer swipeRefreshLayout;
    ListView listView;
    DataAdapter adapter;

    RefreshCallback refreshListener;
    OnLoadMoreListener loadMoreListener;
    AbsListView.OnScrollListener scrollListener;

    View badNetworkView;
    View backToTopView;
    EmptyView emptyView;
    NetHintView hintView;
    LoadMoreView loadMoreView;

    /**
     * True while a load-more request is pending. Pull-to-refresh, addData, enableLoadMore (when
     * load-more is enabled) and onLoadError clear it.
     */
    boolean loading = false;
    boolean hasMore = false;
    boolean loadMoreEnabled = true;
    boolean backToTopEnabled = false;

    /**
     * Nothing here reads or advances this; only setPage sets it.
     */
    public int page = 1;

    String emptyTitle="";
    String emptyMessage="";
    int emptyIcon=R.drawable.message_default;

    /**
     * A result with at least this many items counts as a full page and keeps load-more on.
     */
    int pageSize=20;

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
        swipeRefreshLayout = new RefreshContainer(context);
        // Later children draw above earlier ones. From bottom to top the order is refresh
        // container, hint, empty view, bad-network panel, back-to-top button; -1 means
        // MATCH_PARENT and -2 WRAP_CONTENT.
        addView(swipeRefreshLayout, new ViewGroup.LayoutParams(-1, -1));
        hintView = new NetHintView(context);
        hintView.setVisibility(View.GONE);
        addView(hintView, new ViewGroup.LayoutParams(-1, -1));
        listView = new ListView(context);
        // Empty drawables and a zero divider height remove row separators and the selector
        // highlight.
        listView.setDivider(new BitmapDrawable());
        listView.setSelector(new BitmapDrawable());
        listView.setDividerHeight(0);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        swipeRefreshLayout.addView(listView, new ViewGroup.LayoutParams(-1, -2));
        swipeRefreshLayout.setColorSchemeColors(0xFFff6600);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing loading means a failure after a pull counts as a refresh error even if
                // a page load was pending. The spinner is stopped right after the callback, and
                // only when a listener is set.
                loading=false;
                hintView.showLoading();
                if(refreshListener!=null){
                    refreshListener.onRefresh();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // Inflated with no parent, so its size comes from the addView call below.
        badNetworkView = LayoutInflater.from(context).inflate(R.layout.bad_network, null);
        badNetworkView.findViewById(R.id.bad_network_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                badNetworkView.setVisibility(GONE);
                reload();
            }
        });
        emptyView = new DefaultEmptyView(context);
        addView(emptyView, new ViewGroup.LayoutParams(-1, -1));
        emptyView.setVisibility(View.GONE);
        addView(badNetworkView, new ViewGroup.LayoutParams(-1, -1));
        loadMoreView= new DefaultLoadMoreView(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, ViewUtils.dip2px(context,35));
        loadMoreView.setFooterLayoutParams(params);
        // false makes the footer row not selectable, so it is not treated as a list item.
        listView.addFooterView(loadMoreView.getFooterView(), null, false);
        backToTopView=new View(context);
        backToTopView.setBackgroundResource(R.drawable.top);
        LayoutParams backToTopParams = new LayoutParams(ViewUtils.dip2px(context,42),ViewUtils.dip2px(context,42));
        backToTopParams.addRule(ALIGN_PARENT_BOTTOM);
        backToTopParams.addRule(ALIGN_PARENT_RIGHT);
        // A 42dp button in the bottom-right corner, 16dp from the right edge and 20dp from the
        // bottom.
        backToTopParams.setMargins(0, 0, ViewUtils.dip2px(context, 16), ViewUtils.dip2px(context, 20));
        addView(backToTopView,backToTopParams);
        backToTopView.setVisibility(GONE);
        backToTopView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Jumps to the first row, hides the button and reloads, so tapping it both scrolls
                // up and refreshes.
                listView.setSelection(0);
                backToTopView.setVisibility(GONE);
                reload();
            }
        });
    }

    public RefreshLayout removeLoadMoreView(){
        listView.removeFooterView(loadMoreView.getFooterView());
        return this;
    }

    public RefreshLayout addHeaderView(View view){
        listView.addHeaderView(view, null, true);
        return this;
    }

    public RefreshLayout addFooterView(View view) {
        listView.addFooterView(view, null, false);
        return this;
    }

    public RefreshLayout setRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
        return this;
    }

    public RefreshLayout setBackToTopEnabled(boolean backToTopEnabled) {
        this.backToTopEnabled=backToTopEnabled;
        return this;
    }

    public RefreshLayout setPage(int page){
        this.page=page;
        return this;
    }

    public RefreshLayout setPageSize(int size){
        this.pageSize=size;
        return this;
    }

    public void reload(){
        // Shows the loading hint and asks the refresh listener for data. It changes neither the
        // loading flag nor the pull spinner.
        hintView.showLoading();
        if(refreshListener!=null){
            refreshListener.onRefresh();
        }
    }

    public void hideHint(){
        hintView.setVisibility(View.GONE);
    }

    public boolean isEmptyShown(){
        return emptyView!=null&&emptyView.getVisibility()==View.VISIBLE;
    }

    public void setData(List data){
        // With pageSize 20, 20 items keep load-more on and 7 items make the footer show that there
        // is no more.
        if(data.size()>=pageSize){
            enableLoadMore(true);
        }else{
            enableLoadMore(false);
        }
        adapter.setData(data);
        // Every overlay is hidden first; only an empty result then shows the empty view.
        swipeRefreshLayout.setRefreshing(false);
        hintView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        badNetworkView.findViewById(R.id.bad_network).setVisibility(View.GONE);
        if(data.size()==0){
            // enableLoadMore above always turns pull-to-refresh back on, so it must run before
            // this step. Otherwise an empty result would leave pulling enabled.
            swipeRefreshLayout.setEnabled(false);
            if(loadMoreEnabled){
                loadMoreView.reset();
            }
            if(emptyView!=null){
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void stopRefresh() {
        hintView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The new view is added last, so it draws above every other child, the back-to-top button
     * included. It starts hidden until setData shows it.
     */
    public RefreshLayout setEmptyView(EmptyView view){
        removeView(emptyView);
        emptyView=view;
        addView(emptyView,new ViewGroup.LayoutParams(-1,-1));
        emptyView.setVisibility(View.GONE);
        return this;
    }

    public RefreshLayout setEmptyTitle(String title){
        emptyTitle=title;
        // Applied to the current empty view at once, so after setEmptyView these calls must be
        // repeated for the new view.
        emptyView.setTitle(emptyTitle);
        return this;
    }

    public RefreshLayout setEmptyMessage(String message){
        emptyMessage=message;
        emptyView.setMessage(emptyMessage);
        return this;
    }

    public RefreshLayout setEmptyIcon(int icon){
        emptyIcon=icon;
        emptyView.setIcon(emptyIcon);
        return this;
    }


    public void addData(List data){
        if(data.size()>=pageSize){
            enableLoadMore(true);
        }else{
            enableLoadMore(false);
        }
        hintView.setVisibility(GONE);
        adapter.addData(data);
        // Cleared after the adapter update, so the next stop at the bottom can ask for another
        // page.
        loading=false;
    }


    public void onLoadError(){
        hintView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // When no page load is pending, the failure is treated as a refresh error: the rows are
        // cleared and the bad-network panel shows. During a page load, the rows stay and the
        // footer shows an error with a toast message.
        if (!loading) {
            adapter.getList().clear();
            adapter.notifyDataChanged();
            badNetworkView.findViewById(R.id.bad_network).setVisibility(View.VISIBLE);
            if(emptyView!=null){
                emptyView.setVisibility(View.GONE);
            }
        } else {
            loading=false;
            loadMoreView.showError();
            ToastUtil.show(context,"网络开小差，请检查网络!");
        }
    }


    public RefreshLayout replaceEmptyView(EmptyView emptyView){
        // Unlike setEmptyView, this only swaps the reference and does not add or remove a view, so
        // the caller must place the new view itself.
        this.emptyView=emptyView;
        return this;
    }

    public RefreshLayout setLoadMoreView(LoadMoreView loadMore){
        // The new footer goes in through addFooterView as a non-selectable row and keeps its own
        // layout params.
        removeLoadMoreView();
        loadMoreView=loadMore;
        addFooterView(loadMoreView.getFooterView());
        return this;
    }

    public View getLoadMoreView(){
        return loadMoreView.getFooterView();
    }

    public RefreshLayout setLoadMoreEnabled(boolean enabled){
        loadMoreEnabled=enabled;
        return this;
    }

    public DataAdapter getAdapter() {
        return adapter;
    }

    public List getList(){
        return adapter.getList();
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void enableLoadMore(boolean hasMore){
        // Pull-to-refresh is turned on whether or not load-more is enabled. When loadMoreEnabled
        // is false no scroll listener is installed, so scrollListener and the back-to-top button
        // get no callbacks.
        swipeRefreshLayout.setEnabled(true);
        if(loadMoreEnabled){
            this.hasMore=hasMore;
            loading=false;
            loadMoreView.reset();
            if(!this.hasMore){
                loadMoreView.showNoMore();
            }
            // A new listener replaces the old one on every call. It forwards every callback to
            // scrollListener.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // A request fires only when scrolling goes idle or into a fling at the bottom,
                    // with more data expected and none pending. loading is set before the callback
                    // so later scroll events cannot send a second request.
                    if (loadMoreEnabled&& RefreshLayout.this.hasMore &&!loading&&(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE||scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
                        if (isAtBottom()) {
                            if(loadMoreListener!=null){
                                hintView.showLoading();
                                loading=true;
                                loadMoreListener.onLoadMore();
                                loadMoreView.showLoading();
                            }
                        }
                    }
                    if(backToTopEnabled){
                        switch (scrollState){
                            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                // The button shows only after the list settles below its first
                                // row, and it hides during a fling.
                                if(listView.getFirstVisiblePosition()>0){
                                    backToTopView.setVisibility(VISIBLE);
                                }else{
                                    backToTopView.setVisibility(GONE);
                                }
                                break;
                            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                                backToTopView.setVisibility(GONE);
                                break;
                        }
                    }
                    if(scrollListener!=null){
                        scrollListener.onScrollStateChanged(view, scrollState);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if(scrollListener!=null){
                        scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            });
        }
    }


    // An empty or missing adapter counts as being at the bottom.
    private boolean isAtBottom() {
        boolean flag=true;
        Adapter adapter = listView.getAdapter();
        if (adapter != null && !adapter.isEmpty()) {
            // The list adapter counts header and footer rows. Example: 20 rows plus the footer
            // give 21, so count is 20 and the check passes once row 19 or later is visible.
            int count = adapter.getCount() - 1;
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (lastVisiblePosition >= (count - 1)) {
                // The index is capped at the last attached child so getChildAt returns a view that
                // exists.
                int childIndex = Math.min((lastVisiblePosition - listView.getFirstVisiblePosition()), listView.getChildCount() - 1);
                View lastVisibleChild = listView.getChildAt(childIndex);
                if (lastVisibleChild != null) {
                    return lastVisibleChild.getBottom() <= listView.getBottom();
                }
            }
            // Reached only when the list has not scrolled down far enough, so it reports not at
            // bottom.
            flag=false;
        }
        return flag;
    }

    public RefreshLayout setRefreshListener(RefreshCallback refreshListener) {
        this.refreshListener = refreshListener;
        return this;
    }

    public RefreshLayout setScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        return this;
    }

    public RefreshLayout setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setAdapter(DataAdapter adapter) {
        // Must run before setData, addData, onLoadError or getList, which all use adapter.
        // getListAdapter must return a BaseAdapter for the cast.
        this.adapter=adapter;
        listView.setAdapter((BaseAdapter)adapter.getListAdapter());
        return this;
    }
}
