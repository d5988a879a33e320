/*
 * Binds the violation-query form's views into the activity. These are a city row with its label,
 * plate, engine and VIN inputs with their rows, a submit button and tvIsprefix. Three views get
 * debounced click handlers: the city row calls selectCity, the submit button calls sendRequest and
 * icon1 calls back. unbind nulls the nine fields and detaches the three listeners, and it may run
 * only once.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class IllegalQueryActivity_ViewBinding implements Unbinder {
  private IllegalQueryActivity target;

  /**
   * The three click views are stored so unbind can remove their listeners; icon1 has no field of
   * its own in the activity.
   */
  private View cityLayoutView;

  private View submitButtonView;

  private View backView;

  @UiThread
  public IllegalQueryActivity_ViewBinding(IllegalQueryActivity target) {
    // The lookups are rooted at the decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IllegalQueryActivity_ViewBinding(final IllegalQueryActivity target, View source) {
    this.target = target;

    View view;
    target.tvCity = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.tv_city, "field 'tvCity'", TextView.class);
    // One lookup serves both the llCity field and its click handler, which is why the description
    // names both.
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.ll_city, "field 'llCity' and method 'selectCity'");
    target.llCity = Utils.castView(view, com.caltevio.activity.R.id.ll_city, "field 'llCity'", LinearLayout.class);
    cityLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectCity();
      }
    });
    target.etLicenseNum = Utils.findRequiredViewAsType(source, R.id.et_license_num, "field 'etLicenseNum'", EditText.class);
    target.etEngineNum = Utils.findRequiredViewAsType(source, R.id.et_engine_num, "field 'etEngineNum'", EditText.class);
    target.llEngineNum = Utils.findRequiredViewAsType(source, R.id.ll_engine_num, "field 'llEngineNum'", LinearLayout.class);
    target.etVinNum = Utils.findRequiredViewAsType(source, R.id.et_vin_num, "field 'etVinNum'", EditText.class);
    target.llVinNum = Utils.findRequiredViewAsType(source, R.id.ll_vin_num, "field 'llVinNum'", LinearLayout.class);
    // As with the city row, the same view becomes btnSubmmit and triggers sendRequest. Taps that
    // arrive before the first has been handled are ignored, so they do not call sendRequest again.
    view = Utils.findRequiredView(source, R.id.btn_submmit, "field 'btnSubmmit' and method 'sendRequest'");
    target.btnSubmmit = Utils.castView(view, R.id.btn_submmit, "field 'btnSubmmit'", Button.class);
    submitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendRequest();
      }
    });
    target.tvIsprefix = Utils.findRequiredViewAsType(source, R.id.tv_isprefix, "field 'tvIsprefix'", TextView.class);
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon1, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IllegalQueryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a repeated call fails at the check instead of touching
    // views that are already null.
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

    // Each listener is removed before its reference is dropped, because after that this binding
    // can no longer reach the view.
    cityLayoutView.setOnClickListener(null);
    cityLayoutView = null;
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
