/*
 * Pairs a car age with a sell ratio, both kept as unparsed strings, with plain accessors and no
 * logic.
 */
package com.privetor.data;

public class SellCarTimeTrendBean {

    private String car_age;
    private String sell_ratio;

    public String getCar_age() {
        return car_age;
    }

    public String getSell_ratio() {
        return sell_ratio;
    }

    public void setCar_age(String car_age) {
        this.car_age = car_age;
    }

    public void setSell_ratio(String sell_ratio) {
        this.sell_ratio = sell_ratio;
    }
}
