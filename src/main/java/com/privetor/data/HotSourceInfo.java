/*
 * Plain holder for one hot car source: a count, a source value, an icon URL and a display name,
 * all kept as strings and read or replaced through paired getters and setters with no checks or
 * conversion.
 */
package com.privetor.data;

public class HotSourceInfo {
    private String car_count;
    private String car_source;
    private String icon_url;
    private String source_name;

    public String getCar_count() {
        return car_count;
    }

    public String getCar_source() {
        return car_source;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setCar_count(String car_count) {
        this.car_count = car_count;
    }

    public void setCar_source(String car_source) {
        this.car_source = car_source;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }
}
