/*
 * Binds DirectBookCarActivity's view fields to views found by id and routes clicks on eleven of
 * them to the activity's single onClick. For each view, the constructor finds it as required,
 * casts it to the field's type, and stores it; clickable views also get a debouncing listener and
 * are kept in this object's own fields. unbind reverses all of this once, clearing the activity's
 * fields and detaching every listener.
 */
package com.caltevio.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DirectBookCarActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind runs; null marks the bindings as cleared.
   */
  private DirectBookCarActivity target;

  /**
   * Clickable views kept here so unbind can still remove their listeners after the activity's
   * fields are nulled.
   */
  private View viewIcon1;
  private View viewIcon2;
  private View viewCarSpeed;
  private View viewCity;
  private View viewCar;
  private View viewPrice;
  private View viewMile;
  private View viewYear;
  private View viewColor;
  private View viewSubmit;
  private View viewStandard;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set,
   * otherwise the required lookups fail.
   */
  @androidx.annotation.UiThread
  public DirectBookCarActivity_ViewBinding(DirectBookCarActivity target) {
    this(target, target.getWindow().getDecorView()) ;
  }

  @androidx.annotation.UiThread
  public DirectBookCarActivity_ViewBinding(final DirectBookCarActivity target, View source) {
    this.target = target;

    // The title id comes from another package's R class; it must still resolve to a TextView in
    // this layout.
    target.title = Utils.findRequiredViewAsType(source, com.dranotia.toasty.R.id.title, "field 'title'", TextView.class);
    // findRequiredView throws when the id is absent from the layout; the text names the field and
    // method for that error.
    View icon1View = Utils.findRequiredView(source, R.id.icon_1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(icon1View, R.id.icon_1, "field 'icon1'", ImageButton.class);
    viewIcon1 = icon1View;
    // The debouncing listener ignores a further click that arrives before the previous one's
    // deferred re-enable runs; the activity then switches on the clicked view's id.
    icon1View.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    View icon2View = Utils.findRequiredView(source, R.id.icon_2, "field 'icon2' and method 'onClick'");
    // Cast to TextView to match the activity's field; castView throws if the layout uses an
    // incompatible view type.
    target.icon2 = Utils.castView(icon2View, R.id.icon_2, "field 'icon2'", TextView.class);
    viewIcon2 = icon2View;
    icon2View.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    target.carSpeed = Utils.findRequiredViewAsType(source, R.id.car_speed, "field 'carSpeed'", TextView.class);
    View linCarSpeedView = Utils.findRequiredView(source, R.id.lin_car_speed, "field 'linCarSpeed' and method 'onClick'");
    target.linCarSpeed = Utils.castView(linCarSpeedView, R.id.lin_car_speed, "field 'linCarSpeed'", LinearLayout.class);
    viewCarSpeed = linCarSpeedView;
    linCarSpeedView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    target.advCity = Utils.findRequiredViewAsType(source, R.id.adv_city, "field 'advCity'", TextView.class);
    View linCityView = Utils.findRequiredView(source, R.id.lin_city, "field 'linCity' and method 'onClick'");
    target.linCity = Utils.castView(linCityView, R.id.lin_city, "field 'linCity'", LinearLayout.class);
    viewCity = linCityView;
    linCityView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    target.advCar = Utils.findRequiredViewAsType(source, R.id.adv_car, "field 'advCar'", TextView.class);
    View linCarView = Utils.findRequiredView(source, R.id.lin_car, "field 'linCar' and method 'onClick'");
    target.linCar = Utils.castView(linCarView, R.id.lin_car, "field 'linCar'", LinearLayout.class);
    viewCar = linCarView;
    linCarView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    target.carPrice = Utils.findRequiredViewAsType(source, R.id.car_price, "field 'carPrice'", TextView.class);
    View linCarPriceView = Utils.findRequiredView(source, R.id.lin_car_price, "field 'linCarPrice' and method 'onClick'");
    target.linCarPrice = Utils.castView(linCarPriceView, R.id.lin_car_price, "field 'linCarPrice'", LinearLayout.class);
    viewPrice = linCarPriceView;
    linCarPriceView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    target.carMile = Utils.findRequiredViewAsType(source, R.id.car_mile, "field 'carMile'", TextView.class);
    View linCarMileView = Utils.findRequiredView(source, R.id.lin_car_mile, "field 'linCarMile' and method 'onClick'");
    target.linCarMile = Utils.castView(linCarMileView, R.id.lin_car_mile, "field 'linCarMile'", LinearLayout.class);
    viewMile = linCarMileView;
    linCarMileView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    target.carYear = Utils.findRequiredViewAsType(source, R.id.car_year, "field 'carYear'", TextView.class);
    View linCarYearView = Utils.findRequiredView(source, R.id.lin_car_year, "field 'linCarYear' and method 'onClick'");
    target.linCarYear = Utils.castView(linCarYearView, R.id.lin_car_year, "field 'linCarYear'", LinearLayout.class);
    viewYear = linCarYearView;
    linCarYearView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    target.carColor = Utils.findRequiredViewAsType(source, R.id.car_color, "field 'carColor'", TextView.class);
    View linCarColorView = Utils.findRequiredView(source, R.id.lin_car_color, "field 'linCarColor' and method 'onClick'");
    target.linCarColor = Utils.castView(linCarColorView, R.id.lin_car_color, "field 'linCarColor'", LinearLayout.class);
    viewColor = linCarColorView;
    linCarColorView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    // The submit view itself is the bound field; no separate label is involved.
    View textSubmitView = Utils.findRequiredView(source, R.id.text_submit, "field 'textSubmit' and method 'onClick'");
    target.textSubmit = Utils.castView(textSubmitView, R.id.text_submit, "field 'textSubmit'", TextView.class);
    viewSubmit = textSubmitView;
    textSubmitView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    target.carStandard = Utils.findRequiredViewAsType(source, R.id.car_standard, "field 'carStandard'", TextView.class);
    View linCarStandardView = Utils.findRequiredView(source, R.id.lin_car_standard, "field 'linCarStandard' and method 'onClick'");
    target.linCarStandard = Utils.castView(linCarStandardView, R.id.lin_car_standard, "field 'linCarStandard'", LinearLayout.class);
    viewStandard = linCarStandardView;
    linCarStandardView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Must be called only once: target is cleared on the first call, so a second call throws.
   */
  @Override
  @androidx.annotation.CallSuper
  public void unbind() {
    DirectBookCarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all twenty view fields so the activity holds no views after unbinding.
    target.title = null;
    target.icon1 = null;
    target.icon2 = null;
    target.carSpeed = null;
    target.linCarSpeed = null;
    target.advCity = null;
    target.linCity = null;
    target.advCar = null;
    target.linCar = null;
    target.carPrice = null;
    target.linCarPrice = null;
    target.carMile = null;
    target.linCarMile = null;
    target.carYear = null;
    target.linCarYear = null;
    target.carColor = null;
    target.linCarColor = null;
    target.textSubmit = null;
    target.carStandard = null;
    target.linCarStandard = null;

    // The listeners capture the activity directly, so removing them is what stops later clicks
    // from reaching onClick.
    viewIcon1.setOnClickListener(null);
    viewIcon1 = null;
    viewIcon2.setOnClickListener(null);
    viewIcon2 = null;
    viewCarSpeed.setOnClickListener(null);
    viewCarSpeed = null;
    viewCity.setOnClickListener(null);
    viewCity = null;
    viewCar.setOnClickListener(null);
    viewCar = null;
    viewPrice.setOnClickListener(null);
    viewPrice = null;
    viewMile.setOnClickListener(null);
    viewMile = null;
    viewYear.setOnClickListener(null);
    viewYear = null;
    viewColor.setOnClickListener(null);
    viewColor = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewStandard.setOnClickListener(null);
    viewStandard = null;
  }
}
