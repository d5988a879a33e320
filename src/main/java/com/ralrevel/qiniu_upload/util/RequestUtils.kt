/*
 * Holds the fixed token path and fills the credentials into the parameter map of the upload-token
 * request.
 */
package com.ralrevel.qiniu_upload.util

import android.content.Context
import com.privetor.util.AppUtils

/**
 * Common parameters of the upload-token request.
 */
object RequestUtils {
    private const val TOKEN_PATH = "/api/v288/upload/get_token"

    /** Adds the device id and the signed-in user's phone ("username" in the "share" prefs). */
    fun fillCredentials(context: Context, params: MutableMap<String, String>) {
        // device_id is overwritten on every call. tel is set only when a username is stored;
        // otherwise any earlier tel entry stays in the map.
        params["device_id"] = AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, context)
        context.getSharedPreferences("share", Context.MODE_PRIVATE).getString("username", null)
            ?.let { params["tel"] = it }
    }

    /** The token path used when the uploader was given no prefix. */
    fun getTokenPath(context: Context): String = TOKEN_PATH
}
