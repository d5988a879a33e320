/*
 * Binds the booking screen's views into fields of a BookingCarActivity and routes clicks on
 * sixteen of them to its single onClick(View) method. The constructor looks up each id under a
 * source view and stores the result in the activity's field. For each clickable view it also keeps
 * the view here and installs a debounced listener that forwards to target.onClick. unbind()
 * reverses this: it nulls the activity fields and strips the listeners from the views kept here,
 * and it may be called only once per binding. The activity's layout must be in place before
 * construction, because every lookup is required and fails on a missing id.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BookingCarActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity between construction and unbind(). A null value means the binding has
   * been cleared, and unbind() checks it to reject a second call.
   */
  private BookingCarActivity target;

  /**
   * Each clickable view is kept here, apart from the activity's field, so unbind() can still reach
   * it to remove its listener after the activity fields are nulled. The two icon views exist only
   * here because the activity has no fields for them.
   */
  private View linCarView;
  private View linCarPriceView;
  private View linCityView;
  private View linCarYearView;
  private View linCarLevelView;
  private View linCarMileView;
  private View linCarColorView;
  private View linCarOutView;
  private View linCarSpeedView;
  private View linCarEngineView;
  private View linCarStandardView;
  private View linCarMadeView;
  private View showMoreLlView;
  private View submitView;
  private View icon1View;
  private View icon2View;

  @UiThread
  public BookingCarActivity_ViewBinding(BookingCarActivity target) {
    // Uses the window's decor view as the search root, so ids anywhere in the window resolve. The
    // content must already be set, or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookingCarActivity_ViewBinding(final BookingCarActivity target, View source) {
    // Stored so unbind() can reach the activity later, even though the listeners below capture the
    // constructor parameter instead.
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is missing or the view has
    // another type. The quoted description only feeds that error message.
    target.bookCarHeader = Utils.findRequiredViewAsType(source, R.id.bookCarHeader, "field 'bookCarHeader'", ImageView.class);
    target.advCar = Utils.findRequiredViewAsType(source, R.id.adv_car, "field 'advCar'", TextView.class);
    // Reused for every clickable view: it holds the found view long enough to cast it into the
    // activity field, keep it in the matching field here, and attach the listener.
    View view;
    view = Utils.findRequiredView(source, R.id.lin_car, "field 'linCar' and method 'onClick'");
    // The view is found untyped first and cast separately because the same instance must also
    // receive a listener. The description names both the field and the method, so an error says
    // which binding failed.
    target.linCar = Utils.castView(view, R.id.lin_car, "field 'linCar'", LinearLayout.class);
    linCarView = view;
    // DebouncingOnClickListener drops any further click that arrives before the main thread has
    // run its re-enable step, so a fast double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view forwards to the same onClick, so the activity must tell them apart
        // by the view's id.
        target.onClick(p0);
      }
    });
    target.carPrice = Utils.findRequiredViewAsType(source, R.id.car_price, "field 'carPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_price, "field 'linCarPrice' and method 'onClick'");
    target.linCarPrice = Utils.castView(view, R.id.lin_car_price, "field 'linCarPrice'", LinearLayout.class);
    linCarPriceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.advCity = Utils.findRequiredViewAsType(source, R.id.adv_city, "field 'advCity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_city, "field 'linCity' and method 'onClick'");
    target.linCity = Utils.castView(view, R.id.lin_city, "field 'linCity'", LinearLayout.class);
    linCityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carYear = Utils.findRequiredViewAsType(source, R.id.car_year, "field 'carYear'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_year, "field 'linCarYear' and method 'onClick'");
    target.linCarYear = Utils.castView(view, R.id.lin_car_year, "field 'linCarYear'", LinearLayout.class);
    linCarYearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carLevel = Utils.findRequiredViewAsType(source, R.id.car_level, "field 'carLevel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_level, "field 'linCarLevel' and method 'onClick'");
    target.linCarLevel = Utils.castView(view, R.id.lin_car_level, "field 'linCarLevel'", LinearLayout.class);
    linCarLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carMile = Utils.findRequiredViewAsType(source, R.id.car_mile, "field 'carMile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_mile, "field 'linCarMile' and method 'onClick'");
    target.linCarMile = Utils.castView(view, R.id.lin_car_mile, "field 'linCarMile'", LinearLayout.class);
    linCarMileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carColor = Utils.findRequiredViewAsType(source, R.id.car_color, "field 'carColor'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_color, "field 'linCarColor' and method 'onClick'");
    target.linCarColor = Utils.castView(view, R.id.lin_car_color, "field 'linCarColor'", LinearLayout.class);
    linCarColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carOut = Utils.findRequiredViewAsType(source, R.id.car_out, "field 'carOut'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_out, "field 'linCarOut' and method 'onClick'");
    target.linCarOut = Utils.castView(view, R.id.lin_car_out, "field 'linCarOut'", LinearLayout.class);
    linCarOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carSpeed = Utils.findRequiredViewAsType(source, R.id.car_speed, "field 'carSpeed'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_speed, "field 'linCarSpeed' and method 'onClick'");
    target.linCarSpeed = Utils.castView(view, R.id.lin_car_speed, "field 'linCarSpeed'", LinearLayout.class);
    linCarSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carEngine = Utils.findRequiredViewAsType(source, R.id.car_engine, "field 'carEngine'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_engine, "field 'linCarEngine' and method 'onClick'");
    target.linCarEngine = Utils.castView(view, R.id.lin_car_engine, "field 'linCarEngine'", LinearLayout.class);
    linCarEngineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carStandard = Utils.findRequiredViewAsType(source, R.id.car_standard, "field 'carStandard'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_standard, "field 'linCarStandard' and method 'onClick'");
    target.linCarStandard = Utils.castView(view, R.id.lin_car_standard, "field 'linCarStandard'", LinearLayout.class);
    linCarStandardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carMade = Utils.findRequiredViewAsType(source, R.id.car_made, "field 'carMade'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_made, "field 'linCarMade' and method 'onClick'");
    target.linCarMade = Utils.castView(view, R.id.lin_car_made, "field 'linCarMade'", LinearLayout.class);
    linCarMadeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These ids resolve through com.caltevio.activity.R rather than this package's R, so both
    // resource sets have to agree for the lookups to succeed.
    target.llMore = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.ll_more, "field 'llMore'", LinearLayout.class);
    // Unlike its neighbours, this id and goArraw come from this package's R class.
    target.showMore = Utils.findRequiredViewAsType(source, R.id.show_more, "field 'showMore'", TextView.class);
    target.goArraw = Utils.findRequiredViewAsType(source, R.id.go_arraw, "field 'goArraw'", ImageView.class);
    // showMoreLl is the clickable row, while llMore, showMore and goArraw above are bound only as
    // fields for the activity to update.
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.show_more_ll, "field 'showMoreLl' and method 'onClick'");
    target.showMoreLl = Utils.castView(view, com.caltevio.activity.R.id.show_more_ll, "field 'showMoreLl'", LinearLayout.class);
    showMoreLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.submit, "field 'submit' and method 'onClick'");
    // submit is cast to TextView, so the layout must declare it as a TextView or a subclass,
    // otherwise castView throws.
    target.submit = Utils.castView(view, com.caltevio.activity.R.id.submit, "field 'submit'", TextView.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.llTip = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.ll_tip, "field 'llTip'", LinearLayout.class);
    // icon1 and icon2 are only click targets: no activity field receives them, so the description
    // mentions just the method and the view is held solely in icon1View.
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon1, "method 'onClick'");
    icon1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Same handling as icon1, with the view held solely in icon2View.
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon2, "method 'onClick'");
    icon2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Must be called at most once. Afterwards the activity's bound fields are null and none of the
   * sixteen views calls back into it. Subclasses that override it must call this version.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before the field is cleared, so the nulling below still has the activity
    // to work on.
    BookingCarActivity target = this.target;
    // A second call finds the field already null and fails here instead of touching the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the view tree, so code that reads them
    // after unbind() gets null.
    target.bookCarHeader = null;
    target.advCar = null;
    target.linCar = null;
    target.carPrice = null;
    target.linCarPrice = null;
    target.advCity = null;
    target.linCity = null;
    target.carYear = null;
    target.linCarYear = null;
    target.carLevel = null;
    target.linCarLevel = null;
    target.carMile = null;
    target.linCarMile = null;
    target.carColor = null;
    target.linCarColor = null;
    target.carOut = null;
    target.linCarOut = null;
    target.carSpeed = null;
    target.linCarSpeed = null;
    target.carEngine = null;
    target.linCarEngine = null;
    target.carStandard = null;
    target.linCarStandard = null;
    target.carMade = null;
    target.linCarMade = null;
    target.llMore = null;
    target.showMore = null;
    target.goArraw = null;
    target.showMoreLl = null;
    target.submit = null;
    target.scrollView = null;
    target.llTip = null;

    // Each listener holds the activity, so clearing it cuts the link from the view back to the
    // activity. After a completed constructor, all of these fields are set.
    linCarView.setOnClickListener(null);
    linCarView = null;
    linCarPriceView.setOnClickListener(null);
    linCarPriceView = null;
    linCityView.setOnClickListener(null);
    linCityView = null;
    linCarYearView.setOnClickListener(null);
    linCarYearView = null;
    linCarLevelView.setOnClickListener(null);
    linCarLevelView = null;
    linCarMileView.setOnClickListener(null);
    linCarMileView = null;
    linCarColorView.setOnClickListener(null);
    linCarColorView = null;
    linCarOutView.setOnClickListener(null);
    linCarOutView = null;
    linCarSpeedView.setOnClickListener(null);
    linCarSpeedView = null;
    linCarEngineView.setOnClickListener(null);
    linCarEngineView = null;
    linCarStandardView.setOnClickListener(null);
    linCarStandardView = null;
    linCarMadeView.setOnClickListener(null);
    linCarMadeView = null;
    showMoreLlView.setOnClickListener(null);
    showMoreLlView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    icon1View.setOnClickListener(null);
    icon1View = null;
    icon2View.setOnClickListener(null);
    icon2View = null;
  }
}
