/*
 * Binds SellRankActivity's view fields to views found under a root view, wires three click
 * handlers (province picker, back, reload) to the activity's methods, and undoes all of it in
 * unbind. The one-argument constructor uses the window's decor view as the root, and the
 * two-argument constructor does the lookups. Each required lookup throws if its id is missing or
 * the view has the wrong type. The three clickable views are kept in fields so unbind can detach
 * their listeners, and unbind may run only once.
 */
package com.caltevio.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import com.google.android.material.tabs.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltevio.R;
import com.caltevio.component.NetHintView;
import com.privetor.component.UselessViewPager;

public class SellRankActivity_ViewBinding implements Unbinder {
  private SellRankActivity target;

  private View llLocationView;

  private View backView;

  private View reloadView;

  @UiThread
  public SellRankActivity_ViewBinding(SellRankActivity target) {
    // Passing the decor view makes every lookup search the whole window, so this must run after
    // the activity has set its content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SellRankActivity_ViewBinding(final SellRankActivity target, View source) {
    this.target = target;

    View view;
    target.prov = Utils.findRequiredViewAsType(source, R.id.gps_city, "field 'prov'", TextView.class);
    // findRequiredView followed by castView is used instead of findRequiredViewAsType because the
    // raw View is also needed for the listener and is kept for unbind.
    view = Utils.findRequiredView(source, R.id.ll_location, "field 'llLocation' and method 'selectProvince'");
    target.llLocation = Utils.castView(view, R.id.ll_location, "field 'llLocation'", LinearLayout.class);
    llLocationView = view;
    // DebouncingOnClickListener suppresses repeated clicks that arrive in quick succession, so
    // rapid taps reach selectProvince once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectProvince();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, com.dranotia.toasty.R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, 2131755432, "field 'back' and method 'back'");
    target.back = Utils.castView(view, 2131755432, "field 'back'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tl, "field 'tabLayout'", TabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", UselessViewPager.class);
    view = Utils.findRequiredView(source, R.id.reload, "field 'reload' and method 'reload'");
    target.reload = Utils.castView(view, R.id.reload, "field 'reload'", TextView.class);
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reload();
      }
    });
    target.netHintView = Utils.findRequiredViewAsType(source, R.id.netHintView, "field 'netHintView'", NetHintView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SellRankActivity target = this.target;
    // A second unbind call ends here with an exception, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.prov = null;
    target.llLocation = null;
    target.title = null;
    target.back = null;
    target.tabLayout = null;
    target.viewpager = null;
    target.reload = null;
    target.netHintView = null;
    target.content = null;

    // Clearing the listeners stops these views from holding the anonymous classes, which capture
    // the activity.
    llLocationView.setOnClickListener(null);
    llLocationView = null;
    backView.setOnClickListener(null);
    backView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
