/*
 * Static Android UI helpers: status-bar colouring and translucency, dialogs and popups, switching
 * a car list between a two-column card grid and a plain list, keyboard control, dip-to-pixel
 * conversion and screen and bar metrics. No mutable static state exists; what must persist is kept
 * on the views themselves as tags (the coloured status-bar view on the decor, the margin marker on
 * the first content child) and, for the list mode, in DataLoader under IS_CARD_VIEW_KEY.
 * setStatusBarColor adds or removes a top margin on the content through the tag, so repeated calls
 * never stack the status-bar height twice. Dialog helpers build and show a dialog and route clicks
 * back through the caller's listener or Handler.
 */
package com.privetor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;
import com.privetor.adapter.CarCardAdapter;
import com.privetor.adapter.CarListAdapter;
import com.privetor.adapter.CarListProvider;
import com.privetor.data.CarInfo;
import com.privetor.data.DataLoader;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UiUtils {


    /**
     * Both mode values are stored under IS_CARD_VIEW_KEY through DataLoader. switchListMode reads
     * the key with CARD_VIEW_VALUE as the default, so a first switch always goes to list mode.
     */
    private static final String CARD_VIEW_VALUE = "cardView";
    private static final String IS_CARD_VIEW_KEY = "isCardView";
    private static final String LIST_VIEW_VALUE = "listView";
    /**
     * Tag that lets addStatusBarView find and replace the view it added to the decor earlier, so
     * that only one coloured bar exists at a time.
     */
    private static final String STATUS_BAR_VIEW_TAG = "statusBarView";
    /**
     * Marker set on the first content child once its top margin includes the status-bar height.
     * addStatusBarMargin checks it before adding and removeStatusBarMargin checks it before
     * subtracting, so the two stay paired.
     */
    private static final String MARGIN_ADDED_TAG = "marginAdded";


    public static void setStatusBarBlack(Activity activity) {
        setStatusBarColor(activity, Color.BLACK);
    }

    /**
     * 设置状态栏颜色较暗默认的
     */
    public static void resetStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears the bits in 0x500 that setTransparentStatusBar sets and keeps every other
            // visibility flag, then restores the theme's dark primary colour. This undoes
            // setTransparentStatusBar on each API level it covers.
            int systemUiVisibility = decorView.getSystemUiVisibility();
            systemUiVisibility &= ~0x500;
            decorView.setSystemUiVisibility(systemUiVisibility);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    //设置屏幕透明度
    public static void setWindowAlpha(Activity activity, float f) {
        // The alpha applies to the whole window, content included. The attributes must be written
        // back with setAttributes for the change to take effect.
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = f;
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * 根据筛选条件显示当前的排序方式
     */
    public static void showSortLabel(Map<String, String> filter, TextView mTvSort, ImageView mImLowLabel) {
        // A null filter map throws here. Keys missing from the map come back null, which
        // AppUtils.isNotEmpty is expected to treat as empty.
        String vprSort = filter.get("vprSort");//性价比
        String postDateSort = filter.get("postDateSort");//最新发布
        String priceSort = filter.get("priceSort");//价格
        String mileSort = filter.get("mileSort");//里程
        String regDateSort = filter.get("regDateSort");// 注册时间

        // The orange colour and down arrow are applied whatever sort is chosen, including the
        // default label.
        mTvSort.setTextColor(Color.parseColor("#ff6600"));
        mImLowLabel.setImageResource(R.drawable.down_arrow);
        String text = "默认排序";
        // Keys are tested in a fixed priority order, and the first non-empty one wins. For
        // example, {priceSort: "asc", mileSort: "asc"} gives 价格最低, because price is checked before
        // mileage. Only priceSort reads its value ("desc" versus anything else); the other keys
        // count as set whatever they hold.
        if (AppUtils.isNotEmpty(postDateSort)) {
            text = "最新发布";
        } else if (AppUtils.isNotEmpty(priceSort)) {
            if (priceSort.equals("desc")) {
                text = "价格最高";
            } else {
                text = "价格最低";
            }
        } else if (AppUtils.isNotEmpty(mileSort)) {
            text = "里程最短";
        } else if (AppUtils.isNotEmpty(regDateSort)) {
            text = "车龄最短";
        } else if (AppUtils.isNotEmpty(vprSort)) {
            text = "性价比高";
        }
        mTvSort.setText(text);
    }

    /**
     * 在状态栏位置添加一个指定颜色的 StateBarView
     *
     * @param activity 当前 Activity
     * @param color    StateBarView 颜色
     */
    private static void addStatusBarView(Activity activity, int color) {
        // The bar view is added straight to the decor view, a FrameLayout, with TOP gravity, so it
        // draws over the window's top edge on KitKat, where the window colour cannot be set.
        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        //检查是否有创建 StateBarView
        View statusBarView = vp.findViewWithTag(STATUS_BAR_VIEW_TAG);
        // Removing any earlier tagged bar first means repeated colour changes replace the view
        // instead of piling up several bars.
        if (statusBarView != null) {
            vp.removeView(statusBarView);
        }
        statusBarView = new View(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getVisibleStatusBarHeight(activity));
        lp.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(lp);
        statusBarView.setBackgroundColor(color);
        statusBarView.setTag(STATUS_BAR_VIEW_TAG);
        vp.addView(statusBarView);
    }

    public static void setMarginLeft(View view, int left) {
        // The margin is changed only when the view's layout params support margins; otherwise the
        // call does nothing. requestLayout is needed because the params object is mutated in
        // place.
        if (view.getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) view.getLayoutParams()).leftMargin = left;
            view.requestLayout();
        }
    }

    public static void setMargins(View view, int leftMargin, int topMargin,
                                   int rightMargin, int bottomMargin) {
        if (view.getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) view.getLayoutParams()).setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            view.requestLayout();
        }
    }

    public static void setMarginRight(View view, int right) {
        if (view.getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) view.getLayoutParams()).rightMargin = right;
            view.requestLayout();
        }
    }

    public static void setStatusBarColor(Activity activity, int statusColor) {
        // Does nothing below KitKat. On Lollipop and later the window colour is used; on KitKat a
        // coloured view is drawn instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(statusColor);
            } else {
                addStatusBarView(activity, statusColor);
            }
            // Transparent means content should run under the bar, so any status-bar margin is
            // taken back out. Any other colour pushes the content down by the bar height. Both
            // helpers check the margin tag, so calling this repeatedly with opaque colours adds
            // the margin only once.
            if (statusColor == Color.TRANSPARENT) {
                removeStatusBarMargin(activity);
            } else {
                addStatusBarMargin(activity);
            }
        }
    }


    public static void shakeView(View v) {
        YoYo.with(Techniques.Shake).duration(1000).playOn(v);
    }

    public static void showCallDialog(Activity activity) {
        // Skips the dialog while the activity is finishing, because showing a window for a dying
        // activity fails.
        if (!activity.isFinishing()) {
            new DialogBuilder(activity).setMessage(MessageFormat.format("确定拨打:{0}吗？\n(在拨号界面直接拨号即可)", DataLoader.getTel()))
                    .setTitle("联系我们").setSureListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call. The catch covers devices with no activity that handles the
                    // intent.
                    Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + DataLoader.getTel()));
                    try {
                        activity.startActivity(phone);
                    } catch (Exception e) {
                        ToastUtils.showToastText(activity, "未找到系统拨号页面");
                    }
                }
            }).create().show();
        }
    }

    /**
     * 显示删除和编辑的对话框
     */
    public static void showOperationDialog(Context context, boolean needEdit, final View.OnClickListener onClickListener) {

        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.list_item_op_dialog);
        TextView editTv = (TextView) dialog.findViewById(R.id.tv_edit);
        TextView deleteTv = (TextView) dialog.findViewById(com.caltevio.activity.R.id.tv_delete);
        // Both rows pass the clicked view to the same listener, so the caller tells edit from
        // delete by the view's id. The listener runs before the dialog is dismissed.
        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
                dialog.dismiss();
            }
        });
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
                dialog.dismiss();
            }
        });
        // Hiding with GONE removes the edit row from layout, leaving delete as the only choice.
        if (!needEdit) {
            editTv.setVisibility(View.GONE);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void showPopupBelow(final PopupWindow popupWindow, final View anchor) {
        // The show strategy depends on the exact API level. Before N the platform drop-down is
        // used. On N itself the popup is placed at absolute screen coordinates below the anchor.
        // Later levels also size the popup by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(anchor);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {//7.0
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight());
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // Screen y of the anchor's bottom edge, which is the popup's top.
            final int anchorLoc = location[1] + anchor.getHeight();
            Rect screenSize = new Rect();
            anchor.getRootView().getWindowVisibleDisplayFrame(screenSize);
            int statusHeight = UiUtils.getStatusBarHeight(anchor.getContext());
            // The height fills from the anchor down to the bottom of the visible frame; the
            // status-bar height is added back because the frame's top is subtracted. For example,
            // a frame of top 72 and bottom 1920, a status bar of 72 and an anchor bottom of 300
            // give 1920 - 72 + 72 - 300 = 1620 px.
            popupWindow.setHeight(screenSize.bottom - screenSize.top + statusHeight - anchorLoc);
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, anchorLoc);
            // The listener stays on the root view's observer and redoes the size on every later
            // global layout. When the soft keyboard opens, the visible frame's bottom moves up and
            // the popup shrinks to end above it.
            anchor.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    anchor.getRootView().getWindowVisibleDisplayFrame(rect);
                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    int keypadHeight = rect.bottom - rect.top + UiUtils.getStatusBarHeight(anchor.getContext());
                    popupWindow.setHeight(keypadHeight - anchorLoc);
                    // The width is reset to the visible frame's width on each pass, and the y
                    // position stays fixed at the anchor's bottom.
                    popupWindow.update(0, anchorLoc, rect.right - rect.left, keypadHeight - anchorLoc);
                }
            });
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public interface ConfirmListener {
        public void onConfirm();

        public void onCancel();
    }

    public static void showConfirmDialog(String leftText, String rightText, boolean hideCancel, String titleText, String contentText, Context context, final ConfirmListener confirmListener) {

        // leftText fills the title view, rightText the content view, contentText the confirm
        // button and titleText the cancel button. Each keeps its layout text when the argument is
        // empty or blank.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog1);
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_layout, null);
        TextView tvTitle = (TextView) dialogView.findViewById(com.branerio.imlib.R.id.tv_title);
        if (AppUtils.isNotEmpty(leftText)) {
            tvTitle.setText(leftText);
        }
        TextView tvContent = (TextView) dialogView.findViewById(com.caltevio.activity.R.id.tv_config);
        if (AppUtils.isNotEmpty(rightText)) {
            tvContent.setText(rightText);
        }
        TextView tvSure = (TextView) dialogView.findViewById(com.caltevio.activity.R.id.tv_yes);
        if (!AppUtils.isBlank(contentText)) {
            tvSure.setText(contentText);
        }
        if (!AppUtils.isBlank(titleText)) {
            TextView tvCancel = (TextView) dialogView.findViewById(com.branerio.imlib.R.id.tv_cancel);
            tvCancel.setText(titleText);
        }
        // Hiding the cancel view only stops it from being tapped. The dialog can still be closed
        // with back or an outside tap without either callback firing.
        if (hideCancel) {
            dialogView.findViewById(com.branerio.imlib.R.id.tv_cancel).setVisibility(View.GONE);
        }
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Click listeners are attached after show on views the dialog already holds. Each
        // dismisses first and then calls back, so a callback that opens a new dialog does not
        // stack it under this one.
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirmListener.onConfirm();
            }
        });
        dialogView.findViewById(com.branerio.imlib.R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirmListener.onCancel();
            }
        });
    }

    public static void showConfirmDialogFull(String leftText, boolean forbidCancel, String rightText, boolean hideCancel, String titleText, String contentText, Context context, final ConfirmListener confirmListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog1);
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_layout, null);
        TextView tvTitle = (TextView) dialogView.findViewById(com.branerio.imlib.R.id.tv_title);
        if (AppUtils.isNotEmpty(leftText)) {
            tvTitle.setText(leftText);
        }
        TextView tvContent = (TextView) dialogView.findViewById(com.caltevio.activity.R.id.tv_config);
        if (AppUtils.isNotEmpty(rightText)) {
            tvContent.setText(rightText);
        }
        TextView tvSure = (TextView) dialogView.findViewById(com.caltevio.activity.R.id.tv_yes);
        if (!AppUtils.isBlank(contentText)) {
            tvSure.setText(contentText);
        }
        if (!AppUtils.isBlank(titleText)) {
            TextView tvCancel = (TextView) dialogView.findViewById(com.branerio.imlib.R.id.tv_cancel);
            tvCancel.setText(titleText);
        }
        if (hideCancel) {
            dialogView.findViewById(com.branerio.imlib.R.id.tv_cancel).setVisibility(View.GONE);
        }
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // With forbidCancel set, back and outside taps no longer close the dialog. Combined with
        // hideCancel, the confirm button becomes the only way out.
        if (forbidCancel) {
            dialog.setCancelable(false);
        }
        dialog.show();
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirmListener.onConfirm();
            }
        });
        dialogView.findViewById(com.branerio.imlib.R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirmListener.onCancel();
            }
        });

    }


    public static void setLightStatusBar(Activity activity, Boolean dark) {
        // The light-status-bar flag exists only from API 23, so earlier levels return without
        // change. A null dark throws when it is unboxed at the if.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // Setting the light flag makes the platform draw dark status-bar icons; clearing it
        // restores light icons. Other visibility bits are kept.
        if (dark) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        decorView.setSystemUiVisibility(systemUiVisibility);
    }

    public static void setTransparentStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int systemUiVisibility = decorView.getSystemUiVisibility();
            // Adds the bits in 0x500 on top of the existing visibility flags and makes the bar
            // colour transparent. isStatusBarTranslucent tests the same bits and resetStatusBar
            // clears them.
            systemUiVisibility |= 0x500;
            decorView.setSystemUiVisibility(systemUiVisibility);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * 过滤CarList里面已经有了的数据
     */
    public static void filterNewCars(RecyclerView mRecyclerView, List<CarInfo> filteredCars) {
        // A null or empty list returns before the adapter is touched.
        if (filteredCars == null || filteredCars.size() == 0) {
            return;
        }
        // The RecyclerView's adapter must implement CarListProvider; any other adapter throws
        // ClassCastException.
        CarListProvider adapter = (CarListProvider) mRecyclerView
                .getAdapter();
        Iterator<CarInfo> it = filteredCars.iterator();
        // The caller's list is changed in place: cars the adapter already holds are removed
        // through the iterator, since removing from the list directly during iteration would
        // throw. Matching uses CarInfo equality through contains, which is a linear scan for each
        // incoming car.
        while (it.hasNext()) {
            CarInfo next = it.next();
            if (adapter.getCars().contains(next)) {
                it.remove();
            }
        }
        // Only the cars that survive the filter are appended, so repeated page loads do not
        // duplicate rows.
        adapter.addCars(filteredCars);
    }


    private static void addStatusBarMargin(Activity activity) {
        final ViewGroup top = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
        // The first child of the content frame is the activity's root layout. Its params are cast
        // to FrameLayout.LayoutParams because android.R.id.content is a frame.
        View mainContent = top.getChildAt(0);
        Object tag = mainContent.getTag();
        if (!(MARGIN_ADDED_TAG.equals(tag))) {
            FrameLayout.LayoutParams mlp = (FrameLayout.LayoutParams) mainContent.getLayoutParams();
            // The margin is added to whatever top margin the layout already had, not set outright,
            // so the removal below can subtract the same height back.
            mlp.topMargin += getVisibleStatusBarHeight(activity);
            mainContent.setLayoutParams(mlp);
            mainContent.setTag(MARGIN_ADDED_TAG);
        }
    }

    /**
     * 改变列表的模式的方法
     *
     * @param loader             用于存储列表模式
     * @param mChangeMode        显示模式图标
     * @param mListRecyclerView  显示内容的RecyclerView
     * @param mImplicitListeners 接收列表更新消息的 Handler
     */
    public static void switchListMode(final Activity activity, final DataLoader loader, final ImageView mChangeMode, final RecyclerView mListRecyclerView, final Handler mImplicitListeners) {
        // The fade-out and the 200 ms post delay match, so the adapter swap happens after the list
        // has left the screen and before the fade-in.
        YoYo.with(Techniques.FadeOutLeft).duration(200).playOn(mListRecyclerView);//列表渐渐消失的动画
        mImplicitListeners.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The old cars must be read before showListMode or showCardMode installs a new
                // empty adapter, since the swap throws the old adapter's data away.
                List<CarInfo> oldCars = ((CarListProvider) mListRecyclerView.getAdapter()).getCars();//原有的车辆信息
                String isCarCard = loader.load(activity, IS_CARD_VIEW_KEY, CARD_VIEW_VALUE);

                // The stored value picks the opposite mode, and the new mode is saved straight
                // away, so the next call toggles back. An unknown stored value changes nothing but
                // still sends the update message and replays the fade-in.
                switch (isCarCard) {
                    case CARD_VIEW_VALUE://第一种情况就是切换成列表模式
                        UiUtils.showListMode(activity, mChangeMode, mListRecyclerView);//显示成列表模式
                        loader.save(activity, IS_CARD_VIEW_KEY, LIST_VIEW_VALUE);
                        break;
                    case LIST_VIEW_VALUE://第二种情况就是切换成卡片模式
                        UiUtils.showCardMode(activity, mChangeMode, mListRecyclerView);
                        loader.save(activity, IS_CARD_VIEW_KEY, CARD_VIEW_VALUE);
                        break;
                    default:
                        break;
                }
                // The old car list travels to the handler as the message object so the new adapter
                // can be refilled there. The handler must be bound to the main thread because the
                // runnable touches views.
                mImplicitListeners.obtainMessage(26, oldCars).sendToTarget();//列表内容更新
                YoYo.with(Techniques.FadeInLeft).duration(200).playOn(mListRecyclerView);//列表渐渐出现的动画
            }
        }, 200);
    }

    /**
     * 显示卡片模式
     *
     * @param showStateIcon     自己用于点击切换列表模式的图标
     * @param showStateRecycler 展示数据的主要View
     */
    public static void showCardMode(Activity activity, ImageView showStateIcon, RecyclerView showStateRecycler) {
        showStateIcon.setImageDrawable(activity.getResources().getDrawable(
                R.drawable.table_list));
        // Two columns with a 15 dp left padding. At a density of 3.0 that is 45 px, and list mode
        // resets it to 0.
        showStateRecycler.setLayoutManager(new GridLayoutManager(activity, 2));
        showStateRecycler.setAdapter(new CarCardAdapter(activity));
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        showStateRecycler.setPadding((int) (15 * dm.density), 0, 0, 0);//设置边距
    }

    /**
     * 显示普通模式
     *
     * @param showStateIcon     自己用于点击切换列表模式的图标
     * @param showStateRecycler 展示数据的主要View
     */
    private static void showListMode(Context context, ImageView showStateIcon, RecyclerView showStateRecycler) {//显示普通模式
        showStateIcon.setImageDrawable(context
                .getResources().getDrawable(
                        R.drawable.collection_list));
        showStateRecycler.setLayoutManager(new LinearLayoutManager(context));
        // A new adapter is created on each switch, and it starts empty until the handler message
        // refills it.
        showStateRecycler.setAdapter(new CarListAdapter(context));
        showStateRecycler.setPadding(0, 0, 0, 0);
    }

    /**
     * 清空列表数据
     */
    public static void clearAdapter(RecyclerView mListRecyclerView) {
        ((CarListProvider) mListRecyclerView
                .getAdapter()).clear();
    }


    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The context must be an Activity or the cast throws. Nothing happens when no view has
            // focus, because there is no window token to pass.
            Activity a = (Activity) context;
            if (a.getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void disableButton(View yes) {
        yes.setBackgroundResource(R.drawable.button_defalt);
        // Besides the grey background, the view stops taking clicks; setButtonGray changes only
        // the background.
        yes.setClickable(false);
    }

    public static float dipToPxFloat(Context context, float dipValue) {
        // This version keeps the fraction, for drawing code that works in floats.
        return dipValue
                * getDisplayMetrics(context).density;
    }

    /*
     dp转成px
     */
    public static int dipToPx(Context context, float dipValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values. For example,
        // 10 dp at a density of 2.75 is 27.5 + 0.5 = 28.0, which gives 28 px. A negative input
        // such as -10 gives -27.5 + 0.5 = -27, because the cast truncates toward zero.
        return (int) (dipValue
                * getDisplayMetrics(context).density + 0.5f);
    }

    public static void enableButton(View yes) {
        yes.setBackgroundResource(R.drawable.button_can);
        // Restores both the active background and clickability that disableButton removed.
        yes.setClickable(true);
    }

    /**
     * 获取显示区域宽高等信息
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // If the window service is not available, the NullPointerException is swallowed and the
        // empty metrics are returned, so density, width and height read as zero and dipToPx
        // returns 0.
        DisplayMetrics dm = new DisplayMetrics();
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
        } catch (NullPointerException ignore) {

        }
        return dm;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * 获取ListView上该position的view，position不在可见范围内时由adapter重新创建
     */
    public static View getListItemView(int position, ListView view) {
        // For example, with first visible position 10 and 5 children, the visible range is 10 to
        // 14. Position 12 returns child 2. Position 20 asks the adapter for a fresh view with no
        // convertView, which is detached from the list, so changes to it never appear on screen.
        int firstPosition = view.getFirstVisiblePosition();
        int lastPosition = firstPosition + view.getChildCount() - 1;
        View targetView;
        if (position < firstPosition || position > lastPosition) {
            targetView = view.getAdapter().getView(
                    position, null, view);
        } else {
            targetView = view.getChildAt(position
                    - firstPosition);
        }
        return targetView;
    }

    private static String getQemuMainKeysProperty() {
        String property = null;
        // Reads a hidden system property by reflection. Below KitKat, or on any failure, null is
        // returned, and hasNavigationBar then keeps the resource value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method getProperty = systemPropertiesClass.getDeclaredMethod("get",
                        new Class[]{String.class});
                getProperty.setAccessible(true);
                property = (String) getProperty.invoke(null,
                        new Object[]{"qemu.hw.mainkeys"});
            } catch (Throwable ignored) {
            }
        }
        return property;
    }

    public static int getNavigationBarHeight(Context context) {
        int navBarHeight = 0;
        // Returns 0 when no navigation bar is reported or the platform has no
        // navigation_bar_height dimen.
        if (hasNavigationBar(context)) {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navBarHeight = res.getDimensionPixelSize(resourceId);
            }
        }
        return navBarHeight;
    }


    public static SpannableString buildColoredText(String text, int color, int textSize) {
        // The colour spans the whole text. A size above 0 is applied in dip (the true flag), and 0
        // or a negative size keeps the TextView's own size.
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (textSize > 0) {
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textSize, true);
            spannableString.setSpan(absoluteSizeSpan, 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static int getVisibleStatusBarHeight(Activity activity) {
        Rect rect = new Rect();
        Window window = activity.getWindow();
        // The visible frame's top equals the height of a status bar that is currently shown. It is
        // 0 when content is laid out under the bar, so the platform dimension is used then.
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        if (statusBarHeight <= 0) {
            statusBarHeight = getStatusBarHeight(activity);
        }
        return statusBarHeight;
    }


    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Relies on the platform status_bar_height dimen existing; getDimensionPixelSize throws
        // when the identifier lookup returns 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public interface SizeCallback {
        void onWidthMeasured(float width);
    }

    public static void postViewWidth(final View view, final SizeCallback callback) {
        // The width is read when the posted runnable runs, not at call time, so a view laid out in
        // the meantime reports its measured width. A view that never gets laid out reports 0.
        view.post(() -> callback.onWidthMeasured(view.getWidth()));
    }


    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // The platform's config flag decides first. The property read below can override it either
        // way: "1" forces no bar and "0" forces a bar, while null or any other value keeps the
        // config flag.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            hasNavigationBar = rs.getBoolean(id);
            String sNavBarOverride = getQemuMainKeysProperty();
            if ("1".equals(sNavBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNavigationBar = true;
            }
        } else {
            // Without the config resource, a device with no permanent menu key is assumed to show
            // a navigation bar.
            ViewConfiguration configuration = ViewConfiguration.get(context);
            hasNavigationBar = !configuration.hasPermanentMenuKey();
        }
        return hasNavigationBar;
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Unlike hideKeyboard(Context), this needs no Activity and no focused view; the given
            // view's window token is enough.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isStatusBarTranslucent(Activity activity) {
        if (activity == null) {
            return false;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent means the bits set by setTransparentStatusBar are present or the bar
            // colour is fully transparent (0). On KitKat the translucent-status window flag is
            // checked instead.
            return (window.getDecorView().getSystemUiVisibility() & 0x500) > 0
                    || window.getStatusBarColor() == 0;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) > 0;
        }
        return false;
    }

    public static void focusAndShowKeyboard(EditText mEtInput) {
        // Focus has to be taken before showSoftInput, since the input method shows only for a
        // focused view. The cursor is then moved to the end of the current text.
        mEtInput.setFocusable(true);
        mEtInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mEtInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEtInput, InputMethodManager.SHOW_FORCED);
        mEtInput.setSelection(mEtInput.getText().length());
    }

    private static void removeStatusBarMargin(Activity activity) {
        ViewGroup top = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
        View mainContent = top.getChildAt(0);
        Object tag = mainContent.getTag();
        // Subtracts only when the marker is present, then clears it, so a second call does nothing
        // and a later addStatusBarMargin can add the margin again. The height is read again here,
        // so it matches what was added only if the bar height has not changed.
        if (MARGIN_ADDED_TAG.equals(tag)) {
            FrameLayout.LayoutParams mlp = (FrameLayout.LayoutParams) mainContent.getLayoutParams();
            mlp.topMargin -= getVisibleStatusBarHeight(activity);
            mainContent.setLayoutParams(mlp);
            mainContent.setTag(null);
        }
    }

    /** Greys a button without changing whether it takes clicks. */
    public static void setButtonGray(View button) {
        button.setBackgroundResource(R.drawable.button_defalt);
    }

    /** Shows a button in the active colour without changing whether it takes clicks. */
    public static void setButtonBlue(View button) {
        button.setBackgroundResource(R.drawable.button_can);
    }

    /** Hides the soft keyboard shown for the window the view belongs to. */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** A toast that shows the given view. */
    public static void showToast(Context context, View view) {
        android.widget.Toast toast = new android.widget.Toast(context);
        toast.setView(view);
        toast.setDuration(android.widget.Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * A sheet of choices over the bottom of the screen with a cancel row. A choice sends the handler
     * message 16 with the chosen text; cancel (or a tap outside) sends message 16 with no object.
     */
    public static PopupWindow showActionSheet(Activity activity, List<String> values, final Handler handler) {
        android.widget.LinearLayout sheet = new android.widget.LinearLayout(activity);
        sheet.setOrientation(android.widget.LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        // One-element array so the click listeners and the dismiss listener can share a mutable
        // flag. A row click sets it, and the later dismiss then sends nothing more.
        final boolean[] chosen = {false};
        final PopupWindow popup = new PopupWindow(sheet, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int rowHeight = dipToPx(activity, 48);
        // The loop runs one step past the list. The extra step has a null value and builds the
        // cancel row, so an empty list still gives a sheet with only cancel.
        for (int i = 0; i <= values.size(); i++) {
            final String value = i < values.size() ? values.get(i) : null;
            TextView row = new TextView(activity);
            row.setText(value != null ? value : "取消");
            row.setGravity(Gravity.CENTER);
            row.setTextColor(value != null ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            // A row click only sends the message; it does not dismiss the popup. The caller has to
            // dismiss it, for example through the returned PopupWindow or in its handler.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chosen[0] = true;
                    handler.obtainMessage(16, value).sendToTarget();
                }
            });
            sheet.addView(row, new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!chosen[0]) {
                    chosen[0] = true;
                    handler.obtainMessage(16, null).sendToTarget();
                }
            }
        });
        // The popup is focusable (the true passed above) and is anchored to the decor view at the
        // bottom, full width, with each row 48 dp high.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return popup;
    }
}
