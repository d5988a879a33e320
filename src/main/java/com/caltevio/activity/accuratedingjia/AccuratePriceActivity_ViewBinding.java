/*
 * Connects AccuratePriceActivity's annotated fields to views in its layout and routes clicks on
 * six controls to its onClick. The constructor looks up each view by id and stores the typed view
 * in the matching activity field. For each clickable view it also keeps a reference and installs a
 * debouncing listener. unbind reverses this by clearing the fields and listeners, so it must run
 * after the constructor, and only once.
 */
package com.caltevio.activity.accuratedingjia;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import com.google.android.material.tabs.TabLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltevio.activity.R;
import com.caltevio.component.NetHintView;
import com.caltevio.component.UselessViewPager;

public class AccuratePriceActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are already released.
   */
  private AccuratePriceActivity target;

  /**
   * This and the other view fields are kept only so unbind can detach their listeners.
   */
  private View sellCarView;

  private View searchCarView;

  private View loanView;

  private View shareView;

  private View leftView;

  private View retryView;

  @UiThread
  public AccuratePriceActivity_ViewBinding(AccuratePriceActivity target) {
    // Searches from the window's decor view, which covers the whole activity layout, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccuratePriceActivity_ViewBinding(final AccuratePriceActivity target, View source) {
    this.target = target;

    View view;
    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", UselessViewPager.class);
    // The description string goes into the exception thrown when the layout has no view with this
    // id.
    view = Utils.findRequiredView(source, R.id.tv_sell_car, "field 'tvSellCar' and method 'onClick'");
    target.tvSellCar = Utils.castView(view, R.id.tv_sell_car, "field 'tvSellCar'", TextView.class);
    sellCarView = view;
    // The debouncing listener drops rapid repeat clicks, then forwards the view to the activity's
    // onClick, which switches on the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_search_car, "field 'tvSearchCar' and method 'onClick'");
    target.tvSearchCar = Utils.castView(view, R.id.tv_search_car, "field 'tvSearchCar'", TextView.class);
    searchCarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_loan, "field 'tvLoan' and method 'onClick'");
    target.tvLoan = Utils.castView(view, R.id.tv_loan, "field 'tvLoan'", TextView.class);
    loanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.mViewStub, "field 'mViewStub'", NetHintView.class);
    view = Utils.findRequiredView(source, R.id.mShare, "field 'mShare' and method 'onClick'");
    target.mShare = Utils.castView(view, R.id.mShare, "field 'mShare'", ImageButton.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // left and retry have no activity field; only their click listeners are bound.
    view = Utils.findRequiredView(source, R.id.left, "method 'onClick'");
    leftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.retry, "method 'onClick'");
    retryView = view;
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
    AccuratePriceActivity target = this.target;
    // A second call to unbind throws, because target was nulled by the first.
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

    // Removing the listeners means these views no longer hold a reference back to the activity.
    sellCarView.setOnClickListener(null);
    sellCarView = null;
    searchCarView.setOnClickListener(null);
    searchCarView = null;
    loanView.setOnClickListener(null);
    loanView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    leftView.setOnClickListener(null);
    leftView = null;
    retryView.setOnClickListener(null);
    retryView = null;
  }
}
