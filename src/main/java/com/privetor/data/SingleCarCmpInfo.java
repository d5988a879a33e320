/*
 * Holds one car of a comparison: identity and contact text, plus two nested maps keyed first by
 * category and then by parameter. The same pair of keys indexes both values and colors, giving a
 * cell's text and its highlight.
 */
package com.privetor.data;

import java.util.Map;

/**
 * One car of a comparison: its identity and contact, and its value (and highlight colour) per category and parameter.
 */
public class SingleCarCmpInfo {
    public String carID;
    public String modelName;
    public String imgUrl;
    public String tel;
    public String sourceName;
    public String url;
    public String carSource;
    /**
     * Outer key is the category, inner key the parameter. For example, values.get(c).get(p) gives
     * one cell, and a missing category makes the first get return null, so the second call needs a
     * null guard.
     */
    public Map<String, Map<String, String>> values;
    /**
     * Nothing keeps colors in step with values, so a cell can have a value but no colour, and that
     * lookup then returns null.
     */
    public Map<String, Map<String, String>> colors;

    public String getCarID() {
        return carID;
    }

    public void setCarID(String carID) {
        this.carID = carID;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCarSource() {
        return carSource;
    }

    public void setCarSource(String carSource) {
        this.carSource = carSource;
    }

    public Map<String, Map<String, String>> getValues() {
        return values;
    }

    public void setValues(Map<String, Map<String, String>> values) {
        this.values = values;
    }

    public Map<String, Map<String, String>> getColors() {
        return colors;
    }

    public void setColors(Map<String, Map<String, String>> colors) {
        this.colors = colors;
    }
}
