/*
 * Shows a warning dialog about a developer option and fetches server-driven notice dialogs for an
 * activity. checkDevOptions runs the caller's continuation either at once or when the warning
 * dialog is dismissed. loadNotifyDialogs builds a GET request from the initial city and the device
 * id. It reports either a non-empty list or null through a single callback, so callers have one
 * signal meaning there is nothing to show.
 */
package com.ralrevel.toc.helper

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import app.extensions.toastShort
import app.net.HttpClient
import app.net.HttpClient.HttpCallback
import app.network.ApiClient
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.DialogInfo
import com.privetor.data.JsonArrayInfo
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.ralrevel.toc.application.AppIdentity
import com.privetor.application.Car300Application

object ActivityDialogs {

    @JvmStatic
    fun checkDevOptions(context: Activity, next: () -> Unit) {
        // When AppUtils reports that "don't keep activities" is on, the continuation waits for the
        // dialog; otherwise the else branch runs it immediately.
        if (AppUtils.isAlwaysFinishActivities(context)) {
            // The continuation hangs on the dismiss listener rather than on the sure button, so it
            // runs however the dialog gets closed.
            DialogBuilder(context)
                    .setTitle("提示")
                    .setMessage("由于您已开启“不保留活动”，导致很多功能无法正常使用。我们建议您在“开发者选项”中关闭“不保留活动”功能。")
                    .setSureText("去设置")
                    .setSureListener(
                            View.OnClickListener {
                                val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
                                intent.putExtra(":settings:fragment_args_key", "immediately_destroy_activities")
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                // startActivity can throw when nothing handles the
                                // development-settings action, so that case falls back to a toast
                                // asking the user to change the option by hand.
                                try {
                                    context.startActivity(intent)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    context.toastShort("请手动打开开发者选项，关闭不保留活动")
                                }
                            }
                    )
                    .setDismissListener(DialogInterface.OnDismissListener {
                        next.invoke()
                    })
                    .create()
                    .show()
        } else {
            next.invoke()
        }
    }

    @JvmStatic
    fun loadNotifyDialogs(activity: Activity, finish: (ArrayList<DialogInfo>?) -> Unit) {
        // One city code from DataLoader's initial city feeds both the city id and the province id
        // parameters.
        val cityCode = DataLoader.getInstance(Car300Application.getInstance()).getInitCity()
        HttpClient.fromContext(activity)
                .param("device_token", AppIdentity.deviceId())
                .param("city", Data.getCityID(cityCode).toString())
                .param("prov", Data.getProvId(cityCode).toString())
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .url("notify_activity/index")
                .get(object : HttpCallback<JsonArrayInfo<DialogInfo>>() {
                    override fun onSuccess(info: JsonArrayInfo<DialogInfo>?) {
                        // Only code 1 counts as success, and a null info also lands here because
                        // info?.code is then null. For example, code 0 gives null, code 1 with an
                        // empty list gives null, and code 1 with two items passes those two items
                        // on.
                        if (info?.code != 1) {
                            finish.invoke(null)
                        } else {
                            val data = info.data
                            if (data != null && data.size > 0) {
                                finish.invoke(data)
                            } else {
                                finish.invoke(null)
                            }
                        }
                    }

                    // A network failure also collapses to null, the same result as an empty or
                    // rejected response.
                    override fun onFailed(msg: String) {
                        finish.invoke(null)
                    }

                })

    }
}
