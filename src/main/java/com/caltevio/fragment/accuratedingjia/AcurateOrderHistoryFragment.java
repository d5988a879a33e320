/*
 * Shows a paged, pull-to-refresh list of pricing-order history, with loading, empty and
 * network-error states, and a batch edit mode for deleting orders. After onViewCreated binds the
 * views and builds the adapter, pulling to refresh reloads page 1, and scrolling to the last row
 * while idle loads the next page. loadOrders parses each reply with Gson and replaces or extends
 * dataList, the same list the adapter draws from. The host MyOrderActivity drives edit mode
 * through selectionListener, and the fragment reports empty or filled states back so the activity
 * can set its edit buttons. A delete sends the comma-joined order ids, removes the matching rows
 * locally, then reloads from page 1.
 */
package com.caltevio.fragment.accuratedingjia;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrevel.toc.module.order.BatchSelectListener;
import com.caltevio.activity.MyOrderActivity;
import com.caltevio.activity.R;
import com.caltevio.adapter.OrderHistoryAdapter;
import com.caltevio.component.EditModeCallback;
import com.caltevio.component.NetHintView;
import com.caltevio.data.AccurateHistoryInfo;
import com.caltevio.fragment.BaseFragment2;
import com.caltevio.network.ApiClient;

import rx.Subscriber;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AcurateOrderHistoryFragment extends BaseFragment2 implements EditModeCallback {
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swiperefresh;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_main)
    TextView tvMain;
    @BindView(R.id.tv_sub)
    TextView tvSub;
    @BindView(R.id.tv_btn)
    TextView tvBtn;
    @BindView(R.id.rl_no_record)
    RelativeLayout rlNoRecord;
    @BindView(R.id.tv_badmes)
    TextView tvBadmes;
    @BindView(R.id.reload)
    TextView reload;
    @BindView(R.id.net_view)
    NetHintView netHintView;
    @BindView(R.id.rl_head)
    RelativeLayout rlHead;

    /**
     * Host activity, cast in onViewCreated; it is null until then, which is why the visibility
     * callback checks it before use.
     */
    private MyOrderActivity activity;

    OrderHistoryAdapter adapter;

    /**
     * The adapter is built over this same list, so every change here must be followed by a notify
     * call; adapter positions index straight into it.
     */
    ArrayList<AccurateHistoryInfo.DataBean> dataList = new ArrayList<>();
    /**
     * One-based page number; incremented before a scroll-triggered load, and stepped back on
     * failure so the same page is retried.
     */
    private int pageIndex = 1;
    /**
     * Cleared when a later page comes back empty, which stops scroll paging; onRefresh sets it
     * again.
     */
    private boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_maintenace_history, container, false);


    }


    @Override
    public void onViewCreated() {
        // Views must be bound before initViews and the visibility logic touch any of them.
        ButterKnife.bind(this, rootView);
        rlHead.setVisibility(View.GONE);
        activity = (MyOrderActivity) getActivity();
        if (activity != null) {//解决空指针
            // Registers the listener only while this fragment is the visible one; otherwise
            // setUserVisibleHint registers it when the fragment is shown.
            if (getUserVisibleHint()) {
                activity.setEditListener(selectionListener);
            }
        }
        initViews();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (activity != null) { //解决空指针
                activity.setEditListener(selectionListener);


                // An empty list resets the host's edit state; a filled one takes the cancelEdit
                // path.
                if (dataList.size() == 0) {
                    activity.resetEditState();
                } else {
                    //将编辑或取消按钮状态设置为编辑
                    activity.cancelEdit();
                }
            }
        }
    }

    /**
     * Callbacks the host activity invokes from its edit toolbar.
     */
    private BatchSelectListener selectionListener = new BatchSelectListener() {
        @Override
        public void deleteSelected() {
            // Joins the order ids of the selected positions with commas, e.g. positions [0, 2]
            // over ids "a", "b", "c" give "a,c"; positions index dataList directly, so the list
            // must not change between selecting and deleting.
            List<Integer> selected = adapter.getSelectedPositions();
            String ids = "";
            boolean isFirst = true;
            for (int i = 0; i < selected.size(); i++) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    ids += ",";
                }
                ids += dataList.get(selected.get(i)).getOrder_id();
            }
            // With nothing selected the loop never ran, ids is still empty, and a message is shown
            // instead of a request.
            if (selected.size() == 0) {
                showMessage("您未选择任何数据");
            } else {
                deleteOrders(ids);
            }
        }

        @Override
        public void selectAll(boolean selectAllState) {
            // Adds every position from 0 to itemCount-1 not already in the list, so no duplicates;
            // deselecting empties it, and all rows are then redrawn.
            List<Integer> selected = adapter.getSelectedPositions();
            int items = adapter.getItemCount();
            if (selectAllState) {
                for (int i = 0; i < items; i++) {
                    if (!selected.contains(i)) {
                        selected.add(i);
                    }
                }
            } else {
                selected.clear();
            }
            adapter.notifyDataSetChanged();

        }

        @Override
        public void enterEditMode() {

            // Disabling pull-to-refresh also stops paging, since the scroll listener checks both
            // isEnabled and isEditMode.
            swiperefresh.setEnabled(false);
            adapter.setEditMode(true);
            adapter.clearSelection();
            adapter.setSelectable(true);
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Only rows with a view holder are updated here; the null check skips rows that
                // have none, such as off-screen ones.
                OrderHistoryAdapter.ViewHolder viewHolder = (OrderHistoryAdapter.ViewHolder) recyclerview.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    if (viewHolder.checkBox != null) {
                        viewHolder.checkBox.setChecked(false);
                        viewHolder.checkBox.setVisibility(View.VISIBLE);
                        viewHolder.swipeLayout.setSwipeEnabled(false);
                    }

                }

            }
            adapter.notifyDataSetChanged();

        }

        @Override
        public void exitEditMode() {
            // Mirror of enterEditMode: refresh and paging come back, checkboxes are hidden and
            // cleared, and swiping is allowed again.
            swiperefresh.setEnabled(true);
            adapter.setEditMode(false);
            adapter.setSelectable(false);
            for (int i = 0; i < adapter.getItemCount(); i++) {
                OrderHistoryAdapter.ViewHolder viewHolder = (OrderHistoryAdapter.ViewHolder) recyclerview.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    if (viewHolder.checkBox != null) {
                        viewHolder.checkBox.setChecked(false);
                        viewHolder.checkBox.setVisibility(View.GONE);
                        viewHolder.swipeLayout.setSwipeEnabled(true);
                    }

                }

            }
            adapter.notifyDataSetChanged();
        }
    };

    private void initViews() {
        ivIcon.setImageResource(R.drawable.maintanence_history_empty);
        tvMain.setText(getResources().getString(R.string.no_maintanance_query_history));
        rlNoRecord.setVisibility(View.GONE);
        swiperefresh.setColorSchemeResources(R.color.orange);
        swiperefresh.setOnRefreshListener(l.a(this));


        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging is suspended in edit mode so new rows cannot shift selected positions.
                if (!adapter.isEditMode()) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerview.getLayoutManager();
                    int totalItemCount = manager.getItemCount();
                    // Example: with 20 rows loaded, stopping on index 19 equals 20 - 1 and
                    // requests the next page.
                    int lastVisibleItem = manager.findLastVisibleItemPosition();
                    // Loads the next page only when scrolling has stopped on the last item, more
                    // pages may exist, and no refresh or page load is running.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == (totalItemCount - 1) && hasMore && !swiperefresh.isRefreshing() && swiperefresh.isEnabled()) {
                        pageIndex++;
                        loadOrders();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The adapter receives dataList itself, not a copy made here, so later changes to the list
        // reach it.
        adapter = new OrderHistoryAdapter(getActivity(), dataList);
        adapter.setItemListener(m.a(this));
        adapter.setEditModeCallback(this);
        adapter.setSwipeEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Resets paging so the reply replaces all rows instead of appending.
        hasMore = true;
        pageIndex = 1;
        loadOrders();
    }


    @Override
    @OnClick({R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon, R.id.reload})
    public void onClick(View view) {
        // Only the reload id has a case here, and it re-requests the current pageIndex; clicks
        // from the other bound ids match no case.
        switch (view.getId()) {
            case R.id.reload:
                loadOrders();
                break;
        }
    }

    public void loadOrders() {
        netHintView.showLoading();
        // Refresh stays disabled during the request, which also blocks the scroll listener from
        // starting another page load.
        swiperefresh.setEnabled(false);
        HashMap<String, String> map = new HashMap<>();
        map.put("page", pageIndex + "");
        map.put("mch_type", "che300_c2c");

        // Runs the request on the io scheduler and delivers results on the main thread, since
        // every handler touches views.
        ApiClient.request(false, ApiClient.BASE_URL, "api/inception/order_authorized/pricing_order_list", map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Restores refresh, then undoes the page increment, e.g. a failed page 3
                        // goes back to 2 so the next scroll asks for 3 again; page 1 stays at 1.
                        swiperefresh.setRefreshing(false);
                        swiperefresh.setEnabled(true);
                        rlNoRecord.setVisibility(View.GONE);
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // Existing rows stay visible with a short message; with none, the full
                        // bad-network view with its reload button is shown.
                        if (dataList.size() > 0) {
                            netHintView.setVisibility(View.GONE);
                            showMessage("网络开小差了，请检查网络！");
                        } else {
                            netHintView.showBadNetwork();
                            activity.resetEditState();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // The reply is assumed to be a JsonObject; any other type throws a
                        // ClassCastException.
                        handleResponse((com.google.gson.JsonObject) o);
                    }


                    public void handleResponse(com.google.gson.JsonObject wrapper) {
                        netHintView.setVisibility(View.GONE);
                        com.google.gson.Gson jsonParser = new com.google.gson.Gson();

                        Type type = new com.google.gson.reflect.TypeToken<AccurateHistoryInfo>() {
                        }.getType();

                        // Serialises the object back to text and parses it into
                        // AccurateHistoryInfo.
                        AccurateHistoryInfo historyInfo = jsonParser.fromJson(wrapper.toString(), type);
                        if (historyInfo != null) {
                            ArrayList<AccurateHistoryInfo.DataBean> dataBeans = historyInfo.getData();
                            // An empty later page with rows already shown means paging has reached
                            // the end. An empty page 1 clears the rows, and with no rows it falls
                            // through to the empty-state view below.
                            if (dataBeans.size() > 0) {
                                // Page 1 replaces the rows; later pages append to them.
                                if (pageIndex == 1) {
                                    dataList.clear();
                                }
                                dataList.addAll(dataBeans);
                                adapter.notifyDataSetChanged();
                            } else if (pageIndex == 1) {
                                dataList.clear();
                                adapter.notifyDataSetChanged();
                            } else if (dataList.size() > 0) {
                                hasMore = false;
                                showMessage("没有更多数据了");
                            }
                            swiperefresh.setRefreshing(false);
                            swiperefresh.setEnabled(true);
                            // Empty-state layout and edit buttons follow the list's size after the
                            // merge.
                            if (dataList.size() == 0) {//内容为空
                                rlNoRecord.setVisibility(View.VISIBLE);//没有更多的数据了
                                //将编辑或取消按钮状态设置为编辑
                                activity.resetEditState();
                            } else if (dataList.size() > 0) {
                                rlNoRecord.setVisibility(View.GONE);
                                activity.showEditButtons();
                            }
                        }

                    }
                });
    }


    public void deleteOrders(final String orderId) {
        // orderId holds one id or several joined with commas, as built in deleteSelected.
        netHintView.showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("orders", orderId);

        ApiClient.request(false, ApiClient.BASE_URL, "api/inception/order_authorized/delete_pricing_order", map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        netHintView.setVisibility(View.GONE);
                        showMessage("删除失败");
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((com.google.gson.JsonObject) o);
                    }


                    public void handleResponse(com.google.gson.JsonObject wrapper) {
                        netHintView.setVisibility(View.GONE);
                        // 删除订单
                        try {
                            // Success requires a status field whose string value is "true"; any
                            // exception while reading or removing lands in the catch and shows the
                            // failure message.
                            if (wrapper.has("status") && wrapper.get("status").getAsString().equals("true")) {
                                showMessage("删除成功");
                                // Removes the first row matching each id, compared ignoring case;
                                // closeItem runs while index i still points at that row, and the
                                // break avoids reading past the removal.
                                String[] orderIds = orderId.split(",");
                                for (String id : orderIds) {
                                    for (int i = 0; i < dataList.size(); i++) {
                                        if (dataList.get(i).getOrder_id().equalsIgnoreCase(id)) {
                                            adapter.closeItem(i);
                                            dataList.remove(i);
                                            break;
                                        }
                                    }
                                }
                                //将编辑或取消按钮状态设置为编辑
                                activity.cancelEdit();
                                // Then reloads page 1 so the list matches the server again.
                                onRefresh();
                            }
                        } catch (Exception e) {
                            showMessage("删除失败");
                        }
                    }
                });
    }


    /**
     * Forwards the adapter's select-all state to the activity so its select-all control stays in
     * step.
     */
    @Override
    public void onEditModeChanged(boolean selectAllState) {
        List<Integer> selected = adapter.getSelectedPositions();
        if (selected.size() == 0) {
            activity.setSelectAllState(selectAllState);
        } else {
            activity.setSelectAllState(selectAllState);
        }
    }
}
