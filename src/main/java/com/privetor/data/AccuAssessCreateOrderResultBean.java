/*
 * Public fields mirror the answer's keys in snake_case, and the getters and setters add no checks.
 * Every value, price included, stays the raw string and is null until set.
 */
package com.privetor.data;

/**
 * Answer of creating an accurate-valuation order: the order id, its price and status.
 */
public class AccuAssessCreateOrderResultBean {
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
