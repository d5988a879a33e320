/*
 * Checks for an app update against the open host's api/app/version, sending the default API params
 * plus this build's version name. UpdateManager then shows its dialog. Every outcome it reports
 * through ErrorCallback leads to leave(), which finishes the activity. When it was opened from a
 * notification it first starts NaviActivity, so the user does not drop out of the app.
 */
package com.ralrevel.toc.module.message

import android.content.Intent
import android.widget.TextView
import app.network.ApiClient
import com.privetor.activity.NaviActivity
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.privetor.util.AppUtils
import com.ralrevel.update.UpdateManager

/**
 * Opened from an "app update" push: checks the open host for a new version and shows the update
 * dialog. Closing it (or nothing to update) leaves; opened from the notification with the app not
 * running ("fromNotify"), it goes on to the main screen.
 */
class MessageUpdateActivity : NewBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_message_update

    override fun initData() {
        val params = ApiClient.defaultParams()
        // The installed version name is sent so the server can tell whether a newer one exists.
        params["version"] = AppUtils.getVersionNameSafe(this)
        UpdateManager(this, R.drawable.pic_update, DataLoader.getOpenURL() + "api/app/version", params,
            object : UpdateManager.ErrorCallback {
                override fun onError(errorMsg: String) {
                    // An empty message leaves the status text unchanged.
                    if (errorMsg.isNotEmpty()) {
                        findViewById<TextView>(R.id.tv_update_state)?.text = errorMsg
                    }
                    // The activity leaves even after showing a message, so the text is only
                    // visible while it closes.
                    leave()
                }
            }, true
        ).checkUpdate()
    }

    private fun leave() {
        // Only the exact value "notify" starts the main screen before finishing.
        if (intent.getStringExtra("fromNotify") == "notify") {
            startActivity(Intent(this, NaviActivity::class.java))
        }
        finish()
    }
}
