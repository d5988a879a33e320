/*
 * Describes one series for a list screen: an int id, display text and grouping values. Every
 * accessor reads or writes its public field directly. The class is Serializable with no declared
 * serialVersionUID, so its field set fixes its stream identity.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * A car series of a brand, as the series list shows it (name, image, price range, group).
 */
public class SeriesInfo implements Serializable {
    /**
     * An int, so a series without an id reads as 0.
     */
    public int id;
    public String name;
    public String image;
    /**
     * initial and seriesGroupName are plain strings, and no case or length rule is enforced on
     * them.
     */
    public String initial;
    public String lowestPrice;
    public String highestPrice;
    public String seriesGroupName;
    public String levelName;
    /**
     * stop_sale is text, not a boolean, so callers compare its value instead of testing it;
     * nothing here tells null from empty.
     */
    public String stop_sale;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getLowestPrice() {
        return lowestPrice;
    }

    public void setLowestPrice(String lowestPrice) {
        this.lowestPrice = lowestPrice;
    }

    public String getHighestPrice() {
        return highestPrice;
    }

    public void setHighestPrice(String highestPrice) {
        this.highestPrice = highestPrice;
    }

    public String getSeriesGroupName() {
        return seriesGroupName;
    }

    public void setSeriesGroupName(String seriesGroupName) {
        this.seriesGroupName = seriesGroupName;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getStop_sale() {
        return stop_sale;
    }

    public void setStop_sale(String stop_sale) {
        this.stop_sale = stop_sale;
    }
}
