/*
 * Holds one sell-car channel entry as Gson fills it from JSON, with each field bound to a
 * snake_case key through @SerializedName. The class has plain getters and setters and no logic of
 * its own. Values that look numeric, such as age, mileage and cash return, stay as Strings, so
 * callers parse them themselves.
 */
package com.privetor.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SellCarChannelInfo {

    @SerializedName("alias_name")
    private String aliasName;
    /**
     * Kept as text exactly as received; nothing here parses it or checks its range.
     */
    @SerializedName("car_age")
    private String carAge;

    @SerializedName("car_mile")
    private String carMile;
    @SerializedName("cash_return")
    private String cashReturn;

    @SerializedName("channel_desc")
    private String channelDesc;

    @SerializedName("channel_name")
    private String channelName;

    @SerializedName("channel_type")
    private String channelType;

    /**
     * Stored as a String even though it reads like a count, so comparing two values compares text,
     * not numbers.
     */
    @SerializedName("choose_times")
    private String chooseTimes;

    @SerializedName("logo")
    private String logo;

    @SerializedName("platform_desc")
    private String platformDesc;

    /**
     * The three tag fields bind to separate keys and do not depend on each other. Setting one
     * never updates the others, so a payload may fill any subset of them.
     */
    @SerializedName("special_tags")
    private String specialTags;
    /**
     * This field has no initializer, so it stays null when the key is absent from the JSON.
     * Callers must handle null as well as an empty list.
     */
    @SerializedName("special_tags_array")
    private List<String> specialTagsArray;
    @SerializedName("special_tags_str")
    private String specialTagsStr;

    public String getAliasName() {
        return aliasName;
    }

    public String getCarAge() {
        return carAge;
    }

    public String getCarMile() {
        return carMile;
    }


    public String getCashReturn() {
        return cashReturn;
    }


    public String getChannelDesc() {
        return channelDesc;
    }


    public String getChannelName() {
        return channelName;
    }


    public String getChannelType() {
        return channelType;
    }

    public String getChooseTimes() {
        return chooseTimes;
    }


    public String getLogo() {
        return logo;
    }


    public String getPlatformDesc() {
        return platformDesc;
    }

    public String getSpecialTags() {
        return specialTags;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this object.
     */
    public List<String> getSpecialTagsArray() {
        return specialTagsArray;
    }

    public String getSpecialTagsStr() {
        return specialTagsStr;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setCarAge(String carAge) {
        this.carAge = carAge;
    }

    public void setCarMile(String carMile) {
        this.carMile = carMile;
    }


    public void setCashReturn(String cashReturn) {
        this.cashReturn = cashReturn;
    }


    public void setChannelDesc(String channelDesc) {
        this.channelDesc = channelDesc;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }


    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }


    public void setChooseTimes(String chooseTimes) {
        this.chooseTimes = chooseTimes;
    }


    public void setLogo(String logo) {
        this.logo = logo;
    }


    public void setPlatformDesc(String platformDesc) {
        this.platformDesc = platformDesc;
    }

    public void setSpecialTags(String specialTags) {
        this.specialTags = specialTags;
    }

    /**
     * Stores the caller's list as given, so later changes to that list are seen through the
     * getter.
     */
    public void setSpecialTagsArray(List<String> specialTagsArray) {
        this.specialTagsArray = specialTagsArray;
    }

    public void setSpecialTagsStr(String specialTagsStr) {
        this.specialTagsStr = specialTagsStr;
    }
}
