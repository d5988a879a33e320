/*
 * Routes a list row click three ways: in selection mode (row checkbox visible) it toggles the
 * checkbox; otherwise it closes the row's SwipeLayout if it is open, and only a click on a closed
 * row reaches onRowClick.
 */
package com.privetor.component;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.privetor.activity.R;
import com.privetor.component.swipe.SwipeLayout;

public abstract class SelectableItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row view must contain cb_select and a SwipeLayout tagged "sl", or the casts and
        // calls here fail.
        final CheckBox cbSelect = (CheckBox) view.findViewById(R.id.cb_select);
        if (cbSelect.getVisibility() == View.VISIBLE) {
            if (cbSelect.isChecked()) {
                cbSelect.setChecked(false);
            } else {
                cbSelect.setChecked(true);
            }
        }else {
            SwipeLayout sl_item = (SwipeLayout) view.findViewWithTag("sl");
            //获取sl_item的开关状态
            SwipeLayout.Status openStatus = sl_item.getOpenStatus();
            if (openStatus == SwipeLayout.Status.Open) {
                //如果当前的是打开的  那么则关闭动画
                sl_item.close(true);
            } else {
                onRowClick(position);
            }
        }
    }

    public abstract void onRowClick(int position);
}
