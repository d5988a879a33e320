/*
 * Carries a city id and a province id as ints, set together through the only constructor; there is
 * no no-argument constructor, so callers must supply both values.
 */
package com.privetor.data.newcar;

public class NewCarCityInfo {
    private int city_id;
    private int prov_id;

    public NewCarCityInfo(int city_id, int prov_id) {
        this.city_id = city_id;
        this.prov_id = prov_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public int getProv_id() {
        return prov_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setProv_id(int prov_id) {
        this.prov_id = prov_id;
    }
}
