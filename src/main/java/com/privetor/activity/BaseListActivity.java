/*
 * Base screen for a list whose rows can be selected and deleted in bulk. Subclasses set the
 * layout, call bindEditViews and initCountViews, assign the adapter and list view, and implement
 * deleteItems and onItemsDeleted. A single onClick handles the back, delete/cancel, select-all and
 * confirm taps, and the editing flag decides whether the top-right button enters or leaves edit
 * mode. showList and showNoRecord swap between the list and an empty placeholder.
 */
package com.privetor.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.component.EditModeListener;
import com.privetor.component.SelectableAdapter;
import com.privetor.util.UiUtils;
import java.util.List;

/**
 * @desc 具有删除功能的列表
 */
public abstract class BaseListActivity extends NoFragmentActivity implements EditModeListener {

    /**
     * Supplies selection state and edit-mode switching; entering edit mode does nothing while it
     * is null.
     */
    protected SelectableAdapter adapter;
    
    // 删除按钮区域
    protected TextView deleteButton;
    /**
     * Row holding the select-all checkbox; visible only while editing.
     */
    protected View selectAllLayout;
    protected CheckBox selectAllBox;
    /**
     * Confirm control that deletes the selected rows; visible only in edit mode.
     */
    protected View confirmView;
    
    // 列表和无记录的显示切换，以及数量显示
    private RelativeLayout historyLayout;
    protected LinearLayout countLayout;
    protected TextView countView;
    /**
     * Used by setAllSelected to reach each row's checkbox; the subclass assigns it.
     */
    protected ListView listView;
    
    /**
     * True from entering edit mode until confirming or exiting; decides what the top-right button
     * does.
     */
    protected boolean editing = false;
    protected static final int STATE_EDITING = 1;
    protected static final int STATE_NORMAL = 0;

    @Override
    public void setContentView(int layoutResID) {
        // The back button is wired after inflation because findViewById finds nothing before
        // content is set; every layout used here needs icon1.
        super.setContentView(layoutResID);
        ((ImageButton) findViewById(com.caltevio.activity.R.id.icon1)).setOnClickListener(this);
    }

    /**
     * 绑定编辑模式相关的视图
     */
    protected void bindEditViews() {
        // The title bar's second icon is reused as the delete/cancel toggle and starts hidden
        // until showList. Call after setContentView.
        deleteButton = (TextView) findViewById(com.caltevio.activity.R.id.icon2);
        deleteButton.setText("删除");
        deleteButton.setTextColor(getResources().getColor(R.color.white));
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);
        selectAllLayout = findViewById(R.id.ll_selectAll);
        selectAllLayout.setOnClickListener(this);
        selectAllBox = (CheckBox) selectAllLayout.findViewById(R.id.cb_selectAll);
        selectAllBox.setOnClickListener(this);
        confirmView = findViewById(com.caltevio.activity.R.id.tv_confirm);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The box has already toggled when the click arrives, so its inverse is passed: box
            // now checked gives setAllSelected(false), which checks every enabled row and leaves
            // the box checked.
            case R.id.cb_selectAll:
                boolean checked = selectAllBox.isChecked();
                setAllSelected(!checked);
                break;
            case com.caltevio.activity.R.id.icon1:// 返回按钮
                finish();
                break;
            case com.caltevio.activity.R.id.icon2:// 删除
                if (editing) {// 取消
                    exitEditMode();
                } else {// 进入编辑
                    if (adapter == null) {
                        return;
                    }
                    // The adapter is prepared before edit mode is switched on, then the select-all
                    // row and confirm button appear and the label becomes cancel.
                    adapter.prepareEditMode();
                    adapter.setEditMode(true);
                    editing = true;
                    selectAllLayout.setVisibility(View.VISIBLE);
                    confirmView.setVisibility(View.VISIBLE);
                    deleteButton.setText("取消");
                }
                break;
            case R.id.ll_selectAll:
                // A tap on the row outside the box toggles from the current state: box unchecked
                // gives setAllSelected(false), checking every enabled row and the box.
                setAllSelected(selectAllBox.isChecked());
                break;
            case com.caltevio.activity.R.id.tv_confirm:
                List<Integer> list = adapter.getSelectedPositions();
                // With nothing selected, edit mode stays on and only a hint is shown.
                if (list == null || list.size() == 0) {
                    showToast("请选择至少一项删除");
                    return;
                }
                // The subclass deletes first, then the same reset as exitEditMode runs, and
                // onItemsDeleted is called last so it sees normal mode.
                deleteItems(list);
                adapter.setEditMode(false);
                editing = false;
                selectAllBox.setChecked(false);
                selectAllLayout.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                deleteButton.setText("删除");
                onItemsDeleted();
            default:
                break;
        }
    }

    /**
     * reverse true clears every enabled row's checkbox and the select-all box; false checks them.
     * Disabled positions are skipped.
     */
    private void setAllSelected(boolean reverse) {
        int count = adapter.getCount();
        int index;
        for (index = 0; index < count; ) {
            if (adapter.isEnabled(index))
                ((CheckBox) UiUtils.getListItemView(index, listView)
                        .findViewById(R.id.cb_select))
                        .setChecked(!reverse);
            index++;
        }
        if (reverse)
            selectAllBox.setChecked(false);
        else
            selectAllBox.setChecked(true);
    }

    // 删除item
    protected abstract void deleteItems(List<Integer> list);

    // item删除后的回调
    public abstract void onItemsDeleted();
    
    // 退出编辑模式
    protected void exitEditMode() {
        // Leaves edit mode without deleting; the select-all box is cleared so the next entry
        // starts unchecked.
        adapter.setEditMode(false);
        editing = false;
        selectAllBox.setChecked(false);
        selectAllLayout.setVisibility(View.GONE);
        confirmView.setVisibility(View.GONE);
        deleteButton.setText("删除");
    }
    
    @Override
    public void setSelectAll(boolean isAllSelect) {
        // Lets the adapter side keep the select-all box in step with row selection.
        selectAllBox.setChecked(isAllSelect);
    }
    
    protected void initCountViews() {
        // Must run before showList or showNoRecord, which use historyLayout.
        historyLayout = (RelativeLayout) findViewById(R.id.ll_his);
        countLayout = (LinearLayout) findViewById(R.id.ll_count);
        countView = (TextView) findViewById(com.caltevio.activity.R.id.tv_count);
    }

    protected void showList() {
        this.historyLayout.setVisibility(View.VISIBLE);
        // Needs bindEditViews to have run; the delete button appears only when there are rows.
        this.deleteButton.setVisibility(View.VISIBLE);
        View nr = findViewById(com.caltevio.activity.R.id.rl_no_record);
        if (nr != null)
            nr.setVisibility(View.GONE);
    }

    protected void showNoRecord() {
        this.historyLayout.setVisibility(View.GONE);
        this.deleteButton.setVisibility(View.GONE);
        // The stub exists only until its first inflate, after which this lookup gives null, so the
        // placeholder is inflated once and later calls just show it.
        ViewStub vs = (ViewStub) findViewById(R.id.vs_no_record);
        if (vs != null)
            vs.inflate();
        View nr = findViewById(com.caltevio.activity.R.id.rl_no_record);
        if (nr != null)
            nr.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops any half-made selection.
        if (editing)
            exitEditMode();

    }
}
