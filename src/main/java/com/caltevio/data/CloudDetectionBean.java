/*
 * Read-only reply bean holding a primitive success flag, which is false when unset, and the
 * server's message string.
 */
package com.caltevio.data;

/**
 * The answer to a cloud-inspection request (api "inspect/add"): whether it was taken, and the
 * server's message.
 */
public class CloudDetectionBean {
    private boolean status;
    private String msg;

    public boolean isStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
