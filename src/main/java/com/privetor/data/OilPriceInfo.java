/*
 * Pairs a map from fuel grade to price with the update time; prices stay text, and a grade absent
 * from the map gives null.
 */
package com.privetor.data;

import java.util.Map;

/**
 * Today's fuel prices: price by fuel grade and when they were updated.
 */
public class OilPriceInfo {
    public Map<String, String> priceMap;
    public String updateTime;

    public Map<String, String> getPriceMap() {
        return priceMap;
    }

    public void setPriceMap(Map<String, String> priceMap) {
        this.priceMap = priceMap;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
