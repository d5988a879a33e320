/*
 * An envelope with an int code and a nested DataBean holding only url. Unlike JsonObjectInfo, it
 * does not implement HttpClient.BaseResponse.
 */
package com.privetor.data;

/**
 * Answer of the driving-licence upload check: code 1 on success, a message, and the stored picture.
 */
public class DefaultInfo {
    /**
     * A primitive, so an answer without a code reads 0, which is not the success value 1.
     */
    public int code;
    public String msg;
    /**
     * Null when absent, so check it before calling getData().getUrl().
     */
    public DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        public String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
