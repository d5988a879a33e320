/*
 * Bundles a gear options map, a list of ModelInfo entries and a string filter map into one
 * serializable object. All three start as empty collections, so getters return non-null values
 * unless a setter was given null.
 */
package com.privetor.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车型列表，包括头部的筛选信息，车型信息列表
 */
public class ModelListInfo implements Serializable {
    /**
     * A fixed value keeps earlier serialized instances readable after compatible field changes.
     * Changing the number makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = -4400550173259265780L;
    private Map<String, List<String>> gearMap = new HashMap<String, List<String>>();
    private List<ModelInfo> modelInfos = new ArrayList<ModelInfo>();
    private HashMap<String, String> filterMap = new HashMap<String, String>();

    public Map<String, String> getFilterMap() {
        return filterMap;
    }

    public Map<String, List<String>> getGearMap() {
        return gearMap;
    }

    public List<ModelInfo> getModelInfos() {
        return modelInfos;
    }


    /**
     * Accepts only a HashMap because the field is typed HashMap, while the getter exposes it as a
     * Map. The reference is stored, not copied.
     */
    public void setFilterMap(HashMap<String, String> filterMap) {
        this.filterMap = filterMap;
    }

    public void setGearMap(Map<String, List<String>> gearMap) {
        this.gearMap = gearMap;
    }

    public void setModelInfos(List<ModelInfo> modelInfos) {
        this.modelInfos = modelInfos;
    }
}
