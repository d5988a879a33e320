/*
 * Binds the views of AccuratePriceFragment's layout to its fields and later clears them. The
 * constructor looks up each id in the given root view with Butter Knife's findRequiredViewAsType,
 * which fails when a view is missing or of another class, so every id must be present in the
 * inflated layout with the matching type. unbind sets every bound field back to null and drops the
 * fragment reference. It may run once per binding, and a second call throws.
 */
package com.privetor.fragment.accuratedingjia;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetor.component.DrawableTextView;
import com.caltevio.component.NoItemBarChartView;
import com.caltevio.component.NoItemLineChartView;
import com.caltevio.component.NoScrollListView;
import com.privetor.component.SimpleTab;
import com.ralrevel.toc.component.CarStateInfoView;
import com.ralrevel.toc.module.assess.MileWarnTipView;
import com.caltevio.activity.R;

/**
 * One instance pairs one fragment with one inflated view; the constructor is marked for the UI
 * thread.
 */
public class AccuratePriceFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null is the sign that the bindings are already
   * cleared.
   */
  private AccuratePriceFragment target;

  /**
   * source must be the root that holds every id below; the quoted field text only appears in the
   * error raised when a lookup fails.
   */
  @UiThread
  public AccuratePriceFragment_ViewBinding(AccuratePriceFragment target, View source) {
    this.target = target;

    // Some ids come from com.caltevio.activity.R and others from com.privetor.activity.R. Each id
    // must exist in the R class named on its line.
    target.tvModelName = Utils.findRequiredViewAsType(source, R.id.tv_model_name, "field 'tvModelName'", TextView.class);
    // Lookups run one by one, so a failing lookup stops the constructor and leaves every field
    // after it unset.
    target.tvRegion = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_region, "field 'tvRegion'", TextView.class);
    target.tvRegTime = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_reg_time, "field 'tvRegTime'", TextView.class);
    target.tvMile = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_mile, "field 'tvMile'", TextView.class);
    target.tvPaifang = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_paifang, "field 'tvPaifang'", TextView.class);
    target.tvProductionDate = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_production_date, "field 'tvProductionDate'", TextView.class);
    target.tvColor = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_color, "field 'tvColor'", TextView.class);
    target.tvUserCount = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_user_count, "field 'tvUserCount'", TextView.class);
    // tvCarType, like tvModelName, tvLowestPrice and price1, takes its id from the imported
    // com.caltevio.activity.R rather than the privetor one.
    target.tvCarType = Utils.findRequiredViewAsType(source, R.id.tv_car_type, "field 'tvCarType'", TextView.class);
    target.tvGuidePrice = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_guide_price, "field 'tvGuidePrice'", TextView.class);
    // Containers are checked against their layout class here, so changing a view's type in the
    // layout XML needs the same change in the class argument on its line.
    target.rlNewCar = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.rl_new_car, "field 'rlNewCar'", RelativeLayout.class);
    target.tvLowestPrice = Utils.findRequiredViewAsType(source, R.id.tv_lowest_price, "field 'tvLowestPrice'", TextView.class);
    target.dtMore = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.dt_more, "field 'dtMore'", DrawableTextView.class);
    // Charts and lists use component classes from other packages; the layout must declare those
    // exact classes, or the type check fails.
    target.priceBarchart = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.price_barchart, "field 'priceBarchart'", NoItemBarChartView.class);
    target.provPriceLayout = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.prov_price_layout, "field 'provPriceLayout'", LinearLayout.class);
    target.lookAllProvPrice = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.look_all_prov_price, "field 'lookAllProvPrice'", FrameLayout.class);
    target.sellHistory = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.sell_history, "field 'sellHistory'", NoScrollListView.class);
    target.sellHistoryLayout = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.sell_history_layout, "field 'sellHistoryLayout'", LinearLayout.class);
    target.lookMoreHistory = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.look_more_history, "field 'lookMoreHistory'", RelativeLayout.class);
    // price1 to price4, value1 to value7 and key7 are plain TextViews bound by fixed ids; adding a
    // numbered view needs a field, a line here and a line in unbind.
    target.price1 = Utils.findRequiredViewAsType(source, R.id.price1, "field 'price1'", TextView.class);
    target.price2 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.price2, "field 'price2'", TextView.class);
    target.price3 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.price3, "field 'price3'", TextView.class);
    target.price4 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.price4, "field 'price4'", TextView.class);
    target.value1 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.value1, "field 'value1'", TextView.class);
    target.value2 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.value2, "field 'value2'", TextView.class);
    target.value3 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.value3, "field 'value3'", TextView.class);
    target.value4 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.value4, "field 'value4'", TextView.class);
    target.value5 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.value5, "field 'value5'", TextView.class);
    target.value6 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.value6, "field 'value6'", TextView.class);
    target.value7 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.value7, "field 'value7'", TextView.class);
    target.key7 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.key7, "field 'key7'", TextView.class);
    target.llCarType = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.ll_car_type, "field 'llCarType'", LinearLayout.class);
    target.work1 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.work1, "field 'work1'", TextView.class);
    target.work2 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.work2, "field 'work2'", TextView.class);
    target.work3 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.work3, "field 'work3'", TextView.class);
    // The sell, buy and stock sections each bind their SimpleTab switches, a line chart view and a
    // container layout.
    target.sellFutureWalk = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.sell_future_walk, "field 'sellFutureWalk'", SimpleTab.class);
    target.sellHistoryWalk = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.sell_history_walk, "field 'sellHistoryWalk'", SimpleTab.class);
    target.sellChart = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.sell_chart, "field 'sellChart'", NoItemLineChartView.class);
    target.sellPriceLayout = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.sell_price_layout, "field 'sellPriceLayout'", LinearLayout.class);
    target.buyFutureWalk = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.buy_future_walk, "field 'buyFutureWalk'", SimpleTab.class);
    target.buyHistoryWalk = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.buy_history_walk, "field 'buyHistoryWalk'", SimpleTab.class);
    target.buyChart = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.buy_chart, "field 'buyChart'", NoItemLineChartView.class);
    target.buyPriceLayout = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.buy_price_layout, "field 'buyPriceLayout'", LinearLayout.class);
    target.stockChart = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.stock_chart, "field 'stockChart'", NoItemLineChartView.class);
    target.seriesStock = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.series_stock, "field 'seriesStock'", LinearLayout.class);
    // Custom views from another module are bound like the rest; the fragment's fields must accept
    // these types.
    target.mileWarnTipView = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.mile_warn_tip, "field 'mileWarnTipView'", MileWarnTipView.class);
    target.carStateInfoView = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.car_state_info, "field 'carStateInfoView'", CarStateInfoView.class);
    target.tvOptConfigPrice = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_opt_config_price, "field 'tvOptConfigPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the reference into a local and nulls the field before clearing, so a repeated call
    // sees null and throws IllegalStateException instead of clearing twice.
    AccuratePriceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field bound in the constructor goes back to null so the fragment holds no views once
    // its view is gone; this list must match the constructor's.
    target.tvModelName = null;
    target.tvRegion = null;
    target.tvRegTime = null;
    target.tvMile = null;
    target.tvPaifang = null;
    target.tvProductionDate = null;
    target.tvColor = null;
    target.tvUserCount = null;
    target.tvCarType = null;
    target.tvGuidePrice = null;
    target.rlNewCar = null;
    target.tvLowestPrice = null;
    target.dtMore = null;
    target.priceBarchart = null;
    target.provPriceLayout = null;
    target.lookAllProvPrice = null;
    target.sellHistory = null;
    target.sellHistoryLayout = null;
    target.lookMoreHistory = null;
    target.price1 = null;
    target.price2 = null;
    target.price3 = null;
    target.price4 = null;
    target.value1 = null;
    target.value2 = null;
    target.value3 = null;
    target.value4 = null;
    target.value5 = null;
    target.value6 = null;
    target.value7 = null;
    target.key7 = null;
    target.llCarType = null;
    target.work1 = null;
    target.work2 = null;
    target.work3 = null;
    target.sellFutureWalk = null;
    target.sellHistoryWalk = null;
    target.sellChart = null;
    target.sellPriceLayout = null;
    target.buyFutureWalk = null;
    target.buyHistoryWalk = null;
    target.buyChart = null;
    target.buyPriceLayout = null;
    target.stockChart = null;
    target.seriesStock = null;
    target.mileWarnTipView = null;
    target.carStateInfoView = null;
    // Last bound field; a new binding added to the constructor also needs its own null line here.
    target.tvOptConfigPrice = null;
  }
}
