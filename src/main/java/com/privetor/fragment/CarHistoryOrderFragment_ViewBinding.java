/*
 * Copies views from an inflated layout into the fragment's fields and attaches its click handlers,
 * then tears both down again. The constructor looks up every view by id. It keeps the clickable
 * views so that unbind can remove their listeners, and unbind clears the fields and those
 * listeners and may run only once.
 */
package com.privetor.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltevio.component.NetHintView;
import com.caltevio.activity.R;

public class CarHistoryOrderFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses it to detect a second call.
     */
    private CarHistoryOrderFragment fragment;

    /**
     * The clickable views are kept only so unbind can remove the listeners set on them.
     */
    private View reloadView;
    private View icon1View;
    private View icon3View;
    private View icon4View;
    private View icon2View;

    @UiThread
    public CarHistoryOrderFragment_ViewBinding(final CarHistoryOrderFragment fragment, View source) {
        this.fragment = fragment;

        fragment.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
        fragment.swiperefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swiperefresh'", SwipeRefreshLayout.class);

        fragment.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
        fragment.tvMain = Utils.findRequiredViewAsType(source, R.id.tv_main, "field 'tvMain'", TextView.class);
        fragment.tvSub = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_sub, "field 'tvSub'", TextView.class);
        fragment.tvBtn = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_btn, "field 'tvBtn'", TextView.class);
        fragment.rlNoRecord = Utils.findRequiredViewAsType(source, R.id.rl_no_record, "field 'rlNoRecord'", RelativeLayout.class);
        fragment.tvBadmes = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_badmes, "field 'tvBadmes'", TextView.class);
        // The reload view is looked up once and serves both as a field and as a click target.
        reloadView = Utils.findRequiredView(source, R.id.reload, "field 'reload' and method 'onClick'");
        fragment.reload = Utils.castView(reloadView, R.id.reload, "field 'reload'", TextView.class);
        // Debounced listeners ignore rapid repeat taps. All five clickable views forward to the
        // same fragment.onClick, which tells them apart by view id.
        reloadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
        fragment.netHintView = Utils.findRequiredViewAsType(source, R.id.net_hint, "field 'netHintView'", NetHintView.class);

        fragment.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
        icon1View = Utils.findRequiredView(source, R.id.icon1, "method 'onClick'");
        icon1View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
        icon3View = Utils.findRequiredView(source, com.privetor.activity.R.id.icon3, "method 'onClick'");
        icon3View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
        icon4View = Utils.findRequiredView(source, com.privetor.activity.R.id.icon4, "method 'onClick'");
        icon4View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
        icon2View = Utils.findRequiredView(source, R.id.icon2, "method 'onClick'");
        icon2View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CarHistoryOrderFragment fragment = this.fragment;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.fragment = null;

        fragment.recyclerview = null;
        fragment.swiperefresh = null;

        fragment.ivIcon = null;
        fragment.tvMain = null;
        fragment.tvSub = null;
        fragment.tvBtn = null;
        fragment.rlNoRecord = null;
        fragment.tvBadmes = null;
        fragment.reload = null;
        fragment.netHintView = null;

        fragment.rlHead = null;
        // Each listener is removed before its view reference is dropped, so the view no longer
        // calls into the fragment.
        reloadView.setOnClickListener(null);
        reloadView = null;
        icon1View.setOnClickListener(null);
        icon1View = null;
        icon3View.setOnClickListener(null);
        icon3View = null;
        icon4View.setOnClickListener(null);
        icon4View = null;
        icon2View.setOnClickListener(null);
        icon2View = null;
    }
}
