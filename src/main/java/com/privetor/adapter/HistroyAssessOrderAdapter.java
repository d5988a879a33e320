/*
 * Binds a list of car-history query orders to swipeable RecyclerView rows, choosing colours,
 * checkbox state, swipe and tap behaviour from each order's status string. In select mode, row and
 * checkbox taps go through toggleSelection, which keeps selectedPositions and reports to
 * selectAllCallback whether every position outside disabledPositions is checked. Outside select
 * mode, a row tap either closes an open swipe or runs a status-specific action: open the report,
 * pay, show a dialog, or query again. Expired rows replace that tap handler with a toast. Delete
 * taps reach OrderActionListener through DeleteClickListener, so setActionListener must be called
 * before any delete is tapped.
 */
package com.privetor.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;
import com.privetor.component.LoadingDialog;
import com.privetor.component.swipe.SwipeLayout;
import com.privetor.component.BooleanListener;
import com.privetor.data.CarHistoryRecordBean;
import com.privetor.util.ToastUtils;
import com.privetor.util.AppUtils;
import com.privetor.util.RegistrationPhotoManager;
import com.privetor.util.DialogBuilder;
import com.privetor.util.EventTracker;
import com.privetor.util.business.BusinessJumpHelper;
import com.ralrevel.toc.component.VinCopyListener;
import com.ralrevel.toc.module.common_pay.CommonPayLauncher;
import com.ralrevel.toc.module.order.MyOrderBasicAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter that fills in the hooks of MyOrderBasicAdapter: data count, item binding, holder
 * creation and the swipe layout id.
 */
public class HistroyAssessOrderAdapter extends MyOrderBasicAdapter<HistroyAssessOrderAdapter.ViewHolder>
{
    /**
     * When true, rows show their checkbox and taps toggle selection instead of running status
     * actions; setSelectMode also flips swipeEnabled to the opposite value.
     */
    private boolean selectMode;
    private Activity activity;
    /**
     * Adapter positions whose orders cannot be selected. Only initDisabledPositions adds to it and
     * only clearDisabledPositions empties it, so entries stay after setRecords until cleared.
     */
    private List<Integer> disabledPositions = new ArrayList<>();
    /**
     * Checked adapter positions, kept free of duplicates and of disabled positions by the tap
     * handlers.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * The same list object the caller passed in; setRecords changes its contents in place rather
     * than replacing it.
     */
    private ArrayList<CarHistoryRecordBean> records;
    private BooleanListener selectAllCallback;
    /**
     * Swipe flag that binding applies to rows with status 1, 4, 6 or -4; every other status is
     * bound with swipe off.
     */
    private boolean swipeEnabled = false;
    /**
     * Only stored and read back through its getter and setter here.
     */
    private boolean expiredShown = false;
    /**
     * Receives delete requests; null until setActionListener is called.
     */
    private OrderActionListener actionListener;


    /**
     * The list must be non-null, because getDataCount calls size on it without a check.
     */
    public HistroyAssessOrderAdapter(Activity activity, ArrayList<CarHistoryRecordBean> arrayList) {
        this.activity = activity;
        this.records = arrayList;
    }

    /**
     * Runs after the checkbox state has changed, so isChecked is the new state. It then compares
     * the selected count with the number of selectable rows. Example: 5 records with 2 disabled;
     * checking a third selectable row gives 3 == 5 - 2, so the callback gets true, and unchecking
     * any row reports false.
     */
    private void toggleSelection(CheckBox checkBox, int i) {
        if (checkBox.isChecked()) {
            // Blocks duplicates, which would push the count past the selectable total.
            if (!this.selectedPositions.contains(Integer.valueOf(i))) {
                this.selectedPositions.add(Integer.valueOf(i));
            }
        } else {
            // Integer.valueOf makes this call List.remove(Object), which removes the value;
            // passing a bare int would remove by index.
            this.selectedPositions.remove(Integer.valueOf(i));
        }
        if (this.selectedPositions.size() == this.records.size() - this.disabledPositions.size()) {
            if (this.selectAllCallback != null) {
                this.selectAllCallback.onChanged(true);
            }
        } else if (this.selectAllCallback != null) {
            this.selectAllCallback.onChanged(false);
        }
    }

    /**
     * Starts payment with the order's VIN, id and price. The two lambdas show and dismiss a
     * loading dialog made fresh for this call, and each returns null to satisfy the callback's
     * return type.
     */
    private void payOrder(CarHistoryRecordBean carHistoryRecordBean) {
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        CommonPayLauncher.startPayment(activity, false, carHistoryRecordBean.getVin(), "", carHistoryRecordBean.getOrder_id(), carHistoryRecordBean.getPrice(), null, null, null, () -> {
            loadingDialog.showDialog();
            return null;
        }, () -> {
            loadingDialog.dismissDialog();
            return null;
        });
    }

    /**
     * Runs BusinessJumpHelper.queryAndJump with the order's VIN, engine number, id and model, the
     * fixed "7" and the given status. It uses the same show and dismiss pair of loading-dialog
     * callbacks as payOrder.
     */
    private void requery(CarHistoryRecordBean carHistoryRecordBean, String status) {
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        BusinessJumpHelper.queryAndJump(activity, carHistoryRecordBean.getVin(), carHistoryRecordBean.getEngine_no(), carHistoryRecordBean.getOrder_id(), carHistoryRecordBean.getModel_name(), "7", status, () -> {
            loadingDialog.showDialog();
            return null;
        }, () -> {
            loadingDialog.dismissDialog();
            return null;
        });
    }

    /**
     * Clears the re-upload listener and clickability first because holders are recycled and may
     * still carry the previous row's handler. Any visibility set here for reUploadLayout is
     * overwritten later in onBindItem by the failed-reason check.
     */
    private void bindRequeryStatus(ViewHolder viewHolder, CarHistoryRecordBean carHistoryRecordBean) {
        String requery_status = carHistoryRecordBean.getRequery_status();
        viewHolder.reUploadLayout.setOnClickListener(null);
        viewHolder.reUploadLayout.setClickable(false);
        if (TextUtils.isEmpty(requery_status)) {
            viewHolder.requeryStatusText2.setVisibility(View.GONE);
            viewHolder.reUploadLayout.setVisibility(View.GONE);
            return;
        }
        // This is the string-switch pattern: a one-character string hashes to its char code, so
        // "5".hashCode() is 53, and equals rules out other strings with the same hash.
        if ((requery_status.hashCode() == 53 && requery_status.equals("5") ? 0 : -1) == 0) {
            viewHolder.requeryStatusText.setVisibility(View.GONE);
            viewHolder.requeryStatusText2.setText("");
            viewHolder.requeryStatusText2.setVisibility(View.VISIBLE);
            // The second status text and the re-upload layout both open the same photo options for
            // this order id with "7".
            viewHolder.requeryStatusText2.setOnClickListener(view ->
                    RegistrationPhotoManager.getInstance(activity).showPhotoOptions("7", carHistoryRecordBean.getOrder_id()));
            viewHolder.reUploadLayout.setOnClickListener(view ->
                    RegistrationPhotoManager.getInstance(activity).showPhotoOptions("7", carHistoryRecordBean.getOrder_id()));
        } else {
            viewHolder.requeryStatusText2.setVisibility(View.GONE);
        }
    }

    /**
     * Counts the records list directly; unlike onBindItem, this has no null check.
     */
    @Override
    public int getDataCount() {
        return this.records.size();
    }

    /**
     * Created once per bind. onClick calls actionListener only for the ll_delete and delete ids
     * and ignores any other view id.
     */
    public class DeleteClickListener implements View.OnClickListener {
        ViewHolder holder;
        private final CarHistoryRecordBean bean;

        public DeleteClickListener(ViewHolder viewHolder, CarHistoryRecordBean carHistoryRecordBean) {
            this.holder = viewHolder;
            this.bean = carHistoryRecordBean;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_delete:
                case R.id.delete:
                    // ll_delete falls through to delete, so both ids share this call; nothing
                    // follows, so no break is needed.
                    actionListener.onDeleteOrder(bean.getOrder_id());
            }
        }
    }

    /**
     * Resets per-row state and then reapplies it from the record at this position, because
     * recycled holders keep whatever the previous row set. Listeners capture this position, so
     * they act on the position current at bind time.
     */
    @Override
    public void onBindItem(ViewHolder viewHolder, int position) {
        ExposureTracker.track(viewHolder.itemView, position);
        if (position == 0 && position != position) {
            viewHolder.dividerLine.setVisibility(View.GONE);
        } else {
            viewHolder.dividerLine.setVisibility(View.VISIBLE);
        }
        // A null list or an out-of-range position leaves the row with only its divider updated.
        if (this.records != null && position >= 0 && position < this.records.size()) {
            CarHistoryRecordBean carHistoryRecordBean = this.records.get(position);
            if (this.selectMode) {
                viewHolder.selectBox.setVisibility(View.VISIBLE);
                // Restores the checked state from selectedPositions, since the holder may last
                // have shown a different row.
                viewHolder.selectBox.setChecked(this.selectedPositions.contains(Integer.valueOf(position)));
            } else {
                viewHolder.selectBox.setVisibility(View.GONE);
            }
            DeleteClickListener deleteClickListener = new DeleteClickListener(viewHolder, carHistoryRecordBean);
            // These defaults hold for any status not matched below. Only statuses 1, 4, 6 and -4
            // turn swipe back on.
            viewHolder.swipeLayout.setSwipeEnabled(false);
            viewHolder.requeryStatusText.setVisibility(View.GONE);
            viewHolder.requeryStatusText2.setVisibility(View.GONE);
            viewHolder.statusText.setVisibility(View.VISIBLE);
            // Status must be non-null, since equalsIgnoreCase is called on it. For digit strings
            // it behaves like equals.
            String status = carHistoryRecordBean.getStatus();
            // Status 1 rows are selectable and show requeryStatusText on an orange background.
            if (status.equalsIgnoreCase("1")) {
                viewHolder.swipeLayout.setSwipeEnabled(this.swipeEnabled);
                viewHolder.selectBox.setClickable(true);
                viewHolder.selectBox.setBackgroundResource(R.drawable.delete_select);
                viewHolder.statusText.setTextColor(this.activity.getResources().getColor(R.color.orange));
                viewHolder.statusText.setText("");
                viewHolder.requeryStatusText.setText("");
                viewHolder.requeryStatusText.setVisibility(View.VISIBLE);
                viewHolder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600);
            } else if (status.equalsIgnoreCase("2")) {
                viewHolder.statusText.setTextColor(this.activity.getResources().getColor(R.color.blue3));
                viewHolder.statusText.setText("");
                viewHolder.selectBox.setClickable(false);
                viewHolder.selectBox.setBackgroundResource(R.drawable.circle_d);
            } else if (status.equalsIgnoreCase("3")) {
                viewHolder.statusText.setTextColor(this.activity.getResources().getColor(R.color.text2));
                viewHolder.statusText.setText("");
                viewHolder.selectBox.setClickable(false);
                viewHolder.selectBox.setBackgroundResource(R.drawable.circle_d);
            } else if (status.equalsIgnoreCase("4")) {
                viewHolder.swipeLayout.setSwipeEnabled(this.swipeEnabled);
                viewHolder.selectBox.setClickable(true);
                viewHolder.selectBox.setBackgroundResource(R.drawable.delete_select);
                viewHolder.statusText.setTextColor(this.activity.getResources().getColor(R.color.blue3));
                viewHolder.statusText.setText("");
            } else if (status.equalsIgnoreCase("5")) {
                viewHolder.statusText.setTextColor(this.activity.getResources().getColor(R.color.text2));
                viewHolder.statusText.setText("");
                viewHolder.selectBox.setClickable(false);
                viewHolder.selectBox.setBackgroundResource(R.drawable.circle_d);
            } else if (status.equalsIgnoreCase("6")) {
                viewHolder.swipeLayout.setSwipeEnabled(this.swipeEnabled);
                viewHolder.selectBox.setClickable(true);
                viewHolder.selectBox.setBackgroundResource(R.drawable.delete_select);
                // This second call enables swipe unconditionally, so a status 6 row stays
                // swipeable even after setSelectMode(true) has turned swipeEnabled off.
                viewHolder.swipeLayout.setSwipeEnabled(true);
                viewHolder.statusText.setTextColor(this.activity.getResources().getColor(R.color.text2));
                viewHolder.statusText.setText("");
            } else if (status.equals("-4")) {
                viewHolder.swipeLayout.setSwipeEnabled(this.swipeEnabled);
                viewHolder.selectBox.setClickable(true);
                viewHolder.selectBox.setBackgroundResource(R.drawable.delete_select);
                viewHolder.statusText.setTextColor(this.activity.getResources().getColor(R.color.text2));
                viewHolder.statusText.setText("");
            }
            // Runs after the status branch, so its choices for the two requery texts win over the
            // defaults set above.
            bindRequeryStatus(viewHolder, carHistoryRecordBean);
            // The failed reason alone decides whether the reason text and the re-upload layout
            // show, overriding what bindRequeryStatus set.
            if (AppUtils.isBlank(carHistoryRecordBean.getFailed_reason())) {
                viewHolder.failReasonText.setVisibility(View.GONE);
                viewHolder.reUploadLayout.setVisibility(View.GONE);
            } else {
                viewHolder.failReasonText.setVisibility(View.VISIBLE);
                viewHolder.reUploadLayout.setVisibility(View.VISIBLE);
                viewHolder.failReasonText.setText(carHistoryRecordBean.getFailed_reason());
            }
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // Long presses on the swipe layout pass this row's VIN to VinCopyListener.
            viewHolder.swipeLayout.setOnLongClickListener(new VinCopyListener(carHistoryRecordBean.getVin()));
            viewHolder.deleteText.setOnClickListener(deleteClickListener);
            // Android flips a CheckBox's checked state before onClick runs, so toggleSelection
            // reads the new value here.
            viewHolder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (disabledPositions.contains(position)) {
                        return;
                    }
                    toggleSelection(viewHolder.selectBox, position);
                }
            });

            // In select mode, a row tap flips the checkbox itself and records the change.
            // Otherwise, an open swipe is closed first and that tap does nothing more. Only a tap
            // on a closed row reaches the status actions.
            viewHolder.rootView.setOnClickListener(view -> {
                // The clicked view is rootView, so this lookup finds the same checkbox as
                // selectBox.
                CheckBox checkBox = view.findViewById(R.id.cb_select);
                if (checkBox.getVisibility() == View.VISIBLE) {
                    if (disabledPositions.contains(position)) {
                        return;
                    }
                    checkBox.setChecked(!checkBox.isChecked());
                    toggleSelection(checkBox, position);
                    return;
                }
                final SwipeLayout swipeLayout = viewHolder.swipeLayout;
                if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                    swipeLayout.close(true);
                    return;
                }
                // map the status code to the click action below
                int hashCode = status.hashCode();
                char action = '\uffff';
                switch (hashCode) {
                    case 49:
                        if (status.equals("1")) {
                            action = 4;
                            break;
                        }
                        break;
                    case 50:
                        if (status.equals("2")) {
                            action = 1;
                            break;
                        }
                        break;
                    case 51:
                        if (status.equals("3")) {
                            action = 2;
                            break;
                        }
                        break;
                    case 52:
                        if (status.equals("4")) {
                            action = 0;
                            break;
                        }
                        break;
                    case 53:
                        if (status.equals("5")) {
                            action = 3;
                            break;
                        }
                        break;
                    case 54:
                        if (status.equals("6")) {
                            action = 5;
                            break;
                        }
                        break;
                    case 1447:
                        if (status.equals("-4")) {
                            action = 6;
                            break;
                        }
                        break;
                }
                // Action 0 (status 4) opens the report URL. Action 1 (status 2) shows a waiting
                // dialog. Actions 2 and 3 (statuses 3 and 5) share one failure dialog. Action 4
                // (status 1) logs an event and pays. Action 5 (status 6) shows a refund dialog.
                // Action 6 (status -4) asks for confirmation and queries again.
                switch (action) {
                    case 0:
                        AppUtils.openLink(carHistoryRecordBean.getReport_url(), this.activity, "", true);
                        return;
                    case 1:
                        // 17 is Gravity.CENTER, so the message is centred.
                        new DialogBuilder(this.activity).setMessage("查询结果最快需要2分钟\n请耐心等待~").setMessageGravity(17).setSureText("").hideCancel().create().show();
                        return;
                    case 2:
                    case 3:
                        new DialogBuilder(this.activity).setMessage("查询失败了，您支付的金额将在1个工作日内返回您的账户").setSureText("").hideCancel().create().show();
                        return;
                    case 4:
                        EventTracker.trackSimpleEvent("进入车史支付页面", "", "");
                        payOrder(carHistoryRecordBean);
                        return;
                    case 5:
                        new DialogBuilder(this.activity).setMessage("查询失败，退款已经返还至您的支付账户，请注意查收").setSureText("").hideCancel().create().show();
                        return;
                    case 6:
                        // Only the sure button triggers requery, passing status "7"; cancelling
                        // just closes the dialog.
                        new DialogBuilder(this.activity).setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？").setSureText("").setCancelText("").setSureListener(sureButton-> requery(carHistoryRecordBean, "7")).create().show();
                        return;
                    default:
                        return;
                }
            });
            // Expired rows replace the row listener set above, so status actions never run for
            // them. Outside select mode, a tap shows the record's expired tips as a toast. The
            // content is dimmed to 0.6 while both requery texts stay fully opaque.
            if (carHistoryRecordBean.isExpired()) {
                viewHolder.expiredIcon.setVisibility(View.VISIBLE);
                viewHolder.rootView.setOnClickListener(view -> {
                    CheckBox checkBox = view.findViewById(R.id.cb_select);
                    if (checkBox.getVisibility() == View.VISIBLE) {
                        if (disabledPositions.contains(position)) {
                            return;
                        }
                        checkBox.setChecked(!checkBox.isChecked());
                        toggleSelection(checkBox, position);
                        return;
                    }
                    ToastUtils.showToastText(activity, carHistoryRecordBean.getExpired_tips());
                });
                viewHolder.contentLayout.setAlpha(0.6f);
                viewHolder.requeryStatusText.setAlpha(1.0f);
                viewHolder.requeryStatusText2.setAlpha(1.0f);
            } else {
                // Non-expired rows reset the content alpha and hide the icon.
                viewHolder.contentLayout.setAlpha(1.0f);
                viewHolder.expiredIcon.setVisibility(View.GONE);
            }
            // String concatenation turns each value into text before setting it.
            viewHolder.dateText.setText("" + AppUtils.reformatDate(carHistoryRecordBean.getUpdate_time()));
            viewHolder.vinText.setText("" + carHistoryRecordBean.getVin());
            viewHolder.orderText.setText("" + carHistoryRecordBean.getOrder_id());
            viewHolder.seriesText.setText(carHistoryRecordBean.getModel_name());
        }
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        // Inflates the row without attaching it to the parent, which the RecyclerView does itself;
        // the view type is passed on to the holder.
        return new ViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_car_his_price_history, viewGroup, false), i);
    }

    /**
     * Call this before initDisabledPositions when the list changes, since initialisation only adds
     * entries.
     */
    public void clearDisabledPositions() {
        this.disabledPositions.clear();
    }

    /**
     * Returns the live list, so changes the caller makes affect the adapter directly.
     */
    public List<Integer> getSelectedPositions() {
        return this.selectedPositions;
    }

    /** Unchecks every record. */
    public void clearSelections() {
        this.selectedPositions.clear();
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<Integer> getDisabledPositions() {
        return this.disabledPositions;
    }

    public boolean isExpiredShown() {
        return this.expiredShown;
    }

    /**
     * Entering select mode turns swipe off for later binds, and leaving it turns swipe back on.
     * Both directions drop the current selection, and no refresh is triggered here.
     */
    public void setSelectMode(boolean z) {
        this.selectMode = z;
        setSwipeEnabled(!z);
        this.selectedPositions.clear();
    }

    /**
     * Replaces the contents of the caller's original list. The caller must notify the adapter;
     * selected and disabled positions keep their old indices.
     */
    public void setRecords(List<CarHistoryRecordBean> list) {
        this.records.clear();
        this.records.addAll(list);
    }

    public void setActionListener(OrderActionListener orderActionListener) {
        this.actionListener = orderActionListener;
    }

    public void setExpiredShown(boolean z) {
        this.expiredShown = z;
    }

    public void setSelectAllCallback(BooleanListener booleanListener) {
        this.selectAllCallback = booleanListener;
    }

    /**
     * Indices come from the given list, which should match records. Example: statuses [1, 2, 5, 4]
     * add positions 1 and 2.
     */
    public void initDisabledPositions(List<CarHistoryRecordBean> list) {
        for (int i = 0; i < list.size(); i++) {
            String status = list.get(i).getStatus();
            if (status.equals("2") || status.equals("3") || status.equals("5")) {
                if (!this.disabledPositions.contains(Integer.valueOf(i))) {
                    this.disabledPositions.add(Integer.valueOf(i));
                }
            }
        }
    }

    public void setSwipeEnabled(boolean z) {
        this.swipeEnabled = z;
    }

    /**
     * Returns the same id for every position, matching the swipeLayout each holder looks up.
     */
    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.sl_message;
    }

    /**
     * The position is used as the id, so ids move when records are inserted or removed.
     */
    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * Looks up every child view once per inflated row; the ids come from three different R
     * classes.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView dateText, statusText, seriesText, vinText, orderText;
        public SwipeLayout swipeLayout;
        LinearLayout deleteLayout;
        TextView deleteText;
        public CheckBox selectBox;
        View dividerLine;

        TextView requeryStatusText;
        TextView failReasonText;
        TextView requeryStatusText2;
        RelativeLayout reUploadLayout;
        ImageView expiredIcon;
        RelativeLayout contentLayout;

        public ViewHolder(View view, int i) {
            super(view);
            this.rootView = view;
            this.dateText = this.rootView.findViewById(R.id.datetime);
            this.statusText = (TextView) this.rootView.findViewById(R.id.status);
            this.seriesText = (TextView) this.rootView.findViewById(R.id.series_name);
            this.vinText = (TextView) this.rootView.findViewById(com.caltevio.activity.R.id.vin);
            this.swipeLayout = this.rootView.findViewById(R.id.sl_message);
            this.deleteLayout = this.rootView.findViewById(R.id.ll_delete);
            this.deleteText = (TextView) this.rootView.findViewById(R.id.delete);
            this.orderText = (TextView) this.rootView.findViewById(R.id.tv_order);
            this.selectBox = this.rootView.findViewById(R.id.cb_select);
            this.dividerLine = this.rootView.findViewById(com.ralrevel.gdmm.R.id.line);
            this.requeryStatusText = this.rootView.findViewById(R.id.tv_requery_status);
            this.failReasonText = this.rootView.findViewById(R.id.tv_fail_reason);
            this.requeryStatusText2 = this.rootView.findViewById(R.id.tv_requery_status_2);
            this.reUploadLayout = this.rootView.findViewById(R.id.rl_reUpload);
            this.expiredIcon = this.rootView.findViewById(R.id.iv_expired);
            this.contentLayout = this.rootView.findViewById(com.caltevio.activity.R.id.rl_content);
        }
    }
    /**
     * Gets the order id of the row whose delete control was tapped.
     */
    public interface OrderActionListener {
        void onDeleteOrder(String orderNo);
    }
}
