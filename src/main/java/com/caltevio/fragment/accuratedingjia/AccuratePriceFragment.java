/*
 * Shows a car valuation report built from a MakePriceInfo passed in the fragment arguments, then
 * fills four network-backed sections. Two of them are line charts of dealer purchase and dealer
 * sale prices. For each, a future trend request runs first and, on success, chains into a history
 * request; both results are kept in fields and drawn through refreshChart only if their tab is the
 * one showing. The other two sections are a bar chart of same-area prices and a short list of past
 * deal records. Every request is subscribed on the IO scheduler and handled on the main thread, so
 * handlers may touch views directly. Clicks open follow-up screens whose query parameters are
 * passed as a Gson-serialized map.
 */
package com.caltevio.fragment.accuratedingjia;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrevel.toc.helper.NewCarSeriesHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.caltevio.activity.CarRankActivity.CheckTabGroup;
import com.caltevio.activity.R;
import com.caltevio.activity.webview.MoreAssessHistoryActivity;
import com.caltevio.activity.webview.ProvsPriceActivity;
import com.caltevio.adapter.DealHistoryAdapter;
import com.caltevio.component.BarChartView;
import com.caltevio.component.LineChartView;
import com.caltevio.component.NoItemBarChartView;
import com.caltevio.component.NoItemLineChartView;
import com.caltevio.component.NoScrollListView;
import com.caltevio.component.SimpleTab;
import com.caltevio.data.CarBaseInfo;
import com.caltevio.data.DataLoader;
import com.caltevio.data.DealRecord;
import com.caltevio.data.MakePriceInfo;
import com.caltevio.fragment.BaseFragment2;
import com.caltevio.network.ApiClient;
import com.caltevio.util.Analytics;
import com.caltevio.util.StringUtils;
import com.caltevio.util.ViewUtils;

import rx.Subscriber;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment whose views are bound by ButterKnife; priceInfo must be set before any show or load
 * method runs, because each of them reads it without a null check.
 */
public class AccuratePriceFragment extends BaseFragment2 {

    @BindView(R.id.tv_model_name) TextView tvModelName;
    @BindView(R.id.tv_region) TextView tvRegion;
    @BindView(R.id.tv_paifang) TextView tvPaifang;
    @BindView(R.id.tv_guide_price_tip) TextView tvGuidePriceTip;
    @BindView(R.id.tv_lowest_price_tip) TextView tvLowestPriceTip;
    @BindView(R.id.tv_guide_price) TextView tvGuidePrice;
    @BindView(R.id.tv_lowest_price) TextView tvLowestPrice;
    @BindView(R.id.more_new_car) View moreNewCar;
    @BindView(R.id.new_price_click) LinearLayout newPriceClick;
    @BindView(R.id.tv_color) TextView tvColor;
    @BindView(R.id.tv_production_date) TextView tvProductionDate;
    @BindView(R.id.tv_reg_time) TextView tvRegTime;
    @BindView(R.id.tv_mile)
    TextView tvMile;
    @BindView(R.id.series_stock)
    LinearLayout seriesStock;
    @BindView(R.id.stock_chart)
    NoItemLineChartView stockChart;
    @BindView(R.id.price1)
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
    @BindView(R.id.work1)
    TextView work1;
    @BindView(R.id.work2)
    TextView work2;
    @BindView(R.id.work3)
    TextView work3;
    @BindView(R.id.sell_future_walk)
    SimpleTab sellFutureWalk;
    @BindView(R.id.sell_history_walk)
    SimpleTab sellHistoryWalk;
    @BindView(R.id.sell_chart)
    NoItemLineChartView sellChart;
    @BindView(R.id.buy_future_walk)
    SimpleTab buyFutureWalk;
    @BindView(R.id.buy_history_walk)
    SimpleTab buyHistoryWalk;
    @BindView(R.id.buy_chart)
    NoItemLineChartView buyChart;
    @BindView(R.id.sell_history)
    NoScrollListView sellHistory;
    @BindView(R.id.sell_history_layout)
    LinearLayout sellHistoryLayout;
    @BindView(R.id.look_more_history)
    RelativeLayout lookMoreHistory;
    @BindView(R.id.price_barchart)
    NoItemBarChartView priceBarchart;
    @BindView(R.id.prov_price_layout)
    LinearLayout provPriceLayout;
    @BindView(R.id.look_all_prov_price)
    FrameLayout lookAllProvPrice;
    @BindView(R.id.sv_container)
    ScrollView svContainer;
    @BindView(R.id.sell_price_layout)
    LinearLayout sellPriceLayout;
    @BindView(R.id.buy_price_layout)
    LinearLayout buyPriceLayout;
    /**
     * Report data read from the "info" argument; the source of every displayed value and every
     * request parameter.
     */
    private MakePriceInfo priceInfo;
    /**
     * Chart point caches, null until their request succeeds; the sell lists belong to type
     * "dealer_buy_price" and the buy lists to "dealer_price". Once non-null, a load for that type
     * redraws the cached list and sends no request.
     */
    private List<LineChartView.ItemInfo> buyHistoryPrices, buyFuturePrices, sellHistoryPrices, sellFuturePrices;
    /**
     * True while each chart's future tab is selected; both start true to match bindWalkTabs
     * selecting the future tab first. refreshChart reads them to decide whether an arriving list
     * is drawn.
     */
    private boolean sellShowsFuture = true;
    private boolean buyShowsFuture = true;

    /**
     * Binds views first so initListeners and showCarInfo can use them, reads priceInfo, fills the
     * static text, then starts the two trend loads (each chains its history load), the deal record
     * load and the same-area price load.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accurate_price, container, false);
        ButterKnife.bind(this, view);
        initListeners();
        this.priceInfo = (MakePriceInfo) getArguments().getSerializable("info");
        showCarInfo();
        loadPriceTrend("dealer_price");
        loadPriceTrend("dealer_buy_price");
        loadHistoryCars();
        loadSameAreaPrices();
        return view;
    }

    /**
     * Shared by both tab groups: on a tab change, puts that tab's cached list on its chart and
     * records which side is showing. A list that has not arrived yet is passed as null and is
     * drawn later by refreshChart once loaded.
     */
    private CheckTabGroup.OnTabCheckedListener walkSwitchListener = new CheckTabGroup.OnTabCheckedListener() {
        @Override
        public void onTabChecked(SimpleTab tab) {
            if (tab == sellFutureWalk) {
                sellChart.setPrices(sellFuturePrices);
                sellShowsFuture = true;
            } else if (tab == sellHistoryWalk) {
                sellChart.setPrices(sellHistoryPrices);
                sellShowsFuture = false;
            } else if (tab == buyFutureWalk) {
                buyChart.setPrices(buyFuturePrices);
                buyShowsFuture = true;
            } else if (tab == buyHistoryWalk) {
                buyChart.setPrices(buyHistoryPrices);
                buyShowsFuture = false;
            }
        }
    };

    /**
     * Wires both tab pairs to walkSwitchListener and makes the bar chart's reload action repeat
     * the same-area price request.
     */
    private void initListeners() {
        bindWalkTabs(sellFutureWalk, sellHistoryWalk, walkSwitchListener);
        bindWalkTabs(buyFutureWalk, buyHistoryWalk, walkSwitchListener);
        priceBarchart.setReloadClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSameAreaPrices();
            }
        });
    }

    /**
     * Styles the two tabs with the future and history labels, groups them so only one is selected,
     * and selects the future tab before the listener is set. It also attaches the reload action of
     * the chart that belongs to this pair, chosen by comparing the future tab with the bound
     * fields.
     */
    private void bindWalkTabs(final SimpleTab future, final SimpleTab history, final CheckTabGroup.OnTabCheckedListener listener) {
        future.setLineColor(0xFFFFFFFF);
        future.setUnCheckColor(0xFF999999);
        future.setText("未来价格走势");
        history.setLineColor(0xFFFFFFFF);
        history.setUnCheckColor(0xFF999999);
        history.setText("历史价格走势");
        final CheckTabGroup group = new CheckTabGroup();
        group.addTab(future);
        group.addTab(history);
        // The future tab is selected first, matching the true starting value of sellShowsFuture
        // and buyShowsFuture.
        group.onClick(future);
        group.setListener(listener);
        if (future == sellFutureWalk) {
            sellChart.setReloadClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reload for the sell chart uses type "dealer_buy_price": history tab reloads
                    // history, otherwise the trend. Because both loaders return early on a cached
                    // list, a reload only sends a request for data that is still null.
                    if (group.getSelectedTab() == sellHistoryWalk) {
                        loadPriceHistory("dealer_buy_price");
                    } else {
                        loadPriceTrend("dealer_buy_price");
                    }
                }
            });
        } else if (future == buyFutureWalk) {
            buyChart.setReloadClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reload for the buy chart uses type "dealer_price"; the check is on the
                    // future tab here, so any other selection reloads history.
                    if (group.getSelectedTab() == buyFutureWalk) {
                        loadPriceTrend("dealer_price");
                    } else {
                        loadPriceHistory("dealer_price");
                    }
                }
            });
        }
    }

    /**
     * Fills the header, new-car price labels, colour, production date, registration and mileage,
     * then the valuation figures and stock chart.
     */
    public void showCarInfo() {
        tvModelName.setText(priceInfo.getModelInfo().getName());
        String cityname = priceInfo.getCity_name();
        tvRegion.setText(cityname);
        tvPaifang.setText(priceInfo.getModelInfo().getDischarge_standard());
        CarBaseInfo.NewCarPriceLabel newCarPriceLabel = priceInfo.getNew_car_price_label();
        if (newCarPriceLabel != null) {
            tvGuidePriceTip.setText(newCarPriceLabel.getLabel_one());
            tvLowestPriceTip.setText(newCarPriceLabel.getLabel_two());
            tvGuidePrice.setText(newCarPriceLabel.getLabel_one_price());
            tvLowestPrice.setText(newCarPriceLabel.getLabel_two_price());
            // A has_middle_line value of 1 strikes through the guide price.
            if (newCarPriceLabel.getHas_middle_line() == 1) {
                // setFlags replaces the whole flag set with strike-through, which is why
                // anti-aliasing is switched back on right after; invalidate redraws the text with
                // the new paint.
                tvGuidePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tvGuidePrice.getPaint().setAntiAlias(true);//抗锯齿
                tvGuidePrice.invalidate();
            }
            // Only a click_able value of 1 shows the more link and makes the row open the new-car
            // series screen in onClick.
            if (newCarPriceLabel.getClick_able() == 1) {
                moreNewCar.setVisibility(View.VISIBLE);
                newPriceClick.setOnClickListener(this);
            }
            // A second label shifts its tip by 10 dp, converted to pixels for the current screen.
            if (StringUtils.isNotEmpty(newCarPriceLabel.getLabel_two())) {
                ViewUtils.setMargin(tvLowestPriceTip, ViewUtils.dpToPx(getActivity(), 10F));
            }
        }
        // Empty colour or production date falls back to the placeholder text.
        if (!StringUtils.isEmpty(priceInfo.getColor())) {
            tvColor.setText(priceInfo.getColor());
        } else {
            tvColor.setText("暂无数据");
        }
        if (!StringUtils.isEmpty(priceInfo.getMake_date())) {
            // The stored make date is parsed and reformatted to year and month only, in "yyyy-MM"
            // form.
            tvProductionDate.setText(StringUtils.formatDate(StringUtils.parseDate(priceInfo.getMake_date()), "yyyy-MM"));
        } else {
            tvProductionDate.setText("暂无数据");
        }
        String reg_year = priceInfo.getReg_year();

        // Registration is shown as year, dash, two-digit month: a month of "3" becomes "-03",
        // while "11" stays "-11". getReg_month must not be null, since its length is read.
        String reg_time = reg_year + "-";
        if (priceInfo.getReg_month().length() < 2) {
            reg_time = reg_time + "0" + priceInfo.getReg_month();
        } else {
            reg_time = reg_time + priceInfo.getReg_month();
        }
        tvRegTime.setText(reg_time);
        // Mileage is shown with the unit suffix appended to the raw value.
        tvMile.setText(priceInfo.getMile() + "万公里");

        showPriceValues();
        showStockChart();
    }

    /**
     * Hides the stock section when there is no stock data; otherwise turns each entry into a chart
     * point whose value is the parsed count and whose label is the update time.
     */
    private void showStockChart() {
        List<MakePriceInfo.StockBean> stock = priceInfo.getStock();
        if (stock == null || stock.size() == 0) {
            seriesStock.setVisibility(View.GONE);
        } else {
            List<LineChartView.ItemInfo> list = new ArrayList<>(stock.size());
            for (int i = 0; i < stock.size(); i++) {
                MakePriceInfo.StockBean bean = stock.get(i);
                String updateTime = bean.getUpdate_time();
                // Labels drop their first five characters when longer than five, so a "yyyy-MM-dd"
                // time is shown as "MM-dd"; shorter or empty times are used as they are.
                if (StringUtils.isNotEmpty(updateTime) && updateTime.length() > 5) {
                    updateTime = updateTime.substring(5);
                }
                list.add(new LineChartView.ItemInfo(StringUtils.toFloat(bean.getNum()), updateTime));
            }
            // Integer axis labels are set before the points are given to the chart.
            stockChart.getChart().setIntegerLabels(true);
            stockChart.setPrices(list);
        }
    }

    /**
     * Writes the valuation figures: prices are formatted and given the unit suffix, ranges are
     * shown as low-high, and the three condition rows join each grade to its tip with a full-width
     * comma.
     */
    private void showPriceValues() {
        price1.setText(StringUtils.formatPrice(priceInfo.getC2b_price()) + "万元");
        price2.setText(StringUtils.formatPrice(priceInfo.getB2c_price()) + "万元");
        price3.setText(StringUtils.formatPrice(priceInfo.getLow_c2b_price()) + "-" + StringUtils.formatPrice(priceInfo.getHigh_c2b_price()) + "万元");
        price4.setText(StringUtils.formatPrice(priceInfo.getLow_b2c_price()) + "-" + StringUtils.formatPrice(priceInfo.getHigh_b2c_price()) + "万元");
        value1.setText(priceInfo.getNew_car_price_tip());
        value2.setText(priceInfo.getReg_date_tip());
        value3.setText(priceInfo.getMile_tip());
        value4.setText(priceInfo.getTransfer_times_tip());
        value5.setText(priceInfo.getColor_tip());
        value6.setText(priceInfo.getHot_level_tip());
        work1.setText(priceInfo.getSurface() + "，" + priceInfo.getSurface_tip());
        work2.setText(priceInfo.getInterior() + "，" + priceInfo.getInterior_tip());
        work3.setText(priceInfo.getWorkState() + "，" + priceInfo.getWork_state_tip());
    }

    /**
     * The page hooks do nothing; all data is loaded once in createContentView.
     */
    @Override
    public void onPageShow() {

    }

    @Override
    public void onPageHide() {

    }

    @Override
    public void onPageRefresh() {

    }

    /**
     * Converts the four condition grades to the level codes the API expects, from level_a to
     * level_d; any other text gives an empty string. The input must not be null, as a switch on a
     * null String throws NullPointerException.
     */
    private String toLevelCode(String input) {
        String transfer = "";
        switch (input) {
            case "优":
                transfer = "level_a";
                break;
            case "良":
                transfer = "level_b";
                break;
            case "中":
                transfer = "level_c";
                break;
            case "差":
                transfer = "level_d";
                break;
        }
        return transfer;
    }

    /**
     * Loads the future price trend for one type, or redraws the cached list if it exists. A cached
     * redraw does not chain into loadPriceHistory; only a fresh successful response does.
     */
    private void loadPriceTrend(final String type) {
        if ("dealer_buy_price".equals(type) && sellFuturePrices != null) {
            refreshChart(sellFuturePrices);
            return;
        } else if ("dealer_price".equals(type) && buyFuturePrices != null) {
            refreshChart(buyFuturePrices);
            return;
        }
        // Shared base parameters, plus vehicle condition; colour is sent only when non-empty, and
        // the three grades go through toLevelCode.
        Map<String, String> params = buildPriceParams(type);
        params.put("mile", priceInfo.getMile());
        params.put("month", priceInfo.getReg_month());
        if (StringUtils.isNotEmpty(priceInfo.getColor())) {
            params.put("color", priceInfo.getColor());
        }
        params.put("transfer_times", priceInfo.getTransferTimes());
        params.put("interior", toLevelCode(priceInfo.getInterior()));
        params.put("surface", toLevelCode(priceInfo.getSurface()));
        params.put("work_state", toLevelCode(priceInfo.getWorkState()));
        ApiClient.request(false, ApiClient.BASE_URL, "demo/evaluate/getPriceTrend", params)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((JsonObject) o);
            }
        
            @Override
            public void onCompleted() {
            
            }
        
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        
            public void handleResponse(JsonObject response) {
                // Only status 1 is handled; any other status, like a failed request, leaves the
                // caches null and the chart unchanged.
                int status = response.get("status").getAsInt();
                if (status == 1) {
                    // Stores and draws the result for its side, then requests that side's history,
                    // so each type's trend always precedes its history request.
                    if ("dealer_buy_price".equals(type)) {
                        sellFuturePrices = parseTrendList(response);
                        refreshChart(sellFuturePrices);
                        loadPriceHistory("dealer_buy_price");
                    } else if ("dealer_price".equals(type)) {
                        buyFuturePrices = parseTrendList(response);
                        refreshChart(buyFuturePrices);
                        loadPriceHistory("dealer_price");
                    }
                }
            }
        });
    }

    /**
     * Builds trend points from the "data" array, using eval_price, read as a double and narrowed
     * to float, as the value and trend_date as the label unchanged. A missing array gives an
     * empty, non-null list, which then counts as cached.
     */
    private List<LineChartView.ItemInfo> parseTrendList(JsonObject response) {
        JsonArray array = response.getAsJsonArray("data");
        List<LineChartView.ItemInfo> result = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JsonObject item = array.get(i).getAsJsonObject();
                double price = item.get("eval_price").getAsDouble();
                String date = item.get("trend_date").getAsString();
                result.add(new LineChartView.ItemInfo((float)price, date));
            }
        }
        return result;
    }

    /**
     * Loads past prices for one type, or redraws the cached list; called after a successful trend
     * response and from the reload actions.
     */
    private void loadPriceHistory(final String type) {
        if ("dealer_buy_price".equals(type) && sellHistoryPrices != null) {
            refreshChart(sellHistoryPrices);
            return;
        } else if ("dealer_price".equals(type) && buyHistoryPrices != null) {
            refreshChart(buyHistoryPrices);
            return;
        }
        // Uses only the shared base parameters; unlike the trend request, no condition fields are
        // sent.
        final Map<String, String> params = buildPriceParams(type);
        ApiClient.request(false, ApiClient.BASE_URL, "demo/evaluate/getPriceHistory", params)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((JsonObject) o);
            }
        
            @Override
            public void onCompleted() {
            
            }
        
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        
            public void handleResponse(JsonObject response) {
                int status = response.get("status").getAsInt();
                // On status 1, stores and draws the list for its side, then reveals each price
                // section that has at least one point in either its future or history list. For
                // example, three future points and an empty history still show the section.
                if (status == 1) {
                    if ("dealer_price".equals(type)) {
                        buyHistoryPrices = parseHistoryList(response);
                        refreshChart(buyHistoryPrices);
                    } else if ("dealer_buy_price".equals(type)) {
                        sellHistoryPrices = parseHistoryList(response);
                        refreshChart(sellHistoryPrices);
                    }
                    if (sellFuturePrices != null && sellFuturePrices.size() > 0 || sellHistoryPrices != null && sellHistoryPrices.size() > 0) {
                        sellPriceLayout.setVisibility(View.VISIBLE);
                    }
                    if (buyFuturePrices != null && buyFuturePrices.size() > 0 || buyHistoryPrices != null && buyHistoryPrices.size() > 0) {
                        buyPriceLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Draws a list only if it is the very list, compared by reference, held for the tab currently
     * showing. A history list arriving while the future tab is selected is kept but not drawn
     * until the user switches tabs.
     */
    private void refreshChart(List<LineChartView.ItemInfo> list) {
        if (list == sellHistoryPrices && !sellShowsFuture) {
            sellChart.setPrices(list);
        } else if (list == sellFuturePrices && sellShowsFuture) {
            sellChart.setPrices(list);
        } else if (list == buyHistoryPrices && !buyShowsFuture) {
            buyChart.setPrices(list);
        } else if (list == buyFuturePrices && buyShowsFuture) {
            buyChart.setPrices(list);
        }
    }

    /**
     * Builds history points from the "data" array; eval_price is read as a string and parsed to a
     * float.
     */
    private List<LineChartView.ItemInfo> parseHistoryList(JsonObject response) {
        JsonArray array = response.getAsJsonArray("data");
        List<LineChartView.ItemInfo> result = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JsonObject item = array.get(i).getAsJsonObject();
                String price = item.get("eval_price").getAsString();
                String date = item.get("date").getAsString();
                
                // The date must have at least six characters in "yyyyMM" form, which becomes
                // "yyyy-MM"; shorter dates throw StringIndexOutOfBoundsException.
                String shortDate = date.substring(0, 4) + "-" + date.substring(4, 6);
                result.add(new LineChartView.ItemInfo(StringUtils.toFloat(price), shortDate));
            }
        }
        return result;
    }

    /**
     * Parameters common to trend and history requests: region, model, registration year and type.
     * The price sent is the C2B price for "dealer_buy_price" and the B2C price for "dealer_price";
     * any other type sends no price.
     */
    private Map<String, String> buildPriceParams(final String type) {
        Map<String, String> params = new HashMap<>();
        params.put("prov", priceInfo.getProv());
        params.put("city", priceInfo.getCity());
        params.put("model", priceInfo.getModelInfo().getId());
        params.put("year", priceInfo.getReg_year());
        params.put("type", type);
        if ("dealer_buy_price".equals(type)) {
            params.put("price", String.valueOf(priceInfo.getC2b_price()));
        } else if ("dealer_price".equals(type)) {
            params.put("price", String.valueOf(priceInfo.getB2c_price()));
        }
        return params;
    }

    /**
     * Requests the deal records of similar cars from the alternate base URL and shows at most five
     * of them.
     */
    public void loadHistoryCars() {
        Map<String, String> map = new HashMap<>();
        map.put("provId", priceInfo.getProv());
        map.put("cityId", priceInfo.getCity());
        map.put("brandId", priceInfo.getModelInfo().getBid());
        map.put("modelId", priceInfo.getModelInfo().getId());
        map.put("seriesId", priceInfo.getModelInfo().getSid());
        map.put("regYear", priceInfo.getReg_year());
        map.put("modelYear", priceInfo.getModelInfo().getYear());
        map.put("mile", priceInfo.getMile());
        map.put("regMonth", priceInfo.getReg_month());
        ApiClient.requestArray(false, ApiClient.BASE_URL_ALT, "app/EvalResult/getHistoryCarList", map)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((JsonArray) o);
            }
        
            @Override
            public void onCompleted() {
            
            }
        
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        
            // The array is mapped to DealRecord objects through a Gson TypeToken; any parse or
            // view error is caught and printed, leaving the section as it was.
            public void handleResponse(JsonArray jsonArray) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<DealRecord>>(){}.getType();
                    // 解析json数组为对象
                    List<DealRecord> list = gson.fromJson(jsonArray.toString(), type);
                    if (list != null && list.size() > 0) {
                        sellHistoryLayout.setVisibility(View.VISIBLE);
                        // Five records or fewer are all listed and the more link is hidden; with
                        // more, only the first five are shown and the link opens the full list.
                        // For example, eight records show five rows plus the link.
                        if (list.size() <= 5) {
                            sellHistory.setAdapter(new DealHistoryAdapter(getActivity(), list));
                            lookMoreHistory.setVisibility(View.GONE);
                        } else {
                            sellHistory.setAdapter(new DealHistoryAdapter(getActivity(), list.subList(0, 5)));
                            lookMoreHistory.setVisibility(View.VISIBLE);
                            lookMoreHistory.setOnClickListener(AccuratePriceFragment.this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests dealer prices for the same car in other regions and shows them as a bar chart; also
     * the bar chart's reload action.
     */
    private void loadSameAreaPrices() {
        Map<String, String> map = new HashMap<>();
        map.put("prov", priceInfo.getProv());
        map.put("city", priceInfo.getCity());
        map.put("model", priceInfo.getModelInfo().getId());
        map.put("mile", priceInfo.getMile());
        // The registration date is sent as year, dash and the month as stored, without padding.
        map.put("regDate", priceInfo.getReg_year() + "-" + priceInfo.getReg_month());
        map.put("type", "dealer_price");
        if (!StringUtils.isEmpty(priceInfo.getColor())) {
            map.put("color", priceInfo.getColor());
        }
        map.put("transfer_times", priceInfo.getTransferTimes());
        map.put("interior", toLevelCode(priceInfo.getInterior()));
        map.put("surface", toLevelCode(priceInfo.getSurface()));
        map.put("work_state", toLevelCode(priceInfo.getWorkState()));
        ApiClient.request(false, ApiClient.BASE_URL_ALT, "app/EvalResult/getSameAreaEvalPrices", map)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((JsonObject) o);
            }
        
            @Override
            public void onCompleted() {
            
            }
        
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        
            public void handleResponse(JsonObject jsonObject) {
                // Only a response holding a "success" object is used; without it nothing changes.
                JsonObject success = jsonObject.getAsJsonObject("success");
                if (success != null) {
                    JsonArray array = success.getAsJsonArray("prices");
                    // An absent or empty prices array hides the whole provincial price section.
                    if (array == null || array.size() == 0) {
                        provPriceLayout.setVisibility(View.GONE);
                        return;
                    }
                    // Each entry becomes a bar labelled with its province name and carrying its
                    // price string.
                    List<BarChartView.BarItem> list = new ArrayList<>(array.size());
                    for (int i = 0; i < array.size(); i++) {
                        JsonObject item = array.get(i).getAsJsonObject();
                        list.add(new BarChartView.BarItem(item.get("provName").getAsString(), item.get("price").getAsString()));
                    }
                    // Any non-empty result also shows the link to the full provincial price
                    // screen.
                    if (array.size() > 0) {
                        lookAllProvPrice.setVisibility(View.VISIBLE);
                        lookAllProvPrice.setOnClickListener(AccuratePriceFragment.this);
                    }
                    priceBarchart.setBars(list);
                    priceBarchart.setAnimationDuration(-1L);
                }
            }
        });
    }

    /**
     * Handles the three clickable rows, each of which gets its listener only when its data allows
     * it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_price_click: //本地新车底价车系页
                Analytics.onEvent("进入本地新车底价车系页","来源","精准定价报告");
                Intent intent = new Intent();
                // The series screen is given the series, brand and their names, and the city name
                // is saved under a fixed key before it opens.
                intent.putExtra("series", priceInfo.getModelInfo().getSid());
                intent.putExtra("brand", priceInfo.getModelInfo().getBid());
                intent.putExtra("series_name", priceInfo.getModelInfo().getSname());
                intent.putExtra("brandName", priceInfo.getModelInfo().getBrand_name());
                PreferenceHelper.saveCity("AssessResultActivityCity", priceInfo.getCity_name());
                intent.putExtra("last_class_name", "AssessResultActivity");
                NewCarSeriesHelper.ActivityRouter.open(getActivity(),intent);
                break;
            case R.id.look_more_history:
                openMoreHistory();
                break;
            case R.id.look_all_prov_price:
                openProvPrices();
                break;
        }
    }

    /**
     * Opens the full deal record screen; the filters are serialized with Gson into the "params"
     * extra, and the evaluation result goes in its own "result" extra.
     */
    private void openMoreHistory() {
        Intent intent = new Intent();
        MakePriceInfo.ModelInfoBean modelInfo = priceInfo.getModelInfo();
        Map<String, String> map = new HashMap<>();
        map.put("brandId", modelInfo.getBid());
        map.put("seriesId", modelInfo.getSid());
        map.put("modelId", modelInfo.getId());
        map.put("regYear", priceInfo.getReg_year());
        map.put("regMonth", priceInfo.getReg_month());
        map.put("modelYear", modelInfo.getYear());
        map.put("modelPrice", modelInfo.getPrice());
        intent.putExtra("result",priceInfo.getEvalResult() );
        map.put("mile",priceInfo.getMile());
        map.put("provId",priceInfo.getProv());
        map.put("cityId",priceInfo.getCity());
        // The current server is passed along, so the opened screen can query the same host.
        map.put("domain", DataLoader.CURRENT_SERVER);
        map.put("priceType","2");

        intent.setClass(getActivity(), MoreAssessHistoryActivity.class);
        intent.putExtra("params", new Gson().toJson(map));
        startActivity(intent);

    }
    /**
     * Opens the full provincial price screen with the same filters as loadSameAreaPrices, so it
     * lists the same results at full length.
     */
    private void openProvPrices() {
        Intent intent = new Intent();
        Map<String, String> map = new HashMap<>();
        map.put("prov", priceInfo.getProv());
        map.put("city", priceInfo.getCity());
        map.put("model", priceInfo.getModelInfo().getId());
        map.put("mile", priceInfo.getMile());
        map.put("regDate", priceInfo.getReg_year() + "-" + priceInfo.getReg_month());
        map.put("type", "dealer_price");
        if (!StringUtils.isEmpty(priceInfo.getColor())) {
            map.put("color", priceInfo.getColor());
        }
        map.put("transfer_times", priceInfo.getTransferTimes());
        map.put("interior", toLevelCode(priceInfo.getInterior()));
        map.put("surface", toLevelCode(priceInfo.getSurface()));
        map.put("work_state", toLevelCode(priceInfo.getWorkState()));
        intent.putExtra("params", new Gson().toJson(map));
        intent.setClass(getActivity(), ProvsPriceActivity.class);
        startActivity(intent);
    }

    /**
     * Binds the ButterKnife fields to the view returned by the base class before returning it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);

        return view;
    }
}
