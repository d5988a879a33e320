/*
 * Connects EasySellerActivity to its views: it assigns the RefreshLayout field and routes
 * debounced clicks on the back icon to the activity's onClick, keeping the icon view so unbind can
 * detach the listener. unbind clears the field and the listener, and it may run only once.
 */
package com.caltevio.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.component.refresh.RefreshLayout;

public class EasySellerActivity_ViewBinding implements Unbinder {
  private EasySellerActivity target;

  private View view2131755223;

  @UiThread
  public EasySellerActivity_ViewBinding(EasySellerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EasySellerActivity_ViewBinding(final EasySellerActivity target, View source) {
    this.target = target;

    View view;
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.lv_sellers, "field 'mLayout'", RefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.icon1, "method 'onClick'");
    view2131755223 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EasySellerActivity target = this.target;
    // A second unbind call throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;

    // Detaching the listener releases the anonymous class's reference to the activity.
    view2131755223.setOnClickListener(null);
    view2131755223 = null;
  }
}
