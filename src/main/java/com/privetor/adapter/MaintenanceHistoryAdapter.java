/*
 * Turns a list of maintenance-record query orders into swipeable list rows. Each row's colors,
 * buttons and tap behavior depend on the order's status string and, after the first two statuses,
 * on its requery status string. onBindItem first resets the views a recycled row may carry over,
 * then styles the row by status and wires long-press copy, checkbox and row taps. It then either
 * configures the action button itself or hands it to bindRequeryStatus. Taps lead to the payment
 * page, a query-and-jump flow, a live status refresh, the report link or an info dialog. Selection
 * is kept as data indices, excluding those recorded by markDisabledPositions, and a
 * BooleanListener hears whether every selectable row is chosen.
 */
package com.privetor.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics.Track;

import com.privetor.activity.R;
import com.privetor.component.BooleanListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.swipe.SwipeLayout;
import com.privetor.data.MaintenaceQueryBean;
import com.privetor.util.AppUtils;
import com.privetor.util.DialogBuilder;
import com.privetor.util.EventTracker;
import com.privetor.util.RegistrationPhotoManager;
import com.privetor.util.ToastUtils;
import com.privetor.util.business.BusinessJumpHelper;
import com.ralrevel.toc.helper.CarOrderStatusHelper;
import com.ralrevel.toc.module.accident_vehicle.AccidentVehicleActivity;
import com.ralrevel.toc.module.common_pay.CommonPayLauncher;
import com.ralrevel.toc.module.order.MyOrderBasicAdapter;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceHistoryAdapter extends MyOrderBasicAdapter<MaintenanceHistoryAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<MaintenaceQueryBean> beans;
    /**
     * Data indices (as passed to onBindItem, with no header offset) of checked rows, kept free of
     * duplicates by updateSelection.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Data indices whose rows cannot be selected; markDisabledPositions only ever adds to it, so
     * clearDisabledPositions must run before re-marking a new data set.
     */
    private List<Integer> disabledPositions = new ArrayList<>();
    /**
     * Shared dialog handed to CarOrderStatusHelper during a manual refresh; the payment flows
     * create their own dialog each time.
     */
    private LoadingDialog loadingDialog;
    /**
     * Applied only to rows whose status is 1, 4, 6 or -4; every other row has swiping turned off
     * on each bind.
     */
    private boolean swipeEnabled = false;
    private boolean editMode;
    private boolean paginationEnd = false;
    /**
     * Called by DeleteClickListener without a null check, so it must be set before any delete tap.
     */
    private OnOrderDeleteListener orderDeleteListener;
    private BooleanListener selectionListener;

    /**
     * The given list is kept by reference, not copied; replaceData later clears and refills that
     * same list object.
     */
    public MaintenanceHistoryAdapter(Activity activity, ArrayList<MaintenaceQueryBean> beans) {
        this.activity = activity;
        this.beans = beans;
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage("");
    }

    /**
     * Handles the action buttons for statuses other than 1 and 2. A null requery status hides both
     * buttons and returns early, leaving the reupload area as onBindItem reset it. Otherwise the
     * secondary button and reupload area start hidden and unclickable. Values 1 to 4 show the
     * primary button, and 2 to 4 also show the fail reason. Value 5 shows only the secondary
     * button and makes it and the reupload area open the photo options for this order. Any other
     * value hides everything.
     */
    private void bindRequeryStatus(ViewHolder holder, MaintenaceQueryBean bean) {
        String requeryStatus = bean.getRequery_status();
        if (requeryStatus == null) {
            holder.requeryButton.setVisibility(View.GONE);
            holder.requeryButton2.setVisibility(View.GONE);
            return;
        }

        holder.requeryButton2.setVisibility(View.GONE);
        holder.reuploadLayout.setVisibility(View.GONE);
        holder.reuploadLayout.setOnClickListener(null);
        holder.reuploadLayout.setClickable(false);

        switch (requeryStatus) {
            case "1":
                holder.requeryButton.setText("");
                holder.requeryButton.setVisibility(View.VISIBLE);
                holder.requeryButton.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff);
                break;
            case "2":
                holder.requeryButton.setText("");
                holder.requeryButton.setVisibility(View.VISIBLE);
                holder.requeryButton.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff);
                // When a fail reason exists, showFailReason makes the reupload area visible, but
                // for values 2 to 4 it stays without a click listener because that was cleared
                // above.
                showFailReason(holder, bean);
                break;
            case "3":
                holder.requeryButton.setText("");
                holder.requeryButton.setVisibility(View.VISIBLE);
                holder.requeryButton.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff);
                showFailReason(holder, bean);
                break;

            case "4":
                holder.requeryButton.setText("");
                holder.requeryButton.setVisibility(View.VISIBLE);
                holder.requeryButton.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff);
                showFailReason(holder, bean);
                break;

            case "5":
                holder.requeryButton.setVisibility(View.GONE);
                holder.requeryButton2.setText("");
                holder.requeryButton2.setVisibility(View.VISIBLE);
                holder.requeryButton.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff);
                showFailReason(holder, bean);
                holder.requeryButton2.setOnClickListener(v -> {
                    RegistrationPhotoManager.getInstance(activity).showPhotoOptions("3", bean.getOrder_id());
                });
                holder.reuploadLayout.setOnClickListener(v -> {
                    if ("5".equals(requeryStatus)) {
                        RegistrationPhotoManager.getInstance(activity).showPhotoOptions("3", bean.getOrder_id());
                    }
                });
                break;

            default:
                holder.requeryButton2.setVisibility(View.GONE);
                holder.reuploadLayout.setVisibility(View.GONE);
                holder.requeryButton.setVisibility(View.GONE);
                break;
        }
        // One listener dispatches on the same requery value the switch above used, so each visible
        // button state maps to exactly one action.
        holder.requeryButton.setOnClickListener(view -> {
            // Clickability is turned off only for the synchronous part of the dispatch and
            // restored right after, once the started flow has been launched.
            holder.requeryButton.setClickable(false);
            switch (requeryStatus) {
                case "1":
                    EventTracker.trackSimpleEvent("", "", "");
                    startPayment(bean);
                    break;
                case "2":
                case "3":
                    EventTracker.trackSimpleEvent("", "", "");
                    // Requery values 2 and 3 both go through the query-and-jump flow with "6" as
                    // its requery argument, unlike startPayment, which passes "3".
                    payOrder(bean, "6");
                    break;
                case "4":
                    new Track().addParam("", "").logEvent("进入事故车查询");
                    // Value 4 opens the accident-vehicle screen, passing the order's VIN as the
                    // intent extra.
                    activity.startActivity(new Intent(activity, AccidentVehicleActivity.class)
                            .putExtra("", bean.getVin()));
                    break;
                case "5":
                    new Track().addParam("", "上传车辆证件").logEvent("");
                    startPayment(bean);
                    break;
                default:
                    break;
            }
            holder.requeryButton.setClickable(true);
        });
    }

    /**
     * Single-button notice that the query failed and was refunded; shown both from a row tap and
     * from a refresh that returns status 6.
     */
    private void showRefundFailedDialog() {
        new DialogBuilder(activity)
                .setMessage("查询失败，退款已经返还至您的支付账户，请注意查收")
                .setSureText("")
                .hideCancel()
                .create().show();
    }

    /**
     * A missing or empty reason hides both the reason text and the reupload area; any other reason
     * shows both and puts the reason in the text.
     */
    private void showFailReason(ViewHolder holder, MaintenaceQueryBean bean) {
        String reason = bean.getFailed_reason();
        if (reason == null || reason.isEmpty()) {
            holder.failReasonText.setVisibility(View.GONE);
            holder.reuploadLayout.setVisibility(View.GONE);
            return;
        }

        holder.reuploadLayout.setVisibility(View.VISIBLE);
        holder.failReasonText.setVisibility(View.VISIBLE);
        holder.failReasonText.setText(reason);
    }

    /**
     * Asks the server for the current status of one order and updates the row in place. The
     * position is a data index, so one is added when a header row exists, letting
     * notifyItemChanged hit the right adapter row. For example, data index 0 with a header is
     * refreshed as adapter row 1.
     */
    private void refreshOrderStatus(MaintenaceQueryBean bean, int position) {
        new Track().addParam("", "").logEvent("支付订单手动刷新");
        int viewPosition = position;
        if (hasHeader()) {
            viewPosition += 1;
        }
        int finalViewPosition = viewPosition;
        CarOrderStatusHelper.queryOrderStatus(activity, loadingDialog, "3", bean.getOrder_id(),
                (status, reportUrl, requeryStatus) -> {
                    // An empty status is treated as a lost connection: a toast is shown and the
                    // bean is left unchanged.
                    if (!AppUtils.isNotEmpty(status)) {
                        ToastUtils.showToastText(activity, "似乎已经断开网络连接");
                        return null;
                    }
                    // The bean is updated before the switch so that the notifyItemChanged calls
                    // below rebind the row from the new status and requery status.
                    bean.setStatus(status);
                    bean.setRequery_status(requeryStatus);
                    switch (status) {
                        // Still in progress: only a wait dialog is shown and the row is not
                        // rebound, so its listeners keep the status captured at the last bind.
                        case "2":
                            new DialogBuilder(activity)
                                    .setMessage("查询结果最快需要2分钟\n请耐心等待~")
                                    .setMessageGravity(17)
                                    .setSureText("")
                                    .hideCancel()
                                    .create().show();
                            break;
                        case "3":
                            notifyItemChanged(finalViewPosition);
                            ToastUtils.showToastText(activity, "");
                            break;
                        case "4":
                            // The report URL is stored on the bean before rebinding so that later
                            // row taps in status 4 open the new report.
                            bean.setReport_url(reportUrl);
                            notifyItemChanged(finalViewPosition);
                            ToastUtils.showToastText(activity, "订单报告已出");
                            AppUtils.openLink(reportUrl, activity, "", false);
                            break;
                        case "5":
                            notifyItemChanged(finalViewPosition);
                            ToastUtils.showToastText(activity, "");
                            break;
                        case "6":
                            notifyItemChanged(finalViewPosition);
                            showRefundFailedDialog();
                            break;
                        default:
                            break;
                    }
                    // The callbacks return null only to satisfy their return type.
                    return null;
                });
    }

    /**
     * Opens the common payment page for an unpaid order. The model name is sent only for model
     * queries (type "2") and null otherwise. A fresh LoadingDialog is shown and dismissed through
     * the two callbacks the launcher invokes.
     */
    private void goToMaintenancePay(MaintenaceQueryBean item) {
        EventTracker.trackSimpleEvent("进入维保支付页面", "", "");
        boolean isModel = isModelQuery(item);
        LoadingDialog dialog = new LoadingDialog(activity);
        CommonPayLauncher.startPayment(activity, false, item.getVin(), "", item.getOrder_id(),
                item.getPrice(), isModel ? item.getModel_name() : null,
                item.getBrand_id(), item.getSeries_id(), () -> {
                    dialog.showDialog();
                    return null;
                }, () -> {
                    dialog.dismissDialog();
                    return null;
                });
    }

    /**
     * Always uses requery argument "3", the same value the -4 row dialog passes directly for VIN
     * queries.
     */
    private void startPayment(MaintenaceQueryBean item) {
        payOrder(item, "3");
    }

    /**
     * Type "2" marks a model query, whose row shows the model name instead of the VIN; getType
     * must not return null, because equals is called on it.
     */
    private boolean isModelQuery(MaintenaceQueryBean bean) {
        return bean.getType().equals("2");
    }

    /**
     * Called after the checkbox state has changed, so it reads the new state. Checking adds the
     * index unless already present, and unchecking removes it by value through the Integer cast
     * rather than by list index. The listener hears true only when the selected count equals the
     * count of selectable rows. For example, with 10 rows, 3 disabled and 7 selected, 7 == 10 - 3,
     * so it reports true.
     */
    private void updateSelection(CheckBox cb, int position) {
        if (cb.isChecked()) {
            if (!selectedPositions.contains(position)) selectedPositions.add(position);
        } else {
            selectedPositions.remove((Integer) position);
        }

        if (selectedPositions.size() == beans.size() - disabledPositions.size()) {
            if (selectionListener != null) selectionListener.onChanged(true);
        } else {
            if (selectionListener != null) selectionListener.onChanged(false);
        }
    }

    /**
     * Runs the query-and-jump flow for one order with its VIN, engine number, order id and series
     * name, a fixed "3" and the caller's requery value, using its own loading dialog per call.
     */
    private void payOrder(MaintenaceQueryBean item, String requeryStatus) {
        LoadingDialog dialog = new LoadingDialog(activity);
        BusinessJumpHelper.queryAndJump(activity,
                item.getVin(), item.getEngineNo(), item.getOrder_id(),
                item.getSeries_name(),
                "3", requeryStatus, () -> {
                    dialog.showDialog();
                    return null;
                }, () -> {
                    dialog.dismissDialog();
                    return null;
                });
    }


    public void setSelectionListener(BooleanListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Records the indices of orders in status 2, 3 or 5, the same statuses whose checkbox
     * onBindItem makes non-clickable. Indices refer to the given list, so it must be in the same
     * order as the adapter's data. Existing entries are kept and duplicates skipped; every status
     * must be non-null.
     */
    public void markDisabledPositions(List<MaintenaceQueryBean> testList) {
        for (int i = 0; i < testList.size(); i++) {
            String status = testList.get(i).getStatus();
            if ((status.equals("2") || status.equals("3") || status.equals("5")) && !disabledPositions.contains(i)) {
                disabledPositions.add(i);
            }
        }
    }

    /**
     * Only stored; rows pick up the new value the next time they are bound.
     */
    public void setSwipeEnabledFlag(boolean b) {
        this.swipeEnabled = b;
    }

    @Override
    public int getDataCount() {
        return beans.size();
    }

    /**
     * Binds one order into a possibly recycled row. The reason views, reupload area, secondary
     * button and swipe state are reset up front so a recycled row never shows another order's
     * leftovers. Statuses are then styled, and statuses 2, 3 and 5 get a non-clickable,
     * differently drawn checkbox that matches the disabled list.
     */
    @Override
    public void onBindItem(ViewHolder holder, int position) {
        ExposureTracker.track(holder.itemView, position);
        holder.divider.setVisibility(View.VISIBLE);
        MaintenaceQueryBean bean = beans.get(position);

        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Checkbox state is restored from selectedPositions, so checks survive scrolling and
            // recycling.
            holder.checkBox.setChecked(selectedPositions.contains(position));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // A new delete listener is built on each bind so that it always refers to the order now
        // shown in this row.
        DeleteClickListener deleteListener = new DeleteClickListener(holder, bean);
        holder.swipeLayout.setSwipeEnabled(false);
        holder.failReasonText.setVisibility(View.GONE);
        holder.reuploadLayout.setVisibility(View.GONE);
        holder.reuploadLayout.setOnClickListener(null);
        holder.requeryButton2.setVisibility(View.GONE);
        String status = bean.getStatus();
        if (status.equalsIgnoreCase("1")) {
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.orange));
            holder.statusText.setText("");
            holder.swipeLayout.setSwipeEnabled(swipeEnabled);
            holder.checkBox.setClickable(true);
            holder.checkBox.setBackgroundResource(R.drawable.delete_select);
        } else if (status.equalsIgnoreCase("2")) {
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.blue3));
            holder.statusText.setText("");
            holder.checkBox.setClickable(false);
            holder.checkBox.setBackgroundResource(R.drawable.circle_d);
        } else if (status.equalsIgnoreCase("3")) {
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.orange));
            holder.statusText.setText("");
            holder.checkBox.setClickable(false);
            holder.checkBox.setBackgroundResource(R.drawable.circle_d);
        } else if (status.equalsIgnoreCase("4")) {
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.blue3));
            holder.statusText.setText("");
            holder.checkBox.setClickable(true);
            holder.checkBox.setBackgroundResource(R.drawable.delete_select);
            holder.swipeLayout.setSwipeEnabled(swipeEnabled);
        } else if (status.equalsIgnoreCase("5")) {
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.orange));
            holder.statusText.setText("");
            holder.checkBox.setClickable(false);
            holder.checkBox.setBackgroundResource(R.drawable.circle_d);
        } else if (status.equalsIgnoreCase("6")) {
            holder.swipeLayout.setSwipeEnabled(swipeEnabled);
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.text2));
            holder.statusText.setText("");
            holder.checkBox.setClickable(true);
            holder.checkBox.setBackgroundResource(R.drawable.delete_select);
            // Status 6 is the only status here that shows the fail reason; other statuses get it
            // through bindRequeryStatus.
            showFailReason(holder, bean);
        } else if (status.equals("-4")) {
            holder.swipeLayout.setSwipeEnabled(swipeEnabled);
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.text2));
            holder.statusText.setText("");
            holder.checkBox.setClickable(true);
            holder.checkBox.setBackgroundResource(R.drawable.delete_select);
        }

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        // A long press copies the VIN to the clipboard, or the model name for a model query, and
        // shows a matching toast; returning true consumes the press.
        holder.swipeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String content = bean.getVin();
                String text = "车架号已复制";
                if (isModelQuery(bean)) {
                    content = bean.getModel_name();
                    text = "车型信息已复制";
                }
                ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("text", content);
                cm.setPrimaryClip(mClipData);
                ToastUtils.showToastText(v.getContext(), text);
                return true;
            }
        });
        holder.deleteText.setOnClickListener(deleteListener);
        // Disabled indices are ignored so they never enter selectedPositions, even if the checkbox
        // is tapped.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (disabledPositions.contains(position)) {
                    return;
                }
                updateSelection(holder.checkBox, position);
            }
        });
        // In edit mode a tap anywhere on the row toggles its checkbox by hand and updates the
        // selection. Outside edit mode, a tap on an open swipe row only closes it. Otherwise the
        // tap acts on the status captured at this bind.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = view.findViewById(R.id.cb_select);
                if (cb.getVisibility() == View.VISIBLE) {
                    if (disabledPositions.contains(position)) {
                        return;
                    }
                    cb.setChecked(!cb.isChecked());
                    updateSelection(cb, position);
                    return;
                }
                SwipeLayout layout = holder.swipeLayout;
                if (layout.getOpenStatus() == SwipeLayout.Status.Open) {
                    layout.close(true);
                    return;
                }
                // The row is made unclickable while the status action is dispatched and clickable
                // again right after it.
                holder.rootView.setClickable(false);
                switch (status) {
                    case "1":
                        goToMaintenancePay(bean);
                        break;
                    case "2":
                        refreshOrderStatus(bean, position);
                        break;
                    case "3":
                    case "5":
                        new DialogBuilder(activity)
                                .setMessage("查询失败了，您支付的金额将在1个工作日内返回您的账户")
                                .setSureText("")
                                .hideCancel()
                                .create().show();
                        break;
                    case "4":
                        AppUtils.openLink(bean.getReport_url(), activity, "", false);
                        break;
                    case "6":
                        showRefundFailedDialog();
                        break;
                    // Orders closed for non-payment offer a retry: model queries go back to the
                    // payment page and VIN queries go through the query-and-jump flow.
                    case "-4":
                        new DialogBuilder(activity)
                                .setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                                .setSureText("")
                                .setCancelText("")
                                .setSureListener(sureButton -> {
                                    if (isModelQuery(bean)) {
                                        goToMaintenancePay(bean);
                                    } else {
                                        payOrder(bean, "3");
                                    }
                                })
                                .create().show();
                        break;
                }
                holder.rootView.setClickable(true);
            }
        });
        holder.dateText.setText("" + AppUtils.reformatDateTime(bean.getUpdate_time()));
        if (isModelQuery(bean)) {
            holder.reportIcon.setVisibility(View.VISIBLE);
            holder.vinText.setText("" + bean.getModel_name());
        } else {
            holder.reportIcon.setVisibility(View.GONE);
            holder.vinText.setText("" + bean.getVin());
        }
        holder.orderText.setText("" + bean.getOrder_id());
        holder.seriesText.setText(bean.getSeries_name());
        // Expired orders replace the row listener set above: edit-mode toggling still works, but
        // otherwise a tap only shows the expiry tips, so no status action runs. The content is
        // dimmed while the action buttons keep full opacity.
        if (bean.isExpired()) {
            holder.expiredIcon.setVisibility(View.VISIBLE);
            holder.rootView.setOnClickListener(v -> {
                CheckBox cb = v.findViewById(R.id.cb_select);
                if (cb.getVisibility() == View.VISIBLE) {
                    if (disabledPositions.contains(position)) {
                        return;
                    }
                    cb.setChecked(!cb.isChecked());
                    updateSelection(cb, position);
                    return;
                }
                ToastUtils.showToastText(activity, bean.getExpired_tips());
            });
            holder.contentLayout.setAlpha(0.6f);
            holder.requeryButton.setAlpha(1f);
            holder.requeryButton2.setAlpha(1f);
        } else {
            holder.contentLayout.setAlpha(1f);
            holder.expiredIcon.setVisibility(View.GONE);
        }
        // Statuses 1 and 2 set the primary button here with their own listener; every other status
        // defers to bindRequeryStatus.
        if (status.equalsIgnoreCase("1")) {
            holder.requeryButton.setText("");
            holder.requeryButton.setVisibility(View.VISIBLE);
            holder.requeryButton.setBackgroundResource(R.drawable.button_12dp_solid_ff6600);
            holder.requeryButton.setOnClickListener(v -> goToMaintenancePay(bean));
        } else if (status.equalsIgnoreCase("2")) {
            holder.requeryButton.setText("");
            holder.requeryButton.setVisibility(View.VISIBLE);
            holder.requeryButton.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff);
            //轮询中的订单，需要提供主动查询手动刷新的能力
            holder.requeryButton.setOnClickListener(v -> refreshOrderStatus(bean, position));
        } else {
            // Statuses 3 to 6 and -4 are styled above and get their action buttons from the
            // requery status.
            bindRequeryStatus(holder, bean);
        }
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for layout params but not attached, as
        // RecyclerView requires.
        View itemView = LayoutInflater.from(activity)
                .inflate(R.layout.listview_item_maintenance_history, parent, false);
        return new ViewHolder(itemView, viewType);
    }

    /**
     * Needed before markDisabledPositions runs on new data, since marking only adds indices.
     */
    public void clearDisabledPositions() {
        disabledPositions.clear();
    }

    /**
     * Returns the live list, so callers see and can change the adapter's own selection.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /** Unchecks every order. */
    public void clearSelection() {
        // Does not notify the adapter, so visible checkboxes keep their look until the rows are
        // rebound.
        selectedPositions.clear();
    }

    /**
     * Returns the live list used by the click handlers and the all-selected count.
     */
    public List<Integer> getDisabledPositions() {
        return disabledPositions;
    }

    public boolean isPaginationEnd() {
        return paginationEnd;
    }

    /**
     * Edit mode turns off swiping and starts with an empty selection; nothing is notified, so the
     * caller must refresh the list to show or hide the checkboxes.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        setSwipeEnabledFlag(!editMode);
        selectedPositions.clear();
    }

    /**
     * Refills the shared list in place without notifying the adapter or adjusting the selected and
     * disabled indices, which still refer to the old data.
     */
    public void replaceData(List<MaintenaceQueryBean> list) {
        beans.clear();
        beans.addAll(list);
    }

    public void setOrderDeleteListener(OnOrderDeleteListener listener) {
        this.orderDeleteListener = listener;
    }

    public void setPaginationEnd(boolean b) {
        this.paginationEnd = b;
    }

    /**
     * Receives the order id of the row whose delete action was tapped.
     */
    public interface OnOrderDeleteListener {
        void onOrderDeleted(String id);
    }

    /**
     * Looks up every row view once at creation; some ids come from the R classes of other modules,
     * and onBindItem reads and writes these fields on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView dateText;
        TextView statusText;
        TextView requeryButton;
        TextView requeryButton2;
        TextView vinText;
        TextView seriesText;
        public SwipeLayout swipeLayout;
        LinearLayout deleteLayout;
        TextView deleteText;
        TextView failReasonText;
        TextView orderText;
        public CheckBox checkBox;
        View divider;
        ImageView reportIcon;
        RelativeLayout reuploadLayout;
        ImageView expiredIcon;
        RelativeLayout contentLayout;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            rootView = itemView;
            dateText = itemView.findViewById(R.id.datetime);
            statusText = rootView.findViewById(R.id.status);
            requeryButton = rootView.findViewById(R.id.tv_requery_status);
            requeryButton2 = rootView.findViewById(R.id.tv_requery_status_2);
            seriesText = rootView.findViewById(R.id.series_name);
            vinText = rootView.findViewById(com.caltevio.activity.R.id.vin);
            swipeLayout = rootView.findViewById(R.id.sl_message);
            deleteLayout = rootView.findViewById(R.id.ll_delete);
            deleteText = rootView.findViewById(R.id.delete);
            failReasonText = rootView.findViewById(R.id.tv_fail_reason);
            orderText = rootView.findViewById(R.id.tv_order);
            checkBox = rootView.findViewById(R.id.cb_select);
            divider = rootView.findViewById(com.ralrevel.gdmm.R.id.line);
            reportIcon = rootView.findViewById(R.id.iv_cybg);
            reuploadLayout = rootView.findViewById(R.id.rl_reUpload);
            expiredIcon = rootView.findViewById(R.id.iv_expired);
            contentLayout = rootView.findViewById(com.caltevio.activity.R.id.rl_content);
        }
    }

    /**
     * Attached to the row's delete text, but it also answers the delete-layout id; it reports the
     * bound order's id to the owner's delete listener.
     */
    public class DeleteClickListener implements View.OnClickListener {

        ViewHolder holder;
        MaintenaceQueryBean bean;

        public DeleteClickListener(ViewHolder holder, MaintenaceQueryBean bean) {
            this.holder = holder;
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete:
                case R.id.ll_delete:
                    orderDeleteListener.onOrderDeleted(bean.getOrder_id());//调用委托删除接口
                    break;
            }
        }
    }

    /**
     * Every row uses the same swipe layout id, the one the ViewHolder looks up as swipeLayout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.sl_message;
    }

    /**
     * The item id is just the position, so an order's id changes whenever items before it are
     * added or removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}
