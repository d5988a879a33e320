/*
 * Carries the same three fields as the create-order answer but is a separate type. Status is a
 * String, so its "1" and "2" values must be compared as text, and an absent status leaves it null.
 */
package com.privetor.data;

/**
 * Whether an accurate-valuation order already exists for this car: its status ("1" unpaid, "2" paid), order id and fee.
 */
public class AccurateCheckInfo {
    public String order_id;
    public String price;
    public String status;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
