/*
 * Binds the fragment's mLayout to the RefreshLayout with id layout under source, and on unbind
 * clears both the fragment reference and that field.
 */
package com.caltevio.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltevio.activity.R;
import com.caltevio.component.refresh.RefreshLayout;

public class UnusedCouponFragment_ViewBinding implements Unbinder {
  private UnusedCouponFragment target;

  @UiThread
  public UnusedCouponFragment_ViewBinding(UnusedCouponFragment target, View source) {
    this.target = target;

    target.mLayout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'mLayout'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnusedCouponFragment target = this.target;
    // Only the first unbind succeeds; a later call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
  }
}
