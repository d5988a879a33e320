/*
 * Holds two link strings, pifa_link and new_car_link, each stored and returned unchanged and null
 * until its setter runs.
 */
package com.caltevio.data;

public class CommonLinkBean {

    private String pifa_link;
    private String new_car_link;

    public String getPifa_link() {
        return pifa_link;
    }

    public void setPifa_link(String pifa_link) {
        this.pifa_link = pifa_link;
    }

    public String getNew_car_link() {
        return new_car_link;
    }

    public void setNew_car_link(String new_car_link) {
        this.new_car_link = new_car_link;
    }
}
