/*
 * A Serializable history entry whose ids are ints, unlike the string ids of most beans here. A
 * missing id therefore reads 0, and a string id must be parsed before it fits.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * A brand or series the user picked before, kept as selector history.
 */
public class CarSelectorHisInfo implements Serializable {
    public int id;
    public String name;
    public String initial;
    /**
     * Separate from id. An unset seriesId is 0 and cannot be told apart from a real 0.
     */
    public int seriesId;
    public String seriesName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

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
}
