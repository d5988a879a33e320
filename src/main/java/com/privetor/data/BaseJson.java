/*
 * Holds data as a String, unlike JsonObjectInfo, so a caller parses the payload in a second step.
 * Status is a primitive and reads false when unset.
 */
package com.privetor.data;

/**
 * Plain envelope read by AppUtils.parseBaseJson: status, the "data" member as text, and msg.
 */
public class BaseJson {
    private boolean status;
    private String data;
    private String msg;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
