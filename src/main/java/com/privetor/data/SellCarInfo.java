/*
 * Holds the car and place chosen when selling a car: brand, series and model, mileage,
 * registration years and date, city, province, district, phone and a server name. isEffective
 * decides whether any location or car choice has been made. updateProvAndCityId keeps the city and
 * province in step by looking up the city's province through Data. The class is Serializable, so a
 * non-null DistrictInfo must itself be serializable for the object to go through Java
 * serialization.
 */
package com.privetor.data;

import com.ralrevel.toc.data.sellcar.DistrictInfo;

import java.io.Serializable;

public class SellCarInfo implements Serializable {
    /**
     * Ids are ints, so 0 is both the default and the value isEffective treats as unset.
     */
    private int brandId_;

    public int getBrandId() {
        return brandId_;
    }

    public void setBrandId(int brandId_) {
        this.brandId_ = brandId_;
    }

    private String brandName;

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    private String mileAge_;

    public String getMileAge() {
        return mileAge_;
    }

    public void setMileAge(String mileAge_) {
        this.mileAge_ = mileAge_;
    }

    private int maxRegYear_;

    public int getMaxRegYear() {
        return maxRegYear_;
    }

    public void setMaxRegYear(int maxRegYear_) {
        this.maxRegYear_ = maxRegYear_;
    }

    private int minRegYear_;

    public int getMinRegYear() {
        return minRegYear_;
    }

    public void setMinRegYear(int minRegYear_) {
        this.minRegYear_ = minRegYear_;
    }

    private int seriesId_;

    public int getSeriesId() {
        return seriesId_;
    }

    public void setSeriesId(int seriesId_) {
        this.seriesId_ = seriesId_;
    }

    private String seriesName;

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    private int modelId_;

    public int getModelId() {
        return modelId_;
    }

    public void setModelId(int modelId_) {
        this.modelId_ = modelId_;
    }

    private String modelName_;

    public String getModelName() {
        return modelName_;
    }

    public void setModelName(String modelName_) {
        this.modelName_ = modelName_;
    }

    private int cityId_;

    public int getCityId() {
        return cityId_;
    }

    public void setCityId(int cityId_) {
        this.cityId_ = cityId_;
    }

    private String cityName_;

    public String getCityName() {
        return cityName_;
    }

    public void setCityName(String cityName_) {
        this.cityName_ = cityName_;
    }


    /**
     * Unlike the other id fields this name has no trailing underscore, and isEffective reads the
     * field directly instead of through its getter.
     */
    private int provId;

    public int getProvId() {
        return provId;
    }

    public void setProvId(int provId) {
        this.provId = provId;
    }

    private DistrictInfo districtInfo;

    public DistrictInfo getDistrictInfo() {
        return districtInfo;
    }

    public void setDistrictInfo(DistrictInfo districtInfo) {
        this.districtInfo = districtInfo;
    }

    /**
     * The getter and setter keep the underscore in their names (getTel_/setTel_), unlike the other
     * accessors, so callers must use those exact names.
     */
    private String tel_;

    public String getTel_() {
        return tel_;
    }

    public void setTel_(String tel_) {
        this.tel_ = tel_;
    }

    private String regDate_;

    public String getRegDate() {
        return regDate_;
    }

    public void setRegDate(String regDate_) {
        this.regDate_ = regDate_;
    }

    private String serverName_;

    public String getServerName() {
        return serverName_;
    }

    public void setServerName(String serverName_) {
        this.serverName_ = serverName_;
    }

    /**
     * Returns false only when city, province, brand and series ids are all 0 and no district with
     * a non-zero id is set. For example, all four ids 0 with districtId 12 gives true, while the
     * same ids with a null district give false. Model id, mileage and the text fields play no
     * part.
     */
    public boolean isEffective() {
        boolean isEff = !(getCityId() == 0 && provId == 0 && getBrandId() == 0 && getSeriesId() == 0);
        // The district check can only turn the result to true, never back to false, so a non-zero
        // district id outweighs all-zero ids.
        if (getDistrictInfo() != null) {
            if (getDistrictInfo().getDistrictId() != 0) {
                isEff = true;
            }
        }
        return isEff;
    }

    /**
     * Sets the city first and then derives the province from it; the order matters because the
     * lookup reads cityId_ right after it is stored. Calling setCityId alone would leave provId
     * holding the province of an earlier city.
     */
    public void updateProvAndCityId(int cityId) {
        setCityId(cityId);
        setProvId(Data.getCityProvinceID(cityId_));
    }
}
