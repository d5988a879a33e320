/*
 * Binds HaveUsedCouponFragment's mLayout to the R.id.refresh view as a RefreshLayout. unbind
 * clears that field and the stored target.
 */
package com.privetor.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetor.component.refresh.RefreshLayout;
import com.caltevio.activity.R;

public class HaveUsedCouponFragment_ViewBinding implements Unbinder {
  private HaveUsedCouponFragment target;

  @UiThread
  public HaveUsedCouponFragment_ViewBinding(HaveUsedCouponFragment target, View source) {
    this.target = target;

    target.mLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mLayout'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HaveUsedCouponFragment target = this.target;
    // A second unbind throws, because the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
  }
}
