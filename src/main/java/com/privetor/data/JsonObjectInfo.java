/*
 * T is erased at runtime, so the parse must be given the full generic type; otherwise Gson fills
 * data with its own map type instead of a T. code and status are primitives that read 0 and false
 * when absent.
 */
package com.privetor.data;

import app.net.HttpClient;

/**
 * Response envelope whose "data" is one object: {"code":..,"status":..,"msg":..,"data":{..}}.
 * Parsed by Gson through HttpClient.HttpCallback; HttpClient.isSuccess reads it as a BaseResponse.
 */
public class JsonObjectInfo<T> implements HttpClient.BaseResponse {
    public int code;
    public boolean status;
    public String msg;
    /**
     * Null when the answer has no data member; getData passes it on unchanged.
     */
    public T data;

    @Override
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Uses data's own toString for the last part.
        return "JsonObjectInfo{code=" + code + ", status=" + status + ", msg=" + msg + ", data=" + data + "}";
    }
}
