/*
 * Looks up the four views ValueBuyCarActivity needs by id and assigns them to its fields, failing
 * when one is missing or has the wrong type. unbind clears them and can run only once. No click
 * listeners are set here; the activity attaches its own in onCreate.
 */
package com.caltevio.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltevio.component.NetHintView;

public class ValueBuyCarActivity_ViewBinding implements Unbinder {
  private ValueBuyCarActivity target;

  @UiThread
  public ValueBuyCarActivity_ViewBinding(ValueBuyCarActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ValueBuyCarActivity_ViewBinding(ValueBuyCarActivity target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.detection_list, "field 'list'", ListView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.netHint, "field 'mViewStub'", NetHintView.class);
    target.icon1 = Utils.findRequiredViewAsType(source, R.id.back, "field 'icon1'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ValueBuyCarActivity target = this.target;
    // A second call throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.refreshLayout = null;
    target.mViewStub = null;
    target.icon1 = null;
  }
}
