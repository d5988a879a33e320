/*
 * Connects CarDetailActivity's view fields and click handling to its layout. The constructor finds
 * each required view under the given root and stores it on the activity. For clickable views it
 * attaches a debouncing listener that forwards to the activity's onClick, and it keeps its own
 * reference to that view. unbind reverses this once by clearing the activity fields and the
 * listeners, and the binding cannot be reused afterwards.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltevio.component.NetHintView;

public class CarDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, and that is how a second unbind is detected.
   */
  private CarDetailActivity target;

  /**
   * These view references are held only so unbind can remove their click listeners.
   */
  private View tipView;

  private View icon2View;

  private View icon1View;

  private View compareView;

  /**
   * add_like_ll, contact_ll and reload are bound for clicks only, with no activity field, so
   * unbind can reach them only through these references.
   */
  private View addLikeView;

  private View contactView;

  private View reloadView;

  @UiThread
  public CarDetailActivity_ViewBinding(CarDetailActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CarDetailActivity_ViewBinding(final CarDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and this text names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.tip, "field 'tip' and method 'onClick'");
    target.tip = Utils.castView(view, R.id.tip, "field 'tip'", ImageView.class);
    tipView = view;
    // Debounced so that a fast repeat tap is ignored; each clickable view here forwards to the
    // same onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon2, "field 'icon2' and method 'onClick'");
    target.icon2 = Utils.castView(view, com.caltevio.activity.R.id.icon2, "field 'icon2'", ImageView.class);
    icon2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views with no click handler are found and cast in a single call.
    target.llLoanBuy = Utils.findRequiredViewAsType(source, R.id.ll_loan_buy, "field 'llLoanBuy'", LinearLayout.class);
    target.ivRemind = Utils.findRequiredViewAsType(source, R.id.iv_remind, "field 'ivRemind'", ImageView.class);
    target.llRemind = Utils.findRequiredView(source, R.id.ll_remind, "field 'llRemind'");
    target.lin_bottom = Utils.findRequiredViewAsType(source, R.id.lin_bottom, "field 'lin_bottom'", LinearLayout.class);
    // The view at net_hint is cast to NetHintView, so the layout element must be of that type or
    // the cast fails.
    target.mViewStub = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.net_hint, "field 'mViewStub'", NetHintView.class);
    target.add_like_img = Utils.findRequiredViewAsType(source, R.id.add_like_img, "field 'add_like_img'", ImageView.class);
    target.header_rl = Utils.findRequiredView(source, com.caltevio.activity.R.id.header_rl, "field 'header_rl'");
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, com.caltevio.activity.R.id.icon1, "field 'icon1'", ImageView.class);
    icon1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.compare, "field 'compare' and method 'onClick'");
    target.compare = Utils.castView(view, R.id.compare, "field 'compare'", ImageView.class);
    compareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.num = Utils.findRequiredViewAsType(source, R.id.num, "field 'num'", TextView.class);
    // The description names only the method because this view is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.add_like_ll, "method 'onClick'");
    addLikeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_ll, "method 'onClick'");
    contactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.reload, "method 'onClick'");
    reloadView = view;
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
    CarDetailActivity target = this.target;
    // A second unbind throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the activity no longer holds the views after unbinding.
    target.tip = null;
    target.icon2 = null;
    target.llLoanBuy = null;
    target.ivRemind = null;
    target.llRemind = null;
    target.lin_bottom = null;
    target.mViewStub = null;
    target.add_like_img = null;
    target.header_rl = null;
    target.icon1 = null;
    target.compare = null;
    target.num = null;

    // Listeners are removed before the references are dropped, so later taps no longer reach the
    // activity.
    tipView.setOnClickListener(null);
    tipView = null;
    icon2View.setOnClickListener(null);
    icon2View = null;
    icon1View.setOnClickListener(null);
    icon1View = null;
    compareView.setOnClickListener(null);
    compareView = null;
    addLikeView.setOnClickListener(null);
    addLikeView = null;
    contactView.setOnClickListener(null);
    contactView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
