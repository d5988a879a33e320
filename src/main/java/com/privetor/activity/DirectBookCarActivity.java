/*
 * Collects the filter choices for a direct car booking search: city, car (brand, series, model),
 * gear, emission standard, price, mileage, year and color. On creation it restores the last saved
 * choices from the "directMap" map, through loadDirectMap and then applyMap. Each row click opens
 * a picker activity under its own request code. onActivityResult writes the picked value back into
 * that row's TextView, or, for the car row, into the brand, series and model id and name fields.
 * The TextViews hold most of the state: submit reads them back through getFilterValue, converts
 * them with AppUtils.getBookingValue, and returns everything to the caller as RESULT_OK extras
 * before finishing.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.data.Data;
import com.privetor.data.ModelInfo;
import com.privetor.data.TwoInfo;
import com.privetor.util.AppUtils;

import java.util.HashMap;

public class DirectBookCarActivity extends NoFragmentActivity {

    @BindView(com.sdk.R.id.title)
    TextView title;
    @BindView(com.caltevio.activity.R.id.icon1)
    ImageButton icon1;
    @BindView(com.caltevio.activity.R.id.icon2)
    TextView icon2;
    @BindView(R.id.car_speed)
    TextView carSpeed;
    @BindView(R.id.lin_car_speed)
    LinearLayout linCarSpeed;
    @BindView(R.id.adv_city)
    TextView advCity;
    @BindView(R.id.lin_city)
    LinearLayout linCity;
    @BindView(R.id.adv_car)
    TextView advCar;
    @BindView(R.id.lin_car)
    LinearLayout linCar;
    @BindView(R.id.car_price)
    TextView carPrice;
    @BindView(R.id.lin_car_price)
    LinearLayout linCarPrice;
    @BindView(R.id.car_mile)
    TextView carMile;
    @BindView(R.id.lin_car_mile)
    LinearLayout linCarMile;
    @BindView(R.id.car_year)
    TextView carYear;
    @BindView(R.id.lin_car_year)
    LinearLayout linCarYear;
    @BindView(R.id.car_color)
    TextView carColor;
    @BindView(R.id.lin_car_color)
    LinearLayout linCarColor;
    @BindView(R.id.text_submit)
    TextView textSubmit;
    /**
     * Ids and names of the chosen car, set from the car picker result or from the saved map. An id
     * of 0 means nothing is chosen at that level, and both updateCarName and submit rely on this.
     */
    private int brandId;
    private int seriesId;
    private int modelId;
    private String brandName;
    private String seriesName;
    private String modelName;
    /**
     * Set only by applyMap. The color sent on submit is read from the carColor text instead.
     */
    private String selectedColor;
    @BindView(R.id.car_standard)
    TextView carStandard;
    @BindView(R.id.lin_car_standard)
    LinearLayout linCarStandard;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_book_car);
        // Binding must follow setContentView so the views exist, and must come before
        // loadDirectMap because applyMap writes into the bound views.
        ButterKnife.bind(this);
        loadDirectMap();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    @OnClick({com.caltevio.activity.R.id.icon1, com.caltevio.activity.R.id.icon2, R.id.lin_car_speed, R.id.lin_city, R.id.lin_car
            , R.id.lin_car_price, R.id.lin_car_mile, R.id.lin_car_year, R.id.lin_car_color, R.id.text_submit, R.id.lin_car_standard})
    public void onClick(View view) {
        // A fresh TwoInfo is built on each click. The picker rows fill it with the row's current
        // display text as main and its booking value as attach, and pass it as "select".
        TwoInfo twoInfo = new TwoInfo();
        switch (view.getId()) {
            case com.caltevio.activity.R.id.icon1:
                finish();
                break;
            case com.caltevio.activity.R.id.icon2:
                resetFilters();
                break;
            case R.id.lin_car_speed:
                String gear = carSpeed.getText().toString();
                twoInfo.setMain(gear);
                twoInfo.setAttach(AppUtils.getBookingValue("gear", gear));
                Intent speed = new Intent(this, BookCarContainsCustomItemActivity.class);
                speed.putExtra("title", "选择变速箱");
                speed.putExtra("type", "gear");
                speed.putExtra("select", twoInfo);
                // Request code 11000 is matched in onActivityResult, which reads the chosen
                // TwoInfo from the "info" extra; the other picker rows follow the same pattern
                // with their own codes.
                startActivityForResult(speed, 11000);
                break;
            case R.id.lin_car_standard:
                String ds = carStandard.getText().toString();
                twoInfo.setMain(ds);
                twoInfo.setAttach(AppUtils.getBookingValue("ds", ds));
                Intent car_standard = new Intent(this, BookCarContainsCustomItemActivity.class);
                car_standard.putExtra("title", "选择排放标准");
                car_standard.putExtra("type", "ds");
                car_standard.putExtra("select", twoInfo);
                startActivityForResult(car_standard, 13000);
                break;
            case R.id.lin_city:
                // The city result comes back under request code 6000 and is read from the
                // "cityName" extra.
                startActivityForResult(new Intent(this, GetAllCityActivity.class), 6000);
                break;
            case R.id.lin_car:
                Intent intentCar = new Intent(this, CarSelectorActivity.class);
                // With enableNoLimit set, the result may carry a "noLimit" string;
                // onActivityResult uses it to tell a brand or series pick from a full model pick.
                intentCar.putExtra("enableNoLimit", true);
                intentCar.putExtra("category", "default");
                intentCar.putExtra("carSelectLevel", 2);
                startActivityForResult(intentCar, 5000);
                break;
            case R.id.lin_car_price:
                String price = carPrice.getText().toString();
                twoInfo.setMain(price);
                twoInfo.setAttach(AppUtils.getBookingValue("price", price));
                Intent car_price = new Intent(this, BookCarContainsCustomItemActivity.class);
                car_price.putExtra("title", "选择价格");
                car_price.putExtra("type", "price");
                car_price.putExtra("select", twoInfo);
                startActivityForResult(car_price, 17000);
                break;
            case R.id.lin_car_mile:
                String mile = carMile.getText().toString();
                twoInfo.setMain(mile);
                twoInfo.setAttach(AppUtils.getBookingValue("mile", mile));
                Intent car_mile = new Intent(this, BookCarContainsCustomItemActivity.class);
                car_mile.putExtra("title", "选择里程");
                car_mile.putExtra("type", "mile");
                car_mile.putExtra("select", twoInfo);
                startActivityForResult(car_mile, 18000);
                break;
            case R.id.lin_car_year:
                String year = carYear.getText().toString();
                twoInfo.setMain(year);
                twoInfo.setAttach(AppUtils.getBookingValue("year", year));
                Intent car_year = new Intent(this, BookCarContainsCustomItemActivity.class);
                car_year.putExtra("title", "选择年限");
                car_year.putExtra("type", "year");
                car_year.putExtra("select", twoInfo);
                startActivityForResult(car_year, 19000);
                break;
            case R.id.lin_car_color:
                String color = carColor.getText().toString();
                // Color is passed as the plain current text rather than a TwoInfo, and the result
                // comes back in the "selected" extra.
                Intent intent = new Intent(this, MoreSelectActivity.class);
                intent.putExtra("title", "选择颜色");
                intent.putExtra("select", color);
                startActivityForResult(intent, 20000);
                break;
            case R.id.text_submit:
                submit();
                break;
        }
    }

    /**
     * Puts every row back to its unrestricted label and zeroes the car ids, so a submit right
     * after sends "0" ids. City uses the literal "全国" rather than a resource, and selectedColor is
     * not touched.
     */
    private void resetFilters() {
        advCity.setText("全国");
        advCar.setText(getResources().getString(R.string.no_brand_limit));
        carPrice.setText(getResources().getString(R.string.no_limit));
        carMile.setText(getResources().getString(R.string.no_limit));
        carYear.setText(getResources().getString(R.string.no_limit));
        carColor.setText(getResources().getString(R.string.no_limit));
        carSpeed.setText(getResources().getString(R.string.no_limit));
        carStandard.setText(getResources().getString(R.string.no_limit));
        brandId = 0;
        seriesId = 0;
        modelId = 0;
        brandName = "";
        seriesName = "";
        modelName = "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result is applied; a cancelled picker leaves every row and id as it
        // was.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 5000:
                // Ids are cleared first so that a shallower pick does not keep a deeper id from an
                // earlier pick. For example, after model 12 is chosen, a later series-level pick
                // leaves modelId at 0.
                brandId = 0;
                seriesId = 0;
                modelId = 0;
                String noLimitCharSeason = data.getStringExtra("noLimit");
                // A non-null "noLimit" means the user stopped at brand or series level. The label
                // shows that string, and an id of -1 is mapped to 0, the value the rest of the
                // class treats as unselected.
                if (noLimitCharSeason != null) {
                    advCar.setText(noLimitCharSeason);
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
                    // Full model pick: the model's id and name come from the ModelInfo extra, and
                    // the label shows the model name.
                    ModelInfo modelinfo = (ModelInfo) data.getSerializableExtra("modelInfo");
                    brandId = data.getIntExtra("brandId", 0);
                    seriesId = data.getIntExtra("seriesId", 0);
                    brandName = data.getStringExtra("brandName");
                    seriesName = data.getStringExtra("series_name");
                    modelName = modelinfo.getName();
                    modelId = modelinfo.getId();
                    advCar.setText(modelinfo.getName());
                }
                break;
            case 6000:
                String cityName = data.getStringExtra("cityName");
                // A missing city name keeps the current city label.
                if (cityName == null) {
                    return;
                }
                advCity.setText(cityName);
                break;
            case 11000:
                TwoInfo speed = (TwoInfo) data.getSerializableExtra("info");
                if (speed != null)
                    carSpeed.setText(AppUtils.getDisplayValue("gear", speed.getAttach()));
                break;
            case 13000:
                TwoInfo standard = (TwoInfo) data.getSerializableExtra("info");
                if (standard != null)
                    carStandard.setText(AppUtils.getDisplayValue("ds", standard.getAttach()));
                break;
            case 17000:
                TwoInfo price = (TwoInfo) data.getSerializableExtra("info");
                if (price != null)
                    carPrice.setText(AppUtils.getDisplayValue("price", price.getAttach()));
                break;
            case 18000:
                TwoInfo mile = (TwoInfo) data.getSerializableExtra("info");
                if (mile != null)
                    carMile.setText(AppUtils.getDisplayValue("mile", mile.getAttach()));
                break;
            case 19000:
                TwoInfo year = (TwoInfo) data.getSerializableExtra("info");
                if (year != null)
                    carYear.setText(AppUtils.getDisplayValue("year", year.getAttach()));
                break;
            case 20000:
                String color = data.getStringExtra("selected");
                // An empty color result keeps the previous color text.
                if (!AppUtils.isEmpty(color))
                    carColor.setText(color);
                break;
        }
    }

    /**
     * Maps a filter key to the value sent on submit, compared case-insensitively. An unknown key
     * returns "". For color, "不限" becomes "". For the other keys, the row's display text goes
     * through AppUtils.getBookingValue.
     */
    private String getFilterValue(String key) {
        String value = "";
        if (key.equalsIgnoreCase("color")) {
            String color = carColor.getText().toString();
            value = color.equalsIgnoreCase("不限") ? "" : color;
        }

        if (key.equalsIgnoreCase("gear"))
            value = AppUtils.getBookingValue("gear", carSpeed.getText().toString());
        if (key.equalsIgnoreCase("mile"))
            value = AppUtils.getBookingValue("mile", carMile.getText().toString());
        if (key.equalsIgnoreCase("year"))
            value = AppUtils.getBookingValue("year", carYear.getText().toString());
        if (key.equalsIgnoreCase("price"))
            value = AppUtils.getBookingValue("price", carPrice.getText().toString());
        if (key.equalsIgnoreCase("ds"))
            value = AppUtils.getBookingValue("ds", carStandard.getText().toString());

        return value;
    }

    /**
     * Restores the screen from a saved map. A missing or empty city, mileage, year, price, gear or
     * standard entry leaves that row's layout text as it is. Color falls back to no_limit, and the
     * car label is rewritten by updateCarName.
     */
    private void applyMap(HashMap<String, String> map) {
        String cityName = map.get("cityName");
        if (AppUtils.isNotEmpty(cityName)) {
            advCity.setText(cityName);
        }
        String carName = map.get("carName");
        if (AppUtils.isNotEmpty(carName))
            advCar.setText(carName);

        // The ids must be set before updateCarName runs below, since it picks the label from them.
        brandId = AppUtils.toIntLimit((Object) map.get("brand_id"));
        seriesId = AppUtils.toIntLimit((Object) map.get("series_id"));
        modelId = AppUtils.toIntLimit((Object) map.get("model_id"));
        brandName = map.get("brandName");
        seriesName = map.get("series_name");
        modelName = map.get("modelName");

        selectedColor = map.get("color");
        if (!AppUtils.isNotEmpty(selectedColor)) {
            carColor.setText(getResources().getString(R.string.no_limit));
        } else
            carColor.setText(selectedColor);

        // This can override the carName set above. With brand_id 0 the label becomes
        // no_brand_limit regardless of carName. The saved carName survives only when brandId is
        // nonzero and the name chosen for the label is empty.
        updateCarName();

        String mile_age = map.get("mile_age");
        // Both "0" and an empty value mean no restriction, so the row keeps its default text. Gear
        // checks only for emptiness, and standard only for null or "".
        if (AppUtils.isNotEmpty(mile_age) && !mile_age.equals("0")) {
            carMile.setText(AppUtils.getDisplayValue("mile", mile_age));
        }
        String year = map.get("year");
        if (AppUtils.isNotEmpty(year) && !year.equals("0")) {
            carYear.setText(AppUtils.getDisplayValue("year", year));
        }
        String gear = map.get("gear_type");
        if (!AppUtils.isEmpty(gear)) {
            carSpeed.setText(AppUtils.getDisplayValue("gear", gear));
        }
        String price = map.get("price");
        if (AppUtils.isNotEmpty(price) && !price.equals("0")) {
            carPrice.setText(AppUtils.getDisplayValue("price", price));
        }

        String standard = map.get("ds");
        if (standard != null && !standard.equals("")) {
            carStandard.setText(AppUtils.getDisplayValue("ds", standard));
        }
    }

    @SuppressWarnings("unchecked")
    private void loadDirectMap() {
        // dataLoader is inherited from the superclass. A null result means nothing was saved; an
        // empty map is still applied so that color and the car label get their defaults.
        HashMap<String, String> map = (HashMap) dataLoader.loadMap("directMap");
        if (map == null) {
            map = new HashMap<>();
        }
        applyMap(map);
    }

    private void submit() {
        Intent intentToPublish = new Intent();
        // The city label text is looked up via Data.getCityAndProvId. Its attach is sent as "city"
        // and its main as "prov".
        TwoInfo twoInfo = Data.getCityAndProvId(advCity.getText().toString());
        intentToPublish.putExtra("city", twoInfo.getAttach());
        intentToPublish.putExtra("prov", twoInfo.getMain());
        // Ids are sent as decimal strings, so no selection arrives as "0".
        intentToPublish.putExtra("model", modelId + "");
        intentToPublish.putExtra("brand", brandId + "");
        intentToPublish.putExtra("series", seriesId + "");
        intentToPublish.putExtra("color", getFilterValue("color"));
        intentToPublish.putExtra("gear", getFilterValue("gear"));
        intentToPublish.putExtra("mile", getFilterValue("mile"));
        intentToPublish.putExtra("year", getFilterValue("year"));
        intentToPublish.putExtra("price", getFilterValue("price"));
        intentToPublish.putExtra("ds", getFilterValue("ds"));
        // getCarName sends "不限品牌" when the car label is empty.
        intentToPublish.putExtra("carName", getCarName());
        intentToPublish.putExtra("brandName", brandName);
        intentToPublish.putExtra("series_name", seriesName);
        intentToPublish.putExtra("modelName", modelName);
        // The result must be set before finish so the caller receives these extras.
        setResult(RESULT_OK, intentToPublish);
        finish();
    }

    private String getCarName() {
        String cartName = "不限品牌";
        if (advCar.getText() != null && advCar.getText().length() != 0) {
            cartName = advCar.getText().toString();
        }
        return cartName;
    }

    // 如果型号id不为0且型号名称不为空，直接显示型号名称；如果型号为空，then查看车系id，直接显示车系名称，then显示品牌名称
    private void updateCarName() {
        // Traced: brandId 0 gives the no_brand_limit label. Brand 5 with series 0 shows brandName.
        // Brand 5, series 8 and model 0 shows seriesName. All three set with a non-empty modelName
        // shows modelName. When the name chosen by a branch is empty, the label is left unchanged.
        if (brandId != 0) {
            if (seriesId != 0) {
                if (modelId != 0 && AppUtils.isNotEmpty(modelName)) {
                    advCar.setText(modelName);
                } else if (AppUtils.isNotEmpty(seriesName)) {
                    advCar.setText(seriesName);
                }
            } else {
                if (AppUtils.isNotEmpty(brandName)) {
                    advCar.setText(brandName);
                }
            }
        } else {
            advCar.setText(getResources().getString(R.string.no_brand_limit));
        }
    }

}
