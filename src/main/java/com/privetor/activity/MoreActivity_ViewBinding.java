/*
 * Wires MoreActivity to its layout: it assigns the ll_clear_user row to llClearUser and routes
 * clicks on that row and on ll_push to onBindClick through debouncing listeners. unbind reverses
 * this wiring and may be called only once.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MoreActivity_ViewBinding implements Unbinder {
  private MoreActivity target;

  private View clearUserView;

  private View pushView;

  @UiThread
  public MoreActivity_ViewBinding(MoreActivity target) {
    // Uses the window's decor view as the search root, so the ids are looked up across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreActivity_ViewBinding(final MoreActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is missing, so both rows must
    // exist in the layout.
    view = Utils.findRequiredView(source, R.id.ll_clear_user, "field 'llClearUser' and method 'onBindClick'");
    target.llClearUser = Utils.castView(view, R.id.ll_clear_user, "field 'llClearUser'", LinearLayout.class);
    clearUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBindClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_push, "method 'onBindClick'");
    pushView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBindClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llClearUser = null;

    clearUserView.setOnClickListener(null);
    clearUserView = null;
    pushView.setOnClickListener(null);
    pushView = null;
  }
}
