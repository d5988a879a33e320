/*
 * Reports finished point tasks to the server and shows each awarded task as a centered toast.
 * doTask joins the task ids with commas and posts them. It then runs the reply through this
 * package's helpers: parse it, drop replies with a false status, read the data, take the task_done
 * array, space the items two seconds apart on the main thread, format them, and toast each one.
 * createToast builds a fresh custom-layout toast for every report, so showReport can be called
 * once per item.
 */
package com.ralrevel.toc.module.integral

import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import com.privetor.activity.R
import com.privetor.application.Car300Application

import app.network.ApiClient
import app.extensions.subscribeOrToast

import rx.schedulers.Schedulers
object IntegralManager {
    const val TASK_LOGIN = "task_login"
    const val TASK_SCAN = "task_scan"
    const val TASK_NICKNAME = "task_nickname"
    const val TASK_POST = "task_post"
    const val TASK_SHARE = "task_share"
    const val TASK_COMMENT = "task_comment"
    const val TASK_LIKE = "task_like"

    private fun createToast(): Toast {
        val context = Car300Application.getInstance()
        val toast = Toast(context)
        toast.view = LayoutInflater.from(context).inflate(R.layout.toast_integral_report_layout, null)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        return toast
    }

    fun showReport(msg: String) {
        val toast = createToast()
        toast.view.findViewById<TextView>(R.id.tv_toast).text = msg
        toast.show()
    }

    /**
     * When isLogin is true, the login task is reported in the same request as id; otherwise only
     * id is sent.
     */
    fun doTaskWithLogin(id: String, isLogin: Boolean) {
        if (isLogin) {
            doTask(TASK_LOGIN, id)
        } else {
            doTask(id)
        }
    }

    fun doTask(vararg ids: String) {
        val params = HashMap<String, String>()
        // reduce throws on an empty vararg, so at least one id is required; e.g.
        // doTask("task_login", "x") sends "task_login,x".
        params["task_id"] = ids.reduce { acc, role -> "$acc,$role" }
        ApiClient.postFormObjectCached(true, ApiClient.TYPE_DEFAULT, "score/User_authorized/do_task", params)
                .map(ModelFromJson)
                .filter(StatusChecker)
                .map(ModelDataParser)
                .map(TaskDoneExtractor)
                .subscribeOn(Schedulers.io())
                .flatMap(JsonArrayToObservable)
                .map(TaskMessageFormatter)
                .subscribeOrToast(ToastShowAction)
    }
}
