/*
 * Shows a detailed used-car valuation report built from a MakePriceInfo passed in the fragment
 * arguments, then fills the rest of the report from signed network requests. createContentView
 * binds the views and wires the tab groups. It then fills the static text through bindModelInfo
 * and starts four loads: a future trend for each price type, the deal records and the same-area
 * province prices. Each successful future-trend response stores its list and then requests the
 * history trend of the same type. The four cached trend lists and the two selected-tab flags
 * decide, through refreshChart, what the sell and buy charts show, and onClick routes taps on the
 * new-car, more-history and province-price rows.
 */
package com.privetor.fragment.accuratedingjia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetor.activity.R;
import com.privetor.activity.TabSelectionGroup;
import com.privetor.activity.webview.MoreAssessHistoryActivity;
import com.privetor.adapter.DealRecordAdapter;
import com.privetor.component.BarChartView;
import com.privetor.component.DrawableTextView;
import com.privetor.component.LineChartView;
import com.caltevio.component.NoItemBarChartView;
import com.caltevio.component.NoItemLineChartView;
import com.caltevio.component.NoScrollListView;
import com.privetor.component.SimpleTab;
import com.privetor.data.BaseModel;
import com.privetor.data.CarBaseInfo;
import com.privetor.data.DataLoader;
import com.privetor.data.DealRecord;
import com.privetor.data.MakePriceInfo;
import com.privetor.fragment.BaseFragment;
import com.privetor.util.AppUtils;
import com.privetor.util.EventTracker;
import com.privetor.util.JsonUtil;
import com.ralrevel.toc.component.CarStateInfoView;
import com.ralrevel.toc.helper.StyledTextBuilder;
import com.ralrevel.toc.helper.WebLinkHelper;
import com.ralrevel.toc.module.assess.MileWarnTipView;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.net.HttpClient;
import app.network.ApiClient;
import app.extensions.NumberUtils;
import analytics.Track;
import app.security.sign.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import kotlin.Pair;

public class AccuratePriceFragment extends BaseFragment {
    /**
     * Request type values sent as "type". DATA_BUY_PRICE feeds the sell chart and sends the c2b
     * price, while DATA_SELL_PRICE feeds the buy chart and sends the b2c price.
     */
    private static final String DATA_BUY_PRICE = "dealer_buy_price";
    private static final String DATA_SELL_PRICE = "dealer_price";

    @BindView(R.id.look_more_history)
    RelativeLayout lookMoreHistory;
    @BindView(com.caltevio.activity.R.id.tv_lowest_price)
    TextView tvLowestPrice;
    @BindView(R.id.tv_guide_price)
    TextView tvGuidePrice;
    @BindView(com.caltevio.activity.R.id.price1)
    TextView price1;
    @BindView(R.id.price2)
    TextView price2;
    @BindView(R.id.price3)
    TextView price3;
    @BindView(R.id.price4)
    TextView price4;
    @BindView(R.id.value1)
    TextView value1;
    @BindView(R.id.value2)
    TextView value2;
    @BindView(R.id.value3)
    TextView value3;
    @BindView(R.id.value4)
    TextView value4;
    @BindView(R.id.value5)
    TextView value5;
    @BindView(R.id.value6)
    TextView value6;
    @BindView(R.id.value7)
    TextView value7;
    @BindView(R.id.work1)
    TextView work1;
    @BindView(R.id.work2)
    TextView work2;
    @BindView(R.id.work3)
    TextView work3;
    @BindView(com.caltevio.activity.R.id.tv_model_name)
    TextView tvModelName;
    @BindView(R.id.car_state_info)
    CarStateInfoView carStateInfoView;
    @BindView(R.id.mile_warn_tip)
    MileWarnTipView mileWarnTipView;
    @BindView(R.id.tv_region)
    TextView tvRegion;
    @BindView(R.id.tv_paifang)
    TextView tvPaifang;
    @BindView(R.id.rl_new_car)
    RelativeLayout rlNewCar;
    @BindView(R.id.dt_more)
    DrawableTextView dtMore;
    @BindView(R.id.tv_color)
    TextView tvColor;
    @BindView(R.id.tv_production_date)
    TextView tvProductionDate;
    @BindView(R.id.tv_reg_time)
    TextView tvRegTime;
    @BindView(R.id.tv_mile)
    TextView tvMile;
    @BindView(R.id.tv_user_count)
    TextView tvUserCount;
    @BindView(com.caltevio.activity.R.id.tv_car_type)
    TextView tvCarType;
    @BindView(R.id.tv_opt_config_price)
    TextView tvOptConfigPrice;
    @BindView(R.id.price_barchart)
    NoItemBarChartView priceBarchart;
    @BindView(R.id.stock_chart)
    NoItemLineChartView stockChart;
    @BindView(R.id.buy_chart)
    NoItemLineChartView buyChart;
    @BindView(R.id.sell_chart)
    NoItemLineChartView sellChart;
    @BindView(R.id.sell_history)
    NoScrollListView sellHistory;
    @BindView(R.id.buy_history_walk)
    SimpleTab buyHistoryWalk;
    @BindView(R.id.buy_future_walk)
    SimpleTab buyFutureWalk;
    @BindView(R.id.series_stock)
    LinearLayout seriesStock;
    @BindView(R.id.prov_price_layout)
    LinearLayout provPriceLayout;
    @BindView(R.id.sell_price_layout)
    LinearLayout sellPriceLayout;
    @BindView(R.id.buy_price_layout)
    LinearLayout buyPriceLayout;
    @BindView(R.id.sell_history_layout)
    LinearLayout sellHistoryLayout;
    @BindView(R.id.sell_history_walk)
    SimpleTab sellHistoryWalk;
    @BindView(R.id.sell_future_walk)
    SimpleTab sellFutureWalk;
    @BindView(R.id.key7)
    TextView key7;
    @BindView(R.id.ll_car_type)
    LinearLayout llCarType;
    @BindView(R.id.look_all_prov_price)
    FrameLayout lookAllProvPrice;
    /**
     * Report input, read from the arguments in createContentView. Every loader and binder
     * dereferences it, so it must be set before any of them runs.
     */
    private MakePriceInfo makePriceInfo;
    /**
     * Trend caches. Null means the trend has not loaded yet. A non-null list, even an empty one,
     * is reused by loadFutureTrend and loadHistoryTrend instead of being requested again.
     */
    private List<LineChartView.ItemInfo> sellFuturePrices;
    private List<LineChartView.ItemInfo> sellHistoryPrices;
    private List<LineChartView.ItemInfo> buyFuturePrices;
    private List<LineChartView.ItemInfo> buyHistoryPrices;
    /**
     * These record which tab of each pair is selected. They start true because setupTabs selects
     * the future tab first, and refreshChart relies on them to skip lists that belong to the
     * hidden tab.
     */
    private boolean sellFutureSelected = true;
    private boolean buyFutureSelected = true;
    /**
     * Shared by both tab groups. It swaps the chart's data to the cached list for the chosen tab
     * and records the choice for refreshChart. That list may still be null if its trend has not
     * arrived yet.
     */
    private TabSelectionGroup.OnTabSelectedListener tabSelectListener = new TabSelectionGroup.OnTabSelectedListener() {
        @Override
        public void onTabSelected(SimpleTab tab) {
            if (tab == sellFutureWalk) {
                sellChart.setPrices(sellFuturePrices);
                sellFutureSelected = true;
            } else if (tab == sellHistoryWalk) {
                sellChart.setPrices(sellHistoryPrices);
                sellFutureSelected = false;
            } else if (tab == buyFutureWalk) {
                buyChart.setPrices(buyFuturePrices);
                buyFutureSelected = true;
            } else if (tab == buyHistoryWalk) {
                buyChart.setPrices(buyHistoryPrices);
                buyFutureSelected = false;
            }
        }
    };

    /**
     * 各省价格页面地址
     */
    String allProvPricesUrl;

    /**
     * 加载同区域估值价格
     */
    private void loadSameAreaPrices() {
        // Builds the same query that openAllProvPrices sends, plus mch_type and car_type. The
        // condition levels go through toLevelCode, so an unknown or missing level is sent as an
        // empty string.
        Map<String, String> params = new HashMap<>();
        params.put("prov", makePriceInfo.getProv());
        params.put("city", makePriceInfo.getCity());
        params.put("model", makePriceInfo.getModelInfo().getId());
        params.put("mile", makePriceInfo.getMile());
        String regDate = makePriceInfo.getReg_year() + "-" + makePriceInfo.getReg_month();
        params.put("regDate", regDate);
        params.put("type", "dealer_price");
        if (!AppUtils.isEmpty(makePriceInfo.getColor())) {
            params.put("color", makePriceInfo.getColor());
        }
        params.put("transfer_times", makePriceInfo.getTransferTimes());
        String interiorLevel = toLevelCode(makePriceInfo.getInterior());
        params.put("interior", interiorLevel);
        String surfaceLevel = toLevelCode(makePriceInfo.getSurface());
        params.put("surface", surfaceLevel);
        String workStateLevel = toLevelCode(makePriceInfo.getWorkState());
        params.put("work_state", workStateLevel);
        params.put("mch_type", "che300_c2c");
        String carType = makePriceInfo.getCar_type();
        // A missing car type becomes "0" both in the parameters and in the signed string, so the
        // two agree.
        if (AppUtils.isEmpty(carType)) {
            carType = "0";
        }
        params.put("car_type", carType);

        // The signature input is each key followed by its value, in this fixed order rather than
        // map order. The color segment is appended whether or not the color parameter was added.
        // Changing the order, the spelling or the values concatenated here changes the sign the
        // request carries.
        String sign = "car_type" + carType
                + "prov" + makePriceInfo.getProv()
                + "city" + makePriceInfo.getCity()
                + "mile" + makePriceInfo.getMile()
                + "model" + makePriceInfo.getModelInfo().getId()
                + "regDate" + regDate
                + "typedealer_pricecolor" + makePriceInfo.getColor()
                + "transfer_times" + makePriceInfo.getTransferTimes()
                + "interior" + interiorLevel
                + "surface" + surfaceLevel
                + "work_state" + workStateLevel;
        params.put("sign", SignUtil.sign(getContext(), sign));

        // The request runs on the io scheduler and delivers on the main thread, so onNext can
        // touch views. Errors are only printed and leave the bar chart as it was.
        ApiClient.getObjectCached(false, ApiClient.TYPE_DEFAULT, "app/EvalResult/getSameAreaEvalPricesSign", params)
                .subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // Only the "success" object is read. If it is absent nothing changes; if
                        // its prices array is null or empty, the whole province section is hidden.
                        JsonObject data = jsonObject.getAsJsonObject("success");
                        if (data != null) {
                            JsonArray prices = data.getAsJsonArray("prices");
                            if (prices != null && prices.size() != 0) {
                                // Stored for openAllProvPrices, which does nothing until this
                                // response has set it.
                                allProvPricesUrl = data.get("all_prov_prices_url").getAsString();
                                // Each entry becomes a bar labelled by provName with its price
                                // string, kept in response order.
                                List<BarChartView.BarItem> itemInfos = new ArrayList<>(prices.size());
                                for (int i = 0; i < prices.size(); i++) {
                                    JsonObject object = prices.get(i).getAsJsonObject();
                                    itemInfos.add(new BarChartView.BarItem(object.getAsJsonPrimitive("provName").getAsString(),
                                            object.getAsJsonPrimitive("price").getAsString()));
                                }
                                if (prices.size() > 0) {
                                    // The province-price link becomes visible and is routed to
                                    // onClick only once bars exist.
                                    lookAllProvPrice.setVisibility(View.VISIBLE);
                                    lookAllProvPrice.setOnClickListener(AccuratePriceFragment.this);
                                }
                                priceBarchart.setBars(itemInfos);
                                priceBarchart.setAnimationDuration(-1L);
                            } else {
                                provPriceLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Fills the price block from makePriceInfo: two single prices and two low-to-high ranges, each
     * formatted by formatTwoDecimals with the ten-thousand-yuan unit appended. The range ends are
     * joined by a hyphen.
     */
    private void bindPriceTexts() {
        price1.setText(AppUtils.formatTwoDecimals(makePriceInfo.getC2b_price()) + "万元");
        price2.setText(AppUtils.formatTwoDecimals(makePriceInfo.getB2c_price()) + "万元");
        price3.setText(AppUtils.formatTwoDecimals(makePriceInfo.getLow_c2b_price()) + "-" + AppUtils.formatTwoDecimals(makePriceInfo.getHigh_c2b_price()) + "万元");
        price4.setText(AppUtils.formatTwoDecimals(makePriceInfo.getLow_b2c_price()) + "-" + AppUtils.formatTwoDecimals(makePriceInfo.getHigh_b2c_price()) + "万元");
        value1.setText(makePriceInfo.getNew_car_price_tip());
        value2.setText(makePriceInfo.getReg_date_tip());
        value3.setText(makePriceInfo.getMile_tip());
        value4.setText(makePriceInfo.getTransfer_times_tip());
        value5.setText(makePriceInfo.getColor_tip());
        value6.setText(makePriceInfo.getHot_level_tip());
        String key = makePriceInfo.getCar_type_name();

        // The car-type row appears only when a type name exists and the type code is not "1";
        // otherwise the row is hidden.
        if (AppUtils.isNotEmpty(key) && !"1".equals(makePriceInfo.getCar_type())) {
            value7.setText(makePriceInfo.getCar_type_tip());
            key7.setText(key);
            llCarType.setVisibility(View.VISIBLE);
        } else {
            llCarType.setVisibility(View.GONE);
        }
        // Each condition line shows the raw level, a full-width comma and then that level's tip.
        work1.setText(makePriceInfo.getSurface() + "，" + makePriceInfo.getSurface_tip());
        work2.setText(makePriceInfo.getInterior() + "，" + makePriceInfo.getInterior_tip());
        work3.setText(makePriceInfo.getWorkState() + "，" + makePriceInfo.getWork_state_tip());
    }

    /**
     * Matches by reference, not by content, against the four cached fields. It pushes a list to
     * its chart only when that list's tab is selected. For example, if the sell history list
     * arrives while the sell future tab is shown, sellFutureSelected is true, so nothing is drawn;
     * the tab listener shows the list later. Any list that is not one of the four fields is
     * ignored.
     */
    private void refreshChart(List<LineChartView.ItemInfo> prices) {
        if (prices == sellHistoryPrices && !sellFutureSelected) {
            sellChart.setPrices(prices);
        } else if (prices == sellFuturePrices && sellFutureSelected) {
            sellChart.setPrices(prices);
        } else if (prices == buyHistoryPrices && !buyFutureSelected) {
            buyChart.setPrices(prices);
        } else if (prices == buyFuturePrices && buyFutureSelected) {
            buyChart.setPrices(prices);
        }
    }

    /**
     * Plots the stock counts from makePriceInfo as a line chart with integer labels. The section
     * is hidden when the stock list is null or empty.
     */
    private void bindStock() {
        List<MakePriceInfo.StockBean> stock = makePriceInfo.getStock();
        if (stock == null || stock.size() == 0) {
            seriesStock.setVisibility(View.GONE);
            return;
        }
        List<LineChartView.ItemInfo> prices = new ArrayList<>(stock.size());
        for (int i = 0; i < stock.size(); i++) {
            MakePriceInfo.StockBean bean = stock.get(i);
            String time = bean.getUpdate_time();
            // Labels longer than five characters lose their first five, so "2023-05-12" becomes
            // "05-12". Shorter or empty values are kept as they are.
            if (AppUtils.isNotEmpty(time) && time.length() > 5) {
                time = time.substring(5);
            }
            prices.add(new LineChartView.ItemInfo(AppUtils.parseFloatLimit(bean.getNum()), time));
        }
        stockChart.getChart().setShowIntegerLabels(true);
        stockChart.setPrices(prices);
    }

    /**
     * Reads eval_price as a double and trend_date as the label. A missing data array gives an
     * empty list, which the caches still treat as loaded.
     */
    private List<LineChartView.ItemInfo> parseFuturePrices(JsonObject jsonObject) {
        JsonArray array = jsonObject.getAsJsonArray("data");
        List<LineChartView.ItemInfo> prices = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JsonObject data = array.get(i).getAsJsonObject();
                double price = data.getAsJsonPrimitive("eval_price").getAsDouble();
                String month = data.getAsJsonPrimitive("trend_date").getAsString();
                prices.add(new LineChartView.ItemInfo((float) price, month));
            }
        }
        return prices;
    }

    /**
     * Unlike the future parser, this one reads prices as strings through parseFloatLimit and
     * reformats the dates.
     */
    private List<LineChartView.ItemInfo> parseHistoryPrices(JsonObject jsonObject) {
        JsonArray array = jsonObject.getAsJsonArray("data");
        List<LineChartView.ItemInfo> prices = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JsonObject data = array.get(i).getAsJsonObject();
                String price = data.getAsJsonPrimitive("eval_price").getAsString();
                String month = data.getAsJsonPrimitive("date").getAsString();
                // Turns a compact date such as "202305" into "2023-05". The value needs at least
                // six characters, or substring throws.
                month = month.substring(0, 4) + "-" + month.substring(4, 6);
                prices.add(new LineChartView.ItemInfo(AppUtils.parseFloatLimit(price), month));
            }
        }
        return prices;
    }


    /**
     * 优、良、中、差四个值映射到指定服务端接口可以接收的字符串
     */
    private String toLevelCode(String interior) {
        // Null, and any text other than the four grade characters, map to an empty string.
        if (interior == null) {
            return "";
        }
        switch (interior) {
            case "优":
                return "level_a";
            case "良":
                return "level_b";
            case "中":
                return "level_c";
            case "差":
                return "level_d";
        }
        return "";
    }

    /**
     * 构造查询参数
     */
    private Map<String, String> buildTrendParams(String type) {
        // Common base for both trend requests. The price sent depends on type: c2b for
        // DATA_BUY_PRICE and b2c for DATA_SELL_PRICE. Any other type puts no price in the map.
        Map<String, String> params = new HashMap<>();
        params.put("prov", makePriceInfo.getProv());
        params.put("city", makePriceInfo.getCity());
        params.put("model", makePriceInfo.getModelInfo().getId());
        params.put("year", makePriceInfo.getReg_year());
        params.put("type", type);
        if (DATA_BUY_PRICE.equals(type)) {
            params.put("price", String.valueOf(makePriceInfo.getC2b_price()));
        } else if (DATA_SELL_PRICE.equals(type)) {
            params.put("price", String.valueOf(makePriceInfo.getB2c_price()));
        }
        return params;
    }

    /**
     * 跳转到更多历史记录
     */
    private void openMoreHistory() {
        // Packs the model and registration details into a map, serialized to JSON under the
        // "params" extra. The evaluation result travels as its own "result" extra, and priceType
        // is fixed to "2".
        Intent intent = new Intent();
        MakePriceInfo.ModelInfoBean modelInfo = makePriceInfo.getModelInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("brandId", modelInfo.getBid());
        params.put("seriesId", modelInfo.getSid());
        params.put("modelId", modelInfo.getId());
        params.put("regYear", makePriceInfo.getReg_year());
        params.put("regMonth", makePriceInfo.getReg_month());
        params.put("modelYear", modelInfo.getYear());
        params.put("modelPrice", modelInfo.getPrice());
        intent.putExtra("result", makePriceInfo.getEvalResult());
        params.put("mile", makePriceInfo.getMile());
        params.put("provId", makePriceInfo.getProv());
        params.put("cityId", makePriceInfo.getCity());
        params.put("domain", DataLoader.CURRENT_SERVER);
        params.put("priceType", "2");
        intent.setClass(getActivity(), MoreAssessHistoryActivity.class);
        intent.putExtra("params", new Gson().toJson(params));
        startActivity(intent);
    }

    /**
     * 跳转到各省价格
     */
    private void openAllProvPrices() {
        // Without the URL stored by loadSameAreaPrices there is no page to open, so the tap does
        // nothing.
        if (AppUtils.isEmpty(allProvPricesUrl)) {
            return;
        }
        // Rebuilds the same-area query with brand and series added, but without car type or a
        // signature. The whole query is passed as one JSON string in the "params" query parameter
        // of the page URL.
        Map<String, String> params = new HashMap<>();
        params.put("prov", makePriceInfo.getProv());
        params.put("city", makePriceInfo.getCity());
        params.put("model", makePriceInfo.getModelInfo().getId());
        params.put("brand", makePriceInfo.getModelInfo().getBid());
        params.put("series", makePriceInfo.getModelInfo().getSid());
        params.put("mile", makePriceInfo.getMile());
        String regDate = makePriceInfo.getReg_year() + "-" + makePriceInfo.getReg_month();
        params.put("regDate", regDate);
        params.put("type", "dealer_price");
        if (!AppUtils.isEmpty(makePriceInfo.getColor())) {
            params.put("color", makePriceInfo.getColor());
        }
        params.put("transfer_times", makePriceInfo.getTransferTimes());
        String interiorLevel = toLevelCode(makePriceInfo.getInterior());
        params.put("interior", interiorLevel);
        String surfaceLevel = toLevelCode(makePriceInfo.getSurface());
        params.put("surface", surfaceLevel);
        String workStateLevel = toLevelCode(makePriceInfo.getWorkState());
        params.put("work_state", workStateLevel);

        Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
        intent.putExtra("url", NumberUtils.appendQuery(allProvPricesUrl,
                new Pair<>("params", JsonUtil.toJson(params))));
        intent.putExtra("title", "各省价格");
        startActivity(intent);
    }

    /**
     * Styles one future/history tab pair, groups the two tabs, selects the future tab and attaches
     * the shared listener. It then gives the matching chart a reload action.
     */
    private void setupTabs(SimpleTab futureTab, SimpleTab historyTab, TabSelectionGroup.OnTabSelectedListener listener) {
        futureTab.setLineColor(Color.WHITE);
        futureTab.setUnCheckColor(0xff999999);
        futureTab.setText("未来价格走势");

        historyTab.setLineColor(Color.WHITE);
        historyTab.setUnCheckColor(0xff999999);
        historyTab.setText("历史价格走势");

        final TabSelectionGroup group = new TabSelectionGroup();
        group.addTab(futureTab);
        group.addTab(historyTab);
        // The future tab is selected before the listener is attached, and the future flags already
        // start true to match that selection.
        group.onClick(futureTab);

        group.setOnTabSelectedListener(listener);
        // Reload on the sell chart loads DATA_BUY_PRICE data, and reload on the buy chart loads
        // DATA_SELL_PRICE data, matching how loadFutureTrend fills the fields. If the cache is
        // filled, the load only redraws the chart; if it is still null, a new request is made.
        if (futureTab == sellFutureWalk) {
            sellChart.setReloadClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleTab tab = group.getSelectedTab();
                    if (tab == sellHistoryWalk) {
                        loadHistoryTrend(DATA_BUY_PRICE);
                    } else {
                        loadFutureTrend(DATA_BUY_PRICE);
                    }
                }
            });
        } else if (futureTab == buyFutureWalk) {
            buyChart.setReloadClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleTab tab = group.getSelectedTab();
                    if (tab == buyFutureWalk) {
                        loadFutureTrend(DATA_SELL_PRICE);
                    } else {
                        loadHistoryTrend(DATA_SELL_PRICE);
                    }
                }
            });
        }
    }

    /**
     * Runs before makePriceInfo is set in createContentView. This works because the listeners read
     * makePriceInfo only when clicked.
     */
    private void setupChartListeners() {
        setupTabs(sellFutureWalk, sellHistoryWalk, tabSelectListener);
        setupTabs(buyFutureWalk, buyHistoryWalk, tabSelectListener);
        priceBarchart.setReloadClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSameAreaPrices();
            }
        });
    }

    /**
     * Loads the future trend for one price type, or redraws from the cache when it is already
     * loaded. On a response with status 1, the list is stored and drawn if its tab is selected,
     * and then the history trend of the same type is requested. The history request therefore
     * starts only after the future request succeeds.
     */
    private void loadFutureTrend(final String type) {
        if (DATA_BUY_PRICE.equals(type) && sellFuturePrices != null) {
            refreshChart(sellFuturePrices);
            return;
        } else if (DATA_SELL_PRICE.equals(type) && buyFuturePrices != null) {
            refreshChart(buyFuturePrices);
            return;
        }
        // Adds the vehicle details and condition levels to the base parameters. Color is sent only
        // when present.
        Map<String, String> params = buildTrendParams(type);
        params.put("mile", makePriceInfo.getMile());
        params.put("month", makePriceInfo.getReg_month());
        if (AppUtils.isNotEmpty(makePriceInfo.getColor())) {
            params.put("color", makePriceInfo.getColor());
        }
        params.put("transfer_times", makePriceInfo.getTransferTimes());
        String interiorLevel = toLevelCode(makePriceInfo.getInterior());
        params.put("interior", interiorLevel);
        String surfaceLevel = toLevelCode(makePriceInfo.getSurface());
        params.put("surface", surfaceLevel);
        String workStateLevel = toLevelCode(makePriceInfo.getWorkState());
        params.put("work_state", workStateLevel);
        String carType = makePriceInfo.getCar_type();
        if (AppUtils.isEmpty(carType)) {
            carType = "0";
        }
        params.put("car_type", carType);
        // Price, year, month and type are read back from params, so the signed values match what
        // is sent. make_date is added after signing, so it is not covered by the sign.
        String sign = "car_type" + carType
                + "price" + params.get("price")
                + "prov" + makePriceInfo.getProv()
                + "city" + makePriceInfo.getCity()
                + "mile" + makePriceInfo.getMile()
                + "model" + makePriceInfo.getModelInfo().getId()
                + "year" + params.get("year")
                + "month" + params.get("month")
                + "type" + params.get("type")
                + "color" + makePriceInfo.getColor()
                + "transfer_times" + makePriceInfo.getTransferTimes()
                + "interior" + interiorLevel
                + "surface" + surfaceLevel
                + "work_state" + workStateLevel;
        params.put("sign", SignUtil.sign(getContext(), sign));
        params.put("make_date", makePriceInfo.getMake_date());
        ApiClient.getObjectCached(false, ApiClient.TYPE_APP, "demo/evaluate/getPriceTrendSign", params)
                .subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // A status other than 1 leaves the cache null, so the next call or chart
                        // reload requests the trend again.
                        if (jsonObject.getAsJsonPrimitive("status").getAsInt() == 1) {
                            if (DATA_BUY_PRICE.equals(type)) {
                                sellFuturePrices = parseFuturePrices(jsonObject);
                                refreshChart(sellFuturePrices);
                                loadHistoryTrend(DATA_BUY_PRICE);
                            } else if (DATA_SELL_PRICE.equals(type)) {
                                buyFuturePrices = parseFuturePrices(jsonObject);
                                refreshChart(buyFuturePrices);
                                loadHistoryTrend(DATA_SELL_PRICE);
                            }
                        }
                    }
                });
    }

    /**
     * Uses the same caching as loadFutureTrend, but with a shorter parameter set that has no
     * condition levels or color. After storing a successful response, it makes the sell and buy
     * sections visible once either list of a pair has data. These two layouts are made visible
     * only here.
     */
    private void loadHistoryTrend(final String type) {
        if (DATA_BUY_PRICE.equals(type) && sellHistoryPrices != null) {
            refreshChart(sellHistoryPrices);
            return;
        } else if (DATA_SELL_PRICE.equals(type) && buyHistoryPrices != null) {
            refreshChart(buyHistoryPrices);
            return;
        }
        Map<String, String> params = buildTrendParams(type);
        params.put("mile", makePriceInfo.getMile());
        params.put("month", makePriceInfo.getReg_month());
        String carType = makePriceInfo.getCar_type();
        if (AppUtils.isEmpty(carType)) {
            carType = "0";
        }
        params.put("car_type", carType);
        // This signed string starts with car_type and then month, an order different from the
        // future-trend request.
        String sign = "car_type" + carType
                + "month" + makePriceInfo.getReg_month()
                + "price" + params.get("price")
                + "prov" + makePriceInfo.getProv()
                + "city" + makePriceInfo.getCity()
                + "mile" + makePriceInfo.getMile()
                + "model" + makePriceInfo.getModelInfo().getId()
                + "year" + params.get("year")
                + "type" + params.get("type");
        params.put("sign", SignUtil.sign(getContext(), sign));
        params.put("make_date", makePriceInfo.getMake_date());
        ApiClient.getObjectCached(false, ApiClient.TYPE_APP, "demo/evaluate/getPriceHistorySign", params)
                .subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        if (jsonObject.getAsJsonPrimitive("status").getAsInt() == 1) {
                            if (DATA_SELL_PRICE.equals(type)) {
                                buyHistoryPrices = parseHistoryPrices(jsonObject);
                                refreshChart(buyHistoryPrices);
                            } else if (DATA_BUY_PRICE.equals(type)) {
                                sellHistoryPrices = parseHistoryPrices(jsonObject);
                                refreshChart(sellHistoryPrices);
                            }
                            // Both sections are checked on every history response, so whichever
                            // response completes a pair can reveal its section.
                            if ((sellFuturePrices != null && sellFuturePrices.size() > 0)
                                    || (sellHistoryPrices != null && sellHistoryPrices.size() > 0)) {
                                sellPriceLayout.setVisibility(View.VISIBLE);
                            }
                            if ((buyFuturePrices != null && buyFuturePrices.size() > 0)
                                    || (buyHistoryPrices != null && buyHistoryPrices.size() > 0)) {
                                buyPriceLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. Views are bound first, then makePriceInfo is read, and only then do
        // bindModelInfo and the four requests use it. The sell-price future trend is requested
        // before the buy-price one, but the responses are handled independently.
        View rootView = inflater.inflate(R.layout.fragment_accurate_price, container, false);
        ButterKnife.bind(this, rootView);
        setupChartListeners();
        // The arguments must carry a serializable MakePriceInfo under "info", and the rest of the
        // fragment dereferences it.
        makePriceInfo = (MakePriceInfo) getArguments().getSerializable("info");
        bindModelInfo();
        loadFutureTrend(DATA_SELL_PRICE);
        loadFutureTrend(DATA_BUY_PRICE);
        loadDealRecords();
        loadSameAreaPrices();

        return rootView;
    }

    /**
     * Fills every static field of the report from makePriceInfo, then the price block and the
     * stock chart, without any network call.
     */
    public void bindModelInfo() {
        tvModelName.setText(makePriceInfo.getModelInfo().getName());
        carStateInfoView.setLevels(makePriceInfo.getWorkState(), makePriceInfo.getInterior(), makePriceInfo.getSurface());
        if (AppUtils.isNotEmpty(makePriceInfo.getTip())) {
            mileWarnTipView.showTip(makePriceInfo.getTip());
            // The mileage-warning event is logged only when a tip exists and the fragment was
            // opened with fromAssessEntrance set to true.
            if (getArguments() != null && getArguments().getBoolean("fromAssessEntrance", false)) {
                new Track().addParam("来源", "精准定价").logEvent("显示行驶里程异常提示");
            }
        }
        String city = makePriceInfo.getCity_name();
        tvRegion.setText(city);
        tvPaifang.setText(makePriceInfo.getModelInfo().getDischarge_standard());
        CarBaseInfo.NewCarPriceLabel newCarPriceLabel = makePriceInfo.getNew_car_price_label();
        if (newCarPriceLabel != null) {
            StyledTextBuilder builder = new StyledTextBuilder();
            builder.append(newCarPriceLabel.getLabel_one() + "  ");
            // When has_middle_line equals 1, the guide price is drawn struck through.
            if (newCarPriceLabel.getHas_middle_line() == 1) {
                builder.appendSpan(newCarPriceLabel.getLabel_one_price(), new StrikethroughSpan());
            } else {
                builder.append(newCarPriceLabel.getLabel_one_price());
            }
            builder.applyTo(tvGuidePrice);
            String desc = newCarPriceLabel.getLabel_two();
            // A clickable label shows the more arrow and the lowest price, with the price in
            // orange, and makes the new-car row open the floor-price page through onClick.
            // Otherwise, a label_two containing "停售" (discontinued) is shown as plain text. Any
            // other label leaves the lowest-price line untouched.
            if (newCarPriceLabel.getClick_able() == 1) {
                dtMore.setVisibility(View.VISIBLE);
                tvLowestPrice.setVisibility(View.VISIBLE);
                rlNewCar.setOnClickListener(this);
                new StyledTextBuilder().appendText(desc + "  ")
                        .appendSpan(newCarPriceLabel.getLabel_two_price(), new ForegroundColorSpan(Color.parseColor("#ff6600")))
                        .applyTo(tvLowestPrice);
            } else if (desc.contains("停售")) {//显示停售
                tvLowestPrice.setVisibility(View.VISIBLE);
                tvLowestPrice.setText(desc);
            }
        }
        if (!AppUtils.isEmpty(makePriceInfo.getColor())) {
            tvColor.setText(makePriceInfo.getColor());
        } else {
            tvColor.setText("暂无数据");
        }
        if (!AppUtils.isEmpty(makePriceInfo.getMake_date())) {
            tvProductionDate.setText(AppUtils.formatDateWithPattern(AppUtils.parseDate(makePriceInfo.getMake_date()), "yyyy-MM"));
        } else {
            tvProductionDate.setText("暂无数据");
        }
        // Pads a one-digit month, so year 2019 with month "3" shows "2019-03".
        String regTime = makePriceInfo.getReg_year() + "-";
        if (makePriceInfo.getReg_month().length() < 2) {
            regTime += "0" + makePriceInfo.getReg_month();
        } else {
            regTime += makePriceInfo.getReg_month();
        }
        tvRegTime.setText(regTime);
        tvMile.setText(makePriceInfo.getMile() + "万公里");
        if (AppUtils.isNotEmpty(makePriceInfo.getTransferTimes())) {
            tvUserCount.setText(makePriceInfo.getTransferTimes() + "次");
        } else {
            tvUserCount.setText("暂无数据");
        }
        String carType = makePriceInfo.getCar_type_name();
        if (AppUtils.isNotEmpty(carType)) {
            tvCarType.setText(carType);
        } else {
            tvCarType.setText("暂无数据");
        }
        // Any car type other than "1", including a missing one, turns the type text orange.
        if (!"1".equals(makePriceInfo.getCar_type())) {
            tvCarType.setTextColor(Color.parseColor("#ff6600"));
        }

        if (AppUtils.isNotEmpty(makePriceInfo.getOpt_conf_add_price())) {
            tvOptConfigPrice.setVisibility(View.VISIBLE);
            tvOptConfigPrice.setText("原厂加装配置总金额：" + makePriceInfo.getOpt_conf_add_price() + "万元");
        } else {
            tvOptConfigPrice.setVisibility(View.GONE);
        }
        bindPriceTexts();
        bindStock();
    }

    /**
     * Each row gets this listener only after its condition is met: more history when over five
     * records arrive, the new-car row when its label is clickable, and the province link once
     * prices exist.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.look_more_history:
                openMoreHistory();
                break;
            case R.id.rl_new_car:
                EventTracker.trackSimpleEvent("进入本地新车底价车系页", "来源", "精准定价报告");
                Intent intent = new Intent();
                intent.putExtra("series", makePriceInfo.getModelInfo().getSid());
                intent.putExtra("brand", makePriceInfo.getModelInfo().getBid());
                intent.putExtra("series_name", makePriceInfo.getModelInfo().getSname());
                intent.putExtra("brandName", makePriceInfo.getModelInfo().getBrand_name());
                // Saves the report's city name under a fixed key before opening the floor-price
                // page.
                dataLoader.saveCity("AssessResultActivityCity", makePriceInfo.getCity_name());
                intent.putExtra("last_class_name", "AssessResultActivity");
                WebLinkHelper.openFloorPriceH5(getActivity(), intent);
                break;
            case R.id.look_all_prov_price://查看各省价格
                openAllProvPrices();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Binds the annotated fields to the view that the base class returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Requests deal records for the same model, place and registration, and shows them in a
     * non-scrolling list capped at five rows.
     */
    public void loadDealRecords() {
        Map<String, String> params = ApiClient.defaultParams();
        params.put("provId", makePriceInfo.getProv());
        params.put("cityId", makePriceInfo.getCity());
        params.put("brandId", makePriceInfo.getModelInfo().getBid());
        params.put("seriesId", makePriceInfo.getModelInfo().getSid());
        params.put("modelId", makePriceInfo.getModelInfo().getId());
        params.put("modelYear", makePriceInfo.getModelInfo().getYear());
        params.put("regYear", makePriceInfo.getReg_year());
        params.put("mile", makePriceInfo.getMile());
        params.put("regMonth", makePriceInfo.getReg_month());

        // Only the seven identity fields are signed. mile and regMonth are sent but not signed,
        // and app_type is added after signing.
        String sign = "provId" + params.get("provId")
                + "cityId" + params.get("cityId")
                + "brandId" + params.get("brandId")
                + "seriesId" + params.get("seriesId")
                + "modelId" + params.get("modelId")
                + "modelYear" + params.get("modelYear")
                + "regYear" + params.get("regYear");
        params.put("sign", SignUtil.sign(getContext(), sign));
        params.put("app_type", "android");

        HttpClient.fromFragment(this).url("api/lib/util/Eval_result/getHistoryCarListSign").withDefaults().params(params)
                .enqueue(new HttpClient.HttpCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) throws Exception {
                        if (jsonObject == null) {
                            return;
                        }
                        BaseModel baseModel = new BaseModel(jsonObject.toString());
                        // A failed status or empty data goes to onFailed with the server's
                        // message. A missing or empty list just returns and leaves the section
                        // hidden.
                        if (baseModel.status && !TextUtils.isEmpty(baseModel.data)) {
                            String data = JsonUtil.getString(baseModel.data, "list");
                            Gson gson = new Gson();
                            List<DealRecord> mRecordList = gson.fromJson(data,
                                    new TypeToken<ArrayList<DealRecord>>() {
                                    }.getType());
                            if (mRecordList == null || mRecordList.size() <= 0) {
                                return;
                            }
                            sellHistoryLayout.setVisibility(View.VISIBLE);
                            // With eight records, for example, the first five are shown and the
                            // look-more row becomes visible and clickable. With five or fewer,
                            // that row is hidden.
                            if (mRecordList.size() <= 5) {
                                sellHistory.setAdapter(new DealRecordAdapter(getActivity(), mRecordList));
                                lookMoreHistory.setVisibility(View.GONE);
                            } else {
                                sellHistory.setAdapter(new DealRecordAdapter(getActivity(), mRecordList.subList(0, 5)));
                                lookMoreHistory.setVisibility(View.VISIBLE);
                                lookMoreHistory.setOnClickListener(AccuratePriceFragment.this);
                            }
                        } else {
                            onFailed(baseModel.msg);
                        }
                    }
                });
    }
}
