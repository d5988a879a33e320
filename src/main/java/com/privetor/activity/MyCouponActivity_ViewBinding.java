/*
 * Connects MyCouponActivity's four annotated view fields to views found under a root view and
 * forwards clicks on icon1 to the activity's onClick. unbind reverses this by clearing the fields
 * and the listener, and it can run only once.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

public class MyCouponActivity_ViewBinding implements Unbinder {
    private MyCouponActivity target;

    private View viewIcon1;

    @UiThread
    public MyCouponActivity_ViewBinding(MyCouponActivity target) {
        // Uses the window's decor view as the root, so the activity's content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyCouponActivity_ViewBinding(final MyCouponActivity target, View source) {
        this.target = target;

        View view;
        // ButterKnife's required lookups throw when the id is missing or the view has the wrong
        // type, so a layout without these views fails here rather than later.
        view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon1, "field 'icon1' and method 'onClick'");
        target.icon1 = Utils.castView(view, com.caltevio.activity.R.id.icon1, "field 'icon1'", ImageButton.class);
        // Kept so unbind can detach the click listener.
        viewIcon1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.icon2 = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.icon2, "field 'icon2'", TextView.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.tablayout, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyCouponActivity target = this.target;
        // A second call throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon1 = null;
        target.icon2 = null;
        target.mTabLayout = null;
        target.mViewPager = null;

        viewIcon1.setOnClickListener(null);
        viewIcon1 = null;
    }
}
