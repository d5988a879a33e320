/*
 * Binds the views of a NewBookCarActivity layout to the activity's fields, sends clicks on ten of
 * them to the activity's single onClick handler, and undoes all of it in unbind. The constructor
 * looks up each view by id under the source view and casts it where a field needs a specific type.
 * It also keeps a private reference to every view that got a listener, so unbind can detach those
 * listeners later. unbind works once per binding: it clears target first, and a second call then
 * fails its guard.
 */
package com.caltevio.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltevio.component.NetHintView;
import com.caltevio.component.NoScrollGridView;
import com.caltevio.component.RangeSeekBar;

public class NewBookCarActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in; it becomes null in unbind, which is how a repeated
   * unbind is detected.
   */
  private NewBookCarActivity target;

  /**
   * Views with listeners are kept here as well as in target fields because unbind nulls the target
   * fields before detaching listeners, and bad_network has no target field at all.
   */
  private View viewIcon1;

  private View viewIcon2;

  private View viewLinCity;

  private View viewLinCar;

  private View viewLinCarPrice;

  private View viewTextSubmit;

  private View viewTvYes;

  private View viewReload;

  private View viewLlUpDown;

  private View viewBadNetwork;

  @UiThread
  public NewBookCarActivity_ViewBinding(NewBookCarActivity target) {
    // Uses the window's decor view as the lookup root, so any id in the whole window can be found;
    // the activity's content must already be set, or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewBookCarActivity_ViewBinding(final NewBookCarActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, naming the field from the description
    // string, when the id is absent or the view is not the requested type.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    View view;
    // For views that are both a field and a click target, the View is fetched once and then cast,
    // so the field, the saved reference and the listener all share one instance.
    view = Utils.findRequiredView(source, R.id.icon1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, R.id.icon1, "field 'icon1'", ImageButton.class);
    viewIcon1 = view;
    // Every listener forwards to the same target.onClick(v), so the activity must tell views apart
    // by v.getId(); the debouncing listener keeps a fast double tap from running that handler
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon2, "field 'icon2' and method 'onClick'");
    // icon2 is cast to TextView while icon1 is an ImageButton; if the layout uses other types for
    // these ids, castView throws.
    target.icon2 = Utils.castView(view, R.id.icon2, "field 'icon2'", TextView.class);
    viewIcon2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageButton.class);
    target.advCity = Utils.findRequiredViewAsType(source, R.id.adv_city, "field 'advCity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_city, "field 'linCity' and method 'onClick'");
    target.linCity = Utils.castView(view, R.id.lin_city, "field 'linCity'", LinearLayout.class);
    viewLinCity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.advCar = Utils.findRequiredViewAsType(source, R.id.adv_car, "field 'advCar'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car, "field 'linCar' and method 'onClick'");
    target.linCar = Utils.castView(view, R.id.lin_car, "field 'linCar'", LinearLayout.class);
    viewLinCar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.carPrice = Utils.findRequiredViewAsType(source, R.id.car_price, "field 'carPrice'", TextView.class);
    target.carSource = Utils.findRequiredViewAsType(source, R.id.car_source, "field 'carSource'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_price, "field 'linCarPrice' and method 'onClick'");
    target.linCarPrice = Utils.castView(view, R.id.lin_car_price, "field 'linCarPrice'", LinearLayout.class);
    viewLinCarPrice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.carMile = Utils.findRequiredViewAsType(source, R.id.car_mile, "field 'carMile'", TextView.class);
    target.rangeMile = Utils.findRequiredViewAsType(source, R.id.range_mile, "field 'rangeMile'", RangeSeekBar.class);
    target.carYear = Utils.findRequiredViewAsType(source, R.id.car_year, "field 'carYear'", TextView.class);
    target.rangeYear = Utils.findRequiredViewAsType(source, R.id.range_year, "field 'rangeYear'", RangeSeekBar.class);
    view = Utils.findRequiredView(source, R.id.text_submit, "field 'textSubmit' and method 'onClick'");
    target.textSubmit = Utils.castView(view, R.id.text_submit, "field 'textSubmit'", TextView.class);
    viewTextSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_yes, "field 'tvYes' and method 'onClick'");
    target.tvYes = Utils.castView(view, R.id.tv_yes, "field 'tvYes'", TextView.class);
    viewTvYes = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.icon3 = Utils.findRequiredViewAsType(source, R.id.icon3, "field 'icon3'", TextView.class);
    target.icon4 = Utils.findRequiredViewAsType(source, R.id.icon4, "field 'icon4'", TextView.class);
    view = Utils.findRequiredView(source, R.id.reload, "field 'reload' and method 'onClick'");
    target.reload = Utils.castView(view, R.id.reload, "field 'reload'", TextView.class);
    viewReload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.netHintView = Utils.findRequiredViewAsType(source, R.id.net_hint_view, "field 'netHintView'", NetHintView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    target.ngSource = Utils.findRequiredViewAsType(source, R.id.ng_source, "field 'ngSource'", NoScrollGridView.class);
    view = Utils.findRequiredView(source, R.id.ll_up_down, "field 'llUpDown' and method 'onClick'");
    target.llUpDown = Utils.castView(view, R.id.ll_up_down, "field 'llUpDown'", LinearLayout.class);
    viewLlUpDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'recyclerView'", RecyclerView.class);
    // bad_network is bound only for its click, and no activity field holds it, so viewBadNetwork
    // is its only reference here.
    view = Utils.findRequiredView(source, R.id.bad_network, "method 'onClick'");
    viewBadNetwork = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewBookCarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so that any later unbind call hits the guard above.
    this.target = null;

    // Dropping the activity's view references keeps the view hierarchy from staying reachable
    // through the activity object.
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

    // The saved references are used because the target fields are already null; each anonymous
    // listener captures the activity, so removing it cuts the link from view back to activity.
    viewIcon1.setOnClickListener(null);
    viewIcon1 = null;
    viewIcon2.setOnClickListener(null);
    viewIcon2 = null;
    viewLinCity.setOnClickListener(null);
    viewLinCity = null;
    viewLinCar.setOnClickListener(null);
    viewLinCar = null;
    viewLinCarPrice.setOnClickListener(null);
    viewLinCarPrice = null;
    viewTextSubmit.setOnClickListener(null);
    viewTextSubmit = null;
    viewTvYes.setOnClickListener(null);
    viewTvYes = null;
    viewReload.setOnClickListener(null);
    viewReload = null;
    viewLlUpDown.setOnClickListener(null);
    viewLlUpDown = null;
    viewBadNetwork.setOnClickListener(null);
    viewBadNetwork = null;
  }
}
