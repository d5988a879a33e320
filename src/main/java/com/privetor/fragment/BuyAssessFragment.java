/*
 * Shows the buy-side valuation report for one used car and implements the scroll and loan
 * callbacks of NewAssessResultActivity. initViews reads the evaluation result and the car's query
 * data from the fragment arguments, then binds the sell-price slider, the condition and color
 * pickers and the list and chart sections. Each displayed sold price is a base result multiplied
 * by conditionFactor and colorFactor. Every picker change updates one factor and calls
 * refreshPriceDisplay, which moves the slider and requests a fresh sale rate. Worker-thread
 * requests built on dataLoader pass their results back through runOnUiThread or the main looper.
 * initViews must run before onResume, whose loadDataOnce starts the deal, province price, new car,
 * cost and trend requests once per view.
 */
package com.privetor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.privetor.activity.CarConfigureActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.NewAssessResultActivity;
import com.privetor.activity.R;
import com.privetor.activity.webview.MoreAssessHistoryActivity;
import com.privetor.adapter.CarColorAdapter;
import com.privetor.adapter.DealRecordAdapter;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.ViewHolder;
import com.privetor.component.BarChartView;
import com.privetor.component.DrawableTextView;
import com.privetor.component.LineChartView;
import com.caltevio.component.NoItemBarChartView;
import com.caltevio.component.NoItemLineChartView;
import com.caltevio.component.NoScrollListView;
import com.caltevio.component.NoSkipSeekBar;
import com.privetor.component.PriceRangeCircleView;
import com.privetor.data.AssessCarInfo;
import com.privetor.data.AssessCycleInfo;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.BaseModel;
import com.privetor.data.CarBaseInfo;
import com.privetor.data.CarCost;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.DataUtil;
import com.privetor.data.DealRecord;
import com.privetor.data.EvalResultInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.NewCarPriceTrendInfo;
import com.privetor.data.PriceDistributionInfo;
import com.privetor.data.SnacksPriceInfo;
import com.privetor.data.SubscribeInfo;
import com.privetor.data.assess.BuyAssessNewCarPriceInfo;
import com.privetor.data.assess.NewEvalResultBaseInfo;
import com.privetor.data.banner.BannerInfo;
import com.privetor.data.loan.LoanInfo;
import com.privetor.util.EventTracker;
import com.privetor.util.AppUtils;
import com.privetor.util.FileUtil;
import com.privetor.util.JsonUtil;
import com.privetor.util.log.LocationChecks;
import com.privetor.util.ThreadUtils;
import com.privetor.util.UiUtils;
import com.ralrevel.toc.helper.AppPrefs;
import com.ralrevel.toc.helper.BannerLoader;
import com.ralrevel.toc.helper.PopupHelper;
import com.ralrevel.toc.helper.StyledTextBuilder;
import com.ralrevel.toc.helper.UrlParamUtils;
import com.ralrevel.toc.helper.ViewLoaderKt;
import com.ralrevel.toc.helper.WebLinkHelper;
import com.ralrevel.toc.module.assess.MileWarnTipView;
import com.ralrevel.toc.module.assess.quick.AssessCarConditionView;
import com.ralrevel.toc.module.car.CarListActivity;
import com.ralrevel.toc.module.car_deatil.CarDetailActivity;
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.net.HttpClient;
import app.net.StringCallback;
import app.network.ApiClient;
import app.extensions.NumberUtils;
import app.extensions.ViewExtKt;
import app.route.Router;
import app.route.RouteExtKt;
import analytics.Track;
import app.security.sign.SignUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getScrollView and getScrollY give the host activity the report's scroll view and its last
 * vertical offset. onLoanInfo receives the data for the loan entry.
 */
public class BuyAssessFragment extends BaseFragment implements NewAssessResultActivity.ScrollableFragment, NewAssessResultActivity.LoanListener {
    TextView priceRange1Text;
    /**
     * Set by loadCarUseCost just before bindCostBreakdown reads it. It stays null until that
     * request returns a parsable body.
     */
    CarCost carCost;

    PriceRangeCircleView priceRangeCircle1;
    TextView priceRange2Text;

    PriceRangeCircleView priceRangeCircle2;
    TextView priceRange3Text;
    private ImageView bannerImage;

    PriceRangeCircleView priceRangeCircle3;
    TextView costText;
    private FrameLayout bannerFrame;
    private View newCarListLayout, carListLayout;
    private ImageView closeBannerIcon;
    private View bottomBar;
    private TextView lastMonthRateText;
    private TextView lastYearRateText, dealerLowPriceText, dealerPriceText, dealerHighPriceText;
    private RelativeLayout showAllPriceLayout, showMoreDealLayout;
    private ImageView lastMonthRateIcon, lastYearRateIcon;
    private TextView individualLowPriceText, individualPriceText;
    private AssessCarConditionView carConditionView;
    private NewEvalResultBaseInfo evalBaseInfo;
    private BaseAssessInfo assessInfo;
    private TextView buyPriceText;
    private TextView priceLabelText;
    private TextView sellPercentText;

    private TextView sellPriceRangeText;
    private TextView sellToPersonText;
    private TextView businessPriceText;
    private TextView buyCarLoanText;

    private NoItemLineChartView priceTrendChart;
    private NoItemBarChartView priceBarChart;
    private View showMoreNewCarLayout;
    private View showMoreCarLayout;
    private EvalResultInfo evalResult;
    private Activity activity;
    private NestedScrollView scrollView;
    /**
     * Multipliers applied to every sold price. conditionFactor comes from the selected condition
     * button or the default, and colorFactor comes from the chosen color's value in colorMap. A
     * value of 1 means no adjustment, and their product is what refreshPriceDisplay and
     * updateSellPriceFromSeek apply.
     */
    private float conditionFactor = 1, colorFactor = 1;
    /**
     * Cleared just before each programmatic slider move so that onProgressChanged skips
     * recomputing the price once. The listener sets it back to true after every change.
     */
    private boolean seekBarReady;

    private CarColorAdapter colorAdapter;

    private NoSkipSeekBar sellSeekBar;
    private GridView colorGrid;
    private PopupWindow colorPopup;

    private TextView carColorText;
    private String allProvPricesUrl;
    private List<SnacksPriceInfo> provincePrices;
    private BaseAdapter carListAdapter, newCarAdapter;
    /**
     * Last vertical offset reported by the nested scroll listener, returned to the host through
     * getScrollY.
     */
    private int scrollY = 0;
    /**
     * Guards loadDataOnce, and initViews sets it back to false.
     */
    private boolean viewDataLoaded = false;
    /**
     * Lets onResume skip its work exactly once when the arguments carry selectSell.
     */
    private boolean selectSellHandled = false;
    private List<BuyAssessNewCarPriceInfo.ListInfo> newCarList = new ArrayList<>();
    /**
     * Two-decimal pattern used for every displayed price, so 12.3456 is shown as "12.35".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Maps each color name to its factor string, as filled by loadCarColors. Null means the colors
     * were never loaded, and the color click uses that to choose between fetching and showing the
     * popup.
     */
    private Map<String, String> colorMap = null;
    private NewAssessResultActivity.NumberCountAnimator carPriceHelper;
    private List<DealRecord> dealRecords = new ArrayList<>();
    private DealRecordAdapter dealRecordAdapter;
    /**
     * Grid position of the chosen color, passed to CarColorAdapter. -1 means nothing is selected,
     * and the reset button restores it.
     */
    private int selectedColorIndex = -1;
    /**
     * Keeps the bar chart animation to a single play per fragment instance.
     */
    private boolean barChartShown = false;
    private LinearLayout dealSucceedLayout;
    private List<AssessCarInfo> carList = new ArrayList<>();

    /**
     * Opens the floor price page for a recommended series row and logs the entry event with its
     * source.
     */
    private void openLocalNewCarSeries(BuyAssessNewCarPriceInfo.ListInfo info) {
        Intent intent = new Intent();
        intent.putExtra("series", info.getSeriesId());
        intent.putExtra("series_name", info.getSeriesName());
        intent.putExtra("last_class_name", "AssessResultActivity");
        WebLinkHelper.openFloorPriceH5(getActivity(), intent);
        new Track().addParam("来源", "买车查价-新车询底价")
                .logEvent("进入本地新车底价车系页");
    }

    /**
     * Builds the guide price line and, when the label allows it, the clickable lowest price line.
     * Nothing happens if the eval info carries no price label.
     */
    private void bindGuidePriceLabels() {
        CarBaseInfo.NewCarPriceLabel label = evalBaseInfo.getNewCarPriceLabel();
        if (label == null) return;

        TextView labelView = rootView.findViewById(R.id.tv_guide_price);
        TextView lowestView = rootView.findViewById(R.id.tv_lowest_price);
        DrawableTextView inquiryView = rootView.findViewById(R.id.dt_more);

        StyledTextBuilder builder = new StyledTextBuilder()
                .appendText(label.getLabel_one() + "  ");
        // A middle-line flag of 1 draws the first price with a strike-through; any other value
        // leaves it as plain text.
        if (label.getHas_middle_line() == 1) {
            builder.appendSpan(label.getLabel_one_price(), new StrikethroughSpan());
        } else {
            builder.appendText(label.getLabel_one_price());
        }
        builder.applyTo(labelView);

        String labelTwo = label.getLabel_two();
        // Only a clickable label reveals the inquiry arrow and the lowest price. It also makes the
        // whole new car row reach openNewCarSeriesDetail through onClick, with the second price
        // colored orange.
        if (label.getClick_able() == 1) {
            inquiryView.setVisibility(View.VISIBLE);
            lowestView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rl_new_car).setOnClickListener(this);
            new StyledTextBuilder()
                    .appendText(labelTwo + "  ")
                    .appendSpan(label.getLabel_two_price(), new ForegroundColorSpan(Color.parseColor("#ff6600")))
                    .applyTo(lowestView);
        } else if (labelTwo.contains("停售")) {
            // A non-clickable label whose second text contains the stop-sale marker is still
            // shown, as plain text without a price span.
            lowestView.setVisibility(View.VISIBLE);
            lowestView.setText(labelTwo);
        }
    }

    /**
     * The list adapter shows at most three cars, so the more link appears only when more than
     * three were loaded. An empty list hides the whole section.
     */
    private void updateCarListVisibility() {
        if (carList.size() == 0) carListLayout.setVisibility(View.GONE);
        else carListLayout.setVisibility(View.VISIBLE);
        if (carList.size() <= 3) {
            showMoreCarLayout.setVisibility(View.GONE);
        } else {
            showMoreCarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the monthly cost section. Each line shows its amount rounded by formatCost inside a
     * colored font tag, and the three circles show each cost's share of the total in percent.
     */
    private void bindCostBreakdown() {
        String fuelText = "燃油  <font color='#ff6600'>" + formatCost(carCost.getOil_cost()) + "</font>元";
        priceRange1Text.setText(Html.fromHtml(fuelText));
        String maintText = "保养  <font color='#4bc4fb'>" + formatCost(carCost.getMaintenance_cost()) + "</font>元";
        priceRange2Text.setText(Html.fromHtml(maintText));
        String insureText = "保险  <font color='#23cd77'>" + formatCost(carCost.getInsurance_cost()) + "</font>元";
        priceRange3Text.setText(Html.fromHtml(insureText));

        double fuel = carCost.getOil_cost();
        double maint = carCost.getMaintenance_cost();
        double ins = carCost.getInsurance_cost();
        double total = fuel + maint + ins;

        // The total is formatted from the unrounded sum, so it can differ by one from the sum of
        // the three rounded lines.
        costText.setText(AppUtils.formatIntNoTrailing(total));

        // Fuel and maintenance percentages come from percentOf, and insurance takes the remainder
        // so the three circles add up to 100. For fuel 3000, maintenance 1500 and insurance 500
        // the total is 5000, which gives 60, 30 and 100 - 60 - 30 = 10.
        priceRangeCircle1.setPercent(percentOf(fuel, total) + "").invalidate();
        priceRangeCircle2.setPercent(percentOf(maint, total) + "").invalidate();
        int insPercent = 100 - percentOf(fuel, total) - percentOf(maint, total);
        priceRangeCircle3.setPercent(insPercent + "").invalidate();
    }

    /**
     * Recomputes the sold prices with the given factor and writes them to the five price labels.
     * It then animates the big price to the scaled dealer price, requests a new sale rate for it
     * and moves the slider to match.
     */
    private void refreshPriceDisplay(EvalResultInfo result, float factor, boolean isReset) {
        float dealerLowBuyPrice = Float.valueOf(result.getDealer_low_buy_price());
        // Only the sold prices are scaled by the factor. Each string must parse as a float;
        // otherwise Float.valueOf throws NumberFormatException to the caller.
        float individualLow = Float.valueOf(result.getIndividual_low_sold_price()) * factor;
        float dealerLow = Float.valueOf(result.getDealer_low_sold_price()) * factor;
        float dealerHigh = Float.valueOf(result.getDealer_high_sold_price()) * factor;
        float dealerBuyPrice = Float.valueOf(result.getDealer_buy_price());
        float dealerPrice = Float.valueOf(result.getDealer_price()) * factor;
        float individualPrice = Float.valueOf(result.getIndividual_price()) * factor;

        String fuzzyDealerLow = priceFormat.format(individualLow);
        individualLowPriceText.setText(MessageFormat.format("{0}", fuzzyDealerLow));

        String fuzzyIndividual = priceFormat.format(individualPrice);
        individualPriceText.setText(MessageFormat.format("{0}", fuzzyIndividual));

        String fuzzyAdapterLow = priceFormat.format(dealerLow);
        dealerLowPriceText.setText(MessageFormat.format("{0}", fuzzyAdapterLow));

        String fuzzyAdapter = priceFormat.format(dealerPrice);
        dealerPriceText.setText(MessageFormat.format("{0}", fuzzyAdapter));

        String fuzzyAdapterHigh = priceFormat.format(dealerHigh);
        dealerHighPriceText.setText(MessageFormat.format("{0}", fuzzyAdapterHigh));

        String sellFuzzyPrice = priceFormat.format(dealerPrice);
        // The big price label counts up to the scaled dealer price, and the sale rate request uses
        // the same value, so both agree with the slider position set below.
        carPriceHelper.animateTo(sellFuzzyPrice);
        refreshSoldRate(String.valueOf(dealerPrice));
        // Maps the dealer price onto the upper half of the slider: progress 50 is the dealer low
        // price and each further step covers 2% of the gap up to the dealer high price. With
        // dealer low 10, dealer price 12 and dealer high 14, the fraction is (1200 - 1000) / (1400
        // - 1000) = 0.5, so progress is 50 + 25 = 75. The factor of 100 scales both sides equally
        // and leaves the fraction unchanged.
        float base = dealerLow * 100;
        sellSeekBar.setProgress(50 + (int) ((dealerPrice * 100 - base) / (dealerHigh * 100 - base) * 50));
    }

    /**
     * Fills the sale period range and the colored sale rate text from a sell-cycle result. It is
     * called from the loadSoldRate worker thread, so it posts the UI work to the activity. It
     * checks isAdded both before posting and when the task runs, because the fragment can be
     * detached in between.
     */
    private void showSaleRate(final AssessCycleInfo days) {
        if (!isAdded()) return;
        // A missing rate leaves the previous texts in place.
        if (TextUtils.isEmpty(days.getSaleRate())) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                sellPriceRangeText.setText(getResources().getString(R.string.sell_price_around_1)
                        + days.getMin() + "-" + days.getMax()
                        + getResources().getString(R.string.sell_price_around_2));
                SpannableString saleRateStr = new SpannableString(MessageFormat.format(getResources().getString(R.string.sell_percent_1) + "{0}%" +
                        getResources().getString(R.string.sell_percent_2), days.getSaleRate()));
                // The color span starts at character 1 and covers the rate plus the percent sign,
                // so it lines up with the rate only when the text before it is one character long.
                // For a rate of "35" it spans characters 1 to 4.
                saleRateStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.retail_tip)), 1, days.getSaleRate().length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sellPercentText.setText(saleRateStr);
            }
        });
    }

    /**
     * Resets all three condition buttons to the unselected look, then highlights the one whose
     * factor equals conditionFactor. It works on either the report root or the popup's content
     * view, since both contain the same ids. The comparison is exact float equality with the
     * parsed factors, so a value that matches none leaves all three unselected.
     */
    private void updateConditionButtons(View rootView) {
        if (evalBaseInfo != null) {
            NewEvalResultBaseInfo.FactorsInfo fac = evalBaseInfo.getFactors();
            rootView.findViewById(R.id.car_info_good).setBackgroundResource(R.drawable.car_chosed_new);
            ((TextView) rootView.findViewById(R.id.tv_car_info_good)).setTextColor(activity.getResources().getColor(R.color.text3));
            rootView.findViewById(R.id.car_info_excellent).setBackgroundResource(R.drawable.car_chosed_new);
            ((TextView) rootView.findViewById(R.id.tv_car_info_excellent)).setTextColor(activity.getResources().getColor(R.color.text3));
            rootView.findViewById(R.id.car_info_nomal).setBackgroundResource(R.drawable.car_chosed_new);
            ((TextView) rootView.findViewById(R.id.tv_car_info_nomal)).setTextColor(activity.getResources().getColor(R.color.text3));
            if (conditionFactor == Float.valueOf(fac.getGood())) {
                rootView.findViewById(R.id.car_info_good).setBackgroundResource(R.drawable.car_chosed_orange_new);
                ((TextView) rootView.findViewById(R.id.tv_car_info_good)).setTextColor(activity.getResources().getColor(R.color.white));
            } else if (conditionFactor == Float.valueOf(fac.getExcellent())) {
                rootView.findViewById(R.id.car_info_excellent).setBackgroundResource(R.drawable.car_chosed_orange_new);
                ((TextView) rootView.findViewById(R.id.tv_car_info_excellent)).setTextColor(activity.getResources().getColor(R.color.white));
            } else if (conditionFactor == Float.valueOf(fac.getNormal())) {
                rootView.findViewById(R.id.car_info_nomal).setBackgroundResource(R.drawable.car_chosed_orange_new);
                ((TextView) rootView.findViewById(R.id.tv_car_info_nomal)).setTextColor(activity.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Shows the banner image and, when it has a link, sends taps through the login-checked
     * navigator. A need_login of 1 requires login first. When the banner carries tracking data,
     * that event is logged and its value passed along. An empty image url hides the frame instead.
     */
    private void showBanner(final BannerInfo.BannerBean bannerInfo) {
        String bannerUrl = bannerInfo.getImage_url();
        final String bannerLink = bannerInfo.getLink();

        if (AppUtils.isNotEmpty(bannerUrl)) {
            bannerFrame.setVisibility(View.VISIBLE);
            ViewLoaderKt.createLoader(bannerImage)
                    .placeholder(R.drawable.home_banner_default)
                    .error(R.drawable.home_banner_default)
                    .load(bannerUrl);
            if (AppUtils.isNotEmpty(bannerLink)) {
                bannerImage.setOnClickListener(view -> {
                    if (bannerInfo.getEvent() != null && bannerInfo.getEvent().notNulll()) {
                        bannerInfo.getEvent().oneZhugeTrack();
                        RouteExtKt.goLoginCheckedWith(
                                Router.NavigatorInstance.from(getActivity()).withUrl(bannerLink),
                                bannerInfo.getNeed_login() == 1,
                                bannerInfo.getEvent().getValue());
                    } else {
                        RouteExtKt.goLoginCheckedWith(
                                Router.NavigatorInstance.from(getActivity()).withUrl(bannerLink),
                                bannerInfo.getNeed_login() == 1, null);
                    }
                });
            }

        } else {
            bannerFrame.setVisibility(View.GONE);
        }
    }

    /**
     * More than five records shows the more link, and no records hides the whole deal section.
     */
    private void updateDealListVisibility() {
        if (dealRecords.size() == 0) dealSucceedLayout.setVisibility(View.GONE);
        else dealSucceedLayout.setVisibility(View.VISIBLE);
        if (dealRecords.size() <= 5) {
            showMoreDealLayout.setVisibility(View.GONE);
        } else {
            showMoreDealLayout.setVisibility(View.VISIBLE);
        }

    }

    private void showCostMonth() {
        rootView.findViewById(R.id.cost_month).setVisibility(View.VISIBLE);
    }

    private void hideCostMonth() {
        rootView.findViewById(R.id.cost_month).setVisibility(View.GONE);
    }

    private void applyViewHelper(View rootView) {
        PopupHelper.showQueryPopup(getContext(), rootView);
    }

    /**
     * Converts a slider position into a sold price under the current factors. Progress 0 to 50
     * runs from the individual low price to the dealer low price, and progress above 50 runs from
     * the dealer low to the dealer high price, the same split refreshPriceDisplay uses. Nothing
     * happens before evalResult is set.
     */
    private void updateSellPriceFromSeek(int progress, TextView priceText) {
        if (evalResult == null) {
            return;
        }
        float weight = progress / 100f;

        float individualLow = Float.valueOf(evalResult.getIndividual_low_sold_price()) * conditionFactor * colorFactor;
        float dealerLow = Float.valueOf(evalResult.getDealer_low_sold_price()) * conditionFactor * colorFactor;
        float dealerHigh = Float.valueOf(evalResult.getDealer_high_sold_price()) * conditionFactor * colorFactor;
        float value = 0;

        // With individual low 9, dealer low 10 and dealer high 14, progress 25 gives 9 + 1 × 0.25
        // × 2 = 9.5. Progress 75 uses weight 0.25 in the upper branch, so it gives 10 + 4 × 0.25 ×
        // 2 = 12.
        if (progress <= 50) {
            value = individualLow + ((dealerLow - individualLow) * weight * 2);
            clampPrice(value, dealerLow, dealerHigh);
            priceText.setText((priceFormat.format(value)));
        } else if (progress > 50) {
            weight = (progress - 50) / 100f;
            value = ((dealerHigh - dealerLow) * weight * 2) + dealerLow;
            clampPrice(value, dealerLow, dealerHigh);
            priceText.setText((priceFormat.format(value)));
        }
    }

    /**
     * Plots at most the six newest trend points and shows the month-over-month rate with an arrow.
     * A null info does nothing, and an empty or missing list hides the whole new car section
     * instead.
     */
    private void showNewCarPriceTrend(NewCarPriceTrendInfo trendInfo) {
        if (trendInfo == null) return;
        List<NewCarPriceTrendInfo.NewCarPriceInfo> trends = trendInfo.getTrends();
        List<LineChartView.ItemInfo> datas = new ArrayList<>();
        if (trends != null && trends.size() > 0) {
            int size = trends.size();
            // For ten points the start index is 4, so points 4 through 9 are drawn.
            int startIndex = size < 6 ? 0 : size - 6;
            for (int i = startIndex; i < size; i++) {
                NewCarPriceTrendInfo.NewCarPriceInfo price = trends.get(i);
                try {
                    datas.add(new LineChartView.ItemInfo(Float.valueOf(price.getPrice()), price.getTrend_date()));
                } catch (NumberFormatException e) {
                    // A price that does not parse is plotted as 0, so its date still appears on
                    // the axis.
                    datas.add(new LineChartView.ItemInfo(0, price.getTrend_date()));
                }
            }
            rootView.findViewById(R.id.ll_text_price).setVisibility(View.VISIBLE);

            String monthRate = trendInfo.getLast_month();
            String yearRate = trendInfo.getLast_year();
            if (!AppUtils.isNotEmpty(monthRate)) {
                lastMonthRateIcon.setVisibility(View.GONE);
                lastMonthRateText.setText("--");
            } else {
                lastMonthRateIcon.setVisibility(View.VISIBLE);
                String formattedRate = AppUtils.formatTwoDecimalsFromString(monthRate);
                Log.d("NewCarPrice", "2.1 = " + AppUtils.round2(Double.valueOf(2.1))
                        + "----------- 21.0 = " + AppUtils.formatTwoDecimalsFromString("21.0"));
                // A leading minus sign means a drop: the down icon is shown and the sign stripped,
                // so "-1.25" is displayed as "1.25%". An exact "0.00" shows no icon and the
                // neutral color, and anything else counts as a rise. Colors are set only while
                // attached, because getResources needs the fragment's context.
                if (formattedRate.contains("-")) {
                    lastMonthRateIcon.setImageResource(R.drawable.price_trend_down_icon);
                    if (isAdded()) {
                        lastMonthRateText.setTextColor(getResources().getColor(R.color.price_trend_down));
                    }
                    monthRate = formattedRate.substring(1);
                    lastMonthRateText.setText(monthRate + "%");
                } else if ("0.00".equals(formattedRate)) {
                    lastMonthRateIcon.setVisibility(View.GONE);
                    if (isAdded()) {
                        lastMonthRateText.setTextColor(getResources().getColor(R.color.text2));
                    }
                    lastMonthRateText.setText(formattedRate + "%");
                } else {
                    lastMonthRateIcon.setImageResource(R.drawable.price_trend_up_icon);
                    if (isAdded()) {
                        lastMonthRateText.setTextColor(getResources().getColor(R.color.price_trend_up));
                    }
                    lastMonthRateText.setText(formattedRate + "%");
                }
            }

            priceTrendChart.setPrices(datas);
        } else {
            rootView.findViewById(R.id.new_car).setVisibility(View.GONE);
        }
    }

    /**
     * Draws the province price bars and arms a scroll listener that plays their animation once the
     * chart area comes into view. With no data the section is hidden instead.
     */
    private void showProvincePrices() {
        List<BarChartView.BarItem> snacksPrices = new ArrayList<>(5);
        if (provincePrices == null || provincePrices.size() == 0) {
            rootView.findViewById(R.id.snacks_price).setVisibility(View.GONE);
        } else {
            // Only indexes 0 to 4 are considered, and blank entries among them are skipped rather
            // than replaced. Seven entries with a blank name at index 2 therefore produce four
            // bars.
            for (int i = 0; i < provincePrices.size(); i++) {
                if (i < 5) {
                    SnacksPriceInfo price = provincePrices.get(i);
                    if (TextUtils.isEmpty(price.getProvName()) || TextUtils.isEmpty(price.getPrice())) {
                        continue;
                    }
                    snacksPrices.add(new BarChartView.BarItem(price.getProvName(), price.getPrice()));
                }
            }
            if (snacksPrices.size() > 0) {
                showAllPriceLayout.setVisibility(View.VISIBLE);
            }
            priceBarChart.setBars(snacksPrices);
            priceBarChart.refreshChart();

            // Estimates in pixels how far down the page the chart sits, from fixed dp sizes for
            // the sections above it plus the chart's measured height.
            int fixHeight = UiUtils.dipToPx(activity, 200) +
                    UiUtils.dipToPx(activity, 10) +
                    UiUtils.dipToPx(activity, 40) +
                    priceBarChart.getMeasuredHeight() +
                    UiUtils.dipToPx(activity, 940);

            // Each deal record counts as 70dp, plus 60dp for the list header, so three records add
            // 270dp. Exactly five records add another 60dp.
            if (dealRecordAdapter.getCount() != 0)
                fixHeight = fixHeight + UiUtils.dipToPx(activity, dealRecordAdapter.getCount() * 70 + 60);
            if (dealRecordAdapter.getCount() == 5) {
                fixHeight = fixHeight + UiUtils.dipToPx(activity, 60);
            }
            final int scrollY = fixHeight + UiUtils.dipToPx(activity, 260);//控制是不是展示柱状图
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Visible content height: the screen height minus 50dp, 40dp and the status bar.
            final int height = dm.heightPixels - (UiUtils.dipToPx(activity, 50) +
                    UiUtils.dipToPx(activity, 40) + UiUtils.getVisibleStatusBarHeight(activity));
            rootView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // The animation starts when the scroll offset plus the visible height passes
                    // the estimated chart position. barChartShown keeps it to one play even though
                    // the listener keeps firing.
                    if ((rootView.getScrollY() + height) > scrollY) {
                        if (!barChartShown) {
                            priceBarChart.playAnimation();
                            barChartShown = true;
                        }
                    }
                }
            });
            priceBarChart.setAnimationDuration(1);
        }
    }

    /**
     * Central click handler for the report, popup and banner views registered with this listener.
     * initCarInfoViews also calls it directly to apply the default condition.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_closed:
                // Dismisses only while the popup is showing and the activity is not finishing.
                if (colorPopup.isShowing()) {
                    if (!activity.isFinishing()) {
                        colorPopup.dismiss();
                    }
                }
                break;
            // Each condition button stores its factor, updates the buttons and the condition view,
            // and then reprices with condition times color. seekBarReady is cleared first, so the
            // slider move made by refreshPriceDisplay does not overwrite the animated price.
            case R.id.car_info_good:
                focusRootView();
                if (evalResult != null && evalBaseInfo != null) {
                    conditionFactor = Float.valueOf(evalBaseInfo.getFactors().getGood());
                    updateConditionButtons(rootView);
                    carConditionView.setCarCondition(getConditionName(conditionFactor));
                    seekBarReady = false;
                    refreshPriceDisplay(evalResult, conditionFactor * colorFactor, false);

                }
                break;
            case R.id.car_info_excellent:
                focusRootView();
                if (evalResult != null && evalBaseInfo != null) {
                    conditionFactor = Float.valueOf(evalBaseInfo.getFactors().getExcellent());
                    updateConditionButtons(rootView);
                    carConditionView.setCarCondition(getConditionName(conditionFactor));
                    seekBarReady = false;
                    refreshPriceDisplay(evalResult, conditionFactor * colorFactor, false);
                }
                break;
            case R.id.car_info_nomal:
                focusRootView();
                if (evalResult != null && evalBaseInfo != null) {
                    conditionFactor = Float.valueOf(evalBaseInfo.getFactors().getNormal());
                    updateConditionButtons(rootView);
                    carConditionView.setCarCondition(getConditionName(conditionFactor));
                    seekBarReady = false;
                    refreshPriceDisplay(evalResult, conditionFactor * colorFactor, false);
                }
                break;
            // Reset restores the default condition factor and a neutral color factor of 1. It also
            // clears the chosen color, so the next color popup shows no selection.
            case R.id.re_setting:
                focusRootView();
                selectedColorIndex = -1;
                seekBarReady = false;
                if (evalResult != null && evalBaseInfo != null) {
                    float defaultFactor = Float.valueOf(evalBaseInfo.getFactors().getDefaultX());
                    conditionFactor = defaultFactor;
                    colorFactor = 1;
                    String defaultCondition = getConditionName(defaultFactor);
                    carConditionView.setCarCondition(defaultCondition);
                    refreshPriceDisplay(evalResult, Float.valueOf(conditionFactor) * Float.valueOf(colorFactor), true);
                }
                break;
            case R.id.assess_car_color_rl:
                EventTracker.getInstance().trackReportColorSelect("估值报告");
                focusRootView();
                // The first tap fetches the colors and opens the popup when they arrive. Later
                // taps reuse colorMap, and an empty map only shows a toast.
                if (colorMap == null) loadCarColors();
                else {
                    if (colorMap.size() > 0) {
                        showAssessPopup(true);
                    } else {
                        showToast("暂无颜色数据");
                    }
                }
                break;
            case R.id.show_more_ll: {
                openMoreAssessHistory();
                break;
            }
            case R.id.show_allprice_rl: {
                openProvincePriceWeb();
                break;
            }
            case R.id.tv_query_car: {
                EventTracker.getInstance().trackMaintenanceQuery("买车查价报告页");
                startActivity(new Intent(getActivity(), MaintenanceQueryActivity.class));
                break;
            }
            case R.id.iv_close_banner: {
                // Records the close in AppPrefs, so onFirstVisible skips loading the banner from
                // then on.
                AppPrefs.ClickClosedFlag.markClicked();       //关闭banner
                bannerFrame.setVisibility(View.GONE);
                break;
            }
            case R.id.ll_car_config: {
                Intent intent = new Intent(getActivity(), CarConfigureActivity.class);
                // The whole serializable query object goes to the configuration page under "info".
                intent.putExtra("info", assessInfo);
                startActivity(intent);
                break;
            }
            case R.id.tv_buy_car: {
                // Opens the car source list filtered to this brand, series, province and city. It
                // reads names from evalBaseInfo, which initViews sets.
                EventTracker.trackSimpleEvent("进入车源列表二级页面", "来源", "买车查价报告");
                SubscribeInfo subscribe = new SubscribeInfo();
                subscribe.setBrandId(assessInfo.getBrand());
                subscribe.setSeriesId(assessInfo.getSeries());
                subscribe.setBrandName(evalBaseInfo.getModelInfo().getBrandName());
                subscribe.setSeriesName(evalBaseInfo.getModelInfo().getSname());
                subscribe.setProvId(assessInfo.getProv());
                subscribe.setCityId(assessInfo.getCity());
                Intent in = new Intent(activity, CarListActivity.class);
                in.putExtra("subscribeInfo", subscribe);
                in.putExtra("flag", "car_detail_from_assess_taoche");
                in.putExtra("last_class_name", "AssessResultActivity");
                startActivity(in);
                break;
            }
            case R.id.rl_new_car:
                openNewCarSeriesDetail();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the arguments ask for selectSell, the first resume returns before handing the
        // bottom bar to the host and before loading data. Every later resume does both, and
        // loadDataOnce keeps the requests to one run per view.
        if (getArguments().getBoolean("selectSell") && !selectSellHandled) {
            selectSellHandled = true;
            return;
        }
        if (getActivity() instanceof NewAssessResultActivity) {
            ((NewAssessResultActivity) getActivity()).updateBottomBar(bottomBar);
        }
        loadDataOnce();
    }

    /**
     * Builds the bottom popup lazily, once, and shares it between the color grid and the condition
     * buttons. Each call fills it for one mode and shows it at the bottom of the activity's
     * assess_ll view. The window is dimmed to half alpha while it shows, and the dismiss listener
     * restores full alpha.
     */
    protected void showAssessPopup(boolean showColor) {
        if (colorPopup == null) {
            LayoutInflater mLayoutInflater = activity.getLayoutInflater();
            View contentView = mLayoutInflater.inflate(R.layout.layout_assess_dialog, null, false);
            colorPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            colorPopup.setFocusable(true);
            colorPopup.setAnimationStyle(R.style.assess_dialog_anim);
            colorPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            colorPopup.setOutsideTouchable(true);

            setWindowAlpha(0.5f);
            colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    setWindowAlpha(1.0f);
                }
            });
            // The popup's close, condition and grid clicks all go back into this fragment's
            // onClick, the same handler the report's own buttons use.
            contentView.findViewById(R.id.tv_closed).setOnClickListener(this);
            contentView.findViewById(R.id.car_info_excellent).setOnClickListener(this);
            contentView.findViewById(R.id.car_info_good).setOnClickListener(this);
            contentView.findViewById(R.id.car_info_nomal).setOnClickListener(this);
            colorGrid = (GridView) contentView.findViewById(R.id.gv_car_color);
            colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                                        int position, long id) {
                    // Tapping a color shows its name and remembers its position. Once a result
                    // exists, the color's map value becomes colorFactor and the prices are
                    // recomputed; that value must parse as a float. The popup then closes.
                    EventTracker.getInstance().trackReportColorChange(colorAdapter.getItem(position));
                    carColorText.setText("车身颜色：" + colorAdapter.getItem(position));
                    String colorRange = colorMap.get(colorAdapter.getItem(position));
                    selectedColorIndex = position;
                    if (evalResult != null) {
                        colorFactor = Float.valueOf(colorRange);
                        seekBarReady = false;
                        refreshPriceDisplay(evalResult, Float.valueOf(colorRange) * conditionFactor, false);
                    }
                    if (colorPopup.isShowing()) {
                        if (!activity.isFinishing()) {
                            colorPopup.dismiss();
                        }
                    }
                }
            });
        }
        View popupView = colorPopup.getContentView();

        setWindowAlpha(0.5f);
        TextView title = (TextView) popupView.findViewById(R.id.tv_title_car);
        // Color mode hides the condition row and rebuilds the adapter on every call, so it
        // reflects the current colorMap and selectedColorIndex. Condition mode highlights the
        // current condition on the popup's own buttons.
        if (showColor) {
            popupView.findViewById(R.id.ll_car_residual).setVisibility(View.GONE);
            colorGrid.setVisibility(View.VISIBLE);
            colorAdapter = new CarColorAdapter(activity, colorMap, selectedColorIndex);
            colorGrid.setAdapter(colorAdapter);
            title.setText("请选择车身颜色");
        } else {
            title.setText("请选择车况");
            popupView.findViewById(R.id.ll_car_residual).setVisibility(View.VISIBLE);
            colorGrid.setVisibility(View.GONE);
            updateConditionButtons(popupView);
        }
        colorPopup.update();
        colorPopup.showAtLocation((View) getActivity().findViewById(R.id.assess_ll),
                Gravity.BOTTOM, 0, 0);
    }

    // 设置添加屏幕的背景透明度
    public void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;// 0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Hides the soft keyboard and moves focus to the root view. Each picker action runs this
     * first.
     */
    public void focusRootView() {
        UiUtils.hideSoftKeyboard(rootView);
        rootView.requestFocus();
    }

    /**
     * Fetches the model's colors and their price factors for this city and province, with a
     * loading dialog shown until the answer arrives. On success it opens the color popup.
     */
    public void loadCarColors() {
        loadingDialog.showDialog();
        HttpClient.fromFragment(this).useApiHost()
                .url("common/CarController/getCarColorAndFactors?")
                .param("model", assessInfo.getModel())
                .param("city", assessInfo.getCity())
                .param("prov", Data.getProvId(assessInfo.getCity()) + "")
                .params(ApiClient.defaultParams())
                .request(new StringCallback() {
                    @Override
                    public void onFailed(String msg) {
                        loadingDialog.dismissDialog();
                        showToast(getResources().getString(R.string.network_error));
                    }

                    @Override
                    public void onSuccess(String data) {
                        loadingDialog.dismissDialog();
                        try {
                            JSONObject job = new JSONObject(data);
                            //颜色信息
                            String success = job.getString("success");
                            // The "success" field holds a JSON object as a string and is parsed a
                            // second time. Each key is a color name and each value its factor
                            // string.
                            JSONObject face = new JSONObject(success);
                            Map<String, String> colorRange = new HashMap<>();
                            Iterator<String> keys = face.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                String value = face.getString(key);
                                colorRange.put(key, value);
                            }
                            colorMap = new HashMap<>();
                            colorMap.putAll(colorRange);
                            if (colorMap.size() > 0) {
                                showAssessPopup(true);
                            } else {
                                showToast("暂无颜色数据");
                            }
                        } catch (Exception e) {
                            // Any parse error is routed to onFailed, which dismisses the dialog
                            // and shows the network error toast.
                            e.printStackTrace();
                            onFailed("");
                        }
                    }
                });
    }

    /**
     * Requests signed deal history for the same model. The registration date must split on "-"
     * into exactly two parts, used as year and month; otherwise nothing is requested.
     */
    public void loadDealRecords(String modelYear) {
        String[] regDates = assessInfo.getRegDate().split("-");
        if (regDates.length != 2) {
            return;
        }
        Map<String, String> param = ApiClient.defaultParams();
        param.put("provId", assessInfo.getProv());
        param.put("cityId", assessInfo.getCity());
        param.put("brandId", assessInfo.getBrand());
        param.put("modelId", assessInfo.getModel());
        param.put("seriesId", assessInfo.getSeries());
        param.put("regYear", regDates[0]);
        param.put("modelYear", modelYear);
        param.put("mile", assessInfo.getMile());
        param.put("regMonth", regDates[1]);

        // The signed string joins each name to its value in this fixed order with no separators.
        // mile and regMonth are sent but left out of it.
        String a = "provId" + param.get("provId");
        String aa = "cityId" + param.get("cityId");
        String b = "brandId" + param.get("brandId");
        String c = "seriesId" + param.get("seriesId");
        String d = "modelId" + param.get("modelId");
        String e = "modelYear" + param.get("modelYear");
        String f = "regYear" + param.get("regYear");
        String eval_signJson = a + aa + b + c + d + e + f;

        String sign = SignUtil.sign(getContext(), eval_signJson);
        param.put("sign", sign);
        param.put("app_type", "android");
        HttpClient.fromFragment(this).url("api/lib/util/Eval_result/getHistoryCarListSign")
                .useApiHost()
                .params(param)
                .post(new HttpClient.HttpCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) throws Exception {
                        if (data == null)
                            return;
                        BaseModel baseModel = new BaseModel(data.toString());
                        // A true status with non-empty data replaces the records with data.list
                        // and refreshes visibility and the adapter. A null parse keeps the old
                        // records, and any other response goes to onFailed with the server
                        // message.
                        if (baseModel.status &&
                                !TextUtils.isEmpty(baseModel.data)) {
                            String dealRecordStr = JsonUtil.getString(baseModel.data, "list");
                            List<DealRecord> dealRecord =
                                    new Gson().fromJson(dealRecordStr,
                                            new TypeToken<ArrayList<DealRecord>>() {
                                            }.getType());
                            if (dealRecord == null)
                                return;
                            dealRecords.clear();
                            dealRecords.addAll(dealRecord);
                            updateDealListVisibility();
                            dealRecordAdapter.setRecords(dealRecords);
                        } else {
                            onFailed(baseModel.msg);
                        }
                    }
                });
    }

    /**
     * Loads the new car price trend through dataLoader on a worker thread and hands the parsed
     * info to showNewCarPriceTrend on the UI thread. Failed or unparsable responses leave the
     * chart as it was.
     */
    public void loadPriceTrend() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> post = new HashMap<>();
                post.put("prov", assessInfo.getProv());
                post.put("city", assessInfo.getCity());
                post.put("model", assessInfo.getModel());
                DataLoader.HTTPResult result = dataLoader
                        .doPost("util/car/new_car_price_trend?", post);
                if (result.success) {
                    try {
                        final NewCarPriceTrendInfo trendInfo = (NewCarPriceTrendInfo) JsonUtil.parseObject(result.data, NewCarPriceTrendInfo.class);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNewCarPriceTrend(trendInfo);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Requests the sale rate and sale period for a price under the current evaluation and factors,
     * on a worker thread, sending the parameters as a query string. A parsed result goes to
     * showSaleRate, and errors are shown as toasts on the main thread.
     */
    public void loadSoldRate(final String prePrice, final int priceType, final String evalResultInfo, final String level, final String color) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder url = new StringBuilder("app/SaleRate/calcSoldPercent?");
                Map<String, String> post = new HashMap<>();
                post.put("provId", assessInfo.getProv());
                post.put("cityId", assessInfo.getCity());
                post.put("modelId", assessInfo.getModel());
                post.put("regDate", assessInfo.getRegDate());
                post.put("mileAge", assessInfo.getMile());
                post.put("prePrice", prePrice);
                post.put("evalResult", evalResultInfo);
                post.put("levelFactor", level);
                post.put("colorFactor", color);
                try {
                    // If encoding the parameters throws, the request goes out with the bare path.
                    url.append(dataLoader.getPostDataString(post));
                } catch (Exception e) {
                }
                DataLoader.HTTPResult result = dataLoader.getBaseResult(url.toString(), null, false);
                if (result.success) {
                    try {
                        JSONObject jb = new JSONObject(result.data);
                        AssessCycleInfo sellCycle = new Gson().fromJson(result.data, AssessCycleInfo.class);
                        if (sellCycle != null) {
                            showSaleRate(sellCycle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastOnUi("网络异常");
                    }
                } else {
                    showToastOnUi(result.msg);
                }
            }
        });
    }

    /**
     * Requests the price distribution around a dealer price on a worker thread. Each entry of
     * "success" is parsed into a PriceDistributionInfo holding the given price and the entry's
     * level and rate. Errors are shown as toasts on the main thread.
     */
    public void loadPriceDistribution(final String price) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<PriceDistributionInfo> piles = new ArrayList<>();
                StringBuilder url = new StringBuilder("app/EvalResult/getPriceDistribution?");
                Map<String, String> post = new HashMap<>();
                post.put("prov", assessInfo.getProv());
                post.put("regDate", assessInfo.getRegDate());
                post.put("model", assessInfo.getModel());
                post.put("dealerPrice", price);
                try {
                    url.append(dataLoader.getPostDataString(post));
                } catch (Exception e) {
                }
                DataLoader.HTTPResult result = dataLoader.getBaseResult(url.toString(), null, false);
                if (result.success) {
                    try {
                        JSONObject jb = new JSONObject(result.data);
                        JSONArray array = jb.getJSONArray("success");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = (JSONObject) array.get(i);
                            PriceDistributionInfo pile = new PriceDistributionInfo();
                            pile.setPrice(String.valueOf(price));
                            pile.setLevel(obj.getString("level"));
                            pile.setRate(obj.getString("rate"));
                            piles.add(pile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastOnUi("服务器异常");
                    }
                } else {
                    showToastOnUi(result.msg);
                }
            }
        });
    }

    private NestedScrollView.OnScrollChangeListener onScrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
            scrollY = y;
        }
    };

    /**
     * Share of a in b in whole percent: round2 first rounds the ratio to two decimals, then adding
     * 0.5 before truncation rounds to the nearest integer. For 1500 of 5000 the ratio is 0.3, so
     * 30.5 truncates to 30.
     */
    private int percentOf(double a, double b) {
        return (int) (AppUtils.round2(a / b) * 100 + 0.5);
    }

    // 四舍五入取整，结果为 0 时显示 "--"
    private String formatCost(Double cost) {
        // Rounds half up to a whole amount, so 1234.5 becomes "1235". toPlainString avoids
        // exponent notation for large values. The cost must not be null.
        String text = BigDecimal.valueOf(new BigDecimal(cost.doubleValue()).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue())
                .stripTrailingZeros().toPlainString();
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text.equals("0") ? "--" : text;
    }


    /**
     * Loads signed same-area dealer prices for the other provinces on a worker thread. It keeps
     * both the price list and the all-provinces page url, then draws the bars on the UI thread.
     */
    public void loadSameAreaPrices() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder url = new StringBuilder("app/EvalResult/getSameAreaEvalPricesSign?");
                Map<String, String> pest = new HashMap<>();
                pest.put("prov", assessInfo.getProv());
                pest.put("city", assessInfo.getCity());
                pest.put("model", assessInfo.getModel());
                pest.put("brand", assessInfo.getBrand());
                pest.put("series", assessInfo.getSeries());
                pest.put("regDate", assessInfo.getRegDate());
                pest.put("mile", assessInfo.getMile());
                pest.put("app_type", Constant.APP_TYPE);
                pest.put("mch_type", "che300_c2c");
                pest.put("car_type", "0");
                pest.put("type", "dealer_price");
                // The signed string joins names and values in this order: car_type, prov, city,
                // mile, model, regDate, type. Brand, series, app type and merchant type are sent
                // but not signed.
                String eval_signJson = "car_type" + "0" + "prov" + assessInfo.getProv() + "city" + assessInfo.getCity()
                        + "mile" + assessInfo.getMile() + "model" + assessInfo.getModel() + "regDate" + assessInfo.getRegDate() + "type" + "dealer_price";
                String sign = SignUtil.sign(getContext(), eval_signJson);
                pest.put("sign", sign);
                try {
                    url.append(dataLoader.getPostDataString(pest));
                } catch (Exception e) {
                }
                DataLoader.HTTPResult result = dataLoader.getBaseResult(url.toString(), null, false);
                if (result.success) {
                    try {
                        JSONObject jb = new JSONObject(result.data);
                        String prices = jb.getString("success");
                        JSONObject jo = new JSONObject(prices);
                        String pricesObj = jo.getString("prices");
                        allProvPricesUrl = jo.getString("all_prov_prices_url");
                        List<SnacksPriceInfo> piles = new Gson()
                                .fromJson(pricesObj, new TypeToken<ArrayList<SnacksPriceInfo>>() {
                                }.getType());
                        // Both fields are written on the worker thread and read later on the UI
                        // thread, by showProvincePrices and openProvincePriceWeb.
                        provincePrices = piles;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProvincePrices();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * With exactly three values, moves the first into the range between the second (lower) and
     * third (upper) inside the passed array; any other count returns without change. For 15, 10
     * and 14 the array becomes 14, 10, 14.
     */
    private void clampPrice(float... num) {
        if (num.length != 3) {
            return;
        }
        if (num[0] >= num[2]) {
            num[0] = num[2];
        }
        if (num[0] <= num[1]) {
            num[0] = num[1];
        }
    }

    /**
     * Maps a factor back to the condition key used by the condition view, by exact float equality
     * with the parsed good, excellent and normal factors. If two factors are equal, the earlier
     * branch wins, and no match gives an empty string.
     */
    private String getConditionName(float factor) {
        NewEvalResultBaseInfo.FactorsInfo infos = evalBaseInfo.getFactors();
        if (factor == Float.valueOf(infos.getGood())) {
            return "good";
        } else if (factor == Float.valueOf(infos.getExcellent())) {
            return "excellent";
        } else if (factor == Float.valueOf(infos.getNormal())) {
            return "normal";
        } else {
            return "";
        }
    }

    private void refreshSoldRate(String price) {
        // Skips the request for an empty price or the literal "0". Otherwise the price passes
        // through parseFloatLimit and is sent with the serialized evaluation and the current
        // factors.
        if (!TextUtils.isEmpty(price) && !price.equals("0")) {
            loadSoldRate(String.valueOf(AppUtils.parseFloatLimit(price)), 76, JsonUtil.toJson(evalResult),
                    String.valueOf(conditionFactor), String.valueOf(colorFactor));
        }
    }

    private void openDealList() {
        // Passes province, city, brand and series, with a page size of 20, to the host activity's
        // reportTrack together with the root view.
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("prov_id", assessInfo.getProv());
        params.put("city_id", assessInfo.getCity());
        params.put("brand_id", assessInfo.getBrand());
        params.put("series_id", assessInfo.getSeries());
        params.put("page_size", "20");
        NewAssessResultActivity.reportTrack(getActivity(), rootView, params);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy_assess, container, false);

    }

    /**
     * Opens the series floor-price page for this car's brand and series after logging two tracking
     * events. Nothing happens before evalBaseInfo is set.
     */
    private void openNewCarSeriesDetail() {
        if (evalBaseInfo == null) {
            return;
        }
        EventTracker.trackSimpleEvent("进入本地新车底价车系页", "来源", "买车查价报告");
        EventTracker.getInstance().trackSeriesPage(evalBaseInfo.getModelInfo().getBrandName(),
                evalBaseInfo.getModelInfo().getSname(), "估值报告-更多");
        Intent intent = new Intent();
        intent.putExtra("series", assessInfo.getSeries());
        intent.putExtra("series_name", evalBaseInfo.getModelInfo().getSname());
        intent.putExtra("brand", assessInfo.getBrand());
        intent.putExtra("brandName", evalBaseInfo.getModelInfo().getBrandName());
        intent.putExtra("last_class_name", "AssessResultActivity");
        WebLinkHelper.openFloorPriceH5(getActivity(), intent);
    }

    /**
     * Logs the inquiry event and opens the lower-price link for the row's series.
     */
    private void openNewCarInquiry(BuyAssessNewCarPriceInfo.ListInfo info) {
        new Track().addParam("来源", "买车查价报告询底价")
                .logEvent("估值报告页询底价");
        Intent in = new Intent();
        in.putExtra("series", info.getSeriesId());
        in.putExtra("last_class_name", "AssessResultActivity");
        WebLinkHelper.openLowerPriceLink(getActivity(), in);
    }

    /**
     * Opens the all-provinces price page in a web view, with the query appended as JSON under a
     * single "params" parameter. It does nothing until loadSameAreaPrices has stored the url.
     */
    private void openProvincePriceWeb() {
        if (AppUtils.isBlank(allProvPricesUrl)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("prov", assessInfo.getProv());
        params.put("city", assessInfo.getCity());
        params.put("model", assessInfo.getModel());
        params.put("mile", assessInfo.getMile());
        params.put("regDate", assessInfo.getRegDate());
        params.put("type", "dealer_price");

        String params2 = JsonUtil.toJson(params);
        String url = NumberUtils.appendQuery(allProvPricesUrl,
                new Pair<String, String>("params", params2));
        Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "各省价格");
        startActivity(intent);
    }

    /**
     * Passes the report query as one JSON string to the assess history page. The registration date
     * is split by position: the first four characters become regYear and everything from index 5
     * on becomes regMonth. Values of five characters or fewer send neither.
     */
    private void openMoreAssessHistory() {
        Intent intent = new Intent();
        Map<String, String> params = new HashMap<>();
        params.put("brandId", assessInfo.getBrand());
        params.put("seriesId", assessInfo.getSeries());
        params.put("modelId", assessInfo.getModel());
        if (assessInfo.getRegDate() != null && assessInfo.getRegDate().length() > 5) {
            params.put("regYear", assessInfo.getRegDate().substring(0, 4));
            params.put("regMonth", assessInfo.getRegDate().substring(5, assessInfo.getRegDate().length()));
        }
        // The model year, the model price and the serialized evaluation result are sent only when
        // both the year and the price are present.
        if (evalBaseInfo != null &&
                evalBaseInfo.getModelInfo().getYear() != null &&
                evalBaseInfo.getModelInfo().getPrice() != null) {
            params.put("modelYear", evalBaseInfo.getModelInfo().getYear());
            params.put("modelPrice", evalBaseInfo.getModelInfo().getPrice());
            intent.putExtra("result", JsonUtil.toJson(evalResult));
        }
        params.put("mile", assessInfo.getMile());
        params.put("provId", assessInfo.getProv());
        params.put("cityId", assessInfo.getCity());
        params.put("domain", DataLoader.CURRENT_SERVER);
        params.put("priceType", "2");
        intent.setClass(getActivity(), MoreAssessHistoryActivity.class);
        intent.putExtra("params", new Gson().toJson(params));
        startActivity(intent);
    }

    private void loadDataOnce() {
        // viewDataLoaded makes the five requests run once per view. initViews resets it, so a
        // re-created view fetches again on its next resume.
        if (!viewDataLoaded) {
            viewDataLoaded = true;
            // The deal request uses the model year from the evaluation info, so evalBaseInfo must
            // already be set by initViews.
            loadDealRecords(evalBaseInfo.getModelInfo().getYear());
            loadSameAreaPrices();
            loadNewCarRecommend();
            loadCarUseCost();
            loadPriceTrend();
        }
    }

    private void showToastOnUi(final String msg) {
        // Posting to the main looper lets the worker-thread requests show toasts.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    /**
     * Requests recommended new car series for the model. The sign is computed from the model and
     * type params alone, then the base params, these params and the sign are sent together. A
     * failed status or request hides the section. Otherwise the list replaces newCarList, and the
     * section is shown only when that list is non-empty.
     */
    private void loadNewCarRecommend() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("model", assessInfo.getModel());
        params.put("type", "1");
        HttpClient.fromFragment(this)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .params(params)
                .url("util/car/recommend_series_by_type")
                .param("sign", DataUtil.getSignText(getContext(), params))
                .post(new HttpClient.HttpCallback<JsonObjectInfo<BuyAssessNewCarPriceInfo>>() {
                    @Override
                    public void onSuccess(JsonObjectInfo<BuyAssessNewCarPriceInfo> data) {
                        if (!HttpClient.isSuccess(data)) {
                            newCarListLayout.setVisibility(View.GONE);
                            return;
                        }
                        List<BuyAssessNewCarPriceInfo.ListInfo> list = data.getData().getList();
                        newCarList.clear();
                        newCarList.addAll(list);
                        ViewExtKt.setVisible(newCarListLayout, newCarList.size() > 0);
                        newCarAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String msg) {
                        super.onFailed(msg);
                        newCarListLayout.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Requests the monthly use cost, with the registration date reformatted to yyyy-MM. A response
     * carrying a "status" field, a null body or a failure hides the cost section. Any other body
     * is parsed as CarCost, then the section is shown and bound.
     */
    void loadCarUseCost() {
        HashMap<String, String> params = new HashMap<>();
        params.put("series", assessInfo.getSeries());
        params.put("model", assessInfo.getModel());
        params.put("reg_date", AppUtils.formatDateWithPattern(AppUtils.parseDate(assessInfo.getRegDate()), "yyyy-MM"));
        params.put("mile", assessInfo.getMile());
        params.put("prov", assessInfo.getProv());
        HttpClient.fromFragment(this).url("util/car/car_use_cost")
                .params(params)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .get(new HttpClient.HttpCallback<JsonObject>() {
                    @Override
                    public void onFailed(String msg) {
                        hideCostMonth();
                    }

                    @Override
                    public void onSuccess(JsonObject data) {
                        if (data != null) {
                            if (data.has("status")) {
                                hideCostMonth();
                            } else {
                                carCost = (CarCost) JsonUtil.parseObject(data.toString(), CarCost.class);
                                if (carCost != null) {
                                    showCostMonth();
                                    bindCostBreakdown();
                                }
                            }
                        } else {
                            hideCostMonth();
                        }
                    }
                });
    }

    @Override
    public NestedScrollView getScrollView() {
        return scrollView;
    }

    @Override
    public void onFirstVisible() {
        // The banner loads on the fragment's first visibility unless the user has closed it at
        // some earlier point.
        if (!AppPrefs.ClickClosedFlag.isClicked()) {
            loadBanner();
        }

    }

    private void resetState() {
    }

    private void loadBanner() {
        // Serves the banner from the static Constant.accessBannerInfo when it is present, so only
        // the first report requests it. Otherwise it loads the eval_price_middle position and
        // caches the first entry. When none is returned it caches an empty bean, so later reports
        // skip the request as well.
        BannerInfo.BannerBean bannerInfo = Constant.accessBannerInfo;
        if (bannerInfo != null) {
            showBanner(bannerInfo);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("position", "eval_price_middle");
        BannerLoader.loadBanners(getContext(), params, config -> {
            List<BannerInfo.BannerBean> bannerList = config.getEval_price_middle();
            if (bannerList != null && bannerList.size() > 0) {
                Constant.accessBannerInfo = bannerList.get(0);
                showBanner(bannerList.get(0));
            } else {
                Constant.accessBannerInfo = new BannerInfo.BannerBean();
            }
            return null;
        });
    }

    /**
     * Binds the bar chart and its all-provinces link. The chart's reload action repeats
     * loadSameAreaPrices.
     */
    private void initPriceBarChart() {
        priceBarChart = (NoItemBarChartView) rootView.findViewById(R.id.price_barchart);
        showAllPriceLayout = (RelativeLayout) rootView.findViewById(R.id.show_allprice_rl);
        showAllPriceLayout.setOnClickListener(this);
        priceBarChart.setReloadClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSameAreaPrices();
            }
        });
    }

    private void initCarList() {
        showMoreCarLayout = rootView.findViewById(R.id.rl_show_more_car);
        // The more link opens the full car source list for this brand, series and city, with sort
        // type 5.
        showMoreCarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscribeInfo subscribe = new SubscribeInfo();
                subscribe.setCityId(assessInfo.getCity());
                subscribe.setProvId(assessInfo.getProv());
                Intent intent = new Intent(getActivity(), CarListActivity.class);
                intent.putExtra("sort_type", "5");
                subscribe.setBrandId(assessInfo.getBrand());
                subscribe.setBrandName(evalBaseInfo.getModelInfo().getBrandName());
                subscribe.setSeriesId(assessInfo.getSeries());
                subscribe.setSeriesName(evalBaseInfo.getModelInfo().getSname());
                intent.putExtra("flag", "not");
                intent.putExtra("subscribeInfo", subscribe);
                startActivity(intent);
            }
        });
        carListLayout = rootView.findViewById(R.id.ll_car_list);
        ListView carList_lv = (NoScrollListView) rootView.findViewById(R.id.car_list);
        carList_lv.setFocusable(false);


        // Renders on-sale cars. getCount below caps the list at three rows, while carList may hold
        // more.
        carList_lv.setAdapter(carListAdapter = new AbstractListAdapter<AssessCarInfo>(activity, carList, R.layout.value_to_buy_item) {
            @Override
            public void convert(ViewHolder holder, final AssessCarInfo car) {
                ViewLoaderKt.createLoader(holder.getView(R.id.iv_favorite))
                        .size(108, 81)
                        .placeholder(R.drawable.car_default)
                        .error(R.drawable.car_default)
                        .load(car.getPic_url());

                // 车辆估值
                if (AppUtils.isNotEmpty(car.getEval_price())) {
                    holder.getView(R.id.ll_eval_price).setVisibility(View.VISIBLE);
                    // The evaluation price string must parse as a float; otherwise
                    // Float.parseFloat throws while the row is bound.
                    holder.setText(R.id.tv_eval_price, MessageFormat.format("{0}万", FileUtil.formatSize(Float.parseFloat(car.getEval_price()))));
                } else {
                    holder.getView(R.id.ll_eval_price).setVisibility(View.GONE);
                }
                ImageView imgOpCar = (ImageView) holder.getView(R.id.img_op_car);
                imgOpCar.setVisibility(View.GONE); //默认不展示
                if (car.isOptimizationCars()) {   //优选车 展示
                    imgOpCar.setVisibility(View.VISIBLE);
                    ViewExtKt.loadImage(imgOpCar, car.getOptimum_img());
                    // Optimized cars reserve 50dp of leading space in the title, so the name
                    // starts after the badge image.
                    holder.setText(R.id.tv_car, LocationChecks.withLeadingSpace(
                            com.branerio.library.resource.ResourceUtils.dpToPx(BuyAssessFragment.this.getContext(), 50.0F), " " + car.getModel_name()));
                } else {
                    holder.setText(R.id.tv_car, car.getModel_name());
                }

                // The value percentage row appears only for a vpr of 60 or more.
                if (car.getVpr() >= 60) {
                    holder.getView(R.id.ll_value).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_vpr, MessageFormat.format("{0}%", car.getVpr()));
                } else {
                    holder.getView(R.id.ll_value).setVisibility(View.GONE);
                }
                String city_name = car.getCity_name();
                holder.setText(R.id.tv_info,
                        MessageFormat.format("{0}上牌/{1}万公里/{2}",
                                car.getRegister_date(),
                                car.getMile_age(),
                                city_name));
                holder.setText(R.id.tv_plat, car.getSource_name());
                try {
                    String update_time = car.getUpdate_time();
                    // Update times longer than ten characters are cut to characters 5 through 9.
                    // Shorter ones are shown whole.
                    holder.setText(R.id.date, update_time != null && update_time.length() > 10
                            ? update_time.substring(5, 10) : update_time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.setText(R.id.tv_price, MessageFormat.format("{0}万", FileUtil.formatSize(Float.parseFloat(car.getPrice()))));


                holder.asView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, CarDetailActivity.class);
                        intent.putExtra("id", car.getId());
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getCount() {
                if (carList == null) return 0;
                return carList.size() > 3 ? 3 : carList.size();
            }
        });

        // The on-sale request starts as soon as the list is wired, during initViews, rather than
        // from loadDataOnce.
        loadOnSaleCars();
    }

    /**
     * Fetches on-sale cars for this city, model and series. A null body or a failure shows a load
     * error toast and keeps the current list.
     */
    private void loadOnSaleCars() {
        Map<String, String> params = new HashMap<>();
        params.put("city", assessInfo.getCity());
        params.put("model", assessInfo.getModel());
        params.put("series", assessInfo.getSeries());
        HttpClient.fromFragment(this).url("util/car/on_sale_car")
                .params(params)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .get(new HttpClient.HttpCallback<JsonArray>() {
                    @Override
                    public void onSuccess(JsonArray data) throws Exception {
                        if (null == data) {
                            showToast(activity.getString(R.string.network_loading_fail));
                            return;
                        }
                        List<AssessCarInfo> carInfo = (List<AssessCarInfo>) JsonUtil.parseList(data.toString(),
                                new TypeToken<List<AssessCarInfo>>() {
                                });
                        carList.clear();
                        carList.addAll(carInfo);
                        updateCarListVisibility();
                        carListAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailed(String msg) {
                        showToast(activity.getString(R.string.network_loading_fail));
                    }
                });
    }

    /**
     * Wires the deal list to dealRecords, which loadDealRecords fills later. The adapter must
     * exist before showProvincePrices reads its count.
     */
    private void initDealList() {
        showMoreDealLayout = (RelativeLayout) rootView.findViewById(R.id.show_more_ll);
        showMoreDealLayout.setOnClickListener(this);
        dealSucceedLayout = (LinearLayout) rootView.findViewById(R.id.rl_deal_succeed);

        ListView dealRecordList = (NoScrollListView) rootView.findViewById(R.id.car_deal_ll);
        dealRecordList.setFocusable(false);
        dealRecordAdapter = new DealRecordAdapter(activity, dealRecords);
        dealRecordAdapter.setModelId(assessInfo.getModel());
        dealRecordList.setAdapter(dealRecordAdapter);
    }

    private void initNewCarList() {
        showMoreNewCarLayout = rootView.findViewById(R.id.rl_show_more_new_car);
        // Sets the static NewCarFragment.shouldSelectNewCar flag, then opens NaviActivity with
        // CarFragment named as the fragment to show.
        showMoreNewCarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Track().addParam("来源", "买车查价-新车询底价")
                        .logEvent("进入新车报价页面");
                NewCarFragment.shouldSelectNewCar = true;
                Intent intent = new Intent(getContext(), NaviActivity.class);
                startActivity(intent.putExtra("showFragment", "CarFragment")
                         .putExtra("fragment", "CarFragment"));
            }
        });
        newCarListLayout = rootView.findViewById(R.id.ll_new_car_list);
        NoScrollListView newCarList_lv = (NoScrollListView) rootView.findViewById(R.id.new_car_list);
        newCarList_lv.setFocusable(false);
        newCarAdapter = new AbstractListAdapter<BuyAssessNewCarPriceInfo.ListInfo>(activity, newCarList, R.layout.item_assess_new_car_list) {
            @Override
            public void convert(ViewHolder hoder, BuyAssessNewCarPriceInfo.ListInfo info) {
                hoder.setText(R.id.tv_name, info.getSeriesName());
                hoder.setText(R.id.tv_price, info.getPrice());
                ImageView icon = (ImageView) hoder.getView(R.id.iv_icon);
                if (AppUtils.isNotEmpty(info.getPicUrl())) {
                    ViewExtKt.loadRadius(icon, info.getPicUrl(), 6);
                } else {
                    icon.setImageResource(R.drawable.button_6dp_f5f5f5);
                }
                // The divider is hidden for any row whose series id equals the last item's, so the
                // final row has no line below it.
                String lastId = newCarList.get(newCarList.size() - 1).getSeriesId();
                ViewExtKt.setVisible(hoder.getView(R.id.line), !info.getSeriesId().equals(lastId));

                // A tap on the row opens the local series page, and its go button opens the
                // inquiry page.
                hoder.asView().setOnClickListener(view -> {
                    openLocalNewCarSeries(info);
                });
                hoder.getView(R.id.tv_go).setOnClickListener(v -> {
                    openNewCarInquiry(info);
                });
            }

            @Override
            public int getCount() {
                if (newCarList == null) return 0;
                return newCarList.size();
            }
        };
        newCarList_lv.setAdapter(newCarAdapter);
    }

    /**
     * Binds the trend chart and its rate views. The chart's reload action repeats loadPriceTrend.
     */
    private void initPriceTrendChart() {
        priceTrendChart = (NoItemLineChartView) rootView.findViewById(R.id.linechart_new_car_price_trend);
        lastMonthRateIcon = (ImageView) rootView.findViewById(R.id.img_last_month_rate);
        lastMonthRateText = (TextView) rootView.findViewById(R.id.tv_last_month_rate);
        lastYearRateIcon = (ImageView) rootView.findViewById(R.id.img_last_year_rate);
        lastYearRateText = (TextView) rootView.findViewById(R.id.tv_last_year_rate);
        priceTrendChart.setReloadClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPriceTrend();
            }
        });
    }

    /**
     * Binds the sell price views inside buy_car and sets placeholder texts, including a 0% sale
     * rate, before any data arrives. The slider listener recomputes the price on each change
     * except the one right after a programmatic move. On release it requests the sale rate for the
     * displayed price.
     */
    private void initSellPriceViews() {
        View savePriceLayout = rootView.findViewById(R.id.buy_car);
        TextView dai = (TextView) savePriceLayout.findViewById(R.id.tv_date_code);
        dai.setText(AppUtils.getDailyCode());
        sellSeekBar = (NoSkipSeekBar) savePriceLayout.findViewById(R.id.seek_bar_sell);
        buyPriceText = (TextView) savePriceLayout.findViewById(R.id.text2);
        priceLabelText = (TextView) savePriceLayout.findViewById(R.id.text1);
        sellPercentText = (TextView) savePriceLayout.findViewById(R.id.text3_bottom);
        sellPercentText.setVisibility(View.VISIBLE);
        savePriceLayout.findViewById(R.id.text3_top).setVisibility(View.GONE);
        sellPriceRangeText = (TextView) savePriceLayout.findViewById(R.id.text4);
        sellToPersonText = (TextView) savePriceLayout.findViewById(R.id.text5);
        businessPriceText = (TextView) savePriceLayout.findViewById(R.id.text6);
        individualLowPriceText = (TextView) savePriceLayout.findViewById(R.id.price1);
        individualPriceText = (TextView) savePriceLayout.findViewById(R.id.price2);
        dealerLowPriceText = (TextView) savePriceLayout.findViewById(R.id.price3);
        dealerPriceText = (TextView) savePriceLayout.findViewById(R.id.price4);
        dealerHighPriceText = (TextView) savePriceLayout.findViewById(R.id.price5);


        sellSeekBar.setThumb(getResources().getDrawable(R.drawable.buy_car_slider));
        buyPriceText.setTextColor(getResources().getColor(R.color.blue2));
        // The animator is created here because refreshPriceDisplay, first reached from
        // initCarInfoViews, animates through it.
        carPriceHelper = new NewAssessResultActivity.NumberCountAnimator(buyPriceText);
        priceLabelText.setText(getResources().getString(R.string.buy_car_price));
        sellPercentText.setText(getResources().getString(R.string.sell_percent_1) + "0%" +
                getResources().getString(R.string.sell_percent_2));
        sellToPersonText.setText(getResources().getString(R.string.sell_to_person));
        businessPriceText.setText(getResources().getString(R.string.business_price));
        sellSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EventTracker.getInstance().trackValuationPriceSlider("卖车价滑块");
                refreshSoldRate(buyPriceText.getText().toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (seekBarReady) {
                    updateSellPriceFromSeek(progress, buyPriceText);
                }
                seekBarReady = true;
            }
        });
    }

    /**
     * Fills the car summary and registers the clicks. It then selects the default condition by
     * calling onClick on that button, which performs the first price refresh. initSellPriceViews
     * must therefore have run, and activity and carConditionView must be set, before this runs.
     * The city id must parse as an int.
     */
    private void initCarInfoViews() {

        ((TextView) rootView.findViewById(R.id.car_type)).setText(assessInfo.getModelName());
        ((TextView) rootView.findViewById(R.id.mile_count)).setText(assessInfo.getMile() + "万公里");
        ((TextView) rootView.findViewById(R.id.reg_time)).setText(assessInfo.getRegDate());
        ((TextView) rootView.findViewById(R.id.car_city)).setText(Data.getCityName(Integer.parseInt(assessInfo.getCity())));
        TextView standard = (TextView) rootView.findViewById(R.id.discharge_standard);
        TextView tv_standard = (TextView) rootView.findViewById(R.id.tv_standard);
        String isH5 = evalBaseInfo.getModelInfo().getFuelType();
        //判断是否为电动车(电动车和燃油车)
        if (isH5 != null && isH5.equals("2")) {
            standard.setVisibility(View.GONE);
            tv_standard.setVisibility(View.GONE);
        } else {
            standard.setVisibility(View.VISIBLE);
            tv_standard.setVisibility(View.VISIBLE);
            standard.setText(evalBaseInfo.getModelInfo().getDischargeStandard());
        }

        if (AppUtils.isNotEmpty(evalBaseInfo.getTip())) {
            MileWarnTipView mileWarnTipView = (MileWarnTipView) rootView.findViewById(R.id.mile_warn_tip);
            mileWarnTipView.showTip(evalBaseInfo.getTip());
        }
        rootView.findViewById(R.id.re_setting).setOnClickListener(this);
        rootView.findViewById(R.id.assess_car_color_rl).setOnClickListener(
                this);
        rootView.findViewById(R.id.car_info_excellent).setOnClickListener(this);
        rootView.findViewById(R.id.car_info_good).setOnClickListener(this);
        rootView.findViewById(R.id.car_info_nomal).setOnClickListener(this);
        rootView.findViewById(R.id.ll_car_config).setOnClickListener(this);
        carColorText = (TextView) rootView.findViewById(R.id.assess_car_color);

        NewEvalResultBaseInfo.FactorsInfo infos = evalBaseInfo.getFactors();
        //按默认车况系数选中对应的车况
        if (!AppUtils.isBlank(infos.getDefaultX())) {
            // If the default factor matches none of the three, only conditionFactor changes and no
            // price refresh happens here.
            conditionFactor = Float.valueOf(infos.getDefaultX());
            updateConditionButtons(rootView);
            if (conditionFactor == Float.valueOf(infos.getGood())) {
                onClick(rootView.findViewById(R.id.car_info_good));
            } else if (conditionFactor == Float.valueOf(infos.getExcellent())) {
                onClick(rootView.findViewById(R.id.car_info_excellent));
            } else if (conditionFactor == Float.valueOf(infos.getNormal())) {
                onClick(rootView.findViewById(R.id.car_info_nomal));
            }
        }
        bindGuidePriceLabels();
    }

    @Override
    public void initViews() {
        // Clearing the flag means the next resume reloads the data sections for this view.
        viewDataLoaded = false;
        evalBaseInfo = (NewEvalResultBaseInfo) getArguments().getSerializable("info");
        assessInfo = (BaseAssessInfo) getArguments().getSerializable("assessInfo");
        // The info argument and its model info must be present; every later section reads them
        // without checks.
        evalResult = evalBaseInfo.getEvalResult();
        carConditionView = (AssessCarConditionView) rootView.findViewById(R.id.v_car_condition);
        carConditionView.setFuelType(evalBaseInfo.getModelInfo().getFuelType());
        // activity is assigned before the init calls because updateConditionButtons and the list
        // adapters use it.
        activity = getActivity();
        initSellPriceViews();
        initCarInfoViews();
        initDealList();
        initPriceTrendChart();
        initPriceBarChart();
        initCarList();
        initNewCarList();
        openDealList();
        rootView.findViewById(R.id.tv_buy_car).setOnClickListener(this);
        buyCarLoanText = rootView.findViewById(R.id.tv_buy_car_loan);
        rootView.findViewById(R.id.tv_query_car).setOnClickListener(this);
        costText = rootView.findViewById(R.id.cost);
        priceRange1Text = rootView.findViewById(R.id.price_range1);
        priceRange2Text = rootView.findViewById(R.id.price_range2);
        priceRange3Text = rootView.findViewById(R.id.price_range3);
        priceRangeCircle1 = rootView.findViewById(R.id.price_range_circleView1);
        priceRangeCircle2 = rootView.findViewById(R.id.price_range_circleView2);
        priceRangeCircle3 = rootView.findViewById(R.id.price_range_circleView3);
        bottomBar = rootView.findViewById(R.id.ll_bottom_bar);
        bannerFrame = rootView.findViewById(R.id.frm_banner);
        closeBannerIcon = rootView.findViewById(R.id.iv_close_banner);
        bannerImage = rootView.findViewById(R.id.iv_banner);


        // Inside NewAssessResultActivity the bottom bar is detached from this layout, and onResume
        // hands it to the activity's updateBottomBar.
        if (getActivity() instanceof NewAssessResultActivity) {
            ((ViewGroup) rootView).removeView(bottomBar);
        }
        scrollView = rootView.findViewById(R.id.myScroll);
        // Records the scroll offset for getScrollY.
        scrollView.setOnScrollChangeListener(onScrollListener);
        bannerFrame.setVisibility(View.GONE);
        bannerFrame.setOnClickListener(this);
        closeBannerIcon.setOnClickListener(this);
    }

    @Override
    public void onLoanInfo(LoanInfo info) {
        buyCarLoanText.setVisibility(View.GONE);
        if (info == null) return;
        if (info.getShow() == 1) {
            buyCarLoanText.setVisibility(View.VISIBLE);
            buyCarLoanText.setOnClickListener(v -> {
                int cityId = NumberUtils.toInt(assessInfo.getCity());
                String url = UrlParamUtils.appendParams(
                        info.getLink(),
                        new Pair<>("city_name", Data.getCityName(cityId)),
                        new Pair<>("city_id", assessInfo.getCity()),
                        new Pair<>("prov_name", String.valueOf(Data.getCityProvinceName(cityId))),
                        new Pair<>("prov_id", String.valueOf(Data.getCityProvinceID(cityId))),
                        new Pair<>("model_name", assessInfo.getModelName()),
                        new Pair<>("model_id", assessInfo.getModel()),
                        new Pair<>("series_id", assessInfo.getSeries()),
                        new Pair<>("brand_id", assessInfo.getBrand())
                );
                EventTracker.trackSimpleEvent("进入购车贷款页面", "来源", "买车估值报告购车贷款");
                Router.NavigatorInstance.from(getContext())
                        .putExtra("old_title", UrlParamUtils.getLoanTypeName(info.getLoan_type()))
                        .open(url);
            });
        }
    }

    @Override
    public int getScrollY() {
        return scrollY;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
