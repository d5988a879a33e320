/*
 * Shows the user's vehicle-history query orders as a paged, pull-to-refresh list with a
 * batch-delete edit mode. loadOrders fetches one page at a time, and its handler either replaces
 * recordList on page 1 or appends to it; CarHistoryAdapter renders from that same list. Paging
 * advances when scrolling stops on the last row, and pull-to-refresh resets to page 1. Edit mode
 * is driven by the hosting MyOrderActivity through batchListener, which this fragment registers
 * when it becomes visible. Deletion sends the selected order ids to the delete endpoint and then
 * reloads from page 1, with the swipe layout's enabled flag serving as the in-flight guard for
 * loads.
 */
package com.caltevio.fragment;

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

import com.ralrevel.toc.module.edit.BatchSelectListener;
import com.caltevio.activity.MyOrderActivity;
import com.caltevio.activity.R;
import com.caltevio.adapter.CarHistoryAdapter;
import com.caltevio.component.NetHintView;
import com.caltevio.component.SelectStateListener;
import com.caltevio.data.CarHistoryRecordBean;
import com.caltevio.network.ApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the adapter's SelectStateListener, so selection changes come back through setEditMode.
 */
public class CarHistoryOrderFragment extends BaseFragment2 implements SelectStateListener {
    @BindView(R.id.recycle_my_order_list)
    RecyclerView recyclerview;
    @BindView(R.id.my_order_swiperefresh)
    SwipeRefreshLayout swiperefresh;
    @BindView(R.id.no_record_img)
    ImageView ivIcon;
    @BindView(R.id.no_record_text)
    TextView tvMain;
    @BindView(R.id.tv_sub)
    TextView tvSub;
    @BindView(R.id.tv_btn)
    TextView tvBtn;
    @BindView(R.id.my_order_rl_no_result)
    RelativeLayout rlNoRecord;
    @BindView(R.id.tv_badmes)
    TextView tvBadmes;
    @BindView(R.id.retry_loading)
    TextView reload;
    @BindView(R.id.network_bad)
    NetHintView netHintView;
    @BindView(R.id.rl_head)
    RelativeLayout rlHead;
    /**
     * The adapter is built over this same list, and adapter positions index straight into it, so
     * onDelete and deleteOrders turn positions into records through recordList.get.
     */
    ArrayList<CarHistoryRecordBean> recordList = new ArrayList<>();
    private String orderId;
    /**
     * One-based page requested by loadOrders; the scroll listener increments it before a load, and
     * onError undoes that increment.
     */
    private int pageNumber = 1;
    /**
     * Cleared only when a page after the first comes back empty while records exist; onRefresh
     * sets it back to true.
     */
    private boolean hasMore = true;
    CarHistoryAdapter adapter;
    private MyOrderActivity orderActivity;
    /**
     * Handed to MyOrderActivity, which calls these methods when the user enters or leaves edit
     * mode, selects all or deletes.
     */
    private BatchSelectListener batchListener = new BatchSelectListener() {
        @Override
        public void onEnterEdit() {//进入编辑页
            // Disabling the swipe layout also stops paging, because the scroll listener only loads
            // while it is enabled.
            swiperefresh.setEnabled(false);
            adapter.setEditing(true);
            adapter.resetSelection();
            adapter.setCheckBoxVisible(true);
            // findViewHolderForAdapterPosition returns only rows currently laid out, so off-screen
            // rows take their state from the adapter flags when notifyDataSetChanged rebinds them.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                CarHistoryAdapter.HistoryViewHolder viewHolder = (CarHistoryAdapter.HistoryViewHolder) recyclerview.findViewHolderForAdapterPosition(i);
                if (viewHolder != null && viewHolder.checkBox != null) {
                    viewHolder.checkBox.setChecked(false);
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    viewHolder.swipeLayout.setSwipeEnabled(false);
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onDelete() {//删除所选
            List<Integer> selects = adapter.getSelectedPositions();
            // Joins the selected rows' order ids with commas, with flag b suppressing the comma
            // before the first id; selected positions 0 and 2 with ids 11 and 13 give 11,13.
            String deleIds = "";
            boolean b = true;
            for (int i = 0; i < selects.size(); i++) {
                if (b)b = false;
                else deleIds = deleIds + ",";
                deleIds = deleIds + recordList.get(selects.get(i)).getOrder_id();
            }
            // With nothing selected, only a toast is shown and no request is sent.
            if (selects.size() == 0) showToast("您未选择任何数据");
            else deleteOrders(deleIds);
        }

        @Override
        public void onSelectAll(boolean z) {//全选
            List<Integer> selectedList = adapter.getSelectedPositions();
            List<Integer> hiddenList = adapter.getHiddenPositions();
            int num = adapter.getItemCount();
            if (z) {
                // Adds every position that is neither hidden nor already selected, editing the
                // list returned by getSelectedPositions in place. With 5 rows, hidden [1] and
                // selected [3], the loop adds 0, 2 and 4, giving [3, 0, 2, 4].
                for (int i = 0; i < num; i++) {
                    if (!hiddenList.contains(i) && !selectedList.contains(i))selectedList.add(i);
                }
            } else {
                selectedList.clear();
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onExitEdit() {//退出编辑
            swiperefresh.setEnabled(true);
            adapter.setEditing(false);
            adapter.setCheckBoxVisible(false);
            for (int i = 0; i < adapter.getItemCount(); i++) {
                CarHistoryAdapter.HistoryViewHolder viewHolder = (CarHistoryAdapter.HistoryViewHolder) recyclerview.findViewHolderForAdapterPosition(i);
                if (viewHolder != null && viewHolder.checkBox != null) {
                    viewHolder.checkBox.setChecked(false);
                    viewHolder.checkBox.setVisibility(View.GONE);
                    viewHolder.swipeLayout.setSwipeEnabled(true);
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_maintenace_history, container, false);
    }

    @Override
    public void onViewCreated() {
        ButterKnife.bind(this, rootView);
        rlHead.setVisibility(View.GONE);
        orderActivity = (MyOrderActivity) this.getActivity();
        // setUserVisibleHint can run before the view exists, while orderActivity is still null, so
        // registration is repeated here for a fragment that is already visible.
        if (orderActivity != null && getUserVisibleHint()) orderActivity.setEditListener(batchListener);
        initViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this page becomes visible it takes over the activity's edit listener; an empty list
        // resets the edit controls, otherwise any edit in progress is cancelled.
        if ((isVisibleToUser) && orderActivity != null) {
            orderActivity.setEditListener(batchListener);
            if (recordList.size() == 0) orderActivity.resetEditState();
            else orderActivity.cancelEdit();
        }
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        ivIcon.setImageResource(R.drawable.maintanence_history_empty);
        tvMain.setText(getResources().getString(R.string.no_maintanance_query_history));
        rlNoRecord.setVisibility(View.GONE);
        swiperefresh.setColorSchemeResources(R.color.orange);
        swiperefresh.setOnRefreshListener(x.a(this));
        // 滑到底部时加载下一页
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (adapter.isEditing()) return;
                LinearLayoutManager manager = (LinearLayoutManager) recyclerview.getLayoutManager();
                int count = manager.getItemCount();
                int lastPositon = manager.findLastVisibleItemPosition();
                // Fires once scrolling stops with the last row visible. With 20 rows, last visible
                // position 19 loads the next page, unless a request is running or no more pages
                // exist.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPositon == count - 1) {
                    // isEnabled is false while loadOrders waits for a response, so this keeps a
                    // second page request from starting before the first returns.
                    if (hasMore && !swiperefresh.isRefreshing() && swiperefresh.isEnabled()) {
                        pageNumber++;
                        loadOrders();
                    }
                }
            }
        });
        adapter = new CarHistoryAdapter(getActivity(), recordList);
        adapter.setOnItemClickListener(y.a(this));
        adapter.setSelectStateListener(this);
        adapter.setMultiSelectEnabled(true);
        LinearLayoutManager managerHistory = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(managerHistory);
        recyclerview.setAdapter(adapter);
    }

    @Override
    @OnClick({R.id.pricing_new, R.id.icon3, R.id.icon4, R.id.fragment_old, R.id.retry_loading})
    public void onClick(View view) {
        // Only retry_loading triggers work; the other ids bound to this method reach the switch
        // and match no case.
        switch (view.getId()) {
            case R.id.retry_loading://重新加载
                loadOrders();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resets paging so the next response is treated as page 1 and replaces the list rather
        // than appending.
        hasMore = true;
        pageNumber = 1;
        loadOrders();
    }

    public void loadOrders() {
        netHintView.showLoading();
        // Stays disabled until onError or handleResult re-enables it, which also tells the scroll
        // listener a request is in flight.
        swiperefresh.setEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("page", pageNumber + "");
        // The request runs on the io scheduler and its callbacks run on the main thread, so the
        // handlers below may touch views directly.
        ApiClient.requestJson(false, ApiClient.BASE_URL, "api/inception/vehicle_history/vehicle_history_query_authorized/get_order_list", params).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Undoes the scroll listener's increment so the next scroll retries the same page;
                // a failed page 3 leaves pageNumber at 2.
                if (pageNumber > 1) pageNumber--;
                swiperefresh.setRefreshing(false);
                swiperefresh.setEnabled(true);
                rlNoRecord.setVisibility(View.GONE);
                // With records already shown, the list stays and only a toast reports the failure;
                // with none, the full bad-network view takes its place.
                if (recordList.size() > 0) {
                    netHintView.setVisibility(View.GONE);
                    showToast("网络开小差了，请检查网络！");
                } else {
                    netHintView.showBadNetwork();
                }
            }

            @Override
            public void onNext(Object o) {
                handleResult((JsonElement) o);
            }

            public void handleResult(JsonElement element) {
                netHintView.setVisibility(View.GONE);
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<CarHistoryRecordBean>>() {
                }.getType();
                // The response body is parsed as a JSON array of CarHistoryRecordBean.
                ArrayList<CarHistoryRecordBean> temp = gson.fromJson(element.toString(), listType);

                // Four cases: data on page 1 replaces the list, data on a later page is appended,
                // an empty page 1 clears the list, and an empty later page with records present
                // ends paging with a toast.
                if (temp.size() > 0) {
                    if (pageNumber == 1) {
                        recordList.clear();
                        adapter.resetPositions();
                    }
                    recordList.addAll(temp);
                    adapter.setData(recordList);
                    adapter.notifyDataSetChanged();

                } else if (pageNumber == 1) {
                    recordList.clear();
                    adapter.resetPositions();
                    adapter.setData(recordList);
                    adapter.notifyDataSetChanged();
                } else if (recordList.size() > 0) {
                    hasMore = false;
                    showToast("没有更多数据了");
                }
                swiperefresh.setRefreshing(false);
                swiperefresh.setEnabled(true);
                // The empty state also resets the activity's edit controls, while any records make
                // its edit buttons visible.
                if (recordList.size() == 0) {
                    rlNoRecord.setVisibility(View.VISIBLE);
                    orderActivity.resetEditState();
                } else if (recordList.size() > 0) {
                    rlNoRecord.setVisibility(View.GONE);
                    orderActivity.showEditButtons();
                }
            }
        });
    }

    public void deleteOrders(final String deleteIds) {
        netHintView.showLoading();
        HashMap<String, String> params = new HashMap<>();
        // The server receives the ids as the single comma-separated orders value built by
        // onDelete.
        params.put("orders", deleteIds);
        ApiClient.requestJsonObject(false, ApiClient.BASE_URL, "api/inception/vehicle_history/vehicle_history_query_authorized/delete_order", params).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                netHintView.setVisibility(View.GONE);
                showToast("删除失败");
            }

            @Override
            public void onNext(Object o) {
                handleResult((JsonObject) o);
            }

            public void handleResult(JsonObject obj) {
                netHintView.setVisibility(View.GONE);
                try {
                    // Only a status whose string value is true counts as success; any other value
                    // just hides the loader. A missing or non-primitive status throws into the
                    // catch, which reports failure.
                    String deleResult = obj.get("status").getAsString();
                    if (deleResult.equals("true")) {
                        showToast("删除成功");
                        // Each id removes the first record whose order id matches it ignoring
                        // case; adapter.removePosition gets the index before recordList.remove
                        // shifts later rows down.
                        String[] deleteArray = deleteIds.split(",");
                        for (String id : deleteArray) {
                            for (int i = 0; i < recordList.size(); i++) {
                                CarHistoryRecordBean info = recordList.get(i);
                                if (info.getOrder_id().equalsIgnoreCase(id)) {
                                    adapter.removePosition(i);
                                    recordList.remove(i);
                                    break;
                                }
                            }
                        }
                        // After the local removal, edit mode is closed and page 1 is reloaded, so
                        // the list is rebuilt from the server's first page.
                        orderActivity.cancelEdit();
                        onRefresh();
                    }
                } catch (Exception e) {
                    showToast("删除失败");
                }
            }
        });
    }

    /**
     * Relays the adapter's select-all flag to the activity's select-all control.
     */
    @Override
    public void setEditMode(boolean isSelect) {
        if (adapter.getSelectedPositions().size() == 0) {
            this.orderActivity.setSelectAllState(isSelect);
        } else {
            //表示已选中的数组中存在item
            this.orderActivity.setSelectAllState(isSelect);
        }
    }
}
