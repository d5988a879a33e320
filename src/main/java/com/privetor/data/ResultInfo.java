/*
 * Read-only answer: code and msg have getters only, and success is tested by comparing code as
 * text.
 */
package com.privetor.data;

/**
 * Answer of the message status update ("api/push/update_msg_status"): code "2000" on success.
 */
public class ResultInfo {
    public String code;
    public String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
