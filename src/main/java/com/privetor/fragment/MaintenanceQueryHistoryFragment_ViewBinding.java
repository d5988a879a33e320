/*
 * Wires MaintenanceQueryHistoryFragment's annotated fields to views found under a given root and
 * routes clicks on the reload view and four icon views to the fragment's onClick. The constructor
 * does all lookups and keeps each clickable view, so unbind can clear the fragment's fields and
 * detach every listener. unbind can run once per instance.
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

/**
 * Implements ButterKnife's Unbinder, so the holder of this object calls unbind when the views go
 * away.
 */
public class MaintenanceQueryHistoryFragment_ViewBinding implements Unbinder {
  private MaintenanceQueryHistoryFragment target;

  /**
   * Click views are held only so unbind can remove their listeners.
   */
  private View reloadView;

  private View icon1View;

  private View icon3View;

  private View icon4View;

  private View icon2View;

  @UiThread
  public MaintenanceQueryHistoryFragment_ViewBinding(final MaintenanceQueryHistoryFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup fails at bind time when the id is missing or the view has another type,
    // so layout mismatches show up on creation.
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.swiperefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swiperefresh'", SwipeRefreshLayout.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvMain = Utils.findRequiredViewAsType(source, R.id.tv_main, "field 'tvMain'", TextView.class);
    target.tvSub = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_sub, "field 'tvSub'", TextView.class);
    target.tvBtn = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_btn, "field 'tvBtn'", TextView.class);
    target.rlNoRecord = Utils.findRequiredViewAsType(source, R.id.rl_no_record, "field 'rlNoRecord'", RelativeLayout.class);
    target.tvBadmes = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_badmes, "field 'tvBadmes'", TextView.class);
    // The reload view is both a field and a click source, so it is found once and then cast for
    // the field.
    view = Utils.findRequiredView(source, R.id.reload, "field 'reload' and method 'onClick'");
    target.reload = Utils.castView(view, R.id.reload, "field 'reload'", TextView.class);
    reloadView = view;
    // The debouncing listener ignores repeat clicks in quick succession before calling the
    // fragment's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.netHintView = Utils.findRequiredViewAsType(source, R.id.net_hint, "field 'netHintView'", NetHintView.class);
    target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
    // The icon views get click listeners only; no field of the fragment holds them.
    view = Utils.findRequiredView(source, R.id.icon1, "method 'onClick'");
    icon1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.privetor.activity.R.id.icon3, "method 'onClick'");
    icon3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.privetor.activity.R.id.icon4, "method 'onClick'");
    icon4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon2, "method 'onClick'");
    icon2View = view;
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
    MaintenanceQueryHistoryFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of acting twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the fragment from holding views after unbind.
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

    // Removing the listeners drops the views' references to the fragment.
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
