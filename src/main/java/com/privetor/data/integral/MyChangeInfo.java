/*
 * Holds one exchange record of the user as strings in public fields plus bean accessors. The
 * status arrives as display text paired with its own colour string, so no status code is held here
 * to map.
 */
package com.privetor.data.integral;

/**
 * One of the user's exchanges: goods, time, redeem code, delivery and the status text with its colour.
 */
public class MyChangeInfo {
    public String good_name;
    /**
     * Raw time text, not parsed here.
     */
    public String created_at;
    /**
     * The redeem code, when the item has one; null until set.
     */
    public String code;
    /**
     * Delivery details held as one text value.
     */
    public String express;
    public String status_content;
    public String status_content_color;

    public String getGood_name() {
        return good_name;
    }

    public void setGood_name(String good_name) {
        this.good_name = good_name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public String getStatus_content() {
        return status_content;
    }

    public void setStatus_content(String status_content) {
        this.status_content = status_content;
    }

    public String getStatus_content_color() {
        return status_content_color;
    }

    public void setStatus_content_color(String status_content_color) {
        this.status_content_color = status_content_color;
    }
}
