/*
 * Collects a car-buying request from a form and posts it to the server as a booking. onCreate
 * seeds the brand, series and city from the launching intent and the home-screen city, then starts
 * a banner request. Each form row opens a picker with startActivityForResult, and onActivityResult
 * uses the request code to write the reply back into that row's TextView or into the id and name
 * fields. On submit, isSelectionValid must pass before submitBooking reads those views and fields
 * into a string map, adds a key:value summary from buildBuyCondition, and posts it. The server's
 * reply is handled on the main thread.
 */
package com.caltevio.activity;

import android.content.Intent;
import androidx.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltevio.activity.databinding.BookingCarBinding;
import com.caltevio.application.AppSession;
import com.caltevio.data.Data;
import com.caltevio.data.DataLoader;
import com.caltevio.data.ModelInfo;
import com.caltevio.data.TwoInfo;
import com.caltevio.network.ApiClient;
import com.caltevio.util.Analytics;
import com.caltevio.util.DialogBuilder;
import com.caltevio.util.ImageLoader;
import com.caltevio.util.StringUtils;
import com.caltevio.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class BookingCarActivity extends BaseActivity2 {

    /**
     * The bound views double as the form's state: submitBooking and buildBuyCondition read the
     * text each view displays, so a row's text must stay in the label form that the matching
     * picker result writes.
     */
    @BindView(R.id.bookCarHeader)
    ImageView bookCarHeader;

    @BindView(R.id.adv_car)
    TextView advCar;

    @BindView(R.id.adv_city)
    TextView advCity;

    @BindView(R.id.car_price)
    TextView carPrice;

    @BindView(R.id.car_year)
    TextView carYear;

    @BindView(R.id.car_level)
    TextView carLevel;

    @BindView(R.id.car_mile)
    TextView carMile;

    @BindView(R.id.car_color)
    TextView carColor;

    @BindView(R.id.car_out)
    TextView carOut;

    @BindView(R.id.car_speed)
    TextView carSpeed;

    @BindView(R.id.car_engine)
    TextView carEngine;

    @BindView(R.id.car_standard)
    TextView carStandard;

    @BindView(R.id.car_made)
    TextView carMade;

    @BindView(R.id.lin_city)
    LinearLayout linCity;

    @BindView(R.id.lin_car)
    LinearLayout linCar;

    @BindView(R.id.lin_car_price)
    LinearLayout linCarPrice;

    @BindView(R.id.lin_car_year)
    LinearLayout linCarYear;

    @BindView(R.id.lin_car_level)
    LinearLayout linCarLevel;

    @BindView(R.id.lin_car_mile)
    LinearLayout linCarMile;

    @BindView(R.id.lin_car_color)
    LinearLayout linCarColor;

    @BindView(R.id.lin_car_out)
    LinearLayout linCarOut;

    @BindView(R.id.lin_car_speed)
    LinearLayout linCarSpeed;

    @BindView(R.id.lin_car_engine)
    LinearLayout linCarEngine;

    @BindView(R.id.lin_car_standard)
    LinearLayout linCarStandard;

    @BindView(R.id.lin_car_made)
    LinearLayout linCarMade;

    /**
     * Hidden in onCreate when no help-buy tip is available; otherwise its content comes through
     * data binding.
     */
    @BindView(R.id.ll_tip)
    LinearLayout llTip;

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    @BindView(R.id.show_more)
    TextView showMore;

    @BindView(R.id.show_more_ll)
    LinearLayout showMoreLl;

    /**
     * The toggle in onClick treats any visibility other than GONE as expanded, so an INVISIBLE
     * container would be collapsed on the next tap.
     */
    @BindView(R.id.ll_more)
    LinearLayout llMore;

    @BindView(R.id.go_arraw)
    ImageView goArraw;

    @BindView(R.id.submit)
    TextView submit;


    /**
     * Null until a level is picked. Its main is shown in carLevel, its attach is sent as the level
     * parameter, and the object is passed back to the level picker as the current selection.
     */
    private TwoInfo levelInfo;


    /**
     * Stays 0 unless the car picker returns a concrete model; a no-limit pick resets it to 0,
     * which is posted as "0".
     */
    private int modelId;

    /**
     * Zero means unset. The value comes from the brand_id extra and is rewritten on every
     * car-picker result, where a returned -1 is folded into 0.
     */
    private int brandId;// 意向品牌
    private int seriesId;

    /**
     * A null name is posted as an empty string, not omitted.
     */
    private String brandName;// 意向品牌

    private String modelName;
    /**
     * Set only from the city_name extra. When present, it overrides the home-screen city in
     * updateSelectionLabels; later city picks change advCity only.
     */
    private String cityName;
    private String seriesName;



    /**
     * Stops at the first failed rule and shows why. The region must be non-empty. The brand and
     * the price cannot both be unset, where unset means empty or containing 不限. For example, price
     * "不限" with an empty brand fails with the dialog, while price "不限" with a brand set passes.
     */
    private boolean isSelectionValid() {
        if (TextUtils.isEmpty(advCity.getText())) {

            showToast("请选择地区");
            return false;
        }
        //意向品牌和期望价格必须选择一种
        if ((("".equals(carPrice.getText().toString()) || carPrice.getText().toString().contains("不限")) && ("".equals(advCar.getText().toString()) || advCar.getText().toString().contains("不限")))) {


            new DialogBuilder(this).setMessage("意向品牌和期望价格必须选择其中一项哦~").build().getDialog().show();
            return false;
        }

        return true;

    }

    private void submitBooking() {

        // Every value is a string; ids are concatenated with "", so an unset id is sent as "0".
        final Map<String,String> map = new HashMap<String,String>();
        map.put("brand",brandId+"");
        map.put("series",seriesId+"");
        map.put("model",modelId+"");
        map.put("brand_name",brandName==null?"":brandName);
        map.put("model_name",modelName==null?"":modelName);
        map.put("series_name",seriesName==null?"":seriesName);
        // Read once and used both for the province lookup and by the success callback's tracking
        // call, which captures this local.
        String city = advCity.getText().toString();
        // The lookup returns a pair: main is sent as prov and attach as city, while the displayed
        // name goes out as city_name.
        TwoInfo info = Data.getCityAndProvId(city);
        map.put("city_name",city);
        map.put("prov",info.getMain());
        map.put("city",info.getAttach());
        // Turns the displayed price label back into a server value through StringUtils.toValue,
        // using the same booking_price type that the price picker uses.
        map.put("price",StringUtils.toValue("booking_price",carPrice.getText().toString().trim())+"");
        map.put("from","android_booking");
        map.put("buy_condition",buildBuyCondition());
        map.put("device_token", AppSession.getDeviceToken());

        // Rows sent through putFieldParam are always present in the map, even if never picked.
        // Level is added only after a level pick, and color only when it is not 不限.
        putFieldParam(map,"year",carYear, "year");
        if(levelInfo!=null) {
            map.put("level", levelInfo.getAttach());
        }
        putFieldParam(map,"mile",carMile,"mile");

        if (!"不限".equals(StringUtils.textOf(carColor))){
            map.put("color", StringUtils.textOf(carColor));
        }
        putFieldParam(map,"liter",carOut, "liter");

        putFieldParam(map,"gear",carSpeed, "gear");

        putFieldParam(map,"ds",carStandard, "ds");

        putFieldParam(map,"engine",carEngine, "engine");

        putFieldParam(map,"makerType",carMade, "makerType");

        // Runs the request on the io scheduler and delivers callbacks on the main thread, so the
        // toast and dialog calls can touch the UI. On error only a generic network toast is shown,
        // and the form keeps its values for another try.
        ApiClient.post(false,ApiClient.BASE_URL, "api/lib/buy_car_authorized/add_booking", map)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())

                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showToast(getResources().getString(R.string.network_error));
                    }

                    @Override
                    public void onNext(Object o) {
                        onSubmitResponse((com.google.gson.JsonObject) o);
                    }

                    // The status flag picks the branch. On true, the server's msg is toasted and
                    // success is logged to both analytics channels. On false, the error text is
                    // read; the exact already-submitted message gets a dialog and a separate
                    // reject event, and any other error is toasted.
                    public void onSubmitResponse(com.google.gson.JsonObject joResult) {
                        if (joResult.get("status").getAsBoolean()) {
                            showToast(joResult.get("msg").getAsString());
                            Analytics.getInstance().trackBooking("提交成功", brandName, carPrice.getText().toString().trim(), city);
                            MobclickAgent.onEvent(BookingCarActivity.this, "submit_reserve_car_successful");
                        } else {
                            String errorStr = joResult.get("error").getAsString();
                            if ("该预约已经提交过了".equals(errorStr)) {
                                Analytics.getInstance().trackBooking("重复提交", "", "", "");
                                MobclickAgent.onEvent(BookingCarActivity.this, "submit_reserve_car_reject");
                                new DialogBuilder(BookingCarActivity.this).setMessage("该预约已经提交过了").setButtonText("我知道了").build().getDialog().show();
                            } else {
                                showToast(joResult.get("error").getAsString());
                            }

                        }
                    }
                });

    }

    /**
     * Converts the row's shown text into the server value for the given type. Every call passes
     * the same string for key and type.
     */
    private void putFieldParam(Map<String,String> map,String key, TextView target, String type) {
        map.put(key, StringUtils.toValue(type, StringUtils.textOf(target)));
    }

    /**
     * 选购条件，格式为 key:value;
     */
    private String buildBuyCondition() {
        final StringBuilder sb = new StringBuilder();
        // 意向品牌
        sb.append("意向品牌").append(":").append(StringUtils.textOf(advCar)).append(";");
        // 期望价格
        sb.append("期望价格").append(":").append(StringUtils.textOf(carPrice)).append(";");
        //所在地区
        sb.append("所在地区").append(":").append(StringUtils.textOf(advCity)).append(";");
        // Brand, price and region are always written, even when empty, so the string always starts
        // with those three entries. The nine extra rows follow in this fixed order and appear only
        // when their label is non-empty.
        normalFill(sb, linCarYear);
        normalFill(sb, linCarLevel);
        normalFill(sb, linCarMile);
        normalFill(sb, linCarColor);
        normalFill(sb, linCarOut);
        normalFill(sb, linCarSpeed);
        normalFill(sb, linCarEngine);
        normalFill(sb, linCarStandard);
        normalFill(sb, linCarMade);
        return sb.toString();
    }

    /**
     * Expects a row of exactly two TextViews, label then value; a row with any other child count
     * is skipped silently. For a label "X" and value "Y" this appends "X:Y;"; an empty value still
     * appends "X:;".
     */
    private void normalFill(final StringBuilder sb, LinearLayout targetLL) {

        if (targetLL.getChildCount() == 2) {
            // LLayout 拆分
            TextView tv1 = (TextView) targetLL.getChildAt(0);
            TextView tv2 = (TextView) targetLL.getChildAt(1);
            if (StringUtils.isNotEmpty(StringUtils.textOf(tv1))) {
                sb.append(tv1.getText().toString()).append(":").append(StringUtils.textOf(tv2)).append(";");
            }
        }
    }

    /**
     * All request codes in this class must stay distinct, because onActivityResult routes each
     * reply by its code alone.
     */
    private static final int CAR_LEVEL_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // The layout must be set before ButterKnife.bind, or the bound views would not exist yet.
        final BookingCarBinding binding = DataBindingUtil.setContentView(this,
                R.layout.activity_booking_car);

        initTitle("帮买服务", R.drawable.left_arrow, R.drawable.nav_phone_black);

        ButterKnife.bind(this);
        // The ids arrive as strings and are parsed; a missing or empty extra leaves the id at 0.
        String id = getIntent().getStringExtra("brand_id");
        if(StringUtils.isNotEmpty(id)) {
            brandId = Integer.parseInt(id);
        }
        id = getIntent().getStringExtra("series_id");
        if(StringUtils.isNotEmpty(id)) {
            seriesId = Integer.parseInt(id);
        }

        // The extra is read a second time for the assignment; an empty value leaves the field
        // null.
        String name = getIntent().getStringExtra("series_name");
        if(StringUtils.isNotEmpty(name)){
            seriesName = getIntent().getStringExtra("series_name");
        }
        name = getIntent().getStringExtra("brand_name");
        if(StringUtils.isNotEmpty(name)){
            brandName = getIntent().getStringExtra("brand_name");
        }
        name = getIntent().getStringExtra("city_name");
        if(StringUtils.isNotEmpty(name)){
            cityName = getIntent().getStringExtra("city_name");
        }
        // The tip is shown only when both the online info and its help-buy tip are present;
        // otherwise the whole tip row is hidden.
        if (DataLoader.getHomeOnlineInfo() != null && StringUtils.isNotEmpty(DataLoader.getHomeOnlineInfo().getHelp_buy_tip())) {
            binding.setHomeOnlineInfo(DataLoader.getHomeOnlineInfo());
        } else {
            llTip.setVisibility(View.GONE);
        }

        // Labels are filled synchronously; the banner then loads asynchronously and fills the
        // header image when it arrives.
        updateSelectionLabels();
        loadBookingBanner();

    }

    /**
     * Sends no parameters. A successful status loads data.image_url into the header, a false
     * status leaves the header unchanged, and a network error shows the generic toast.
     */
    private void loadBookingBanner() {
        final Map<String, String> map = new HashMap<String, String>();
        ApiClient.get(true,ApiClient.BASE_URL, "car/bookingBuyCarBanner", map)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                showToast(getResources().getString(R.string.network_error));
            }

            @Override
            public void onNext(Object o) {
                onBannerResponse((com.google.gson.JsonObject) o);
            }

            public void onBannerResponse(com.google.gson.JsonObject joResult) {
                if (joResult.get("status").getAsBoolean()) {
                    ImageLoader.load(joResult.getAsJsonObject("data").get("image_url").getAsString(), bookCarHeader);
                }
            }
        });
    }

    private void updateSelectionLabels() {

        // The home-screen city is applied unless it is empty or 全国, and the intent's city then
        // overrides it. For example, home "A" plus extra "B" shows "B"; home 全国 with no extra
        // leaves the region empty, so validation fails until one is picked.
        final String curHomeCityName = CityLocator.getHomeLeftTopCity();
        if (StringUtils.isNotEmpty(curHomeCityName) && !"全国".equals(curHomeCityName)) {
            advCity.setText(curHomeCityName);
        }
        if(StringUtils.isNotEmpty(cityName)){
            advCity.setText(cityName);
        }

        // Only the series name is shown at start; the brand name from the intent is kept for the
        // request but not displayed.
        if(StringUtils.isNotEmpty(seriesName)){
            advCar.setText(seriesName);
        }

    }

    /**
     * Replies for these codes are handled in onActivityResult, together with
     * CAR_LEVEL_REQUEST_CODE above.
     */
    private static final int CITY_REQUEST_CODE = 6000;

    private static final int YEAR_REQUEST_CODE = 19000;
    private static final int PRICE_REQUEST_CODE = 17000;
    private static final int MILE_REQUEST_CODE = 18000;
    private static final int COLOR_REQUEST_CODE = 20000;
    private static final int OUT_REQUEST_CODE = 10000;
    private static final int SPEED_REQUEST_CODE = 11000;
    private static final int ENGINE_REQUES_CODE = 12000;
    private static final int EMISSION_REQUEST_CODE = 13000;
    private static final int CRAFT_REQUEST_CODE = 15000;

    private static final int SERIAL_REQUEST_CODE = 5000;


    @OnClick({R.id.back, R.id.phone, R.id.lin_car_color, R.id.lin_car, R.id.lin_car_price, R.id.lin_city,
            R.id.lin_car_year, R.id.lin_car_level, R.id.lin_car_mile, R.id.lin_car_out, R.id.lin_car_speed,
            R.id.lin_car_engine, R.id.lin_car_standard, R.id.lin_car_made, R.id.show_more_ll, R.id.submit})
    @Override
    public void onClick(View v) {
        // Shared by most branches; the city and level branches build their own intents.
        Intent intent = null;
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
            case R.id.phone:
                ViewUtils.callPhone(this);
                break;
            case R.id.lin_car_color:

                // The current color text is passed as the preselection. The reply is a plain
                // string under "selected", not a TwoInfo like the other pickers return.
                intent = new Intent(this, MoreSelectActivity.class);
                intent.putExtra("title", "选择颜色");
                intent.putExtra("select", carColor.getText().toString());
                startActivityForResult(intent, COLOR_REQUEST_CODE);

                break;
            case R.id.submit:

                // Nothing is sent unless validation passes; the failed rule has already been
                // reported to the user.
                if (isSelectionValid()) {
                    submitBooking();
                }


                break;
            case R.id.lin_car:
                // The car picker allows a no-limit choice and is started at selection level 2; its
                // reply is handled in the SERIAL_REQUEST_CODE case.
                intent = new Intent(BookingCarActivity.this, CarSelectorActivity.class);
                intent.putExtra("enableNoLimit", true);
                intent.putExtra("category", "default");
                intent.putExtra("carSelectLevel", 2);
                startActivityForResult(intent, SERIAL_REQUEST_CODE);
                break;
            case R.id.lin_car_price:
                intent = createPickerIntent(carPrice, "booking_price", "选择价格");
                startActivityForResult(intent, PRICE_REQUEST_CODE);

                break;
            case R.id.lin_car_year:
                intent = createPickerIntent(carYear, "year", "选择年限");
                startActivityForResult(intent, YEAR_REQUEST_CODE);
                break;
            case R.id.lin_city:
                Intent intent2 = new Intent(this, GetAllCityActivity.class);
                intent2.putExtra("getAll", false);
                startActivityForResult(intent2, CITY_REQUEST_CODE);
                break;
            case R.id.lin_car_level:
                MobclickAgent.onEvent(this, "screen_carrank");
                // The previous levelInfo, possibly null, is passed so the picker can mark the
                // current level.
                Intent intent3 = new Intent(this, CarTypeActivity.class);
                intent3.putExtra("select", levelInfo);
                startActivityForResult(intent3, CAR_LEVEL_REQUEST_CODE);
                break;

            case R.id.lin_car_mile:
                intent = createPickerIntent(carMile, "mile", "选择里程");
                startActivityForResult(intent, MILE_REQUEST_CODE);
                break;
            case R.id.lin_car_out:
                intent = createPickerIntent(carOut, "liter", "选择排量");
                startActivityForResult(intent, OUT_REQUEST_CODE);
                break;
            case R.id.lin_car_speed:
                intent = createPickerIntent(carSpeed, "gear", "选择变速箱");
                startActivityForResult(intent, SPEED_REQUEST_CODE);

                break;
            case R.id.lin_car_engine:

                intent = createPickerIntent(carEngine, "engine", "选择发动机");
                startActivityForResult(intent, ENGINE_REQUES_CODE);
                break;
            case R.id.lin_car_standard:
                intent = createPickerIntent(carStandard, "ds", "选择排放标准");
                startActivityForResult(intent, EMISSION_REQUEST_CODE);
                break;
            case R.id.lin_car_made:
                intent = createPickerIntent(carMade, "makerType", "选择产地");
                startActivityForResult(intent, CRAFT_REQUEST_CODE);
                break;
            case R.id.show_more_ll:
                // Flips the extra-requirements section and swaps the label text and arrow icon to
                // match.
                if (llMore.getVisibility() == View.GONE) {
                    llMore.setVisibility(View.VISIBLE);
                    showMore.setText("收起更多");
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_up_helpme);
                    goArraw.setImageDrawable(drawable);
                } else {
                    llMore.setVisibility(View.GONE);
                    showMore.setText("更多要求");
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_down_helpme);
                    goArraw.setImageDrawable(drawable);
                }
                break;
        }
    }

    /**
     * Packs the row's current label as main and its converted value as attach, so the picker can
     * mark the current choice. applyPickerResult does the reverse, turning the returned attach
     * back into a label with the same type.
     */
    private Intent createPickerIntent(TextView selectionTV, String type, String title) {
        final String selectedMain = selectionTV.getText().toString();
        TwoInfo twoInfo = new TwoInfo();
        twoInfo.setMain(selectedMain);
        twoInfo.setAttach(StringUtils.toValue(type, selectedMain));
        Intent intent2 = new Intent(BookingCarActivity.this, BookCarContainsCustomItemActivity.class);
        intent2.putExtra("title", title);
        intent2.putExtra("type", type);
        intent2.putExtra("select", twoInfo);
        return intent2;
    }

    @Override
    protected void onActivityResult(int request_code, int result_code, Intent data) {
        // Cancelled returns are ignored, so every row keeps its previous selection.
        if (result_code == RESULT_OK) {
            switch (request_code) {
                case SERIAL_REQUEST_CODE:
                    // Ids and model name are cleared before the reply is read, so a no-limit pick
                    // cannot leave a model from an earlier choice in the request.
                    brandId = 0;
                    seriesId = 0;
                    modelId = 0;
                    modelName = null;
                    // A non-null noLimit extra means the user stopped above model level. Its text
                    // is shown as the brand label, and ids of -1 become 0 so the server receives
                    // "0".
                    String noLimitStr = data.getStringExtra("noLimit");
                    if (noLimitStr != null) {
                        advCar.setText(noLimitStr);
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
                        // Otherwise a concrete model was chosen: modelInfo supplies the displayed
                        // name and modelId, and brand and series ids are taken as returned.
                        ModelInfo chooseCarInfo = (ModelInfo) data.getSerializableExtra("modelInfo");
                        brandId = data.getIntExtra("brandId", 0);
                        seriesId = data.getIntExtra("seriesId", 0);
                        brandName = data.getStringExtra("brandName");
                        seriesName = data.getStringExtra("series_name");
                        modelName = chooseCarInfo.getName();
                        modelId = chooseCarInfo.getId();
                        advCar.setText(chooseCarInfo.getName());
                    }

                    break;

                case CITY_REQUEST_CODE:
                    // A null cityName leaves the previous region in place.
                    String cityname = data.getStringExtra("cityName");
                    if (cityname != null) {
                        advCity.setText(cityname);
                    }
                    break;
                case YEAR_REQUEST_CODE:
                    applyPickerResult(carYear, "year", data);
                    break;
                case CAR_LEVEL_REQUEST_CODE:
                    // levelInfo is replaced by whatever info extra comes back; the label is
                    // updated only when that value is non-null.
                    levelInfo = (TwoInfo) data.getSerializableExtra("info");
                    if (levelInfo != null) {
                        carLevel.setText(levelInfo.getMain());
                    }
                    break;
                case OUT_REQUEST_CODE:
                    applyPickerResult(carOut, "liter", data);
                    break;
                case SPEED_REQUEST_CODE:
                    applyPickerResult(carSpeed, "gear", data);

                    break;
                case ENGINE_REQUES_CODE:
                    applyPickerResult(carEngine, "engine", data);
                    break;
                case EMISSION_REQUEST_CODE:
                    applyPickerResult(carStandard, "ds", data);
                    break;
                case CRAFT_REQUEST_CODE:
                    applyPickerResult(carMade, "makerType", data);
                    break;
                case PRICE_REQUEST_CODE:
                    applyPickerResult(carPrice, "booking_price", data);
                    break;
                case MILE_REQUEST_CODE:
                    applyPickerResult(carMile, "mile", data);
                    break;
                case COLOR_REQUEST_CODE:
                    // An empty or missing color keeps the current text.
                    String color = data.getStringExtra("selected");
                    if(!StringUtils.isEmpty(color)) {
                        carColor.setText(color);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null info leaves the row unchanged. Otherwise the returned attach is mapped to a display
     * label through StringUtils.toLabel for the row's type.
     */
    private void applyPickerResult(TextView targetTextView, String type, Intent data) {
        TwoInfo info = (TwoInfo) data.getSerializableExtra("info");
        if (info != null) {
            targetTextView.setText(StringUtils.toLabel(type, info.getAttach()));
        }
    }

}
