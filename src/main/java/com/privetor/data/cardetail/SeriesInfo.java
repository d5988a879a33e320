/*
 * Label-and-value pair held as two strings with public fields plus bean accessors, so a numeric
 * value must be parsed by whoever reads it.
 */
package com.privetor.data.cardetail;

/**
 * One figure of a series' reputation summary: its label and value.
 */
public class SeriesInfo {
    public String desc;
    public String value;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
