/*
 * Base for list screens with a view mode and an edit mode. Subclasses supply initViews and
 * renderItems and call initHistoryViews and initActionViews to find the list area and the
 * title-bar actions. showList and showEmptyView switch between the list and a no-record view that
 * a ViewStub inflates the first time it is needed. onChanged copies the adapter's all-selected
 * state into the select-all check box.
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

import com.privetor.component.BooleanListener;
import com.privetor.component.SelectableAdapter;
import java.util.List;

public abstract class BaseNoSelectAllActivity extends NoFragmentActivity implements BooleanListener {
    public abstract void initViews();

    protected abstract void renderItems(List<Integer> check);

    protected static final int MODE_VIEW = 0;
    protected static final int MODE_EDIT = 1;
    protected boolean isEditing = false;
    protected boolean isLoadingMore = false;
    protected static final int PAGE_SIZE = 20;

    public ListView listView;
    protected SelectableAdapter adapter;
    protected CheckBox selectAllCheckBox;
    protected LinearLayout countLayout;
    private RelativeLayout historyLayout;
    protected TextView countText;
    protected View confirmView;
    public TextView deleteText, extraActionText;
    protected ImageButton backButton;

    protected void initHistoryViews() {
        historyLayout = findViewById(R.id.ll_his);
        countLayout = findViewById(R.id.ll_count);
        countText = findViewById(com.caltevio.activity.R.id.tv_count);
    }

    protected void initActionViews() {
        // icon2 must be a TextView in these layouts. The delete text stays hidden until showList
        // shows it, and it, confirm and the extra action all send clicks to this activity.
        backButton = findViewById(com.caltevio.activity.R.id.icon1);
        deleteText = findViewById(com.caltevio.activity.R.id.icon2);
        deleteText.setText("删除");
        deleteText.setTextColor(getResources().getColor(R.color.text2));
        deleteText.setOnClickListener(this);
        deleteText.setVisibility(View.GONE);
        extraActionText = findViewById(R.id.icon3);
        extraActionText.setTextColor(getResources().getColor(R.color.text2));
        confirmView = findViewById(com.caltevio.activity.R.id.tv_confirm);
        confirmView.setOnClickListener(this);
        extraActionText.setOnClickListener(this);
    }


    protected void showList() {
        historyLayout.setVisibility(View.VISIBLE);
        deleteText.setVisibility(View.VISIBLE);
        View view = findViewById(com.caltevio.activity.R.id.rl_no_record);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    protected void showEmptyView() {
        historyLayout.setVisibility(View.GONE);
        deleteText.setVisibility(View.GONE);
        ViewStub typeStub = findViewById(com.caltevio.activity.R.id.vs_no_record);
        // A ViewStub is replaced by its layout once inflated, so later calls find null and do not
        // inflate again.
        if (typeStub != null) typeStub.inflate();
        View view = findViewById(com.caltevio.activity.R.id.rl_no_record);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onChanged(boolean check) {
        // selectAllCheckBox is not assigned in this class, so a subclass must set it before any
        // change is reported.
        selectAllCheckBox.setChecked(check);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every layout set through here must contain icon1, and its clicks go to this activity.
        super.setContentView(layoutResID);
        ((ImageButton) findViewById(com.caltevio.activity.R.id.icon1)).setOnClickListener(this);
    }


}
