/*
 * Connects AcurateOrderHistoryFragment's annotated fields to views found in the inflated layout
 * and routes clicks on reload and the four icon views to the fragment's onClick. The constructor
 * fills every field and fails if a required id is missing or has the wrong type. unbind reverses
 * this and may run only once.
 */
package com.privetor.fragment.accuratedingjia;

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

public class AcurateOrderHistoryFragment_ViewBinding implements Unbinder {
  private AcurateOrderHistoryFragment target;

  /**
   * Clicked views are kept in fields so unbind can detach their listeners.
   */
  private View viewReload;

  private View viewIcon1;

  private View viewIcon3;

  private View viewIcon4;

  private View viewIcon2;

  @UiThread
  public AcurateOrderHistoryFragment_ViewBinding(final AcurateOrderHistoryFragment target,
      View source) {
    this.target = target;

    View view;
    // Each id uses the same R class as the matching annotation in the fragment: unqualified R is
    // com.caltevio.activity.R, and the others are qualified com.privetor ids.
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.swiperefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swiperefresh'", SwipeRefreshLayout.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvMain = Utils.findRequiredViewAsType(source, R.id.tv_main, "field 'tvMain'", TextView.class);
    target.tvSub = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_sub, "field 'tvSub'", TextView.class);
    target.tvBtn = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_btn, "field 'tvBtn'", TextView.class);
    target.rlNoRecord = Utils.findRequiredViewAsType(source, R.id.rl_no_record, "field 'rlNoRecord'", RelativeLayout.class);
    target.tvBadmes = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_badmes, "field 'tvBadmes'", TextView.class);
    // The reload view is both a field and a click target, so one lookup serves both, and the
    // description names both for the error message.
    view = Utils.findRequiredView(source, R.id.reload, "field 'reload' and method 'onClick'");
    target.reload = Utils.castView(view, R.id.reload, "field 'reload'", TextView.class);
    viewReload = view;
    // DebouncingOnClickListener filters rapid repeat clicks before forwarding to the fragment's
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.netHintView = Utils.findRequiredViewAsType(source, R.id.net_hint, "field 'netHintView'", NetHintView.class);
    target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
    // Icon views are only click targets, so the fragment has no field for them.
    view = Utils.findRequiredView(source, R.id.icon1, "method 'onClick'");
    viewIcon1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.privetor.activity.R.id.icon3, "method 'onClick'");
    viewIcon3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.privetor.activity.R.id.icon4, "method 'onClick'");
    viewIcon4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon2, "method 'onClick'");
    viewIcon2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AcurateOrderHistoryFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fragment's view fields so it no longer holds the views; touching them after unbind
    // throws NullPointerException.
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

    // Removes each click listener so the views stop calling back into the fragment.
    viewReload.setOnClickListener(null);
    viewReload = null;
    viewIcon1.setOnClickListener(null);
    viewIcon1 = null;
    viewIcon3.setOnClickListener(null);
    viewIcon3 = null;
    viewIcon4.setOnClickListener(null);
    viewIcon4 = null;
    viewIcon2.setOnClickListener(null);
    viewIcon2 = null;
  }
}
