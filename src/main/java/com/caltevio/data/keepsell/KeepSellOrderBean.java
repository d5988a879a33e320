/*
 * Public string fields that default to empty strings. status is a string as well, so its codes are
 * held as text.
 */
package com.caltevio.data.keepsell;

/**
 * A created keep-sell pricing order. status: "1" or "-1" waits for payment, "0" is being priced,
 * "2" is priced and report_url holds the report.
 */
public class KeepSellOrderBean {
    public String order_id = "";
    public String price = "";
    public String status = "";
    public String report_url = "";
}
