/*
 * Records one past car assessment: numeric brand, series and model ids plus price, city, mileage
 * and date details. Public string constants supply key names that match most field names. The
 * class only stores values, and no method links a constant to its field.
 */
package com.caltevio.data;

import java.util.Date;

public class AssessHistoryInfo {
    /**
     * Key names as plain strings; ASSESS_TYPE holds "assessType", while the field it pairs with
     * here is named type.
     */
    public static final String ID = "id";
    public static final String PRICE = "price";
    public static final String DEALER_PRICE = "dealerPrice";
    public static final String ASSESS_TYPE = "assessType";
    public static final String REGDATE = "regDate";
    public static final String CITY = "city";
    public static final String MILESTR = "mileStr";
    public static final String ASSDATE = "assDate";
    public static final String BRANDID = "brandId";
    public static final String SERIESID = "seriesId";
    public static final String SERIESNAME="seriesName";
    public static final String MODELID = "modelId";
    public static final String TITLE = "title";

    /**
     * id is a long and the brand, series and model ids are ints, so all of them read 0 until set,
     * never null.
     */
    private long id;
    private int brandId;
    private int seriesId;
    private int modelId;
    private String price;
    private String dealerPrice;
    /**
     * regDate is a Date object while assDate is a String, so the two dates need different handling
     * by callers.
     */
    private Date regDate;
    private String city;
    /**
     * Mileage is held as text, not as a number.
     */
    private String mileStr;
    private String assDate;
    private String title;
    private String type;
    /**
     * Starts as the empty string rather than null, so getSeriesName returns "" until a value is
     * set.
     */
    private String seriesName = "";

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDealerPrice() {
        return dealerPrice;
    }

    public void setDealerPrice(String dealerPrice) {
        this.dealerPrice = dealerPrice;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getModelId() {
        return modelId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setRegDate(Date regDate) {
        this.regDate = regDate;
    }

    public Date getRegDate() {
        return regDate;
    }

    public void setMileStr(String mileStr) {
        this.mileStr = mileStr;
    }

    public String getMileStr() {
        return mileStr;
    }

    public void setAssDate(String assDate) {
        this.assDate = assDate;
    }

    public String getAssDate() {
        return assDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
