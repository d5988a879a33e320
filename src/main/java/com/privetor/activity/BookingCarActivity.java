/*
 * Runs a car-buying booking form in which the user picks a city, a car, a price and optional extra
 * requirements, then submits them to the server. Each form row opens a picker activity under its
 * own request code, and onActivityResult uses that code to write the result back into the matching
 * field. For most fields it stores only display text; for the car and level pickers it also stores
 * ids or the picked object. On submit, validateForm runs first and then submitBooking converts the
 * display texts into dictionary values through AppUtils.getBookingValue, adds a readable
 * buy_condition summary and posts the form. onCreate reads optional intent extras before
 * initDefaultValues, so those extras override the home-screen city, and it starts the header
 * banner load asynchronously.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.activity.databinding.ActivityBookingCarBinding;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.ModelInfo;
import com.privetor.data.TwoInfo;
import com.privetor.util.AppUtils;
import com.privetor.util.DialogBuilder;
import com.privetor.util.EventTracker;
import com.privetor.util.ImageUtil;
import com.privetor.util.UiUtils;
import com.ralrevel.toc.application.AppIdentity;
import com.google.gson.JsonObject;

import app.network.ApiClient;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookingCarActivity extends BaseActivity {
  @BindView(R.id.bookCarHeader)
  ImageView bookCarHeader;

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
  @BindView(R.id.lin_car_year)
  LinearLayout linCarYear;
  @BindView(R.id.car_year)
  TextView carYear;
  @BindView(R.id.lin_car_level)
  LinearLayout linCarLevel;
  @BindView(R.id.car_level)
  TextView carLevel;
  @BindView(R.id.lin_car_mile)
  LinearLayout linCarMile;
  @BindView(R.id.car_mile)
  TextView carMile;
  @BindView(R.id.lin_car_color)
  LinearLayout linCarColor;
  @BindView(R.id.car_color)
  TextView carColor;
  @BindView(R.id.lin_car_out)
  LinearLayout linCarOut;
  @BindView(R.id.car_out)
  TextView carOut;
  @BindView(R.id.lin_car_speed)
  LinearLayout linCarSpeed;
  @BindView(R.id.car_speed)
  TextView carSpeed;
  @BindView(R.id.lin_car_engine)
  LinearLayout linCarEngine;
  @BindView(R.id.car_engine)
  TextView carEngine;
  @BindView(R.id.lin_car_standard)
  LinearLayout linCarStandard;
  @BindView(R.id.car_standard)
  TextView carStandard;
  @BindView(R.id.lin_car_made)
  LinearLayout linCarMade;
  @BindView(R.id.car_made)
  TextView carMade;
  @BindView(R.id.go_arraw)
  ImageView goArraw;
  @BindView(com.caltevio.activity.R.id.ll_more)
  LinearLayout llMore;
  @BindView(com.caltevio.activity.R.id.submit)
  TextView submit;
  @BindView(R.id.scrollView)
  ScrollView scrollView;
  @BindView(com.caltevio.activity.R.id.ll_tip)
  LinearLayout llTip;
  @BindView(com.caltevio.activity.R.id.show_more_ll)
  LinearLayout showMoreLl;
  @BindView(R.id.show_more)
  TextView showMore;
  /**
   * Zero means nothing chosen, because int fields default to 0 and "-1" results are mapped to 0.
   * These ids are set from intent extras in onCreate or from the car selector result, and are sent
   * as decimal strings.
   */
  private int brandId, seriesId, modelId;

  /**
   * The last result from CarTypeActivity, which is passed back to that screen as its preselection.
   * Its attach value is sent as "level" only when this is non-null.
   */
  private TwoInfo selectedCarType;

  private String brandName;
  private String seriesName;
  private String modelName;
  /**
   * Filled only from the "city_name" intent extra and applied once by initDefaultValues. The local
   * variable of the same name in onActivityResult shadows it and never changes it.
   */
  private String cityName;
  /**
   * The other request codes are literals; every code in onClick must stay distinct and match its
   * case in onActivityResult.
   */
  private static final int CAR_TYPE_REQUEST_CODE = 100;

  // Appends "label:value;" for a label/value row whose label is not empty.
  private void appendFilledRow(StringBuilder builder, LinearLayout row) {
    // Only rows with exactly two children, a label followed by a value, are summarised; any other
    // row shape is skipped silently.
    if (row.getChildCount() != 2) {
      return;
    }
    TextView label = (TextView) row.getChildAt(0);
    TextView value = (TextView) row.getChildAt(1);
    // Only the label is checked, so an empty value still appears: label "A" with an empty value
    // yields "A:;".
    if (AppUtils.isNotEmpty(AppUtils.getTrimmedText(label))) {
      builder.append(label.getText().toString())
          .append(":")
          .append(AppUtils.getTrimmedText(value))
          .append(";");
    }
  }

  private void putTextValue(Map<String, String> params, String key, TextView target,
      String dictionaryKey) {
    // Turns the visible text into the server's dictionary value for that key, the reverse of the
    // getDisplayValue call in applyResultText.
    params.put(key, AppUtils.getBookingValue(dictionaryKey, AppUtils.getTrimmedText(target)));
  }

  private boolean validateForm() {
    // City is checked first, so with both city and car missing only the city error is shown.
    if (TextUtils.isEmpty(advCity.getText())) {
      showError("请选择地区");
      return false;
    }
    // Rejects only when both price and car are empty or contain the literal "不限". For example, an
    // empty price with a chosen series passes, and a chosen price with an empty car also passes.
    if ("".equals(carPrice.getText().toString()) || carPrice.getText().toString().contains("不限")) {
      if ("".equals(advCar.getText().toString()) || advCar.getText().toString().contains("不限")) {
        new DialogBuilder(this)
            .setMessage("意向品牌和期望价格必须选择其中一项哦~")
            .hideCancel()
            .create()
            .show();
        return false;
      }
    }
    return true;
  }

  private void loadHeaderBanner() {
    Map<String, String> data = new HashMap<>();
    // Sends an empty parameter map to a cached request that runs on the io scheduler and delivers
    // on the main thread. A network failure shows a toast, while the header keeps whatever the
    // layout gives it.
    ApiClient.getObjectCached(true, ApiClient.TYPE_DEFAULT,
        "car/bookingBuyCarBanner", data)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<JsonObject>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
            showError(getResources().getString(R.string.network_error));
          }

          @Override
          public void onNext(JsonObject result) {
            // When status is false the banner is silently left unset. A missing "data" or
            // "image_url" field would throw inside onNext.
            if (result.getAsJsonPrimitive("status").getAsBoolean()) {
              JsonObject jsonObject = result.getAsJsonObject("data");
              String imageUrl = jsonObject.getAsJsonPrimitive("image_url").getAsString();
              ImageUtil.load(imageUrl, bookCarHeader);
            }
          }
        });

  }

  @Override
  @OnClick({com.caltevio.activity.R.id.icon1, com.caltevio.activity.R.id.icon2,
      com.caltevio.activity.R.id.submit, R.id.lin_city, R.id.lin_car, R.id.lin_car_price,
      R.id.lin_car_year,
      R.id.lin_car_level, R.id.lin_car_mile, R.id.lin_car_color, R.id.lin_car_out,
      R.id.lin_car_speed, R.id.lin_car_engine, R.id.lin_car_standard, R.id.lin_car_made,
      com.caltevio.activity.R.id.show_more_ll})
  public void onClick(View view) {
    // Each picker row launches its screen with its own request code, and the chosen value only
    // comes back when onActivityResult handles the same code.
    switch (view.getId()) {
      case com.caltevio.activity.R.id.submit:

        if (validateForm()) {
          submitBooking();
        }

        break;

      case com.caltevio.activity.R.id.show_more_ll:
        // Visibility decides the new state, so the label text and arrow icon are always switched
        // together with the section.
        if (llMore.getVisibility() == View.GONE) {
          llMore.setVisibility(View.VISIBLE);
          showMore.setText("收起更多");
          goArraw.setImageDrawable(getResources().getDrawable(R.drawable.icon_up_helpme));
        } else {
          llMore.setVisibility(View.GONE);
          showMore.setText("更多要求");
          goArraw.setImageDrawable(getResources().getDrawable(R.drawable.icon_down_helpme));
        }
        break;
      case com.caltevio.activity.R.id.icon1:
        finish();
        break;

      case com.caltevio.activity.R.id.icon2:
        UiUtils.showCallDialog(BookingCarActivity.this);
        break;

      case R.id.lin_city:
        Intent intent = new Intent(BookingCarActivity.this, GetAllCityActivity.class);
        intent.putExtra("getAll", false);
        // The city picker's result is read under code 6000 from the "cityName" extra.
        startActivityForResult(intent, 6000);
        break;

      case R.id.lin_car:
        Intent carTypeIntent = new Intent(BookingCarActivity.this, CarSelectorActivity.class);
        // Enables the no-limit choice and selection level 2. The result arrives under code 5000
        // either as a "noLimit" string or as a "modelInfo" object.
        carTypeIntent.putExtra("enableNoLimit", true);
        carTypeIntent.putExtra("category", "default");
        carTypeIntent.putExtra("carSelectLevel", 2);
        startActivityForResult(carTypeIntent, 5000);
        break;

      case R.id.lin_car_price:
        // createSelectIntent preselects the current price text in the picker.
        startActivityForResult(
            createSelectIntent(carPrice, "booking_price", "选择价格"),
            17000);
        break;

      case R.id.lin_car_year:
        startActivityForResult(createSelectIntent(carYear, "year", "选择年限"),
            19000);
        break;

      case R.id.lin_car_level:
        Intent levelIntent = new Intent(BookingCarActivity.this, CarTypeActivity.class);
        // Null on first open; afterwards this carries the previous selection back to the picker.
        levelIntent.putExtra("select", selectedCarType);
        startActivityForResult(levelIntent, CAR_TYPE_REQUEST_CODE);
        break;

      case R.id.lin_car_mile:
        startActivityForResult(createSelectIntent(carMile, "mile", "选择里程"),
            18000);
        break;

      case R.id.lin_car_color:
        // Color uses a separate selection screen that takes and returns raw text, with no
        // dictionary conversion, under the "selected" extra.
        Intent carcolor_intent = new Intent(BookingCarActivity.this, MoreSelectActivity.class);
        carcolor_intent.putExtra("title", "选择颜色");
        carcolor_intent.putExtra("select", carColor.getText().toString());
        startActivityForResult(carcolor_intent, 20000);
        break;

      case R.id.lin_car_out:
        startActivityForResult(createSelectIntent(carOut, "liter", "选择排量"),
            10000);
        break;

      case R.id.lin_car_speed:
        startActivityForResult(createSelectIntent(carSpeed, "gear", "选择变速箱"),
            11000);
        break;

      case R.id.lin_car_engine:
        startActivityForResult(createSelectIntent(carEngine, "engine", "选择发动机"),
            12000);
        break;

      case R.id.lin_car_standard:
        startActivityForResult(createSelectIntent(carStandard, "ds", "选择排放标准"),
            13000);
        break;

      case R.id.lin_car_made:
        startActivityForResult(createSelectIntent(carMade, "makerType", "选择产地"),
            15000);
        break;

      default:
        break;
    }
  }

  /**
   * Brand, price and city are always written, even when empty. The optional rows follow only when
   * their labels have text, so the summary looks like "意向品牌:X;期望价格:Y;所在地区:Z;" followed by any
   * filled extras.
   */
  private String buildBuyCondition() {
    StringBuilder buyCondition = new StringBuilder();
    buyCondition.append("意向品牌").append(":").append(AppUtils.getTrimmedText(advCar)).append(";");
    buyCondition.append("期望价格").append(":").append(AppUtils.getTrimmedText(carPrice)).append(";");
    buyCondition.append("所在地区").append(":").append(AppUtils.getTrimmedText(advCity)).append(";");
    appendFilledRow(buyCondition, linCarYear);
    appendFilledRow(buyCondition, linCarLevel);
    appendFilledRow(buyCondition, linCarMile);
    appendFilledRow(buyCondition, linCarColor);
    appendFilledRow(buyCondition, linCarOut);
    appendFilledRow(buyCondition, linCarSpeed);
    appendFilledRow(buyCondition, linCarEngine);
    appendFilledRow(buyCondition, linCarStandard);
    appendFilledRow(buyCondition, linCarMade);
    return buyCondition.toString();
  }

  private Intent createSelectIntent(TextView target, String dictionaryKey, String title) {
    // The picker gets the display text as main and its dictionary value as attach so it can mark
    // the current choice. The dictionary key is also passed as "type".
    String displayValue = target.getText().toString();
    TwoInfo info = new TwoInfo();
    info.setMain(displayValue);
    info.setAttach(AppUtils.getBookingValue(dictionaryKey, displayValue));

    Intent intent = new Intent(BookingCarActivity.this, BookCarContainsCustomItemActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("type", dictionaryKey);
    intent.putExtra("select", info);
    return intent;
  }

  private void initDefaultValues() {
    // The home-screen city is applied first unless it is empty or equals "全国". A non-empty
    // cityName extra then overwrites it.
    String localCity = dataLoader.getHomeLeftTopCity();
    if (AppUtils.isNotEmpty(localCity) && !"全国".equals(localCity)) {
      advCity.setText(localCity);
    }
    if (AppUtils.isNotEmpty(cityName)) {
      advCity.setText(cityName);
    }
    if (AppUtils.isNotEmpty(seriesName)) {
      advCar.setText(seriesName);
    }
  }

  private void applyResultText(TextView target, String dictionaryKey, Intent data) {
    // The picker returns a TwoInfo under "info", and its attach is converted back to display text.
    // A null info leaves the field unchanged.
    TwoInfo info = (TwoInfo) data.getSerializableExtra("info");
    if (info != null) {
      target.setText(AppUtils.getDisplayValue(dictionaryKey, info.getAttach()));
    }
  }

  private void submitBooking() {
    // Ids are sent as 0 when no car was picked, and null names are sent as empty strings.
    Map<String, String> data = new HashMap();
    data.put("brand", brandId + "");
    data.put("series", seriesId + "");
    data.put("model", modelId + "");
    data.put("brand_name", brandName == null ? "" : brandName);
    data.put("model_name", modelName == null ? "" : modelName);
    data.put("series_name", seriesName == null ? "" : seriesName);
    String city = advCity.getText().toString();
    // Resolves the displayed city name into province and city ids, sent as "prov" and "city".
    TwoInfo twoInfo = Data.getCityAndProvId(city);
    data.put("city_name", city);
    data.put("prov", twoInfo.getMain());
    data.put("city", twoInfo.getAttach());
    data.put("price",
        AppUtils.getBookingValue("booking_price", carPrice.getText().toString().trim()) + "");
    data.put("from", "android_booking");
    data.put("buy_condition", buildBuyCondition());
    data.put("device_token", AppIdentity.deviceId());
    putTextValue(data, "year", carYear, "year");
    // "level" is left out entirely until a car type has been picked.
    if (selectedCarType != null) {
      data.put("level", selectedCarType.getAttach());
    }
    putTextValue(data, "mile", carMile, "mile");
    // Color is sent as raw text and left out when it equals the literal "不限".
    if (!"不限".equals(AppUtils.getTrimmedText(carColor))) {
      data.put("color", AppUtils.getTrimmedText(carColor));
    }
    putTextValue(data, "liter", carOut, "liter");
    putTextValue(data, "gear", carSpeed, "gear");
    putTextValue(data, "ds", carStandard, "ds");
    putTextValue(data, "engine", carEngine, "engine");
    putTextValue(data, "makerType", carMade, "makerType");
    ApiClient.postFormObjectCached(true, ApiClient.TYPE_DEFAULT,
        "buy_car_authorized/add_booking", data)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<JsonObject>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
            showError(getResources().getString(R.string.network_error));
          }

          @Override
          public void onNext(JsonObject jsonObject) {
            // On success the server's msg is shown and a tracking event records the brand, the
            // price text and the city.
            if (jsonObject.getAsJsonPrimitive("status").getAsBoolean()) {
              showError(jsonObject.getAsJsonPrimitive("msg").getAsString());
              EventTracker.getInstance()
                  .trackSubmitBuyService("提交成功", brandName,
                      carPrice.getText().toString().trim(),
                      city);
            } else {
              // A repeat submission is recognised only by an exact match on the server's error
              // text, and gets a dialog instead of a toast.
              if ("该预约已经提交过了".equals(jsonObject.getAsJsonPrimitive("error").getAsString())) {
                EventTracker.getInstance().trackSubmitBuyService("重复提交", "", "", "");
                new DialogBuilder(BookingCarActivity.this)
                    .setMessage("该预约已经提交过了")
                    .setSureText("我知道了")
                    .hideCancel()
                    .create()
                    .show();
              } else {
                showError(jsonObject.getAsJsonPrimitive("error").getAsString());
              }
            }
          }
        });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled pickers change nothing. After RESULT_OK every case reads extras from data, so data
    // must be non-null.
    if (resultCode != RESULT_OK) {
      return;
    }

    switch (requestCode) {
      case 6000:
        String cityName = data.getStringExtra("cityName");
        if (cityName == null) {
          return;
        }
        advCity.setText(cityName);
        break;
      case 5000:
        // Clears the previous choice first so an old model id or name cannot remain with a newer
        // brand-only or series-only choice.
        brandId = 0;
        seriesId = 0;
        modelId = 0;
        modelName = null;
        String noLimit = data.getStringExtra("noLimit");
        // The no-limit branch shows the returned text and maps -1 ids to 0, so modelId stays 0.
        if (noLimit != null) {
          advCar.setText(noLimit);
          // -1 stands for "no limit" and is sent as 0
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
          break;
        }
        // Otherwise a concrete model was chosen, and its name and id come from the "modelInfo"
        // extra, which must be present.
        ModelInfo baseInfo = (ModelInfo) data.getSerializableExtra("modelInfo");
        brandId = data.getIntExtra("brandId", 0);
        seriesId = data.getIntExtra("seriesId", 0);
        brandName = data.getStringExtra("brandName");
        seriesName = data.getStringExtra("series_name");
        modelName = baseInfo.getName();
        modelId = baseInfo.getId();
        advCar.setText(baseInfo.getName());

        break;

      case 17000:
        applyResultText(carPrice, "booking_price", data);
        break;

      case 19000:
        applyResultText(carYear, "year", data);
        break;

      case CAR_TYPE_REQUEST_CODE:
        TwoInfo typeInfo = (TwoInfo) data.getSerializableExtra("info");
        // Assigned even when null, which clears the level sent on submit while the displayed text
        // stays as it was.
        selectedCarType = typeInfo;
        if (typeInfo != null) {
          carLevel.setText(typeInfo.getMain());
        }
        break;

      case 15000:
        applyResultText(carMade, "makerType", data);
        break;

      case 20000:
        String colorSelected = data.getStringExtra("selected");
        // A blank result keeps the previously selected color.
        if (!AppUtils.isBlank(colorSelected)) {
          carColor.setText(colorSelected);
        }
        break;

      case 10000:
        applyResultText(carOut, "liter", data);
        break;

      case 11000:
        applyResultText(carSpeed, "gear", data);
        break;

      case 12000:
        applyResultText(carEngine, "engine", data);
        break;

      case 13000:
        applyResultText(carStandard, "ds", data);
        break;

      case 18000:
        applyResultText(carMile, "mile", data);
        break;

      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Data binding sets the content view before ButterKnife binds, so the bound views exist; the
    // binding itself is used only for the tip section.
    ActivityBookingCarBinding binding =
        DataBindingUtil.setContentView(this, R.layout.activity_booking_car);
    setTitleBar("帮买服务", R.drawable.left_arrow, R.drawable.nav_phone_black);
    ButterKnife.bind(this);
    if (AppUtils.isNotEmpty(getIntent().getStringExtra("brand_id"))) {
      // Ids arrive as strings and are parsed, so a non-numeric extra throws NumberFormatException.
      brandId = Integer.parseInt(getIntent().getStringExtra("brand_id"));
    }
    if (AppUtils.isNotEmpty(getIntent().getStringExtra("series_id"))) {
      seriesId = Integer.parseInt(getIntent().getStringExtra("series_id"));
    }
    if (AppUtils.isNotEmpty(getIntent().getStringExtra("series_name"))) {
      seriesName = getIntent().getStringExtra("series_name");
    }
    if (AppUtils.isNotEmpty(getIntent().getStringExtra("brand_name"))) {
      brandName = getIntent().getStringExtra("brand_name");
    }
    if (AppUtils.isNotEmpty(getIntent().getStringExtra("city_name"))) {
      cityName = getIntent().getStringExtra("city_name");
    }
    // The tip is hidden when there is no online info, no binding or an empty help tip; otherwise
    // the binding renders the online info.
    if (DataLoader.getOnlineInfo() == null || binding == null || !AppUtils.isNotEmpty(
        DataLoader.getOnlineInfo().getHelp_buy_tip())) {
      llTip.setVisibility(View.GONE);
    } else {
      binding.setOnlineInfo(DataLoader.getOnlineInfo());
    }
    // Runs after the extras are read so cityName and seriesName can override the defaults.
    initDefaultValues();
    loadHeaderBanner();
  }
}
