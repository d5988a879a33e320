/*
 * Holds a seller's id, name, address and page link as read-only text. With getters only, values
 * are written straight to the public fields, and the class is Serializable so it can be passed
 * whole.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * The seller of a car: dealer id and name, shop address and the shop page's link.
 */
public class SellerInfo implements Serializable {
    public String dealer_id;
    public String dealer_name;
    public String address;
    public String detail_url;

    public String getDealer_id() {
        return dealer_id;
    }

    public String getDealer_name() {
        return dealer_name;
    }

    public String getAddress() {
        return address;
    }

    public String getDetail_url() {
        return detail_url;
    }
}
