/*
 * Parses a server reply into a status flag, code, data and message, tolerating several field
 * layouts. trueStatus then reports success or shows the message as a toast.
 */
package com.privetor.data;

import android.content.Context;

import com.privetor.util.AppUtils;
import com.privetor.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {
    public int code;
    public String data;
    public String msg;
    public boolean status;

    public BaseModel(String jsonStr) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            // Unparseable input becomes an empty object, so every lookup below fails, leaving
            // status false, data null and msg "".
            jsonObject = new JSONObject();
        }
        int code = -1;
        try {
            // this.code is set only when the value comes from the code key. {"status":true} fails
            // getInt, and with no code key code stays -1, so the boolean branch reads status true.
            code = jsonObject.getInt("status");
        } catch (JSONException e) {
            try {
                code = jsonObject.getInt("code");
                this.code = code;
            } catch (JSONException e1) {
            }
        }
        // Any code other than 1, 2000 or 0 falls back to a boolean status, leaving false if that
        // is absent.
        if (code == 1 || code == 2000) {
            this.status = true;
        } else if (code == 0) {
            this.status = false;
        } else {
            try {
                this.status = jsonObject.getBoolean("status");
            } catch (JSONException e) {
            }
        }
        try {
            this.data = jsonObject.getString("data");
        } catch (JSONException e) {
        }
        try {
            this.msg = jsonObject.getString("msg");
        } catch (JSONException e) {
            this.msg = "";
        }
        // The message comes from msg, then message, then error, each tried only while the previous
        // one is empty.
        if (AppUtils.isNullOrEmpty(this.msg)) {
            try {
                this.msg = jsonObject.getString("message");
            } catch (JSONException e) {
                this.msg = "";
            }
        }
        if (AppUtils.isNullOrEmpty(this.msg)) {
            try {
                this.msg = jsonObject.getString("error");
            } catch (JSONException e) {
                this.msg = "";
            }
        }
    }

    public boolean trueStatus(Context context) {
        if (this.status) {
            return true;
        }
        ToastUtils.showToastText(context, this.msg);
        return false;
    }
}
