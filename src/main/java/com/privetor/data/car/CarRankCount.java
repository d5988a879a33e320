/*
 * Plain data holder for one rank-list row, with every field public and also reachable through its
 * getter and setter.
 */
package com.privetor.data.car;

/**
 * How many cars of a series are on sale, for the series rank list.
 */
public class CarRankCount {
    public int seriesId;
    public String seriesName;
    /**
     * Kept as text, not a number, so parse it before comparing or summing counts.
     */
    public String count;

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
