/*
 * Drives a car-filter screen that also serves as the form for creating (mode 2) or editing (mode
 * 5) a car-source subscription; the mode comes from the int extra "bookCarActivityType". onCreate
 * binds views, builds the filter items and both adapters in setupViews, then loadInitialData
 * restores city and selections from the cache or an intent map and runs a two-step flow (country
 * options, then highlight-config options) whose second step loads colors, levels and car sources
 * and ends with refreshCount. In the filter modes each user change re-requests a matching-car
 * count that restyles the tvYes button, which returns the filters through a result Intent; the
 * submit button posts a subscription add or update instead. All state is shared through fields:
 * brand/series/model ids and names, filterItems keyed by type, carSources whose getOther flag is
 * "check" or "no_check", and the resetting flag that tells the asynchronous loaders to clear
 * selections rather than reapply stored ones.
 */
package com.privetor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.RBAdapter;
import com.privetor.adapter.baseAdapter.ViewHolder;
import com.privetor.android_utils.flow.FlowNode;
import com.privetor.android_utils.flow.FlowTask;
import com.privetor.android_utils.flow.FlowController.FlowCallback;
import com.privetor.android_utils.flow.FlowController;
import com.privetor.component.FilterRangeSeekBar;
import com.caltevio.component.NetHintView;
import com.caltevio.component.NoScrollGridView;
import com.privetor.component.RangeSeekBar;
import com.privetor.data.BaseModel;
import com.privetor.data.CityInfo;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.FilterItem;
import com.privetor.data.ModelInfo;
import com.privetor.data.ProvinceInfo;
import com.privetor.data.TwoInfo;
import com.privetor.util.AppUtils;
import com.privetor.util.DialogBuilder;
import com.privetor.util.EventTracker;
import com.privetor.util.JsonUtil;
import com.privetor.util.ToastUtils;
import com.ralrevel.toc.component.SelectListView;
import com.ralrevel.toc.helper.CacheHelper;
import com.ralrevel.toc.helper.HighlightConfigHolder;
import com.ralrevel.toc.helper.LoginHelper;
import com.ralrevel.toc.helper.CountryHelper;
import com.ralrevel.toc.module.selector.CitySelectorActivity;
import com.branerio.result.QQResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.extensions.NumberUtils;
import app.extensions.SubscriptionExtensionsKt;
import app.network.ApiClient;
import app.net.HttpClient;
import app.net.RxSchedulers;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewBookCarActivity extends NoFragmentActivity {
    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(R.id.share)
    ImageButton share;
    @BindView(com.caltevio.activity.R.id.icon1)
    ImageButton icon1;
    @BindView(com.caltevio.activity.R.id.icon2)
    TextView icon2;
    @BindView(R.id.icon3)
    TextView icon3;
    @BindView(R.id.icon4)
    TextView icon4;
    @BindView(R.id.adv_city)
    TextView advCity;
    @BindView(R.id.tv_ignore_city)
    TextView tvIgnoreCity;
    @BindView(R.id.adv_car)
    TextView advCar;
    @BindView(R.id.car_source)
    TextView carSource;
    @BindView(com.caltevio.activity.R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(com.caltevio.activity.R.id.net_hint)
    NetHintView netHintView;
    @BindView(R.id.car_price)
    TextView carPrice;
    @BindView(R.id.car_mile)
    TextView carMile;
    @BindView(R.id.car_year)
    TextView carYear;
    @BindView(R.id.car_liter)
    TextView carLiter;
    @BindView(R.id.range_mile)
    RangeSeekBar rangeMile;
    @BindView(R.id.range_year)
    RangeSeekBar rangeYear;
    @BindView(R.id.range_liter)
    FilterRangeSeekBar rangeLiter;
    @BindView(R.id.lin_car_price)
    LinearLayout linCarPrice;
    @BindView(R.id.lin_car)
    LinearLayout linCar;
    @BindView(R.id.lin_city)
    LinearLayout linCity;
    @BindView(R.id.ll_ignore_city)
    LinearLayout llIgnoreCity;
    @BindView(R.id.ng_source)
    NoScrollGridView ngSource;
    @BindView(R.id.ll_up_down)
    LinearLayout llUpDown;
    @BindView(R.id.text_submit)
    TextView textSubmit;
    @BindView(com.caltevio.activity.R.id.tv_yes)
    TextView tvYes;
    @BindView(com.caltevio.activity.R.id.rv_list)
    RecyclerView recyclerView;
    @BindView(com.caltevio.activity.R.id.reload)
    TextView reload;

    /**
     * Key returned by the update endpoint as "sub_key"; finishWithResult sends it back as
     * "newSubKey" only in mode 5.
     */
    String newSubKey;
    /**
     * Id of the subscription being edited, read from the "carMap" extra's "id" entry in mode 5 and
     * sent as the "id" parameter of the update request.
     */
    String subscribeId;
    /**
     * Screen mode: 1, 3, 4 and 6 show the tvYes confirm button and request live counts; 2 submits
     * a new subscription and 5 edits one, and neither requests counts.
     */
    private int bookType;
    /**
     * These names and values are held until their option lists arrive asynchronously; the loaders
     * then push them into the matching FilterItem unless resetting is set.
     */
    private String highlightValue;
    private String countryName;
    private String carSourceValue;
    private String modelName;
    private String levelName;
    private String seriesName;
    private String colorName;
    private String brandName;
    /**
     * True while the source grid shows only the first collapsedCount entries; ll_up_down uses it
     * to decide between expanding and collapsing.
     */
    private boolean sourceCollapsed = true;
    /**
     * Set by the reset button before reloading; the option loaders then clear country, highlight,
     * level and color selections and re-check only the "不限" source, instead of applying the stored
     * names. The reload button clears it again.
     */
    private boolean resetting = false;
    /**
     * Number of source entries visible when collapsed, counting the "不限" entry at index 0.
     */
    private final int collapsedCount = 6;
    /**
     * Full source list with the synthetic "不限" entry at index 0; each entry's getOther is "check"
     * or "no_check" and its attach is the code sent to the server.
     */
    private List<TwoInfo> carSources = new ArrayList<>();
    /**
     * Backing list of the grid adapter; it is always a prefix of carSources (first collapsedCount
     * entries, or all of them), so grid positions index carSources directly.
     */
    private List<TwoInfo> visibleSources = new ArrayList<>();
    /**
     * Option lists with a "不限" entry prepended, filled on a background thread by loadFilterOptions
     * and then handed to the "color" and "level" filter items.
     */
    private List<TwoInfo> colorOptions = new ArrayList<>();
    private List<TwoInfo> levelOptions = new ArrayList<>();
    /**
     * Insertion order is kept by the LinkedHashMap, so the filter rows appear and are iterated in
     * the order setupViews puts them; the key always equals the item's type.
     */
    private HashMap<String, FilterItem> filterItems = new LinkedHashMap<>();
    /**
     * Slider bounds: mileage 0–12, age 0–12, displacement 0–5. A slider sitting at both bounds
     * shows "不限" and sends no range; a maximum equal to the bound means "min and above".
     */
    int mileMax = 12;
    int mileMin = 0;
    int yearMax = 12;
    int yearMin = 0;
    int literMax = 5;
    int literMin = 0;
    private int brandId;
    private int seriesId;
    private int modelId;
    private String searchTitle;
    /**
     * Current source choice; its attach is the comma-joined codes sent as "carSource", empty for
     * no limit.
     */
    private TwoInfo selectedSource;
    private AbstractListAdapter<TwoInfo> sourceAdapter;
    /**
     * Held so a new count request can cancel the one still in flight; otherwise a slower earlier
     * reply could overwrite the button text for newer filters.
     */
    Subscription countSubscription;
    /**
     * Cities to exclude; sent as a comma-joined id list and must not contain the selected city,
     * which both refreshCount and validateFilters reject.
     */
    private ArrayList<CityInfo> ignoredCities;

    /**
     * 使用简单的 HashMap 恢复筛选项（首次加载用）
     */
    @SuppressWarnings("unchecked")
    private void restoreFilters(HashMap<String, String> map) {
        // Fields are filled first and pushed into widgets afterwards; filter items whose option
        // lists are still empty (level, color, country, highlightConfig) only get their values
        // through the fields once the loaders run.
        String carName = map.get("carName");
        if (AppUtils.isNotEmpty(carName)) {
            advCar.setText(carName);
        }
        brandId = AppUtils.toIntLimit(map.get("brand"));
        seriesId = AppUtils.toIntLimit(map.get("series"));
        modelId = AppUtils.toIntLimit(map.get("model"));
        brandName = map.get("brandName");
        seriesName = map.get("series_name");
        modelName = map.get("modelName");
        searchTitle = map.get("search_title");
        levelName = map.get("level");
        carSourceValue = map.get("carSource");
        colorName = map.get("color");
        highlightValue = map.get("highlightConfig");
        countryName = map.get("country");
        // Runs after all three ids and names are set, because the label is chosen from the deepest
        // level whose id is non-zero.
        updateCarName();
        setFilterValue("engine", map.get("engine"));
        setFilterValue("sellerType", map.get("sellerType"));
        setFilterValue("gear", map.get("gear"));
        setFilterValue("driveType", map.get("driveType"));
        String makerType = map.get("makerType");
        // "0" is stored for no limit, so it is skipped to leave the item unselected.
        if (AppUtils.isNotEmpty(makerType) && !makerType.equals("0")) {
            FilterItem item = filterItems.get("makerType");
            if (item != null) {
                item.setSelectedValues(makerType);
            }
        }
        // Stored ranges are "min-max" or just "min" meaning open-ended: "3-8" sets the slider to
        // 3..8 and shows "3-8万公里", while "3" sets 3..mileMax (12) and shows "3万公里以上". The orange
        // color marks a limited range.
        String mile = map.get("mile");
        if (AppUtils.isNotEmpty(mile) && !mile.equals("0")) {
            if (mile.contains("-")) {
                String[] split = mile.split("-");
                int min = NumberUtils.parseInt(split[0]);
                int max = NumberUtils.parseInt(split[1]);
                rangeMile.setValue(min, max);
            } else {
                int min = NumberUtils.parseInt(mile);
                rangeMile.setValue(min, mileMax);
            }
            carMile.setText(formatRangeDisplay("mile", mile));
            carMile.setTextColor(getResources().getColor(R.color.yellow_ff6600));
        }
        String year = map.get("year");
        if (AppUtils.isNotEmpty(year) && !year.equals("0")) {
            if (year.contains("-")) {
                String[] split = year.split("-");
                int min = NumberUtils.parseInt(split[0]);
                int max = NumberUtils.parseInt(split[1]);
                rangeYear.setValue(min, max);
            } else {
                int min = NumberUtils.parseInt(year);
                rangeYear.setValue(min, yearMax);
            }
            carYear.setText(formatRangeDisplay("year", year));
            carYear.setTextColor(getResources().getColor(R.color.yellow_ff6600));
        }
        String liter = map.get("liter");
        // Displacement may be stored as "0.0" as well as "0" for no limit, so both are skipped.
        if (AppUtils.isNotEmpty(liter) && !liter.equals("0.0") && !liter.equals("0")) {
            if (liter.contains("-")) {
                String[] split = liter.split("-");
                float min = NumberUtils.parseFloat(split[0]);
                float max = NumberUtils.parseFloat(split[1]);
                rangeLiter.setValue(min, max);
            } else {
                float min = NumberUtils.parseFloat(liter);
                rangeLiter.setValue(min, literMax);
            }
            carLiter.setText(formatRangeDisplay("liter", liter));
            carLiter.setTextColor(getResources().getColor(R.color.yellow_ff6600));
        }
        String price = map.get("price");
        if (AppUtils.isNotEmpty(price) && !price.equals("0")) {
            carPrice.setText(AppUtils.getDisplayValue("price", price));
        }
        // The emission value passes through AppUtils.normalizeRange and is applied only when that
        // returns non-null.
        String ds = AppUtils.normalizeRange(map.get("ds"));
        if (ds != null) {
            setFilterValue("ds", ds);
        }
        setFilterValue("fuel_type", map.get("fuel_type"));
        setFilterValue("seatNumber", map.get("seatNumber"));
        setFilterValue("body_type", map.get("body_type"));
        // Excluded cities are stored as a JSON array of CityInfo and rebuilt through the same
        // setter used for the picker result, which also updates the label.
        String ignoreCitiesJson = map.get("ignore_cities");
        if (AppUtils.isNotEmpty(ignoreCitiesJson)) {
            List<CityInfo> cities = (List<CityInfo>) JsonUtil.parseList(ignoreCitiesJson, new TypeToken<List<CityInfo>>() {
            });
            setIgnoredCities(cities);
        }
    }

    private void refreshCount() {
        // Modes 2 and 5 never show the count button, so no request is made there.
        if (bookType != 2 && bookType != 5) {//当为订阅时，不进行刷新筛选条件的请求，进行跳转页面
            if (countSubscription != null && !countSubscription.isUnsubscribed()) {
                countSubscription.unsubscribe();//取消请求
            }
            HashMap<String, String> params = new HashMap<>();
            // getCityAndProvId resolves the displayed city label; attach carries the city id and
            // main the province id, which are the values sent.
            TwoInfo twoInfo = Data.getCityAndProvId(advCity.getText().toString());
            params.put("city", twoInfo.getAttach() + "");
            params.put("prov", twoInfo.getMain() + "");
            params.put("carSource", getQueryParam("carSource"));
            params.put("mile", getQueryParam("mile"));
            params.put("year", getQueryParam("year"));
            params.put("price", getQueryParam("price"));
            params.put("liter", getQueryParam("liter"));
            // 检查屏蔽城市是否包含当前城市
            if (ignoredCities != null) {
                for (CityInfo city : ignoredCities) {
                    if (String.valueOf(city.getId()).equals(twoInfo.getAttach())) {
                        showError("车辆地区和屏蔽城市矛盾，请重新选择。");
                        tvYes.setBackgroundResource(R.color.text4);
                        tvYes.setClickable(false);
                        return;
                    }
                }
            }
            // A typed search title replaces the brand/series/model ids, so only one of the two
            // ways to name a car is sent.
            params.put("ignore_cities", joinIgnoredCityIds());
            if (AppUtils.isBlank(searchTitle)) {
                params.put("model", modelId + "");
                params.put("brand", brandId + "");
                params.put("series", seriesId + "");
            } else {
                params.put("search_title", searchTitle);
            }
            // country、color参数从FilterItem的selectedNames取，其余从selectedValues取
            Iterator<HashMap.Entry<String, FilterItem>> iterator = filterItems.entrySet().iterator();
            while (iterator.hasNext()) {
                HashMap.Entry<String, FilterItem> entry = iterator.next();
                FilterItem item = entry.getValue();
                // Country and color are sent by their display names, every other item by its
                // selected codes; an empty selection removes the key so no blank parameter is
                // sent.
                switch (item.getType()) {
                    case "country":
                    case "color":
                        String colorValue = item.getSelectedNames();
                        if (AppUtils.isNotEmpty(colorValue)) {
                            params.put(item.getType(), colorValue);
                        } else {
                            params.remove(item.getType());
                        }
                        break;
                    default:
                        String selectedValues = item.getSelectedValues();
                        if (AppUtils.isNotEmpty(selectedValues)) {
                            params.put(item.getType(), selectedValues);
                        } else {
                            params.remove(item.getType());
                        }
                }
            }

            // The reply is an array of objects; the loop keeps the last "count" and "type" it
            // sees. For [{"count":"12","type":"local"}] the button becomes orange, enabled and
            // reads "查看12条车源"; with type "near" it reads "查看周边12条车源" at 15dip. A count of "0"
            // disables it; any other type leaves the button unchanged.
            countSubscription = ApiClient.requestJsonArray(true, ApiClient.TYPE_DEFAULT, "util/car/mixed_car_count", params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            jsonArray -> {
                                String count = "";
                                String type = "";
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                    if (jsonObject.has("count")) {
                                        count = jsonObject.get("count").getAsString();
                                    }
                                    if (jsonObject.has("type")) {
                                        type = jsonObject.get("type").getAsString();
                                    }
                                }
                                if ("0".equals(count)) {
                                    tvYes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
                                    tvYes.setBackgroundResource(R.color.text4);
                                    tvYes.setText("暂无符合条件的车辆");
                                    tvYes.setClickable(false);
                                } else if ("local".equals(type)) {
                                    tvYes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
                                    tvYes.setBackgroundResource(R.color.orange);
                                    tvYes.setText("查看" + count + "条车源");
                                    tvYes.setClickable(true);
                                } else if ("near".equals(type) && !count.equalsIgnoreCase("0")) {
                                    tvYes.setBackgroundResource(R.color.orange);
                                    tvYes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
                                    tvYes.setText("查看周边" + count + "条车源");
                                    tvYes.setClickable(true);
                                }

                            }, throwable -> {
                                throwable.printStackTrace();
                                showError(getResources().getString(R.string.network_loading_fail));
                            }
                    );
        }

    }

    /**
     * 加载城市和车款数据
     */
    @SuppressWarnings("unchecked")
    private void loadInitialData() {
        // The loading view stays up until loadFilterOptions finishes or fails, since only that
        // path and the submit handlers hide it.
        netHintView.showLoading();
        // Mode 1 reads the saved city and the cached "NewCarSearchMap"; modes 2/5 and 3/6 read the
        // "carMap" extra; mode 4 reads the home city with "全国" as default. Any other mode restores
        // nothing. During a reset, modes 1, 3 and 6 skip restoring filters so cleared fields are
        // not filled again.
        switch (bookType) {
            case 1: {
                // 从缓存读取城市和筛选条件
                advCity.setText(dataLoader.getCarCity());
                if (!resetting) {
                    HashMap<String, String> restored = (HashMap<String, String>) dataLoader.loadMap("NewCarSearchMap");
                    if (restored == null) {
                        restored = new HashMap<>();
                    }
                    restoreFilters(restored);
                }
                break;
            }
            case 2:
            case 5: {
                // 新增订阅/修改订阅 - 从传入的Map读取数据
                try {
                    HashMap myHashMap = (HashMap) getIntent().getSerializableExtra("carMap");
                    String sub_city = dataLoader.getSubscriptionCity(myHashMap);
                    // Only the edit mode needs the subscription id for the update request.
                    if (bookType == 5 && myHashMap != null) {
                        subscribeId = (String) myHashMap.get("id");
                    }
                    // "全国" is set first when the map has no subscription city; restoreCity may
                    // replace it with a city or province name from the same map.
                    if (AppUtils.isBlank(sub_city)) {
                        advCity.setText("全国");
                    }
                    if (myHashMap != null) {
                        restoreCity(myHashMap);
                        restoreFilters(myHashMap);
                    }
                } catch (Exception e) {
                }
                break;
            }
            case 3:
            case 6: {
                // 从传入的Map读取数据
                try {
                    HashMap myHashMap = (HashMap) getIntent().getSerializableExtra("carMap");
                    if (myHashMap != null) {
                        restoreCity(myHashMap);
                        if (!resetting) {
                            restoreFilters(myHashMap);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            case 4: {
                String city = dataLoader.load(this, "HomeLeftTopCityName", "全国");
                advCity.setText(city);
                break;
            }
        }
        // 依次加载国别和亮点配置
        FlowController.Companion.Builder builder = new FlowController.Companion.Builder();
        FlowController controller = builder
                .addNode(createCountryFlow())
                .addNode(createHighlightFlow())
                .setCallback(new FlowCallback() {
                    @Override
                    public void onNodeStart(int nodeId) {
                        Log.i("handlePopSequence", "执行了" + nodeId);
                    }

                    @Override
                    public void onFinish() {
                        Log.i("handlePopSequence", "弹框顺序执行完毕");
                    }

                    @Override
                    public void onReset() {
                        Log.i("handlePopSequence", "ActionFlow开始执行");
                    }
                })
                .build();
        controller.start();

    }

    /**
     * 检查登录并提交订阅
     */
    private void checkAndSubscribe() {
        // Subscription needs at least one filter and no city conflict, then a network connection,
        // and the user must be logged in before the request is posted.
        if (!validateFilters()) return;
        if (!AppUtils.isNetworkAvailable(this)) {
            showError(getString(R.string.network_error_new));
            return;
        }
        // The action runs after login succeeds; it returns null to satisfy the callback's return
        // type.
        LoginHelper.loginWithAction(this, "高级筛选订阅车源时登录", () -> {
            submitSubscription();
            return null;
        });
    }

    /**
     * The leading "不限" entry has a null attach because color is matched by name, not by code.
     */
    private void setColorOptions(List<TwoInfo> list) {
        colorOptions.clear();
        colorOptions.addAll(list);
        colorOptions.add(0, new TwoInfo("不限",null));
    }

    private void setLevelOptions(List<TwoInfo> list) {
        levelOptions.clear();
        levelOptions.addAll(list);
        // Level is matched by code, so its "不限" entry carries an empty attach.
        levelOptions.add(0, new TwoInfo("不限", ""));
    }

    /**
     * Builds the flags from carSourceValue: for "2,5" the entries with attach "2" and "5" become
     * check and "不限" no_check; with no value only "不限" is checked. selectedSource then takes the
     * checked names joined by commas and the same codes, or "不限" and an empty code.
     */
    private void setCarSourceList(List<TwoInfo> list) {
        carSources.clear();
        carSources.addAll(list);
        TwoInfo allSource = new TwoInfo();
        allSource.setMain("不限");
        allSource.setAttach("");

        if (AppUtils.isNotEmpty(carSourceValue)) {
            String[] sourceArr = carSourceValue.split(",");
            allSource.setOther("no_check");
            for (TwoInfo s : carSources) {
                s.setOther("no_check");
                for (String x : sourceArr) {
                    if (s.getAttach().equals(x)) {
                        s.setOther("check");
                    }
                }
            }
        } else {
            allSource.setOther("check");
            for (TwoInfo s : carSources) {
                s.setOther("no_check");
            }
        }
        carSources.add(0, allSource);

        StringBuilder names = new StringBuilder();
        if (AppUtils.isNotEmpty(carSourceValue)) {
            String[] arr = carSourceValue.split(",");
            for (TwoInfo s : carSources) {
                for (int i = 0; i < arr.length; i++) {
                    if (s.getAttach().equals(arr[i])) {
                        names.append(s.getMain()).append(",");
                    }
                }
            }
            if (names.length() > 0) {
                names.deleteCharAt(names.length() - 1);
            }
        } else {
            // Normalises a null value to empty so selectedSource never carries null codes.
            carSourceValue = "";
            names.append("不限");
        }
        selectedSource = new TwoInfo();
        selectedSource.setMain(names.toString());
        selectedSource.setAttach(carSourceValue);
    }

    /**
     * @param list   国别数据列表
     * @param action 流程任务，业务逻辑完成后调用 action.onComplete()
     */
    private void setCountryOptions(List<TwoInfo> list, FlowTask action) {
        // A copy is made so the "不限" entry is not inserted into the list passed in.
        List<TwoInfo> options = new ArrayList<>();
        options.addAll(list);
        options.add(0, new TwoInfo("不限", null));
        // country 使用 FilterItem 管理
        FilterItem countryItem = filterItems.get("country");
        if (countryItem != null) {
            countryItem.setList(options);
            // 如果有已保存的国别选择，重新设置以便在选项数据就绪后正确显示
            if (resetting) {
                countryItem.setSelectedNames(null);
            } else if (AppUtils.isNotEmpty(countryName)) {
                countryItem.setSelectedNames(countryName);
            }
        }
        // Completes this flow node; the highlight node is the next one added to the controller.
        action.onComplete();
    }

    /**
     * 设置亮点配置筛选项
     *
     * @param list   亮点配置列表
     * @param action 流程任务
     */
    private void setHighlightOptions(List<TwoInfo> list, FlowTask action) {
        List<TwoInfo> options = new ArrayList<>();
        options.addAll(list);
        options.add(0, new TwoInfo("不限", null));
        FilterItem item = filterItems.get("highlightConfig");
        if (item != null) {
            item.setList(options);
            if (resetting) {
                item.setSelectedValues(null);
            } else if (AppUtils.isNotEmpty(highlightValue)) {
                item.setSelectedValues(highlightValue);
            }
        }
        // 加载颜色、级别、车源选项
        loadFilterOptions();
        action.onComplete();
    }

    /**
     * 重置所有筛选条件
     */
    private void resetFilters() {
        // Widgets, slider positions and fields go back to their no-limit states; source flags and
        // the country, highlight, level and color items are cleared afterwards by the loaders,
        // which see resetting set.
        advCity.setText(dataLoader.getCarCity());
        if (ignoredCities != null)
            ignoredCities.clear();
        // Passing the emptied list makes the label show "无".
        setIgnoredCities(ignoredCities);
        selectedSource = null;
        advCar.setText(getResources().getString(R.string.no_brand_limit));
        carPrice.setText(getResources().getString(R.string.no_limit));
        carMile.setText(getResources().getString(R.string.no_limit));
        carMile.setTextColor(getResources().getColor(R.color.gray_666666));
        rangeMile.setValue(mileMin, mileMax);
        carYear.setText(getResources().getString(R.string.no_limit));
        carYear.setTextColor(getResources().getColor(R.color.gray_666666));
        rangeYear.setValue(mileMin, mileMax);
        carLiter.setText(getResources().getString(R.string.no_limit));
        carLiter.setTextColor(getResources().getColor(R.color.gray_666666));
        rangeLiter.setValue(literMin, literMax);
        // 清空所有FilterItem选择状态
        for (HashMap.Entry<String, FilterItem> entry : filterItems.entrySet()) {
            entry.getValue().setSelectedValues(null);
            entry.getValue().setSelectedNames(null);
        }
        // Rebinds every filter row so its SelectListView drops the now-cleared selection.
        recyclerView.getAdapter().notifyDataSetChanged();
        levelName = "";
        colorName = "";
        highlightValue = "";
        countryName = "";
        brandId = 0;
        seriesId = 0;
        modelId = 0;
        brandName = "";
        seriesName = "";
        modelName = "";
        carSourceValue = "";
        // Null rather than empty so the id parameters are sent again.
        searchTitle = null;
    }

    /**
     * 计算已选择的筛选项数量
     */
    private int countActiveFilters() {
        // Each limited widget and each FilterItem with any selection adds one, no matter how many
        // values it holds; for example a city other than "全国" plus two levels counts 2. The source
        // grid counts once when the "不限" entry at index 0 is unchecked.
        int count = 0;

        if (!advCity.getText().toString().equals("全国")) count++;
        if (!advCar.getText().toString().equals("不限品牌") && !"不限".equals(advCar.getText().toString())) count++;
        if (!carPrice.getText().toString().equals("不限")) count++;
        if (!carMile.getText().toString().equals("不限")) count++;
        if (!carYear.getText().toString().equals("不限")) count++;
        if (!carLiter.getText().toString().equals("不限")) count++;
        if (!carSources.isEmpty() && "no_check".equals(carSources.get(0).getOther())) count++;
        if (ignoredCities != null && !ignoredCities.isEmpty()) count++;
        // 统一计算FilterItem中有选择的项
        for (HashMap.Entry<String, FilterItem> entry : filterItems.entrySet()) {
            FilterItem item = entry.getValue();
            if (AppUtils.isNotEmpty(item.getSelectedNames()) || AppUtils.isNotEmpty(item.getSelectedValues())) {
                count++;
            }
        }
        return count;
    }

    /**
     * 拼接筛选条件名字，上报点击车源事件
     */
    private void trackFilterSelection() {
        // Builds a comma list such as "car,city,level,price," from every limited filter, drops the
        // trailing comma, and reports it; the city is always included, even "全国".
        StringBuilder filterNames = new StringBuilder();
        String carNamePrefix = advCar.getText().toString();
        if (!"不限品牌".equals(carNamePrefix)) {
            filterNames.append(carNamePrefix + ",");
        }
        String city = advCity.getText().toString();
        filterNames.append(city + ",");
        appendFilterName("level", filterNames);
        String price = carPrice.getText().toString();
        if (!price.equals("不限")) {
            filterNames.append(price + ",");
        }
        String mile = carMile.getText().toString();
        if (!mile.equals("不限")) {
            filterNames.append(mile + ",");
        }
        String year = carYear.getText().toString();
        if (!year.equals("不限")) {
            filterNames.append(year + ",");
        }
        String liter = carLiter.getText().toString();
        if (!liter.equals("不限")) {
            filterNames.append(liter + ",");
        }
        // 颜色、国别、亮点配置、产地
        appendFilterName("color", filterNames);
        appendFilterName("country", filterNames);
        appendFilterName("highlightConfig", filterNames);
        appendFilterName("makerType", filterNames);
        // The attach of the checked sources is empty when only "不限" is checked, so no source names
        // are added then and an empty code is reported.
        TwoInfo selectedSources = getCheckedSources();
        String allPlatformCode = selectedSources.getAttach();
        if (AppUtils.isNotEmpty(allPlatformCode)) {
            filterNames.append(getCheckedSources().getMain() + ",");
        }

        appendFilterName("sellerType", filterNames);
        appendFilterName("gear", filterNames);
        appendFilterName("fuel_type", filterNames);
        appendFilterName("engine", filterNames);
        appendFilterName("ds", filterNames);
        appendFilterName("driveType", filterNames);
        appendFilterName("seatNumber", filterNames);
        appendFilterName("body_type", filterNames);
        // 追加已屏蔽的城市名（带"屏蔽"前缀）
        if (ignoredCities != null && !ignoredCities.isEmpty()) {
            for (CityInfo ignoredCity : ignoredCities) {
                filterNames.append("屏蔽" + ignoredCity.getCityName() + ",");
            }
        }

        String newResult = filterNames.toString();
        if (newResult.endsWith(",")) {
            newResult = newResult.substring(0, newResult.length() - 1);
        }
        EventTracker.getInstance().trackAdvancedFilter(newResult);
        // The per-platform event is only sent from modes 1, 3 and 6.
        if (bookType == 1 || bookType == 3 || bookType == 6) {
            EventTracker.getInstance().trackAdvancedFilterPlatform(allPlatformCode);
        }

    }

    /**
     * 根据品牌系列车款级别显示文字
     */
    private void updateCarName() {
        // Shows the most specific level known: model name when both series and model are set, else
        // the series name, else the brand name. For brand 5 with series 0 the brand name is shown.
        // When the chosen name is empty the label keeps its current text.
        if (brandId == 0) {
            advCar.setText(getResources().getString(R.string.no_brand_limit));
            return;
        }
        if (seriesId == 0) {
            if (AppUtils.isNotEmpty(brandName)) {
                advCar.setText(brandName);
            }
        } else if (modelId == 0 || !AppUtils.isNotEmpty(modelName)) {
            if (AppUtils.isNotEmpty(seriesName)) {
                advCar.setText(seriesName);
            }
        } else {
            advCar.setText(modelName);
        }
    }

    /**
     * 追加筛选项名字到StringBuilder
     */
    private void appendFilterName(String type, StringBuilder filterNames) {
        // Items without a selection or whose selected name is "不限" add nothing.
        FilterItem item = filterItems.get(type);
        if (item != null) {
            String name = item.getSelectedNames();
            if (AppUtils.isNotEmpty(name) && !"不限".equals(name)) {
                filterNames.append(name).append(",");
            }
        }
    }

    /**
     * 设置屏蔽城市显示
     */
    private void setIgnoredCities(List<CityInfo> cities) {
        // Shows at most two names; with cities A, B and C the label reads "A,B等3个". TextUtils.join
        // uses each CityInfo's string form.
        if (cities != null && !cities.isEmpty()) {
            int count = cities.size();
            boolean truncated = count > 2;
            List<CityInfo> displayList = truncated ? cities.subList(0, 2) : cities;
            String names = TextUtils.join(",", displayList);
            if (truncated) {
                names = names + "等" + count + "个";
            }
            tvIgnoreCity.setText(names);
            // A copy is kept, so later changes to the caller's list do not reach this field.
            ignoredCities = new ArrayList<>(cities);
        } else {
            // An empty or null input shows "无" and empties the existing list in place rather than
            // setting the field to null.
            tvIgnoreCity.setText("无");
            if (ignoredCities != null) {
                ignoredCities.clear();
            }
        }
    }

    /**
     * 构建结果Intent并返回调用页面
     */
    private void finishWithResult() {
        // Mode 1 also saves the city under "CarFragmentCity"; the extras use the same keys as the
        // count request so the caller can search with them.
        String currentCity = advCity.getText().toString();
        if (bookType == 1) {
            dataLoader.saveCity("CarFragmentCity", currentCity);
        }
        Intent intent = new Intent();
        TwoInfo cityInfo = Data.getCityAndProvId(currentCity);
        // Mode 4 also returns the plain city name, and mode 5 the new subscription key.
        if (bookType == 4)
            intent.putExtra("cityName", currentCity);
        else if (bookType == 5)
            intent.putExtra("newSubKey", newSubKey);
        if (ignoredCities != null) {
            intent.putExtra("ignore_cities", JsonUtil.listToJson(ignoredCities));
        }
        intent.putExtra("city", cityInfo.getAttach());
        intent.putExtra("prov", cityInfo.getMain());
        intent.putExtra("carSource", getQueryParam("carSource"));
        intent.putExtra("mile", getQueryParam("mile"));
        intent.putExtra("year", getQueryParam("year"));
        intent.putExtra("price", getQueryParam("price"));
        intent.putExtra("liter", getQueryParam("liter"));
        // With a typed search title only that title is returned; otherwise the car label, the
        // three ids and their names are returned.
        if (AppUtils.isBlank(searchTitle)) {
            intent.putExtra("carName", getCarNameText());
            intent.putExtra("model", modelId + "");
            intent.putExtra("brand", brandId + "");
            intent.putExtra("series", seriesId + "");
            intent.putExtra("brandName", brandName);
            intent.putExtra("series_name", seriesName);
            intent.putExtra("modelName", modelName);
        } else {
            intent.putExtra("search_title", searchTitle);
        }
        // 遍历FilterItem将筛选值放入Intent
        for (HashMap.Entry<String, FilterItem> entry : filterItems.entrySet()) {
            FilterItem item = entry.getValue();
            switch (item.getType()) {
                case "country":
                case "color":
                    String namesValue = item.getSelectedNames();
                    if (AppUtils.isNotEmpty(namesValue)) {
                        intent.putExtra(item.getType(), namesValue);
                    }
                    break;
                default:
                    String v = item.getSelectedValues();
                    if (AppUtils.isNotEmpty(v)) {
                        intent.putExtra(item.getType(), v);
                    }
            }
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 从 Map 恢复城市信息
     */
    private void restoreCity(HashMap<String, String> map) {
        // A non-zero city id whose name resolves wins; otherwise a non-zero province id with a
        // name is shown; a province id of "0" with no city name shows "全国". A non-numeric id
        // throws and the catch leaves the label unchanged.
        try {
            String city = map.get("city");
            String prov = map.get("prov");
            boolean provinceIsNull = true;
            if (!AppUtils.isBlank(city) && !city.equalsIgnoreCase("0")) {
                String name = Data.getCityName(Integer.parseInt(city));
                if (!AppUtils.isBlank(name)) {
                    advCity.setText(name);
                    provinceIsNull = false;
                }
            }
            if (provinceIsNull && !AppUtils.isBlank(prov) && !prov.equalsIgnoreCase("0")) {
                ProvinceInfo p = Data.getProvince(Integer.parseInt(prov));
                if (p != null && !AppUtils.isBlank(p.getProvinceName())) {
                    advCity.setText(p.getProvinceName());
                }
            }
            if (provinceIsNull && !AppUtils.isBlank(prov) && prov.equalsIgnoreCase("0")) {
                advCity.setText("全国");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Node ids of the two load steps, reported to onNodeStart.
     */
    private int countryFlowType = 1;
    private int highlightFlowType = 2;

    /** 国别流程：加载国别数据 */
    private FlowNode createCountryFlow() {
        // When the country list is null the task still completes so the flow can proceed without
        // country options.
        return new FlowNode(countryFlowType,
                task -> CountryHelper.withCountries(list -> {
                    if (list != null) setCountryOptions(list, task);
                    else task.onComplete();
                    return null;
                })
        );
    }

    /**
     * An empty value or an unknown type leaves the item untouched, so this cannot clear an
     * existing selection.
     */
    private void setFilterValue(String type, String value) {
        if (AppUtils.isNotEmpty(value)) {
            FilterItem item = filterItems.get(type);
            if (item != null) {
                item.setSelectedValues(value);
            }
        }
    }

    /** 亮点配置流程：加载亮点配置数据 */
    private FlowNode createHighlightFlow() {
        // On failure the highlight options stay empty, but the remaining options and the first
        // count request still load.
        return new FlowNode(highlightFlowType,
                task -> HighlightConfigHolder.loadConfigs(list -> {
                    if (list != null) setHighlightOptions(list, task);
                    else {
                        // 加载失败时仍加载其余筛选项
                        loadFilterOptions();
                        task.onComplete();
                    }
                    return null;
                })
        );
    }

    /**
     * 新增订阅车源成功 统一处理
     */
    private void onSubscribed() {
        // Runs when the success dialog is dismissed. Mode 2 closes with RESULT_OK; modes 1, 3 and
        // 4 stay open and show a notice; other modes only hide the loading view.
        netHintView.setVisibility(View.GONE);
        if (bookType == 2) {
            setResult(RESULT_OK);
            finish();
        } else if (bookType == 4 || bookType == 1 || bookType == 3) {
            showError("订阅成功，车源更新将在第一时间内通知您");
        }
    }

    /**
     * 提交新增订阅车源条件
     */
    private void submitSubscription() {
        // Series-subscription events are sent per entry point, picked by the title text and the
        // "intoBookFlag" extra, and only when a series name is known.
        netHintView.showLoading();
        // 统计新增订阅的车系
        if ("高级筛选".contentEquals(title.getText().toString()) && AppUtils.isNotEmpty(seriesName)) {
            EventTracker.getInstance().trackSubscribeRecord("高级筛选", seriesName);
        }
        if ("mineInto".equals(getIntent().getStringExtra("intoBookFlag")) && AppUtils.isNotEmpty(seriesName)) {
            EventTracker.getInstance().trackSubscribeRecord("个人中心-新增订阅", seriesName);
        }
        if ("carInto".equals(getIntent().getStringExtra("intoBookFlag")) && AppUtils.isNotEmpty(seriesName)) {
            EventTracker.getInstance().trackSubscribeRecord("淘车页-订阅", seriesName);
        }
        // The loading view is hidden on every reply; replies whose "status" is false are filtered
        // out, so no dialog appears for them.
        HashMap<String, String> params = buildSubscribeParams();
        ApiClient.requestJson(true, ApiClient.TYPE_DEFAULT, "subscribe_authorized/add", params)
                .compose(RxSchedulers.rxSchedulers())
                .map(JsonElement::toString)
                .map(BaseModel::new)
                .doOnNext(baseModel -> netHintView.setVisibility(View.GONE))
                .filter(baseModel -> JsonUtil.getBoolean(baseModel.data, "status"))
                .subscribe(integer -> {
                    // With no source chosen yet the event reports "不限平台".
                    String step = selectedSource != null ? selectedSource.getMain() : "不限平台";
                    EventTracker.getInstance().trackSubscribeDetail(advCity.getText().toString(),
                            advCar.getText().toString(),
                            filterItems.get("level") != null ? filterItems.get("level").getSelectedNames() : "不限",
                            carPrice.getText().toString(),
                            carMile.getText().toString(),
                            carYear.getText().toString(),
                            (filterItems.get("color") != null ? filterItems.get("color").getSelectedNames() : "不限"),
                                filterItems.get("makerType") != null ? filterItems.get("makerType").getSelectedNames() : "不限",
                                step,
                                filterItems.get("sellerType") != null ? (filterItems.get("sellerType").getSelectedNames()) : "不限",
                                filterItems.get("gear") != null ? filterItems.get("gear").getSelectedNames() : "不限",
                                filterItems.get("fuel_type") != null ? (filterItems.get("fuel_type").getSelectedNames()) : "不限",
                                filterItems.get("engine") != null ? filterItems.get("engine").getSelectedNames() : "不限",
                                carLiter.getText().toString(),
                                filterItems.get("ds") != null ? filterItems.get("ds").getSelectedNames() : "不限",
                                filterItems.get("seatNumber") != null ? (filterItems.get("seatNumber").getSelectedNames()) : "不限",
                                filterItems.get("highlightConfig") != null ? (filterItems.get("highlightConfig").getSelectedNames()) : "不限",
                        filterItems.get("country") != null ? filterItems.get("country").getSelectedNames() : "不限"
                    );

                    // The dialog has only a confirm button; onSubscribed runs on dismissal, so the
                    // screen closes or shows its notice only after the user acknowledges.
                    Dialog dialog = new DialogBuilder(this)
                            .setMessage("订阅成功，您可以在“个人中心-我的订阅”中查看订阅车源。")
                            .hideCancel()
                            .setMessageGravity(Gravity.CENTER)
                            .setSureText("我知道了")
                            .create();
                    dialog.setOnDismissListener(dialog1 -> {
                        onSubscribed();
                    });
                    dialog.show();
                }, throwable -> {
                    netHintView.setVisibility(View.GONE);
                    showError(getResources().getString(R.string.network_loading_fail));
                });
    }

    /**
     * Posts the same parameters as a new subscription, plus the client's default parameters and
     * the subscription id.
     */
    private void updateSubscription() {
        if (!validateFilters()) {
            return;
        }
        netHintView.showLoading();
        HttpClient.fromContext(this)
                .url("subscribe_authorized/update")
                .addParams(buildSubscribeParams())
                .addParams(ApiClient.defaultParams())
                .addParam("id", subscribeId)
                .execute(new HttpClient.HttpCallback<JsonObject>() {
                    @Override
                    public void onFailed(String errorMsg) {
                        netHintView.setVisibility(View.GONE);
                        showError(errorMsg);
                    }

                    @Override
                    public void onSuccess(JsonObject result) {
                        netHintView.setVisibility(View.GONE);
                        BaseModel model = new BaseModel(result.toString());
                        // trueStatus decides whether the reply is usable; when it is not, nothing
                        // else happens here.
                        if (!model.trueStatus(NewBookCarActivity.this)) {
                            return;
                        }
                        String data = model.data;
                        // The update counts as done only when "status" is "1"; otherwise any "msg"
                        // from the server is shown.
                        boolean status = JsonUtil.getString(data, "status").equals("1") ? true : false;
                        String message = JsonUtil.getString(data, "msg");
                        if (status) {
                            showError("订阅条件已修改成功");
                            newSubKey = JsonUtil.getString(data, "sub_key");
                            // Closes with the result 1.5 s after the success message is shown.
                            new Handler().postDelayed(() -> finishWithResult(), 1500);
                        } else if (!TextUtils.isEmpty(message)) {
                            ToastUtils.showToastText(NewBookCarActivity.this, message);
                        }
                    }
                });

    }

    /**
     * 校验筛选条件是否有效
     */
    private boolean validateFilters() {
        // At least one active filter is required, then the same ignored-city conflict check as
        // refreshCount, but here the button is not disabled.
        if (countActiveFilters() <= 0) {
            new DialogBuilder(this)
                    .setMessage("请添加订阅条件")
                    .setSureText("我知道了")
                    .hideCancel()
                    .create().show();
            return false;
        }
        TwoInfo twoInfo = Data.getCityAndProvId(advCity.getText().toString());
        if (ignoredCities != null) {
            for (CityInfo city : ignoredCities) {
                if (String.valueOf(city.getId()).equals(twoInfo.getAttach())) {
                    showError("车辆地区和屏蔽城市矛盾，请重新选择。");
                    return false;
                }
            }
        }
        return true;
    }

    private String getCarNameText() {
        // An empty label is returned as "不限品牌".
        if (advCar.getText() == null || advCar.getText().length() == 0) {
            return "不限品牌";
        } else {
            return advCar.getText().toString();
        }
    }

    /**
     * 将筛选的区间转换为参数传值
     */
    private String toRangeParam(String key, String display) {
        // Turns a display label back into the parameter format. For mileage "5万公里以上" gives "5",
        // "3万公里以内" gives "0-3", "2-6万公里" gives "2-6", and "不限" gives "". The "以上" and "以内" forms
        // are tested before the bare unit because the unit also appears in them. A label starting
        // with its marker yields "".
        if (display == null) {
            return "";
        }
        String value = "";
        switch (key) {
            case "liter":
                if (display.contains("L以上")) {
                    int ind = display.indexOf("L以上");
                    if (ind > 0) {
                        value = display.substring(0, ind);
                    }
                } else if (display.contains("L以内")) {
                    String str = display.replace("L以内", "");
                    value = "0-" + str;
                } else if (display.contains("L")) {
                    int ind = display.indexOf("L");
                    if (ind > 0) {
                        value = display.substring(0, ind);
                    }
                }
                break;
            case "mile":
                if (display.contains("万公里以上")) {
                    int ind = display.indexOf("万公里以上");
                    if (ind > 0) {
                        value = display.substring(0, ind);
                    }
                } else if (display.contains("万公里以内")) {
                    String str = display.replace("万公里以内", "");
                    value = "0-" + str;
                } else if (display.contains("万公里")) {
                    int ind = display.indexOf("万公里");
                    if (ind > 0) {
                        value = display.substring(0, ind);
                    }
                }
                break;
            case "year":
                if (display.contains("年以上")) {
                    int ind = display.indexOf("年以上");
                    if (ind > 0) {
                        value = display.substring(0, ind);
                    }
                } else if (display.contains("年以内")) {
                    String str = display.replace("年以内", "");
                    value = "0-" + str;
                } else if (display.contains("年")) {
                    int ind = display.indexOf("年");
                    if (ind > 0) {
                        value = display.substring(0, ind);
                    }
                }
                break;
            default:
                // Other keys are converted by AppUtils.getBookingValue.
                value = AppUtils.getBookingValue(key, display);
                break;
        }
        return value;
    }

    /**
     * Joins the ids in list order, for example "12,34"; no list or an empty one gives "".
     */
    private String joinIgnoredCityIds() {
        if (ignoredCities == null) {
            return "";
        }
        Iterator<CityInfo> iterator = ignoredCities.iterator();
        if (!iterator.hasNext()) return "";
        StringBuilder str = new StringBuilder();
        str.append(iterator.next().getId());
        while (iterator.hasNext()) {
            str.append(",");
            str.append(iterator.next().getId());
        }
        return str.toString();
    }

    /**
     * Reads each parameter from the widget text, so parameters always match what the user sees.
     * Unknown keys give "".
     */
    private String getQueryParam(String key) {
        String value = "";
        switch (key) {
            case "carSource":
                // Creates a no-limit source on first use so an empty code is sent when no source
                // was picked.
                if (selectedSource == null) {
                    selectedSource = new TwoInfo();
                    selectedSource.setMain("不限");
                    selectedSource.setAttach("");
                }
                value = selectedSource.getAttach();
                break;
            case "mile":
                value = toRangeParam("mile", carMile.getText().toString());
                break;
            case "year":
                value = toRangeParam("year", carYear.getText().toString());
                break;
            case "price":
                value = AppUtils.getBookingValue("price", carPrice.getText().toString());
                break;
            case "liter":
                value = toRangeParam("liter", carLiter.getText().toString());
                break;
        }
        return value;
    }

    /**
     * 格式化筛选项显示文本（范围筛选项使用）
     */
    private String formatRangeDisplay(String type, String display) {
        // Inverse of toRangeParam: mileage "0-3" becomes "3万公里以内", "2-6" becomes "2-6万公里", "5"
        // becomes "5万公里以上", and "0" or "" stays "".
        if (display == null) {
            return "";
        }
        String value = "";
        switch (type) {
            case "liter":
                if (AppUtils.isNotEmpty(display) && !display.equals("0.0") && !display.equals("0")) {
                    if (display.contains("-")) {
                        // Displacement minimums come from floats, so "0.0-2.5" is matched as well
                        // as "0-2.5"; both show "2.5L以内".
                        if (display.startsWith("0.0-")) {
                            value = display.replace("0.0-", "") + "L以内";
                        } else if (display.startsWith("0-")) {
                            value = display.replace("0-", "") + "L以内";
                        } else {
                            value = display + "L";
                        }
                    } else {
                        value = display + "L以上";
                    }
                }
                break;
            case "mile":
                if (AppUtils.isNotEmpty(display) && !display.equals("0")) {
                    if (display.contains("-")) {
                        if (display.startsWith("0")) {
                            value = display.replace("0-", "") + "万公里以内";
                        } else {
                            value = display + "万公里";
                        }
                    } else {
                        value = display + "万公里以上";
                    }
                }
                break;
            case "year":
                if (AppUtils.isNotEmpty(display) && !display.equals("0")) {
                    if (display.contains("-")) {
                        if (display.startsWith("0")) {
                            value = display.replace("0-", "") + "年以内";
                        } else {
                            value = display + "年";
                        }
                    } else {
                        value = display + "年以上";
                    }
                }
                break;
            default:
                // Other types are formatted by AppUtils.getDisplayValue.
                value = AppUtils.getDisplayValue(type, display);
                break;
        }
        return value;
    }

    /**
     * Joins the names and codes of all checked entries; with entries "2" and "5" checked the codes
     * are "2,5". When only "不限" (or "不限平台") is checked the name is kept but the codes are empty.
     */
    private TwoInfo getCheckedSources() {
        TwoInfo result = new TwoInfo();
        StringBuilder main = new StringBuilder();
        StringBuilder attach = new StringBuilder();
        for (TwoInfo x : carSources) {
            if ("check".equals(x.getOther())) {
                main.append(x.getMain()).append(",");
                attach.append(x.getAttach()).append(",");
            }
        }
        if (main.length() > 0) {
            main.deleteCharAt(main.length() - 1);
            attach.deleteCharAt(attach.length() - 1);
        }
        String m = main.toString();
        StringBuilder sb = "不限".equals(m) || "不限平台".equals(m) ? new StringBuilder() : attach;
        result.setMain(main.toString());
        result.setAttach(sb.toString());
        return result;
    }

    @NotNull
    private HashMap<String, String> buildSubscribeParams() {
        // Unlike the count request, the ids are always sent and a search title never is; fuel_type
        // and body_type are renamed to fuelType and bodyType.
        HashMap<String, String> params = new HashMap<>();
        TwoInfo twoInfo = Data.getCityAndProvId(advCity.getText().toString());
        params.put("prov", twoInfo.getMain());
        params.put("city", twoInfo.getAttach());
        params.put("brand", String.valueOf(brandId));
        params.put("series", String.valueOf(seriesId));
        params.put("model", String.valueOf(modelId));
        params.put("year", getQueryParam("year"));
        params.put("price", getQueryParam("price"));
        params.put("mile", getQueryParam("mile"));
        params.put("carSource", getQueryParam("carSource"));
        params.put("liter", getQueryParam("liter"));
        params.put("ignore_cities", joinIgnoredCityIds());
        // country、color参数从FilterItem的selectedNames取
        // fuel_type、body_type分别以fuelType、bodyType传值，其余从selectedValues取
        Iterator<HashMap.Entry<String, FilterItem>> iterator = filterItems.entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap.Entry<String, FilterItem> entry = iterator.next();
            FilterItem item = entry.getValue();
            switch (item.getType()) {
                case "country":
                case "color":
                    String colorValue = item.getSelectedNames();
                    if (AppUtils.isNotEmpty(colorValue)) {
                        params.put(item.getType(), colorValue);
                    } else {
                        params.remove(item.getType());
                    }
                    break;
                case "fuel_type":
                    String fuelTypes = item.getSelectedValues();
                    if (AppUtils.isNotEmpty(fuelTypes)) {
                        params.put("fuelType", fuelTypes);
                    } else {
                        params.remove("fuelType");
                    }
                    break;
                case "body_type":
                    String bodyTypes = item.getSelectedValues();
                    if (AppUtils.isNotEmpty(bodyTypes)) {
                        params.put("bodyType", bodyTypes);
                    } else {
                        params.remove("bodyType");
                    }
                    break;
                default:
                    String v = item.getSelectedValues();
                    if (AppUtils.isNotEmpty(v)) {
                        params.put(item.getType(), v);
                    } else {
                        params.remove(item.getType());
                    }
            }
        }
        return params;
    }

    /**
     * 加载颜色、级别、车源选项数据
     */
    private void loadFilterOptions() {

        // Reads the cached colors, levels and sources on an IO thread and fills the option lists
        // in the zip combiner; the combined result is null and unused, the main-thread step only
        // reads the filled fields.
        Observable
                .zip(Observable.create(
                        (Subscriber<? super List<TwoInfo>> emitter) -> emitter.onNext(CacheHelper.getCarColors())),
                        Observable.create((Subscriber<? super List<TwoInfo>> emitter) -> emitter.onNext(CacheHelper.getCarLevels())),
                        Observable.create((Subscriber<? super List<TwoInfo>> emitter) -> emitter.onNext(CacheHelper.getCarSources())),
                        (colors, levels, sources) -> {
                            setColorOptions(colors);
                            setLevelOptions(levels);
                            setCarSourceList(sources);
                            return null;
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseModels -> {
                    netHintView.setVisibility(View.GONE);
                    // 级别使用 FilterItem 管理
                    FilterItem levelItem = filterItems.get("level");
                    if (levelItem != null) {
                        levelItem.setList(levelOptions);
                        if (resetting) {
                            levelItem.setSelectedValues(null);
                        } else {
                            levelItem.setSelectedValues(levelName);
                        }
                    }

                    FilterItem colorItem = filterItems.get("color");
                    if (colorItem != null) {
                        colorItem.setList(colorOptions);
                        if (resetting) {
                            colorItem.setSelectedNames(null);
                        } else if (AppUtils.isNotEmpty(colorName)) {
                            colorItem.setSelectedNames(colorName);
                        }
                    }

                    if (!resetting) {
                        // With more than six sources the toggle is shown. The grid opens expanded
                        // when any entry at index 6 or later is checked: with nine sources and
                        // index 7 checked it shows all nine with "收起"; otherwise it shows the
                        // first six with "更多".
                        if (carSources.size() > collapsedCount) {
                            llUpDown.setVisibility(View.VISIBLE);
                            for (int i = collapsedCount; i < carSources.size(); i++) {
                                if ("check".equals(carSources.get(i).getOther())) {
                                    sourceCollapsed = false;
                                    break;
                                }
                                sourceCollapsed = true;
                            }
                            if (!sourceCollapsed) {
                                visibleSources.addAll(carSources);
                                carSource.setText("收起");
                                ivArrow.setBackgroundResource(R.drawable.icon_up_shaixuan);
                            } else {
                                // Inside this branch the list is longer than collapsedCount, so
                                // end is always 6.
                                int end = collapsedCount > carSources.size() ? carSources.size() : collapsedCount;
                                visibleSources.addAll(carSources.subList(0, end));
                                carSource.setText("更多");
                                ivArrow.setBackgroundResource(R.drawable.icon_down_shaixuan);
                            }
                        } else {
                            visibleSources.addAll(carSources);
                        }
                        sourceAdapter.notifyDataSetChanged();
                    } else {
                        // A reset checks only the "不限" entry and collapses the grid.
                        for (TwoInfo s : carSources) {
                            if (s.getMain().equals("不限")) {
                                s.setOther("check");
                            } else {
                                s.setOther("no_check");
                            }
                        }
                        collapseSourceList();
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // The first count request runs here, after every option list and stored
                    // selection has been applied.
                    refreshCount();
                }, throwable -> {
                    // On failure only the loading view is hidden; the option lists stay as they
                    // were.
                    netHintView.setVisibility(View.GONE);
                    throwable.printStackTrace();
                });
    }

    private void setupViews() {
        bookType = getIntent().getIntExtra("bookCarActivityType", 0);
        // Modes 1, 3 and 4 fall through into mode 6's block: mode 4 is titled "智能选车", the others
        // "高级筛选"; all four use tvYes. Modes 2 and 5 hide the reset icon and show the submit
        // button.
        switch (bookType) {
            case 1:
            case 3:
            case 4: {
            }
            case 6: {
                if (bookType == 4) {
                    title.setText("智能选车");
                } else {
                    title.setText("高级筛选");
                }
                textSubmit.setVisibility(View.GONE);
                tvYes.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                title.setText(R.string.new_subscription);
                icon2.setVisibility(View.GONE);
                textSubmit.setVisibility(View.VISIBLE);
                textSubmit.setText("立即订阅");
                tvYes.setVisibility(View.GONE);
                break;
            }
            case 5: {
                title.setText("修改订阅条件");
                icon2.setVisibility(View.GONE);
                textSubmit.setVisibility(View.VISIBLE);
                textSubmit.setText("确认修改");
                tvYes.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
        // A checked entry shows the tick image, orange text and the checked background.
        ngSource.setAdapter(sourceAdapter = new AbstractListAdapter<TwoInfo>(getApplicationContext(), visibleSources, R.layout.item_new_book_car_info) {
            @Override
            public void convert(ViewHolder holder, TwoInfo item) {
                ImageView imageView = (ImageView) holder.getView(R.id.iv_checked);
                TextView textView = (TextView) holder.getView(com.caltevio.activity.R.id.tv_content);
                if ("check".equals(item.getOther())) {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setTextColor(getResources().getColor(R.color.orange));
                    textView.setBackgroundResource(R.drawable.item_car_book_source_checked);
                } else {
                    imageView.setVisibility(View.GONE);
                    textView.setTextColor(getResources().getColor(R.color.text2));
                    textView.setBackgroundResource(R.drawable.item_car_book_source_defalt);
                }
                textView.setText(item.getMain());
            }
        });
        // The position indexes carSources even though the grid shows visibleSources; this holds
        // because the visible list is always a prefix of the full one.
        ngSource.setOnItemClickListener((adapterView, view, i, l) -> {
            TwoInfo twoInfo = carSources.get(i);
            if ("check".equals(twoInfo.getOther())) {
                // Clicking a checked "不限" does nothing. Unchecking the last specific source
                // re-checks "不限", so one entry is always checked.
                if (!"不限".equals(twoInfo.getMain())) {
                    twoInfo.setOther("no_check");
                    if (!AppUtils.isNotEmpty(getCheckedSources().getAttach())) {
                        TwoInfo firstSource = carSources.get(0);
                        firstSource.setOther("check");
                    }
                }
            } else {
                twoInfo.setOther("check");
                // Checking a specific source unchecks "不限"; if every specific source is now
                // checked, the choice collapses back to "不限" alone, since all platforms equal no
                // limit.
                if (!"不限".equals(twoInfo.getMain())) {
                    carSources.get(0).setOther("no_check");
                    boolean no_init = false;
                    for (int k = 1; k < carSources.size(); k++) {
                        if ("no_check".equals(carSources.get(k).getOther())) {
                            no_init = true;
                            break;
                        }
                    }
                    if (!no_init) {
                        carSources.get(0).setOther("check");
                        for (int j = 1; j < carSources.size(); j++) {
                            carSources.get(j).setOther("no_check");
                        }
                    }
                } else {
                    for (int j = 1; j < carSources.size(); j++) {
                        carSources.get(j).setOther("no_check");
                    }
                }
            }
            sourceAdapter.notifyDataSetChanged();
            // The selection is recomputed from the flags after each click, so the count request
            // sends the new codes.
            selectedSource = getCheckedSources();
            refreshCount();
        });

        rangeLiter.setValue(literMin, literMax);
        rangeLiter.setOnRangeChangedListener(new FilterRangeSeekBar.OnRangeChangedListener() {
            float rMin;
            float rMax;

            @Override
            public void onRangeChanged(FilterRangeSeekBar view, float min, float max) {
                // Values are rounded to one decimal; a drag to 1.5..5.0 has max equal to literMax
                // and shows "1.5L以上", while 0.0..2.5 shows "2.5L以内".
                min = AppUtils.roundOneDecimal(min);
                max = AppUtils.roundOneDecimal(max);
                if (min == literMin && max == literMax) {
                    carLiter.setText("不限");
                    carLiter.setTextColor(getResources().getColor(R.color.gray_666666));
                } else {
                    String temp = max == literMax ? String.valueOf(min) : (min + "-" + max);
                    temp = formatRangeDisplay("liter", temp);
                    carLiter.setTextColor(getResources().getColor(R.color.yellow_ff6600));
                    carLiter.setText(temp);
                }
            }

            @Override
            public void onStopTrackingTouch(FilterRangeSeekBar view) {
                float[] f = view.getCurrentRange();
                float min = AppUtils.roundOneDecimal(f[0]);
                float max = AppUtils.roundOneDecimal(f[1]);
                // The range at drag start is compared with the range at release, so a touch that
                // ends where it began does not send a count request.
                if (rMin != min || rMax != max) {
                    refreshCount();
                }
            }

            @Override
            public void onStartTrackingTouch(FilterRangeSeekBar view) {
                float[] f = view.getCurrentRange();
                rMin = AppUtils.roundOneDecimal(f[0]);
                rMax = AppUtils.roundOneDecimal(f[1]);
            }
        });

        rangeMile.setValue(mileMin, mileMax);
        rangeMile.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            int rMin;
            int rMax;

            @Override
            public void onStartTrackingTouch(RangeSeekBar view) {
                float[] f = view.getCurrentRange();
                rMin = (int) f[0];
                rMax = (int) f[1];
            }

            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max) {
                // Values are truncated to whole numbers: 2..12 shows "2万公里以上" and 0..6 shows
                // "6万公里以内".
                int minValue = (int) min;
                int maxValue = (int) max;
                if (minValue == mileMin && maxValue == mileMax) {
                    carMile.setText("不限");
                    carMile.setTextColor(getResources().getColor(R.color.gray_666666));
                } else {
                    String temp = maxValue == mileMax ? String.valueOf(minValue) : (minValue + "-" + maxValue);
                    temp = formatRangeDisplay("mile", temp);
                    carMile.setTextColor(getResources().getColor(R.color.yellow_ff6600));
                    carMile.setText(temp);
                }
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view) {
                float[] f = view.getCurrentRange();
                int min = (int) f[0];
                int max = (int) f[1];
                if (rMin != min || rMax != max) {
                    refreshCount();
                }
            }
        });

        rangeYear.setValue(yearMin, yearMax);
        rangeYear.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            int rMin;
            int rMax;

            @Override
            public void onStartTrackingTouch(RangeSeekBar view) {
                float[] f = view.getCurrentRange();
                rMin = (int) f[0];
                rMax = (int) f[1];
            }

            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max) {
                // Same scheme as mileage: 3..12 shows "3年以上" and 0..5 shows "5年以内".
                int minValue = (int) min;
                int maxValue = (int) max;
                if (minValue == yearMin && maxValue == yearMax) {
                    carYear.setText("不限");
                    carYear.setTextColor(getResources().getColor(R.color.gray_666666));
                } else {
                    String temp = maxValue == yearMax ? String.valueOf(minValue) : (minValue + "-" + maxValue);
                    temp = formatRangeDisplay("year", temp);
                    carYear.setTextColor(getResources().getColor(R.color.yellow_ff6600));
                    carYear.setText(temp);
                }
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view) {
                float[] f = view.getCurrentRange();
                int min = (int) f[0];
                int max = (int) f[1];
                if (rMin != min || rMax != max) {
                    refreshCount();
                }
            }
        });

        // The order of these puts is the order of the filter rows on screen.
        filterItems.put("gear", new FilterItem(Constant.bookSpeedItem, "gear", "变速箱"));
        filterItems.put("level", new FilterItem(new ArrayList<>(), "level", "车辆类型"));
        filterItems.put("ds", new FilterItem(Constant.bookStandardItem, "ds", "排放标准"));
        filterItems.put("engine", new FilterItem(Constant.bookEngineItem, "engine", "发动机"));
        filterItems.put("body_type", new FilterItem(2, Constant.bookCarStructure, "body_type", "车辆结构"));
        filterItems.put("color", new FilterItem(2, new ArrayList<>(), "color", "颜色"));
        filterItems.put("fuel_type", new FilterItem(2, Constant.bookOilItem, "fuel_type", "燃油类型"));
        // 剔除第一个 attach 为"1"的驱动类型
        List<TwoInfo> driveTypeList = new ArrayList<>();
        driveTypeList.addAll(Constant.bookDriveItem);
        for (int i = 0; i < driveTypeList.size(); i++) {
            if ("1".equals(driveTypeList.get(i).getAttach())) {
                driveTypeList.remove(i);
                break;
            }
        }
        filterItems.put("driveType", new FilterItem(driveTypeList, "driveType", "驱动类型"));
        filterItems.put("country", new FilterItem(2, new ArrayList<>(), "country", "国别"));
        filterItems.put("makerType", new FilterItem(Constant.bookMadeItem, "makerType", "产地"));
        filterItems.put("sellerType", new FilterItem(Constant.bookSellerItem, "sellerType", "车源类型"));
        filterItems.put("seatNumber", new FilterItem(Constant.bookSeatItem, "seatNumber", "座位数"));
        filterItems.put("highlightConfig", new FilterItem(2, new ArrayList<>(), "highlightConfig", "亮点配置"));

        recyclerView = findViewById(com.caltevio.activity.R.id.rv_list);
        // Vertical scrolling is turned off, so the filter list does not scroll by itself.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets a snapshot of the items, but they are the same objects the rest of the
        // screen mutates, so notifyDataSetChanged rebinds the latest selections.
        recyclerView.setAdapter(new RBAdapter<FilterItem>(this)
                .setLayoutId(R.layout.item_filter_layout)
                .setDataList(new ArrayList<>(filterItems.values()))
                .setBindListener((holder, data) -> {
                    SelectListView view = holder.getView(R.id.select_list);
                    view.setTitle(data.getTitle())
                            .setItems(data.getList())
                            .setMode(data.getSelectedMode())
                            .setOnSelectedChangeListener(fromUser -> {
                                data.setSelectedNames(view.getSelectedName());
                                data.setSelectedValues(view.getSelectedValue());
                                if (fromUser) {
                                    refreshCount();
                                }
                            });
                    // A stored code is restored first, then a stored name, and otherwise the view
                    // is cleared so a recycled row keeps no old selection.
                    if (AppUtils.isNotEmpty(data.getSelectedValues())) {
                        view.setSelectedValue(data.getSelectedValues());
                    } else if (AppUtils.isNotEmpty(data.getSelectedNames())) {
                        view.setSelectedName(data.getSelectedNames());
                    } else {
                        view.setSelectedValue(null);
                    }
                }));
    }

    public void collapseSourceList() {
        visibleSources.clear();
        // Shows at most collapsedCount entries, even when fewer sources exist.
        int end = collapsedCount > carSources.size() ? carSources.size() : collapsedCount;
        visibleSources.addAll(carSources.subList(0, end));
        sourceAdapter.notifyDataSetChanged();
        carSource.setText("更多");
        ivArrow.setBackgroundResource(R.drawable.icon_down_shaixuan);
        sourceCollapsed = true;
    }

    public void expandSourceList() {
        visibleSources.clear();
        visibleSources.addAll(carSources);
        sourceAdapter.notifyDataSetChanged();
        carSource.setText("收起");
        ivArrow.setBackgroundResource(R.drawable.icon_up_shaixuan);
        sourceCollapsed = false;

        // Expanding is tracked as an event: modes 1, 3 and 6 report "高级筛选", mode 2 reports "订阅";
        // other modes send nothing.
        switch (bookType) {
            case 1:
            case 3:
            case 6:
                EventTracker.getInstance().trackPlatformExpandAll("高级筛选");
                break;
            case 2:
                EventTracker.getInstance().trackPlatformExpandAll("订阅");
                break;
        }

    }

    /**
     * 处理Activity返回结果 根据requestCode判断数据来源：
     * 5000=选择车型回调 6000=选择城市回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing and send no count request.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 17000:
                // Price and age pickers return a TwoInfo whose attach is the parameter value,
                // turned back into a label for display.
                TwoInfo twoInfo = (TwoInfo) data.getSerializableExtra("info");
                if (twoInfo != null) {
                    carPrice.setText(AppUtils.getDisplayValue("price", twoInfo.getAttach()));
                }
                break;
            case 19000:
                TwoInfo yearInfo = (TwoInfo) data.getSerializableExtra("info");
                if (yearInfo != null) {
                    carYear.setText(formatRangeDisplay("year", yearInfo.getAttach()));
                }
                break;
            case 5000:
                // All three ids are cleared first so a choice at a higher level cannot keep a
                // stale deeper id.
                brandId = 0;
                seriesId = 0;
                modelId = 0;
                String noLimit = data.getStringExtra("noLimit");
                // A no-limit result sets the label from the extra and keeps brand and series,
                // mapping -1 to 0; the model is cleared. Otherwise a full model choice sets all
                // three ids and the model name.
                if (noLimit != null) {
                    advCar.setText(noLimit);
                    brandId = data.getIntExtra("brandId", 0);
                    if (brandId == -1) {
                        brandId = 0;
                    }
                    seriesId = data.getIntExtra("seriesId", 0);
                    if (seriesId == -1) {
                        seriesId = 0;
                    }
                    brandName = data.getStringExtra("brandName");
                    seriesName = data.getStringExtra("series_name");
                    modelName = "";
                } else {
                    ModelInfo info = (ModelInfo) data.getSerializableExtra("modelInfo");
                    brandId = data.getIntExtra("brandId", 0);
                    seriesId = data.getIntExtra("seriesId", 0);
                    brandName = data.getStringExtra("brandName");
                    seriesName = data.getStringExtra("series_name");
                    modelName = info.getName();
                    modelId = info.getId();
                    advCar.setText(info.getName());
                }
                // A picked car replaces any search title, so the ids are sent again.
                searchTitle = null;
                break;
            case 6000:
                String cityName = data.getStringExtra("cityName");
                // A missing city name returns before the count request.
                if (cityName == null) return;
                advCity.setText(cityName);
                break;
        }
        refreshCount();
    }

    @Override
    @OnClick({com.caltevio.activity.R.id.icon1, com.caltevio.activity.R.id.icon2, R.id.lin_city, R.id.ll_up_down, R.id.lin_car, R.id.lin_car_price, R.id.text_submit, com.caltevio.activity.R.id.tv_yes, com.caltevio.activity.R.id.reload, 2131361934})
    public void onClick(View v) {
        // res is used only to pass the current price to the price picker.
        TwoInfo res = new TwoInfo();
        switch (v.getId()) {
            case com.caltevio.activity.R.id.tv_yes: {
                // The selection is tracked before the result is built and the screen closes.
                trackFilterSelection();
                finishWithResult();
                break;
            }
            case R.id.ll_up_down: {
                if (sourceCollapsed) {
                    expandSourceList();
                } else {
                    collapseSourceList();
                }
                break;
            }
            case R.id.lin_city: {
                startActivityForResult(new Intent(this, GetAllCityActivity.class), 6000);
                // 城市选择结果统一通过 onActivityResult 的 requestCode=6000 处理
                break;
            }
            case R.id.lin_car: {
                Intent intent = new Intent(this, CarSelectorActivity.class);
                intent.putExtra("enableNoLimit", true);
                intent.putExtra("category", "default");
                intent.putExtra("carSelectLevel", 2);
                startActivityForResult(intent, 5000);
                break;
            }
            case R.id.lin_car_price: {
                String priceText = carPrice.getText().toString();
                res.setMain(priceText);
                res.setAttach(AppUtils.getBookingValue("price", priceText));
                Intent intent = new Intent(this, BookCarContainsCustomItemActivity.class);
                intent.putExtra("title", "选择价格");
                intent.putExtra("type", "price");
                intent.putExtra("select", res);
                this.startActivityForResult(intent, 17000);
                break;
            }
            case R.id.text_submit: {
                // 类型5为编辑订阅，走修改接口
                if (bookType == 5) {
                    updateSubscription();
                } else {
                    checkAndSubscribe();
                }
                break;
            }
            case com.caltevio.activity.R.id.icon1: {
                this.finish();
                break;
            }
            case com.caltevio.activity.R.id.reload: {
                // Reload restores stored selections again, so the flag is cleared before loading.
                resetting = false;
                loadInitialData();
                break;
            }
            case com.caltevio.activity.R.id.icon2: {
                // Reset applies only to the filter modes; the reset icon is hidden in modes 2 and
                // 5. resetting is set after resetFilters and before the reload so the async
                // loaders clear rather than restore.
                switch (bookType) {
                    case 1:
                    case 3:
                    case 6:
                    case 4:
                        resetFilters();
                        resetting = true;
                        loadInitialData();
                        break;
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_book_car);
        // Views must be bound before setupViews uses them, and setupViews must create filterItems
        // and the source adapter before loadInitialData restores values into them.
        ButterKnife.bind(this);
        setupViews();
        loadInitialData();
    }

    // ==================== 屏蔽城市相关 ====================

    /**
     * 屏蔽城市点击事件
     */
    @OnClick(R.id.ll_ignore_city)
    public void onIgnoreCityClick(View view) {
        // Opens the city picker in multi-select mode with the current excluded list preselected;
        // the subscription is registered with the activity through addToActivity.
        SubscriptionExtensionsKt.addToActivity(
                QQResult.INSTANCE.with(this)
                        .start(new Intent(this, CitySelectorActivity.class)
                                .putExtra("choseMore", true)
                                .putExtra("showCountry", false)
                                .putExtra("hasBaseCity", false)
                                .putExtra("showRecently", false)
                                .putExtra("selected_list", ignoredCities))
                        .map(getSelectCityIntent -> {
                            // The picked cities arrive as the "city_list" parcelable list and
                            // replace the excluded set; no count request is sent here, so a
                            // conflict with the selected city shows up at the next refreshCount or
                            // on submit.
                            return getSelectCityIntent.<CityInfo>getParcelableArrayListExtra("city_list");
                        })
                        .subscribe(list -> setIgnoredCities(list), Throwable::printStackTrace),
                this);
    }

}
