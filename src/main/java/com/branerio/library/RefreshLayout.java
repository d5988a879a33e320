/*
 * A FrameLayout that stacks a SwipeRefreshLayout wrapping a RecyclerView, an empty view and an
 * optional error view. Pulling down or tapping the error view calls the RefreshListener. Scrolling
 * to the end, or tapping the footer, calls the LoadMoreListener. The host answers with setData for
 * a fresh first page, addData for a following page, or showLoadError on failure. The loading and
 * hasMore flags gate loadMore, so only one page request runs at a time and none follows an empty
 * page. The FooterHandler mirrors that state. setData and addData need an adapter set first.
 */
package com.branerio.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branerio.adapter.interfaces.RefreshAdapter;
import com.branerio.library.callback.FooterHandler;
import com.branerio.library.callback.LoadMoreListener;
import com.branerio.library.callback.RefreshListener;

import java.util.List;

/**
 * A pull-to-refresh list on a RecyclerView that loads the next page when scrolled to its end.
 * setData replaces the items (page 1) and addData appends a page; an empty page ends loading
 * more. showLoadError shows the error layout when the list is empty, or marks a failed page in
 * the footer. The empty image and text show when page 1 is empty.
 */
public class RefreshLayout extends FrameLayout {
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final LinearLayout emptyView;
    private final ImageView emptyImage;
    private final TextView emptyText;
    /**
     * Null until setErrorLayout is called; every use checks for null.
     */
    private View errorView;
    /**
     * Items are read and written through this wrapper, while its data source is what the
     * RecyclerView actually displays.
     */
    private RefreshAdapter adapter;
    private FooterHandler footer;
    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    /**
     * True from loadMore until setData, addData, showLoadError or triggerRefresh clears it.
     */
    private boolean loading;
    /**
     * Recomputed from every page: false after an empty one, true after a non-empty one.
     */
    private boolean hasMore = true;
    private boolean autoLoadMore = true;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The RecyclerView is the refresh layout's only child, so a pull starts the refresh only
        // when the list is at its top.
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setColorSchemeColors(0xffff6600);
        // A pull goes through triggerRefresh, the same path as a tap on the error view.
        swipeRefreshLayout.setOnRefreshListener(this::triggerRefresh);
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        emptyView = new LinearLayout(context);
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);
        emptyImage = new ImageView(context);
        emptyText = new TextView(context);
        emptyText.setTextColor(0xff999999);
        emptyView.addView(emptyImage);
        emptyView.addView(emptyText);
        emptyView.setVisibility(GONE);
        // Added after the refresh layout, so when visible it draws over the list.
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Reacts only to a downward scroll (dy > 0) that cannot go further; loadMore
                // applies the remaining guards.
                if (autoLoadMore && dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public RefreshLayout setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        return this;
    }

    public RefreshLayout setAdapter(RefreshAdapter adapter) {
        this.adapter = adapter;
        // A footer that was set earlier is attached here, and setFooter covers the other order, so
        // the two calls can come in either order.
        if (footer != null && footer.getFooterView() != null) {
            adapter.addFooterView(footer.getFooterView());
        }
        // getDataSource must return a RecyclerView.Adapter for this cast to succeed.
        recyclerView.setAdapter((RecyclerView.Adapter) adapter.getDataSource());
        return this;
    }

    public RefreshAdapter getAdapter() {
        return adapter;
    }

    public RefreshLayout setFooter(FooterHandler footer) {
        this.footer = footer;
        if (footer.getFooterView() == null) {
            // The footer view is created only when missing: full width, with wrapping height.
            footer.createFooterView(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Starts hidden until the first data sets its state.
        footer.hideFooter();
        // A tap on the footer goes through the same guards as scrolling, so it acts as a retry
        // after an error and as the load button when auto loading is off.
        footer.getFooterView().setOnClickListener(v -> loadMore());
        if (adapter != null) {
            adapter.addFooterView(footer.getFooterView());
        }
        return this;
    }

    /** Off: the next page loads when the footer is tapped, not when the list reaches its end. */
    public RefreshLayout setAutoLoadMore(boolean enabled) {
        autoLoadMore = enabled;
        return this;
    }

    /** The layout shown when the first page fails; tapping it loads again. */
    public RefreshLayout setErrorLayout(int layoutId) {
        // A second call replaces the first error view rather than stacking another.
        if (errorView != null) {
            removeView(errorView);
        }
        // The parent is passed only so the layout params are resolved; the view is added
        // explicitly below.
        errorView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        errorView.setVisibility(GONE);
        errorView.setOnClickListener(v -> {
            errorView.setVisibility(GONE);
            // Turns the spinner on by hand, because unlike a pull a tap does not start it.
            swipeRefreshLayout.setRefreshing(true);
            triggerRefresh();
        });
        // Added last, so it draws above both the list and the empty view.
        addView(errorView);
        return this;
    }

    public RefreshLayout setEmptyImage(int resId) {
        emptyImage.setImageResource(resId);
        return this;
    }

    public RefreshLayout setEmptyText(String text) {
        emptyText.setText(text);
        return this;
    }

    public RefreshLayout setSwipeEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
        return this;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /** Asks the refresh listener for page 1 again. */
    public void triggerRefresh() {
        // Drops any pending page load, so a stale one cannot block loadMore after the refresh.
        loading = false;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        } else {
            // Without a listener the spinner stops at once.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void loadMore() {
        // Returns while a page is in flight, after an empty page, without a listener or adapter,
        // or while the list is empty, since the first page comes from a refresh.
        if (loading || !hasMore || loadMoreListener == null || adapter == null || adapter.getItems().isEmpty()) {
            return;
        }
        // Set before calling out, so further scroll events wait for the answer.
        loading = true;
        if (footer != null) {
            footer.showLoading();
        }
        loadMoreListener.onLoadMore();
    }

    public void setData(List list) {
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
        // 20 items set hasMore to true; 0 items set it to false and show the empty view.
        hasMore = !list.isEmpty();
        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
        // Replaces every item, discarding earlier pages.
        adapter.setItems(list);
        adapter.notifyChanged();
        emptyView.setVisibility(list.isEmpty() ? VISIBLE : GONE);
        showFooterState();
    }

    /** Hidden while more pages load by themselves; a tap target when they load on demand. */
    private void showFooterState() {
        if (footer == null) {
            return;
        }
        // The order matters: "no more" wins over both other states.
        if (!hasMore) {
            footer.showNoMore();
        } else if (autoLoadMore) {
            footer.hideFooter();
        } else {
            footer.showError();
        }
    }

    public void addData(List list) {
        loading = false;
        // With pages of 20, 20 and then 0, the empty page sets hasMore to false and the footer
        // shows that there is no more.
        hasMore = !list.isEmpty();
        adapter.addItems(list);
        adapter.notifyChanged();
        showFooterState();
    }

    public void showLoadError() {
        swipeRefreshLayout.setRefreshing(false);
        // A failed next page keeps the items already shown and lets the footer offer a retry tap.
        if (loading) {
            loading = false;
            if (footer != null) {
                footer.showError();
            }
        } else if (adapter == null || adapter.getItems().isEmpty()) {
            emptyView.setVisibility(GONE);
            if (errorView != null) {
                errorView.setVisibility(VISIBLE);
            }
        }
    }
}
