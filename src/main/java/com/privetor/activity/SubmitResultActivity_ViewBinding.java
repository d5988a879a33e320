/*
 * ButterKnife binding for SubmitResultActivity. The constructor looks up four required views into
 * the activity's fields and attaches debouncing click listeners to tv_pay and icon1 that forward
 * to onClick. The clickable views are also kept in this binding's own fields, so unbind can detach
 * their listeners. unbind nulls the activity fields and throws IllegalStateException if it is
 * called again.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SubmitResultActivity_ViewBinding implements Unbinder {
  private SubmitResultActivity target;

  private View viewTvPay;

  private View viewIcon1;

  @UiThread
  public SubmitResultActivity_ViewBinding(SubmitResultActivity target) {
    // The one-argument form searches from the activity's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubmitResultActivity_ViewBinding(final SubmitResultActivity target, View source) {
    this.target = target;

    View view;
    target.result = Utils.findRequiredViewAsType(source, R.id.result, "field 'result'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    // tv_pay is both a field and a click target, so it is found once and then cast for the field.
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.tv_pay, "field 'tvPay' and method 'onClick'");
    target.tvPay = Utils.castView(view, com.caltevio.activity.R.id.tv_pay, "field 'tvPay'", TextView.class);
    viewTvPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    // icon1 is only a click target, so it is found but never stored in the activity.
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon1, "method 'onClick'");
    viewIcon1 = view;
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
    SubmitResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at the null check above.
    this.target = null;

    target.result = null;
    target.description = null;
    target.tvPay = null;
    target.image = null;

    viewTvPay.setOnClickListener(null);
    viewTvPay = null;
    viewIcon1.setOnClickListener(null);
    viewIcon1 = null;
  }
}
