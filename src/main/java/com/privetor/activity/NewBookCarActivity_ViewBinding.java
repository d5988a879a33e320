/*
 * Finds the views of a NewBookCarActivity layout, stores them in the activity's fields, and
 * attaches debounced click listeners. Most listeners call target.onClick; the ignore-city row
 * calls onIgnoreCityClick. The binding keeps its own reference to each clickable view, because
 * unbind() clears the activity's fields before it detaches those listeners. Create it once, after
 * the activity's content view is set. Call unbind() only once, because a second call throws.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.component.FilterRangeSeekBar;
import com.caltevio.component.NetHintView;
import com.caltevio.component.NoScrollGridView;
import com.privetor.component.RangeSeekBar;

public class NewBookCarActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind() sets it to null, and that null is how it spots a second call.
   */
  private NewBookCarActivity target;

  /**
   * These references exist only so unbind() can remove each listener. The bad-network view has one
   * here but no matching field on the activity.
   */
  private View icon1View;
  private View icon2View;
  private View linCityView;
  private View linCarView;
  private View linCarPriceView;
  private View textSubmitView;
  private View tvYesView;
  private View reloadView;
  private View llUpDownView;
  private View llIgnoreCityView;
  private View badNetworkView;

  /**
   * Uses the window's decor view as the search root. Each required lookup fails at once if the
   * view is missing from the inflated layout.
   */
  @UiThread public NewBookCarActivity_ViewBinding(NewBookCarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewBookCarActivity_ViewBinding(final NewBookCarActivity target, View source) {
    this.target = target;
    // The title id comes from butterknife.R, while most other ids come from the app's R or
    // com.caltevio.activity.R.
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    // The view is looked up and cast in two steps so that one object goes into the activity field,
    // the listener and icon1View. The description string only shows up in the error raised for a
    // missing view or a type mismatch.
    View view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, com.caltevio.activity.R.id.icon1, "field 'icon1'", ImageButton.class);
    icon1View = view;
    // DebouncingOnClickListener drops any click that arrives before the main thread has handled
    // the last accepted one. The gate is shared by every debounced listener, so two bound views
    // clicked almost together run only the first handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The listener captures the final target parameter. target.onClick must therefore tell
        // views apart by id, because many views send clicks here.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon2, "field 'icon2' and method 'onClick'");
    target.icon2 = Utils.castView(view, com.caltevio.activity.R.id.icon2, "field 'icon2'", TextView.class);
    icon2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Ids come from several R classes (R, com.caltevio.activity.R, butterknife.R). Each must
    // resolve to a view in the same inflated layout.
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageButton.class);
    target.advCity = Utils.findRequiredViewAsType(source, R.id.adv_city, "field 'advCity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_city, "field 'linCity' and method 'onClick'");
    target.linCity = Utils.castView(view, R.id.lin_city, "field 'linCity'", LinearLayout.class);
    linCityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.advCar = Utils.findRequiredViewAsType(source, R.id.adv_car, "field 'advCar'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car, "field 'linCar' and method 'onClick'");
    target.linCar = Utils.castView(view, R.id.lin_car, "field 'linCar'", LinearLayout.class);
    linCarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carPrice = Utils.findRequiredViewAsType(source, R.id.car_price, "field 'carPrice'", TextView.class);
    target.carSource = Utils.findRequiredViewAsType(source, R.id.car_source, "field 'carSource'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_price, "field 'linCarPrice' and method 'onClick'");
    target.linCarPrice = Utils.castView(view, R.id.lin_car_price, "field 'linCarPrice'", LinearLayout.class);
    linCarPriceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carMile = Utils.findRequiredViewAsType(source, R.id.car_mile, "field 'carMile'", TextView.class);
    // The classes passed here must match the layout's widgets. rangeLiter expects
    // FilterRangeSeekBar while the mileage and year bars expect RangeSeekBar, and any mismatch
    // throws during binding.
    target.rangeMile = Utils.findRequiredViewAsType(source, R.id.range_mile, "field 'rangeMile'", RangeSeekBar.class);
    target.carLiter = Utils.findRequiredViewAsType(source, R.id.car_liter, "field 'carLiter'", TextView.class);
    target.rangeLiter = Utils.findRequiredViewAsType(source, R.id.range_liter, "field 'rangeLiter'", FilterRangeSeekBar.class);
    target.carYear = Utils.findRequiredViewAsType(source, R.id.car_year, "field 'carYear'", TextView.class);
    target.rangeYear = Utils.findRequiredViewAsType(source, R.id.range_year, "field 'rangeYear'", RangeSeekBar.class);
    view = Utils.findRequiredView(source, R.id.text_submit, "field 'textSubmit' and method 'onClick'");
    target.textSubmit = Utils.castView(view, R.id.text_submit, "field 'textSubmit'", TextView.class);
    textSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.tv_yes, "field 'tvYes' and method 'onClick'");
    target.tvYes = Utils.castView(view, com.caltevio.activity.R.id.tv_yes, "field 'tvYes'", TextView.class);
    tvYesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.icon3 = Utils.findRequiredViewAsType(source, R.id.icon3, "field 'icon3'", TextView.class);
    target.icon4 = Utils.findRequiredViewAsType(source, R.id.icon4, "field 'icon4'", TextView.class);
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.reload, "field 'reload' and method 'onClick'");
    target.reload = Utils.castView(view, com.caltevio.activity.R.id.reload, "field 'reload'", TextView.class);
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.netHintView = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.net_hint, "field 'netHintView'", NetHintView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    target.ngSource = Utils.findRequiredViewAsType(source, R.id.ng_source, "field 'ngSource'", NoScrollGridView.class);
    view = Utils.findRequiredView(source, R.id.ll_up_down, "field 'llUpDown' and method 'onClick'");
    target.llUpDown = Utils.castView(view, R.id.ll_up_down, "field 'llUpDown'", LinearLayout.class);
    llUpDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.rv_list, "field 'recyclerView'", RecyclerView.class);
    // Unlike the other clickable views, this row sends clicks to a separate handler,
    // onIgnoreCityClick.
    view = Utils.findRequiredView(source, R.id.ll_ignore_city, "field 'llIgnoreCity' and method 'onIgnoreCityClick'");
    target.llIgnoreCity = Utils.castView(view, R.id.ll_ignore_city, "field 'llIgnoreCity'", LinearLayout.class);
    llIgnoreCityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onIgnoreCityClick(p0);
      }
    });
    target.tvIgnoreCity = Utils.findRequiredViewAsType(source, R.id.tv_ignore_city, "field 'tvIgnoreCity'", TextView.class);
    // Bound only for its click; no activity field gets this view, so it never appears in the
    // field-clearing block of unbind().
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.bad_network, "method 'onClick'");
    badNetworkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the activity's view fields first, then detaches every stored listener and drops its
   * view reference.
   */
  @CallSuper @Override public void unbind() {
    NewBookCarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a second call throws right away and never reaches the null
    // view fields below.
    this.target = null;

    target.title = null;
    target.icon1 = null;
    target.icon2 = null;
    target.share = null;
    target.advCity = null;
    target.linCity = null;
    target.advCar = null;
    target.linCar = null;
    target.carPrice = null;
    target.carSource = null;
    target.linCarPrice = null;
    target.carMile = null;
    target.rangeMile = null;
    target.carLiter = null;
    target.rangeLiter = null;
    target.carYear = null;
    target.rangeYear = null;
    target.textSubmit = null;
    target.tvYes = null;
    target.icon3 = null;
    target.icon4 = null;
    target.reload = null;
    target.netHintView = null;
    target.ivArrow = null;
    target.ngSource = null;
    target.llUpDown = null;
    target.recyclerView = null;
    target.llIgnoreCity = null;
    target.tvIgnoreCity = null;

    // Each listener holds the activity through the captured target. Detaching it lets views that
    // outlive this binding stop pointing at the activity.
    icon1View.setOnClickListener(null);
    icon1View = null;
    icon2View.setOnClickListener(null);
    icon2View = null;
    linCityView.setOnClickListener(null);
    linCityView = null;
    linCarView.setOnClickListener(null);
    linCarView = null;
    linCarPriceView.setOnClickListener(null);
    linCarPriceView = null;
    textSubmitView.setOnClickListener(null);
    textSubmitView = null;
    tvYesView.setOnClickListener(null);
    tvYesView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
    llUpDownView.setOnClickListener(null);
    llUpDownView = null;
    llIgnoreCityView.setOnClickListener(null);
    llIgnoreCityView = null;
    badNetworkView.setOnClickListener(null);
    badNetworkView = null;
  }
}
