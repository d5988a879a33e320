/*
 * Connects EmergencyPhoneActivity to its views: it looks up thirteen views in source and assigns
 * them to the activity's fields. Four phone rows and the reload button also get debounced
 * listeners that pass the clicked view to onClick(View), which switches on its id. The five
 * clickable views are kept in fields so unbind can remove their listeners after clearing every
 * activity field. The one-argument constructor uses the window's decor view as source.
 */
package com.caltevio.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.component.GradationScrollView;
import com.caltevio.component.NetHintView;
import com.caltevio.component.NoScrollListView;

public class EmergencyPhoneActivity_ViewBinding implements Unbinder {
  private EmergencyPhoneActivity target;

  /**
   * Each of these five fields holds one clickable view so that unbind can remove its listener.
   */
  private View view2131755526;

  private View view2131755528;

  private View view2131755530;

  private View view2131755532;

  private View view2131755832;

  @UiThread
  public EmergencyPhoneActivity_ViewBinding(EmergencyPhoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmergencyPhoneActivity_ViewBinding(final EmergencyPhoneActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or has the wrong type; the string names
    // the field for that error.
    target.icon1 = Utils.findRequiredViewAsType(source, R.id.icon1, "field 'icon1'", ImageButton.class);
    // The phone rows are both fields and click targets, so the view is looked up once, then cast
    // and assigned.
    view = Utils.findRequiredView(source, R.id.tv_accident_phone, "field 'tv_accident_phone' and method 'onClick'");
    target.tv_accident_phone = Utils.castView(view, R.id.tv_accident_phone, "field 'tv_accident_phone'", TextView.class);
    view2131755526 = view;
    // DebouncingOnClickListener drops clicks that arrive right after an earlier one, so a fast
    // double tap opens only one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_accident = Utils.findRequiredViewAsType(source, R.id.tv_accident, "field 'tv_accident'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_first_aid_phone, "field 'tv_first_aid_phone' and method 'onClick'");
    target.tv_first_aid_phone = Utils.castView(view, R.id.tv_first_aid_phone, "field 'tv_first_aid_phone'", TextView.class);
    view2131755528 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_first_aid = Utils.findRequiredViewAsType(source, R.id.tv_first_aid, "field 'tv_first_aid'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_police_phone, "field 'tv_police_phone' and method 'onClick'");
    target.tv_police_phone = Utils.castView(view, R.id.tv_police_phone, "field 'tv_police_phone'", TextView.class);
    view2131755530 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_police = Utils.findRequiredViewAsType(source, R.id.tv_police, "field 'tv_police'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_fire_phone, "field 'tv_fire_phone' and method 'onClick'");
    target.tv_fire_phone = Utils.castView(view, R.id.tv_fire_phone, "field 'tv_fire_phone'", TextView.class);
    view2131755532 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_fire = Utils.findRequiredViewAsType(source, R.id.tv_fire, "field 'tv_fire'", TextView.class);
    target.myscroll = Utils.findRequiredViewAsType(source, R.id.myscroll, "field 'myscroll'", GradationScrollView.class);
    target.lv_road_save = Utils.findRequiredViewAsType(source, R.id.lv_road_save, "field 'lv_road_save'", NoScrollListView.class);
    target.lv_insurance = Utils.findRequiredViewAsType(source, R.id.lv_insurance, "field 'lv_insurance'", NoScrollListView.class);
    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.mViewStub, "field 'mViewStub'", NetHintView.class);
    // The reload button is bound only for clicks and has no field in the activity.
    view = Utils.findRequiredView(source, R.id.bv, "method 'onClick'");
    view2131755832 = view;
    // The reload click reaches the same onClick, whose R.id.bv case calls loadEmergencyNumbers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EmergencyPhoneActivity target = this.target;
    // Unbinding twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view fields are nulled so they no longer hold the views once bindings are
    // cleared.
    target.icon1 = null;
    target.tv_accident_phone = null;
    target.tv_accident = null;
    target.tv_first_aid_phone = null;
    target.tv_first_aid = null;
    target.tv_police_phone = null;
    target.tv_police = null;
    target.tv_fire_phone = null;
    target.tv_fire = null;
    target.myscroll = null;
    target.lv_road_save = null;
    target.lv_insurance = null;
    target.mViewStub = null;

    // Removing each listener releases the anonymous classes' references to the activity.
    view2131755526.setOnClickListener(null);
    view2131755526 = null;
    view2131755528.setOnClickListener(null);
    view2131755528 = null;
    view2131755530.setOnClickListener(null);
    view2131755530 = null;
    view2131755532.setOnClickListener(null);
    view2131755532 = null;
    view2131755832.setOnClickListener(null);
    view2131755832 = null;
  }
}
