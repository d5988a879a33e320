/*
 * Shows a paged history of maintenance-query orders, with pull-to-refresh, paging when scrolled to
 * the end, and a batch edit mode driven by the host MyOrderActivity. While the fragment is visible
 * it hands batchModeListener to the activity, and the activity then calls its start-edit,
 * end-edit, select-all and delete methods. loadHistory fetches one page into records, the list
 * shared with the adapter, and tells the activity whether to show its edit buttons. deleteOrders
 * sends the comma-joined order ids, removes the matching rows on success, ends edit mode and
 * reloads from page 1. The flags loading, editing and hasMore, together with pageNo, keep paging
 * from overlapping a running request and keep swipe-to-refresh off during edit mode.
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

import com.ralrevel.toc.module.batch.BatchSelectListener;
import com.caltevio.activity.MyOrderActivity;
import com.caltevio.activity.R;
import com.caltevio.adapter.MaintenanceQueryAdapter;
import com.caltevio.component.EditModeCallback;
import com.caltevio.component.NetHintView;
import com.caltevio.data.MaintenaceQueryBean;
import com.caltevio.network.ApiClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaintenanceQueryHistoryFragment extends BaseFragment2 implements EditModeCallback {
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
    @BindView(R.id.rl_noRecord)
    RelativeLayout rlNoRecord;
    @BindView(R.id.tv_badmes)
    TextView tvBadmes;
    @BindView(R.id.reload)
    TextView reload;
    @BindView(R.id.net_hintview)
    NetHintView netHintView;
    @BindView(R.id.rl_head)
    RelativeLayout rlHead;
    /**
     * Created in setupViews over records; click and delete handlers treat its positions as indexes
     * into records.
     */
    MaintenanceQueryAdapter adapter;
    /**
     * All loaded rows in display order; page 1 responses replace it, later pages append, and
     * deletes remove from it.
     */
    ArrayList<MaintenaceQueryBean> records = new ArrayList<>();
    /**
     * Page to request; scroll paging increments it before loading, and an error decrements it when
     * above 1, so a failed page is requested again.
     */
    private int pageNo = 1;
    /**
     * Cleared when a page comes back empty while rows already exist, which stops scroll paging;
     * onRefresh sets it again.
     */
    private boolean hasMore = true;
    /**
     * Set in initView by casting the host, so the host must be a MyOrderActivity; before initView
     * it is null and setUserVisibleHint skips registration.
     */
    private MyOrderActivity orderActivity;
    private String pendingOrderIds;
    /**
     * True between onStartEdit and onEndEdit; request handlers read it so they do not re-enable
     * swipe-to-refresh during edit mode.
     */
    private boolean editing = false;
    /**
     * True while a history request is in flight; it blocks scroll-triggered paging and is cleared
     * on both success and error.
     */
    private boolean loading = false;

    /**
     * The host activity calls these for batch actions; selection is kept as adapter positions,
     * which index into records.
     */
    private BatchSelectListener batchModeListener = new BatchSelectListener() {
        @Override
        public void onDelete() {
            // Joins the selected rows' order ids with commas; for example, selected positions [0,
            // 2] with ids "a" and "c" give "a,c". An empty selection only shows a toast and sends
            // no request.
            List<Integer> selected = adapter.getSelected();
            String orders = "";
            boolean first = true;
            for (int i = 0; i < selected.size(); i++) {
                if (first) {
                    first = false;
                } else {
                    orders += ",";
                }
                orders += records.get(selected.get(i)).getOrder_id();
            }
            if (selected.size() == 0) {
                showToast("您未选择任何数据");
            } else {
                deleteOrders(orders);
            }
        }

        @Override
        public void onSelectAll(boolean selectAll) {
            // Select-all adds every position that is neither disabled nor already in the list
            // getSelected returns, so no position is added twice; deselect clears that list. Both
            // then rebind all rows.
            List<Integer> selectedIndices = adapter.getSelected();
            List<Integer> disabledIndices = adapter.getDisabled();
            int itemCount = adapter.getItemCount();
            if (selectAll) {
                for (int i = 0; i < itemCount; i++) {
                    if (!disabledIndices.contains(i) && !selectedIndices.contains(i)) {
                        selectedIndices.add(i);
                    }
                }
            } else {
                selectedIndices.clear();
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onStartEdit() {
            // Disables swipe, clears the selection and then updates the holders currently laid
            // out; findViewHolderForAdapterPosition returns null for off-screen rows, which pick
            // up the state from the final notifyDataSetChanged.
            editing = true;
            swiperefresh.setEnabled(false);
            adapter.setEditMode(true);
            adapter.clearSelected();
            adapter.setShowCheckbox(true);
            for (int i = 0; i < adapter.getItemCount(); i++) {
                MaintenanceQueryAdapter.ViewHolder holder = (MaintenanceQueryAdapter.ViewHolder) recyclerview.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    if (holder.checkBox != null) {
                        holder.checkBox.setChecked(false);
                        holder.checkBox.setVisibility(View.VISIBLE);
                        holder.swipeLayout.setSwipeEnabled(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onEndEdit() {
            // Mirror of onStartEdit: re-enables swipe, hides and unchecks the checkboxes and turns
            // row swiping back on.
            editing = false;
            swiperefresh.setEnabled(true);
            adapter.setEditMode(false);
            adapter.setShowCheckbox(false);
            for (int i = 0; i < adapter.getItemCount(); i++) {
                MaintenanceQueryAdapter.ViewHolder holder = (MaintenanceQueryAdapter.ViewHolder) recyclerview.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    if (holder.checkBox != null) {
                        holder.checkBox.setChecked(false);
                        holder.checkBox.setVisibility(View.GONE);
                        holder.swipeLayout.setSwipeEnabled(true);
                    }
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
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_maintenace_history, container, false);
    }

    @Override
    public void initView() {
        ButterKnife.bind(this, rootView);
        // The header row of the shared layout is not used in this fragment.
        rlHead.setVisibility(View.GONE);

        orderActivity = (MyOrderActivity) getActivity();
        // Registers only when this page is the visible one; setUserVisibleHint registers again on
        // each later visibility.
        if (orderActivity != null && getUserVisibleHint()) {
            orderActivity.setEditListener(batchModeListener);
        }

        setupViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && orderActivity != null) {
            orderActivity.setEditListener(batchModeListener);
            // On becoming visible, the activity's edit UI is reset when there are no rows and the
            // edit is cancelled otherwise.
            if (records.size() == 0) {
                orderActivity.resetEditState();
            } else {
                orderActivity.cancelEdit();
            }
        }
    }

    @Override
    public void onRefresh() {
        // pageNo 1 makes the response handler replace records instead of appending, and hasMore is
        // restored so paging can resume.
        hasMore = true;
        pageNo = 1;
        loadHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupViews() {
        // Configures the empty-state view but keeps it hidden until a response leaves records
        // empty.
        ivIcon.setImageResource(R.drawable.maintanence_history_empty);
        tvMain.setText(getResources().getString(R.string.no_maintanance_query_history));
        rlNoRecord.setVisibility(View.GONE);
        swiperefresh.setColorSchemeResources(R.color.orange);
        swiperefresh.setOnRefreshListener(() -> onRefresh());
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging happens only while more data is possible, the list is idle on its last
                // item, and no request is running.
                if (!adapter.hasNoMore()) {
                    //判断RecyclerView的状态是 空闲时，同时，是最后一个可见的ITEM时才加载
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerview.getLayoutManager();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Example: with 10 items, an idle list whose last visible position is 9
                    // requests the next page; the swipe and loading checks prevent a second
                    // concurrent request.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount - 1) {
                        if (hasMore && !swiperefresh.isRefreshing() && !loading) {
                            pageNo++;
                            loadHistory();
                        }
                    }
                }
            }

            //滑动时调用
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        adapter = new MaintenanceQueryAdapter(getActivity(), records);
        // Clicks are handled by status: 2 opens the PDF report with its URL and order id, and 6
        // opens the status screen with index 1; every other status only shows a toast.
        adapter.setOnItemClickListener((int position) -> {
            MaintenaceQueryBean record = records.get(position);
            switch (record.getStatus()) {
                case 2:
                    Bundle bundle = new Bundle();
                    bundle.putString("reportUrl", record.getPdf());
                    bundle.putString("evaluate_id", record.getOrder_id());
                    startActivity(PdfActivity.class, bundle);
                    break;
                case 6:
                    Bundle mbundle = new Bundle();
                    mbundle.putString("orderId", record.getOrder_id());
                    mbundle.putInt("index", 1);
                    startActivity(MaintanceQueryStatusActivity.class, mbundle);
                    break;
                case 7: //失败
                    showToast("该订单失败，不可再次查看结果");
                    break;
                default: //未支付
                    showToast("该订单未支付，不可再次查看结果");
                    break;
            }
        });
        adapter.setEditModeCallback(this);
        adapter.setShowDelete(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(adapter);
    }

    /**
     * Only the reload view does anything here; clicks on icon1 to icon4 fall through to the
     * default case.
     */
    @Override
    @OnClick({R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.reload})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reload:
                // Reload reuses the current pageNo, so after a failed first load it asks for page
                // 1 again.
                loadHistory();
                break;
            default:
                break;
        }
    }

    public void loadHistory() {
        loading = true;
        netHintView.showLoading();
        // Swipe is disabled for the length of the request. Both the success and error paths turn
        // it back on unless edit mode is active.
        swiperefresh.setEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("page", pageNo + "");
        params.put("new_report", "1");
        // The request runs on the io scheduler, and results arrive on the main thread so the
        // handlers can touch views.
        ApiClient.queryOrders(false, ApiClient.BASE_URL, "api/inception/maintenance_query/maintenance_query_authorized/list", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleHistoryResponse((com.google.gson.JsonArray) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        // Undoes the scroll-paging increment so the next scroll retries the same
                        // page; page 1 stays at 1.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        swiperefresh.setRefreshing(false);
                        swiperefresh.setEnabled(!editing);
                        rlNoRecord.setVisibility(View.GONE);
                        // If rows are already shown they stay visible and a toast is shown; with
                        // no rows, the full bad-network view is shown instead.
                        if (records.size() > 0) {
                            netHintView.setVisibility(View.GONE);
                            showToast("网络开小差了，请检查网络！");
                        } else {
                            netHintView.showBadNetwork();
                        }
                    }

                    public void handleHistoryResponse(com.google.gson.JsonArray response) {
                        loading = false;
                        netHintView.setVisibility(View.GONE);
                        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                        Type type = new com.google.gson.reflect.TypeToken<ArrayList<MaintenaceQueryBean>>() {
                        }.getType();
                        // Each element of the JSON array is parsed into a MaintenaceQueryBean
                        // through Gson and the generic TypeToken.
                        ArrayList<MaintenaceQueryBean> mData = jsonParser.fromJson(response.toString(), type);

                        // Example: page 3 with 5 rows appends them after the 20 already loaded;
                        // page 1 clears first. An empty page with rows present stops paging, while
                        // an empty page 1 only leads to the empty state below.
                        if (mData.size() > 0) {
                            if (pageNo == 1) {
                                records.clear();
                                adapter.clearData();
                            }
                            records.addAll(mData);
                            adapter.setItems(records);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (records.size() > 0) {
                                hasMore = false;
                                showToast("没有更多数据了");
                            }
                        }
                        swiperefresh.setRefreshing(false);
                        swiperefresh.setEnabled(!editing);
                        // Relies on orderActivity having been set in initView; an empty list
                        // resets the activity's edit state, and a non-empty one shows its edit
                        // buttons.
                        if (records.size() == 0) {
                            rlNoRecord.setVisibility(View.VISIBLE);
                            orderActivity.resetEditState();
                        } else if (records.size() > 0) {
                            rlNoRecord.setVisibility(View.GONE);
                            orderActivity.showEditButtons();
                        }
                    }
                });
    }

    /**
     * orderIds is the comma-joined string built in onDelete; the response handler splits it again
     * to find the rows to remove.
     */
    public void deleteOrders(String orderIds) {
        netHintView.showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("orders", orderIds);
        ApiClient.deleteOrders(false, ApiClient.BASE_URL, "api/inception/maintenance_query/maintenance_query_authorized/delete", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleDeleteResponse((com.google.gson.JsonObject) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        netHintView.setVisibility(View.GONE);
                        showToast("删除失败");
                    }

                    public void handleDeleteResponse(com.google.gson.JsonObject response) {
                        netHintView.setVisibility(View.GONE);
                        try {
                            // Success requires a "success" key whose string value is "ok"; any
                            // other response only hides the loading view, and exceptions while
                            // reading it show a failure toast.
                            if (response.has("success")) {
                                if (response.get("success").getAsString().equals("ok")) {
                                    showToast("删除成功");
                                    // For each id, removes the first record whose order id matches
                                    // ignoring case, then ends edit mode and reloads from page 1
                                    // through onRefresh.
                                    String[] ids = orderIds.split(",");
                                    for (String id : ids) {
                                        for (int i = 0; i < records.size(); i++) {
                                            if (records.get(i).getOrder_id().equalsIgnoreCase(id)) {
                                                adapter.removeItem(i);
                                                records.remove(i);
                                                break;
                                            }
                                        }
                                    }
                                    orderActivity.cancelEdit();
                                    onRefresh();
                                }
                            }
                        } catch (Exception ex) {
                            showToast("删除失败");
                        }
                    }
                });
    }

    /**
     * Forwards the adapter's edit-mode change to the activity's select-all state.
     */
    @Override
    public void onEditModeChanged(boolean edit) {
        if (adapter.getSelected().size() == 0) {
            orderActivity.setSelectAllState(edit);
        } else {
            orderActivity.setSelectAllState(edit);
        }
    }
}
