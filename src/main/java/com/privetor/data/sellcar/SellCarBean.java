/*
 * Result of a sell-car submission: a success flag, error and message texts, the id created for the
 * request, a success page address, and whether the submission repeated an earlier one. It holds no
 * logic; booleans read false and strings read null when the response omitted them.
 */
package com.privetor.data.sellcar;

public class SellCarBean {

    /**
     * status : true
     * error :
     * message :
     * sell_car_id : user_sell_7
     * is_repeat_submit : true
     */

    private boolean status;
    private String error;
    private String message;
    private String sell_car_id;
    /**
     * Absent from the sample above, so it may be null even when status is true.
     */
    private String sell_car_success_url;
    /**
     * Read through isIs_repeat_submit, a name formed by putting "is" in front of the field name as
     * written.
     */
    private boolean is_repeat_submit;

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getSell_car_id() {
        return sell_car_id;
    }

    public String getSell_car_success_url() {
        return sell_car_success_url;
    }

    public boolean isIs_repeat_submit() {
        return is_repeat_submit;
    }

    public boolean isStatus() {
        return status;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setIs_repeat_submit(boolean is_repeat_submit) {
        this.is_repeat_submit = is_repeat_submit;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSell_car_id(String sell_car_id) {
        this.sell_car_id = sell_car_id;
    }

    public void setSell_car_success_url(String sell_car_success_url) {
        this.sell_car_success_url = sell_car_success_url;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
