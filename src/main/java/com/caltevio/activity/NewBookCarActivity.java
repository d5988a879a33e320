/*
 * Builds a car search filter screen that, depending on the integer type passed in the intent,
 * either returns the chosen conditions to its caller or posts them to the server as a
 * subscription. onCreate binds the views, setupViews wires the source-platform grid, the two range
 * bars and a list of FilterItem rows, and loadData restores earlier conditions and then fetches
 * colors, series levels and platforms in one zipped request. Every change to a condition calls
 * refreshCarCount, which cancels the previous count request and relabels the confirm button with
 * the new count. The labels on advCity, advCar, carPrice, carMile and carYear are part of the
 * state: countSelectedFilters, getParamValue, the analytics strings and the result builders all
 * read them back as text. The filters map and sourceList are shared by the adapters, the request
 * builders and the restore code, so a selection written to either is seen by all of them.
 */
package com.caltevio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrevel.toc.component.SelectListView;
import com.ralrevel.toc.util.CityCodeUtil;
import com.caltevio.adapter.common.BaseListAdapter;
import com.caltevio.adapter.common.MultiItemAdapterBuilder;
import com.caltevio.adapter.common.ViewHolder;
import com.caltevio.adapter.recycler.RecyclerViewHolder;
import com.caltevio.component.NetHintView;
import com.caltevio.component.NoScrollGridView;
import com.caltevio.component.RangeSeekBar;
import com.caltevio.data.Constant;
import com.caltevio.data.Data;
import com.caltevio.data.FilterItem;
import com.caltevio.data.ModelInfo;
import com.caltevio.data.ProvinceInfo;
import com.caltevio.data.TwoInfo;
import com.caltevio.network.ApiClient;
import com.caltevio.util.Analytics;
import com.caltevio.util.DialogBuilder;
import com.caltevio.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import rx.functions.Func3;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewBookCarActivity extends BaseActivity {

    /**
     * Request code for the login screen; a RESULT_OK reply to it goes straight to
     * submitSubscription in onActivityResult, followed by a count refresh.
     */
    private static final int REQUEST_LOGIN = 1;

    @BindView(com.dranotia.toasty.R.id.title)
    TextView title;
    @BindView(R.id.icon1)
    ImageButton icon1;
    @BindView(R.id.icon2)
    TextView icon2;
    @BindView(R.id.icon3)
    TextView icon3;
    @BindView(R.id.icon4)
    TextView icon4;
    @BindView(R.id.lin_city)
    LinearLayout linCity;
    @BindView(R.id.adv_city)
    TextView advCity;
    @BindView(R.id.lin_car)
    LinearLayout linCar;
    @BindView(R.id.adv_car)
    TextView advCar;
    @BindView(R.id.lin_car_price)
    LinearLayout linCarPrice;
    @BindView(R.id.car_price)
    TextView carPrice;
    @BindView(R.id.car_year)
    TextView carYear;
    @BindView(R.id.range_year)
    RangeSeekBar rangeYear;
    @BindView(R.id.car_mile)
    TextView carMile;
    @BindView(R.id.range_mile)
    RangeSeekBar rangeMile;
    @BindView(R.id.car_source)
    TextView carSource;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.ll_up_down)
    LinearLayout llUpDown;
    @BindView(R.id.ng_source)
    NoScrollGridView ngSource;
    @BindView(R.id.rv_list)
    RecyclerView recyclerView;

    @BindView(R.id.share)
    ImageButton share;
    @BindView(R.id.text_submit)
    TextView textSubmit;
    @BindView(R.id.tv_yes)
    TextView tvYes;
    @BindView(R.id.net_hint_view)
    NetHintView netHintView;
    @BindView(R.id.reload)
    TextView reload;
    /**
     * Holds the in-flight car count request so refreshCarCount can cancel it before starting
     * another one; only the newest response is allowed to update tv_yes.
     */
    rx.Subscription subscription;

    /**
     * Read from the bookCarActivityType extra, default 0. Values 1, 3 and 4 show tv_yes and return
     * results through finishWithResult; 2 shows text_submit and posts a subscription; any other
     * value keeps the layout defaults.
     */
    private int activityType;
    /**
     * Comma-separated platform codes restored from saved conditions. handleSources uses them to
     * mark the matching platforms once the list arrives, and sets the field to an empty string
     * when none were restored.
     */
    private String carSourceCodes;

    /**
     * Ids of the chosen car, where 0 means no limit at that level. They are sent as brand, series
     * and model unless searchTitle is set, in which case search_title is sent in their place.
     */
    private int brandId;
    private int seriesId;
    private int modelId;
    private String brandName;
    private String seriesName;
    private String modelName;

    /**
     * Level id and color names restored by fillFromParams are parked here because the level and
     * color option lists only arrive with the network load; loadData's subscriber then applies
     * them to their FilterItem rows.
     */
    String carLevel;
    String carColor;

    /**
     * Number of grid entries, counting the leading 不限 entry, that stay visible while the platform
     * grid is collapsed.
     */
    private final int collapsedCount = 6;
    /**
     * True while the grid is collapsed, so the next tap on ll_up_down expands it; expandSources
     * sets it false and collapseSources sets it true.
     */
    boolean expanded = true;
    /**
     * Last computed platform selection: main holds the joined names and attach the joined codes.
     * getParamValue substitutes a 不限 entry with empty codes whenever it is null.
     */
    TwoInfo selectedSource;
    BaseListAdapter<TwoInfo> sourceAdapter;
    /**
     * Every platform from the server, with the 不限 entry at index 0 once handleSources has run;
     * each entry's other field is either check or no_check.
     */
    List<TwoInfo> sourceList = new ArrayList<>();
    /**
     * Backing list for ngSource: either all of sourceList or its first collapsedCount entries,
     * always a prefix, so grid positions line up with sourceList indexes.
     */
    List<TwoInfo> visibleSources = new ArrayList<>();
    ArrayList<TwoInfo> colorList = new ArrayList<>();
    ArrayList<TwoInfo> levelList = new ArrayList<>();
    /**
     * A LinkedHashMap keeps insertion order, which fixes the row order in the filter list and the
     * order in which requests and results add their parameters. Each key equals the FilterItem's
     * own type string.
     */
    HashMap<String, FilterItem> filters = new LinkedHashMap<>();

    /**
     * Bounds for both range bars; a range spanning both bounds is shown as 不限 and parses back to
     * an empty parameter, so no mileage or year filter is sent.
     */
    int mileMax = 12;
    int mileMin = 0;
    int yearMax = 12;
    int yearMin = 0;
    /**
     * Free-text title restored from saved conditions. When set it replaces brand, series and model
     * ids in requests and results; picking a car in the selector or resetting clears it.
     */
    private String searchTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife must bind before setupViews touches the views, and setupViews must run
        // before loadData because loadData reads activityType and notifies adapters created there.
        setContentView(R.layout.activity_new_book_car);
        ButterKnife.bind(this);
        setupViews();
        loadData(false);
    }

    /**
     * Configures the header for activityType, then creates everything later code relies on:
     * sourceAdapter over visibleSources, the grid tap rules, both range listeners, the filters map
     * and the recycler adapter built from it.
     */
    private void setupViews() {
        activityType = getIntent().getIntExtra("bookCarActivityType", 0);
        switch (activityType) {
            case 2:
                title.setText(R.string.new_subscription);
                icon2.setVisibility(View.GONE);
                textSubmit.setVisibility(View.VISIBLE);
                tvYes.setVisibility(View.GONE);
                break;
            case 1:
            case 3:
            case 4:
                if (activityType == 4)
                    title.setText("智能选车");
                else
                    title.setText("高级筛选");
                textSubmit.setVisibility(View.GONE);
                tvYes.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Each cell renders a TwoInfo; an entry whose other field is check gets the orange checked
        // style and visible tick, anything else the default style and no tick.
        ngSource.setAdapter(sourceAdapter = new BaseListAdapter<TwoInfo>(getApplicationContext(), visibleSources, R.layout.item_new_book_car_info) {
            @Override
            public void convert(ViewHolder holder, TwoInfo item) {
                ImageView iv_checked = (ImageView) holder.getView(R.id.iv_checked);
                TextView tv_content = (TextView) holder.getView(R.id.tv_content);
                String other = item.getOther();
                // check and no_check are the only states the rest of the file writes, and only
                // check counts as selected everywhere it is read.
                if ("check".equals(other)) {
                    iv_checked.setVisibility(View.VISIBLE);
                    tv_content.setTextColor(NewBookCarActivity.this.getResources().getColor(R.color.orange));
                    tv_content.setBackgroundResource(R.drawable.item_car_book_source_checked);
                } else {
                    iv_checked.setVisibility(View.GONE);
                    tv_content.setTextColor(NewBookCarActivity.this.getResources().getColor(R.color.text2));
                    tv_content.setBackgroundResource(R.drawable.item_car_book_source_defalt);
                }
                tv_content.setText(item.getMain());
            }
        });
        // 平台点击：索引与 sourceList 一致，因为显示的是它的前缀
        ngSource.setOnItemClickListener((parent, view, position, id) -> {
            // Tap rules, with 不限 at index 0: tapping a checked 不限 does nothing; unchecking the
            // last platform rechecks 不限; checking 不限 clears every platform; checking a platform
            // clears 不限. Example with platforms A, B and C: tap A, then B, then C, and the last
            // tap finds no unchecked platform, so the grid falls back to 不限 alone.
            TwoInfo info = sourceList.get(position);
            if ("check".equals(info.getOther())) {
                if (!"不限".equals(info.getMain())) {
                    info.setOther("no_check");
                    // buildCheckedSource yields an empty attach when nothing is checked, which is
                    // the state right after the last platform is cleared, so 不限 is rechecked.
                    if (!StringUtils.isNotEmpty(buildCheckedSource().getAttach())) {
                        sourceList.get(0).setOther("check");
                    }
                }
            } else {
                info.setOther("check");
                if (!"不限".equals(info.getMain())) {
                    sourceList.get(0).setOther("no_check");
                    boolean hasUnchecked = false;
                    for (int i = 1; i < sourceList.size(); i++) {
                        if ("no_check".equals(sourceList.get(i).getOther())) {
                            hasUnchecked = true;
                            break;
                        }
                    }
                    // 全部平台都选中时回到“不限”
                    if (!hasUnchecked) {
                        sourceList.get(0).setOther("check");
                        for (int i = 1; i < sourceList.size(); i++) {
                            sourceList.get(i).setOther("no_check");
                        }
                    }
                } else {
                    for (int i = 1; i < sourceList.size(); i++) {
                        sourceList.get(i).setOther("no_check");
                    }
                }
            }
            // Redraw first, then rebuild selectedSource from the new check marks so the count
            // request uses the current platform codes.
            sourceAdapter.notifyDataSetChanged();
            selectedSource = buildCheckedSource();
            refreshCarCount();
        });

        // Starts the bar at its full range, which the label treats as 不限.
        rangeMile.setValue(mileMin, mileMax);
        rangeMile.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            // Range captured at the start of a drag and compared on release, so a touch that ends
            // where it began sends no count request.
            int initialMin;
            int initialMax;

            @Override
            public void onStartTrackingTouch(RangeSeekBar range) {
                float[] currentRange = range.getCurrentRange();
                initialMin = (int) currentRange[0];
                initialMax = (int) currentRange[1];
            }

            // Updates the label live during a drag. With bounds 0 and 12: 0 to 12 shows 不限 in
            // grey; 2 to 12 gives the value 2 and the label 2万公里以上; 0 to 5 gives 0-5, shown as
            // 5万公里以内; 3 to 8 gives 3-8万公里.
            @Override
            public void onRangeChanged(RangeSeekBar range, float min, float max) {
                int iMin = (int) min;
                int iMax = (int) max;
                String value;
                if (iMin == mileMin && iMax == mileMax) {
                    carMile.setText("不限");
                    carMile.setTextColor(getResources().getColor(R.color.gray_666666));
                } else {
                    if (iMax == mileMax)
                        value = String.valueOf(iMin);
                    else {
                        value = iMin + "-" + iMax;
                    }
                    value = formatValue("mile", value);
                    carMile.setTextColor(getResources().getColor(R.color.yellow_ff6600));
                    carMile.setText(value);
                }
            }

            // Only a changed range triggers refreshCarCount, so a drag costs one request on
            // release instead of one per move.
            @Override
            public void onStopTrackingTouch(RangeSeekBar range) {
                float[] currentRange = range.getCurrentRange();
                int currentMin = (int) currentRange[0];
                int currentMax = (int) currentRange[1];
                if (initialMin != currentMin || initialMax != currentMax) {
                    refreshCarCount();
                }
            }
        });

        // The year bar follows the same pattern as the mileage bar, with 年 suffixes produced by
        // formatValue.
        rangeYear.setValue(yearMin, yearMax);
        rangeYear.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            int initialMin;
            int initialMax;

            @Override
            public void onStartTrackingTouch(RangeSeekBar range) {
                float[] currentRange = range.getCurrentRange();
                initialMin = (int) currentRange[0];
                initialMax = (int) currentRange[1];
            }

            @Override
            public void onRangeChanged(RangeSeekBar range, float min, float max) {
                int iMin = (int) min;
                int iMax = (int) max;
                String value;
                // With bounds 0 and 12: 1 to 12 becomes 1年以上, 0 to 3 becomes 3年以内, 2 to 5 becomes
                // 2-5年, and 0 to 12 falls back to 不限.
                if (iMin == yearMin && iMax == yearMax) {
                    carYear.setText("不限");
                    carYear.setTextColor(getResources().getColor(R.color.gray_666666));
                } else {
                    if (iMax == yearMax)
                        value = String.valueOf(iMin);
                    else {
                        value = iMin + "-" + iMax;
                    }
                    value = formatValue("year", value);
                    carYear.setTextColor(getResources().getColor(R.color.yellow_ff6600));
                    carYear.setText(value);
                }
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar range) {
                float[] currentRange = range.getCurrentRange();
                int currentMin = (int) currentRange[0];
                int currentMax = (int) currentRange[1];
                if (initialMin != currentMin || initialMax != currentMax) {
                    refreshCarCount();
                }
            }
        });

        // Each FilterItem takes its option list, the type key later used as a request parameter,
        // and a row title. Level and color start with empty lists that loadData fills once the
        // network load succeeds.
        filters.put("gear", new FilterItem(Constant.bookSpeedItem, "gear", "变速箱"));
        filters.put("liter", new FilterItem(Constant.bookOutItem, "liter", "排量"));
        filters.put("level", new FilterItem(new ArrayList<>(), "level", "车辆类型"));
        filters.put("ds", new FilterItem(Constant.bookStandardItem, "ds", "排放标准"));

        filters.put("engine", new FilterItem(Constant.bookEngineItem, "engine", "发动机"));
        filters.put("color", new FilterItem(2, new ArrayList<>(), "color", "颜色"));
        filters.put("fuel_type", new FilterItem(2, Constant.bookOilItem, "fuel_type", "燃油类型"));
        filters.put("driveType", new FilterItem(Constant.bookDriveItem, "driveType", "驱动类型"));
        filters.put("makerType", new FilterItem(Constant.bookMadeItem, "makerType", "产地"));
        filters.put("sellerType", new FilterItem(Constant.bookSellerItem, "sellerType", "车源类型"));
        filters.put("seatNumber", new FilterItem(Constant.bookSeatItem, "seatNumber", "座位数"));
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);

        // Disables the list's own vertical scrolling.
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter is built from a snapshot of filters.values(); the FilterItem objects
        // themselves are shared, so selections written to them are what the request and result
        // builders iterate over.
        recyclerView.setAdapter(new MultiItemAdapterBuilder<FilterItem>(this).setLayout(R.layout.item_filter_layout).setData(new ArrayList<FilterItem>(filters.values())).build((RecyclerViewHolder holder, FilterItem item) -> {
            SelectListView selectListView = (SelectListView) holder.getView(R.id.select_list);
            selectListView.setTitle(item.getTitle()).setList(item.getList()).setSelectedMode(item.getSelectedMode())
                    .setOnSelectedChangeListener(isChanged -> {
                        // Copies the row's selection back into its FilterItem on every change, so
                        // the map holds what the row shows; a count request is sent only when
                        // isChanged is true.
                        item.setSelectedNames(selectListView.getSelectedName());
                        item.setSelectedValues(selectListView.getSelectedValue());
                        if (isChanged) {
                            refreshCarCount();
                        }
                    });
            // On bind, a stored selection is reapplied, preferring values over names: rows
            // restored by fillFromParams carry values, while the color row is restored by names.
            // Rows with neither get null.
            if (StringUtils.isNotEmpty(item.getSelectedValues())) {
                selectListView.setSelectedValue(item.getSelectedValues());
            } else if (StringUtils.isNotEmpty(item.getSelectedNames())) {
                selectListView.setSelectedName(item.getSelectedNames());
            } else {
                selectListView.setSelectedValue(null);
            }
        }));

    }

    @Override
    @OnClick({R.id.icon1, R.id.icon2, R.id.lin_city, R.id.lin_car, R.id.lin_car_price, R.id.ll_up_down, R.id.text_submit, R.id.tv_yes, R.id.reload, R.id.tv_reset})
    public void onClick(View v) {

        // twoInfo and content are only used by the price branch.
        TwoInfo twoInfo = new TwoInfo();
        String content = "";
        switch (v.getId()) {
            case R.id.icon1:
                finish();
                break;

            case R.id.icon2:
                // Reset is only offered to the result-returning types; loadData(true) then
                // reapplies the fetched lists with every selection cleared and the platforms back
                // to 不限.
                if (activityType == 1 || activityType == 3 || activityType == 4) {
                    resetFilters();
                    loadData(true);
                }
                break;
            case R.id.lin_car:
                // The picker's reply is handled as request 5000, where a noLimit extra and a
                // modelInfo extra lead to different branches.
                Intent i1 = new Intent(this, CarSelectorActivity.class);
                i1.putExtra("enableNoLimit", true);
                i1.putExtra("category", "default");
                i1.putExtra("carSelectLevel", 2);
                startActivityForResult(i1, 5000);
                break;
            case R.id.lin_city:
                Intent i2 = new Intent(this, GetAllCityActivity.class);
                // The city name comes back as request 6000.
                startActivityForResult(i2, 6000);
                break;

            case R.id.text_submit:
                submit();
                break;

            case R.id.lin_car_price:
                // Passes the current label together with its parameter value so the price screen
                // can preselect it; the reply is handled as request 17000.
                content = carPrice.getText().toString();
                twoInfo.setMain(content);
                twoInfo.setAttach(StringUtils.toValue("price", content));

                Intent i3 = new Intent(this, BookCarContainsCustomItemActivity.class);
                i3.putExtra("title", "选择价格");
                i3.putExtra("type", "price");
                i3.putExtra("select", twoInfo);
                startActivityForResult(i3, 17000);

                break;

            case R.id.tv_yes:
                // Builds a comma list of every non-default condition label for analytics only; the
                // actual result is built later in finishWithResult. Example: mileage 5万公里以内 and
                // year 3年以内 with nothing else set give 5万公里以内,3年以内, after the trailing comma is
                // trimmed below.
                StringBuilder paramsBuilder = new StringBuilder("");
                //车辆类型(level)
                FilterItem levelItem = filters.get("level");
                if (levelItem != null) {
                    String level = levelItem.getSelectedNames();
                    if (StringUtils.isNotEmpty(level)) {
                        if (!"不限".equals(level)) {
                            paramsBuilder.append(level).append(",");
                        }
                    }
                }

                //预算
                if (!carPrice.getText().toString().equals("不限")) {
                    String price = carPrice.getText().toString();
                    paramsBuilder.append(price + ",");
                }

                //表显里程
                if (!carMile.getText().toString().equals("不限")) {
                    String mile = carMile.getText().toString();
                    paramsBuilder.append(mile + ",");
                }

                //上牌年限
                if (!carYear.getText().toString().equals("不限")) {
                    String year = carYear.getText().toString();
                    paramsBuilder.append(year + ",");
                }
                //颜色
                FilterItem colorItem = filters.get("color");
                if (colorItem != null) {
                    String color = colorItem.getSelectedNames();
                    if (StringUtils.isNotEmpty(color)) {
                        if (!"不限".equals(color)) {
                            paramsBuilder.append(color).append(",");
                        }
                    }
                }

                //产地
                FilterItem makeTypeItem = filters.get("makerType");
                if (makeTypeItem != null) {
                    String makeType = makeTypeItem.getSelectedNames();
                    if (StringUtils.isNotEmpty(makeType)) {
                        if (!"不限".equals(makeType)) {
                            paramsBuilder.append(makeType).append(",");
                        }
                    }
                }

                //车源平台
                String source = buildCheckedSource().getAttach();
                // Platform names are appended only when codes are selected, since a 不限 selection
                // has an empty attach.
                if (StringUtils.isNotEmpty(source)) {
                    paramsBuilder.append(buildCheckedSource().getMain() + ",");
                }

                //车源类型(sellerType)
                FilterItem sellerTypeItem = filters.get("sellerType");
                if (sellerTypeItem != null) {
                    String sellerType = sellerTypeItem.getSelectedNames();
                    if (StringUtils.isNotEmpty(sellerType)) {
                        if (!"不限".equals(sellerType)) {
                            paramsBuilder.append(sellerType).append(",");
                        }
                    }
                }

                //变速箱(gear)
                FilterItem gearTypeItem = filters.get("gear");
                if (gearTypeItem != null) {
                    String gearType = gearTypeItem.getSelectedNames();
                    if (StringUtils.isNotEmpty(gearType)) {
                        if (!"不限".equals(gearType)) {
                            paramsBuilder.append(gearType).append(",");
                        }
                    }
                }

                //燃油类型(fuel_type)
                FilterItem oilTypeItem = filters.get("fuel_type");
                if (oilTypeItem != null) {
                    String oilType = oilTypeItem.getSelectedNames();
                    if (StringUtils.isNotEmpty(oilType)) {
                        if (!"不限".equals(oilType)) {
                            paramsBuilder.append(oilType).append(",");
                        }
                    }
                }

                //发动机(engine)
                FilterItem engineTypeItem = filters.get("engine");
                if (engineTypeItem != null) {
                    String engineType = engineTypeItem.getSelectedNames();
                    if (StringUtils.isNotEmpty(engineType)) {
                        if (!"不限".equals(engineType)) {
                            paramsBuilder.append(engineType).append(",");
                        }
                    }
                }

                //排量(liter)
                FilterItem literTypeItem = filters.get("liter");
                if (literTypeItem != null) {
                    String literType = literTypeItem.getSelectedNames();
                    if (StringUtils.isNotEmpty(literType)) {
                        if (!"不限".equals(literType)) {
                            paramsBuilder.append(literType).append(",");
                        }
                    }
                }

                //排放标准(ds)
                FilterItem dsTypeItem = filters.get("ds");
                if (dsTypeItem != null) {
                    String dsType = dsTypeItem.getSelectedNames();
                    if (StringUtils.isNotEmpty(dsType)) {
                        if (!"不限".equals(dsType)) {
                            paramsBuilder.append(dsType).append(",");
                        }
                    }
                }

                //座位数(seatNumber)
                FilterItem seatNumberTypeItem = filters.get("seatNumber");
                if (seatNumberTypeItem != null) {
                    String seatNumberType = seatNumberTypeItem.getSelectedNames();
                    if (StringUtils.isNotEmpty(seatNumberType)) {
                        if (!"不限".equals(seatNumberType)) {
                            paramsBuilder.append(seatNumberType).append(",");
                        }
                    }
                }
                String paramsStr = paramsBuilder.toString();
                if (paramsStr.endsWith(",")) {
                    int ind = paramsStr.length() - 1;
                    paramsStr = paramsStr.substring(0, ind);
                }
                Analytics.getInstance().trackFilterSearch(paramsStr);

                // Only types 1 and 3 also record the selected platform codes.
                switch (activityType) {
                    case 1:
                    case 3:
                        Analytics.getInstance().trackFilterSource(source);
                        break;
                    default:
                        break;
                }

                finishWithResult();
                break;
            case R.id.ll_up_down:
                MobclickAgent.onEvent(this, "screen_platform");
                // expanded is true while collapsed, so true leads to expandSources.
                if (expanded) {
                    expandSources();
                } else {
                    collapseSources();
                }
                break;

            // Retries the restore and the zipped list fetch after a failed load.
            case R.id.reload:
                loadData(false);
                break;
            default:
                break;
        }
    }

    /**
     * Turns a year or mileage parameter into its label; other types go to
     * StringUtils.toDisplayText. A range starting with 0 becomes an upper limit (0-3 to 3年以内),
     * other ranges keep both ends (2-5 to 2-5年), a single number becomes a lower limit (4 to
     * 4年以上). Null, empty and 0 all give an empty string.
     */
    private String formatValue(String type, String value) {
        String result = "";
        if (value != null) {
            switch (type) {
                case "year":
                    if (StringUtils.isNotEmpty(value) && !value.equals("0")) {
                        if (value.contains("-")) {
                            if (value.startsWith("0")) {
                                result = value.replace("0-", "") + "年以内";
                            } else {
                                result = value + "年";
                            }
                        } else {
                            result = value + "年以上";
                        }
                    }
                    break;

                case "mile":
                    if (StringUtils.isNotEmpty(value) && !value.equals("0")) {
                        if (value.contains("-")) {
                            if (value.startsWith("0")) {
                                result = value.replace("0-", "") + "万公里以内";
                            } else {
                                result = value + "万公里";
                            }
                        } else {
                            result = value + "万公里以上";
                        }
                    }
                    break;

                default:
                    result = StringUtils.toDisplayText(type, value);
                    break;
            }
        }
        return result;
    }

    /**
     * Reads a label back into a parameter: 4年以上 to 4, 3年以内 to 0-3, 2-5年 to 2-5, and likewise with
     * the 万公里 suffixes. The suffixed forms are tested before the plain one because the plain check
     * would also match 3年以内 and return 3 instead of 0-3. A label with no suffix, such as 不限,
     * yields an empty string.
     */
    private String parseValue(String type, String value) {
        String result = "";
        if (value != null) {
            switch (type) {
                case "year":
                    if (value.contains("年以上")) {
                        int ind = value.indexOf("年以上");
                        if (ind > 0) {
                            result = value.substring(0, ind);
                        }
                    } else if (value.contains("年以内")) {
                        result = "0-" + value.replace("年以内", "");
                    } else if (value.contains("年")) {
                        int ind = value.indexOf("年");
                        if (ind > 0) {
                            result = value.substring(0, ind);
                        }
                    }
                    break;

                case "mile":
                    if (value.contains("万公里以上")) {
                        int ind = value.indexOf("万公里以上");
                        if (ind > 0) {
                            result = value.substring(0, ind);
                        }
                    } else if (value.contains("万公里以内")) {
                        result = "0-" + value.replace("万公里以内", "");
                    } else if (value.contains("万公里")) {
                        int ind = value.indexOf("万公里");
                        if (ind > 0) {
                            result = value.substring(0, ind);
                        }
                    }
                    break;

                default:
                    result = StringUtils.toValue(type, value);
                    break;
            }
        }
        return result;
    }

    /**
     * Checks run in order: at least one condition, then network, then login. Without a login the
     * login screen is started, and its RESULT_OK reply submits from onActivityResult.
     */
    private void submit() {
        if (countSelectedFilters() <= 0) {
            new DialogBuilder(this).setMessage("请添加订阅条件").setButtonText("我知道了").singleButton().build().show();
            return;
        }
        //检查网络
        if (!StringUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_error_new));
            return;
        }
        /*判断是否登录*/
        if (isLogin()) {
            submitSubscription();
        } else {
            startLogin(REQUEST_LOGIN);
        }
    }

    /**
     * Counts conditions that differ from their defaults by reading the labels: city other than 全国,
     * car other than 不限品牌 or 不限, and price, mileage and year other than 不限. A platform choice
     * counts once when the 不限 entry is unchecked, and each filter row counts once when it has
     * names or values.
     */
    private int countSelectedFilters() {
        int count = 0;
        if (!advCity.getText().toString().equals("全国")) {
            count++;
        }
        if (!advCar.getText().toString().equals("不限品牌") && !"不限".equals(advCar.getText().toString())) {
            count++;
        }
        if (!carPrice.getText().toString().equals("不限")) {
            count++;
        }
        if (!carMile.getText().toString().equals("不限")) {
            count++;
        }
        if (!carYear.getText().toString().equals("不限")) {
            count++;
        }

        // sourceList stays empty until the first load succeeds, so its first entry is only read
        // when present.
        String other = sourceList.isEmpty() ? null : sourceList.get(0).getOther();
        if ("no_check".equals(other)) {
            count++;
        }

        for (Map.Entry<String, FilterItem> filterEntry : filters.entrySet()) {
            FilterItem value = filterEntry.getValue();
            if (StringUtils.isNotEmpty(value.getSelectedNames())) {
                count++;
            } else if (StringUtils.isNotEmpty(value.getSelectedValues())) {
                count++;
            }
        }

        return count;
    }

    /**
     * Only RESULT_OK replies are handled, and each handled reply ends in refreshCarCount, except a
     * city reply without a name, which returns early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    Analytics.getInstance().trackLogin("高级筛选订阅车源时登录");
                    submitSubscription();
                    break;

                case 5000://选车
                    // Ids are cleared first so a shallower choice does not keep a model or series
                    // left over from the previous pick.
                    brandId = 0;
                    seriesId = 0;
                    modelId = 0;
                    String noLimit = data.getStringExtra("noLimit");
                    // A noLimit extra means the choice stopped above model level: its text becomes
                    // the label and ids of -1 are stored as 0. Otherwise a ModelInfo supplies the
                    // model id and name, and its name becomes the label.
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
                    } else {
                        ModelInfo model = (ModelInfo) data.getSerializableExtra("modelInfo");
                        brandId = data.getIntExtra("brandId", 0);
                        seriesId = data.getIntExtra("seriesId", 0);
                        brandName = data.getStringExtra("brandName");
                        seriesName = data.getStringExtra("series_name");
                        modelName = model.getName();
                        modelId = model.getId();
                        advCar.setText(model.getName());
                    }
                    // A picked car replaces any free-text title, so requests switch back to brand,
                    // series and model ids.
                    searchTitle = null;
                    break;

                case 6000://选城市
                    String cityName = data.getStringExtra("cityName");
                    if (cityName == null) return;
                    advCity.setText(cityName);
                    break;

                case 17000:
                    TwoInfo info = (TwoInfo) data.getSerializableExtra("info");
                    if (info != null) {
                        // The label is rebuilt from the returned value with toDisplayText;
                        // getParamValue later turns it back into a parameter with toValue.
                        String price = StringUtils.toDisplayText("price", info.getAttach());
                        carPrice.setText(price);
                    }
                    break;

                case 19000://车龄
                    TwoInfo twoInfo2 = (TwoInfo) data.getSerializableExtra("info");
                    if (twoInfo2 != null) {
                        carYear.setText(formatValue("year", twoInfo2.getAttach()));
                    }
                    break;
                default:
                    break;
            }
            refreshCarCount();
        }
    }

    /**
     * 从当前选择中获取对应的参数值
     */
    private String getParamValue(String type) {
        // Mileage, year and price values are parsed from the labels, so whatever a label shows is
        // what gets sent; an unrecognised type yields an empty string.
        String value = "";
        if (type.equalsIgnoreCase("carSource")) {
            // selectedSource is null before handleSources runs and after resetFilters, so a 不限
            // entry with empty codes is created on demand.
            if (selectedSource == null) {
                selectedSource = new TwoInfo();
                selectedSource.setMain("不限");
                selectedSource.setAttach("");
            }
            value = selectedSource.getAttach();
        } else if (type.equalsIgnoreCase("mile")) {
            String mile = carMile.getText().toString();
            value = parseValue("mile", mile);
        } else if (type.equalsIgnoreCase("year")) {
            String year = carYear.getText().toString();
            value = parseValue("year", year);
        } else if (type.equalsIgnoreCase("price")) {
            String price = carPrice.getText().toString();
            value = StringUtils.toValue("price", price);
        }
        return value;
    }

    /**
     * Copies a saved condition map into fields and widgets. Car ids and names, level, color,
     * platform codes and title go into fields; updateCarName then runs, so a carName label can be
     * replaced by the name the ids point to, or by the no-brand text when brand is 0.
     */
    private void fillFromParams(HashMap<String, String> filterMap) {
        String carName = filterMap.get("carName");
        if (StringUtils.isNotEmpty(carName)) {
            advCar.setText(carName);
        }
        brandId = StringUtils.toInt((Object) filterMap.get("brand"));
        seriesId = StringUtils.toInt((Object) filterMap.get("series"));
        modelId = StringUtils.toInt((Object) filterMap.get("model"));
        brandName = filterMap.get("brandName");
        seriesName = filterMap.get("series_name");
        modelName = filterMap.get("modelName");
        searchTitle = filterMap.get("search_title");
        carLevel = filterMap.get("level");
        carSourceCodes = filterMap.get("carSource");
        carColor = filterMap.get("color");
        updateCarName();

        // Filter rows only receive stored values here; each SelectListView picks them up the next
        // time its row is bound, which loadData triggers with notifyDataSetChanged.
        String engine = filterMap.get("engine");
        if (!StringUtils.isEmpty(engine)) {
            FilterItem engineItem = filters.get("engine");
            if (engineItem != null) {
                engineItem.setSelectedValues(engine);
            }
        }
        String sellerType = filterMap.get("sellerType");
        if (!StringUtils.isEmpty(sellerType)) {
            FilterItem sellerItem = filters.get("sellerType");
            if (sellerItem != null) {
                sellerItem.setSelectedValues(sellerType);
            }
        }
        String gear = filterMap.get("gear");
        if (StringUtils.isNotEmpty(gear)) {
            FilterItem gearItem = filters.get("gear");
            if (gearItem != null) {
                gearItem.setSelectedValues(gear);
            }
        }
        String driveType = filterMap.get("driveType");
        if (!StringUtils.isEmpty(driveType)) {
            FilterItem driveItem = filters.get("driveType");
            if (driveItem != null) {
                driveItem.setSelectedValues(driveType);
            }
        }
        String makerType = filterMap.get("makerType");
        // A makerType of 0 is treated as no origin and left unselected.
        if (StringUtils.isNotEmpty(makerType) && !makerType.equals("0")) {
            FilterItem makeItem = filters.get("makerType");
            if (makeItem != null) {
                makeItem.setSelectedValues(makerType);
            }
        }
        // A range value sets both thumbs; a single number sets only the lower one, with the upper
        // at mileMax. The label is formatted from the same string. Example: 2-6 sets thumbs 2 and
        // 6 with label 2-6万公里; 3 sets thumbs 3 and 12 with label 3万公里以上.
        String mile = filterMap.get("mile");
        if (StringUtils.isNotEmpty(mile) && !mile.equals("0")) {
            if (mile.contains("-")) {
                String[] mileno = mile.split("-");
                // These locals shadow the fields of the same name, which is why the single-value
                // branch writes this.mileMax.
                int mileMin = CityCodeUtil.parseInt(mileno[0]);
                int mileMax = CityCodeUtil.parseInt(mileno[1]);
                rangeMile.setValue(mileMin, mileMax);
            } else {
                int mileMin = CityCodeUtil.parseInt(mile);
                rangeMile.setValue(mileMin, this.mileMax);
            }
            carMile.setText(formatValue("mile", mile));
            carMile.setTextColor(getResources().getColor(R.color.yellow_ff6600));
        }

        String year = filterMap.get("year");
        if (StringUtils.isNotEmpty(year) && !year.equals("0")) {
            if (year.contains("-")) {
                String[] yearno = year.split("-");
                int yearMin = CityCodeUtil.parseInt(yearno[0]);
                int yearMax = CityCodeUtil.parseInt(yearno[1]);
                rangeYear.setValue(yearMin, yearMax);
            } else {
                int yearMin = CityCodeUtil.parseInt(year);
                rangeYear.setValue(yearMin, this.yearMax);
            }
            carYear.setText(formatValue("year", year));
            carYear.setTextColor(getResources().getColor(R.color.yellow_ff6600));
        }

        // A price of 0 counts as no limit and keeps the default label.
        String price = filterMap.get("price");
        if (StringUtils.isNotEmpty(price) && !price.equals("0")) {
            carPrice.setText(StringUtils.toDisplayText("price", price));
        }

        String liter = filterMap.get("liter");
        if (liter != null && !liter.equals("0")) {
            FilterItem literItem = filters.get("liter");
            literItem.setSelectedValues(liter);
        }

        String ds = filterMap.get("ds");
        if (ds != null && !ds.equals("")) {
            FilterItem dsItem = filters.get("ds");
            dsItem.setSelectedValues(ds);
        }

        String fuelType = filterMap.get("fuel_type");
        if (fuelType != null && !fuelType.equals("")) {
            FilterItem fuelItem = filters.get("fuel_type");
            if (fuelItem != null) {
                fuelItem.setSelectedValues(fuelType);
            }
        }
        String seatNumber = filterMap.get("seatNumber");
        if (StringUtils.isNotEmpty(seatNumber)) {
            FilterItem seatNumberItem = filters.get("seatNumber");
            if (seatNumberItem != null) {
                seatNumberItem.setSelectedValues(seatNumber);
            }
        }
    }

    /**
     * Series levels use ApiClient.loadArray while colors and sources use getArray; all three send
     * empty parameter maps and are combined in loadData.
     */
    private rx.Observable<com.google.gson.JsonArray> fetchSeriesLevels() {
        HashMap<String, String> params = new HashMap<>();
        String url = "util/series/all_series_level";
        return ApiClient.loadArray(true, ApiClient.BASE_URL, url, params);
    }

    private rx.Observable<com.google.gson.JsonArray> fetchColors() {
        HashMap<String, String> params = new HashMap<>();
        String url = "util/car/car_color";
        return ApiClient.getArray(true, ApiClient.BASE_URL, url, params);
    }

    private rx.Observable<com.google.gson.JsonArray> fetchSources() {
        HashMap<String, String> params = new HashMap<>();
        String url = "util/car/car_source";
        return ApiClient.getArray(true, ApiClient.BASE_URL, url, params);
    }

    /**
     * Each object supplies name as the label and id as the value; a 不限 entry with an empty value
     * is put first, and the raw array is saved under the request path.
     */
    private void handleSeriesLevels(com.google.gson.JsonArray seriesLevels) {
        levelList.clear();
        for (int i = 0; i < seriesLevels.size(); i++) {
            TwoInfo ti = new TwoInfo();
            com.google.gson.JsonObject o = seriesLevels.get(i).getAsJsonObject();
            ti.setMain(o.get("name").getAsString());
            ti.setAttach(o.get("id").getAsString());
            levelList.add(ti);
        }
        levelList.add(0, new TwoInfo("不限", ""));
        ApiClient.saveCache("util/series/all_series_level", seriesLevels);
    }

    /**
     * Colors arrive as plain strings and carry only a name, which is why the color row is sent and
     * restored by names rather than values; 不限 is put first with a null value.
     */
    private void handleColors(com.google.gson.JsonArray colors) {
        colorList.clear();
        for (int i = 0; i < colors.size(); i++) {
            TwoInfo ti = new TwoInfo();
            ti.setMain(colors.get(i).getAsString());
            colorList.add(ti);
        }
        colorList.add(0, new TwoInfo("不限", null));
        ApiClient.saveCache("util/car/car_color", colors);
    }

    /**
     * Rebuilds sourceList from source_name and car_source, checks entries whose code appears in
     * carSourceCodes, and puts 不限 first, checked only when no codes were restored. Example with
     * codes a,c and platforms A(a), B(b), C(c): A and C are checked, 不限 is not, and selectedSource
     * becomes main A,C with attach a,c.
     */
    private void handleSources(com.google.gson.JsonArray sources) {
        sourceList.clear();
        for (int i = 0; i < sources.size(); i++) {
            TwoInfo info = new TwoInfo();
            com.google.gson.JsonObject source = sources.get(i).getAsJsonObject();
            info.setMain(source.get("source_name").getAsString());
            info.setAttach(source.get("car_source").getAsString());
            info.setOther("no_check");
            sourceList.add(info);
        }

        TwoInfo is_checked = new TwoInfo();
        is_checked.setMain("不限");
        is_checked.setAttach("");
        if (StringUtils.isNotEmpty(carSourceCodes)) {
            String[] split = carSourceCodes.split(",");
            is_checked.setOther("no_check");
            for (TwoInfo info : sourceList) {
                info.setOther("no_check");
                for (String s : split) {
                    if (info.getAttach().equals(s)) {
                        info.setOther("check");
                    }
                }
            }
        } else {
            is_checked.setOther("check");
            for (TwoInfo info : sourceList) {
                info.setOther("no_check");
            }
        }
        // Added after the first marking loop, so that loop never changes the check state of 不限.
        sourceList.add(0, is_checked);

        StringBuilder sourceAttachbBuilder = new StringBuilder("");
        if (StringUtils.isNotEmpty(carSourceCodes)) {
            String[] codes = carSourceCodes.split(",");
            for (TwoInfo si : sourceList) {
                int j = 0;
                for (; j < codes.length; j++) {
                    if (si.getAttach().equals(codes[j])) {
                        sourceAttachbBuilder.append(si.getMain()).append(",");
                    }
                }
            }
            if (sourceAttachbBuilder.length() > 0) {
                sourceAttachbBuilder.deleteCharAt(sourceAttachbBuilder.length() - 1);
            }
        } else {
            // With no restored codes the selection is 不限, and the codes field becomes an empty
            // string rather than staying null.
            carSourceCodes = "";
            sourceAttachbBuilder.append("不限");
        }
        selectedSource = new TwoInfo();
        selectedSource.setMain(sourceAttachbBuilder.toString());
        // attach keeps the restored code string exactly as given, while main lists the matching
        // names in sourceList order.
        selectedSource.setAttach(carSourceCodes);
        ApiClient.saveCache("util/car/car_source", sources);
    }

    /**
     * Joins the names and codes of every checked entry with commas. When the only checked entry is
     * 不限, or one named 不限平台, the codes are emptied so requests carry no platform filter; with
     * nothing checked both parts are empty.
     */
    final TwoInfo buildCheckedSource() {
        TwoInfo info = new TwoInfo();
        StringBuilder mainB = new StringBuilder();
        StringBuilder attachB = new StringBuilder();
        for (TwoInfo it : sourceList) {
            if ("check".equals(it.getOther())) {
                mainB.append(it.getMain()).append(",");
                attachB.append(it.getAttach()).append(",");
            }
        }
        if (mainB.length() > 0) {
            mainB.deleteCharAt(mainB.length() - 1);
            attachB.deleteCharAt(attachB.length() - 1);
        }
        String main = mainB.toString();
        if ("不限".equals(main) || "不限平台".equals(main)) {//判断是不限
            attachB = new StringBuilder();
        }
        info.setMain(mainB.toString());
        info.setAttach(attachB.toString());
        return info;
    }

    /**
     * Shows every platform, swaps the toggle text and arrow, and reports the expansion for types
     * 1, 2 and 3 with an entry-point label.
     */
    public void expandSources() {
        visibleSources.clear();
        visibleSources.addAll(sourceList);
        sourceAdapter.notifyDataSetChanged();
        carSource.setText("收起");
        ivArrow.setBackgroundResource(R.drawable.icon_up_shaixuan);
        expanded = false;
        switch (activityType) {
            case 1:
            case 3:
                MobclickAgent.onEvent(this, "filter_source_platform_ expand");
                Analytics.getInstance().trackSourceExpand("高级筛选");
                break;
            case 2:
                MobclickAgent.onEvent(this, "subscription_source_platform_ expand");
                Analytics.getInstance().trackSourceExpand("订阅");
                break;
            default:
                break;
        }
    }

    /**
     * Shows the first collapsedCount entries, or all of them when there are fewer; with 不限 at
     * index 0 that is 不限 plus five platforms.
     */
    public void collapseSources() {
        visibleSources.clear();
        // Taking the smaller count keeps subList within bounds when fewer platforms were loaded.
        int count = collapsedCount > sourceList.size() ? sourceList.size() : collapsedCount;
        visibleSources.addAll(sourceList.subList(0, count));
        sourceAdapter.notifyDataSetChanged();
        carSource.setText("更多");
        ivArrow.setBackgroundResource(R.drawable.icon_down_shaixuan);
        expanded = true;
    }

    /**
     * Returns the conditions to the caller. City and province ids come from the city label through
     * Data.getCityAndProvId; mileage, year, price and platforms go through getParamValue; the car
     * goes either as ids and names or as searchTitle. Color is returned by names, every other row
     * by values, and empty rows are left out.
     */
    private void finishWithResult() {
        String cityName = advCity.getText().toString();
        // Type 1 also saves the chosen city name under the CarFragmentCity key.
        if (activityType == 1)
            CityLocator.saveCity("CarFragmentCity", cityName);
        Intent data = new Intent();
        TwoInfo city = Data.getCityAndProvId(cityName);

        if (activityType == 4)
            data.putExtra("cityName", cityName);
        data.putExtra("city", city.getAttach());
        data.putExtra("prov", city.getMain());
        data.putExtra("carSource", getParamValue("carSource"));
        data.putExtra("mile", getParamValue("mile"));
        data.putExtra("year", getParamValue("year"));
        data.putExtra("price", getParamValue("price"));

        if (StringUtils.isEmpty(searchTitle)) {
            data.putExtra("carName", getCarName());
            data.putExtra("model", "" + modelId);
            data.putExtra("brand", "" + brandId);
            data.putExtra("series", "" + seriesId);
            data.putExtra("brandName", brandName);
            data.putExtra("series_name", seriesName);
            data.putExtra("modelName", modelName);
        } else {
            data.putExtra("search_title", searchTitle);
        }

        for (Map.Entry<String, FilterItem> filterEntry : filters.entrySet()) {
            FilterItem value = filterEntry.getValue();
            // The switch on type keeps color on names because handleColors gives color options no
            // values.
            switch (value.getType()) {
                case "color":
                    String colors = value.getSelectedNames();
                    if (StringUtils.isNotEmpty(colors)) {
                        data.putExtra(value.getType(), colors);
                    }
                    break;
                default:
                    String values = value.getSelectedValues();
                    if (StringUtils.isNotEmpty(values))
                        data.putExtra(value.getType(), values);
                    break;
            }
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * An empty car label is returned as 不限品牌.
     */
    private String getCarName() {
        if (advCar.getText() == null || advCar.getText().length() == 0) {
            return "不限品牌";
        } else {
            return advCar.getText().toString();
        }
    }

    /**
     * Restores conditions according to activityType, then fetches colors, levels and platforms
     * together. isReset is true only from the reset button: types 1 and 3 then skip restoring
     * saved conditions, and the subscriber clears the level, color and platform selections instead
     * of applying restored ones.
     */
    private void loadData(boolean isReset) {
        netHintView.showLoading();
        if (activityType == 2) {
            try {
                // Type 2 restores from the carMap extra; the city label falls back to 全国 when
                // CityLocator finds no subscription city, and restoreCity may then replace it from
                // the map's ids.
                HashMap<String, String> carMap = (HashMap) getIntent().getSerializableExtra("carMap");
                String subCity = CityLocator.getSubscriptionCity(carMap);
                if (StringUtils.isEmpty(subCity)) {
                    advCity.setText("全国");
                }
                if (carMap != null) {
                    restoreCity(carMap);
                    fillFromParams(carMap);
                }
            } catch (Exception e) {

            }
        } else if (activityType == 1) {
            String cityName = CityLocator.getCarCity();
            advCity.setText(cityName);
            if (!isReset) {
                // Type 1 restores from the map saved under NewCarSearchMap, using an empty map
                // when none exists, so fillFromParams still runs and still sets the car label.
                HashMap<String, String> carMap = (HashMap) CityLocator.loadMap("NewCarSearchMap");
                if (carMap == null) {
                    carMap = new HashMap<String, String>();
                }
                fillFromParams(carMap);

            }
        } else if (activityType == 3) {
            try {
                HashMap<String, String> carMap = (HashMap) getIntent().getSerializableExtra("carMap");
                if (carMap != null) {
                    restoreCity(carMap);
                    if (!isReset) {
                        fillFromParams(carMap);
                    }
                }
            } catch (Exception e) {

            }
        } else if (activityType == 4) {
            String cityName = CityLocator.load(this, "HomeLeftTopCityName", "全国");
            advCity.setText(cityName);
        }

        // zip waits for all three responses. The combining function fills the lists upstream of
        // observeOn, so when the main-thread subscriber runs, levelList, colorList and sourceList
        // are ready. A failure in any request goes to the error handler, which hides the hint view
        // and shows a toast.
        rx.Observable.zip(fetchColors(), fetchSeriesLevels(), fetchSources(), new Func3<com.google.gson.JsonArray, com.google.gson.JsonArray, com.google.gson.JsonArray, Object>() {
            @Override
            public Object call(com.google.gson.JsonArray colors, com.google.gson.JsonArray levels, com.google.gson.JsonArray sources) {
                handleColors(colors);
                handleSeriesLevels(levels);
                handleSources(sources);
                return null;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
            netHintView.setVisibility(View.GONE);
            FilterItem levelItem = filters.get("level");
            if (levelItem != null) {
                // The restored level is matched by value and the color by name, mirroring how each
                // option list was built.
                levelItem.setList(levelList);
                if (isReset) {
                    levelItem.setSelectedValues(null);
                } else {
                    levelItem.setSelectedValues(carLevel);
                }
            }
            FilterItem colorItem = filters.get("color");
            if (colorItem != null) {
                colorItem.setList(colorList);
                if (isReset) {
                    colorItem.setSelectedNames(null);
                } else if (StringUtils.isNotEmpty(carColor)) {
                    colorItem.setSelectedNames(carColor);
                }
            }
            if (!isReset) {
                // Starts expanded when a checked platform sits beyond the first collapsedCount
                // entries, so the selection is visible. Example with 不限 and eight platforms: a
                // check at index 7 sets expanded to false and all nine entries are shown.
                if (sourceList.size() > collapsedCount) {
                    llUpDown.setVisibility(View.VISIBLE);
                    // 折叠区域内有选中的平台时默认展开
                    for (int i = collapsedCount; i < sourceList.size(); i++) {
                        if ("check".equals(sourceList.get(i).getOther())) {
                            expanded = false;
                            break;
                        }
                        expanded = true;
                    }
                    // The grid only shows the toggle when there are more entries than
                    // collapsedCount; otherwise everything is shown directly.
                    if (!expanded) {
                        visibleSources.addAll(sourceList);
                        carSource.setText("收起");
                        ivArrow.setBackgroundResource(R.drawable.icon_up_shaixuan);
                    } else {
                        int count = collapsedCount > sourceList.size() ? sourceList.size() : collapsedCount;
                        visibleSources.addAll(sourceList.subList(0, count));
                        carSource.setText("更多");
                        ivArrow.setBackgroundResource(R.drawable.icon_down_shaixuan);
                    }
                } else {
                    visibleSources.addAll(sourceList);
                }
                sourceAdapter.notifyDataSetChanged();
            } else {
                // Reset path: only the 不限 entry stays checked, and the grid collapses.
                for (TwoInfo info : sourceList) {
                    if (info.getMain().equals("不限")) {
                        info.setOther("check");
                        continue;
                    }
                    info.setOther("no_check");
                }
                collapseSources();
            }
            // Rebinding the filter rows applies the lists and selections stored on the
            // FilterItems; the count request then reflects the restored or reset state.
            recyclerView.getAdapter().notifyDataSetChanged();
            refreshCarCount();
        }, throwable -> {
            netHintView.setVisibility(View.GONE);
            throwable.printStackTrace();
            showToast(getResources().getString(R.string.network_loading_fail));
        });
    }

    /**
     * Chooses the city label from the map: a non-zero city id with a known name wins; otherwise a
     * non-zero province id with a known province name; otherwise a province id of 0 sets 全国. If
     * none applies, or parsing fails, the label keeps its previous text.
     */
    private void restoreCity(HashMap<String, String> filterValues) {
        try {
            String cityId = filterValues.get("city");
            boolean flag = true;
            String provinceId = filterValues.get("prov");
            if (!StringUtils.isEmpty(cityId) && !cityId.equalsIgnoreCase("0")) {
                String cityName = Data.getCityName(Integer.parseInt(cityId));
                if (!StringUtils.isEmpty(cityName)) {
                    advCity.setText(cityName);
                    flag = false;
                } else {
                    flag = true;
                }
            }

            if (flag) {
                if (!StringUtils.isEmpty(provinceId) && !provinceId.equalsIgnoreCase("0")) {
                    ProvinceInfo provinceInfo = Data.getProvince(Integer.parseInt(provinceId));
                    if (provinceInfo != null) {
                        String provCityName = provinceInfo.getProvinceName();
                        if (!StringUtils.isEmpty(provCityName)) {
                            advCity.setText(provCityName);
                        }
                    }
                }
            }
            if (flag) {
                if (!StringUtils.isEmpty(provinceId) && provinceId.equalsIgnoreCase("0")) {
                    advCity.setText("全国");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Records analytics by entry point, sends the conditions to subscribe_authorized/add, and
     * reacts to the status, error and first_sub fields of the response.
     */
    private void submitSubscription() {
        netHintView.showLoading();
        if (title.getText().toString().equals("高级筛选")) {
            if (StringUtils.isNotEmpty(seriesName))
                Analytics.getInstance().trackSubscribeSeries("高级筛选", seriesName);
        }

        if ("mineInto".equals(getIntent().getStringExtra("intoBookFlag"))) {//个人中心
            if (StringUtils.isNotEmpty(seriesName))
                Analytics.getInstance().trackSubscribeSeries("个人中心-新增订阅", seriesName);
        }

        if ("carInto".equals(getIntent().getStringExtra("intoBookFlag"))) {//淘车
            if (StringUtils.isNotEmpty(seriesName))
                Analytics.getInstance().trackSubscribeSeries("淘车页-订阅", seriesName);
        }

        // Parameters match refreshCarCount, except that the fuel_type row is sent under the key
        // fuelType and no search_title is sent.
        HashMap<String, String> params = new HashMap<String, String>();
        TwoInfo cityInfo = Data.getCityAndProvId(advCity.getText().toString());
        params.put("prov", cityInfo.getMain());
        params.put("city", cityInfo.getAttach());
        params.put("brand", String.valueOf(brandId));
        params.put("series", String.valueOf(seriesId));
        params.put("model", String.valueOf(modelId));

        params.put("year", getParamValue("year"));
        params.put("price", getParamValue("price"));
        params.put("mile", getParamValue("mile"));
        params.put("carSource", getParamValue("carSource"));
        // Empty rows are left out of the request, so only rows with a selection reach the server.
        for (Map.Entry<String, FilterItem> filterEntry : filters.entrySet()) {
            FilterItem value = filterEntry.getValue();
            switch (value.getType()) {
                case "color":
                    String colors = value.getSelectedNames();
                    if (StringUtils.isNotEmpty(colors)) {
                        params.put(value.getType(), colors);
                    } else {
                        params.remove(value.getType());
                    }
                    break;
                case "fuel_type":
                    String oilTypes = value.getSelectedValues();
                    if (StringUtils.isNotEmpty(oilTypes)) {
                        params.put("fuelType", oilTypes);
                    } else {
                        params.remove("fuelType");
                    }
                    break;
                default:
                    String defaultValue = value.getSelectedValues();
                    if (StringUtils.isNotEmpty(defaultValue)) {
                        params.put(value.getType(), defaultValue);
                    } else {
                        params.remove(value.getType());
                    }
                    break;
            }
        }

        ApiClient.getObject(true, ApiClient.BASE_URL, "subscribe_authorized/add", params).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(response -> {
            netHintView.setVisibility(View.GONE);
            boolean status = false;
            String error = "";
            if (response.has("status")) {
                status = response.get("status").getAsBoolean();
            }
            if (response.has("error")) {
                error = response.get("error").getAsString();
            }
            // first_sub counts as false when the response lacks it.
            boolean firstSub = response.has("first_sub") ? response.get("first_sub").getAsBoolean() : false;
            if (status) {
                TwoInfo source = selectedSource;
                String sourceName = source != null ? source.getMain() : "不限平台";
                Analytics analytics = Analytics.getInstance();
                // Analytics reads the visible labels and row names; a row missing from filters is
                // reported as 不限.
                String city = advCity.getText().toString();
                String car = advCar.getText().toString();
                FilterItem levelItem = filters.get("level");
                String level = levelItem != null ? levelItem.getSelectedNames() : "不限";
                String price = carPrice.getText().toString();
                String mile = carMile.getText().toString();
                String year = carYear.getText().toString();
                FilterItem colorItem = filters.get("color");
                String color = colorItem != null ? colorItem.getSelectedNames() : "不限";
                FilterItem makerItem = filters.get("makerType");
                String makerType = makerItem != null ? makerItem.getSelectedNames() : "不限";
                FilterItem sellerItem = filters.get("sellerType");
                String sellerType = sellerItem != null ? sellerItem.getSelectedNames() : "不限";
                FilterItem gearItem = filters.get("gear");
                String gear = gearItem != null ? gearItem.getSelectedNames() : "不限";
                FilterItem fuelItem = filters.get("fuel_type");
                String fuelType = fuelItem != null ? fuelItem.getSelectedNames() : "不限";
                FilterItem engineItem = filters.get("engine");
                String engine = engineItem != null ? engineItem.getSelectedNames() : "不限";
                FilterItem literItem = filters.get("liter");
                String liter = literItem != null ? literItem.getSelectedNames() : "不限";
                FilterItem dsItem = filters.get("ds");
                String ds = dsItem != null ? dsItem.getSelectedNames() : "不限";
                FilterItem seatItem = filters.get("seatNumber");
                analytics.trackSubscribe(city, car, level, price, mile, year, color, makerType, sourceName, sellerType,
                        gear, fuelType, engine, liter, ds, seatItem != null ? seatItem.getSelectedNames() : "不限");
                // On a first subscription a dialog explains where subscriptions are listed, and
                // finishSubscription waits until it is dismissed.
                if (firstSub) {
                    Dialog dialog = new DialogBuilder(this)
                            .setMessage("订阅成功，您可以在“我的-我的订阅”中查看您的订阅车源。")
                            .setTitle("订阅成功").singleButton().setButtonText("我知道了").build();
                    dialog.setOnDismissListener(dialogInterface -> finishSubscription());
                    dialog.show();
                } else {
                    finishSubscription();
                }
            } else {
                // A false or missing status shows the server's error text, which is empty when
                // none was sent.
                showToast(error);
            }
        }, throwable -> {
            netHintView.setVisibility(View.GONE);
            showToast(getResources().getString(R.string.network_loading_fail));
        });
    }

    /**
     * Type 2 returns RESULT_OK (-1) and closes; types 1, 3 and 4 stay open and only show a success
     * toast.
     */
    final void finishSubscription() {
        netHintView.setVisibility(View.GONE);
        if (activityType == 2) {
            setResult(-1);
            finish();
        } else if (activityType == 4
                || activityType == 1
                || activityType == 3) {

            showToast("订阅成功，车源更新将在第一时间内通知您");
        }
    }

    /**
     * Type 2 never asks for a count, since it shows text_submit instead of the count button.
     */
    final void refreshCarCount() {
        if (activityType == 2) return;
        // Cancelling the previous request keeps a slower, older response from overwriting the
        // button after a newer one.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        Map<String, String> params = new HashMap<>();
        TwoInfo cityAndProvId = Data.getCityAndProvId(advCity.getText().toString());
        params.put("city", cityAndProvId.getAttach() + "");
        params.put("prov", cityAndProvId.getMain() + "");
        params.put("carSource", getParamValue("carSource"));
        params.put("mile", getParamValue("mile"));
        params.put("year", getParamValue("year"));
        params.put("price", getParamValue("price"));
        if (StringUtils.isEmpty(searchTitle)) {
            params.put("model", modelId + "");
            params.put("brand", brandId + "");
            params.put("series", seriesId + "");
        } else {
            params.put("search_title", searchTitle);
        }
        // Rows are added the same way as in finishWithResult: color by names, the rest by values,
        // empty rows left out.
        for (Map.Entry<String, FilterItem> filterEntry : filters.entrySet()) {
            FilterItem value = filterEntry.getValue();
            switch (value.getType()) {
                case "color":
                    String colors = value.getSelectedNames();
                    if (StringUtils.isNotEmpty(colors)) {
                        params.put(value.getType(), colors);
                    } else {
                        params.remove(value.getType());
                    }
                    break;
                default:
                    String defaultValue = value.getSelectedValues();
                    if (StringUtils.isNotEmpty(defaultValue)) {
                        params.put(value.getType(), defaultValue);
                    } else {
                        params.remove(value.getType());
                    }
                    break;
            }
        }
        // When the array has several elements, the last count and the last type seen win. local
        // shows, for example, 查看12条车源 in larger text; near with a non-zero count shows the nearby
        // wording; otherwise a count of 0 greys out and disables the button. Any other combination
        // leaves the button as it was.
        subscription = ApiClient.getArray(true, ApiClient.BASE_URL, "util/car/mixed_car_count", params).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
            String type = "";
            String count = "";
            for (int i = 0; i < result.size(); i++) {
                com.google.gson.JsonObject item = result.get(i).getAsJsonObject();
                if (item.has("count")) {
                    count = item.get("count").getAsString();
                }
                if (item.has("type")) {
                    type = item.get("type").getAsString();
                }
            }
            if ("local".equals(type)) {
                tvYes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0F);
                tvYes.setBackgroundResource(R.color.orange);
                tvYes.setText("查看" + count + "条车源");
                tvYes.setClickable(true);
            } else if ("near".equals(type) && !count.equalsIgnoreCase("0")) {
                tvYes.setBackgroundResource(R.color.orange);
                tvYes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
                tvYes.setText("查看周边" + count + "条车源");
                tvYes.setClickable(true);
            } else if ("0".equals(count)) {
                tvYes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0F);
                tvYes.setBackgroundResource(R.color.text4);
                tvYes.setText("暂无符合条件的车辆");
                tvYes.setClickable(false);
            }
        }, throwable -> {
            throwable.printStackTrace();
            showToast(getResources().getString(R.string.network_loading_fail));
        });
    }

    /**
     * Clears every condition back to its default label and field value; platform check marks are
     * reset afterwards by loadData(true), which the reset button runs next.
     */
    private void resetFilters() {
        advCity.setText(CityLocator.getCarCity());
        // A null selectedSource makes getParamValue send empty platform codes until the grid is
        // tapped again.
        selectedSource = null;

        advCar.setText(getResources().getString(R.string.no_brand_limit));

        carPrice.setText(getResources().getString(R.string.no_limit));

        carMile.setText(getResources().getString(R.string.no_limit));
        carMile.setTextColor(getResources().getColor(R.color.gray_666666));
        rangeMile.setValue(mileMin, mileMax);

        carYear.setText(getResources().getString(R.string.no_limit));
        carYear.setTextColor(getResources().getColor(R.color.gray_666666));
        rangeYear.setValue(mileMin, mileMax);
        //重置filters
        for (Map.Entry<String, FilterItem> it : filters.entrySet()) {
            it.getValue().setSelectedValues(null);
            it.getValue().setSelectedNames(null);
        }
        recyclerView.getAdapter().notifyDataSetChanged();

        // Emptying the parked level and color values keeps them from being reapplied to the rows.
        carLevel = "";

        carColor = "";

        brandId = 0;
        seriesId = 0;
        modelId = 0;
        brandName = "";
        seriesName = "";
        modelName = "";
        //平台
        carSourceCodes = "";
        // Clearing the title makes requests send brand, series and model ids again, all 0 after
        // this reset.
        searchTitle = null;

    }

    /**
     * Shows the most specific name backed by a non-zero id: the model when both its id and name
     * exist, else the series name, else the brand name. With brand 0 it shows the no-brand text;
     * with non-zero ids but empty names the label is left unchanged.
     */
    private void updateCarName() {
        if (brandId != 0) {
            if (seriesId != 0) {
                if (modelId != 0 && StringUtils.isNotEmpty(modelName)) {
                    advCar.setText(modelName);
                } else if (StringUtils.isNotEmpty(seriesName)) {
                    advCar.setText(seriesName);
                }
            } else if (StringUtils.isNotEmpty(brandName)) {
                advCar.setText(brandName);
            }
        } else {
            advCar.setText(getResources().getString(R.string.no_brand_limit));
        }
    }
}
