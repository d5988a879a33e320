/*
 * Binds `StaleCouponFragment.mLayout` to the `R.id.refresh` view under the given root and throws
 * if that view is missing. `unbind` clears the field and throws when called a second time.
 */
package com.caltevio.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltevio.activity.R;
import com.caltevio.component.refresh.RefreshLayout;

public class StaleCouponFragment_ViewBinding implements Unbinder {
  private StaleCouponFragment target;

  @UiThread
  public StaleCouponFragment_ViewBinding(StaleCouponFragment target, View source) {
    this.target = target;

    target.mLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mLayout'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StaleCouponFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
  }
}
