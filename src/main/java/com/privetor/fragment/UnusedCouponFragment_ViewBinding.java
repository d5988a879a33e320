/*
 * Connects UnusedCouponFragment's mLayout to the R.id.refresh view of the given source, requiring
 * it to be a RefreshLayout, and clears it again on unbind. Because target is cleared first, a
 * second unbind throws IllegalStateException.
 */
package com.privetor.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetor.component.refresh.RefreshLayout;
import com.caltevio.activity.R;

public class UnusedCouponFragment_ViewBinding implements Unbinder {
  private UnusedCouponFragment target;

  @UiThread
  public UnusedCouponFragment_ViewBinding(UnusedCouponFragment target, View source) {
    this.target = target;

    target.mLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mLayout'", RefreshLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    UnusedCouponFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
  }
}
