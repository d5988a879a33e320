/*
 * Wires OilConsumptionRankActivity's annotated fields to views found under a source view and
 * routes clicks on the reload view to ReLoad. unbind reverses this by nulling each field and
 * detaching the click listener, and it can run only once.
 */
package com.caltevio.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltevio.component.NetHintView;

public class OilConsumptionRankActivity_ViewBinding implements Unbinder {
  private OilConsumptionRankActivity target;

  private View reloadView;

  @UiThread
  public OilConsumptionRankActivity_ViewBinding(OilConsumptionRankActivity target) {
    // With no explicit source view, the activity's window decor view is the root searched for
    // every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OilConsumptionRankActivity_ViewBinding(final OilConsumptionRankActivity target,
      View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws if the id is missing from the layout or the view has
    // the wrong type, so a layout change fails at bind time.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.icon1 = Utils.findRequiredViewAsType(source, R.id.icon1, "field 'icon1'", ImageButton.class);
    target.icon2 = Utils.findRequiredViewAsType(source, R.id.icon2, "field 'icon2'", ImageButton.class);
    target.headerRl = Utils.findRequiredViewAsType(source, R.id.header_rl, "field 'headerRl'", RelativeLayout.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    // The reload view backs both a field and a click method, so it is found once and then cast,
    // instead of looked up twice.
    view = Utils.findRequiredView(source, R.id.reload, "field 'reload' and method 'ReLoad'");
    target.reload = Utils.castView(view, R.id.reload, "field 'reload'", TextView.class);
    // Kept so unbind can remove the listener set on the next line.
    reloadView = view;
    // The debouncing listener drops extra clicks that arrive in quick succession, so rapid taps do
    // not start several reloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ReLoad();
      }
    });
    target.netHintView = Utils.findRequiredViewAsType(source, R.id.netHintView, "field 'netHintView'", NetHintView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OilConsumptionRankActivity target = this.target;
    // A second unbind throws instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.icon1 = null;
    target.icon2 = null;
    target.headerRl = null;
    target.listview = null;
    target.reload = null;
    target.netHintView = null;
    target.content = null;

    // Detaching the listener stops the view from holding a reference back to the activity through
    // the click callback.
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
