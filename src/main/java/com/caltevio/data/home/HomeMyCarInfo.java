/*
 * Pairs a home-page display value with one MyCarBasicInfo.CarInfoBean car record; it only stores
 * both through getters and setters.
 */
package com.caltevio.data.home;

import com.caltevio.data.mycar.MyCarBasicInfo;

public class HomeMyCarInfo {

    /**
     * A String, not a flag; null until set.
     */
    private String home_page_show;
    private MyCarBasicInfo.CarInfoBean car_info;

    public String getHome_page_show() {
        return home_page_show;
    }

    public void setHome_page_show(String home_page_show) {
        this.home_page_show = home_page_show;
    }

    public MyCarBasicInfo.CarInfoBean getCar_info() {
        return car_info;
    }

    public void setCar_info(MyCarBasicInfo.CarInfoBean car_info) {
        this.car_info = car_info;
    }
}
