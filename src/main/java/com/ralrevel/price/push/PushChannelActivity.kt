/*
 * Handles push notification clicks through the Umeng click activity. It turns the JSON object in
 * the body's extra field into a flat string map and hands it to PushRouter, together with whether
 * the application has a device ID, then closes itself.
 */
package com.ralrevel.price.push

import android.content.Intent
import android.util.Log
import com.privetor.util.JsonUtil
import com.privetor.util.PushRouter
import com.privetor.application.Car300Application
import com.umeng.message.UmengNotifyClickActivity
import org.json.JSONException
import org.json.JSONObject

class PushChannelActivity : UmengNotifyClickActivity() {
    public override fun onMessage(intent: Intent) {
        super.onMessage(intent)
        val body = intent.getStringExtra("body")
        Log.i("PushChannelActivity", body!!)
        val extra = JsonUtil.getString(body, "extra")
        try {
            val obj = JSONObject(extra)
            val keys = obj.keys()
            val map = HashMap<String, String>()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = obj.getString(key)
                map.put(key, value)
            }
            PushRouter.handlePushPayload(applicationContext, map, (application as Car300Application).hasDeviceId())
        } catch (e: JSONException) {
            e.printStackTrace()
        } finally {
            // Finishes in finally whether or not the extra parsed, so the activity never stays
            // open.
            finish()
        }
    }
}
