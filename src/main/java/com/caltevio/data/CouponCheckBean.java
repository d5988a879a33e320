/*
 * Records whether a coupon has already been received, plus a result URL; has_received starts false
 * and result_url null, with nothing beyond plain accessors.
 */
package com.caltevio.data;

public class CouponCheckBean {

    /**
     * has_received : false
     * result_url :
     */

    private boolean has_received;
    private String result_url;

    public boolean isHas_received() {
        return has_received;
    }

    public void setHas_received(boolean has_received) {
        this.has_received = has_received;
    }

    public String getResult_url() {
        return result_url;
    }

    public void setResult_url(String result_url) {
        this.result_url = result_url;
    }
}
