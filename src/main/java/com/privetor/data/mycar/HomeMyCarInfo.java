/*
 * Gson model for one car summary: series id and name, car number, VIN, engine number, evaluated
 * price, a link for the illegal-record query and an untreated illegal count. unBind checks the
 * seven string fields through AppUtils.isNotEmpty so callers can tell a record without car data
 * from a filled one.
 */
package com.privetor.data.mycar;

import com.privetor.util.AppUtils;
import com.google.gson.annotations.SerializedName;

public class HomeMyCarInfo {

    @SerializedName("series_id")
    private String seriesId;
    @SerializedName("series_name")
    private String seriesName;
    @SerializedName("car_number")
    private String carNumber;
    /**
     * An int that stays 0 when the key is missing; unBind ignores it.
     */
    @SerializedName("untreated_illegal_count")
    private int untreatedIllegalCount;
    /**
     * Kept as the sent string, so formatting or numeric use is left to callers.
     */
    @SerializedName("eval_price")
    private String evalPrice;
    @SerializedName("vin")
    private String vin;
    @SerializedName("engine_no")
    private String engineNo;
    @SerializedName("illegal_query_list_link")
    private String illegalQueryListLink;


    public String getCarNumber() {
        return carNumber;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public String getEvalPrice() {
        return evalPrice;
    }

    public String getIllegalQueryListLink() {
        return illegalQueryListLink;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public int getUntreatedIllegalCount() {
        return untreatedIllegalCount;
    }

    public String getVin() {
        return vin;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public void setEvalPrice(String evalPrice) {
        this.evalPrice = evalPrice;
    }

    public void setIllegalQueryListLink(String illegalQueryListLink) {
        this.illegalQueryListLink = illegalQueryListLink;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public void setUntreatedIllegalCount(int untreatedIllegalCount) {
        this.untreatedIllegalCount = untreatedIllegalCount;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * True only when AppUtils.isNotEmpty rejects all seven string fields. A single accepted field
     * makes it false, for example a set vin with every other field absent. untreatedIllegalCount
     * plays no part in the result.
     */
    public boolean unBind() {
        return !AppUtils.isNotEmpty(carNumber) && !AppUtils.isNotEmpty(vin) && !AppUtils.isNotEmpty(engineNo) &&
                !AppUtils.isNotEmpty(illegalQueryListLink) && !AppUtils.isNotEmpty(evalPrice) &&
                !AppUtils.isNotEmpty(seriesId) && !AppUtils.isNotEmpty(seriesName);
    }
}
