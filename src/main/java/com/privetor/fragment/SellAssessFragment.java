/*
 * Shows the sell-side valuation report for one car: it reads the evaluation and assessment info
 * from the fragment arguments, binds car details and guide-price labels, and lets the user pick a
 * car condition and body color, each scaling the base prices by a factor. Price changes flow
 * through updatePrices, which refreshes the five price labels, moves the slider and asks
 * SaleRateTask for the matching sale cycle. Deal records, residual analysis and sell-time trend
 * load once on first resume; recommended new cars and similar cars load during initViews.
 * conditionFactor, colorFactor and seekReady are shared by the click handlers, the slider listener
 * and the sale-rate request.
 */
package com.privetor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.privetor.activity.SellCarActivity;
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
import com.privetor.data.AssessCycleInfo;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.BaseModel;
import com.privetor.data.CarBaseInfo;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.DataUtil;
import com.privetor.data.DealRecord;
import com.privetor.data.EvalResultInfo;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.ResidualInfo;
import com.privetor.data.SellCarInfo;
import com.privetor.data.SellCarTimeTrendBean;
import com.privetor.data.assess.BuyAssessNewCarPriceInfo;
import com.privetor.data.assess.NewEvalResultBaseInfo;
import com.privetor.data.loan.LoanInfo;
import com.privetor.util.AppUtils;
import com.privetor.util.EventTracker;
import com.privetor.util.JsonUtil;
import com.privetor.util.ThreadUtils;
import com.privetor.util.UiUtils;
import com.ralrevel.toc.helper.StyledTextBuilder;
import com.ralrevel.toc.helper.UrlParamUtils;
import com.ralrevel.toc.helper.WebLinkHelper;
import com.ralrevel.toc.module.assess.MileWarnTipView;
import com.ralrevel.toc.module.assess.quick.AssessCarConditionView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.extensions.NumberUtils;
import app.extensions.ViewExtKt;
import app.route.RouteExtKt;
import app.route.Router;
import analytics.Track;
import app.network.ApiClient;
import app.net.HttpClient;
import app.net.StringCallback;
import app.security.sign.SignUtil;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONObject;

/**
 * Implements ScrollableFragment through getScrollView and getScrollY and LoanListener through
 * onLoanInfo; as the click listener for both page views and popup views, it routes them all to
 * onClick by view id.
 */
public class SellAssessFragment extends BaseFragment implements NewAssessResultActivity.ScrollableFragment, NewAssessResultActivity.LoanListener {
    /**
     * Multiplier for the selected car condition; starts at 1 and is replaced by the server's
     * default factor in bindCarDetails when one is given.
     */
    private float conditionFactor = 1.0F;
    /**
     * Multiplier for the chosen body color, parsed from carColors; the re_setting click puts it
     * back to 1.
     */
    private float colorFactor = 1.0F;
    /**
     * Last vertical offset reported by the NestedScrollView listener, returned through getScrollY.
     */
    private int scrollY = 0;
    /**
     * Guards refreshOnResume so its three loads run only on the first resume after initViews
     * resets it.
     */
    private boolean dataLoaded = false;
    /**
     * Backing list for newCarAdapter; only cleared and refilled, never reassigned, so the adapter
     * keeps seeing the same object.
     */
    private List<BuyAssessNewCarPriceInfo.ListInfo> newCarList = new ArrayList<>();
    private BaseAdapter newCarAdapter;
    private View newCarListView;
    /**
     * Built lazily on the first showColorDialog call and reused for both the color choice and the
     * condition choice.
     */
    private PopupWindow colorPopup;
    private GridView colorGrid;
    private CarColorAdapter colorAdapter;
    private TextView colorText;
    private RelativeLayout showMoreLayout;
    private NoSkipSeekBar priceSeekBar;
    /**
     * Two-decimal format used for every price label and for the animated headline price.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Grid position of the chosen color, handed to CarColorAdapter; -1 means no selection and is
     * restored by re_setting.
     */
    private int selectedColorIndex = -1;
    /**
     * Color name to factor string; null until loadCarColors succeeds, which is how onClick decides
     * whether to fetch colors or just show the dialog.
     */
    private Map<String, String> carColors = null;

    private NewAssessResultActivity.NumberCountAnimator priceHelper;
    private DealRecordAdapter dealAdapter;
    private TextView saleTypeLabel;
    private TextView saleDaysText;
    private TextView businessLabel;
    private TextView personLabel;
    private TextView dealerLowBuyPriceText;
    private TextView dealerBuyPriceText;
    private TextView individualLowSoldPriceText;
    private TextView individualPriceText;
    private TextView dealerLowSoldPriceText;
    private TextView buyPriceText;
    private TextView priceTitleText;
    /**
     * Cleared before programmatic progress changes so the next onProgressChanged skips
     * updatePriceBySeek; the listener sets it back to true after every call.
     */
    private boolean seekReady;
    /**
     * Passed to dealAdapter's constructor and to setRecords, and refilled in place by
     * loadDealRecords.
     */
    private List<DealRecord> dealRecords = new ArrayList<>();
    private View dealSucceedView;
    private NoItemBarChartView residualChart;
    private EvalResultInfo evalResult;
    /**
     * Set once the residual chart animation has played so later scroll events do not replay it.
     */
    private boolean residualShown = false;
    private NoItemLineChartView sellTimeChart;
    private View bottomBar;
    private View moreNewCarView;
    private NestedScrollView scrollView;
    /**
     * Package-visible so SaleRateTask can read the province, city, model, registration date and
     * mileage.
     */
    BaseAssessInfo assessInfo;
    /**
     * Package-visible so SaleRateTask can post its result with runOnUiThread; set in initViews.
     */
    Activity activity;
    private NewEvalResultBaseInfo evalBaseInfo;
    private View pledgeView;
    private AssessCarConditionView conditionView;

    /**
     * Sets up every section in a fixed order because each helper reads state set before it: the
     * arguments first, then conditionView and activity, which bindCarDetails needs when it replays
     * the default condition click.
     */
    @Override
    public void initViews() {
        // Reset so the next refreshOnResume starts its loads again.
        dataLoaded = false;
        // The info argument must be present, since the following lines dereference evalBaseInfo
        // immediately.
        evalBaseInfo = (NewEvalResultBaseInfo) getArguments().getSerializable("info");
        assessInfo = (BaseAssessInfo) getArguments().getSerializable("assessInfo");
        // evalResult may be null; the click and slider paths check it before computing prices.
        evalResult = evalBaseInfo.getEvalResult();
        // Must be found before bindCarDetails, whose onClick calls pass the default condition name
        // to it.
        conditionView = rootView.findViewById(R.id.v_car_condition);
        conditionView.setFuelType(evalBaseInfo.getModelInfo().getFuelType());
        // Needed by bindCarDetails (through highlightCondition), initDealList and initNewCarList,
        // so it is set before them.
        activity = getActivity();
        initSellSeekBar();
        bindCarDetails();
        initDealList();
        initResidualChart();
        initCarHeader();
        // Only prepares parameters for NewAssessResultActivity.reportTrack; the deal, trend and
        // residual loads wait for onResume.
        loadSimilarCars();
        initNewCarList();

        rootView.findViewById(R.id.tv_sell_car).setOnClickListener(this);
        pledgeView = rootView.findViewById(R.id.fl_pledge);
        bottomBar = rootView.findViewById(R.id.ll_bottom_bar);
        ((ViewGroup) rootView).removeView(bottomBar);
        scrollView = rootView.findViewById(R.id.myScroll);
        // Only the vertical offset is kept, for getScrollY.
        scrollView.setOnScrollChangeListener((androidx.core.widget.NestedScrollView.OnScrollChangeListener) (v, scrollX, newScrollY, oldScrollX, oldScrollY) -> scrollY = newScrollY);
    }

    /**
     * Wires the more-new-cars link and the recommended series list, then requests the data; the
     * list starts empty and loadRecommendSeries fills it.
     */
    private void initNewCarList() {
        moreNewCarView = rootView.findViewById(R.id.rl_show_more_new_car);
        moreNewCarView.setOnClickListener(view -> {
            new Track().addParam("来源", "卖车估值-我要换新车").logEvent("进入新车报价页面");
            NewCarFragment.shouldSelectNewCar = true;
            startActivity(new Intent(getContext(), NaviActivity.class)
                    .putExtra("showFragment", "CarFragment")
                    .putExtra("fragment", "CarFragment"));

        });
        newCarListView = rootView.findViewById(R.id.ll_new_car_list);
        ListView newCarListLV = rootView.findViewById(R.id.new_car_list);
        newCarListLV.setFocusable(false);
        newCarAdapter = new AbstractListAdapter<BuyAssessNewCarPriceInfo.ListInfo>(activity, newCarList, R.layout.item_assess_new_car_list) {
            @Override
            public void convert(ViewHolder holder, BuyAssessNewCarPriceInfo.ListInfo listInfo) {
                holder.setText(R.id.tv_name, listInfo.getSeriesName());
                holder.setText(R.id.tv_price, listInfo.getPrice());
                ImageView imageView = (ImageView) holder.getView(R.id.iv_icon);
                // Rows without a picture URL show a plain placeholder drawable instead of loading
                // an image.
                if (AppUtils.isNotEmpty(listInfo.getPicUrl())) {
                    ViewExtKt.loadRadius(imageView, listInfo.getPicUrl(), 6f);
                } else {
                    imageView.setImageResource(R.drawable.button_6dp_f5f5f5);
                }

                // The divider is hidden for rows whose series id equals the last row's, so the
                // final row has no line under it; any earlier row sharing that id also loses its
                // divider. newCarList is non-empty here because getCount returns its size.
                String lastSeriesId = newCarList.get(newCarList.size() - 1).getSeriesId();
                ViewExtKt.setVisible(holder.getView(R.id.line), !listInfo.getSeriesId().equals(lastSeriesId));
                // Tapping the row opens the series detail page, while the go button opens the
                // lower-price page.
                holder.asView().setOnClickListener(v -> {
                    openSeriesDetail(listInfo);
                });
                holder.getView(R.id.tv_go).setOnClickListener(v -> {
                    openSeriesPrice(listInfo);
                });

            }

            @Override
            public int getCount() {
                // Counts newCarList directly, treating a null list as empty.
                return newCarList == null ? 0 : newCarList.size();
            }
        };
        newCarListLV.setAdapter(newCarAdapter);
        loadRecommendSeries();
    }

    /**
     * Binds the price slider and the five price labels inside the sell_car include, then installs
     * the listener that ties dragging to the displayed price and to the sale-rate request.
     */
    private void initSellSeekBar() {
        View sellCarView = rootView.findViewById(R.id.sell_car);
        TextView date_code = sellCarView.findViewById(R.id.tv_date_code);
        date_code.setText(AppUtils.getDailyCode());
        priceSeekBar = sellCarView.findViewById(R.id.seek_bar_sell);
        buyPriceText = sellCarView.findViewById(R.id.text2);
        priceTitleText = sellCarView.findViewById(R.id.text1);
        saleTypeLabel = sellCarView.findViewById(R.id.text3_top);
        // Only the top variant of the third label is used on this sell page; the bottom one is
        // hidden.
        saleTypeLabel.setVisibility(View.VISIBLE);
        sellCarView.findViewById(R.id.text3_bottom).setVisibility(View.GONE);
        saleDaysText = sellCarView.findViewById(R.id.text4);
        businessLabel = sellCarView.findViewById(R.id.text5);
        personLabel = sellCarView.findViewById(R.id.text6);
        dealerLowBuyPriceText = sellCarView.findViewById(R.id.price1);
        dealerBuyPriceText = sellCarView.findViewById(R.id.price2);
        individualLowSoldPriceText = sellCarView.findViewById(R.id.price3);
        individualPriceText = sellCarView.findViewById(R.id.price4);
        dealerLowSoldPriceText = sellCarView.findViewById(R.id.price5);

        buyPriceText.setTextColor(getResources().getColor(R.color.orange));
        // Animates buyPriceText toward targets set by updatePrices.
        priceHelper = new NewAssessResultActivity.NumberCountAnimator(buyPriceText);
        priceSeekBar.setThumb(getResources().getDrawable(R.drawable.sell_car_slider));
        priceTitleText.setText(getResources().getString(R.string.sell_car_price));
        businessLabel.setText(getResources().getString(R.string.sell_to_business));
        personLabel.setText(getResources().getString(R.string.sell_to_person));
        priceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // seekReady is false right after a programmatic progress change, so that one
                // callback skips recalculation; later user drags recompute the price.
                if (seekReady) {
                    updatePriceBySeek(progress, buyPriceText);
                }
                seekReady = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EventTracker.getInstance().trackValuationPriceSlider("买车价滑块");
                // The sale-rate request uses the text shown when the drag ends, which is the last
                // price written by updatePriceBySeek.
                requestSaleRateForPrice(buyPriceText.getText().toString());
            }
        });
    }

    /**
     * Fills the car title and wires the sell-time chart's reload button to retry
     * loadSellTimeTrend.
     */
    private void initCarHeader() {
        sellTimeChart = rootView.findViewById(R.id.linechart_sell_car_time_trend);

        TextView tv_car_user = rootView.findViewById(R.id.tv_car_user);
        String brandName = evalBaseInfo.getModelInfo().getBrandName();
        String sname = evalBaseInfo.getModelInfo().getSname();
        // The series name is shown alone when it already contains the brand, otherwise the brand
        // is prefixed: brand "A" with sname "A3" shows "A3", with sname "Q5" shows "AQ5"; a null
        // sname shows the brand only.
        if (sname != null) {
            if (sname.contains(brandName)) {
                tv_car_user.setText(sname);
            } else {
                tv_car_user.setText(brandName + sname);
            }
        } else {
            tv_car_user.setText(brandName);
        }
        sellTimeChart.setReloadClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSellTimeTrend();
            }
        });
    }

    /**
     * Fills the car summary rows, registers the page's click targets on onClick, applies the
     * server's default condition factor and then renders the guide-price labels.
     */
    private void bindCarDetails() {
        TextView carTypeTv = (TextView) rootView.findViewById(R.id.car_type);
        carTypeTv.setText(assessInfo.getModelName());
        TextView mile = (TextView) rootView.findViewById(R.id.mile_count);
        // Mileage is shown as stored with the unit appended, so "3.5" becomes "3.5万公里".
        mile.setText(assessInfo.getMile() + "万公里");
        TextView regTime = (TextView) rootView.findViewById(R.id.reg_time);
        regTime.setText(assessInfo.getRegDate());
        TextView carCity = (TextView) rootView.findViewById(R.id.car_city);
        // Integer.parseInt throws NumberFormatException if the city id is not numeric.
        carCity.setText(Data.getCityName(Integer.parseInt(assessInfo.getCity())));
        TextView discharge = (TextView) rootView.findViewById(R.id.discharge_standard);
        TextView standardTv = (TextView) rootView.findViewById(R.id.tv_standard);
        String fuelType = evalBaseInfo.getModelInfo().getFuelType();
        // Fuel type "2" hides the emission-standard row; any other value, including null, shows it
        // with the model's discharge standard.
        if (fuelType != null && fuelType.equals("2")) {
            discharge.setVisibility(View.GONE);
            standardTv.setVisibility(View.GONE);
        } else {
            discharge.setVisibility(View.VISIBLE);
            standardTv.setVisibility(View.VISIBLE);
            discharge.setText(evalBaseInfo.getModelInfo().getDischargeStandard());
        }
        // The mileage warning view is filled only when the evaluation carries a non-empty tip.
        if (AppUtils.isNotEmpty(evalBaseInfo.getTip())) {
            MileWarnTipView mileWarnTipView = rootView.findViewById(R.id.mile_warn_tip);
            mileWarnTipView.showTip(evalBaseInfo.getTip());
        }
        rootView.findViewById(R.id.re_setting).setOnClickListener(this);
        rootView.findViewById(R.id.assess_car_color_rl).setOnClickListener(this);
        rootView.findViewById(R.id.car_info_excellent).setOnClickListener(this);
        rootView.findViewById(R.id.car_info_good).setOnClickListener(this);
        rootView.findViewById(R.id.car_info_nomal).setOnClickListener(this);
        rootView.findViewById(R.id.ll_car_config).setOnClickListener(this);

        colorText = (TextView) rootView.findViewById(R.id.assess_car_color);
        NewEvalResultBaseInfo.FactorsInfo factors = evalBaseInfo.getFactors();
        // A default factor becomes conditionFactor and replays the click on the matching option,
        // which recomputes prices; a default equal to none of the three leaves every option
        // unselected and fills no prices here.
        if (!AppUtils.isBlank(factors.getDefaultX())) {
            conditionFactor = NumberUtils.parseFloat(factors.getDefaultX());
            highlightCondition(rootView);
            // Exact float equality against each parsed factor string, so a default of "0.95"
            // selects the option whose string also parses to 0.95.
            if (conditionFactor == NumberUtils.parseFloat(factors.getGood())) {
                onClick(rootView.findViewById(R.id.car_info_good));
            } else if (conditionFactor == NumberUtils.parseFloat(factors.getExcellent())) {
                onClick(rootView.findViewById(R.id.car_info_excellent));
            } else if (conditionFactor == NumberUtils.parseFloat(factors.getNormal())) {
                onClick(rootView.findViewById(R.id.car_info_nomal));
            }
        }
        bindGuidePrice();
    }

    /**
     * Starts the sell-time trend, residual analysis and deal-record loads on the first resume
     * only; dataLoaded stays true until initViews resets it.
     */
    private void refreshOnResume() {
        if (!dataLoaded) {
            dataLoaded = true;
            loadSellTimeTrend();
            loadResidualAnalysis();
            loadDealRecords(evalBaseInfo.getModelInfo().getYear());
        }
    }

    @Override
    public NestedScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Callable from any thread: it posts showToast onto the main looper, which is why SaleRateTask
     * and loadResidualAnalysis report errors through it.
     */
    final void postToast(final String str) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(str);
            }
        });
    }

    /**
     * Requests recommended series for the assessed model with type "2"; the sign is computed over
     * just these two params, not the default params added alongside.
     */
    private void loadRecommendSeries() {
        Map<String, String> params = new HashMap<>();
        params.put("model", assessInfo.getModel());
        params.put("type", "2");
        HttpClient.fromFragment(this)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .params(params)
                .param("sign", DataUtil.getSignText(getContext(), params))
                .url("util/car/recommend_series_by_type")
                .enqueue(new HttpClient.HttpCallback<JsonObjectInfo<BuyAssessNewCarPriceInfo>>() {
                    @Override
                    public void onSuccess(JsonObjectInfo<BuyAssessNewCarPriceInfo> jsonObjectInfo) {
                        // A failed status hides the section without touching the current list.
                        if (!HttpClient.isSuccess(jsonObjectInfo)) {
                            newCarListView.setVisibility(View.GONE);
                            return;
                        }
                        List<BuyAssessNewCarPriceInfo.ListInfo> lists = jsonObjectInfo.getData().getList();
                        // Clear-and-refill keeps the adapter bound to the same list object.
                        newCarList.clear();
                        newCarList.addAll(lists);
                        // The section is shown only when at least one series came back.
                        ViewExtKt.setVisible(newCarListView, newCarList.size() > 0);
                        newCarAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        super.onFailed(errorMsg);
                        // A failed request also hides the section, after the base class handles
                        // the message.
                        newCarListView.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Opens the floor-price page for a recommended series with its id, name and the caller tag,
     * then logs the visit.
     */
    private void openSeriesDetail(BuyAssessNewCarPriceInfo.ListInfo listInfo) {
        Intent mintent = new Intent();
        mintent.putExtra("series", listInfo.getSeriesId());
        mintent.putExtra("series_name", listInfo.getSeriesName());
        mintent.putExtra("last_class_name", "AssessResultActivity");
        WebLinkHelper.openFloorPriceH5(getActivity(), mintent);
        new Track().addParam("来源", "卖车估值-我要换新车").logEvent("进入本地新车底价车系页");
    }

    /**
     * Logs the inquiry first, then opens the lower-price link for the row's series; unlike
     * openSeriesDetail it passes no series name.
     */
    private void openSeriesPrice(BuyAssessNewCarPriceInfo.ListInfo listInfo) {
        new Track().addParam("来源", "卖车估值报告询底价")
                .logEvent("估值报告页询底价");
        Intent mintent = new Intent();
        mintent.putExtra("series", listInfo.getSeriesId());
        mintent.putExtra("last_class_name", "AssessResultActivity");
        WebLinkHelper.openLowerPriceLink(getActivity(), mintent);
    }

    /**
     * Packs the assessment into a JSON params extra for MoreAssessHistoryActivity, with priceType
     * "1" and the current server domain.
     */
    private void openMoreAssessHistory() {
        Intent intent = new Intent();
        Map<String, String> params = new HashMap<>();
        params.put("brandId", assessInfo.getBrand());
        params.put("seriesId", assessInfo.getSeries());
        params.put("modelId", assessInfo.getModel());
        // Splits the date by position: characters 0-3 give the year and everything from index 5
        // gives the month, so "2018-06" yields regYear "2018" and regMonth "06"; five characters
        // or fewer send neither.
        if (assessInfo.getRegDate() != null && assessInfo.getRegDate().length() > 5) {
            params.put("regYear", assessInfo.getRegDate().substring(0, 4));
            params.put("regMonth", assessInfo.getRegDate().substring(5, assessInfo.getRegDate().length()));
        }
        // Model year, model price and the serialized evalResult are added together or not at all.
        if (evalBaseInfo != null&&evalBaseInfo.getModelInfo().getYear()!=null&&evalBaseInfo.getModelInfo().getPrice()!=null) {
            params.put("modelYear", evalBaseInfo.getModelInfo().getYear());
            params.put("modelPrice", evalBaseInfo.getModelInfo().getPrice());
            intent.putExtra("result", JsonUtil.toJson(evalResult));
        }
        params.put("mile", assessInfo.getMile());
        params.put("provId", assessInfo.getProv());
        params.put("cityId", assessInfo.getCity());
        params.put("domain", DataLoader.CURRENT_SERVER);
        params.put("priceType", "1");
        intent.setClass(getActivity(), MoreAssessHistoryActivity.class);
        intent.putExtra("params", new Gson().toJson(params));
        startActivity(intent);
    }

    /**
     * Reached from the guide-price row only when it is clickable; without evalBaseInfo it returns
     * quietly, otherwise it logs two tracking events and opens the floor-price page for the
     * assessed series and brand.
     */
    private void openNewCarSeriesPrice() {
        if (evalBaseInfo == null) return;
        EventTracker.trackSimpleEvent("进入本地新车底价车系页", "来源", "卖车估值报告");
        EventTracker.getInstance().trackSeriesPage(evalBaseInfo.getModelInfo().getBrandName(), evalBaseInfo.getModelInfo().getSname(), "估值报告-更多");
        Intent mintent = new Intent();
        mintent.putExtra("series", assessInfo.getSeries());
        mintent.putExtra("series_name", evalBaseInfo.getModelInfo().getSname());
        mintent.putExtra("brand", assessInfo.getBrand());
        mintent.putExtra("brandName", evalBaseInfo.getModelInfo().getBrandName());
        mintent.putExtra("last_class_name", "AssessResultActivity");
        WebLinkHelper.openFloorPriceH5(getActivity(), mintent);
    }

    /**
     * Builds the similar-car query (type "2", page size 20) and passes it with rootView to
     * NewAssessResultActivity.reportTrack; no request is made here directly.
     */
    private void loadSimilarCars() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("prov_id", assessInfo.getProv());
        params.put("city_id", assessInfo.getCity());
        params.put("brand_id", assessInfo.getBrand());
        params.put("series_id", assessInfo.getSeries());
        params.put("page_size", "20");
        NewAssessResultActivity.reportTrack(getActivity(), rootView, params);
    }

    /**
     * Skips empty text and the literal "0" so no rate is requested before a price exists; text
     * such as "0.00" still goes through.
     */
    private void requestSaleRateForPrice(String buyPrice) {
        if (TextUtils.isEmpty(buyPrice) || buyPrice.equals("0")) return;
        // The price goes through AppUtils.parseFloatLimit first; type 73 is the one
        // SaleRateCallback acts on, and the current condition and color factors travel as strings.
        requestSaleRate(String.valueOf(AppUtils.parseFloatLimit(buyPrice)), 73, JsonUtil.toJson(evalResult), String
                .valueOf(conditionFactor), String.valueOf(colorFactor));
    }

    /**
     * Loads sell-ratio points for the assessed series; a null or empty list hides the trend
     * section, a non-empty one shows it and draws the chart, and a failed status leaves the
     * section as it was.
     */
    private void loadSellTimeTrend() {
        HttpClient.fromContext(getActivity())
                .url("util/car/sell_car_occasion_analysis")
                .param("series", assessInfo.getSeries())
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .enqueue(new HttpClient.HttpCallback<JsonArrayInfo<SellCarTimeTrendBean>>() {

                    @Override
                    public void onSuccess(final JsonArrayInfo<SellCarTimeTrendBean> sellCarTimeTrendBeanJsonArrayInfo) {
                        if (HttpClient.isSuccess(sellCarTimeTrendBeanJsonArrayInfo)) {
                            ArrayList<SellCarTimeTrendBean> list = sellCarTimeTrendBeanJsonArrayInfo.getData();
                            if (list == null || list.size() == 0) {
                                rootView.findViewById(R.id.layout_new_car_price_trend).setVisibility(View.GONE);
                            } else {
                                rootView.findViewById(R.id.layout_new_car_price_trend).setVisibility(View.VISIBLE);
                                showSellTimeTrend(list);
                            }
                        }
                    }
                });

    }

    /**
     * Scales five base prices by x and returns them in the order dealer low buy, individual low
     * sold, dealer low sold, dealer buy, individual; callers index by that order. Dealer buy
     * "10.00" with x = 0.95 gives 9.5 at index 3.
     */
    private float[] getPrices(EvalResultInfo evalBase, float x) {
        float dlbp = NumberUtils.parseFloat(evalBase.getDealer_low_buy_price()) * x;
        float ilsp = NumberUtils.parseFloat(evalBase.getIndividual_low_sold_price()) * x;
        float dlsp = NumberUtils.parseFloat(evalBase.getDealer_low_sold_price()) * x;
        float dbp = NumberUtils.parseFloat(evalBase.getDealer_buy_price()) * x;
        float ip = NumberUtils.parseFloat(evalBase.getIndividual_price()) * x;
        return new float[]{dlbp, ilsp, dlsp, dbp, ip};
    }

    /**
     * Clamps between[0] into between[1]..between[2] within the given array and does nothing unless
     * exactly three values are passed: {12, 8, 10} becomes {10, 8, 10} and {5, 8, 10} becomes {8,
     * 8, 10}. The maximum is applied first, so with inverted bounds {5, 8, 3} ends at 8.
     */
    private void clampPrice(float... between) {
        if (between.length != 3) {
            return;
        }
        if (between[0] >= between[2])//不能超过最大值
            between[0] = between[2];
        if (between[0] <= between[1])//不能低于最小值
            between[0] = between[1];
    }

    /**
     * Maps a factor back to the condition key given to AssessCarConditionView by exact float
     * match, checking good, then excellent, then normal; if two options share a factor the earlier
     * wins, and no match gives an empty string.
     */
    private String conditionNameForFactor(float factorCode) {
        NewEvalResultBaseInfo.FactorsInfo factors = evalBaseInfo.getFactors();
        if (factorCode == NumberUtils.parseFloat(factors.getGood())) {
            return "good";
        } else if (factorCode == NumberUtils.parseFloat(factors.getExcellent())) {
            return "excellent";
        } else if (factorCode == NumberUtils.parseFloat(factors.getNormal())) {
            return "normal";
        } else {
            return "";
        }
    }

    /**
     * Resets all three condition options to the unselected look, then marks the one whose factor
     * equals conditionFactor; it searches the given view so it serves both the page and the
     * popup's copies of the options. Does nothing without evalBaseInfo.
     */
    private void highlightCondition(View rootView) {
        if (evalBaseInfo != null) {
            NewEvalResultBaseInfo.FactorsInfo factors = evalBaseInfo.getFactors();
            rootView.findViewById(R.id.car_info_good).setBackgroundResource(R.drawable.car_chosed_new);
            ((TextView) rootView.findViewById(R.id.tv_car_info_good)).setTextColor(activity.getResources().getColor(R.color.text3));

            rootView.findViewById(R.id.car_info_excellent).setBackgroundResource(R.drawable.car_chosed_new);
            ((TextView) rootView.findViewById(R.id.tv_car_info_excellent)).setTextColor(activity.getResources().getColor(R.color.text3));

            rootView.findViewById(R.id.car_info_nomal).setBackgroundResource(R.drawable.car_chosed_new);
            ((TextView) rootView.findViewById(R.id.tv_car_info_nomal)).setTextColor(activity.getResources().getColor(R.color.text3));

            if (conditionFactor == NumberUtils.parseFloat(factors.getGood())) {
                rootView.findViewById(R.id.car_info_good).setBackgroundResource(R.drawable.car_chosed_orange_new);
                ((TextView) rootView.findViewById(R.id.tv_car_info_good)).setTextColor(activity.getResources().getColor(R.color.white));
            } else if (conditionFactor == NumberUtils.parseFloat(factors.getExcellent())) {
                rootView.findViewById(R.id.car_info_excellent).setBackgroundResource(R.drawable.car_chosed_orange_new);
                ((TextView) rootView.findViewById(R.id.tv_car_info_excellent)).setTextColor(activity.getResources().getColor(R.color.white));
            } else if (conditionFactor == NumberUtils.parseFloat(factors.getNormal())) {
                rootView.findViewById(R.id.car_info_nomal).setBackgroundResource(R.drawable.car_chosed_orange_new);
                ((TextView) rootView.findViewById(R.id.tv_car_info_nomal)).setTextColor(activity.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Renders the new-car price labels; without a label object the section keeps its layout
     * defaults.
     */
    private void bindGuidePrice() {
        CarBaseInfo.NewCarPriceLabel newCarPriceLabel = evalBaseInfo.getNewCarPriceLabel();
        if (newCarPriceLabel == null) {
            return;
        }

        TextView tv_guide_price = (TextView) rootView.findViewById(R.id.tv_guide_price);
        TextView tv_lowest_price = (TextView) rootView.findViewById(R.id.tv_lowest_price);
        DrawableTextView dt_more = (DrawableTextView) rootView.findViewById(R.id.dt_more);
        StyledTextBuilder stb = new StyledTextBuilder();

        stb.appendText(newCarPriceLabel.getLabel_one() + "  ");
        // has_middle_line equal to 1 strikes through the first price; any other value shows it
        // plain.
        if (newCarPriceLabel.getHas_middle_line() == 1) {
            stb.appendSpan(newCarPriceLabel.getLabel_one_price(), new StrikethroughSpan());
        } else {
            stb.appendText(newCarPriceLabel.getLabel_one_price());
        }
        stb.applyTo(tv_guide_price);

        String label_two = newCarPriceLabel.getLabel_two();
        // A clickable label shows the second line with an orange price and makes the row open
        // openNewCarSeriesPrice through onClick; the return skips the marker-text check below.
        if (newCarPriceLabel.getClick_able() == 1) {
            dt_more.setVisibility(View.VISIBLE);
            tv_lowest_price.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rl_new_car).setOnClickListener(this);
            new StyledTextBuilder().
                    appendText(label_two + "  ").
                    appendSpan(newCarPriceLabel.getLabel_two_price(), new ForegroundColorSpan(Color.parseColor("#ff6600"))).
                    applyTo(tv_lowest_price);
            return;
        }
        // A non-clickable second label is shown only when it contains this fixed marker text;
        // otherwise the lowest-price line keeps its layout visibility.
        if (label_two.contains("停售")) {
            tv_lowest_price.setVisibility(View.VISIBLE);
            tv_lowest_price.setText(label_two);
        }
    }

    /**
     * Central price refresh after a condition or color change: fills the five labels from
     * getPrices(evalBase, x), animates the headline to the dealer-buy price, requests the matching
     * sale rate, then places the slider.
     */
    private void updatePrices(EvalResultInfo evalBase, float x, boolean animate) {
        float[] prices = getPrices(evalBase, x);
        dealerLowBuyPriceText.setText(MessageFormat.format("{0}", priceFormat.format(prices[0])));
        dealerBuyPriceText.setText(MessageFormat.format("{0}", priceFormat.format(prices[3])));
        individualLowSoldPriceText.setText(MessageFormat.format("{0}", priceFormat.format(prices[1])));
        individualPriceText.setText(MessageFormat.format("{0}", priceFormat.format(prices[4])));
        dealerLowSoldPriceText.setText(MessageFormat.format("{0}", priceFormat.format(prices[2])));
        priceHelper.animateTo(priceFormat.format(prices[3]));
        // Sends the unformatted float, such as "9.5", rather than the two-decimal label text.
        requestSaleRateForPrice(String.valueOf(prices[3]));

        // Places dealer buy between dealer low buy (0) and individual low sold (50), matching the
        // lower half of updatePriceBySeek: indexes 0, 1, 3 at 8, 10, 9 give
        // (900-800)/(1000-800)*50 = 25. Equal values at 0 and 1 make the float division NaN or
        // infinite, which the int cast turns into 0 or an extreme int.
        priceSeekBar.setProgress((int) ((prices[3] * 100 - prices[0] * 100) / (prices[1] * 100 - prices[0] * 100) * 50));
    }

    /**
     * Called on the UI thread by SaleRateCallback; it returns early when the fragment is detached
     * or the reply has no sale date range.
     */
    final void showSaleCycle(AssessCycleInfo info) {
        if (!isAdded()) return;
        if (TextUtils.isEmpty(info.getSaleDateRange())) {
            return;
        }
        SpannableString ssb;
        // Dealer days are shown when present and not "0", or when person days are blank; otherwise
        // person days are shown.
        if ((!AppUtils.isBlank(info.getDealerSaleDays()) && !info.getDealerSaleDays().equalsIgnoreCase("0"))
                || AppUtils.isBlank(info.getPersonSaleDays())) {
            // Also reached when both counts are blank, in which case this check leaves the labels
            // unchanged.
            if (!AppUtils.isBlank(info.getDealerSaleDays())) {
                saleTypeLabel.setText(getResources().getString(R.string.sell_to_bus));
                ssb = new SpannableString(MessageFormat.format(getResources().getString(R.string.sell_percent_1) +
                        "{0}天" + getResources().getString(R.string.sell_car_to_per_period_2), info.getDealerSaleDays()));
                // The orange span runs from index 1 to days length + 2 (exclusive), so days "15"
                // colors characters 1 to 3 of the formatted text.
                ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.orange)),
                        1, info.getDealerSaleDays().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                saleDaysText.setText(ssb);
            }
        } else {
            saleTypeLabel.setText(getResources().getString(R.string.sell_to_per));
            ssb = new SpannableString(MessageFormat.format(getResources().getString(R.string.sell_percent_1) +
                    "{0}天" + getResources().getString(R.string.sell_car_to_per_period_2), info.getPersonSaleDays()));
            ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.orange)),
                    1, info.getPersonSaleDays().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            saleDaysText.setText(ssb);
        }
    }

    /**
     * Binds the deal list to dealRecords and the model id; it stays empty until loadDealRecords
     * fills it and updateDealVisibility reveals the section.
     */
    private void initDealList() {
        showMoreLayout = (RelativeLayout) rootView.findViewById(R.id.show_more_ll);
        showMoreLayout.setOnClickListener(this);
        dealSucceedView = rootView.findViewById(R.id.rl_deal_succeed);
        ListView dealList = (NoScrollListView) rootView.findViewById(R.id.car_deal_ll);
        dealList.setFocusable(false);
        dealAdapter = new DealRecordAdapter(activity, dealRecords);
        dealAdapter.setModelId(assessInfo.getModel());
        dealList.setAdapter(dealAdapter);
    }

    /**
     * Hides the section for zero records and shows the more link only above five: 5 records show
     * the section without the link, 6 show both.
     */
    private void updateDealVisibility() {
        if (dealRecords.size() == 0) {
            dealSucceedView.setVisibility(View.GONE);
        } else {
            dealSucceedView.setVisibility(View.VISIBLE);
        }
        if (dealRecords.size() <= 5) {
            showMoreLayout.setVisibility(View.GONE);
        } else {
            showMoreLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps slider progress onto two linear segments built from three base prices times both
     * factors: 0-50 runs from dealer low buy to individual low sold, 51-100 from individual low
     * sold toward dealer low sold. With bottom 8, medium 10, high 12, progress 25 gives
     * (10-8)*0.25*2+8 = 9.00 and progress 75 gives (12-10)*0.25*2+10 = 11.00.
     */
    private void updatePriceBySeek(int progress, TextView buyPriceText) {
        if (evalResult == null) return;
        float percent = progress / 100f;
        float bottomPrice = NumberUtils.parseFloat(evalResult.getDealer_low_buy_price()) * conditionFactor * colorFactor;
        float mediumPrice = NumberUtils.parseFloat(evalResult.getIndividual_low_sold_price()) * conditionFactor * colorFactor;
        float highPrice = NumberUtils.parseFloat(evalResult.getDealer_low_sold_price()) * conditionFactor * colorFactor;
        float price;
        if (progress <= 50) {
            price = (mediumPrice - bottomPrice) * percent * 2 + bottomPrice;
            clampPrice(price, bottomPrice, mediumPrice);
            buyPriceText.setText(priceFormat.format(price));
        } else if (progress > 50) {
            price = (highPrice - mediumPrice) * ((progress - 50) / 100f) * 2 + mediumPrice;
            clampPrice(price, bottomPrice, mediumPrice);
            buyPriceText.setText(priceFormat.format(price));
        }
    }

    /**
     * The residual chart's reload button reruns loadResidualAnalysis.
     */
    private void initResidualChart() {
        residualChart = (NoItemBarChartView) rootView.findViewById(R.id.r_a_barchartview);
        residualChart.setReloadClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadResidualAnalysis();
            }
        });
    }

    /**
     * Fills the residual bar chart with one bar per entry having both a price and a year; a null
     * or empty list hides the whole residual section instead.
     */
    private void showResidualChart(final List<ResidualInfo> list) {
        List<BarChartView.BarItem> bList = new ArrayList<>();
        if (list == null || list.size() == 0) {
            rootView.findViewById(R.id.residual_analysis).setVisibility(View.GONE);
            return;
        }
        for (ResidualInfo residualInfo : list) {
            // Entries missing a price or a year are skipped rather than drawn as empty bars.
            if (TextUtils.isEmpty(residualInfo.getPrice()) || TextUtils.isEmpty(residualInfo.getYear())) {
                continue;
            }
            bList.add(new BarChartView.BarItem(MessageFormat.format("{0}年", residualInfo.getYear()), residualInfo.getPrice()));
        }
        residualChart.setBars(bList);
        residualChart.refreshChart();
        int residualAnalysisH = residualChart.getMeasuredHeight();
        // The chart's offset is estimated from fixed dp values, 940 + 200 + 10 + 40, plus the
        // chart's measured height.
        int belowy = UiUtils.dipToPx(activity, 940f) + UiUtils.dipToPx(activity, 200f) + UiUtils
                .dipToPx(activity, 10f) + UiUtils.dipToPx(activity, 40f) + residualAnalysisH;
        // Each deal row adds 70 dp and the list 50 dp more, so three rows add dipToPx(260);
        // exactly five rows add another 50 dp.
        if (dealAdapter.getCount() != 0) {
            belowy += UiUtils.dipToPx(activity, dealAdapter.getCount() * 70 + 50);
        }
        if (dealAdapter.getCount() == 5) {
            belowy += UiUtils.dipToPx(activity, 50);
        }

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h = dm.heightPixels;
        // Visible height is the screen height minus 50 dp, 90 dp and the visible status bar
        // height.
        int viewh = h - UiUtils.dipToPx(activity,50) - UiUtils.dipToPx(activity,90) - UiUtils.getVisibleStatusBarHeight(activity);
        final int finalBelowy = belowy;

        // Animate the residual chart once, when it scrolls into view
        rootView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Fires the first time the scroll offset plus the visible height passes the
                // estimated chart offset; residualShown keeps later scroll events from replaying
                // it while the listener stays registered.
                if (rootView.getScrollY() + viewh > finalBelowy) {
                    if (!residualShown) {
                        residualChart.playAnimation();
                        residualShown = true;
                    }
                }
            }
        });
        residualChart.setAnimationDuration(1);
    }

    /**
     * Converts at most the first eight trend entries into chart points labelled by car age; with
     * ten entries only indexes 0 to 7 are plotted.
     */
    private void showSellTimeTrend(ArrayList<SellCarTimeTrendBean> list) {

        List<LineChartView.ItemInfo> bList = new ArrayList<>();
        LineChartView.ItemInfo itemInfo;
        if (list != null && list.size() >= 0) {
            int count = list.size();
            if (list.size() > 8) {
                count = 8;
            }
            SellCarTimeTrendBean item;
            for (int i = 0; i < count; i++) {
                item = list.get(i);
                try {
                    // If parsing the ratio throws NumberFormatException, the point is plotted at 0
                    // with the same label.
                    itemInfo = new LineChartView.ItemInfo(NumberUtils.parseFloat(item.getSell_ratio()), "第" + item.getCar_age() + "年", "sellCarTime");
                } catch (NumberFormatException e) {
                    itemInfo = new LineChartView.ItemInfo(0, "第" + item.getCar_age() + "年", "sellCarTime");
                }
                bList.add(itemInfo);
            }
        }
        sellTimeChart.setPrices(bList);
    }

    /**
     * Returns the offset cached by the scroll listener set in initViews, not a live query.
     */
    @Override
    public int getScrollY() {
        return scrollY;
    }

    /**
     * Dims or restores the whole activity window; showColorDialog sets 0.5 and the popup's dismiss
     * listener sets it back to 1.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Also moves focus to rootView after hiding the soft keyboard.
     */
    public void hideKeyboard() {
        UiUtils.hideSoftKeyboard(rootView);
        rootView.requestFocus();
    }

    /**
     * Posts model, city and the province derived from the city to the color service behind a
     * loading dialog, which both callbacks dismiss.
     */
    public void loadCarColors() {
        loadingDialog.showDialog();
        HttpClient.fromFragment(this)
                .post()
                .url("common/CarController/getCarColorAndFactors?")
                .param("model", assessInfo.getModel())
                .param("city", assessInfo.getCity())
                .param("prov", "" + Data.getProvId(assessInfo.getCity()))
                .params(ApiClient.defaultParams())
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailed(String msg) {
                        loadingDialog.dismissDialog();
                        showToast(getResources().getString(R.string.network_error));
                    }

                    @Override
                    public void onSuccess(String s) {
                        loadingDialog.dismissDialog();
                        try {
                            // The "success" member is read as a string and parsed again as an
                            // object of color-to-factor pairs: {"success":"{\"red\":\"1.02\"}"}
                            // gives carColors {red=1.02}.
                            JSONObject json = new JSONObject(s);
                            String success = json.getString("success");
                            json = new JSONObject(success);
                            Map<String, String> colors = new HashMap<>();
                            Iterator<String> it = json.keys();
                            String key;
                            while (it.hasNext()) {
                                key = it.next();
                                colors.put(key, json.getString(key));
                            }
                            // Assigned only after the whole reply parses; a failed or unparsable
                            // reply leaves carColors untouched, so a tap with carColors still null
                            // fetches again.
                            carColors = new HashMap<>();
                            carColors.putAll(colors);
                            // An empty map still counts as loaded, so later taps just toast
                            // without refetching.
                            if (carColors.size() > 0) {
                                showColorDialog(true);
                            } else {
                                showToast("暂无颜色数据");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse errors reuse onFailed, which dismisses the dialog again and
                            // shows the network error.
                            onFailed("");
                        }
                    }
                });
    }

    /**
     * Loads recent deal records for the car and refills the deal list.
     */
    public void loadDealRecords(String modelYear) {
        // Returns without a request unless regDate splits on "-" into exactly two parts: "2018-06"
        // gives year 2018 and month 06, while "2018-06-01" is skipped.
        String[] regs = assessInfo.getRegDate().split("-");
        if (regs.length != 2) {
            return;
        }

        Map<String, String> params = ApiClient.defaultParams();
        params.put("provId", assessInfo.getProv());
        params.put("cityId", assessInfo.getCity());
        params.put("brandId", assessInfo.getBrand());
        params.put("modelId", assessInfo.getModel());
        params.put("seriesId", assessInfo.getSeries());
        params.put("regYear", regs[0]);
        params.put("modelYear", modelYear);
        params.put("mile", assessInfo.getMile());
        params.put("regMonth", regs[1]);
        params.put("priceType", "1");
        // The sign concatenates provId, cityId, brandId, seriesId, modelId, modelYear and regYear
        // as name-value pairs in that order; mile, regMonth, priceType and app_type are not
        // signed.
        String signText = "provId" + params.get("provId") + "cityId" + params.get("cityId") + "brandId" + params.get("brandId") +
                "seriesId" + params.get("seriesId") + "modelId" + params.get("modelId") +
                "modelYear" + params.get("modelYear") + "regYear" + params.get("regYear");
        params.put("sign", SignUtil.sign(getContext(), signText));
        params.put("app_type", "android");
        HttpClient.fromFragment(this)
                .url("api/lib/util/Eval_result/getHistoryCarListSign")
                .post()
                .params(params)
                .enqueue(new HttpClient.HttpCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) throws Exception {
                        // A false status or empty data goes to onFailed with the server message; a
                        // list that deserializes to null leaves the current records in place.
                        if (jsonObject == null) return;
                        BaseModel baseModel = new BaseModel(jsonObject.toString());
                        if (!baseModel.status || TextUtils.isEmpty(baseModel.data)) {
                            onFailed(baseModel.msg);
                            return;
                        }
                        String historyList = JsonUtil.getString(baseModel.data, "list");
                        ArrayList<DealRecord> list = new Gson().fromJson(historyList,
                                new TypeToken<ArrayList<DealRecord>>() {
                                }.getType());
                        if (list == null) return;
                        // Refilled in place, and updateDealVisibility runs before the adapter is
                        // given the records.
                        dealRecords.clear();
                        dealRecords.addAll(list);
                        updateDealVisibility();
                        dealAdapter.setRecords(dealRecords);
                    }

                });
    }

    /**
     * Hands a SaleRateTask to ThreadUtils.execute; requestType travels to SaleRateCallback, which
     * shows the result only for 73. The evalResult parameter is the evaluation as a JSON string
     * and shadows the field of the same name.
     */
    public void requestSaleRate(String prePrice, int requestType, String evalResult, String levelVal, String colorVal) {
        ThreadUtils.execute(new SaleRateTask(this, prePrice, evalResult, levelVal, colorVal, requestType));
    }

    /**
     * Builds the residual-analysis query (type dealer_buy_price) in a ThreadUtils task, fetches it
     * with the shared dataLoader and parses the "success" member into ResidualInfo entries.
     */
    public void loadResidualAnalysis() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append("app/EvalResult/getResidualAnalysis?");
                Map<String, String> params = new HashMap<>();
                params.put("prov", assessInfo.getProv());
                params.put("city", assessInfo.getCity());
                params.put("brand", assessInfo.getBrand());
                params.put("series", assessInfo.getSeries());
                params.put("model", assessInfo.getModel());
                params.put("regDate", assessInfo.getRegDate());
                params.put("mile", assessInfo.getMile());
                params.put("type", "dealer_buy_price");
                // An encoding failure leaves just the base path with its '?'.
                try {
                    builder.append(dataLoader.getPostDataString(params));
                } catch (Exception e) {
                }
                DataLoader.HTTPResult result = dataLoader.getBaseResult(builder.toString(), null, false);
                if (result.success) {
                    try {
                        JSONObject json = new JSONObject(result.data);
                        String residual = json.getString("success");
                        final List<ResidualInfo> list = new Gson().fromJson(residual,
                                new TypeToken<ArrayList<ResidualInfo>>() {
                                }.getType());
                        // Drawing goes through runOnUiThread and errors through postToast, keeping
                        // all view work on the main thread.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showResidualChart(list);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        postToast("网络错误");
                    }
                } else {
                    postToast(result.msg);
                }
            }
        });

    }

    /**
     * Shows the bottom popup for either the color choice (isColor true) or the condition choice,
     * building it once: the first build wires the close button, the condition options and the
     * color grid.
     */
    protected void showColorDialog(boolean isColor) {
        if (colorPopup == null) {
            View view = activity.getLayoutInflater().inflate(R.layout.layout_assess_dialog, null, false);
            colorPopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            colorPopup.setFocusable(true);
            colorPopup.setAnimationStyle(R.style.assess_dialog_anim);
            colorPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            colorPopup.setOutsideTouchable(true);

            setWindowAlpha(0.5f);
            colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1f);
                }
            });
            // These share onClick with the page, so choosing a condition from the popup behaves
            // exactly like the page options.
            view.findViewById(R.id.tv_closed).setOnClickListener(this);
            view.findViewById(R.id.car_info_excellent).setOnClickListener(this);
            view.findViewById(R.id.car_info_good).setOnClickListener(this);
            view.findViewById(R.id.car_info_nomal).setOnClickListener(this);
            colorGrid = (GridView) view.findViewById(R.id.gv_car_color);
            colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EventTracker.getInstance().trackReportColorChange(colorAdapter.getItem(position));
                    colorText.setText("车身颜色：" + colorAdapter.getItem(position));
                    // The factor string is looked up by the tapped color name and multiplied by
                    // the current condition factor: color 1.02 with condition 0.95 scales the base
                    // prices by 0.969.
                    String x = carColors.get(colorAdapter.getItem(position));
                    selectedColorIndex = position;
                    if (evalResult != null) {
                        colorFactor = NumberUtils.parseFloat(x);
                        seekReady = false;
                        updatePrices(evalResult, NumberUtils.parseFloat(x) * conditionFactor, false);
                    }
                    // Dismissing also restores window alpha through the dismiss listener.
                    if (colorPopup.isShowing() && !activity.isFinishing()) {
                        colorPopup.dismiss();
                    }
                }
            });
        }

        View view = colorPopup.getContentView();
        // Dims on every call, not only on the first build, because each dismiss restores full
        // alpha.
        setWindowAlpha(0.5f);
        TextView carTv = view.findViewById(R.id.tv_title_car);
        if (isColor) {
            view.findViewById(R.id.ll_car_residual).setVisibility(View.GONE);
            colorGrid.setVisibility(View.VISIBLE);
            // A new adapter on every color call picks up the latest carColors and
            // selectedColorIndex.
            colorAdapter = new CarColorAdapter(activity, carColors, selectedColorIndex);
            colorGrid.setAdapter(colorAdapter);
            carTv.setText("请选择车身颜色");
        } else {
            carTv.setText("请选择车况");
            view.findViewById(R.id.ll_car_residual).setVisibility(View.VISIBLE);
            colorGrid.setVisibility(View.GONE);
            // Marks the current condition among the popup's own option views.
            highlightCondition(view);
        }
        colorPopup.update();

        // Requires the host activity's layout to contain assess_ll, looked up through getActivity
        // rather than rootView.
        colorPopup.showAtLocation((View) getActivity().findViewById(R.id.assess_ll), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Hides the pledge entry first, so a null info or a show value other than 1 leaves it hidden.
     */
    @Override
    public void onLoanInfo(LoanInfo info) {
        pledgeView.setVisibility(View.GONE);

        if (info == null) return;
        if (info.getShow() == 1) {
            pledgeView.setVisibility(View.VISIBLE);
            pledgeView.setOnClickListener(v -> {
                // The price sent is the server's default condition factor times dealer buy, not
                // the current conditionFactor or colorFactor: 0.95 and "10" send "9.5".
                float cy = NumberUtils.parseFloat(evalBaseInfo.getFactors().getDefaultX());
                float sellPrice = NumberUtils.parseFloat(evalResult.getDealer_buy_price());
                int cityId = NumberUtils.parseInt(assessInfo.getCity());
                String requestUrl = UrlParamUtils.appendParams(
                        info.getLink(),
                        new Pair<String, String>("city_name", Data.getCityName(cityId)),
                        new Pair<String, String>("city_id", String.valueOf(cityId)),
                        new Pair<String, String>("prov_name", String.valueOf(Data.getCityProvinceName(cityId))),
                        new Pair<String, String>("prov_id", String.valueOf(Data.getCityProvinceID(cityId))),
                        new Pair<String, String>("model_name", assessInfo.getModelName()),
                        new Pair<String, String>("model_id", assessInfo.getModel()),
                        new Pair<String, String>("series_id", assessInfo.getSeries()),
                        new Pair<String, String>("source", "卖车估值报告"),
                        new Pair<String, String>("price", String.valueOf(cy * sellPrice)),
                        new Pair<String, String>("brand_id", assessInfo.getBrand())
                );

                EventTracker.trackSimpleEvent("进入" + UrlParamUtils.getLoanTypeName(info.getLoan_type()) + "页面", "来源", "卖车估值报告");
                // Navigation goes through the login-checked router with the composed URL.
                RouteExtKt.goLoginCheckedWith(Router.NavigatorInstance.with(getContext())
                        .url(requestUrl), false, null);
            });
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sell_assess, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Single handler for page and popup clicks, dispatched by view id. The three condition cases
     * share one pattern: set conditionFactor, re-highlight, give conditionView the condition name,
     * clear seekReady and call updatePrices with conditionFactor times colorFactor; each does
     * nothing when evalResult or evalBaseInfo is null.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.assess_car_color_rl:
                EventTracker.getInstance().trackReportColorSelect("估值报告");
                hideKeyboard();
                // null means colors were never fetched successfully; an empty map means they were
                // fetched and none exist.
                if (carColors == null) {
                    loadCarColors();
                } else {
                    if (carColors.size() > 0) {
                        showColorDialog(true);
                    } else {
                        showToast("暂无颜色数据");
                    }
                }
                break;
            case R.id.tv_closed:
                if (colorPopup.isShowing() && !activity.isFinishing()) {
                    colorPopup.dismiss();
                }
                break;
            case R.id.car_info_excellent:
                hideKeyboard();

                if (evalResult != null && evalBaseInfo != null) {
                    conditionFactor = NumberUtils.parseFloat(evalBaseInfo.getFactors().getExcellent());
                    highlightCondition(rootView);
                    conditionView.setCarCondition(conditionNameForFactor(conditionFactor));
                    seekReady = false;
                    updatePrices(evalResult, conditionFactor * colorFactor, false);
                }
                break;
            case R.id.car_info_good:
                hideKeyboard();
                if (evalResult != null && evalBaseInfo != null) {
                    conditionFactor = NumberUtils.parseFloat(evalBaseInfo.getFactors().getGood());
                    highlightCondition(rootView);
                    conditionView.setCarCondition(conditionNameForFactor(conditionFactor));
                    seekReady = false;
                    updatePrices(evalResult, conditionFactor * colorFactor, false);
                }
                break;
            case R.id.car_info_nomal:
                hideKeyboard();
                if (evalResult != null && evalBaseInfo != null) {
                    conditionFactor = NumberUtils.parseFloat(evalBaseInfo.getFactors().getNormal());
                    highlightCondition(rootView);
                    conditionView.setCarCondition(conditionNameForFactor(conditionFactor));
                    seekReady = false;
                    updatePrices(evalResult, conditionFactor * colorFactor, false);
                }
                break;
            case R.id.tv_sell_car:
                // Copies the assessment into a SellCarInfo for SellCarActivity; the model id uses
                // Integer.parseInt, so it must be numeric while the other ids go through
                // NumberUtils.parseInt.
                SellCarInfo sellCarInfo = new SellCarInfo();
                sellCarInfo.setBrandId(NumberUtils.parseInt(assessInfo.getBrand()));
                sellCarInfo.setCityId(NumberUtils.parseInt(assessInfo.getCity()));
                sellCarInfo.setCityName(Data.getCityName(NumberUtils.parseInt(assessInfo.getCity())));
                sellCarInfo.setProvId(NumberUtils.parseInt(assessInfo.getProv()));

                sellCarInfo.setMileAge(assessInfo.getMile());
                sellCarInfo.setModelName(assessInfo.getModelName());
                sellCarInfo.setModelId(Integer.parseInt(assessInfo.getModel()));
                sellCarInfo.setRegDate(assessInfo.getRegDate());
                sellCarInfo.setSeriesId(NumberUtils.parseInt(assessInfo.getSeries()));
                sellCarInfo.setMinRegYear(NumberUtils.parseInt(assessInfo.getMinRegYear()));
                sellCarInfo.setMaxRegYear(NumberUtils.parseInt(assessInfo.getMaxRegYear()));
                sellCarInfo.setBrandName(assessInfo.getBrandName());
                sellCarInfo.setSeriesName(assessInfo.getSeriesName());

                Intent intent = new Intent();
                intent.putExtra("sellCarInfo", sellCarInfo);
                intent.setClass(activity, SellCarActivity.class);
                intent.putExtra("from", "sellAssess");
                intent.putExtra("eval", true);
                String entryCity = sellCarInfo.getCityName();
                // A blank city name is tracked under a fixed fallback label.
                if (!AppUtils.isNotEmpty(entryCity)) entryCity = "全国";
                new Track().addParam("来源", "爱车估值报告页").addParam("入口的地区", entryCity).logEvent("进入卖车页");
                startActivity(intent);
                break;
            case R.id.ll_car_config:
                Intent mintent = new Intent(getActivity(), CarConfigureActivity.class);
                mintent.putExtra("info", assessInfo);
                startActivity(mintent);
                break;
            case R.id.re_setting:
                hideKeyboard();
                // Clears the color selection and restores the default condition factor with a
                // color factor of 1 before recomputing: a default of 0.95 calls updatePrices with
                // x = 0.95.
                selectedColorIndex = -1;
                seekReady = false;
                if (evalResult != null && evalBaseInfo != null) {
                    NewEvalResultBaseInfo.FactorsInfo factors = evalBaseInfo.getFactors();
                    float defaultFactor = NumberUtils.parseFloat(factors.getDefaultX());
                    conditionFactor = defaultFactor;
                    colorFactor = 1.0F;
                    highlightCondition(rootView);
                    String carCondition = conditionNameForFactor(defaultFactor);
                    conditionView.setCarCondition(carCondition);
                    updatePrices(evalResult, conditionFactor * colorFactor, true);
                }
                break;
            // Only wired when the guide-price label is clickable, as set in bindGuidePrice.
            case R.id.rl_new_car:
                openNewCarSeriesPrice();
                break;
            case R.id.show_more_ll:
                openMoreAssessHistory();
                break;
            default:
                break;
        }
    }

    /**
     * Gives the detached bottom bar to NewAssessResultActivity on every resume when that is the
     * host, then triggers the one-time loads.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof NewAssessResultActivity) {
            ((NewAssessResultActivity) getActivity()).updateBottomBar(bottomBar);
        }
        refreshOnResume();
    }
}
