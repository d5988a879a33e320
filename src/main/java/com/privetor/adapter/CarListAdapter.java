/*
 * Backs a swipeable RecyclerView list of used-car listings, with optional leading rows and a
 * trailing load-more or record-count footer. Rows are laid out in a fixed order: an optional top
 * header at position 0, an optional empty-state row at position 1, any added header views, the
 * cars in carList, then the footer. getItemCount, getItemViewType, getCarAt and removeCarAt all
 * rebuild the same offset from hasHeader, showEmptyView and headerViews, so changing one place
 * means changing all four. Deletion is asynchronous: a delete click shows loadingDialog and posts
 * MSG_DELETE to messageHandler, which removes the car, refreshes the list and dismisses the
 * dialog.
 */
package com.privetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.FilterCarListActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.component.BooleanListener;
import com.privetor.component.IndexListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.swipe.SwipeLayout;
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter;
import com.privetor.data.CarInfo;
import com.privetor.util.AppUtils;
import com.privetor.util.EventTracker;
import com.privetor.util.FileUtil;
import com.privetor.util.ImageUtil;
import com.privetor.util.ToastUtils;
import com.privetor.util.UiUtils;
import com.privetor.util.log.LocationChecks;
import com.ralrevel.toc.helper.StyledTextBuilder;
import com.ralrevel.toc.helper.ViewLoaderKt;
import com.privetor.activity.CarDetailActivity;
import com.ralrevel.toc.module.search.SearchCarListActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import app.extensions.ViewExtKt;
import app.route.Router;
import app.route.RouteExtKt;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CarListAdapter extends RecyclerSwipeAdapter<CarListAdapter.ViewHolder> implements CarListProvider {
    /**
     * Fixed row kinds use positive codes 1 to 5, while header-view types are zero or negative, so
     * the two ranges never collide in onCreateViewHolder.
     */
    protected static final int TYPE_CAR = 5;
    private static final int TYPE_EMPTY = 3;
    private static final int TYPE_BOOKING = 4;
    // header view types are the negated header index
    private static final int HEADER_TYPE_SIGN = -1;
    /**
     * What codes messageHandler switches on; MSG_DELETE carries an adapter position in msg.obj and
     * MSG_TOAST carries the text to show.
     */
    private static final int MSG_TOAST = 0;
    private static final int MSG_DELETE = 1;
    /**
     * {0} is filled with getItemCount() - 1, the row count without the footer, when the footer
     * shows the browsing-record count.
     */
    private static final String FORMAT_RECORD_COUNT = "以上是您近期的{0}条浏览记录";
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_HEADER = 2;
    /**
     * {0} takes the registration date and {1} the mileage in units of ten thousand kilometres; the
     * city variant below appends the city name as {2}.
     */
    protected static final String FORMAT_INFO = "{0}上牌/{1}万公里";
    protected static final String FORMAT_INFO_WITH_CITY = "{0}上牌/{1}万公里/{2}";
    /**
     * When true, car rows show their checkbox, and a tap on the row toggles it instead of opening
     * details.
     */
    private boolean selectMode;
    private boolean hasHeader = false;
    private boolean showEmptyView = false;
    private boolean hasMoreData = false;
    private boolean showFooter = false;
    /**
     * Starts true, so a footer bound before any setReachedEnd(false) call shows the end text, not
     * the spinner.
     */
    private boolean reachedEnd = true;
    private boolean swipeEnabled = false;
    private boolean multiSelectEnabled = false;
    /**
     * Static so that the static ViewHolder constructor can read it; setting it on one adapter
     * changes footer layout and delete behaviour for every instance.
     */
    private static boolean recordCountVisible;
    /**
     * Holds adapter positions, which include leading rows, not indexes into carList; it is
     * compared by size against carList to detect the all-selected state.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private ArrayList<CarInfo> carList = new ArrayList<>();
    private List<View> headerViews = new ArrayList<View>();
    private Context context;
    private View.OnClickListener subscriptionClickListener;
    private IndexListener countListener;
    /**
     * In dp; onBindViewHolder converts it to pixels for the top header row.
     */
    private int headerHeight;
    private BooleanListener selectionListener;
    private LoadingDialog loadingDialog;//删除时显示的progreessdialog
    /**
     * Built without an explicit Looper, so it handles messages on the thread that created the
     * adapter. Every message ends by dismissing loadingDialog.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TOAST:
                    ToastUtils.showToastText(context, (String) msg.obj);
                    break;
                case MSG_DELETE:
                    // The position is the one read in FavoriteDeleteListener at click time, not
                    // recomputed here.
                    int position = (int) msg.obj;
                    removeCarAt(position);
                    notifyItemRemoved(position);
                    //更新数量
                    countListener.onIndexSelected(carList.size());
                    //刷新全选状态
                    notifyDataSetChanged();
                    closeAllItems();
                    break;
            }
            loadingDialog.dismissDialog();
        }
    };
    /**
     * Passed as the "Judge" extra when the hosting context is a FilterCarListActivity;
     * setSourceTag keeps it non-null.
     */
    private String sourceTag = "";

    public CarListAdapter(Context context) {
        this.context = context;
        // One dialog is created per adapter and reused by every delete.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage("删除中");
    }

    @Override
    public void clear() {
        // Header views, the empty row and selectedPositions are left as they are; only the cars
        // and the footer go.
        showFooter = false;
        carList.clear();
        notifyDataSetChanged();
    }

    /**
     * A view that is already added is ignored. The notified row is the slot of the new header view,
     * the last of the header views.
     */
    public void addHeaderView(View header) {
        if (headerViews.contains(header)) {
            return;
        }
        headerViews.add(header);
        // With hasHeader true, no empty row and one header view already present, the new view is
        // notified at 1 + 2 - 1 = 2.
        int hasEmptyPlaceCount = hasHeader ? 1 : 0;
        int index = showEmptyView ? hasEmptyPlaceCount + 1 : hasEmptyPlaceCount;
        notifyItemInserted(index + headerViews.size() - 1);
    }

    public void removeHeaderView(View headerView) {
        int index = headerViews.indexOf(headerView);
        if (index != -1) {
            headerViews.remove(index);
            // Uses the index from before removal: with hasHeader true, the empty row shown and
            // headerViews index 0, the notified row is 0 + 1 + 1 = 2.
            int hasEmptyPlaceCount = hasHeader ? index + 1 : index;
            int realIndex = showEmptyView ? hasEmptyPlaceCount + 1 : hasEmptyPlaceCount;
            notifyItemRemoved(realIndex);
        }
    }

    /**
     * Reverses toHeaderViewType by dividing by -1: type -2 maps to header index 2, and type 0 maps
     * to index 0.
     */
    private int toHeaderPosition(int viewType) {
        return viewType / HEADER_TYPE_SIGN;
    }

    /**
     * Subtracts the leading rows from the adapter position to get the carList index; with a top
     * header, the empty row and one header view the offset is 3, so position 5 removes carList[2].
     * A position past the end of carList removes nothing.
     */
    private void removeCarAt(int position) {
        int index = hasHeader ? 1 : 0;
        if (showEmptyView) {
            index++;
        }
        index += headerViews.size();
        if (carList.size() > position - index) {
            carList.remove(position - index);
        }
    }

    /**
     * Only stores the mode; checkboxes on visible rows change only when rows are rebound. Swipe is
     * turned off while selecting, and any earlier selection is dropped.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        setSwipeEnabled(!selectMode);
        selectedPositions.clear();
    }

    @Override
    public void addCars(List<CarInfo> info) {
        // start is the adapter position of the first new car: old list size plus leading rows. For
        // example, 3 cars held, 4 added, with a top header and 2 header views gives 3 + 1 + 2 = 6,
        // so rows 6 to 9 are inserted.
        carList.addAll(info);
        int added = info.size();
        int start = carList.size() - added;
        if (hasHeader) {
            start++;
        }
        if (showEmptyView) {
            start++;
            // Rebinds the empty row, whose title and line visibility depend on whether carList is
            // empty.
            notifyItemChanged(1);
        }
        start += headerViews.size();

        // The footer row is counted into the insert only the first time more data is flagged;
        // after that only the cars are inserted and the footer stays last.
        if (hasMoreData) {
            if (!showFooter) {
                showFooter = true;
                notifyItemRangeInserted(start, added + 1);
            } else {
                notifyItemRangeInserted(start, added);
            }
        } else {
            notifyItemRangeInserted(start, added);
        }
    }

    /**
     * The empty row always sits at adapter position 1, matching getItemViewType.
     */
    public void addEmptyView() {
        if (!showEmptyView) {
            showEmptyView = true;
            notifyItemInserted(1);
        }
    }

    public void removeEmptyView() {
        if (showEmptyView) {
            showEmptyView = false;
            notifyItemRemoved(1);
        }
    }

    /**
     * Takes effect only on the next addCars, which is where the footer row is first inserted.
     */
    public void setHasMoreData() {
        hasMoreData = true;
    }

    /** The opposite of setHasMoreData: the next addCars brings no footer row. */
    public void hideFooter() {
        hasMoreData = false;
    }

    /**
     * Uses the same leading-row offset as removeCarAt. A position past the end of carList yields a
     * fresh empty CarInfo instead of throwing.
     */
    protected CarInfo getCarAt(int position) {
        int index = hasHeader ? 1 : 0;
        if (showEmptyView) {
            index++;
        }
        index += headerViews.size();
        if (carList.size() > position - index) {
            CarInfo carInfo = carList.get(position - index);
            return carInfo;
        }
        return new CarInfo();
    }

    /**
     * Returns the live list, so callers see and change the adapter's own selection.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public boolean isMultiSelectEnabled() {
        return multiSelectEnabled;
    }

    /**
     * Only flips the flag; no rows are notified, so the caller must refresh the list for position
     * 0 to appear or disappear.
     */
    public void setHasHeader(boolean isFromFilterList) {
        this.hasHeader = isFromFilterList;
    }

    /**
     * A null argument keeps the previous value, so sourceTag is never null.
     */
    public void setSourceTag(String sourceTag) {
        if (sourceTag != null) {
            this.sourceTag = sourceTag;
        }
    }

    public boolean isHeaderShown() {
        return hasHeader;
    }

    /**
     * Writes the static flag shared by all instances; it should be set before footer and car rows
     * are created, since ViewHolder reads it in its constructor.
     */
    public void setRecordCountVisible(boolean recordCountVisible) {
        CarListAdapter.recordCountVisible = recordCountVisible;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Binding branches on the same type that onCreateViewHolder used; header views fall
        // through every case because their content is supplied by the caller.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_FOOTER:
                // Record-count mode: with 5 cars and only the footer besides, getItemCount() is 6,
                // so the text reads 5 records.
                if (recordCountVisible) {
                    String countStr = FORMAT_RECORD_COUNT;
                    holder.countText.setText(MessageFormat.format(countStr,
                            getItemCount() - 1));
                    break;
                }

                // At the end of the data the spinner is stopped and hidden, because a recycled
                // footer may still hold the running animation.
                if (reachedEnd) {
                    holder.loadingIcon.clearAnimation();
                    holder.loadingIcon.setVisibility(View.GONE);
                    // With no cars the end text is left blank, since "no more" would read oddly
                    // next to an empty list.
                    if (carList != null && carList.size() == 0) {//无车源展示这句会很怪
                        holder.footerText.setText("");
                    } else {
                        holder.footerText.setText("没有了，更多车源敬请期待～");
                    }
                } else {
                    holder.loadingIcon.setVisibility(View.VISIBLE);
                    Animation loadingAnim = AnimationUtils
                            .loadAnimation(context, R.anim.footer_loading);
                    holder.loadingIcon.startAnimation(loadingAnim);
                    holder.footerText.setText("拼命获取更多车源中...");
                }
                break;
            case TYPE_HEADER:
                // headerHeight is in dp, so the row height is converted to pixels each time it is
                // bound.
                int headerHeightDip = UiUtils.dipToPx(context, headerHeight);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, headerHeightDip);
                holder.itemView.setLayoutParams(lp);
                // Relies on car_list_header's root view being a TextView.
                TextView headerText = (TextView) holder.itemView;
                headerText.setGravity(Gravity.CENTER);
                break;
            case TYPE_EMPTY:
                // These views may be null because ViewHolder looks them up inside a try block.
                if (holder.titleLayout != null && holder.lineText != null) {
                    if (carList.size() == 0) {
                        holder.titleLayout.setVisibility(View.GONE);
                        holder.lineText.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleLayout.setVisibility(View.VISIBLE);
                        holder.lineText.setVisibility(View.GONE);
                    }
                }
                break;
            case TYPE_BOOKING:
                // Booking rows reuse the car slot of carList and are picked by getItemViewType
                // when both booking URLs are set.
                final CarInfo bookingCar = getCarAt(position);
                ImageView imageView = holder.contentView.findViewById(R.id.iv_booking);
                int device_width = UiUtils.getDisplayMetrics(context).widthPixels;
                ImageUtil.ImageOptions option = ImageUtil.ImageOptionsFactory.forResource(R.drawable.buy_helpme_nor);
                ImageUtil.loadWithOptions(bookingCar.getBooking_buy_car_image_url(), holder.bookingImage, option);
                holder.contentView.findViewById(com.ralrevel.gdmm.R.id.line).setVisibility(View.VISIBLE);
                // The banner is full screen width with height 0.36 times that; a 1080 px wide
                // screen gives 1080 x 388.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(device_width, (int) (0.36 * device_width)));
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.getInstance().trackClickBuyService("宣传图");


                        // A login check is requested only when need_login equals 1; the router
                        // then opens the booking URL.
                        RouteExtKt.goLoginCheckedWith(
                                Router.NavigatorInstance.with(context)
                                        .url(bookingCar.getBooking_buy_car_url()),
                                bookingCar.getNeed_login() == 1, null);
                    }
                });

                break;
            case TYPE_CAR:
                CarInfo carInfo = getCarAt(position);
                // Visibility is set on every bind because holders are recycled between modes.
                if (selectMode) {
                    holder.selectCheckBox.setVisibility(View.VISIBLE);
                } else {
                    holder.selectCheckBox.setVisibility(View.GONE);
                }
                ExposureTracker.track(holder.itemView, position);
                // The old listener is removed before setChecked so restoring a recycled holder's
                // state does not add or remove a selection for another position.
                holder.selectCheckBox.setOnCheckedChangeListener(null);
                holder.selectCheckBox.setChecked(selectedPositions.contains(position));
                holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                        // The position is read when the box changes, not when it was bound, so it
                        // follows the row if items shift.
                        int position = holder.getAdapterPosition();
                        if (b) {
                            if (!selectedPositions.contains(position)) {
                                selectedPositions.add(position);
                            }
                        } else {
                            selectedPositions.remove(Integer.valueOf(position));
                        }

                        // All-selected is reported when the number of selected positions equals
                        // the number of cars; any other count reports false.
                        if (selectedPositions.size() == carList.size()) {
                            if (selectionListener != null) {
                                selectionListener.onChanged(true);
                            }
                        } else {
                            if (selectionListener != null) {
                                selectionListener.onChanged(false);
                            }
                        }
                    }
                });
                // 加载图片
                ViewLoaderKt.createLoader(holder.favoriteIcon)
                        .size(108, 81)
                        .placeholder(R.drawable.car_default)
                        .error(R.drawable.car_default)
                        .load(carInfo.getPicURL());
                //车源标题
                ImageView imgOpimumCar = holder.itemView.findViewById(R.id.img_op_car);
                boolean isOptimizeCar = carInfo.isOptimizationCars();
                // Hidden first because recycled holders may still show it from a previous
                // optimized car.
                imgOpimumCar.setVisibility(View.GONE);
                // A pinned car gets a 28 x 14 dp icon span placed before the title; an optimized
                // car instead gets an overlay image and its title indented by 50 dp to leave room
                // for it.
                if (carInfo.stick) {
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_car_list_top);
                    drawable.setBounds(0, 0, UiUtils.dipToPx(context, 28),
                            UiUtils.dipToPx(context, 14));
                    new StyledTextBuilder().
                            appendSpan(" ", new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE))
                            .appendText(" " + carInfo.getTitle())
                            .applyTo(holder.carTitle);
                } else if (isOptimizeCar) {
                    imgOpimumCar.setVisibility(View.VISIBLE);
                    ViewExtKt.loadImage(imgOpimumCar, carInfo.getOptimum_img());
                    holder.carTitle.setText(LocationChecks.indent(com.branerio.library.resource.ResourceUtils.dpToPx(context, 50F), " " + carInfo.getTitle()));
                } else {
                    holder.carTitle.setText(carInfo.getTitle());
                }
                if (carInfo.hasVideo()) {
                    holder.videoTipIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.videoTipIcon.setVisibility(View.GONE);
                }
                String eval_price = carInfo.getEvalPrice();
                if (AppUtils.isNotEmpty(eval_price)) {
                    holder.evalPriceLayout.setVisibility(View.VISIBLE);
                    // The evaluated price string is parsed as a float and reformatted before "万"
                    // (ten thousand) is appended.
                    eval_price = FileUtil.formatSize(Float.parseFloat(eval_price));
                    holder.evalPriceText
                            .setText(MessageFormat
                                    .format("{0}万", eval_price));
                } else {
                    holder.evalPriceLayout.setVisibility(View.GONE);
                }

                String vpr = carInfo.getVpr();
                // The value-retention badge shows only when the parsed vpr is 60 or more; "75" is
                // shown as "75%".
                if (AppUtils.parseFloatLimit(vpr) >= 60) {
                    holder.valueLayout.setVisibility(View.VISIBLE);
                    holder.vprText.setText(MessageFormat.format("{0}%", vpr));
                } else {
                    holder.valueLayout.setVisibility(View.GONE);
                }

                String regDate = carInfo.getRegisterDate();
                String miles = carInfo.getMiles();
                String cityName = carInfo.getCity_name();
                // The city is added only when present; otherwise the two-field format is used.
                if (cityName != null) {
                    holder.infoText.setText(MessageFormat.format(FORMAT_INFO_WITH_CITY, regDate, miles, cityName));
                } else {
                    holder.infoText.setText(MessageFormat.format(FORMAT_INFO, regDate, miles));
                }

                holder.platformText.setText(carInfo.getSource_name());

                try {
                    String date = carInfo.getUpdateTime();
                    String dateInfo = date;
                    // Strings longer than ten characters are cut to characters 5 to 9, which for a
                    // yyyy-MM-dd prefix is MM-dd. Any exception here leaves the old date text in
                    // place.
                    if (dateInfo != null && dateInfo.length() > 10) {
                        dateInfo = date.substring(5, 10);
                    }
                    holder.dateText.setText(dateInfo);
                } catch (Exception e) {
                }
                String price;
                // A missing price is shown as 0.
                if (AppUtils.isNotEmpty(carInfo.getCarPrice())) {
                    price = carInfo.getCarPrice();
                } else {
                    price = "0";
                }
                price = FileUtil.formatSize(Float.parseFloat(price));
                holder.priceText.setText(MessageFormat.format("{0}万", price));
                // Swipe is enabled per bind from swipeEnabled, which setSelectMode turns off while
                // selecting.
                holder.swipeLayout.setSwipeEnabled(swipeEnabled);
                holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                holder.splitLine.setVisibility(View.VISIBLE);
                holder.remarkSplitLine.setVisibility(View.GONE);
                if ("che300_operation".equals(carInfo.getCarSource_())) {
                    holder.selfCarIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selfCarIcon.setVisibility(View.GONE);
                }


                // Long-press delete exists only in record-count mode, and it does nothing while
                // swipe is off or while the checkbox is visible.
                if (recordCountVisible) {
                    holder.swipeLayout
                            .setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    if (!swipeEnabled) {
                                        return false;
                                    }
                                    CheckBox cbSelect = holder.contentView.findViewById(R.id.cb_select);
                                    if (cbSelect.getVisibility() == View.VISIBLE) {
                                        return false;
                                    }
                                    UiUtils.showOperationDialog(context,
                                            false, new FavoriteDeleteListener(holder));
                                    return true;
                                }
                            });
                }
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CheckBox cbSelect = (CheckBox) v.findViewById(R.id.cb_select);

                        // In select mode a tap toggles the checkbox, which in turn runs the change
                        // listener that updates selectedPositions.
                        if (cbSelect.getVisibility() == View.VISIBLE) {
                            if (cbSelect.isChecked()) {
                                cbSelect.setChecked(false);
                            } else {
                                cbSelect.setChecked(true);
                            }
                            return;
                        } else {
                            SwipeLayout swipe = holder.swipeLayout;
                            // A tap on an open swipe row only closes it; details open on the next
                            // tap.
                            if (swipe.getOpenStatus() == SwipeLayout.Status.Open) {
                                swipe.close(true);
                                return;
                            } else {
                                //判断车辆状态是否正常,非正常车源不具备可点击条件车源.
                                String carStatus = carInfo.getCarStatus();
                                // Only cars whose status is "1" can be opened; any other status
                                // ignores the tap.
                                if (!"1".equals(carStatus)) {
                                    return;
                                }
                            }
                        }

                        // Cars from the operation source that carry a detail URL open in the web
                        // view instead of the detail screen.
                        if ("che300_operation".equals(carInfo.getCarSource_()) && !AppUtils.isNullOrEmpty(carInfo.getCarDetailURL())) {
                            context.startActivity(new Intent(context, SimpleWebViewActivity.class)
                                    .putExtra("url", carInfo.getCarDetailURL()));
                            return;
                        }
                        // The detail screen receives a text label for the pinned state, not a
                        // boolean.
                        String odd = "未置顶";
                        if (carInfo.stick) {
                            odd = "已置顶";
                        }
                        Intent carDetailIntent = new Intent(context, CarDetailActivity.class);

                        carDetailIntent.putExtra("id", carInfo.getCarID());
                        carDetailIntent.putExtra("stick", odd);
                        // The "Judge" extra depends on which screen hosts the list; any other host
                        // sends no extra.
                        if (context instanceof NaviActivity) {
                            carDetailIntent.putExtra("Judge", "car_detail_from_car_frament");
                        } else if (context instanceof FilterCarListActivity) {
                            carDetailIntent.putExtra("Judge", sourceTag);
                        } else if (context instanceof SearchCarListActivity) {
                            carDetailIntent.putExtra("Judge", "car_detail_from_home_search_list");
                        }

                        context.startActivity(carDetailIntent);
                    }
                });
                // The delete button gets a listener only in record-count mode.
                if (recordCountVisible) {
                    View.OnClickListener onClickListener = new FavoriteDeleteListener(holder);
                    holder.deleteText.setOnClickListener(onClickListener);

                }
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        switch (viewType) {
            case TYPE_FOOTER:
                // The footer layout must match what ViewHolder looks up, and both are chosen by
                // recordCountVisible.
                if (recordCountVisible) {
                    view = inflater.inflate(R.layout.record_count, null);
                } else {
                    view = inflater.inflate(R.layout.list_footer_item, null);
                }

                // Views are inflated without a parent, so layout params are set by hand; the
                // footer is 35 dp tall.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(context, 35));
                lp.gravity = Gravity.CENTER;
                view.setLayoutParams(lp);
                break;
            case TYPE_HEADER:
                view = inflater.inflate(R.layout.car_list_header, null);
                break;
            case TYPE_EMPTY:
                view = inflater.inflate(R.layout.search_no, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The subscription listener is read when the empty row is created, so it must be
                // set before that row first appears.
                view.findViewById(R.id.tv_subscription_car).setOnClickListener(subscriptionClickListener);
                break;
            case TYPE_BOOKING:
                view = inflater.inflate(R.layout.item_booking_car_image, null);
                break;
            case TYPE_CAR:
                view = inflater.inflate(R.layout.favorite_item, null);
                break;
        }

        if (view != null) {
            return new ViewHolder(view, viewType);
        }

        // Any type not matched above is treated as a header view type and mapped back to its index
        // in headerViews.
        int index = toHeaderPosition(viewType);
        if (index >= 0 && index < headerViews.size()) {
            return new ViewHolder(headerViews.get(index), viewType);
        }

        // A type that matches nothing returns null.
        return null;
    }

    @Override
    public int getItemCount() {
        // Example: a top header, 2 header views, 10 cars and the footer give 1 + 2 + 10 + 1 = 14
        // rows.
        int size = carList.size();
        if (hasHeader) {
            size++;
        }
        if (showEmptyView) {
            size++;
        }
        size += headerViews.size();
        if (showFooter) {
            size++;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks follow the row order: top header, empty row, header views, footer, then the car
        // kinds.
        if (hasHeader && position == 0) {
            return TYPE_HEADER;
        }
        if (showEmptyView && position == 1) {
            return TYPE_EMPTY;
        }
        int headerViewsSize = headerViews.size();
        if (headerViewsSize > 0) {
            int tmp = hasHeader ? 1 : 0;
            if (showEmptyView) {
                tmp++;
            }
            // position - tmp is the header-view index; for example with a top header, position 2
            // maps to header view 1.
            if (position - tmp < headerViewsSize) {
                return toHeaderViewType(position - tmp);
            }
        }
        // The footer is always the last position when shown.
        if (showFooter && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        final CarInfo carInfo = getCarAt(position);
        // Both booking URLs must be non-empty; otherwise the item is shown as an ordinary car.
        if (AppUtils.isNotEmpty(carInfo.getBooking_buy_car_url()) && AppUtils.isNotEmpty(carInfo.getBooking_buy_car_image_url())) {
            return TYPE_BOOKING;
        }
        return TYPE_CAR;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id.
        return R.id.sl_favorite;
    }

    private int toHeaderViewType(int headerIndex) {
        // Header index 0 maps to type 0 and index 3 maps to -3.
        return headerIndex * HEADER_TYPE_SIGN;
    }

    /**
     * Like showHeader and setHasHeader, only flips the flag without notifying rows.
     */
    public void hideHeader() {
        hasHeader = false;
    }

    public void showHeader() {
        hasHeader = true;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        // Rebinds row 0, where the top header sits when hasHeader is true.
        notifyItemChanged(0);
    }

    public void setReachedEnd(boolean reachedEnd) {
        if (this.reachedEnd != reachedEnd) {
            this.reachedEnd = reachedEnd;
            // Only a real change rebinds the last row, which is the footer when it is shown.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setSelectionListener(BooleanListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public List<CarInfo> getCars() {
        return carList;
    }

    public void setMultiSelectEnabled(boolean multiSelectEnabled) {
        this.multiSelectEnabled = multiSelectEnabled;
    }

    public void setCountListener(IndexListener countListener) {
        this.countListener = countListener;
    }

    public void setSubscriptionClickListener(
            View.OnClickListener subscriptionClickListener) {
        this.subscriptionClickListener = subscriptionClickListener;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Holds the child views of one row; only the fields for its view type are set, and the rest
     * stay null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView countText;
        private ImageView loadingIcon;
        private TextView footerText;
        private ImageView favoriteIcon;
        private TextView carTitle;
        TextView infoText;
        private TextView priceText;
        private TextView vprText;
        private TextView evalPriceText;
        private TextView deleteText;
        private TextView dateText;
        TextView platformText;
        LinearLayout valueLayout;
        LinearLayout evalPriceLayout;
        private ImageView splitLine;
        private View remarkSplitLine;
        //购车
        private ImageView bookingImage;
        private LinearLayout titleLayout;
        private TextView lineText;
        public SwipeLayout swipeLayout;
        public CheckBox selectCheckBox;
        View spareView;
        private View contentView;
        ImageView selfCarIcon;
        ImageView videoTipIcon;

        public ViewHolder(View convertView, int viewType) {
            super(convertView);
            this.contentView = convertView;
            switch (viewType) {
                case TYPE_FOOTER:
                    // Reads the static record-count flag, which is why that flag cannot be an
                    // instance field.
                    if (recordCountVisible) {
                        countText = (TextView) contentView
                                .findViewById(com.caltevio.activity.R.id.tv_count);
                    } else {
                        loadingIcon = (ImageView) contentView
                                .findViewById(R.id.iv_loading);
                        footerText = (TextView) contentView
                                .findViewById(R.id.tv_footer);
                    }
                    break;
                case TYPE_EMPTY:
                    // Lookups for the empty row are guarded, so either field may be left null.
                    try {
                        titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_title);
                        lineText = (TextView) contentView
                                .findViewById(R.id.tv_line);
                    } catch (Exception e) {
                    }
                    break;
                case TYPE_BOOKING:
                    bookingImage = convertView.findViewById(R.id.iv_booking);
                    break;
                case TYPE_CAR:
                    selectCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select);
                    swipeLayout = (SwipeLayout) contentView
                            .findViewById(R.id.sl_favorite);
                    favoriteIcon = (ImageView) contentView
                            .findViewById(R.id.iv_favorite);
                    carTitle = contentView
                            .findViewById(com.caltevio.activity.R.id.tv_car);
                    infoText = (TextView) contentView
                            .findViewById(R.id.tv_info);
                    priceText = contentView
                            .findViewById(com.caltevio.activity.R.id.tv_price);
                    vprText = (TextView) contentView
                            .findViewById(R.id.tv_vpr);
                    evalPriceText = (TextView) contentView
                            .findViewById(R.id.tv_eval_price);
                    deleteText = (TextView) contentView
                            .findViewById(R.id.favorite_delete);
                    dateText = (TextView) contentView
                            .findViewById(R.id.date);
                    platformText = (TextView) contentView
                            .findViewById(R.id.tv_plat);
                    valueLayout = (LinearLayout) contentView
                            .findViewById(R.id.ll_value);
                    evalPriceLayout = (LinearLayout) contentView
                            .findViewById(R.id.ll_eval_price);
                    splitLine = (ImageView) contentView
                            .findViewById(R.id.split_line);
                    remarkSplitLine = contentView
                            .findViewById(R.id.view_remark_split_line);
                    selfCarIcon = contentView.findViewById(R.id.iv_self_car);
                    videoTipIcon = contentView.findViewById(R.id.iv_video_tip);
                    break;
            }
        }
    }

    /**
     * Shared by the delete button and the long-press dialog; it only acts on clicks from the view
     * with id favorite_delete.
     */
    class FavoriteDeleteListener implements View.OnClickListener {
        ViewHolder holder;

        public FavoriteDeleteListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.favorite_delete:
                    loadingDialog.showDialog();
                    // The position is read at click time and handed to messageHandler, which
                    // removes the car after the dialog is shown.
                    int position = holder.getAdapterPosition();
                    messageHandler.obtainMessage(MSG_DELETE, position)
                            .sendToTarget();
                    break;
                default:
                    break;
            }
        }
    }


}
