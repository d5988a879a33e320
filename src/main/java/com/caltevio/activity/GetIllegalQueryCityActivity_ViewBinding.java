/*
 * Connects a GetIllegalQueryCityActivity's province list, slide bar, city list, drawer layout and
 * back button to the activity's fields and handlers, and undoes that in unbind. The constructor
 * looks up each view by id inside the source view and stores it in the matching field of the
 * target. It gives the two lists and the back button listeners that pass the tapped row position,
 * or the click, on to the target. Those three views are also kept here so unbind can take their
 * listeners off. unbind may run only once, because it clears the target reference and throws if
 * called again.
 */
package com.caltevio.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.component.SlideBar;

public class GetIllegalQueryCityActivity_ViewBinding implements Unbinder {
  private GetIllegalQueryCityActivity target;

  /**
   * Kept only so unbind can remove the row click listener it set on the province list.
   */
  private View viewProvList;

  private View viewCityList;

  private View viewBack;

  @UiThread
  public GetIllegalQueryCityActivity_ViewBinding(GetIllegalQueryCityActivity target) {
    // This form binds against the window's decor view, so the activity must have set its content
    // view before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetIllegalQueryCityActivity_ViewBinding(final GetIllegalQueryCityActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.prov_list, "field 'provList' and method 'onProvItemClick'");
    target.provList = Utils.castView(view, R.id.prov_list, "field 'provList'", ListView.class);
    viewProvList = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the row position reaches the activity; the parent, row view and row id are dropped.
        target.onProvItemClick(p2);
      }
    });
    target.slideBar = Utils.findRequiredViewAsType(source, R.id.slideBar, "field 'slideBar'", SlideBar.class);
    view = Utils.findRequiredView(source, R.id.city_list, "field 'cityList' and method 'onCityItemClick'");
    target.cityList = Utils.castView(view, R.id.city_list, "field 'cityList'", ListView.class);
    viewCityList = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onCityItemClick(p2);
      }
    });
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    viewBack = view;
    // Butter Knife's debouncing listener drops quick repeat clicks, so one burst of taps calls
    // back only once.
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
    GetIllegalQueryCityActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second call hits the check above instead of
    // clearing them twice.
    this.target = null;

    target.provList = null;
    target.slideBar = null;
    target.cityList = null;
    target.drawerLayout = null;

    ((AdapterView<?>) viewProvList).setOnItemClickListener(null);
    viewProvList = null;
    ((AdapterView<?>) viewCityList).setOnItemClickListener(null);
    viewCityList = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
