/*
 * Connects CarHistoryOrderFragment to its inflated layout. The constructor looks up each view in
 * source by id, stores it in the matching fragment field, and attaches debounced click listeners
 * that forward to target.onClick. Required lookups throw when a view is missing or of another
 * type, naming the field or method in the message. unbind undoes this work, clearing the
 * fragment's fields and detaching every listener; it may run only once, since it drops its
 * reference to the fragment.
 */
package com.caltevio.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltevio.activity.R;
import com.caltevio.component.NetHintView;

public class CarHistoryOrderFragment_ViewBinding implements Unbinder {
    private CarHistoryOrderFragment target;
    /**
     * These fields keep each clickable view so unbind can detach its listener; the constructor
     * must set all five, because unbind dereferences each one without a null check.
     */
    private View view2131755832;
    private View view2131755223;
    private View view2131756189;
    private View view2131755631;
    private View view2131755224;

    @UiThread
    public CarHistoryOrderFragment_ViewBinding(final CarHistoryOrderFragment target, View source) {
        this.target = target;

        View view;

        // findRequiredViewAsType both finds the view and casts it to the given class, so a layout
        // change of view type fails here rather than later in the fragment.
        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recycle_my_order_list, "field 'recyclerview'", RecyclerView.class);
        target.swiperefresh = Utils.findRequiredViewAsType(source, R.id.my_order_swiperefresh, "field 'swiperefresh'", SwipeRefreshLayout.class);
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.no_record_img, "field 'ivIcon'", ImageView.class);
        target.tvMain = Utils.findRequiredViewAsType(source, R.id.no_record_text, "field 'tvMain'", TextView.class);
        target.tvSub = Utils.findRequiredViewAsType(source, R.id.tv_sub, "field 'tvSub'", TextView.class);
        target.tvBtn = Utils.findRequiredViewAsType(source, R.id.tv_btn, "field 'tvBtn'", TextView.class);
        target.rlNoRecord = Utils.findRequiredViewAsType(source, R.id.my_order_rl_no_result, "field 'rlNoRecord'", RelativeLayout.class);
        target.tvBadmes = Utils.findRequiredViewAsType(source, R.id.tv_badmes, "field 'tvBadmes'", TextView.class);
        // retry_loading is looked up once and serves both as the reload field and as a click
        // source, which is why its message names both the field and onClick.
        target.reload = Utils.castView(view = Utils.findRequiredView(source, R.id.retry_loading, "field 'reload' and method 'onClick'"), R.id.retry_loading, "field 'reload'", TextView.class);
        view2131755832 = view;
        // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a
        // double tap on retry starts one load.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.netHintView = Utils.findRequiredViewAsType(source, R.id.network_bad, "field 'netHintView'", NetHintView.class);
        target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);

        // The remaining four ids are wired for clicks only and get no fragment field.
        view = Utils.findRequiredView(source, R.id.pricing_new, "method 'onClick'");
        view2131755223 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.icon3, "method 'onClick'");
        view2131756189 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.icon4, "method 'onClick'");
        view2131755631 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.fragment_old, "method 'onClick'");
        view2131755224 = view;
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
        CarHistoryOrderFragment target = this.target;
        // A second unbind fails here instead of touching the already cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields so that the check above catches any later call.
        this.target = null;

        // After unbind, fragment code that runs sees null in these fields rather than views of a
        // destroyed layout.
        target.recyclerview = null;
        target.swiperefresh = null;
        target.ivIcon = null;
        target.tvMain = null;
        target.tvSub = null;
        target.tvBtn = null;
        target.rlNoRecord = null;
        target.tvBadmes = null;
        target.reload = null;
        target.netHintView = null;
        target.rlHead = null;

        // Removing the listeners drops the anonymous classes that capture target, so the views no
        // longer reference the fragment.
        view2131755832.setOnClickListener(null);
        view2131755832 = null;
        view2131755223.setOnClickListener(null);
        view2131755223 = null;
        view2131756189.setOnClickListener(null);
        view2131756189 = null;
        view2131755631.setOnClickListener(null);
        view2131755631 = null;
        view2131755224.setOnClickListener(null);
        view2131755224 = null;
    }
}
