/*
 * Read-only reply bean with one primitive status flag, which is false when unset.
 */
package com.caltevio.data;

/**
 * The answer to an instalment application (api "loan_authorized/add_consumption"): true when
 * taken, false when the user had already applied.
 */
public class InstallmentBuyResultBean {
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
