/*
 * Serializable bean for one city the violation query serves, so lists of it can travel in Intent
 * extras. IllegalQueryActivity sends a whole province-to-cities map this way. toString returns the
 * city name, so an ArrayAdapter over these entries shows that name.
 */
package com.caltevio.data;

import java.io.Serializable;

/**
 * A city of the traffic-violation query (api "util/illegal_query_authorized/get_all_carorg"): its
 * province and name, the traffic authority, and how many engine and frame digits it asks for, with
 * the plate settings. A list shows it by its city name.
 */
public class IllegalQueryInfo implements Serializable {
    private String provName;
    private String cityName;
    private String carorg;
    /**
     * IllegalQueryActivity treats a count of 0 as not asked for: it hides the field and skips its
     * check. Any other value shows the field and requires it.
     */
    private int engineNo;
    private int frameNo;
    /**
     * Plate settings are held as strings. getIsPrefix is sent as the plate prefix and is also put
     * in front of the entered plate.
     */
    private String isNum;
    private String isPrefix;

    public String getProvName() {
        return provName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCarorg() {
        return carorg;
    }

    public void setCarorg(String carorg) {
        this.carorg = carorg;
    }

    public int getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(int engineNo) {
        this.engineNo = engineNo;
    }

    public int getFrameNo() {
        return frameNo;
    }

    public void setFrameNo(int frameNo) {
        this.frameNo = frameNo;
    }

    public String getIsNum() {
        return isNum;
    }

    public void setIsNum(String isNum) {
        this.isNum = isNum;
    }

    public String getIsPrefix() {
        return isPrefix;
    }

    public void setIsPrefix(String isPrefix) {
        this.isPrefix = isPrefix;
    }

    @Override
    public String toString() {
        return cityName;
    }
}
