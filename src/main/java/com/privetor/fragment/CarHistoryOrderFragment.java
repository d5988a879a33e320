/*
 * Lists the user's vehicle-history query orders page by page in a swipe-to-refresh RecyclerView,
 * with an optional query-time header row and a load-more footer. loadOrders is the single fetch
 * path. Pull-to-refresh, first display, the reload button, push events and finished deletes all
 * reach it, either directly or through onFirstVisible, which resets to page 1. Scroll and footer
 * loads call it only when no request is in flight and the list is not in edit mode. The records
 * list is shared with the adapter, so each change to it is followed by a notify call, and the
 * hosting OrderListView drives edit mode through selectionListener.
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
import com.privetor.adapter.HistroyAssessOrderAdapter;
import com.caltevio.component.NetHintView;
import com.privetor.component.BooleanListener;
import com.privetor.data.CarHistoryRecordBean;
import com.privetor.util.AppUtils;
import com.privetor.util.JsonUtil;
import com.ralrevel.toc.module.order.OrderFooterView;
import com.ralrevel.toc.module.order.LoadMoreCallback;
import com.ralrevel.toc.module.order.OrderDeleter;
import com.caltevio.activity.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.event.Event;
import app.net.HttpClient;
import app.network.ApiClient;
import app.extensions.CoroutineScopeExtensionsKt;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//我的订单—车辆历史查询
@SuppressWarnings("ALL")
public class CarHistoryOrderFragment extends BaseFragment implements BooleanListener {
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
     * Same list instance the adapter renders; the selected positions kept by the adapter index
     * straight into it.
     */
    ArrayList<CarHistoryRecordBean> records = new ArrayList<>();
    HistroyAssessOrderAdapter adapter;
    private TextView queryTimeHeader;
    private OrderFooterView footerView;
    private OrderListView host;
    /**
     * Number of the next page to request. It is reset to 1 for a full reload and incremented only
     * after a response with a parsable list, so a failed or null-list response repeats the same
     * page next time.
     */
    private int page = 1;
    /**
     * Set once a later page comes back empty while records are already shown; it blocks
     * scroll-triggered loads until onFirstVisible clears it.
     */
    private boolean noMoreData = false;
    /**
     * True while a page request is in flight. Scroll-triggered and footer-triggered loads wait
     * for it to clear.
     */
    private boolean loading = false;
    /**
     * Receives edit-mode and bulk actions from the host activity. It is handed to the host in
     * initViews and each time this page becomes visible.
     */
    private LoadMoreCallback selectionListener = new LoadMoreCallback() {
        @Override
        public void onSelectAllChanged(boolean isChecked) {
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            List<Integer> disabledPositions = adapter.getDisabledPositions();

            int count = adapter.getDataCount();
            // Checking selects each position below the data count that is neither disabled nor
            // already selected; e.g. count 4 with disabled [1] and selected [2] ends as [2, 0, 3].
            // Unchecking clears the whole selection.
            if (isChecked) {
                for (int i = 0; i < count; i++) {
                    if (!disabledPositions.contains(i)) {
                        if (!selectedPositions.contains(i)) {
                            selectedPositions.add(i);
                        }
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
            // The empty check also guards the reduce below, since Kotlin's reduce throws on an
            // empty collection.
            if (selectedPositions.size() == 0) {
                showToast("您未选择任何数据");
                return;
            }
            List<String> selectedIds = new ArrayList<>();
            for (int i = 0; i < selectedPositions.size(); i++) {
                selectedIds.add(records.get(selectedPositions.get(i)).getOrder_id());
            }
            // Joins the ids with commas, e.g. ["a","b","c"] becomes "a,b,c", the format that
            // removeOrders later splits.
            String reduce = CollectionsKt.reduce(selectedIds, (a, b) -> a + "," + b);
            deleteOrders(reduce);
        }

        @Override
        public void onExitEditMode() {
            swiperefresh.setEnabled(true);
            adapter.setExpiredShown(false);
            adapter.setSelectMode(false);
            adapter.notifyDataSetChanged();
        }

        // Entering edit mode disables pull-to-refresh and calls setExpiredShown(true). That flag
        // also stops onFirstVisible, scroll loads and footer loads until onExitEditMode clears it.
        // Selections are wiped so a previous session does not carry over.
        @Override
        public void onEnterEditMode() {
            swiperefresh.setEnabled(false);
            adapter.setExpiredShown(true);
            adapter.clearSelections();
            adapter.setSelectMode(true);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Must run after ButterKnife binding because it uses the bound views. It also creates the
     * adapter, which the scroll listener, the footer and every later adapter call depend on.
     */
    private void setupViews() {
        ivIcon.setImageResource(com.privetor.activity.R.drawable.maintanence_history_empty);
        tvMain.setText(getResources().getString(com.privetor.activity.R.string.no_maintanance_query_history));
        rlNoRecord.setVisibility(View.GONE);
        swiperefresh.setColorSchemeResources(com.privetor.activity.R.color.orange);
        // A swipe reloads from page 1 through the same path as first display.
        swiperefresh.setOnRefreshListener(() -> onFirstVisible());
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (adapter.isExpiredShown()) return;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerview.getLayoutManager();
                int allItemCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Loads only when scrolling stops with the last adapter item visible, more data
                // exists, and no refresh or page request is in progress.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition
                        == allItemCount - 1 && !noMoreData && !swiperefresh.isRefreshing() && !loading) {
                    loadOrders();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Row actions come back through deleteOrders with an id string, and selection changes come
        // back through onChanged via the BooleanListener registered here.
        adapter = new HistroyAssessOrderAdapter(getActivity(), records);
        adapter.setActionListener(this::deleteOrders);
        adapter.setSelectAllCallback(this);
        adapter.setSwipeEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(adapter);
        // Inflated once and reused; each successful response adds or removes this same view
        // depending on query_time_msg.
        queryTimeHeader = (TextView) getLayoutInflater().inflate(com.privetor.activity.R.layout.item_order_his_tip_header,
                recyclerview, false);
        footerView = new OrderFooterView(requireContext());
        // The footer request is ignored while editing or loading. Unlike the scroll path it does
        // not check noMoreData. The null return satisfies the Kotlin Unit-returning callback.
        footerView.setLoadMoreListener(() -> {
            if (!adapter.isExpiredShown() && !loading) {
                loadOrders();
            }
            return null;
        });
        adapter.addFooter(footerView);
    }

    /**
     * For each comma-separated id, removes the first record whose order id matches ignoring case,
     * then redraws. For example, "A1,b2" drops records a1 and B2, and an id with no match is
     * skipped.
     */
    private void removeOrders(String ids) {
        String[] idArr = ids.split(",");
        for (String id : idArr) {
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).getOrder_id().equalsIgnoreCase(id)) {
                    records.remove(i);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds the views before setupViews uses them. The selection callback is passed to the host
     * here only if this page is already visible; otherwise setUserVisibleHint passes it later.
     */
    @Override
    public void initViews() {
        ButterKnife.bind(this, rootView);
        rlHead.setVisibility(View.GONE);
        host = (OrderListView) getActivity();
        if (host != null && getUserVisibleHint()) {
            host.setLoadMoreCallback(selectionListener);
        }
        setupViews();
    }

    /**
     * Full reload: clears the end-of-data flag and restarts at page 1, whose response replaces
     * records instead of appending. Does nothing in edit mode.
     */
    @Override
    public void onFirstVisible() {
        if (adapter.isExpiredShown()) return;
        noMoreData = false;
        page = 1;
        loadOrders();
    }

    @Override
    public void onChanged(boolean isAll) {
        if (host != null) host.setLoading(isAll);
    }

    /**
     * Shared by row deletes and the bulk delete; ids is one id or a comma-joined list.
     */
    public void deleteOrders(String ids) {
        netHintView.showLoading();
        OrderDeleter.deleteOrder(
                CoroutineScopeExtensionsKt.getFragmentScope(this
                ), "7", ids, () -> {
                    showToast("删除成功");
                    removeOrders(ids);
                    netHintView.setVisibility(View.GONE);
                    adapter.clearSelections();
                    if (host != null) host.onRetry();
                    onFirstVisible();
                    return null;
                }, (b, msg) -> {
                    netHintView.setVisibility(View.GONE);
                    showToast(msg);
                    if (b) {
                        adapter.clearSelections();
                        if (host != null) host.onRetry();
                        onFirstVisible();
                    }
                    return null;
                });
    }


    /**
     * Requests the current page with the default API params. While the request is in flight,
     * loading is set, the loading hint shows and pull-to-refresh is disabled; both callbacks clear
     * loading and re-enable refresh.
     */
    public void loadOrders() {
        footerView.setStatus(2);
        loading = true;
        netHintView.showLoading();
        swiperefresh.setEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        HttpClient.fromFragment(this).url("api/inception/vehicle_history/vehicle_history_query_authorized/get_order_list")
                .get().addParams(params).addParams(ApiClient.defaultParams())
                .execute(new HttpClient.HttpCallback<JsonObject>() {

                    @Override
                    public void onFailed(String errmsg) {
                        loading = false;
                        swiperefresh.setRefreshing(false);
                        swiperefresh.setEnabled(true);
                        rlNoRecord.setVisibility(View.GONE);
                        // With rows already shown, a failure only shows a toast and keeps them;
                        // with an empty list, the network-error view replaces the content.
                        if (records.size() > 0) {
                            netHintView.setVisibility(View.GONE);
                            showToast(getString(com.privetor.activity.R.string.network_error));
                        } else netHintView.showNetError();
                    }

                    @Override
                    public void onSuccess(JsonObject data) throws Exception {
                        loading = false;
                        if (data == null) {
                            // A null body is handled exactly like a network failure.
                            onFailed(getString(com.privetor.activity.R.string.network_error));
                            return;
                        }
                        netHintView.setVisibility(View.GONE);
                        swiperefresh.setRefreshing(false);
                        swiperefresh.setEnabled(true);
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<CarHistoryRecordBean>>() {
                        }.getType();
                        String s = data.toString();
                        String li = JsonUtil.getString(s, "lists");
                        String queryTimeMsg = JsonUtil.getString(s, "query_time_msg");
                        if (AppUtils.isNotEmpty(queryTimeMsg)) {
                            queryTimeHeader.setText(queryTimeMsg);
                            adapter.addHeader(queryTimeHeader);
                        } else {
                            adapter.removeHeader(queryTimeHeader);
                        }
                        // The lists field is parsed as an array of records. A null result returns
                        // here with the footer already reset and page not advanced.
                        ArrayList<CarHistoryRecordBean> newList = gson.fromJson(li, type);
                        footerView.setStatus(0);
                        if (newList == null) return;
                        // Page 1 replaces the list, so old records and disabled positions are
                        // dropped before the new rows go in.
                        if (page == 1) {
                            records.clear();
                            adapter.clearDisabledPositions();
                        }
                        if (newList.size() > 0) {
                            records.addAll(newList);
                            // Disabled positions are recomputed over the whole list, not just the
                            // new page.
                            adapter.initDisabledPositions(records);
                        } else {
                            // An empty page counts as end-of-data only when something is already
                            // listed; an empty first page instead shows the no-record view below.
                            if (records.size() > 0) {
                                noMoreData = true;

                                showToast("没有更多数据了");
                                footerView.setStatus(1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        if (page == 1) recyclerview.scrollToPosition(0);
                        if (records.size() == 0) {
                            rlNoRecord.setVisibility(View.VISIBLE);
                            if (host != null) host.onLoadFinished();
                        } else if (records.size() > 0) {
                            rlNoRecord.setVisibility(View.GONE);
                            if (host != null) host.refreshData();
                        }
                        // Advanced even after an empty page. For example, page 1 loads and page
                        // becomes 2; then page 2 comes back empty, noMoreData is set and page
                        // becomes 3.
                        page++;
                    }
                });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.privetor.activity.R.layout.activity_maintenace_history, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Bound to five views, but only the reload view triggers anything here. It retries the current
     * page without resetting it.
     */
    @Override
    @OnClick({R.id.reload, R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.reload) {
            loadOrders();
        }
    }

    /**
     * Pairs with the registration in onViewCreated so no event is delivered after the views are
     * gone.
     */
    @Override
    public void onDestroyView() {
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
     * Runs on the main thread because onFirstVisible touches views. Only MESSAGE_COUNT events
     * whose value map holds one of the two actions under key "a" trigger a reload; a null map is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivedMsg(Event.EventType eventType) {
        switch (eventType) {
            case MESSAGE_COUNT: {
                HashMap<String, Object> map = (HashMap<String, Object>) eventType.getValue();
                if (map == null)
                    return;
                String action = (String) map.get("a");
                //历史订单成功 or 失败
                if ("C2C_VH_HIS_OUT".equals(action) || "C2C_VH_HIS_FAIL".equals(action)) {
                    onFirstVisible();
                }
                break;
            }
        }
    }

    /**
     * Each time the page becomes visible, it re-registers its selection callback with the host and
     * tells the host whether it has records. host is still null if this runs before initViews.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (host != null) {
                host.setLoadMoreCallback(selectionListener);
                if (records.size() == 0) host.onLoadFinished();
                else host.onRetry();
            }
        }
    }
}
