/*
 * Connects HaveUsedCouponFragment.mLayout to the RefreshLayout with id refresh_layout under the
 * given root view, and clears that field again on unbind.
 */
package com.caltevio.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltevio.activity.R;
import com.caltevio.component.refresh.RefreshLayout;

public class HaveUsedCouponFragment_ViewBinding implements Unbinder {
  private HaveUsedCouponFragment target;

  @UiThread
  public HaveUsedCouponFragment_ViewBinding(HaveUsedCouponFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a RefreshLayout, so the layout must contain
    // refresh_layout.
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mLayout'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HaveUsedCouponFragment target = this.target;
    // unbind may run once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
  }
}
