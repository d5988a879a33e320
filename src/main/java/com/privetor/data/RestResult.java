/*
 * Wraps a result as untyped data, a message and a success flag. success starts false, so a result
 * counts as failed until setSuccess(true) is called, and callers must cast getData to the type
 * they expect.
 */
package com.privetor.data;

public class RestResult {

    private Object data_;
    private String message_;
    private boolean success_ = false;


    public Object getData() {
        return data_;
    }

    public String getMessage() {
        return message_;
    }

    public boolean isSuccess() {
        return success_;
    }

    public void setData(final Object data_) {
        this.data_ = data_;
    }

    public void setMessage(final String message_) {
        this.message_ = message_;
    }

    public void setSuccess(boolean success_) {
        this.success_ = success_;
    }
}
