/*
 * Groups the brand list, its initials and the hot brands into one answer; the three lists are
 * independent, and nothing here keeps initial in step with data.
 */
package com.privetor.data;

import java.util.List;

/**
 * The new-car brand list: brands, their initials in order, and the hot brands.
 */
public class NewBrandInfo {
    public List<BrandInfo> data;
    public List<String> initial;
    /**
     * Hot brands use BaseInfo from another package, not BrandInfo, so code that reads both lists
     * handles two item types.
     */
    public List<com.caltevio.data.BaseInfo> hot_brand_list;

    public List<BrandInfo> getData() {
        return data;
    }

    public void setData(List<BrandInfo> data) {
        this.data = data;
    }

    public List<String> getInitial() {
        return initial;
    }

    public void setInitial(List<String> initial) {
        this.initial = initial;
    }

    public List<com.caltevio.data.BaseInfo> getHot_brand_list() {
        return hot_brand_list;
    }

    public void setHot_brand_list(List<com.caltevio.data.BaseInfo> hot_brand_list) {
        this.hot_brand_list = hot_brand_list;
    }
}
