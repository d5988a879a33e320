/*
 * Connects an AccuratePriceFragment to its inflated layout. The constructor looks up each view by
 * resource id under source and writes it straight into the fragment's matching field. unbind later
 * sets every one of those fields back to null. The object holds the target between those two
 * calls. unbind works only once, because a second call finds target null and throws. The field and
 * id pairs are fixed here, so renaming a field or an id in the fragment or the layout requires
 * changing the matching line too.
 */
package com.caltevio.fragment.accuratedingjia;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltevio.activity.R;
import com.caltevio.component.NoItemBarChartView;
import com.caltevio.component.NoItemLineChartView;
import com.caltevio.component.NoScrollListView;
import com.caltevio.component.SimpleTab;

public class AccuratePriceFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; setting it to null is how a repeated unbind is
   * detected.
   */
  private AccuratePriceFragment target;

  /**
   * Each lookup is required, so a missing id, or a view of another class, makes binding fail at
   * once instead of leaving a null field to fail later.
   */
  @UiThread
  public AccuratePriceFragment_ViewBinding(AccuratePriceFragment target, View source) {
    this.target = target;

    // The quoted description only names the field in the error raised when the lookup fails; the
    // id and the class argument decide what is bound.
    target.tvModelName = Utils.findRequiredViewAsType(source, R.id.tv_model_name, "field 'tvModelName'", TextView.class);
    target.tvRegion = Utils.findRequiredViewAsType(source, R.id.tv_region, "field 'tvRegion'", TextView.class);
    target.tvRegTime = Utils.findRequiredViewAsType(source, R.id.tv_reg_time, "field 'tvRegTime'", TextView.class);
    target.tvMile = Utils.findRequiredViewAsType(source, R.id.tv_mile, "field 'tvMile'", TextView.class);
    target.tvPaifang = Utils.findRequiredViewAsType(source, R.id.tv_paifang, "field 'tvPaifang'", TextView.class);
    target.tvProductionDate = Utils.findRequiredViewAsType(source, R.id.tv_production_date, "field 'tvProductionDate'", TextView.class);
    target.tvColor = Utils.findRequiredViewAsType(source, R.id.tv_color, "field 'tvColor'", TextView.class);
    target.tvGuidePrice = Utils.findRequiredViewAsType(source, R.id.tv_guide_price, "field 'tvGuidePrice'", TextView.class);
    target.tvLowestPrice = Utils.findRequiredViewAsType(source, R.id.tv_lowest_price, "field 'tvLowestPrice'", TextView.class);
    // This lookup has no class argument, so moreNewCar receives the view without a type check.
    target.moreNewCar = Utils.findRequiredView(source, R.id.more_new_car, "field 'moreNewCar'");
    // The chart and list fields use the app's own component classes. The layout must declare
    // exactly these classes at these ids, or the typed lookup fails.
    target.priceBarchart = Utils.findRequiredViewAsType(source, R.id.price_barchart, "field 'priceBarchart'", NoItemBarChartView.class);
    target.provPriceLayout = Utils.findRequiredViewAsType(source, R.id.prov_price_layout, "field 'provPriceLayout'", LinearLayout.class);
    target.lookAllProvPrice = Utils.findRequiredViewAsType(source, R.id.look_all_prov_price, "field 'lookAllProvPrice'", FrameLayout.class);
    target.svContainer = Utils.findRequiredViewAsType(source, R.id.sv_container, "field 'svContainer'", ScrollView.class);
    target.sellHistory = Utils.findRequiredViewAsType(source, R.id.sell_history, "field 'sellHistory'", NoScrollListView.class);
    target.sellHistoryLayout = Utils.findRequiredViewAsType(source, R.id.sell_history_layout, "field 'sellHistoryLayout'", LinearLayout.class);
    target.lookMoreHistory = Utils.findRequiredViewAsType(source, R.id.look_more_history, "field 'lookMoreHistory'", RelativeLayout.class);
    target.tvGuidePriceTip = Utils.findRequiredViewAsType(source, R.id.tv_guide_price_tip, "field 'tvGuidePriceTip'", TextView.class);
    // The four price, six value and three work fields are plain TextViews, bound one per id.
    target.price1 = Utils.findRequiredViewAsType(source, R.id.price1, "field 'price1'", TextView.class);
    target.price2 = Utils.findRequiredViewAsType(source, R.id.price2, "field 'price2'", TextView.class);
    target.price3 = Utils.findRequiredViewAsType(source, R.id.price3, "field 'price3'", TextView.class);
    target.price4 = Utils.findRequiredViewAsType(source, R.id.price4, "field 'price4'", TextView.class);
    target.value1 = Utils.findRequiredViewAsType(source, R.id.value1, "field 'value1'", TextView.class);
    target.value2 = Utils.findRequiredViewAsType(source, R.id.value2, "field 'value2'", TextView.class);
    target.value3 = Utils.findRequiredViewAsType(source, R.id.value3, "field 'value3'", TextView.class);
    target.value4 = Utils.findRequiredViewAsType(source, R.id.value4, "field 'value4'", TextView.class);
    target.value5 = Utils.findRequiredViewAsType(source, R.id.value5, "field 'value5'", TextView.class);
    target.value6 = Utils.findRequiredViewAsType(source, R.id.value6, "field 'value6'", TextView.class);
    target.work1 = Utils.findRequiredViewAsType(source, R.id.work1, "field 'work1'", TextView.class);
    target.work2 = Utils.findRequiredViewAsType(source, R.id.work2, "field 'work2'", TextView.class);
    target.work3 = Utils.findRequiredViewAsType(source, R.id.work3, "field 'work3'", TextView.class);
    // The sell and buy groups have the same shape: two tabs, a chart and a layout each, under
    // separate ids.
    target.sellFutureWalk = Utils.findRequiredViewAsType(source, R.id.sell_future_walk, "field 'sellFutureWalk'", SimpleTab.class);
    target.sellHistoryWalk = Utils.findRequiredViewAsType(source, R.id.sell_history_walk, "field 'sellHistoryWalk'", SimpleTab.class);
    target.sellChart = Utils.findRequiredViewAsType(source, R.id.sell_chart, "field 'sellChart'", NoItemLineChartView.class);
    target.sellPriceLayout = Utils.findRequiredViewAsType(source, R.id.sell_price_layout, "field 'sellPriceLayout'", LinearLayout.class);
    target.buyFutureWalk = Utils.findRequiredViewAsType(source, R.id.buy_future_walk, "field 'buyFutureWalk'", SimpleTab.class);
    target.buyHistoryWalk = Utils.findRequiredViewAsType(source, R.id.buy_history_walk, "field 'buyHistoryWalk'", SimpleTab.class);
    target.buyChart = Utils.findRequiredViewAsType(source, R.id.buy_chart, "field 'buyChart'", NoItemLineChartView.class);
    target.buyPriceLayout = Utils.findRequiredViewAsType(source, R.id.buy_price_layout, "field 'buyPriceLayout'", LinearLayout.class);
    // The stock group has a chart and a layout but no pair of tabs.
    target.stockChart = Utils.findRequiredViewAsType(source, R.id.stock_chart, "field 'stockChart'", NoItemLineChartView.class);
    target.seriesStock = Utils.findRequiredViewAsType(source, R.id.series_stock, "field 'seriesStock'", LinearLayout.class);
    target.tvLowestPriceTip = Utils.findRequiredViewAsType(source, R.id.tv_lowest_price_tip, "field 'tvLowestPriceTip'", TextView.class);
    target.newPriceClick = Utils.findRequiredViewAsType(source, R.id.new_price_click, "field 'newPriceClick'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccuratePriceFragment target = this.target;
    // A repeated unbind ends here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first so this object no longer holds the fragment; the local copy
    // is then used to clear the fields.
    this.target = null;

    // Every field set in the constructor is cleared here, in the same order, so the fragment stops
    // referencing the old layout's views.
    target.tvModelName = null;
    target.tvRegion = null;
    target.tvRegTime = null;
    target.tvMile = null;
    target.tvPaifang = null;
    target.tvProductionDate = null;
    target.tvColor = null;
    target.tvGuidePrice = null;
    target.tvLowestPrice = null;
    target.moreNewCar = null;
    target.priceBarchart = null;
    target.provPriceLayout = null;
    target.lookAllProvPrice = null;
    target.svContainer = null;
    target.sellHistory = null;
    target.sellHistoryLayout = null;
    target.lookMoreHistory = null;
    target.tvGuidePriceTip = null;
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
    target.tvLowestPriceTip = null;
    target.newPriceClick = null;
  }
}
