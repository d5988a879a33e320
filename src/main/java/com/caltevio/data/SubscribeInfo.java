/*
 * Holds the filter criteria of one saved subscription. These are vehicle attributes such as level,
 * engine, gear, drive and fuel type; brand, series and model as id and name pairs; location as
 * city and province id and name; and price, age, mileage, seat count, seller type and color. Every
 * criterion is a String except hasNew_, so ranges and numbers arrive in whatever text form the
 * caller stored. The object is Serializable and only carries data: no method derives, checks or
 * links one field from another.
 */
package com.caltevio.data;

import java.io.Serializable;

public class SubscribeInfo implements Serializable{

    private String subKey_;
    private String title_;
    private String level_;
    private String engineType_;
    private String gearType_;
    private String driveType;
    private String fuelType;
    private String made_;
    private String standard_;
    // 排量
    private String carLiter_;
    // 品牌名称
    private String brandName_;
    private String seriesName_;
    private String modelName_;
    // 车龄
    private String carAge_;
    // 座位数
    private String seatNumber;
    // 市
    private String cityId_;
    private String cityName_;
    // 省
    private String provId_;
    private String provName_;
    private String carPrice_;
    /**
     * These ids sit apart from the matching brandName_, seriesName_ and modelName_. Setting one of
     * a pair never updates the other, so callers must keep both in step.
     */
    private String brandId_;
    private String seriesId_;
    private String modelId_;
    // 交易渠道
    private String sellerType_;
    // 里程
    private String carMile_;
    /**
     * This is a primitive boolean, so it reads false until setHasNew is called; its accessor uses
     * the is-prefix form isHasNew.
     */
    private boolean hasNew_;
    private String source;
    private String color_;

    /**
     * seatNumber, source, fuelType and driveType are plain-named fields whose accessors match them
     * directly, unlike the underscored fields around them.
     */
    public String getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Unlike most fields, color_ and made_ keep the trailing underscore in their accessor names
     * (getColor_, getMade_). Any bean-style lookup therefore sees properties named color_ and
     * made_ rather than color and made.
     */
    public String getColor_() {
        return color_;
    }

    public void setColor_(String color__) {
        this.color_ = color__;
    }
    public String getMade_() {
        return made_;
    }

    public void setMade_(String made__) {
        this.made_ = made__;
    }

    /**
     * The other underscored fields drop the underscore in their accessors; for example, subKey_ is
     * read and written through getSubKey and setSubKey.
     */
    public String getSubKey() {
        return subKey_;
    }

    public void setSubKey(String subKey) {
        this.subKey_ = subKey;
    }

    public String getStandard() {
        return standard_;
    }
    public void setStandard(String standard0) {
        this.standard_ = standard0;
    }

    public String getBrandId() {
        return brandId_;
    }

    public void setBrandId(String brandId0) {
        this.brandId_ = brandId0;
    }

    public String getSeriesId() {
        return seriesId_;
    }

    public void setSeriesId(String seriesId0) {
        this.seriesId_ = seriesId0;
    }

    public String getModelId() {
        return modelId_;
    }

    public void setModelId(String modelId0) {
        this.modelId_ = modelId0;
    }

    public String getCarPrice() {
        return carPrice_;
    }
    /**
     * Stores the price text as given, with no unit or range format enforced here.
     */
    public void setCarPrice(String amount0) {
        this.carPrice_ = amount0;
    }

    public String getCarAge() {
        return carAge_;
    }

    public void setCarAge(String carAge0) {
        this.carAge_ = carAge0;
    }

    public String getCarLiter() {
        return carLiter_;
    }

    public void setCarLiter(String carLiter0) {
        this.carLiter_ = carLiter0;
    }

    public String getProvId() {
        return provId_;
    }

    public void setProvId(String provId0) {
        this.provId_ = provId0;
    }
    public String getCityId() {
        return cityId_;
    }

    public void setCityId(String cityId0) {
        this.cityId_ = cityId0;
    }

    public String getSellerType() {
        return sellerType_;
    }

    public void setSellerType(String sellerType0) {
        this.sellerType_ = sellerType0;
    }

    public String getGearType() {
        return gearType_;
    }

    public void setGearType(String gearType0) {
        this.gearType_ = gearType0;
    }

    public String getEngineType() {
        return engineType_;
    }

    public void setEngineType(String engineType0) {
        this.engineType_ = engineType0;
    }

    public String getCarMile() {
        return carMile_;
    }

    public void setCarMile(String carMile0) {
        this.carMile_ = carMile0;
    }

    public boolean isHasNew() {
        return hasNew_;
    }
    public void setHasNew(boolean hasNew0) {
        this.hasNew_ = hasNew0;
    }
    /**
     * City and province names are stored beside cityId_ and provId_ with no lookup between them,
     * so a name can be set without its id.
     */
    public String getCityName() {
        return cityName_;
    }

    public void setCityName(String cityName__) {
        this.cityName_ = cityName__;
    }
    public String getProvName() {
        return provName_;
    }

    public void setProvName(String provName__) {
        this.provName_ = provName__;
    }
    public String getBrandName() {
        return brandName_;
    }

    public void setBrandName(String brandName__) {
        this.brandName_ = brandName__;
    }
    public String getSeriesName() {
        return seriesName_;
    }

    public void setSeriesName(String seriesName__) {
        this.seriesName_ = seriesName__;
    }


    public String getModelName() {
        return modelName_;
    }

    public void setModelName(String modelName__) {
        this.modelName_ = modelName__;
    }
    public String getTitle() {
        return title_;
    }

    public void setTitle(String title__) {
        this.title_ = title__;
    }


    public String getLevel() {
        return level_;
    }

    public void setLevel(String level__) {
        this.level_ = level__;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public String getDriveType() {
        return driveType;
    }

    public void setDriveType(String driveType) {
        this.driveType = driveType;
    }
}
