/*
 * Plain holder for one listing of the direct-inspection list, with public snake_case fields and
 * bean accessors. Every value, including mileage and price, is a string. The units given above are
 * therefore not enforced here, and any arithmetic needs parsing first.
 */
package com.privetor.data.direct;

/**
 * A car of the direct-inspection list: picture, title, registration, mileage (10,000 km), city, time, price (10,000) and its page.
 */
public class DirectListBean {
    public String pic_url;
    public String title;
    public String reg_date;
    /**
     * Text in units of 10,000 km, so "1.5" stands for 15,000 km.
     */
    public String mile_age;
    public String city_name;
    public String post_time;
    /**
     * Text in units of 10,000, so "8.8" stands for 88,000.
     */
    public String price;
    /**
     * Address of the car's own page.
     */
    public String url;

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReg_date() {
        return reg_date;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public String getMile_age() {
        return mile_age;
    }

    public void setMile_age(String mile_age) {
        this.mile_age = mile_age;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
