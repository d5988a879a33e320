/*
 * Connects SelectCouponActivity's annotated fields and its click handler to views found under a
 * root view, and undoes that on unbind. The one-argument constructor uses the window's decor view
 * as the root. The two-argument constructor looks up icon1, icon2 and mLayout, letting Utils fail
 * if a view is missing or of the wrong type, and routes icon1 clicks through a debouncing listener
 * to target.onClick. unbind nulls the fields and removes the listener; a second call throws
 * IllegalStateException.
 */
package com.caltevio.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltevio.component.refresh.RefreshLayout;

public class SelectCouponActivity_ViewBinding implements Unbinder {
  private SelectCouponActivity target;

  /**
   * Kept so unbind can remove the listener it set on icon1.
   */
  private View clickView;

  @UiThread
  public SelectCouponActivity_ViewBinding(SelectCouponActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectCouponActivity_ViewBinding(final SelectCouponActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.icon1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, R.id.icon1, "field 'icon1'", ImageButton.class);
    clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.icon2 = Utils.findRequiredViewAsType(source, R.id.icon2, "field 'icon2'", TextView.class);
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.mLayout, "field 'mLayout'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCouponActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon1 = null;
    target.icon2 = null;
    target.mLayout = null;

    clickView.setOnClickListener(null);
    clickView = null;
  }
}
