/*
 * Category order comes from categoryList, parameter names per category from paramMap, and one
 * entry per car from carInfos. The parts line up only by key, and nothing here checks that each
 * category is present in paramMap.
 */
package com.privetor.data;

import java.util.List;
import java.util.Map;

/**
 * Comparison of several cars: the parameter categories in order, the parameter names per category, and each car.
 */
public class CarCmpInfo {
    public List<String> categoryList;
    /**
     * Keyed by the category strings of categoryList; Map.get returns null for a category absent
     * here.
     */
    public Map<String, List<String>> paramMap;
    public List<SingleCarCmpInfo> carInfos;

    public List<String> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<String> categoryList) {
        this.categoryList = categoryList;
    }

    public Map<String, List<String>> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, List<String>> paramMap) {
        this.paramMap = paramMap;
    }

    public List<SingleCarCmpInfo> getCarInfos() {
        return carInfos;
    }

    public void setCarInfos(List<SingleCarCmpInfo> carInfos) {
        this.carInfos = carInfos;
    }
}
