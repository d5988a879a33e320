/*
 * Shows a paged list of past pricing orders from the pricing_order_list endpoint, with
 * pull-to-refresh, load-more on scroll or from the footer, an edit mode for multi-select delete,
 * and per-item delete. loadPage posts the current page number, merges the parsed rows into list
 * and advances page; onFirstVisible resets to page one. The hosting OrderListView drives edit mode
 * through selectCallback, which is registered while this fragment is visible. The host is told of
 * results through onLoadFinished, refreshData and onRetry. The enabled flag of swiperefresh acts
 * as the busy flag: loadPage turns it off and each response path turns it back on.
 */
package com.privetor.fragment.accuratedingjia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.activity.OrderListView;
import com.privetor.adapter.AccurateHistoryAdapter;
import com.caltevio.component.NetHintView;
import com.privetor.component.BooleanListener;
import com.privetor.data.AccurateHistoryInfo;
import com.privetor.fragment.BaseFragment;
import com.ralrevel.toc.module.order.OrderFooterView;
import com.ralrevel.toc.module.order.LoadMoreCallback;
import com.ralrevel.toc.module.order.OrderDeleter;
import com.caltevio.activity.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.net.HttpClient;
import app.network.ApiClient;
import app.extensions.CoroutineScopeExtensionsKt;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public class AcurateOrderHistoryFragment extends BaseFragment implements BooleanListener {


    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swiperefresh;


    @BindView(R.id.iv_icon)
    ImageView ivIcon;

    @BindView(R.id.tv_main)
    TextView tvMain;

    @BindView(com.privetor.activity.R.id.tv_sub)
    TextView tvSub;

    @BindView(com.privetor.activity.R.id.tv_btn)
    TextView tvBtn;

    @BindView(R.id.rl_no_record)
    RelativeLayout rlNoRecord;

    @BindView(com.privetor.activity.R.id.tv_badmes)
    TextView tvBadmes;


    @BindView(R.id.reload)
    TextView reload;

    @BindView(R.id.net_hint)
    NetHintView netHintView;

    @BindView(R.id.rl_head)
    RelativeLayout rlHead;


    /**
     * Rows passed to AccurateHistoryAdapter in initList; this fragment mutates them and then calls
     * notifyDataSetChanged, and selected adapter positions are read as indexes into it.
     */
    ArrayList<AccurateHistoryInfo.DataBean> list = new ArrayList<>();
    /**
     * Cast from getActivity in initViews and null until then, which setUserVisibleHint checks
     * before use.
     */
    private OrderListView host;
    /**
     * Next page to request, starting at 1; onFirstVisible resets it and every parsed response
     * advances it, even an empty one: page 1 with 10 rows makes it 2, then an empty page 2 makes
     * it 3.
     */
    private int page = 1;
    /**
     * Cleared when a later page returns no rows while rows already exist; the scroll listener
     * checks it and onFirstVisible sets it back to true.
     */
    private boolean hasMore = true;
    AccurateHistoryAdapter adapter;
    /**
     * Added to the adapter as its footer; loadPage sets status 2 while requesting, 0 after a
     * response or failure, and 1 once a page comes back empty after earlier rows.
     */
    private OrderFooterView footerView;

    /**
     * Must run after ButterKnife.bind because it dereferences the bound views; it leaves the
     * empty-state view hidden and wires refresh, scroll, delete and footer load-more handling.
     */
    private void initList() {
        ivIcon.setImageResource(com.privetor.activity.R.drawable.maintanence_history_empty);
        tvMain.setText(getResources().getString(com.privetor.activity.R.string.no_maintanance_query_history));
        rlNoRecord.setVisibility(View.GONE);
        swiperefresh.setColorSchemeResources(com.privetor.activity.R.color.orange);

        // Pull-to-refresh reuses onFirstVisible, so it restarts from page 1.
        swiperefresh.setOnRefreshListener(this::onFirstVisible);

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging is suppressed while adapter.isAllSelected() is true.
                if (adapter.isAllSelected()) {
                    return;
                }
                int lastVisibleItem;
                LinearLayoutManager manager = (LinearLayoutManager) recyclerview.getLayoutManager();
                int totalItemCount = manager.getItemCount();
                // Turns the count into the last position: with 12 items the last index is 11, and
                // a load starts only when that position is the last visible one.
                totalItemCount--;
                lastVisibleItem = manager.findLastVisibleItemPosition();
                // Loads only when scrolling stops on the last item, more pages remain and no
                // refresh or page load is running, so one scroll cannot start two loads.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount
                        && hasMore && !swiperefresh.isRefreshing() && swiperefresh.isEnabled()) {
                    loadPage();
                }
            }
        });
        adapter = new AccurateHistoryAdapter(getActivity(), list);
        // Swipe delete goes straight to deleteOrders, and selection changes reach onChanged
        // because this fragment is the BooleanListener.
        adapter.setDeleteListener(this::deleteOrders);
        adapter.setSelectionListener(this);
        adapter.setSwipeEnabled(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(manager);
        recyclerview.setAdapter(adapter);

        footerView = new OrderFooterView(requireContext());
        // Footer-triggered loads are blocked in edit mode and while swiperefresh is disabled,
        // which loadPage does for the length of a request.
        footerView.setLoadMoreListener(() -> {
            if (!adapter.isAllSelected() && swiperefresh.isEnabled()) loadPage();
            return null;
        });

        adapter.addFooter(footerView);
    }

    /**
     * Drops rows whose order id matches one of the comma-separated ids, ignoring case. The break
     * makes each id remove at most one row, so "a,b" removes the first row with id a and the first
     * with id b; ids with no row are skipped.
     */
    private void removeOrders(String deltetIds) {
        String[] ids = deltetIds.split(",");
        for (String id : ids) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getOrder_id().equalsIgnoreCase(id)) {
                    list.remove(i);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Edit-mode actions forwarded by the host activity after setLoadMoreCallback; each one ends
     * with notifyDataSetChanged so the rows redraw in the new state.
     */
    private LoadMoreCallback selectCallback = new LoadMoreCallback() {

        // 全选回调
        @Override
        public void onSelectAllChanged(boolean isLoading) {
            // When true, adds each index from 0 to getDataCount()-1 that is not yet in the
            // selected list, so no index appears twice; when false, empties the list.
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            int dataCount = adapter.getDataCount();
            if (isLoading) {
                for (int i = 0; i < dataCount; i++) {
                    if (!selectedPositions.contains(i)) {
                        selectedPositions.add(i);
                    }
                }
            } else {
                selectedPositions.clear();
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onDeleteSelected() {
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            // This check also keeps CollectionsKt.reduce below from running on an empty list,
            // which throws.
            if (selectedPositions.size() == 0) {
                showToast("您未选择任何数据");
                return;
            }

            List<String> ids = new ArrayList<>();
            for (int i = 0; i < selectedPositions.size(); i++) {
                // Each selected position is used directly as an index into list to read its order
                // id.
                ids.add(list.get(selectedPositions.get(i)).getOrder_id());
            }

            // Joins the ids with commas: ["a", "b", "c"] becomes "a,b,c", the form removeOrders
            // later splits on.
            String order_ids = CollectionsKt.reduce(ids, (joined, next) -> joined + "," + next);
            deleteOrders(order_ids);

        }


        @Override
        public void onExitEditMode() {
            // Undoes onEnterEditMode; once isAllSelected is false and swiperefresh is enabled
            // again, refresh and paging resume.
            swiperefresh.setEnabled(true);
            adapter.setAllSelected(false);
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onEnterEditMode() {
            // Enters edit mode with an empty selection. Pull-to-refresh stays off until
            // onExitEditMode.
            swiperefresh.setEnabled(false);
            adapter.setAllSelected(true);
            adapter.clearSelection();
            adapter.setEditMode(true);
            adapter.notifyDataSetChanged();
        }


    };

    @Override
    public void initViews() {
        // Binding must come first because initList dereferences the bound views.
        ButterKnife.bind(this, rootView);
        rlHead.setVisibility(View.GONE);

        // The hosting activity must be an OrderListView, or this cast throws ClassCastException.
        host = (OrderListView) getActivity();
        // Registers only when already visible; otherwise setUserVisibleHint registers the callback
        // once the fragment is shown.
        if (host != null && getUserVisibleHint()) host.setLoadMoreCallback(selectCallback);
        initList();

    }


    @Override
    public void onFirstVisible() {

        // Does nothing while isAllSelected is true, which holds from onEnterEditMode until
        // onExitEditMode, so no reload replaces rows mid-selection.
        if (adapter.isAllSelected()) return;

        // The new first page replaces list, because loadPage clears it when page is 1.
        hasMore = true;
        page = 1;
        loadPage();
    }


    @Override
    public void onChanged(boolean isLoading) {
        // Selection changes reported by the adapter through setSelectionListener are passed on to
        // the host.
        host.setLoading(isLoading);
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(com.privetor.activity.R.layout.activity_maintenace_history, container, false);
    }


    /**
     * Sends the comma-separated ids to OrderDeleter in the fragment's coroutine scope with type
     * "2". On success it removes the rows locally, clears the selection, calls host.onRetry and
     * reloads page 1 through onFirstVisible, which does nothing while isAllSelected is true.
     */
    public void deleteOrders(String assess_ids) {
        netHintView.showLoading();
        OrderDeleter.deleteOrder(
                CoroutineScopeExtensionsKt.getFragmentScope(this),
                "2",
                assess_ids,
                () -> {
                    showToast("删除成功");

                    netHintView.setVisibility(View.GONE);
                    removeOrders(assess_ids);
                    adapter.clearSelection();
                    host.onRetry();
                    onFirstVisible();
                    return null;
                },
                (r, s) -> {
                    netHintView.setVisibility(View.GONE);
                    showToast(s);
                    if (r) {
                        adapter.clearSelection();
                        host.onRetry();
                        onFirstVisible();
                    }
                    return null;
                });

    }


    public void loadPage() {
        footerView.setStatus(2);
        netHintView.showLoading();
        // Disabling refresh marks a request in flight; the scroll and footer handlers check
        // isEnabled, so no second load starts until a response path enables it again.
        swiperefresh.setEnabled(false);
        Map<String, String> map = new HashMap<>();
        // Sends the current page, which advances only after a parsed success, so a failure retries
        // the same page.
        map.put("page", page + "");
        map.put("mch_type", "che300_c2c");

        HttpClient.fromFragment(this)
                .path("api/inception/order_authorized/pricing_order_list").post()
                .addParams(ApiClient.defaultParams())
                .addParams(map)
                .enqueue(new HttpClient.HttpCallback<JsonObject>() {
                    @Override
                    public void onFailed(String msg) {
                        // Restores footer and refresh state and hides the empty-state view, so a
                        // network error never appears as an empty history.
                        footerView.setStatus(0);
                        swiperefresh.setRefreshing(false);
                        swiperefresh.setEnabled(true);
                        rlNoRecord.setVisibility(View.GONE);
                        // With rows already shown, they stay and only a toast appears; with none,
                        // the full network-error view shows and the host is told loading ended.
                        if (list.size() > 0) {
                            netHintView.setVisibility(View.GONE);
                            showToast(getString(com.privetor.activity.R.string.network_error));
                        } else {
                            netHintView.showNetError();
                            host.onLoadFinished();
                        }

                    }

                    @Override
                    public void onSuccess(JsonObject m) {
                        if (m == null) {
                            // A null body goes through the failure path, which also re-enables
                            // refresh.
                            onFailed(getString(com.privetor.activity.R.string.network_error));
                            return;
                        }
                        netHintView.setVisibility(View.GONE);

                        swiperefresh.setRefreshing(false);
                        swiperefresh.setEnabled(true);

                        Gson gson = new Gson();
                        Type type = new TypeToken<AccurateHistoryInfo>() {
                        }.getType();
                        // Parses through the JSON string; if the result is null nothing else
                        // changes and page is not advanced.
                        AccurateHistoryInfo accurateHistoryInfo = gson.fromJson(m.toString(), type);
                        if (accurateHistoryInfo != null) {
                            ArrayList<AccurateHistoryInfo.DataBean> data = accurateHistoryInfo.getData();
                            footerView.setStatus(0);
                            // Page 1 replaces earlier rows, whether it comes from refresh or from
                            // a reload after delete.
                            if (page == 1) {
                                list.clear();
                            }
                            if (data.size() > 0) {
                                list.addAll(data);
                            } else {
                                // An empty page after earlier rows ends paging; an empty first
                                // page leaves hasMore true and reaches the empty-state branch
                                // below.
                                if (list.size() > 0) {
                                    hasMore = false;
                                    showToast("没有更多数据了");
                                    footerView.setStatus(1);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            if (page == 1) {
                                recyclerview.scrollToPosition(0);
                            }

                            // Zero rows show the empty-state view and report onLoadFinished;
                            // otherwise the host is asked to refresh.
                            if (list.size() == 0) {
                                rlNoRecord.setVisibility(View.VISIBLE);
                                host.onLoadFinished();
                            } else if (list.size() > 0) {
                                rlNoRecord.setVisibility(View.GONE);
                                host.refreshData();
                            }
                            page = page + 1;
                        }

                    }
                });


    }

    @Override
    @OnClick({R.id.icon1, com.privetor.activity.R.id.icon3, com.privetor.activity.R.id.icon4, R.id.icon2, R.id.reload})
    public void onClick(View v) {
        // Only reload has a case; it calls loadPage with the current page, so a failed request is
        // retried without resetting to page 1.
        switch (v.getId()) {
            case R.id.reload:
                loadPage();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // host stays null until initViews runs, so earlier visibility calls are skipped; initViews
        // registers the callback itself if the fragment is already visible.
        if (isVisibleToUser && host != null) {
            host.setLoadMoreCallback(selectCallback);
            // Reports to the host whether this list has rows: empty calls onLoadFinished,
            // otherwise onRetry.
            if (list.size() == 0) {
                host.onLoadFinished();
            } else {
                host.onRetry();
            }
        }
    }


}
