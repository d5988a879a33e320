/*
 * Ties DirectBookCarActivity's annotated fields to views looked up by id under a root view, and
 * sends every clickable row to the activity's single onClick. The constructor runs on the UI
 * thread once the layout is in place. Each required lookup throws if the id is absent or the view
 * is of the wrong type, so layout and field types must match. Click views are also kept in this
 * object's own fields so unbind can detach their listeners after clearing the activity's
 * references. unbind may run only once.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DirectBookCarActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks bindings that are already cleared.
   */
  private DirectBookCarActivity target;

  /**
   * Kept apart from the activity's fields so that unbind can still reach each clickable view after
   * those fields are nulled.
   */
  private View icon1View;
  private View icon2View;
  private View linCarSpeedView;
  private View linCityView;
  private View linCarView;
  private View linCarPriceView;
  private View linCarMileView;
  private View linCarYearView;
  private View linCarColorView;
  private View textSubmitView;
  private View linCarStandardView;

  @UiThread
  public DirectBookCarActivity_ViewBinding(DirectBookCarActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's content
    // layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DirectBookCarActivity_ViewBinding(final DirectBookCarActivity target, View source) {
    this.target = target;

    View view;
    // title is bound but gets no listener, since it is not in the activity's @OnClick list.
    target.title = Utils.findRequiredViewAsType(source, com.sdk.R.id.title, "field 'title'", TextView.class);
    // The message names both the field and the method, so a failed lookup reports which binding
    // broke.
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, com.caltevio.activity.R.id.icon1, "field 'icon1'", ImageButton.class);
    icon1View = view;
    // Butterknife's debouncing listener drops a repeat click that arrives before the previous
    // click has been handled, so a double tap does not launch a picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Every row calls the same onClick, which switches on the clicked view's id.
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon2, "field 'icon2' and method 'onClick'");
    // icon2 is cast to TextView while icon1 is an ImageButton; castView throws if the layout's
    // view type differs.
    target.icon2 = Utils.castView(view, com.caltevio.activity.R.id.icon2, "field 'icon2'", TextView.class);
    icon2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.carSpeed = Utils.findRequiredViewAsType(source, R.id.car_speed, "field 'carSpeed'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_speed, "field 'linCarSpeed' and method 'onClick'");
    target.linCarSpeed = Utils.castView(view, R.id.lin_car_speed, "field 'linCarSpeed'", LinearLayout.class);
    linCarSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.advCity = Utils.findRequiredViewAsType(source, R.id.adv_city, "field 'advCity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_city, "field 'linCity' and method 'onClick'");
    target.linCity = Utils.castView(view, R.id.lin_city, "field 'linCity'", LinearLayout.class);
    linCityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.advCar = Utils.findRequiredViewAsType(source, R.id.adv_car, "field 'advCar'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car, "field 'linCar' and method 'onClick'");
    target.linCar = Utils.castView(view, R.id.lin_car, "field 'linCar'", LinearLayout.class);
    linCarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.carPrice = Utils.findRequiredViewAsType(source, R.id.car_price, "field 'carPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_price, "field 'linCarPrice' and method 'onClick'");
    target.linCarPrice = Utils.castView(view, R.id.lin_car_price, "field 'linCarPrice'", LinearLayout.class);
    linCarPriceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.carMile = Utils.findRequiredViewAsType(source, R.id.car_mile, "field 'carMile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_mile, "field 'linCarMile' and method 'onClick'");
    target.linCarMile = Utils.castView(view, R.id.lin_car_mile, "field 'linCarMile'", LinearLayout.class);
    linCarMileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.carYear = Utils.findRequiredViewAsType(source, R.id.car_year, "field 'carYear'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_year, "field 'linCarYear' and method 'onClick'");
    target.linCarYear = Utils.castView(view, R.id.lin_car_year, "field 'linCarYear'", LinearLayout.class);
    linCarYearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.carColor = Utils.findRequiredViewAsType(source, R.id.car_color, "field 'carColor'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_color, "field 'linCarColor' and method 'onClick'");
    target.linCarColor = Utils.castView(view, R.id.lin_car_color, "field 'linCarColor'", LinearLayout.class);
    linCarColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The submit row follows the same pattern; its click ends in the activity's submit.
    view = Utils.findRequiredView(source, R.id.text_submit, "field 'textSubmit' and method 'onClick'");
    target.textSubmit = Utils.castView(view, R.id.text_submit, "field 'textSubmit'", TextView.class);
    textSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.carStandard = Utils.findRequiredViewAsType(source, R.id.car_standard, "field 'carStandard'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_standard, "field 'linCarStandard' and method 'onClick'");
    target.linCarStandard = Utils.castView(view, R.id.lin_car_standard, "field 'linCarStandard'", LinearLayout.class);
    linCarStandardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DirectBookCarActivity target = this.target;
    // A second unbind throws here instead of acting on a cleared binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the check above.
    this.target = null;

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

    // Removing the listeners drops the anonymous listeners, which each hold a reference to the
    // activity.
    icon1View.setOnClickListener(null);
    icon1View = null;
    icon2View.setOnClickListener(null);
    icon2View = null;
    linCarSpeedView.setOnClickListener(null);
    linCarSpeedView = null;
    linCityView.setOnClickListener(null);
    linCityView = null;
    linCarView.setOnClickListener(null);
    linCarView = null;
    linCarPriceView.setOnClickListener(null);
    linCarPriceView = null;
    linCarMileView.setOnClickListener(null);
    linCarMileView = null;
    linCarYearView.setOnClickListener(null);
    linCarYearView = null;
    linCarColorView.setOnClickListener(null);
    linCarColorView = null;
    textSubmitView.setOnClickListener(null);
    textSubmitView = null;
    linCarStandardView.setOnClickListener(null);
    linCarStandardView = null;
  }
}
