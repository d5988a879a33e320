/*
 * Holds a status flag, error and message text, an id, a repeat flag and an address for a sell-car
 * request, only storing them and checking nothing.
 */
package com.caltevio.data.sellcar;

public class SellCarBean {

    private String error;
    /**
     * Defaults to false. Nothing here ties it to error or message, so both texts can be set
     * whatever the status.
     */
    private boolean status;
    private String sell_car_id;
    private String message;
    private boolean is_repeat_submit;
    private String sell_car_success_url;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getSell_car_id() {
        return sell_car_id;
    }

    public void setSell_car_id(String sell_car_id) {
        this.sell_car_id = sell_car_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The bean getter prefix is added to a field that already starts with is_, which yields
     * isIs_repeat_submit.
     */
    public boolean isIs_repeat_submit() {
        return is_repeat_submit;
    }

    public void setIs_repeat_submit(boolean is_repeat_submit) {
        this.is_repeat_submit = is_repeat_submit;
    }

    public String getSell_car_success_url() {
        return sell_car_success_url;
    }

    public void setSell_car_success_url(String sell_car_success_url) {
        this.sell_car_success_url = sell_car_success_url;
    }
}
