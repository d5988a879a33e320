/*
 * Binds the city-picker activity's views by id from a root view and routes their clicks to its
 * handlers. A tap on a province row calls onProvItemClick with the row position, a tap on a city
 * row calls onCityItemClick, and icon1 calls back. unbind reverses this exactly once: it clears
 * the fields and detaches the three listeners, and a second call throws.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.component.SlideBar;

public class GetIllegalQueryCityActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which relies on that to detect a repeated call.
   */
  private GetIllegalQueryCityActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners; the activity has no field
   * for icon1.
   */
  private View provListView;

  private View cityListView;

  private View backView;

  @UiThread
  public GetIllegalQueryCityActivity_ViewBinding(GetIllegalQueryCityActivity target) {
    // The lookups are rooted at the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetIllegalQueryCityActivity_ViewBinding(final GetIllegalQueryCityActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description when the id is absent, so the layout must
    // contain every id looked up here.
    view = Utils.findRequiredView(source, R.id.prov_list, "field 'provList' and method 'onProvItemClick'");
    target.provList = Utils.castView(view, R.id.prov_list, "field 'provList'", ListView.class);
    provListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onProvItemClick(position);
      }
    });
    target.slideBar = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.slideBar, "field 'slideBar'", SlideBar.class);
    view = Utils.findRequiredView(source, R.id.city_list, "field 'cityList' and method 'onCityItemClick'");
    target.cityList = Utils.castView(view, R.id.city_list, "field 'cityList'", ListView.class);
    cityListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onCityItemClick(position);
      }
    });
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon1, "method 'back'");
    backView = view;
    // The debouncing listener ignores taps that arrive before the first one has been handled.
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
    GetIllegalQueryCityActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a second unbind fails at the check above.
    this.target = null;

    target.provList = null;
    target.slideBar = null;
    target.cityList = null;
    target.drawerLayout = null;

    ((AdapterView<?>) provListView).setOnItemClickListener(null);
    provListView = null;
    ((AdapterView<?>) cityListView).setOnItemClickListener(null);
    cityListView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
