/*
 * Shows the signed-in user's vehicle-history query orders in a paged RecyclerView, with
 * pull-to-refresh, loading on scroll to the end, an empty state and batch deletion. loadOrders
 * posts the current page number and then replaces or appends rows in records, the same list object
 * the adapter was built with. The refresh layout's enabled flag acts as the lock: it is cleared
 * before each request and set again on both the success and error paths. beginEdit also clears it,
 * so no pages load in edit mode until exitEditMode sets it again. deleteOrder removes rows locally
 * only after the server reports success, then leaves edit mode.
 */
package com.privetor.fragment;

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

import com.privetor.activity.AssessHistoryActivity;
import com.privetor.adapter.HistroyAssessOrderAdapter;
import com.privetor.component.BooleanListener;
import com.caltevio.component.NetHintView;
import com.privetor.data.CarHistoryRecordBean;
import com.privetor.util.AppUtils;
import com.privetor.util.JsonUtil;
import com.ralrevel.toc.helper.LoginCallback;
import com.ralrevel.toc.helper.LoginHelper;
import com.caltevio.activity.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.network.ApiClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
public class CarHistoryRecordFragment extends BaseFragment implements BooleanListener{
        private RecyclerView recyclerView;
    private ImageView iconView;
    private TextView mainText;
    private RelativeLayout noRecordLayout;
    private SwipeRefreshLayout refreshLayout;
    private TextView reloadButton;
    private NetHintView netHintView;
    HistroyAssessOrderAdapter adapter;
    /**
     * One-based page sent as the "page" field. refreshOrders resets it to 1, and a page-1 response
     * with rows replaces the list instead of appending to it.
     */
    private int pageNumber = 1;
    /**
     * Cleared when a later page comes back empty, which stops scroll paging. Only refreshOrders
     * sets it back to true.
     */
    private boolean hasMore = true;
    private boolean firstLoad = true;

    /**
     * This is the instance passed to the adapter's constructor, so the code here changes it in
     * place and then calls notifyDataSetChanged.
     */
    ArrayList<CarHistoryRecordBean> records = new ArrayList<>();
    private TextView headerView;
    private AssessHistoryActivity assessActivity;
    public static final int MAX_ITEMS = 10000;

    @Override
    public void initViews() {
        rootView.findViewById(R.id.rl_head).setVisibility(View.GONE);
        netHintView = (NetHintView) rootView.findViewById(R.id.net_hint);
        netHintView.setBadReloadClick(this);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        refreshLayout.setColorSchemeResources(com.privetor.activity.R.color.orange);
        // A pull starts again from page 1 rather than loading the next page.
        refreshLayout.setOnRefreshListener(() -> refreshOrders());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        iconView = rootView.findViewById(R.id.iv_icon);
        iconView.setImageResource(com.privetor.activity.R.drawable.my_history_record_default);

        mainText = rootView.findViewById(R.id.tv_main);
        mainText.setText("您还没有车况定价记录呦");

        noRecordLayout = rootView.findViewById(R.id.rl_no_record);
        noRecordLayout.setVisibility(View.GONE);

        reloadButton = rootView.findViewById(R.id.reload);
        reloadButton.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The cast relies on the LinearLayoutManager that is set on this RecyclerView
                // further down in initViews.
                LinearLayoutManager manager = (LinearLayoutManager) CarHistoryRecordFragment.this.recyclerView.getLayoutManager();
                int itemCount = manager.getItemCount();
                int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                // load the next page once scrolling stops on the last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == itemCount - 1 && hasMore && !refreshLayout.isRefreshing()) {
                    // loadOrders returns at once while the refresh layout is disabled, so reaching
                    // the end during a request or in edit mode does nothing.
                    loadOrders();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        adapter = new HistroyAssessOrderAdapter(getActivity(), records);
        // The adapter passes the order ids as one comma-separated string, which deleteOrder splits
        // again after a successful delete.
        adapter.setActionListener(orders -> deleteOrder(orders));
        adapter.setSwipeEnabled(true);
        // The adapter reports its select-all checkbox through onChanged below.
        adapter.setSelectAllCallback(this);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Inflated once and reused: each page response adds it to the adapter or removes it again.
        headerView = (TextView) this.getLayoutInflater().inflate(com.privetor.activity.R.layout.item_order_his_tip_header, recyclerView, false);
        // This cast requires the host to be an AssessHistoryActivity; any other host fails here
        // with a ClassCastException.
        assessActivity = (AssessHistoryActivity) getActivity();
    }

    @Override
    public void onFirstVisible() {
        // Orders load only after the login callback confirms a signed-in user.
        LoginHelper.loginWithListener(getContext(), new LoginCallback() {
            @Override
            public void isLogin() {
                loadOrders();
            }
        });
    }

    public void setAllChecked(boolean checked) {
        // Changes the adapter's own selection list in place. For example, with 3 items, checking
        // gives [0, 1, 2] and unchecking gives an empty list.
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        selectedPositions.clear();
        if (checked) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                selectedPositions.add(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void deleteOrder(String ids) {
        // Both callbacks below hide the hint view again, whatever the outcome.
        netHintView.showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("orders", ids);
        ApiClient.postFormObject(false, ApiClient.TYPE_APP, "api/inception/vehicle_history/vehicle_history_query_authorized/delete_order", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        netHintView.setVisibility(View.GONE);
                        showToast("删除失败");
                    }

                    @Override
                    public void onNext(JsonObject data) {
                        netHintView.setVisibility(View.GONE);
                        String status = data.get("status").getAsString();
                        if (status.equals("true")) {
                            // For example, "12,15" gives ["12", "15"]. Each record whose order_id
                            // is in that list is removed through the iterator, which avoids a
                            // ConcurrentModificationException during the loop.
                            List<String> delete_order_ids = Arrays.asList(ids.split(","));
                            if (delete_order_ids == null || delete_order_ids.isEmpty()) {
                                return;
                            }
                            for (Iterator<CarHistoryRecordBean> iterator = records.iterator(); iterator.hasNext(); ) {
                                CarHistoryRecordBean bean = iterator.next();
                                if (delete_order_ids.contains(bean.getOrder_id())) {
                                    iterator.remove();
                                }
                            }
                            if (records.size() == 0) {
                                noRecordLayout.setVisibility(View.VISIBLE);
                            }
                            // There is no notifyDataSetChanged here. exitEditMode calls it, so the
                            // removed rows leave the screen only through that call.
                            exitEditMode();

                            showToast("删除成功");
                        } else {
                            showToast("删除失败");
                        }
                    }
                });
    }

    @Override
    public void onChanged(boolean isChecked) {
        // Passes the select-all state on to the host activity's setLoading.
        assessActivity.setLoading(isChecked);
    }

    public void loadOrders() {
        // Refresh is disabled while a request is in flight and during edit mode, so this check
        // keeps page requests from overlapping.
        if (!refreshLayout.isEnabled()) {
            return;
        }
        if (netHintView != null) {
            netHintView.showLoading();
        }
        refreshLayout.setEnabled(false);
        HashMap<String, String> params = new HashMap();
        params.put("page", "" + pageNumber);
        ApiClient.postFormObject(false, ApiClient.TYPE_APP, "api/inception/vehicle_history/vehicle_history_query_authorized/get_order_list", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((JsonObject resultObject) -> {
                    netHintView.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    // Supplies the generic list Type that Gson needs to turn "lists" into
                    // ArrayList<CarHistoryRecordBean>.
                    Type type = new CarHistoryRecordListType(this).getType();
                    String resultText = resultObject.toString();
                    String listData = JsonUtil.getString(resultText, "lists");
                    String queryTimeOut = JsonUtil.getString(resultText, "query_time_msg");
                    // A non-empty query_time_msg becomes the list header text; otherwise the
                    // header is taken out.
                    if (AppUtils.isNotEmpty(queryTimeOut)) {
                        headerView.setText(queryTimeOut);
                        adapter.addHeader(headerView);
                    } else {
                        adapter.removeHeader(headerView);
                    }
                    ArrayList<CarHistoryRecordBean> beans = gson.fromJson(listData, type);
                    if (beans.size() > 0) {
                        // records is cleared only when page 1 has rows, so a refresh that returns
                        // nothing keeps the rows already shown.
                        if (pageNumber == 1) {
                            records.clear();
                        }
                        records.addAll(beans);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page while rows are shown means the end of the list. An empty
                        // page with no rows at all falls through to the empty state below.
                        if (records.size() > 0) {
                            hasMore = false;
                            showToast("没有更多数据了");
                        }
                    }
                    // Setting enabled again releases the lock that was taken before the request.
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(true);
                    if (records.size() == 0) {
                        noRecordLayout.setVisibility(View.VISIBLE);
                    } else if (records.size() > 0) {
                        noRecordLayout.setVisibility(View.GONE);
                    }
                    // Advances only after a response that returned rows.
                    if (beans.size() > 0) {
                        pageNumber++;
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(true);
                    // On failure, rows already shown stay in place and only a toast appears. With
                    // no rows, the hint view shows its error state instead.
                    noRecordLayout.setVisibility(View.GONE);
                    if (records.size() > 0) {
                        netHintView.setVisibility(View.GONE);
                        showToast("网络开小差了，请检查网络！");
                    } else {
                        netHintView.showError();
                    }
                });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.privetor.activity.R.layout.activity_maintenace_history, container, false);
    }

    public boolean beginEdit() {
        // Returns false with the same message as the empty state, so the caller can see that edit
        // mode was not entered.
        if (adapter.getItemCount() <= 0) {
            showToast("您还没有车况定价记录呦");
            return false;
        }
        adapter.setSelectMode(true);
        // Turns off pull-to-refresh and, through the check in loadOrders, scroll paging as well
        // while rows are being selected.
        refreshLayout.setEnabled(false);

        adapter.setExpiredShown(true);
        adapter.clearSelections();
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reloads the current page number; unlike refreshOrders, it does not reset paging.
            case R.id.reload:
                loadOrders();
                break;
        }
    }

    @Override
    public void onTabShown() {

    }

    /**
     * Resets the paging state before the request, so the response takes the page-1 path and
     * replaces the list.
     */
    public void refreshOrders() {
        hasMore = true;
        pageNumber = 1;
        loadOrders();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void exitEditMode() {
        // Does nothing until initViews has stored the host activity.
        if (assessActivity == null) {
            return;
        }
        adapter.setExpiredShown(false);
        adapter.setSelectMode(false);
        adapter.clearSelections();
        // The host activity's onRetry is called each time edit mode ends, including after a
        // successful delete.
        assessActivity.onRetry();
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisible()) {
        }
    }
}
