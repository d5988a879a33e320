/*
 * Implements HttpClient.BaseResponse so generic code can read code, status and data without
 * knowing the element type, and getData narrows the return to ArrayList<T>. Fields are public and
 * mutable. code and status are primitives, so an answer missing them reads 0 and false.
 */
package com.privetor.data;

import java.util.ArrayList;

import app.net.HttpClient;

/**
 * Response envelope whose "data" is a list: {"code":..,"status":..,"msg":..,"data":[..]}.
 */
public class JsonArrayInfo<T> implements HttpClient.BaseResponse {
    public int code;
    public boolean status;
    public String msg;
    public ArrayList<T> data;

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
    public ArrayList<T> getData() {
        return data;
    }

    public void setData(ArrayList<T> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints the list through its own toString, so a long list makes a long string.
        return "JsonArrayInfo{code=" + code + ", status=" + status + ", msg=" + msg + ", data=" + data + "}";
    }
}
