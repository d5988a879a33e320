/*
 * Sets up a subclass's screen in a fixed order: the layout from getLayoutId(), then the initData()
 * and initListeners() hooks. It also makes the title bar's icon1 close the activity.
 */
package com.privetor.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;

public abstract class NewBaseActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutResId = getLayoutId();
        // A zero or negative id skips setContentView, so the subclass must set its own content;
        // both hooks still run.
        if(layoutResId > 0){
            setContentView(layoutResId);
        }
        initData();
        initListeners();
    }

    @LayoutRes protected abstract int getLayoutId();

    protected void initData(){};

    public void initListeners(){};

    @Override protected void configureTitleBar(String title, int left, int right, int bottomResId) {
        super.configureTitleBar(title, left, right, bottomResId);
        // Runs after the base title bar setup and quietly skips layouts that have no icon1 view.
        View icon1 = findViewById(com.caltevio.activity.R.id.icon1);
        if (icon1 != null) {
            icon1.setOnClickListener(v -> finish());
        }
    }
}
