/*
 * Shows a RecyclerView list of pricing orders and lets the user select several of them. Each row's
 * label, colour, swipe and tap target depend on the order's status. Selection is a list of adapter
 * positions: checkbox clicks and row clicks both update it through toggleSelection, which then
 * tells the selection listener whether every row is checked. setEditMode and clearSelection empty
 * that list. The delete button sends the row's order id to the delete listener, so that listener
 * must be set before a delete is tapped.
 */
package com.privetor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.event.Event.EventType;

import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.activity.accuratedingjia.AccurateDingJiaPayActivity;
import com.privetor.activity.accuratedingjia.AccuratePriceActivity;
import com.privetor.component.BooleanListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.swipe.SwipeLayout;
import com.privetor.data.AccurateHistoryInfo;
import com.privetor.fragment.AssessFragment;
import com.privetor.util.AppUtils;
import com.privetor.util.DialogBuilder;
import com.privetor.util.EventTracker;
import com.ralrevel.toc.module.order.MyOrderBasicAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AccurateHistoryAdapter extends MyOrderBasicAdapter<AccurateHistoryAdapter.ViewHolder> {
    /**
     * Copied into each row's SwipeLayout when the row is bound, so a change only reaches rows
     * bound afterwards.
     */
    private boolean swipeEnabled = false;
    /**
     * Only stored by setAllSelected and returned by isAllSelected; the per-row check state comes
     * from selectedPositions.
     */
    private boolean allSelected = false;
    private boolean editMode;
    /**
     * Holds row indexes, not order ids, so an entry refers to whichever order sits at that index.
     */
    private List<Integer> selectedPositions = new ArrayList();
    /**
     * The constructor keeps the caller's list itself, and setDataList refills that same list in
     * place.
     */
    private ArrayList<AccurateHistoryInfo.DataBean> dataList;
    private Activity activity;
    private OnDeleteListener deleteListener;
    private BooleanListener selectionListener;
    private LoadingDialog loadingDialog;

    public AccurateHistoryAdapter(Activity activity, ArrayList<AccurateHistoryInfo.DataBean> list) {
        this.activity = activity;
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage("加载中");
        dataList = list;
    }

    /**
     * Reads the checkbox state after the click has already toggled it. Adding is guarded against
     * duplicates. Removal goes through Integer.valueOf so that List.remove(Object) removes the
     * value rather than the element at that index.
     */
    private void toggleSelection(CheckBox selectBox, int position) {
        if (selectBox.isChecked()) {
            if (!selectedPositions.contains(position))
                selectedPositions.add(position);
        } else {
            selectedPositions.remove(Integer.valueOf(position));
        }
        // Example: with 3 orders and {0, 2} selected, checking row 1 brings the size to 3 and
        // reports true; unchecking any row afterwards reports false.
        if (selectedPositions.size() == dataList.size() && selectionListener != null) {
            selectionListener.onChanged(true);
        } else if (selectionListener != null) {
            selectionListener.onChanged(false);
        }
    }


    @Override
    public int getDataCount() {
        return dataList.size();
    }

    @Override
    public void onBindItem(final ViewHolder holder, int position) {
        ExposureTracker.track(holder.rootView, position);//曝光埋点

        // Guards against an out-of-range position; the exposure tracking above still runs for rows
        // skipped here.
        if (dataList == null || position < 0 || position >= dataList.size()) return;

        AccurateHistoryInfo.DataBean data = dataList.get(position);
        if (editMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
            // Restores the check state from selectedPositions, because a recycled holder keeps the
            // checkbox state of the row it showed before.
            holder.selectBox.setChecked(selectedPositions.contains(position));
        } else {
            holder.selectBox.setVisibility(View.GONE);
        }

        DeleteClickListener mClickListener = new DeleteClickListener(holder);
        // Reset before the status branch, so a row with any status other than the three handled
        // below never swipes, even when swipeEnabled is true.
        holder.swipeLayout.setSwipeEnabled(false);

        // Both views are hidden first so that a holder recycled from a pending-payment row shows
        // its pay button only where status "1" turns it back on.
        holder.vinText.setVisibility(View.GONE);
        holder.requeryStatusText.setVisibility(View.GONE);
        String status = data.getStatus();
        if (status.equalsIgnoreCase("1")) {
            //待支付
            holder.swipeLayout.setSwipeEnabled(swipeEnabled);
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.orange));
            holder.statusText.setText("待支付");
            holder.selectBox.setClickable(true);
            holder.selectBox.setBackgroundResource(R.drawable.delete_select);
            holder.requeryStatusText.setText("去支付");
            holder.requeryStatusText.setVisibility(View.VISIBLE);
            holder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600);

        } else if (status.equalsIgnoreCase("2")) {
            holder.statusText.setTextColor(0xFF4BC4FB);
            holder.statusText.setText("报告已出");
            holder.swipeLayout.setSwipeEnabled(swipeEnabled);
            holder.selectBox.setClickable(true);
            holder.selectBox.setBackgroundResource(R.drawable.delete_select);

        } else if (status.equals("-4")) {
            holder.swipeLayout.setSwipeEnabled(swipeEnabled);
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.text2));
            holder.statusText.setText("交易关闭");
            holder.selectBox.setClickable(true);
            holder.selectBox.setBackgroundResource(R.drawable.delete_select);
        }
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        holder.deleteText.setOnClickListener(mClickListener);
        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound, whereas DeleteClickListener
                // asks the holder for its position when the click happens.
                toggleSelection(holder.selectBox, position);
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox selectBox = v.findViewById(R.id.cb_select);
                // In edit mode a row click flips the checkbox from code and then updates the
                // selection the same way a direct checkbox click would.
                if (selectBox.getVisibility() == View.VISIBLE) {
                    if (selectBox.isClickable()) {
                        selectBox.setChecked(!selectBox.isChecked());
                    } else {
                        return;
                    }
                    toggleSelection(selectBox, position);
                } else {
                    // Outside edit mode, the first tap on a swiped-open row only closes it and
                    // does not open the order.
                    if (holder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                        holder.swipeLayout.close(true);
                        return;
                    }
                    // status and data were captured when the row was bound, so the screen that
                    // opens matches what the row shows.
                    if (status.equalsIgnoreCase("2")) {
                        EventTracker.getInstance().trackViewPriceReport("定价订单页面");
                        Intent it = new Intent(activity, AccuratePriceActivity.class);
                        it.putExtra("params", data.getParams());
                        activity.startActivity(it);

                    } else if (status.equalsIgnoreCase("1")) {
                        EventTracker.trackSimpleEvent("进入精准定价支付页面", "来源", "精准定价待支付订单");
                        Intent it = new Intent(activity, AccurateDingJiaPayActivity.class);
                        it.putExtra("order_id", data.getOrder_id());
                        it.putExtra("price", data.getPrice());
                        it.putExtra("params", data.getParams());
                        it.putExtra("modelName", data.getModel_name());//车型名称
                        activity.startActivity(it);

                    } else if (status.equals("-4")) {//交易关闭 只支持点重新查询
                        new DialogBuilder(activity).setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                                .setSureText("确定").setCancelText("取消")
                                .setSureListener(sureButton -> {
                                    // The order is attached to the event before it is posted as
                                    // sticky, so a subscriber that registers later, after
                                    // NaviActivity starts, still receives the old order's fields.
                                    EventType.HISTORY_TO_ACCURATE.setValue(data);//重新查询需传递的字段
                                    EventBus.getDefault().postSticky(EventType.HISTORY_TO_ACCURATE);

                                    AssessFragment.pendingAccurateTab = true;
                                    //精准定价
                                    Intent naviIntent = new Intent(activity, NaviActivity.class)
                                            .putExtra("showFragment", "QuickAssessFragment")
                                            .putExtra("fragment", "QuickAssessFragment")
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an
                                    // existing NaviActivity in the task, including the one showing
                                    // this list.
                                    activity.startActivity(naviIntent);
                                }).create().show();
                    }
                }
            }
        });

        holder.updateTimeText.setText("更新时间：" + AppUtils.reformatDate(data.getUpdate_time()));
        holder.orderIdText.setText("订单号：" + data.getOrder_id());
        holder.modelNameText.setText(data.getModel_name());
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.listview_item_accurate_price_history, parent, false);
        return view != null ? new ViewHolder(view, viewType) : null;
    }

    /**
     * Returns the live list, so callers see later changes, and their own edits change the
     * adapter's selection.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /** Unchecks every order. */
    public void clearSelection() {
        selectedPositions.clear();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.sl_message;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an order across inserts or deletes.
        return position;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Entering edit mode turns swipe off and leaving it turns swipe back on; the selection is
     * cleared in both cases. Rows show the change once they are rebound.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        setSwipeEnabled(!editMode);
        selectedPositions.clear();
    }

    public void setDataList(List<AccurateHistoryInfo.DataBean> data) {
        // Clears the list and then copies into it, so the list passed in must not be the adapter's
        // own list, or the result is empty.
        dataList.clear();
        dataList.addAll(data);
    }

    public void setDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    public void setAllSelected(boolean selected) {
        allSelected = selected;

    }

    public void setSelectionListener(BooleanListener listener) {
        selectionListener = listener;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public class DeleteClickListener implements View.OnClickListener {
        ViewHolder holder;

        public DeleteClickListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Read when the click happens, so a delete follows list changes made after the row was
            // bound.
            int position = holder.getAdapterPosition();//注意这里是getAdapterPosition()，而不是getPosition
            AccurateHistoryInfo.DataBean oneMessageInfo = dataList.get(position);
            int id = v.getId();
            // The listener is attached only to deleteText, so this check passes through
            // R.id.delete.
            if (id == R.id.delete || id == R.id.ll_delete) {
                deleteListener.onDelete(oneMessageInfo.getOrder_id());
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView updateTimeText, statusText, vinText, modelNameText, orderIdText;
        LinearLayout deleteLayout;
        public SwipeLayout swipeLayout;
        TextView deleteText, requeryStatusText;
        public CheckBox selectBox;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            this.rootView = itemView;
            this.updateTimeText = (TextView) rootView.findViewById(R.id.datetime);
            this.statusText = (TextView) rootView.findViewById(R.id.status);
            this.modelNameText = (TextView) rootView.findViewById(R.id.series_name);
            this.vinText = (TextView) rootView.findViewById(com.caltevio.activity.R.id.vin);
            this.orderIdText = (TextView) rootView.findViewById(R.id.tv_order);
            this.swipeLayout = (SwipeLayout) rootView.findViewById(R.id.sl_message);
            this.deleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_delete);
            this.deleteText = (TextView) rootView.findViewById(R.id.delete);
            selectBox = (CheckBox) rootView.findViewById(R.id.cb_select);
            this.requeryStatusText = (TextView) rootView.findViewById(R.id.tv_requery_status);
        }
    }

    public interface OnDeleteListener {
        void onDelete(String orderId);
    }
}
