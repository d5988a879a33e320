/*
 * Holds a set of car filter criteria: brand, series, model, city and province as id and name
 * strings, plus price, age, mileage, gear, engine, fuel, body, seat and other filters.
 * toBookCarMap flattens these into a string map under fixed keys and runs the standard range
 * through AppUtils.normalizeRange. It either forwards the comma-separated ignored cities as they
 * are or turns them into a JSON list of CityInfo objects resolved through Data. setMade_ is the
 * only setter that changes its input, mapping "0" to an empty string.
 */
package com.privetor.data;

import android.text.TextUtils;

import com.privetor.util.AppUtils;
import com.privetor.util.JsonUtil;
import com.google.gson.annotations.SerializedName;

import app.extensions.NumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SubscribeInfo implements Serializable {
    /**
     * All ids here are Strings, unlike SellCarInfo's ints, so they go into the map without
     * conversion and may be null.
     */
    private String id;
    private String brandName_;
    private String seriesName_;
    private String modelName_;
    private String cityName_;
    private String provName_;
    private String brandId_;
    private String seriesId_;
    private String modelId_;
    private String cityId_;
    private String provId_;
    private String carPrice_;
    private String carLiter_;
    private String carAge_;
    private String carMile_;
    private String gearType_;
    private String engineType_;
    private String made_;
    private String sellerType_;
    /**
     * A primitive boolean, so it defaults to false; toBookCarMap does not write it.
     */
    private boolean hasNew_;
    private String level_;
    /**
     * subKey_ and title_ are not written by toBookCarMap and are reached only through their
     * accessors.
     */
    private String subKey_;
    private String title_;
    private String color_;
    private String standard_;
    private String source;
    private String fuelType;
    private String driveType;
    private String bodyType;
    private String seatNumber;
    /**
     * This field is public and annotated, so code can read or write it directly as well as through
     * JSON binding under the key "country". It has no getter or setter.
     */
    @SerializedName("country")
    public String country;
    private String highlight_config;
    /**
     * Comma-separated city ids as text, for example "12,34". toBookCarMap either passes this on
     * unchanged or resolves each id to a city.
     */
    private String ignoreCity;


    public String getBodyType() {
        return bodyType;
    }

    public String getBrandId() {
        return brandId_;
    }

    public String getBrandName() {
        return brandName_;
    }

    public String getCarAge() {
        return carAge_;
    }

    public String getCarLiter() {
        return carLiter_;
    }

    public String getCarMile() {
        return carMile_;
    }

    public String getCarPrice() {
        return carPrice_;
    }

    public String getCityId() {
        return cityId_;
    }

    public String getCityName() {
        return cityName_;
    }

    public String getColor_() {
        return color_;
    }

    public String getDriveType() {
        return driveType;
    }

    public String getEngineType() {
        return engineType_;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getGearType() {
        return gearType_;
    }

    public String getHighlight_config() {
        return highlight_config;
    }

    public String getId() {
        return id;
    }

    public String getIgnoreCity() {
        return ignoreCity;
    }

    public String getLevel() {
        return level_;
    }

    public String getMade_() {
        return made_;
    }

    public String getModelId() {
        return modelId_;
    }

    public String getModelName() {
        return modelName_;
    }

    public String getProvId() {
        return provId_;
    }

    public String getProvName() {
        return provName_;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public String getSellerType() {
        return sellerType_;
    }

    public String getSeriesId() {
        return seriesId_;
    }

    public String getSeriesName() {
        return seriesName_;
    }

    public String getSource() {
        return source;
    }

    public String getStandard() {
        return standard_;
    }

    public String getSubKey() {
        return subKey_;
    }

    public String getTitle() {
        return title_;
    }

    public boolean isHasNew() {
        return hasNew_;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public void setBrandId(String brandId_) {
        this.brandId_ = brandId_;
    }

    public void setBrandName(String brandName_) {
        this.brandName_ = brandName_;
    }

    public void setCarAge(String carAge_) {
        this.carAge_ = carAge_;
    }

    public void setCarLiter(String carLiter_) {
        this.carLiter_ = carLiter_;
    }

    public void setCarMile(String carMile_) {
        this.carMile_ = carMile_;
    }

    public void setCarPrice(String carPrice_) {
        this.carPrice_ = carPrice_;
    }

    public void setCityId(String cityId_) {
        this.cityId_ = cityId_;
    }

    public void setCityName(String cityName_) {
        this.cityName_ = cityName_;
    }

    public void setColor_(String color_) {
        this.color_ = color_;
    }

    public void setDriveType(String driveType) {
        this.driveType = driveType;
    }

    public void setEngineType(String engineType_) {
        this.engineType_ = engineType_;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public void setGearType(String gearType_) {
        this.gearType_ = gearType_;
    }

    public void setHasNew(boolean hasNew_) {
        this.hasNew_ = hasNew_;
    }

    public void setHighlight_config(String highlight_config) {
        this.highlight_config = highlight_config;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIgnoreCity(String ignoreCity) {
        this.ignoreCity = ignoreCity;
    }

    public void setLevel(String level_) {
        this.level_ = level_;
    }

    /**
     * The input "0" is stored as an empty string, so toBookCarMap later puts "" under "makerType".
     * Any other input, including null, is stored unchanged.
     */
    public void setMade_(String made_) {
        if ("0".equals(made_)) {
            this.made_ = "";
        } else {
            this.made_ = made_;
        }
    }

    public void setModelId(String modelId_) {
        this.modelId_ = modelId_;
    }

    public void setModelName(String modelName_) {
        this.modelName_ = modelName_;
    }

    public void setProvId(String provId_) {
        this.provId_ = provId_;
    }

    public void setProvName(String provName_) {
        this.provName_ = provName_;
    }

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }

    public void setSellerType(String sellerType_) {
        this.sellerType_ = sellerType_;
    }

    public void setSeriesId(String seriesId_) {
        this.seriesId_ = seriesId_;
    }

    public void setSeriesName(String seriesName_) {
        this.seriesName_ = seriesName_;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStandard(String standard_) {
        this.standard_ = standard_;
    }

    public void setSubKey(String subKey_) {
        this.subKey_ = subKey_;
    }

    public void setTitle(String title_) {
        this.title_ = title_;
    }

    /**
     * Builds a new HashMap on each call, so callers may modify it freely. HashMap accepts null
     * values, so unset fields appear as keys mapped to null instead of being left out. The only
     * key that can be missing is "ds", when normalizeRange returns null. ignoreCity2ID chooses
     * which form "ignore_cities" takes.
     */
    public HashMap<String, String> toBookCarMap(boolean ignoreCity2ID) {
        HashMap<String, String> data = new HashMap<String, String>();
        // Reads the id field directly; the other entries go through getters, which here return
        // their fields unchanged.
        data.put("id", id);
        data.put("city", getCityId());
        data.put("prov", getProvId());
        data.put("brand", getBrandId());
        data.put("series", getSeriesId());
        data.put("model", getModelId());
        data.put("engine", getEngineType());
        data.put("gear", getGearType());
        data.put("mile", getCarMile());
        data.put("year", getCarAge());
        data.put("price", getCarPrice());
        data.put("liter", getCarLiter());
        data.put("sellerType", getSellerType());
        data.put("level", getLevel());
        data.put("color", getColor_());
        data.put("makerType", getMade_());
        data.put("brandName", getBrandName());
        data.put("series_name", getSeriesName());
        data.put("modelName", getModelName());
        data.put("fuel_type", getFuelType());
        data.put("carSource", getSource());
        data.put("driveType", getDriveType());
        data.put("seatNumber", getSeatNumber());
        data.put("body_type", getBodyType());
        data.put("highlightConfig", getHighlight_config());
        // Read from the public field, since country has no getter.
        data.put("country", country);
        // "ds" is added only when the normalized range is non-null, so unlike the other keys it
        // may be absent.
        String ds = AppUtils.normalizeRange(getStandard());
        if (ds != null) data.put("ds", ds);
        String ignoreCities = getIgnoreCity();
        if (ignoreCity2ID) {
            ArrayList<CityInfo> ignore_hint_cities = new ArrayList<>();
            // A null ignoreCity is treated as "", which TextUtils.split turns into an empty array.
            // The loop then runs zero times and an empty list is converted.
            String[] ignore_cases = TextUtils.split(ignoreCities == null ? "" : ignoreCities, ",");
            //把字符串ID转换为对象
            for (String ignore_city : ignore_cases) {
                // Each piece is parsed and looked up, and an id is kept only when Data gives a
                // non-blank city name, so ids with no known city are dropped rather than failing.
                // For example, with "12,34" where only 12 has a name, the list holds one CityInfo
                // for 12.
                int cityid = NumberUtils.parseInt(ignore_city);
                String cityname = Data.getCityName(cityid);
                if (!AppUtils.isBlank(cityname)) {
                    CityInfo cityinfo = new CityInfo();
                    cityinfo.setCityName(cityname);
                    cityinfo.setId(cityid);
                    // The province id and name come from the same city id as the city name, so
                    // each CityInfo matches its own city.
                    int provId = Data.getCityProvinceID(cityid);
                    String provName = Data.getCityProvinceName(cityid);
                    cityinfo.setProvinceId(provId);
                    cityinfo.setProvinceName(provName);
                    ignore_hint_cities.add(cityinfo);
                }
            }
            // The JSON text of the resolved list goes under the same key the raw string uses
            // otherwise, so the value's format depends on ignoreCity2ID.
            String junson = JsonUtil.listToJson(ignore_hint_cities);
            data.put("ignore_cities", junson);
        } else {
            // The raw comma-separated string is passed through unchanged and may be null.
            data.put("ignore_cities", ignoreCities);
        }
        return data;
    }
}
