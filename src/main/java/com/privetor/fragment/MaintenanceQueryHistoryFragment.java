/*
 * Shows a paged list of maintenance query records in a pull-to-refresh RecyclerView, with an
 * optional query-time header and a footer that can ask for the next page. loadHistory requests the
 * current page; its callback fills maintenanceList, which the adapter draws from, then advances
 * page and switches between the list, empty and error views. onFirstVisible restarts from page 1
 * and is reached from pull-to-refresh, after deletes and from two EventBus message types. The host
 * activity drives edit mode and bulk delete through selectionListener, and while edit mode is on
 * no loads start from scrolling, the footer or onFirstVisible.
 */
package com.privetor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.activity.OrderListView;
import com.privetor.adapter.MaintenanceHistoryAdapter;
import com.privetor.component.BooleanListener;
import com.caltevio.component.NetHintView;
import com.privetor.data.MaintenaceQueryBean;
import com.privetor.util.AppUtils;
import com.privetor.util.JsonUtil;
import com.ralrevel.toc.module.order.LoadMoreCallback;
import com.ralrevel.toc.module.order.OrderDeleter;
import com.ralrevel.toc.module.order.OrderFooterView;
import com.caltevio.activity.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.network.ApiClient;
import app.event.Event;
import app.net.HttpClient;
import app.extensions.CoroutineScopeExtensionsKt;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements BooleanListener so the adapter can report a loading flag through onChanged, which
 * forwards it to the host activity.
 */
public class MaintenanceQueryHistoryFragment extends BaseFragment implements BooleanListener {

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
    /**
     * Adapter positions index straight into maintenanceList, so every change to the list is
     * followed by notifyDataSetChanged.
     */
    MaintenanceHistoryAdapter adapter;

    private OrderListView hostActivity;
    ArrayList<MaintenaceQueryBean> maintenanceList = new ArrayList<>();  //数据
    /**
     * Next page to request: reset to 1 by onFirstVisible and raised only after a reply that
     * parses, so after the first good load it is 2.
     */
    private int page = 1;
    /**
     * Set when a later page comes back empty while rows are already shown; it stops
     * scroll-triggered loads until onFirstVisible clears it.
     */
    private boolean noMoreData = false;  // 没有更多数据了
    /**
     * Counts list requests. Only the response to the most recent request is applied.
     */
    private int requestSeq = 0;

    private TextView queryTimeHeader;
    private OrderFooterView footerView;
    @BindView(R.id.rl_head)
    RelativeLayout rlHead;

    /**
     * Given to the host activity, which calls these methods to toggle edit mode, select all and
     * delete the selection.
     */
    private LoadMoreCallback selectionListener = new LoadMoreCallback() {

        @Override
        public void onSelectAllChanged(boolean editMode) {
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            List<Integer> disabledPositions = adapter.getDisabledPositions();
            int dataCount = adapter.getDataCount();
            // Selects every position that is not disabled and not yet selected; for dataCount 4,
            // disabled [1] and selected [0], the selection becomes [0, 2, 3].
            if (editMode) {
                for (int position = 0; position < dataCount; position++) {
                    if (!disabledPositions.contains(position) && !selectedPositions.contains(position)) {
                        selectedPositions.add(position);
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
            // The empty case is handled first, so the reduce below never runs on an empty list.
            if (selectedPositions.size() == 0) {
                showToast("您未选择任何数据");
            } else {
                List<String> selectedOrderIds = new ArrayList<>();
                for (int pos = 0; pos < selectedPositions.size(); pos++) {
                    MaintenaceQueryBean b = maintenanceList.get(selectedPositions.get(pos));
                    selectedOrderIds.add(b.getOrder_id());
                }
                // Joins the ids with commas; ids "a", "b", "c" give "a,b,c", the same form
                // removeByOrderIds splits.
                String orderIds = CollectionsKt.reduce(selectedOrderIds, (joined, next) -> joined + "," + next);
                deleteOrders(orderIds);
            }
        }

        @Override
        public void onExitEditMode() {
            // Undoes onEnterEditMode: pull-to-refresh and paging work again once the selection is
            // done.
            swiperefresh.setEnabled(true);
            adapter.setPaginationEnd(false);
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onEnterEditMode() {
            // Disabling refresh and marking pagination ended keeps the rows from changing while
            // positions are being selected, since the scroll listener, footer and onFirstVisible
            // all check isPaginationEnd.
            swiperefresh.setEnabled(false);
            adapter.setPaginationEnd(true);
            adapter.clearSelection();
            adapter.setEditMode(true);
            adapter.notifyDataSetChanged();
        }
    };

    private void initList() {

        ivIcon.setImageResource(com.privetor.activity.R.drawable.maintanence_history_empty);
        tvMain.setText(getResources().getString(com.privetor.activity.R.string.no_maintanance_query_history));
        rlNoRecord.setVisibility(View.GONE);
        swiperefresh.setColorSchemeResources(com.privetor.activity.R.color.orange);
        // Pull-to-refresh reloads from page 1.
        swiperefresh.setOnRefreshListener(this::onFirstVisible);
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page only when scrolling stops with the last item visible,
                // outside edit mode, while more data may exist and no pull-to-refresh is running.
                if (adapter.isPaginationEnd()) {
                    return;
                }
                LinearLayoutManager manager = (LinearLayoutManager) recyclerview.getLayoutManager();
                int lastItem = manager.getItemCount();
                int lastVisibleItem = manager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == (lastItem - 1)) {
                    if (noMoreData) {
                        return;
                    }
                    if (swiperefresh.isRefreshing()) {
                        return;
                    }

                    loadHistory();

                }
            }
        });

        adapter = new MaintenanceHistoryAdapter(getActivity(), maintenanceList);
        // A swipe delete passes a single order id, which deleteOrders handles like a one-element
        // comma list.
        adapter.setOrderDeleteListener(this::deleteOrders);
        adapter.setSelectionListener(this);
        adapter.setSwipeEnabledFlag(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(manager);
        recyclerview.setAdapter(adapter);

        // Inflated once here and added to the adapter on page-1 replies that carry query-time
        // text.
        queryTimeHeader = (TextView) getLayoutInflater().inflate(com.privetor.activity.R.layout.item_order_his_tip_header, recyclerview, false);

        footerView = new OrderFooterView(requireContext());
        // Unlike the scroll listener, the footer callback does not check noMoreData; it returns
        // null because the callback type needs a return value.
        footerView.setLoadMoreListener(() -> {
            if (!adapter.isPaginationEnd()) {
                loadHistory();
            }
            return null;
        });
        adapter.addFooter(footerView);
    }

    /**
     * Removes the first row whose id matches each given id, ignoring case; ids not found are
     * skipped.
     */
    private void removeByOrderIds(String orderIds) {
        String[] split = orderIds.split(",");
        for (String orderId : split) {
            for (int i = 0; i < maintenanceList.size(); i++) {
                if (maintenanceList.get(i).getOrder_id().equalsIgnoreCase(orderId)) {
                    maintenanceList.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void initViews() {
        // Views must be bound before rlHead is used and before initList wires them up.
        ButterKnife.bind(this, rootView);
        rlHead.setVisibility(View.GONE);

        hostActivity = (OrderListView) getActivity();
        // The callback is claimed only when this page is visible; setUserVisibleHint claims it
        // later when the page is shown.
        if (hostActivity != null && getUserVisibleHint()) {
            hostActivity.setLoadMoreCallback(selectionListener);
        }

        initList();
    }

    @Override
    public void onFirstVisible() {
        // Ignored in edit mode, so a refresh request that arrives then is dropped, not deferred.
        if (adapter.isPaginationEnd()) {
            return;
        }
        noMoreData = false;
        page = 1;
        loadHistory();
    }

    @Override
    public void onChanged(boolean value) {
        if (hostActivity != null) {
            hostActivity.setLoading(value);
        }
    }

    /**
     * Shows a loading overlay and deletes the given comma-joined ids. The first callback removes
     * the rows locally for immediate feedback; both callbacks clear the selection, notify the host
     * and reload from page 1 (the second only when its flag is true).
     */
    public void deleteOrders(String orderIds) {
        netHintView.showLoading();
        OrderDeleter.deleteOrder(
                CoroutineScopeExtensionsKt.getFragmentScope(this),
                "3", orderIds, () -> {
                    showToast("删除成功");
                    removeByOrderIds(orderIds);
                    adapter.notifyDataSetChanged();
                    netHintView.setVisibility(View.GONE);
                    adapter.clearSelection();
                    if (hostActivity != null) {
                        hostActivity.onRetry();
                    }
                    onFirstVisible();
                    return null;
                }, (success, message) -> {
                    netHintView.setVisibility(View.GONE);
                    showToast(message);
                    if (success) {
                        adapter.clearSelection();
                        if (hostActivity != null) {
                            hostActivity.onRetry();
                        }
                        onFirstVisible();
                    }
                    return null;
                });
    }

    /**
     * Footer status is set to 2 while the request is in flight and back to 0 or 1 when a current
     * reply arrives.
     */
    public void loadHistory() {
        footerView.setStatus(2);
        netHintView.showLoading();
        // Pull-to-refresh stays disabled until the reply, so a second page-1 load cannot start on
        // top of this one.
        swiperefresh.setEnabled(false);
        // Tags this request; a reply whose tag is no longer the latest is dropped, so if a scroll
        // load (seq 3) is followed by a refresh (seq 4), only the reply to 4 is applied.
        final int seq = ++requestSeq;

        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("new_report", "1");
        HttpClient.fromFragment(this)
                .url("api/inception/maintenance_query/maintenance_query_authorized/list")
                .addParams(params)
                .addParams(ApiClient.defaultParams())
                .build().enqueue(new HttpClient.HttpCallback<JsonObject>() {
                    @Override
                    public void onFailed(@Nullable String errorMessage) {
                        if (seq != requestSeq) {
                            return;
                        }
                        footerView.setStatus(0);
                        swiperefresh.setRefreshing(false);
                        swiperefresh.setEnabled(true);
                        rlNoRecord.setVisibility(View.GONE);
                        // With rows already shown, the list stays and a toast is shown; with none,
                        // the overlay shows the network error, whose reload button calls
                        // loadHistory again.
                        if (maintenanceList.size() > 0) {
                            netHintView.setVisibility(View.GONE);
                            showToast(getString(com.privetor.activity.R.string.network_error));
                        } else {
                            netHintView.showNetworkError();
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // A null body goes through the failure path; the tag check there passes
                        // because seq is unchanged.
                        if (response == null) {
                            onFailed(getString(com.privetor.activity.R.string.network_error));
                            return;
                        }
                        netHintView.setVisibility(View.GONE);
                        swiperefresh.setRefreshing(false);
                        swiperefresh.setEnabled(true);
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<MaintenaceQueryBean>>() {
                        }.getType();
                        String jsonStr = response.toString();
                        String listStr = JsonUtil.getString(jsonStr, "lists");
                        String queryTimMsg = JsonUtil.getString(jsonStr, "query_time_msg");

                        if (page == 1 && AppUtils.isNotEmpty(queryTimMsg)) {
                            queryTimeHeader.setText(queryTimMsg);
                            adapter.addHeader(queryTimeHeader);
                        }
                        footerView.setStatus(0);
                        // Gson returns null when "lists" is missing; returning here leaves the
                        // list and page unchanged.
                        ArrayList<MaintenaceQueryBean> thisPageList = gson.fromJson(listStr, listType);
                        if (thisPageList == null) {
                            return;
                        }
                        // Page 1 replaces the contents, so stale disabled positions are cleared
                        // with them.
                        if (page == 1) {
                            maintenanceList.clear();
                            adapter.clearDisabledPositions();
                        }
                        if (thisPageList.size() > 0) {
                            maintenanceList.addAll(thisPageList);
                            // Disabled positions are recomputed over the whole list, not just the
                            // new page.
                            adapter.markDisabledPositions(maintenanceList);
                        } else {
                            // An empty page after existing rows marks the end; an empty first page
                            // falls through to the empty-record view.
                            if (maintenanceList.size() > 0) {
                                noMoreData = true;
                                showToast("没有更多数据了");
                                footerView.setStatus(1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        if (page == 1) {
                            recyclerview.scrollToPosition(0);
                        }
                        //没有订单记录
                        if (maintenanceList.size() == 0) {
                            rlNoRecord.setVisibility(View.VISIBLE);
                            if (hostActivity != null) {
                                hostActivity.onLoadFinished();
                            }
                        } else {
                            if (maintenanceList.size() > 0) {
                                rlNoRecord.setVisibility(View.GONE);
                                if (hostActivity != null) {
                                    hostActivity.refreshData();
                                }
                            }
                        }
                        // Raised only after a parsed reply, so a failed page is requested again on
                        // the next try.
                        page++;
                    }
                });
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.privetor.activity.R.layout.activity_maintenace_history, container, false);
    }

    @Override
    @OnClick({R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.reload})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reload://重试
                // Retries the current page without resetting to page 1.
                loadHistory();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Matched with the registration in onViewCreated, so events stop once the views are gone;
        // the isRegistered checks avoid EventBus's error on a repeated register.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Delivered on the main thread because the handler may reload and touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivedMsg(Event.EventType messageEvent) {
        if (messageEvent != Event.EventType.MESSAGE_COUNT) {
            return;
        }
        // The event value is expected to be a HashMap whose "a" entry holds the message type; two
        // types trigger a reload from page 1.
        HashMap map = (HashMap) messageEvent.getValue();
        if (map == null) {
            return;
        }
        String t = (String) map.get("a");
        if ("C2C_MTA_QUERY_HIS_OUT".equals(t)
                || "C2C_MTA_QUERY_HIS_FAIL".equals(t)) {
            onFirstVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible re-claims the host callback and tells the host whether the list is
        // empty (onLoadFinished) or has rows (onRetry); before initViews hostActivity is null and
        // nothing happens.
        if (isVisibleToUser) {
            if (hostActivity != null) {
                hostActivity.setLoadMoreCallback(selectionListener);
                if (maintenanceList.size() == 0) {
                    hostActivity.onLoadFinished();
                } else {
                    hostActivity.onRetry();
                }
            }
        }
    }
}
