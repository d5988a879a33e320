/*
 * Feeds a RecyclerView with the favorites list, whose rows come in a fixed order: an optional
 * title header at position 0, an optional empty-state view at position 1, any added header views,
 * the car rows, and a count footer once addCars has shown it. The methods that map between adapter
 * positions and carList indexes all subtract the same offset built from hasHeader, hasEmptyView
 * and headerViews, so those flags and lists must not change without a matching notify call. Car
 * rows support swiping to delete, multi-selection in edit mode tracked by adapter position, and a
 * compare list capped at MAX_COMPARE_COUNT that is reported to a CompareChangeListener. Deletion
 * runs the network call through ThreadUtils and comes back through the handler, which removes the
 * car, tells the count listener and refreshes the list.
 */
package com.privetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Track;

import com.caltevio.activity.AddRemarkActivity;
import com.privetor.activity.FavoriteActivity;
import com.privetor.activity.R;
import com.privetor.component.BooleanListener;
import com.privetor.component.IndexListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.refresh.SimpleNoDataLayout;
import com.privetor.component.swipe.SwipeLayout;
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter;
import com.privetor.data.CarInfo;
import com.privetor.data.DataLoader;
import com.privetor.data.RestResult;
import com.privetor.util.AppUtils;
import com.privetor.util.FileUtil;
import com.privetor.util.ThreadUtils;
import com.privetor.util.ToastUtils;
import com.privetor.util.UiUtils;
import com.ralrevel.toc.helper.ViewLoaderKt;
import com.privetor.activity.CarDetailActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏页的列表adapter
 */
public class FavoriteListAdapter extends RecyclerSwipeAdapter<FavoriteListAdapter.ViewHolder> implements CarListProvider {
    /**
     * View-type codes for the fixed rows. Added header views get non-positive codes instead (their
     * index times NO_POSITION), so these positive values never collide with them.
     */
    private static final int TYPE_EMPTY = 3;
    /**
     * Used as a multiplier rather than a position: header view index 2 is encoded as view type -2,
     * and dividing -2 by it gives back index 2.
     */
    private static final int NO_POSITION = -1;
    private static final int MSG_ERROR = 0;
    private static final int MSG_DELETE_SUCCESS = 1;
    private static final int TYPE_ITEM = 5;
    /**
     * Filled with registration date, miles and city name in that order; the two-argument pattern
     * below is used when the city is null.
     */
    private static final String FORMAT_REGISTER_MILES_CITY = "{0}上牌/{1}万公里/{2}";
    private static final String FORMAT_REGISTER_MILES = "{0}上牌/{1}万公里";
    /**
     * The count goes through MessageFormat's default number format, so a count of 1234 appears as
     * 1,234.
     */
    private static final String FORMAT_COLLECTION_COUNT = "以上是您近期收藏历史的{0}条记录";
    /**
     * Initial capacity of compareList and the limit checked before a car is added to it.
     */
    protected static final int MAX_COMPARE_COUNT = 5;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_HEADER = 2;
    /**
     * Read only at bind time to show or hide the row checkboxes; setEditMode also flips swiping
     * and clears the selection.
     */
    private boolean editMode;
    private BooleanListener selectAllListener;
    private IndexListener countListener;

    /**
     * Inverse of positionFromIndex: turns a header-view type code back into its headerViews index,
     * e.g. type -1 gives index 1 and type 0 gives index 0.
     */
    private int indexFromPosition(int position) {
        return position / NO_POSITION;
    }

    private int headerHeight;
    /**
     * Receives a copy of compareList after each add or remove made from a row's compare button.
     */
    private CompareChangeListener contrastListener;

    public interface CompareChangeListener {
        void onCompareListChanged(List<CarInfo> cars);
    }


    /**
     * Negates the headerViews index so each added header view gets its own view type, which
     * onCreateViewHolder decodes to find the view again.
     */
    private int positionFromIndex(int index) {
        return index * NO_POSITION;
    }

    /**
     * Appends to carList and announces only the inserted range, starting at the old car count plus
     * the rows above the cars. E.g. with the title header, no empty view, one header view, 10 cars
     * present and 5 added, carList grows to 15 and rows 12 to 16 are announced. When a footer is
     * wanted and not yet shown, it joins this same insertion, so count + 1 rows are announced and
     * getItemCount counts the footer from then on.
     */
    @Override
    public void addCars(List<CarInfo> cars) {
        carList.addAll(cars);
        int count = cars.size();
        int insetPosition = carList.size() - count;
        if (hasHeader) insetPosition += 1;
        if (hasEmptyView) insetPosition += 1;
        insetPosition += headerViews.size();

        if (hasFooter) {
            if (!footerShown) {
                footerShown = true;
                notifyItemRangeInserted(insetPosition, count + 1);
            } else {
                notifyItemRangeInserted(insetPosition, count);
            }
        } else {
            notifyItemRangeInserted(insetPosition, count);
        }

    }

    private List<View> headerViews = new ArrayList<>();

    /**
     * A view already added is ignored. The new view goes after the existing ones, so its position
     * is its index plus the title header and empty-view rows above it; e.g. the second view with
     * the title header shown lands at position 2.
     */
    public void addHeaderView(View headerView) {
        if (headerViews.contains(headerView)) return;
        headerViews.add(headerView);
        int position = headerViews.size() - 1;
        if (hasHeader) position += 1;
        if (hasEmptyView) position += 1;
        notifyItemInserted(position);
    }

    /**
     * Changes the row count and every car offset at once but notifies nothing, so the caller must
     * refresh the list; the same holds for showHeader.
     */
    public void hideHeader() {
        hasHeader = false;
    }

    /**
     * Returns the live list of checked adapter positions, not carList indexes; the adapter does
     * not shift these entries when rows are inserted or deleted.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * The empty view is always taken to sit at position 1, the slot getItemViewType reserves for
     * it.
     */
    public void hideEmptyView() {
        if (hasEmptyView) {
            hasEmptyView = false;
            notifyItemRemoved(1);
        }
    }

    /**
     * Only records the wish; the footer row is counted once the next addCars sets footerShown.
     */
    public void showFooter() {
        hasFooter = true;
    }

    /** Marks the footer as not wanted; like showFooter it takes effect with the next addCars. */
    public void hideFooter() {
        hasFooter = false;
    }

    public boolean isLocked() {
        return locked;
    }

    public void showHeader() {
        hasHeader = true;
    }

    /**
     * Holds adapter positions; select-all is signalled when its size equals the car count.
     */
    private List<Integer> selectedPositions = new ArrayList<>();

    public void showEmptyView() {
        if (!hasEmptyView) {
            hasEmptyView = true;
            notifyItemInserted(1);
        }
    }

    /**
     * Applied to each row's SwipeLayout when it is bound, and read by the long-press handler at
     * press time.
     */
    private boolean swipeEnabled = false;
    private boolean hasHeader = false;
    private boolean hasEmptyView = false;
    private boolean hasFooter = false;
    /**
     * Whether the footer row is actually counted, as opposed to hasFooter, which only says it is
     * wanted; set by addCars and reset only by clear.
     */
    private boolean footerShown = false;

    /**
     * Empties the cars and stops counting the footer, but leaves header views, selections and
     * compareList as they are.
     */
    @Override
    public void clear() {
        footerShown = false;
        carList.clear();
        notifyDataSetChanged();
    }


    /**
     * Binds by view type; header views added through addHeaderView match no case and keep their
     * own content.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_HEADER: {
                // headerHeight is in dp. The header root is cast to TextView, so the
                // car_list_header layout must have a TextView at its root.
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(context, headerHeight));
                holder.itemView.setLayoutParams(lp);
                ((TextView) holder.itemView).setGravity(Gravity.CENTER);
                break;
            }
            case TYPE_FOOTER:
                // E.g. with 12 cars the footer reads that 12 records are shown.
                holder.countText.setText(MessageFormat.format(FORMAT_COLLECTION_COUNT, carList.size()));
                break;
            case TYPE_ITEM:
                //绑定数据
                if (editMode) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }

                ExposureTracker.track(holder.itemView, position);//曝光

                // Detaching the old listener first stops setChecked on a recycled holder from
                // running the previous listener and adding or removing a position.
                holder.checkBox.setOnCheckedChangeListener(null);
                // Checked state is looked up by adapter position, the same key the listener
                // stores.
                holder.checkBox.setChecked(selectedPositions.contains(holder.getAdapterPosition()));
                holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    int adapterPosition = holder.getAdapterPosition();
                    if (isChecked) {
                        if (!selectedPositions.contains(adapterPosition)) {
                            selectedPositions.add(adapterPosition);
                        }
                    } else {
                        // The cast selects List.remove(Object); without it the position would be
                        // taken as a list index.
                        selectedPositions.remove((Integer) adapterPosition);
                    }

                    // Select-all is reported when as many positions are selected as there are
                    // cars, e.g. 3 of 3 gives true and unchecking one then gives false.
                    if (selectedPositions.size() == carList.size()) {
                        if (selectAllListener != null) {
                            selectAllListener.onChanged(true);

                        }

                    } else {
                        if (selectAllListener != null) {
                            selectAllListener.onChanged(false);

                        }
                    }
                });
                // Adapter position minus the rows above the cars gives the carList index.
                final CarInfo car = getCarAt(position);

                ViewLoaderKt.createLoader(holder.favoriteIcon).size(108F, 81F).placeholder(R.drawable.car_default).error(R.drawable.car_default).load(car.getPicURL());

                holder.carTitle.setText(car.getTitle());

                //显示卡片上的官方估值价
                if (AppUtils.isNotEmpty(car.getEvalPrice())) {
                    holder.evalPriceLayout.setVisibility(View.VISIBLE);
                    // Only emptiness is checked first, so a non-empty value has to parse as a
                    // float.
                    String evalPrice = FileUtil.formatSize(Float.parseFloat(car.getEvalPrice()));
                    holder.evalPriceText.setText(MessageFormat.format("{0}万", evalPrice));
                } else {
                    holder.evalPriceLayout.setVisibility(View.GONE);
                }

                //显示低价车的信息
                float vprInFloat = AppUtils.parseFloatLimit(car.getVpr());
                // Shown for 60 and above. The text uses the raw string, so "72" becomes "72%".
                if (vprInFloat >= 60) {
                    holder.valueLayout.setVisibility(View.VISIBLE);
                    holder.vprText.setText(MessageFormat.format("{0}%", car.getVpr()));
                } else {
                    holder.valueLayout.setVisibility(View.GONE);
                }

                //显示卡片上的视频icon
                if (car.hasVideo()) {
                    holder.videoTipIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.videoTipIcon.setVisibility(View.GONE);
                }

                String city = car.getCity_name();
                if (city != null) {
                    holder.infoText.setText(MessageFormat.format(FORMAT_REGISTER_MILES_CITY, car.getRegisterDate(), car.getMiles(), city));
                } else {
                    holder.infoText.setText(MessageFormat.format(FORMAT_REGISTER_MILES, car.getRegisterDate(), car.getMiles()));
                }

                holder.platText.setText(car.getSource_name());
                // Times longer than 10 characters are cut to the characters at indexes 5 to 9;
                // null or shorter strings are passed on unchanged. Any exception here is
                // swallowed, which leaves whatever text the recycled row had.
                try {
                    String updateTime = car.getUpdateTime();
                    if (updateTime != null && updateTime.length() > 10) {
                        updateTime = updateTime.substring(5, 10);
                    }
                    holder.dateText.setText((updateTime));
                } catch (Exception e) {

                }
                // An empty price falls back to "0" before it is parsed and formatted.
                String carPrice = AppUtils.isNotEmpty(car.getCarPrice()) ? car.getCarPrice() : "0";
                carPrice = FileUtil.formatSize(Float.parseFloat(carPrice));
                holder.priceText.setText(MessageFormat.format("{0}万", carPrice));
                holder.swipeLayout.setSwipeEnabled(swipeEnabled);
                holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                holder.deleteText.setText("取消收藏");
                holder.splitLine.setVisibility(View.INVISIBLE);

                String content = car.getComments();
                if (AppUtils.isBlank(content)) {
                    holder.addRemarkText.setText("添加备注");
                    holder.addRemarkText.setTextColor(0xffcccccc);
                } else {
                    holder.addRemarkText.setText(content);
                    holder.addRemarkText.setTextColor(ContextCompat.getColor(context, R.color.gray_333333));
                }
                // Status "1" counts as listed and shows the compare button. Any other value shows
                // the down overlay and hides compare, and the click handler then only shows a
                // toast.
                if ("1".equals(car.getCarStatus())) {
                    holder.downView.setVisibility(View.GONE);
                    holder.contrastText.setVisibility(View.VISIBLE);
                } else {
                    holder.downView.setVisibility(View.VISIBLE);
                    holder.contrastText.setVisibility(View.GONE);
                }

                // Rows from the operation source get a badge, and the click handler opens their
                // detail URL in a web view when one is set.
                if ("che300_operation".equals(car.getCarSource_())) {
                    holder.selfCarIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selfCarIcon.setVisibility(View.GONE);
                }


                // Captured at bind time and used by the compare click. notifyItemChanged after
                // each toggle rebinds the row, so the captured value follows the list. Membership
                // relies on CarInfo.equals.
                final boolean containsForParameter = compareList.contains(car);
                if (containsForParameter) {
                    holder.contrastText.setText("取消对比");
                    holder.contrastText.setTextColor(0xffffffff);
                    ViewCompat.setBackground(holder.contrastText, ContextCompat.getDrawable(context, R.drawable.button_2dp_orange));
                } else {
                    holder.contrastText.setText("+ 对比");
                    holder.contrastText.setTextColor(ContextCompat.getColor(context, R.color.orange));
                    ViewCompat.setBackground(holder.contrastText, ContextCompat.getDrawable(context, R.drawable.button_corners_2dp_solid_white_stroke_f0f0f0));
                }
                // The click path is chosen in order: edit-mode toggle, closing an open swipe,
                // delisted toast, web page for operation cars, then the detail screen.
                holder.itemView.setOnClickListener(v -> {

                    CheckBox cb_select = (CheckBox) v.findViewById(R.id.cb_select);
                    // A visible checkbox means edit mode. Toggling it fires the checkbox listener,
                    // which updates selectedPositions.
                    if (cb_select.getVisibility() == View.VISIBLE) {
                        //多选框显示时,点击切换勾选状态
                        if (cb_select.isChecked()) {
                            cb_select.setChecked(false);
                        } else {
                            cb_select.setChecked(true);
                        }
                        return;
                    }
                    //多选框未显示时,点击事件由自己处理
                    SwipeLayout swipeLayout = holder.swipeLayout;
                    if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                        swipeLayout.close(true);
                    } else {

                        //车源已下架时只提示
                        if (!"1".equals(car.getCarStatus())) {
                            // The toast appears only when the adapter was built with a
                            // FavoriteActivity; otherwise the click does nothing.
                            if (context instanceof FavoriteActivity) {
                                ToastUtils.showToastText(context, "车源已下架");
                            }
                            return;
                        }


                        if ("che300_operation".equals(car.getCarSource_()) && !AppUtils.isNullOrEmpty(car.getCarDetailURL())) {
                            //工作人员发布的车源
                            context.startActivity(new Intent(context, SimpleWebViewActivity.class).putExtra("url", car.getCarDetailURL()));
                            return;
                        }

                        //车源详情
                        Intent intent = new Intent(context, CarDetailActivity.class);
                        // Starting the detail screen for a result casts the context, so this path
                        // needs the adapter to have been built with a FavoriteActivity.
                        intent.putExtra("id", car.getCarID());
                        intent.putExtra("Judge", "car_detail_from_my_favorite");
                        ((FavoriteActivity) context).startActivityForResult(intent, 0);


                    }
                });

                // One delete listener serves both the swipe delete button and the long-press
                // operation dialog.
                View.OnClickListener listener = new ItemDeleteListener(holder);
                // Returning false when swiping is off or the checkbox is visible leaves the long
                // press unconsumed.
                holder.swipeLayout.setOnLongClickListener(v -> {
                    if (!swipeEnabled) {
                        return false;
                    }
                    CheckBox cb_select = (CheckBox) holder.itemView.findViewById(R.id.cb_select);
                    if (cb_select.getVisibility() == View.VISIBLE) {
                        //如果有勾选按钮的显示,说明此时在多选状态下,不显示删除Dialog
                        return false;
                    }
                    UiUtils.showOperationDialog(context, false, listener);
                    return true;
                });
                holder.deleteText.setOnClickListener(listener);
                holder.addRemarkText.setOnClickListener(v -> {
                    if (isLocked()) return;
                    Intent intent = new Intent(context, AddRemarkActivity.class);
                    intent.putExtra("type", 84);
                    intent.putExtra("carid", car.getCarID());
                    context.startActivity(intent);
                });
                //此监听会替换上面设置的监听
                holder.addRemarkText.setOnClickListener(v -> {
                    // Remark and compare clicks are ignored while setLocked(true) is in effect.
                    if (isLocked()) return;
                    Intent intent = new Intent(context, AddRemarkActivity.class);
                    intent.putExtra("type", 85);
                    intent.putExtra("comments", car.getComments());
                    intent.putExtra("carid", car.getCarID());
                    context.startActivity(intent);
                });

                holder.contrastText.setOnClickListener(v -> {
                    if (isLocked()) return;
                    if (containsForParameter) {
                        compareList.remove(car);
                        if (contrastListener != null) contrastListener.onCompareListChanged(getCompareList());
                    } else {
                        // Adding is refused once MAX_COMPARE_COUNT cars are in the list; e.g. a
                        // sixth car only gets the toast and nothing changes.
                        if (compareList.size() >= MAX_COMPARE_COUNT) {
                            ToastUtils.showToastText(context, "至多对比" + MAX_COMPARE_COUNT + "辆车");
                            return;
                        }
                        // The tracking event is logged only when a car is added, not when it is
                        // removed.
                        new Track().addParam("来源", "我的收藏").logEvent("车源详情加入对比");
                        compareList.add(car);

                        if (contrastListener != null) contrastListener.onCompareListChanged(getCompareList());

                    }
                    // Rebinding flips the button text and style and refreshes the captured
                    // membership flag.
                    notifyItemChanged(position);
                });
        }
    }

    /**
     * The context is used for inflating, dialogs, toasts and starting screens. The loading dialog
     * is built once and reused for every delete.
     */
    public FavoriteListAdapter(Context context) {
        this.context = context;
        progressDialog = new LoadingDialog(context);
        progressDialog.setMessage("删除中");
    }


    /**
     * Also turns swiping off while editing and clears the selection, but notifies nothing, so
     * checkboxes appear only when rows are rebound.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        setSwipeEnabled(!editMode);
        selectedPositions.clear();
    }


    public void setContrastListener(CompareChangeListener listener) {
        this.contrastListener = listener;
    }

    /**
     * Copies the given cars into the adapter's own list; null or empty just clears it. Neither the
     * cap nor a refresh is applied here.
     */
    public void setCompareList(List<CarInfo> compareList) {
        this.compareList.clear();
        if (compareList != null && !compareList.isEmpty()) {
            this.compareList.addAll(compareList);
        }
    }

    /**
     * Fields are filled only for car rows and the footer. For the title header, the empty view and
     * added header views they stay null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        private View itemView;
        public SwipeLayout swipeLayout;
        public CheckBox checkBox;
        private ImageView favoriteIcon;
        private TextView carTitle;
        TextView infoText;
        private TextView countText;
        private TextView priceText;
        private TextView dateText;
        TextView platText;
        TextView contrastText;
        private TextView deleteText;

        private ImageView splitLine;
        private View downView;
        ImageView selfCarIcon;
        LinearLayout valueLayout;
        private TextView vprText;
        LinearLayout evalPriceLayout;
        private TextView evalPriceText;
        TextView addRemarkText;
        ImageView videoTipIcon;

        /**
         * The private itemView field hides the base class field but holds the same view.
         */
        public ViewHolder(View itemView, int type) {
            super(itemView);
            this.itemView = itemView;
            switch (type) {
                case TYPE_ITEM:
                    checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
                    swipeLayout = (SwipeLayout) this.itemView.findViewById(R.id.sl_favorite);
                    favoriteIcon = (ImageView) this.itemView.findViewById(R.id.iv_favorite);
                    carTitle = (TextView) this.itemView.findViewById(com.caltevio.activity.R.id.tv_car);
                    infoText = (TextView) this.itemView.findViewById(R.id.tv_info);
                    priceText = (TextView) this.itemView.findViewById(com.caltevio.activity.R.id.tv_price);
                    vprText = (TextView) this.itemView.findViewById(R.id.tv_vpr);
                    evalPriceText = (TextView) this.itemView.findViewById(R.id.tv_eval_price);
                    deleteText = (TextView) this.itemView.findViewById(R.id.favorite_delete);
                    dateText = (TextView) this.itemView.findViewById(R.id.date);
                    platText = (TextView) this.itemView.findViewById(R.id.tv_plat);
                    valueLayout = (LinearLayout) this.itemView.findViewById(R.id.ll_value);
                    evalPriceLayout = (LinearLayout) this.itemView.findViewById(R.id.ll_eval_price);
                    splitLine = (ImageView) this.itemView.findViewById(R.id.split_line);
                    downView = this.itemView.findViewById(R.id.down);
                    selfCarIcon = (ImageView) this.itemView.findViewById(R.id.iv_self_car);
                    this.itemView.findViewById(R.id.view_remark_split_line).setVisibility(View.VISIBLE);
                    // Inflating the stub replaces it with its layout, and the compare and remark
                    // texts are found in that layout. This happens once per holder, since a stub
                    // can be inflated only once.
                    ViewStub contrastViewStub = (ViewStub) this.itemView.findViewById(R.id.vs_favorite);
                    View contrastParentView = contrastViewStub.inflate();
                    contrastText = (TextView) contrastParentView.findViewById(R.id.tv_contrast);
                    addRemarkText = (TextView) contrastParentView.findViewById(R.id.tv_add_remark);
                    videoTipIcon = (ImageView) this.itemView.findViewById(R.id.iv_video_tip);
                    break;
                case TYPE_FOOTER:
                    countText = (TextView) itemView.findViewById(com.caltevio.activity.R.id.tv_count);
                    break;
            }
        }
    }

    /**
     * Views are inflated with a null parent, so their XML layout params are dropped. The footer
     * and empty view get explicit params here, and the title header gets them at bind time.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_ITEM:
                view = layoutInflater.inflate(R.layout.favorite_item, null);
                break;
            case TYPE_FOOTER:
                view = layoutInflater.inflate(R.layout.record_count, null);
                LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(context, 35F));
                footerParams.gravity = Gravity.CENTER;
                view.setLayoutParams(footerParams);
                break;
            case TYPE_HEADER:
                view = layoutInflater.inflate(R.layout.car_list_header, null);
                break;
            case TYPE_EMPTY:
                SimpleNoDataLayout noDataView = new SimpleNoDataLayout(context);
                view = noDataView;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, UiUtils.dipToPx(context, 100F), 0, 0);
                view.setLayoutParams(lp);
                noDataView.setEmptyText(context.getString(R.string.cannot_find_car_based_on_conditiones));
                noDataView.setEmptyImage(R.drawable.my_collection_default);
                break;
        }
        // A null view means the type is not a fixed one, so it is decoded as a header view index;
        // a type matching neither returns null.
        if (view != null) return new ViewHolder(view, viewType);
        int index = indexFromPosition(viewType);
        if (index >= 0 && index < headerViews.size()) {
            return new ViewHolder(headerViews.get(index), viewType);
        }

        return null;
    }

    /**
     * Sum of the car count and each optional row; the footer counts only once footerShown is set.
     */
    @Override
    public int getItemCount() {
        int carListCount = carList.size();
        if (hasHeader) carListCount += 1;
        if (hasEmptyView) carListCount += 1;
        carListCount += headerViews.size();
        if (footerShown) carListCount += 1;
        return carListCount;
    }

    /**
     * Checks run in row order. E.g. with the title header, no empty view, two header views, 3 cars
     * and the footer shown: 7 rows, position 0 is the header, 1 and 2 get types 0 and -1, 3 to 5
     * are cars and 6 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0) return TYPE_HEADER;
        if (hasEmptyView && position == 1) return TYPE_EMPTY;
        int headerSize = headerViews.size();
        if (headerSize > 0) {
            int headerIndex = position;
            if (hasHeader) headerIndex -= 1;
            if (hasEmptyView) headerIndex -= 1;
            // A headerIndex below headerSize falls on a header view row.
            if (headerIndex < headerSize) return positionFromIndex(headerIndex);
        }

        if (footerShown && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    private List<CarInfo> carList = new ArrayList<>();


    /**
     * Returns the live list, so outside changes need a matching notify call.
     */
    @Override
    public List<CarInfo> getCars() {
        return carList;

    }

    /**
     * A position outside the car rows makes List.get throw.
     */
    private CarInfo getCarAt(int position) {

        int offset = 0;
        if (hasHeader) offset += 1;
        if (hasEmptyView) offset += 1;
        offset += headerViews.size();
        return carList.get(position - offset);
    }

    /**
     * The removed row's position is the view's index plus the title header and empty-view rows,
     * worked out before any shift.
     */
    public void removeHeaderView(View headerView) {
        int index = headerViews.indexOf(headerView);
        if (index != -1) {
            headerViews.remove(index);
            if (hasHeader) index += 1;
            if (hasEmptyView) index += 1;
            notifyItemRemoved(index);
        }

    }

    /**
     * Out-of-range positions are ignored. A removed car also leaves compareList, though the
     * contrast listener is not told, and notifying the view is left to the caller.
     */
    private void removeCarAt(int position) {
        int offset = 0;
        if (hasHeader) offset += 1;
        if (hasEmptyView) offset += 1;
        offset += headerViews.size();
        int index = position - offset;
        if (index >= 0 && index < carList.size()) {
            CarInfo carInfo = carList.remove(index);
            compareList.remove(carInfo);
        }
    }

    /**
     * Acts only for clicks on the two delete ids; any other view id does nothing.
     */
    class ItemDeleteListener implements View.OnClickListener {

        ViewHolder holder;

        ItemDeleteListener(final ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.favorite_delete:
                case com.caltevio.activity.R.id.tv_delete: {
                    // Only the most recently clicked delete view is remembered, and it stays
                    // unclickable until the handler answers.
                    deletingView = v;
                    deletingView.setClickable(false);
                    progressDialog.showDialog();
                    // The position is read on the calling thread, and the same value is used to
                    // find the car in the background and to remove it afterwards.
                    final int adapterPosition = holder.getAdapterPosition();
                    // The network call runs off the calling thread and reports back only through
                    // handler messages: a success carries the position, a failure carries the
                    // error text.
                    ThreadUtils.execute(() -> {
                        CarInfo carInfo = getCarAt(adapterPosition);
                        RestResult deleteResult = DataLoader.getInstance(context).deleteFavorite(carInfo.getCarID());
                        if (deleteResult.isSuccess()) {
                            Message msg = handler.obtainMessage(MSG_DELETE_SUCCESS);
                            msg.obj = adapterPosition;
                            msg.sendToTarget();
                        } else {
                            Message msg = handler.obtainMessage(MSG_ERROR);
                            msg.obj = deleteResult.getMessage();
                            msg.sendToTarget();
                        }

                    });
                    break;
                }
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created the adapter, where notify calls and dialogs are made.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELETE_SUCCESS: {

                    deletingView.setClickable(true);
                    int position = (int) msg.obj;
                    removeCarAt(position);
                    // countListener must be set before any delete succeeds.
                    countListener.onIndexSelected(carList.size());
                    // A full refresh is used because every row after the removed one shifts; open
                    // swipe rows are then closed.
                    notifyDataSetChanged();
                    closeAllItems();
                    break;
                }
                case MSG_ERROR:
                    deletingView.setClickable(true);
                    String errorMsg = (String) msg.obj;
                    ToastUtils.showToastText(context, errorMsg);
                    break;
            }
            // The loading dialog is dismissed after either outcome.
            progressDialog.dismissDialog();
        }
    };
    private View deletingView = null;
    private LoadingDialog progressDialog;
    private Context context;

    // 锁定时不响应添加备注和对比的点击
    private boolean locked = false;

    /**
     * Blocks remark and compare clicks while true.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * The capacity is only an initial size; the cap is enforced by the compare click.
     */
    private ArrayList<CarInfo> compareList = new ArrayList<>(MAX_COMPARE_COUNT);

    /**
     * Returns a copy, so listeners cannot change the adapter's compare list.
     */
    public List<CarInfo> getCompareList() {
        return new ArrayList<>(compareList);
    }


    /**
     * Every row uses the same SwipeLayout id, whatever the position.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.sl_favorite;
    }

    /**
     * The height is in dp; rebinding position 0 applies it when the title header is shown.
     */
    public void setHeaderHeight(int height) {
        headerHeight = height;
        notifyItemChanged(0);
    }

    public void setSelectAllListener(BooleanListener selectAllListener) {
        this.selectAllListener = selectAllListener;
    }

    /**
     * Called with the remaining car count after each successful delete.
     */
    public void setCountListener(IndexListener countListener) {
        this.countListener = countListener;
    }

    /**
     * Rows pick up the new value when rebound, while the long-press check reads it at press time.
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
