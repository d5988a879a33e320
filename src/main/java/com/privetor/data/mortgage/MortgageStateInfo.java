/*
 * Gson model holding two option lists, "car_type" and "mortgage_status", both made of CarTypeInfo
 * id/name pairs, plus a "show" flag; it stores values only and performs no checks.
 */
package com.privetor.data.mortgage;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MortgageStateInfo {

    @SerializedName("car_type")
    private List<CarTypeInfo> carType;
    /**
     * Uses the same CarTypeInfo element type as car_type; a missing key leaves the list null.
     */
    @SerializedName("mortgage_status")
    private List<CarTypeInfo> mortgageStatus;
    /**
     * False when the "show" key is absent.
     */
    @SerializedName("show")
    private boolean show;

    public List<CarTypeInfo> getCarType() {
        return carType;
    }

    public List<CarTypeInfo> getMortgageStatus() {
        return mortgageStatus;
    }

    public boolean isShow() {
        return show;
    }

    public void setCarType(List<CarTypeInfo> carType) {
        this.carType = carType;
    }

    public void setMortgageStatus(List<CarTypeInfo> mortgageStatus) {
        this.mortgageStatus = mortgageStatus;
    }

    public void setShow(boolean show) {
        this.show = show;
    }


    /**
     * id and name both stay strings, so numeric ids arrive unparsed.
     */
    public static class CarTypeInfo {

        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }



    }

}
