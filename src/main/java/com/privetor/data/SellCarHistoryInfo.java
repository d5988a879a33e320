/*
 * Holds one sell-car request for listing and for passing between screens, with plain accessors
 * over public fields. It is Serializable with no declared serialVersionUID, so changing the fields
 * changes the computed stream identity.
 */
package com.privetor.data;

import java.io.Serializable;
import java.util.List;

/**
 * A sell-car request of the user (sale_car_history): the car label, city, when it was sent, whether it is still active, and the platforms it went to.
 */
public class SellCarHistoryInfo implements Serializable {
    public String id;
    public String label;
    public String city_name;
    public String add_time;
    /**
     * Primitive, so it is false unless set; a request with no availability value reads as no
     * longer active.
     */
    public boolean is_available;
    /**
     * channels starts null and may be empty. getChannels returns the held list itself, not a copy,
     * so changes made through it alter this object.
     */
    public List<String> channels;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public boolean isIs_available() {
        return is_available;
    }

    public void setIs_available(boolean is_available) {
        this.is_available = is_available;
    }

    public List<String> getChannels() {
        return channels;
    }

    public void setChannels(List<String> channels) {
        this.channels = channels;
    }
}
