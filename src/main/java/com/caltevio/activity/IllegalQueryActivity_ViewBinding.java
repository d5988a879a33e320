/*
 * Connects IllegalQueryActivity's query form to its fields and click handlers, and undoes that in
 * unbind. The form covers the city row and label, plate, engine and VIN inputs with their rows,
 * the submit button, the prefix label and the back button. The constructor stores each view found
 * by id in the source view in the matching field. The city row, submit button and back button each
 * also get a debounced click listener that calls selectCity, sendRequest or back. unbind may run
 * only once: it clears the target reference first and throws if called again.
 */
package com.caltevio.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class IllegalQueryActivity_ViewBinding implements Unbinder {
  private IllegalQueryActivity target;

  /**
   * The three views given listeners are kept here so unbind can remove those listeners.
   */
  private View viewCity;

  private View viewSubmit;

  private View viewBack;

  @UiThread
  public IllegalQueryActivity_ViewBinding(IllegalQueryActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IllegalQueryActivity_ViewBinding(final IllegalQueryActivity target, View source) {
    this.target = target;

    View view;
    target.tvCity = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'tvCity'", TextView.class);
    // This single lookup both fills the llCity field and gets the click handler; the description
    // names both uses.
    view = Utils.findRequiredView(source, R.id.ll_city, "field 'llCity' and method 'selectCity'");
    target.llCity = Utils.castView(view, R.id.ll_city, "field 'llCity'", LinearLayout.class);
    viewCity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectCity();
      }
    });
    target.etLicenseNum = Utils.findRequiredViewAsType(source, R.id.et_license_num, "field 'etLicenseNum'", EditText.class);
    target.etEngineNum = Utils.findRequiredViewAsType(source, R.id.et_engine_num, "field 'etEngineNum'", EditText.class);
    target.llEngineNum = Utils.findRequiredViewAsType(source, R.id.ll_engine_num, "field 'llEngineNum'", LinearLayout.class);
    target.etVinNum = Utils.findRequiredViewAsType(source, R.id.et_vin_num, "field 'etVinNum'", EditText.class);
    target.llVinNum = Utils.findRequiredViewAsType(source, R.id.ll_vin_num, "field 'llVinNum'", LinearLayout.class);
    // Like the city row, the submit button is both a stored field and the trigger for sendRequest.
    view = Utils.findRequiredView(source, R.id.btn_submmit, "field 'btnSubmmit' and method 'sendRequest'");
    target.btnSubmmit = Utils.castView(view, R.id.btn_submmit, "field 'btnSubmmit'", Button.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendRequest();
      }
    });
    target.tvIsprefix = Utils.findRequiredViewAsType(source, R.id.tv_isprefix, "field 'tvIsprefix'", TextView.class);
    // The back button gets only a handler, with no field in the activity.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IllegalQueryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled before the fields, so the check above turns a second unbind into an
    // exception.
    this.target = null;

    target.tvCity = null;
    target.llCity = null;
    target.etLicenseNum = null;
    target.etEngineNum = null;
    target.llEngineNum = null;
    target.etVinNum = null;
    target.llVinNum = null;
    target.btnSubmmit = null;
    target.tvIsprefix = null;

    // Each stored view has its listener removed and its reference dropped, so nothing here still
    // points at the activity.
    viewCity.setOnClickListener(null);
    viewCity = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
