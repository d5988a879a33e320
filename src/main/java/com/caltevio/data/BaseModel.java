/*
 * Parses a JSON response into a success flag, a data string and a message. It does so once, in the
 * constructor, and every parse failure is swallowed. trueStatus then reports the flag and shows
 * the message as a toast when the response failed.
 */
package com.caltevio.data;

import android.content.Context;

import com.caltevio.util.StringUtils;
import com.caltevio.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {
	public boolean status;
	public String data;
	public String msg;

	/**
	 * On failure it shows msg, which may be an empty string, before returning false.
	 */
	public boolean trueStatus(Context cx) {
		if (status) {
			return true;
		} else {
			ToastUtil.show(cx, msg);
			return false;
		}
	}

	public BaseModel(String json) {
		// Starts from an empty object, so malformed JSON leaves status false, data null and msg
		// "".
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {

		}

		// "status" or "code": 1 or 2000 means success, 0 means failure,
		// anything else falls back to a boolean "status"
		int status1 = -1;
		try {
			// A boolean "status" makes getInt throw; with no "code" present status1 stays -1, so
			// the boolean read below decides the flag.
			status1 = jsonObject.getInt("status");
		} catch (JSONException e) {
			try {
				status1 = jsonObject.getInt("code");
			} catch (JSONException e1) {

			}
		}
		if (status1 == 1 || status1 == 2000) {
			status = true;
		} else if (status1 ==0) {
			status = false;
		} else {
			try {
				status = jsonObject.getBoolean("status");
			} catch (JSONException e) {
			}
		}


		try {
			data = jsonObject.getString("data");
		} catch (JSONException e) {
		}

		// "error" wins over "msg"; "msg" is read only when "error" is missing or empty.
		try {
			msg = jsonObject.getString("error");
		} catch (JSONException e) {
			msg = "";
		}

		if (StringUtils.isEmpty(msg)){
			try {
				msg = jsonObject.getString("msg");
			} catch (JSONException e) {
				msg = "";
			}
		}

	}

}
