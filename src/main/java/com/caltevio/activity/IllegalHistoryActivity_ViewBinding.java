/*
 * Connects IllegalHistoryActivity's plate, count, score and price text views and its history list
 * to its fields, and sends back-button clicks to its back method. Each view is looked up by id
 * inside the source view. unbind nulls those fields and takes the back listener off. It may run
 * only once, because it clears the target reference and throws on a second call.
 */
package com.caltevio.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class IllegalHistoryActivity_ViewBinding implements Unbinder {
  private IllegalHistoryActivity target;

  /**
   * The only view kept here, because it is the only one given a listener that unbind must remove.
   */
  private View viewBack;

  @UiThread
  public IllegalHistoryActivity_ViewBinding(IllegalHistoryActivity target) {
    // Binds against the decor view, so setContentView must already have run, as the activity does
    // before calling ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IllegalHistoryActivity_ViewBinding(final IllegalHistoryActivity target, View source) {
    this.target = target;

    View view;
    target.tvLicenseNum = Utils.findRequiredViewAsType(source, R.id.tv_license_num, "field 'tvLicenseNum'", TextView.class);
    target.tvTimes = Utils.findRequiredViewAsType(source, R.id.tv_times, "field 'tvTimes'", TextView.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tvScore'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.lvHistory = Utils.findRequiredViewAsType(source, R.id.lv_history, "field 'lvHistory'", ListView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    viewBack = view;
    // Debouncing drops quick repeat taps, so the activity is finished once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IllegalHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeat call fails on the check above.
    this.target = null;

    target.tvLicenseNum = null;
    target.tvTimes = null;
    target.tvScore = null;
    target.tvPrice = null;
    target.lvHistory = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
