/*
 * Lets the user edit a set of car search filters and hands them back to the calling screen. On
 * start it restores earlier choices from a stored map into the labels and into the brand, series
 * and model state. Each row click opens a picker screen under its own request code, and
 * onActivityResult writes the pick back into the matching label. On submit, most filters are read
 * back from the shown labels through filterColor, while the car choice travels as the id and name
 * fields; the result goes back with RESULT_OK and the screen closes.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltevio.data.Data;
import com.caltevio.data.ModelInfo;
import com.caltevio.data.TwoInfo;
import com.caltevio.util.CommonUtil;

import java.util.HashMap;

public class DirectBookCarActivity extends BaseActivity {
  @BindView(com.dranotia.toasty.R.id.title) TextView title;
  @BindView(R.id.icon_1) ImageButton icon1;
  @BindView(R.id.icon_2) TextView icon2;
  @BindView(R.id.car_speed) TextView carSpeed;
  @BindView(R.id.lin_car_speed) LinearLayout linCarSpeed;
  @BindView(R.id.adv_city) TextView advCity;
  @BindView(R.id.lin_city) LinearLayout linCity;
  @BindView(R.id.adv_car) TextView advCar;
  @BindView(R.id.lin_car) LinearLayout linCar;
  @BindView(R.id.car_price) TextView carPrice;
  @BindView(R.id.lin_car_price) LinearLayout linCarPrice;
  @BindView(R.id.car_mile) TextView carMile;
  @BindView(R.id.lin_car_mile) LinearLayout linCarMile;
  @BindView(R.id.car_year) TextView carYear;
  @BindView(R.id.lin_car_year) LinearLayout linCarYear;
  @BindView(R.id.car_color) TextView carColor;
  @BindView(R.id.lin_car_color) LinearLayout linCarColor;
  @BindView(R.id.text_submit) TextView textSubmit;
  @BindView(R.id.car_standard) TextView carStandard;
  @BindView(R.id.lin_car_standard) LinearLayout linCarStandard;

  /**
   * Car choice as ids, where 0 means no restriction at that level; updateCarName and the picker
   * result handling both rely on that meaning.
   */
  private int brandId;
  private int seriesId;
  private int modelId;
  /**
   * Display names kept beside the ids so they can be returned on submit and chosen by
   * updateCarName; they are null when restored from a map that lacks their keys.
   */
  private String brandName;
  private String seriesName;
  /**
   * Set only while restoring the stored map; submit reads the color back from its label instead.
   */
  private String color;
  private String modelName;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_direct_book_car);
    ButterKnife.bind(this);
    // Runs after bind so the labels exist when the stored choices are written into them.
    loadDirectMap();
  }

  /**
   * All rows share this handler. Each custom-item row passes its current label and the matching
   * filter value as the preselection, and each picker uses a distinct request code that
   * onActivityResult switches on.
   */
  @OnClick({
      R.id.icon_1, R.id.icon_2,
      R.id.lin_car_standard, R.id.lin_car_speed, R.id.lin_city, R.id.lin_car,
      R.id.lin_car_price, R.id.lin_car_mile, R.id.lin_car_year, R.id.lin_car_color,
      R.id.text_submit
  }) @Override public void onClick(View v) {
    // Created fresh on every click so a preselection never carries over between pickers; only the
    // custom-item cases fill it.
    TwoInfo ti = new TwoInfo();
    Intent it;
    switch (v.getId()) {
      case R.id.icon_1:
        finish();
        break;
      case R.id.icon_2:
        resetFilters();
        break;
      case R.id.text_submit:
        submitResult();
        break;
      case R.id.lin_city:
        it = new Intent(this, GetAllCityActivity.class);
        startActivityForResult(it, 6000);
        break;
      case R.id.lin_car:
        Intent carIntent = new Intent(this, CarSelectorActivity.class);
        // Asks the car picker to offer a no-limit option and passes selection level 2; a no-limit
        // pick comes back with a noLimit extra, which case 5000 handles.
        carIntent.putExtra("enableNoLimit", true);
        carIntent.putExtra("category", "default");
        carIntent.putExtra("carSelectLevel", 2);
        startActivityForResult(carIntent, 5000);
        break;
      case R.id.lin_car_mile:
        it = new Intent(this, BookCarContainsCustomItemActivity.class);
        String mile = carMile.getText().toString();
        ti.setMain(mile);
        ti.setAttach(CommonUtil.toFilterValue("mile", mile));
        it.putExtra("title", "选择里程");
        it.putExtra("type", "mile");
        it.putExtra("select", ti);
        startActivityForResult(it, 18000);
        break;
      case R.id.lin_car_standard:
        it = new Intent(this, BookCarContainsCustomItemActivity.class);
        String ds = carStandard.getText().toString();
        ti.setMain(ds);
        ti.setAttach(CommonUtil.toFilterValue("ds", ds));
        it.putExtra("title", "选择排放标准");
        it.putExtra("type", "ds");
        it.putExtra("select", ti);
        startActivityForResult(it, 13000);
        break;
      case R.id.lin_car_price:
        it = new Intent(this, BookCarContainsCustomItemActivity.class);
        String price = carPrice.getText().toString();
        ti.setMain(price);
        ti.setAttach(CommonUtil.toFilterValue("price", price));
        it.putExtra("title", "选择价格");
        it.putExtra("type", "price");
        it.putExtra("select", ti);
        startActivityForResult(it, 17000);
        break;
      case R.id.lin_car_year:
        it = new Intent(this, BookCarContainsCustomItemActivity.class);
        String year = carYear.getText().toString();
        ti.setMain(year);
        ti.setAttach(CommonUtil.toFilterValue("year", year));
        it.putExtra("title", "选择年限");
        it.putExtra("type", "year");
        it.putExtra("select", ti);
        startActivityForResult(it, 19000);
        break;
      case R.id.lin_car_speed:
        it = new Intent(this, BookCarContainsCustomItemActivity.class);
        String gear = carSpeed.getText().toString();
        ti.setMain(gear);
        ti.setAttach(CommonUtil.toFilterValue("gear", gear));
        it.putExtra("title", "选择变速箱");
        it.putExtra("type", "gear");
        it.putExtra("select", ti);
        startActivityForResult(it, 11000);
        break;
      case R.id.lin_car_color:
        // Color uses a different picker that takes and returns plain label text rather than a
        // TwoInfo, so no filter value is computed here.
        String selected = carColor.getText().toString();
        it = new Intent(this, MoreSelectActivity.class);
        it.putExtra("title", "选择颜色");
        it.putExtra("select", selected);
        startActivityForResult(it, 20000);
        break;
      default:
        break;
    }
  }

  /**
   * Restores the labels to their default texts and clears the car ids and names, so a submit right
   * afterwards returns "0" for brand, series and model.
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

  /**
   * Cancelled pickers are ignored. Custom-item results carry a TwoInfo whose attach value is
   * turned back into a label, so each value round-trips through toFilterValue and toFilterLabel; a
   * null info leaves the label unchanged.
   */
  @Override protected void onActivityResult(int req, int res, Intent it) {
    if (res == RESULT_OK) {
      switch (req) {
        case 11000:
          TwoInfo speed = (TwoInfo) it.getSerializableExtra("info");
          if (speed != null) {
            carSpeed.setText(CommonUtil.toFilterLabel("gear", speed.getAttach()));
          }
          break;
        case 13000:
          TwoInfo standard = (TwoInfo) it.getSerializableExtra("info");
          if (standard != null) {
            carStandard.setText(CommonUtil.toFilterLabel("ds", standard.getAttach()));
          }
          break;
        case 17000:
          TwoInfo price = (TwoInfo) it.getSerializableExtra("info");
          if (price != null) {
            carPrice.setText(CommonUtil.toFilterLabel("price", price.getAttach()));
          }
          break;
        case 18000:
          TwoInfo mile = (TwoInfo) it.getSerializableExtra("info");
          if (mile != null) {
            carMile.setText(CommonUtil.toFilterLabel("mile", mile.getAttach()));
          }
          break;
        case 19000:
          TwoInfo year = (TwoInfo) it.getSerializableExtra("info");
          if (year != null) {
            carYear.setText(CommonUtil.toFilterLabel("year", year.getAttach()));
          }
          break;
        case 20000:
          String selectedColor = it.getStringExtra("selected");
          // An empty color pick keeps the previous label.
          if (!CommonUtil.isEmpty(selectedColor)) {
            carColor.setText(selectedColor);
          }
          break;
        case 5000:
          // Cleared first so a new pick never keeps ids left over from an earlier choice.
          brandId = 0;
          seriesId = 0;
          modelId = 0;
          // A noLimit extra marks a choice that stops above the model level: its text becomes the
          // label, and only the brand and series are taken.
          String noLimit = it.getStringExtra("noLimit");
          if (noLimit != null) {
            advCar.setText(noLimit);
            brandId = it.getIntExtra("brandId", 0);
            // The picker may report -1 for an unset level, and this maps it to 0, the
            // no-restriction value used elsewhere here; brand 7 with series -1 ends as brand 7,
            // series 0.
            if (brandId == -1) {
              brandId = 0;
            }
            seriesId = it.getIntExtra("seriesId", 0);
            if (seriesId == -1) {
              seriesId = 0;
            }
            brandName = it.getStringExtra("brandName");
            seriesName = it.getStringExtra("series_name");
          } else {
            // A concrete model was picked: the ids and names come from the extras, and the model's
            // id and name fill modelId, modelName and the label.
            ModelInfo info = (ModelInfo) it.getSerializableExtra("modelInfo");
            brandId = it.getIntExtra("brandId", 0);
            seriesId = it.getIntExtra("seriesId", 0);
            brandName = it.getStringExtra("brandName");
            seriesName = it.getStringExtra("series_name");
            modelName = info.getName();
            modelId = info.getId();
            advCar.setText(info.getName());
          }
          break;
        case 6000:
          String cityName = it.getStringExtra("cityName");
          if (cityName != null) {
            advCity.setText(cityName);
          }
          break;
      }
    }
  }

  /**
   * Maps a filter key to the value sent on submit, read from the matching label. Color is sent as
   * its text and the other keys go through CommonUtil.toFilterValue; an unknown key yields an
   * empty string.
   */
  private String filterColor(String valF) {
    String valor = "";
    if ("color".equalsIgnoreCase(valF)) {
      valor = carColor.getText().toString();
      // The placeholder text for no choice is sent as an empty color value.
      if (valor.equalsIgnoreCase("不限")) {
        valor = "";
      }
    } else if ("gear".equalsIgnoreCase(valF)) {
      String gearS = carSpeed.getText().toString();
      valor = CommonUtil.toFilterValue("gear", gearS);
    } else if ("mile".equalsIgnoreCase(valF)) {
      String mileS = carMile.getText().toString();
      valor = CommonUtil.toFilterValue("mile", mileS);
    } else if ("year".equalsIgnoreCase(valF)) {
      String yearS = carYear.getText().toString();
      valor = CommonUtil.toFilterValue("year", yearS);
    } else if ("price".equalsIgnoreCase(valF)) {
      String prceS = carPrice.getText().toString();
      valor = CommonUtil.toFilterValue("price", prceS);
    } else if ("ds".equalsIgnoreCase(valF)) {
      String dsS = carStandard.getText().toString();
      valor = CommonUtil.toFilterValue("ds", dsS);
    }
    return valor;
  }

  /**
   * Order matters: the stored carName is shown first, and then updateCarName may replace it using
   * the restored ids and names. For example, brand_id "12", series_id "0" and a non-empty
   * brandName show brandName, while brand_id "0" shows the no-brand-limit text whatever carName
   * held.
   */
  private void fillFromMap(HashMap<String, String> hm) {
    String cityName = hm.get("cityName");
    if (CommonUtil.isNotEmpty(cityName)) {
      advCity.setText(cityName);
    }
    String carName = hm.get("carName");
    if (CommonUtil.isNotEmpty(carName)) {
      advCar.setText(carName);
    }
    String sBrandId = hm.get("brand_id");
    String sSeriesId = hm.get("series_id");
    String sModelId = hm.get("model_id");
    brandId = CommonUtil.toInt((Object) sBrandId);
    seriesId = CommonUtil.toInt((Object) sSeriesId);
    modelId = CommonUtil.toInt((Object) sModelId);
    brandName = hm.get("brandName");
    seriesName = hm.get("series_name");
    modelName = hm.get("modelName");
    color = hm.get("color");
    if (CommonUtil.isNotEmpty(color)) {
      carColor.setText(color);
    } else {
      // Color is the only filter whose label is reset when its key is absent, here to the no-limit
      // text.
      carColor.setText(getResources().getString(R.string.no_limit));
    }
    updateCarName();
    String mileage = hm.get("mile_age");
    // A stored "0" means unset, so the label keeps its layout text; gear and ds have no such check
    // and are converted whenever they are non-empty.
    if (CommonUtil.isNotEmpty(mileage) && !mileage.equals("0")) {
      carMile.setText(CommonUtil.toFilterLabel("mile", mileage));
    }
    String year = hm.get("year");
    if (CommonUtil.isNotEmpty(year) && !year.equals("0")) {
      carYear.setText(CommonUtil.toFilterLabel("year", year));
    }
    String gear = hm.get("gear_type");
    if (!CommonUtil.isEmpty(gear)) {
      carSpeed.setText(CommonUtil.toFilterLabel("gear", gear));
    }
    String price = hm.get("price");
    if (CommonUtil.isNotEmpty(price) && !price.equals("0")) {
      carPrice.setText(CommonUtil.toFilterLabel("price", price));
    }
    String standard = hm.get("ds");
    if (standard != null && !standard.equals("")) {
      carStandard.setText(CommonUtil.toFilterLabel("ds", standard));
    }
  }

  /**
   * Builds the result from the current state. Ids become decimal strings, so an unset level gives
   * "0"; city and province ids are looked up from the shown city name; each filter comes through
   * filterColor; the car label and names are added.
   */
  private void submitResult() {
    Intent result = new Intent();
    String model_id = "" + modelId;
    String brand_id = "" + brandId;
    String series_id = "" + seriesId;
    // The lookup's main value becomes prov and its attach value becomes city.
    TwoInfo cityProv = Data.getCityAndProvId(advCity.getText().toString());
    result.putExtra("city", cityProv.getAttach());
    result.putExtra("prov", cityProv.getMain());
    result.putExtra("model", model_id);
    result.putExtra("brand", brand_id);
    result.putExtra("series", series_id);
    String colorS = filterColor("color");
    String gearS = filterColor("gear");
    String mileS = filterColor("mile");
    String yearS = filterColor("year");
    String prceS = filterColor("price");
    String dsS   = filterColor("ds");
    result.putExtra("color", colorS);
    result.putExtra("gear", gearS);
    result.putExtra("mile", mileS);
    result.putExtra("year", yearS);
    result.putExtra("price", prceS);
    result.putExtra("ds", dsS);
    result.putExtra("carName", getCarName());
    result.putExtra("brandName", brandName);
    result.putExtra("series_name", seriesName);
    result.putExtra("modelName", modelName);
    setResult(RESULT_OK, result);
    finish();
  }

  /**
   * Falls back to a fixed no-brand label when the car label is empty.
   */
  private String getCarName() {
    if (advCar.getText() == null || advCar.getText().length() == 0) {
      return "不限品牌";
    }
    return advCar.getText().toString();
  }

  /**
   * Reads the stored filter map. A missing map is replaced by an empty one, so fillFromMap still
   * runs and sets defaults such as the no-limit color text.
   */
  private void loadDirectMap() {
    HashMap<String, String> hm =
        (HashMap<String, String>) CityLocator.loadMap("directMap");
    if (hm == null) {
      hm = new HashMap<>();
    }
    fillFromMap(hm);
  }

  /**
   * Chooses the label for the deepest set level. No brand gives the no-brand-limit text and a
   * brand alone gives brandName; with a series, modelName wins when modelId is set, otherwise
   * seriesName is used. For example, brand 5, series 9 and model 0 show seriesName. An empty name
   * leaves the current label in place.
   */
  private void updateCarName() {
    if (brandId == 0) {
      advCar.setText(getResources().getString(R.string.no_brand_limit));
    } else if (seriesId == 0) {
      if (CommonUtil.isNotEmpty(brandName)) {
        advCar.setText(brandName);
      }
    } else if (modelId != 0 && CommonUtil.isNotEmpty(modelName)) {
      advCar.setText(modelName);
    } else if (CommonUtil.isNotEmpty(seriesName)) {
      advCar.setText(seriesName);
    }
  }
}
