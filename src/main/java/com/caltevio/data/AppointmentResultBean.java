/*
 * Holds an appointment result's success flag and message; the flag is boxed, so an unset status
 * reads as false.
 */
package com.caltevio.data;

public class AppointmentResultBean {

    private Boolean status;
    private String message;

    public boolean isStatus() {
        return status != null && status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
