/*
 * Drives a sort menu through one click handler for three kinds of view: the lin_sort bar opens a
 * popup of options, the popup's ll_parent area closes it, and an option TextView applies a sort.
 * Opening sends message 25 to the handler. Choosing sends message 27 with a map holding the sort
 * field and its direction, for example priceSort to asc, and copies the option's label into
 * tvSort.
 */
package com.privetor.component;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.util.EventTracker;

import java.util.HashMap;
import java.util.Map;

public class SortMenuClickListener implements View.OnClickListener {

    private Activity activity;
    private Handler handler;
    /**
     * Replaced on every opening; the backdrop and option branches dismiss the popup opened last,
     * so they assume one has been shown.
     */
    private FullScreenPopupWindow popup;
    private TextView tvSort;
    private ImageView ivSort;

    public SortMenuClickListener(Activity activity, Handler handler, TextView tvSort, ImageView
            ivSort) {
        this.activity = activity;
        this.handler = handler;
        this.tvSort = tvSort;
        this.ivSort = ivSort;
    }

    /**
     * Runs from the dismiss listener, so the arrow points down again however the popup closes.
     */
    private void resetArrow() {
        ivSort.setImageResource(R.drawable.down_arrow);
    }

    /**
     * Registers this object as the option's click listener and turns the option orange with a
     * check mark when its label matches the current sort label, ignoring case; options missing
     * from the layout are skipped.
     */
    private void highlightOption(TextView tv, String current) {
        if (tv == null)
            return;

        tv.setOnClickListener(this);
        if (tv.getText().toString().equalsIgnoreCase(current)) {
            tv.setTextColor(0xFFFF6600);

            if (activity != null) {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources()
                        .getDrawable(R.drawable.vehicle_level_selected), null);
            }
        } else {
            // Views are freshly inflated for each opening, so no earlier mark needs clearing.
            tv.setTextColor(0xFF666666);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.caltevio.activity.R.id.lin_sort) {
            // Message 25 goes out first; the bar label then turns orange and its arrow points up
            // while the menu is open.
            handler.sendEmptyMessage(25);
            tvSort.setTextColor(0xFFFF6600);
            ivSort.setImageResource(R.drawable.up_arrow);

            View popupView = LayoutInflater.from(activity).inflate(R.layout.new_pop_sort, null);

            LinearLayout llParent = (LinearLayout) popupView.findViewById(R.id.ll_parent);
            llParent.setOnClickListener(this);

            // The label currently on the bar decides which option is highlighted.
            String current = tvSort.getText().toString();

            highlightOption((TextView) popupView.findViewById(com.caltevio.activity.R.id.tv_default), current);
            highlightOption((TextView) popupView.findViewById(R.id.tv_value), current);
            highlightOption((TextView) popupView.findViewById(R.id.tv_sort1), current);
            highlightOption((TextView) popupView.findViewById(R.id.tv_sort2), current);
            highlightOption((TextView) popupView.findViewById(R.id.tv_sort3), current);
            highlightOption((TextView) popupView.findViewById(R.id.tv_sort4), current);
            highlightOption((TextView) popupView.findViewById(R.id.tv_sort5), current);

            // Focusable and touchable outside, over a semi-transparent black backdrop.
            popup = new FullScreenPopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(new ColorDrawable(0x90000000));
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    resetArrow();
                }
            });

            // Shown anchored to the bar view that was clicked.
            popup.showAsDropDown(v);
        } else if (v.getId() == R.id.ll_parent) {
            popup.dismiss();
        } else {
            // Any other view reaching this branch is assumed to be a TextView; highlightOption is
            // where this class registers them.
            TextView tv = (TextView) v;
            tv.setTextColor(0xFFFF6600);
            ivSort.setImageResource(R.drawable.down_arrow);
            // Filled by the chosen option and sent even when no case matches; then it stays empty
            // and the popup stays open.
            Map<String, String> map = new HashMap<>();
            int id = v.getId();
            if (id == com.caltevio.activity.R.id.tv_default) {
                // 默认排序
                EventTracker.getInstance().trackSortFilter(String.valueOf(tv.getText()));
                tvSort.setText(tv.getText());
                popup.dismiss();
                // The default option sends one entry with an empty key and an empty value instead
                // of a sort field.
                map.put("", "");
            } else {
                // Each case logs the label with EventTracker, copies it to tvSort, closes the
                // popup and adds one field-to-direction pair; for example, tv_sort3 gives
                // priceSort to asc.
                switch (id) {
                    case R.id.tv_value:
                        // value由高到低
                        EventTracker.getInstance().trackSortFilter(String.valueOf(tv.getText()));
                        tvSort.setText(tv.getText());
                        popup.dismiss();
                        map.put("vprSort", "desc");
                        break;
                    case R.id.tv_sort1:
                        // 最新上架（降序）
                        EventTracker.getInstance().trackSortFilter(String.valueOf(tv.getText()));
                        tvSort.setText(tv.getText());
                        popup.dismiss();
                        map.put("postDateSort", "desc");
                        break;
                    case R.id.tv_sort2:
                        // 价格由高到低（降序）
                        EventTracker.getInstance().trackSortFilter(String.valueOf(tv.getText()));
                        tvSort.setText(tv.getText());
                        popup.dismiss();
                        map.put("priceSort", "desc");
                        break;
                    case R.id.tv_sort3:
                        // 价格由低到高（升序）
                        EventTracker.getInstance().trackSortFilter(String.valueOf(tv.getText()));
                        tvSort.setText(tv.getText());
                        popup.dismiss();
                        map.put("priceSort", "asc");
                        break;
                    case R.id.tv_sort4:
                        // 里程由低到高（升序）
                        EventTracker.getInstance().trackSortFilter(String.valueOf(tv.getText()));
                        tvSort.setText(tv.getText());
                        popup.dismiss();
                        map.put("mileSort", "asc");
                        break;
                    case R.id.tv_sort5:
                        // 车龄由低到高（降序）
                        EventTracker.getInstance().trackSortFilter(String.valueOf(tv.getText()));
                        tvSort.setText(tv.getText());
                        popup.dismiss();
                        map.put("regDateSort", "desc");
                        break;
                    default:
                        break;
                }
            }
            // Message 27 with the map is sent for every option click.
            handler.obtainMessage(27, map).sendToTarget();
        }
    }

}
