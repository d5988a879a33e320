/*
 * A Serializable entry that mixes types. Most fields are strings, but searchType is an int and
 * blurSearch a boolean, so those two default to 0 and false rather than null. Naming mixes
 * camelCase ids with snake_case names, which matters to any mapper keyed on field names.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * A search suggestion or history entry: the brand and series it points to, its text, category and search type, and the result count.
 */
public class CarSearchInfo implements Serializable {
    public String brandId;
    public String seriesId;
    public String title;
    public String brand_name;
    public String series_name;
    public String category;
    /**
     * A primitive, so an entry without it reads 0; what each value means is not fixed here.
     */
    public int searchType;
    /**
     * Reads false when never set.
     */
    public boolean blurSearch;
    public String icon_url;
    public String car_source;
    /**
     * The result count as text, so a value such as "12" must be parsed before any arithmetic.
     */
    public String car_count;

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public boolean isBlurSearch() {
        return blurSearch;
    }

    public void setBlurSearch(boolean blurSearch) {
        this.blurSearch = blurSearch;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getCar_source() {
        return car_source;
    }

    public void setCar_source(String car_source) {
        this.car_source = car_source;
    }

    public String getCar_count() {
        return car_count;
    }

    public void setCar_count(String car_count) {
        this.car_count = car_count;
    }

    /** The text a list row shows: the title. */
    @Override
    public String toString() {
        // Returns null when title is unset, which breaks the usual toString contract. String
        // concatenation then shows "null" for the entry.
        return title;
    }
}
