/*
 * Holds one set of running-cost figures for a car (cost_tax, dep_charge_cost, insurance_cost,
 * maintenance_cost, oil_cost) plus a text description, exposed only through plain getters and
 * setters.
 */
package com.privetor.data;

import java.io.Serializable;

public class CarCost implements Serializable {

    private double cost_tax;
    private double dep_charge_cost;
    private String desc;
    private double insurance_cost;
    private double maintenance_cost;
    private double oil_cost;



    public double getCost_tax() {
        return cost_tax;
    }

    public double getDep_charge_cost() {
        return dep_charge_cost;
    }

    public String getDesc() {
        return desc;
    }

    public double getInsurance_cost() {
        return insurance_cost;
    }

    public double getMaintenance_cost() {
        return maintenance_cost;
    }

    public double getOil_cost() {
        return oil_cost;
    }

    public void setCost_tax(double cost_tax) {
        this.cost_tax = cost_tax;
    }

    public void setDep_charge_cost(double dep_charge_cost) {
        this.dep_charge_cost = dep_charge_cost;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setInsurance_cost(double insurance_cost) {
        this.insurance_cost = insurance_cost;
    }

    /**
     * Takes an int that widens into the double field, so a fractional amount such as 12.5 needs a
     * cast or rounding to pass here, while the getter still returns a double.
     */
    public void setMaintenance_cost(int maintenanceCost) {
        this.maintenance_cost = maintenanceCost;
    }

    public void setOil_cost(double oil_cost) {
        this.oil_cost = oil_cost;
    }
}
