/*
 * Binds OnePaymentActivity's icon1, icon2 and mLayout fields to views under a source view and
 * routes icon1 clicks to the activity's onClick. unbind nulls those fields, detaches the listener
 * and refuses to run twice.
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

public class OnePaymentActivity_ViewBinding implements Unbinder {
  private OnePaymentActivity target;

  private View icon1View;

  @UiThread
  public OnePaymentActivity_ViewBinding(OnePaymentActivity target) {
    // The window decor view is the root searched when no source view is given.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OnePaymentActivity_ViewBinding(final OnePaymentActivity target, View source) {
    this.target = target;

    View view;
    // icon1 backs both a field and a click method, so it is found once, cast, and kept for unbind.
    view = Utils.findRequiredView(source, R.id.icon1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, R.id.icon1, "field 'icon1'", ImageButton.class);
    icon1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so onClick can switch on its id.
        target.onClick(p0);
      }
    });
    target.icon2 = Utils.findRequiredViewAsType(source, R.id.icon2, "field 'icon2'", TextView.class);
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.mLayout, "field 'mLayout'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OnePaymentActivity target = this.target;
    // Throws when bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon1 = null;
    target.icon2 = null;
    target.mLayout = null;

    // Removes the click listener so the view no longer refers back to the activity.
    icon1View.setOnClickListener(null);
    icon1View = null;
  }
}
