/*
 * Holds a manual-check order's id and price as strings. Gson maps the JSON key order_id onto the
 * camel-case field orderId, while price keeps its own name.
 */
package com.privetor.data.vin;

import com.google.gson.annotations.SerializedName;

/**
 * The order created for a manual VIN check: its id and price.
 */
public class VinManualOrderInfo {
    @SerializedName("order_id")
    public String orderId;
    public String price;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
