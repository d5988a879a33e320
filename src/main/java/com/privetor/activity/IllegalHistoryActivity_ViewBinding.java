/*
 * Copies the violation-history activity's five display views from a root view into its fields. It
 * also makes icon1 call the activity's back method through a debouncing listener. unbind clears
 * those fields and the listener once; calling it a second time throws IllegalStateException.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class IllegalHistoryActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; the null check there relies on this.
   */
  private IllegalHistoryActivity target;

  /**
   * Held only so unbind can detach the click listener, since the activity keeps no field for this
   * view.
   */
  private View backView;

  @UiThread
  public IllegalHistoryActivity_ViewBinding(IllegalHistoryActivity target) {
    // The decor view is the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IllegalHistoryActivity_ViewBinding(final IllegalHistoryActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with its description if the id is missing or the view is of another type.
    target.tvLicenseNum = Utils.findRequiredViewAsType(source, R.id.tv_license_num, "field 'tvLicenseNum'", TextView.class);
    target.tvTimes = Utils.findRequiredViewAsType(source, R.id.tv_times, "field 'tvTimes'", TextView.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tvScore'", TextView.class);
    // tv_price and icon1 come from com.caltevio.activity's R, not from this package's.
    target.tvPrice = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.lvHistory = Utils.findRequiredViewAsType(source, R.id.lv_history, "field 'lvHistory'", ListView.class);
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon1, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IllegalHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first so the check above catches any later call.
    this.target = null;

    target.tvLicenseNum = null;
    target.tvTimes = null;
    target.tvScore = null;
    target.tvPrice = null;
    target.lvHistory = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
