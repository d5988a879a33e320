/*
 * Connects AccuratePriceActivity to its views. The constructor looks up each bound id in the
 * source view, stores the view in the matching activity field, and wires five clickable views to
 * the activity's onClick through DebouncingOnClickListener. Those clickable views are also kept
 * here, so unbind can detach their listeners after nulling the activity's fields. Binding and
 * unbinding each happen once: unbind clears target and refuses a second call.
 */
package com.privetor.activity.accuratedingjia;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltevio.component.NetHintView;
import com.privetor.component.UselessViewPager;
import com.caltevio.activity.R;
import com.google.android.material.tabs.TabLayout;

public class AccuratePriceActivity_ViewBinding implements Unbinder {
    private AccuratePriceActivity target;

    @UiThread
    public AccuratePriceActivity_ViewBinding(AccuratePriceActivity target) {
        // Without an explicit source, views are looked up in the window's decor view, which
        // contains the whole content layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AccuratePriceActivity_ViewBinding(final AccuratePriceActivity target, View source) {
        this.target = target;

        target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", UselessViewPager.class);
        // Reused holder for each view that needs both a field and a click listener.
        View view;
        // The quoted description is what the required lookup reports in its exception if the id is
        // missing from the layout or the view has the wrong type.
        view = Utils.findRequiredView(source, R.id.tv_sell_car, "field 'tvSellCar' and method 'onClick'");
        target.tvSellCar = Utils.castView(view, R.id.tv_sell_car, "field 'tvSellCar'", TextView.class);
        sellCarView = view;
        // Each forwarding listener passes the clicked view on, so onClick can switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // tv_search_car, tv_loan and container resolve from com.privetor.activity.R, matching the
        // activity's annotations. The other ids come from com.caltevio.activity.R.
        view = Utils.findRequiredView(source, com.privetor.activity.R.id.tv_search_car, "field 'tvSearchCar' and method 'onClick'");
        target.tvSearchCar = Utils.castView(view, com.privetor.activity.R.id.tv_search_car, "field 'tvSearchCar'", TextView.class);
        searchCarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // tv_loan and container get fields only; the activity attaches tvLoan's listener itself
        // once a loan option is found.
        target.tvLoan = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_loan, "field 'tvLoan'", TextView.class);
        target.container = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.container, "field 'container'", LinearLayout.class);
        target.mViewStub = Utils.findRequiredViewAsType(source, R.id.net_hint, "field 'mViewStub'", NetHintView.class);
        view = Utils.findRequiredView(source, R.id.icon2, "field 'mShare' and method 'onClick'");
        target.mShare = Utils.castView(view, R.id.icon2, "field 'mShare'", ImageButton.class);
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The back and reload views have no field in the activity, so only the references kept
        // here let unbind reach them.
        view = Utils.findRequiredView(source, R.id.icon1, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.reload, "method 'onClick'");
        reloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AccuratePriceActivity target = this.target;
        // Calling unbind a second time throws here, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.tablayout = null;
        target.viewpager = null;
        target.tvSellCar = null;
        target.tvSearchCar = null;
        target.tvLoan = null;
        target.container = null;
        target.mViewStub = null;
        target.mShare = null;

        // Removing the listeners stops these views from holding the activity through the captured
        // target.
        sellCarView.setOnClickListener(null);
        sellCarView = null;
        searchCarView.setOnClickListener(null);
        searchCarView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        backView.setOnClickListener(null);
        backView = null;
        reloadView.setOnClickListener(null);
        reloadView = null;
    }

    private View sellCarView;

    private View searchCarView;

    private View shareView;

    private View backView;

    private View reloadView;
}
