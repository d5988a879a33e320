/*
 * Holds the exchange result; code is null until set, so check it before showing it.
 */
package com.privetor.data.integral;

/**
 * Result of exchanging points for goods: the redeem code, when there is one.
 */
public class ExChangeInfo {
    public String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
