/*
 * Drives a sort dropdown: clicking the sort tab inflates a menu, marks the option whose text
 * matches the current sort label, and shows it in a full-screen popup. Choosing an option updates
 * the label, dismisses the popup and posts message 27 to the Handler with a one-entry map of sort
 * field to direction. The performance option is a separate mode tracked by performanceSelected;
 * while it is on, the label shows the default text in the plain color and the dismiss handler
 * restyles the performance view instead of the sort tab.
 */
package com.privetor.component;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privetor.activity.FavoriteActivity;
import com.privetor.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 二手车排序弹窗组件
 */
public class SortPopup implements View.OnClickListener {

    private Activity activity;
    private Handler handler;
    /**
     * Created anew on each open of the menu; the ll_parent and option clicks dismiss whichever
     * instance was opened last.
     */
    private FullScreenPopupWindow sortPopup;
    private TextView sortText;
    private ImageView sortArrowImage;
    private TextView sortTitleText;
    /**
     * True after the tv_performance option is chosen and cleared by any other option; it decides
     * how resetSortState restyles the tabs and keeps the first menu option unmarked.
     */
    private boolean performanceSelected = false;

    public SortPopup(Activity activity, Handler handler, TextView sortText, ImageView sortArrowImage, TextView sortTitleText) {
        this.activity = activity;
        this.handler = handler;
        this.sortText = sortText;
        this.sortArrowImage = sortArrowImage;
        this.sortTitleText = sortTitleText;
    }

    /**
     * 重置排序状态（弹窗关闭时调用）
     */
    private void resetSortState() {
        // Runs from the popup's dismiss listener, so it also runs after an option click dismissed
        // it; by then performanceSelected already reflects the new choice.
        if (performanceSelected) {
            sortText.setTextColor(0xFF666666);
            if (activity instanceof FavoriteActivity) {
                sortText.setText(activity.getString(R.string.default_sort));
            } else {
                sortText.setText("最新发布");
            }
            // Looked up from the Activity's own layout, not the menu, so the Activity must contain
            // a view with this id.
            TextView performanceText = activity.findViewById(R.id.tv_performance);
            performanceText.setTextColor(0xFFFF6600);
            sortArrowImage.setImageResource(R.drawable.down_arrow_d);
        } else {
            sortArrowImage.setImageResource(R.drawable.down_arrow);
        }
    }

    /**
     * 设置排序选项样式：如果选项文字与当前排序文字匹配则标记为已选中
     */
    private void highlightSortOption(TextView sortOption, String sortText) {
        if (sortOption == null) return;
        // Registering here is what routes option clicks to the default branch of onClick.
        sortOption.setOnClickListener(this);
        // Case-insensitive text match against the tab label, e.g. a label equal to the first
        // option's text marks that option with the highlight color and a check icon on its right.
        if (sortOption.getText().toString().equalsIgnoreCase(sortText)) {
            sortOption.setTextColor(0xFFFF6600);
            if (activity != null) {
                Drawable checkIcon = activity.getResources().getDrawable(R.drawable.vehicle_level_selected);
                sortOption.setCompoundDrawablesWithIntrinsicBounds(null, null, checkIcon, null);
            }
        } else {
            sortOption.setTextColor(0xFF666666);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.caltevio.activity.R.id.lin_sort:
                // Message 25 is posted before the menu is built, with no payload.
                handler.sendEmptyMessage(25);
                sortText.setTextColor(0xFFFF6600);
                sortArrowImage.setImageResource(R.drawable.up_arrow);
                sortTitleText.setTextColor(0xFF666666);
                View sortMenu = LayoutInflater.from(activity).inflate(R.layout.pop_sort, null);
                LinearLayout sortContainer = (LinearLayout) sortMenu.findViewById(R.id.ll_parent);
                sortContainer.setOnClickListener(this);
                // 收藏页第一项显示为默认排序
                if (activity instanceof FavoriteActivity) {
                    TextView defaultItem = (TextView) sortMenu.findViewById(R.id.tv_sort1);
                    defaultItem.setText(activity.getString(R.string.default_sort));
                }
                String currentSort = sortText.getText().toString();
                highlightSortOption((TextView) sortMenu.findViewById(R.id.tv_sort1), currentSort);
                highlightSortOption((TextView) sortMenu.findViewById(R.id.tv_sort2), currentSort);
                highlightSortOption((TextView) sortMenu.findViewById(R.id.tv_sort3), currentSort);
                highlightSortOption((TextView) sortMenu.findViewById(R.id.tv_sort4), currentSort);
                highlightSortOption((TextView) sortMenu.findViewById(R.id.tv_sort5), currentSort);
                // In performance mode the label shows the default text, which matches the first
                // option, so that option's highlight and check icon from the calls above are
                // undone.
                if (performanceSelected) {
                    TextView defaultSort = (TextView) sortMenu.findViewById(R.id.tv_sort1);
                    if (defaultSort != null) {
                        defaultSort.setTextColor(0xFF666666);
                        defaultSort.setCompoundDrawables(null, null, null, null);
                    }
                }
                // Match-parent in both directions with a translucent background drawable; taps on
                // ll_parent close it.
                sortPopup = new FullScreenPopupWindow(sortMenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                sortPopup.setOutsideTouchable(true);
                sortPopup.setBackgroundDrawable(new ColorDrawable(0x90000000));
                sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        resetSortState();
                    }
                });
                sortPopup.showAsDropDown(v);
                break;
            case R.id.ll_parent:
                sortPopup.dismiss();
                break;
            default:
                // Any other id lands here, so the view must be a TextView; an id matched by none
                // of the inner cases still posts message 27 with an empty map.
                TextView clickedView = (TextView) v;
                clickedView.setTextColor(0xFFFF6600);
                sortArrowImage.setImageResource(R.drawable.down_arrow);
                Map<String, String> sortParams = new HashMap<>();
                // Reset before the switch so every choice but tv_performance leaves performance
                // mode off.
                performanceSelected = false;
                switch (v.getId()) {
                    case R.id.tv_sort1:
                        performanceSelected = false;
                        sortText.setText(clickedView.getText());
                        sortPopup.dismiss();
                        sortParams.put("postDateSort", "desc");
                        break;
                    case R.id.tv_sort2:
                        performanceSelected = false;
                        sortText.setText(clickedView.getText());
                        sortPopup.dismiss();
                        sortParams.put("priceSort", "desc");
                        break;
                    case R.id.tv_sort3:
                        performanceSelected = false;
                        sortText.setText(clickedView.getText());
                        sortPopup.dismiss();
                        sortParams.put("priceSort", "asc");
                        break;
                    case R.id.tv_sort4:
                        performanceSelected = false;
                        sortText.setText(clickedView.getText());
                        sortPopup.dismiss();
                        sortParams.put("mileSort", "asc");
                        break;
                    case R.id.tv_sort5:
                        performanceSelected = false;
                        sortText.setText(clickedView.getText());
                        sortPopup.dismiss();
                        sortParams.put("regDateSort", "desc");
                        break;
                    // Does not dismiss the popup here; it posts message 25 again, resets the sort
                    // label to the default text and asks for vprSort descending.
                    case R.id.tv_performance:
                        handler.sendEmptyMessage(25);
                        performanceSelected = true;
                        sortText.setTextColor(0xFF666666);
                        if (activity instanceof FavoriteActivity) {
                            sortText.setText(activity.getString(R.string.default_sort));
                        } else {
                            sortText.setText("最新发布");
                        }
                        clickedView.setTextColor(0xFFFF6600);
                        sortArrowImage.setImageResource(R.drawable.down_arrow_d);
                        sortParams.put("vprSort", "desc");
                        performanceSelected = true;
                        break;
                }
                // Posted once per option click with the map built above, e.g. tv_sort3 sends
                // {priceSort=asc}.
                handler.obtainMessage(27, sortParams).sendToTarget();
        }
    }
}
