/*
 * Route handler that, when dispatched, fetches the user's car info from util/user/mycar and then
 * opens either the my-car screen or the car editing screen. LoadCallback hides the loading
 * indicator on either outcome when the context is a BaseActivity, and shows the server or failure
 * message as a toast.
 */
package com.ralrevel.toc.module.myCar

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import app.route.Route
import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.BaseActivity
import com.privetor.data.JsonObjectInfo
import com.privetor.data.mycar.MyCarBasicInfo

class MyCarRouteHandler : Route("我的爱车") {

    class LoadCallback(private val context: Context) : HttpClient.HttpCallback<JsonObjectInfo<MyCarBasicInfo>>() {
        private val activity = context as? BaseActivity

        override fun onSuccess(result: JsonObjectInfo<MyCarBasicInfo>) {
            activity?.hideLoading()
            if (!HttpClient.isSuccess(result)) {
                Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show()
                return
            }

            val data = result.data
            // boundCar decides the branch. A null carInfo counts as unbound and opens the editor
            // with null, while an unbound non-null one is converted to prefill the editor.
            val carInfo = data.car_info

            // 如果用户已绑定车辆且有车辆信息，直接跳转到我的车
            if (carInfo?.boundCar() == true) {
                MyCarNavigator.openMyCar(context)
            } else {
                // 只有在确实没有绑定车辆时才跳转到车辆编辑页面
                MyCarNavigator.openEditMyCar(
                    context,
                    carInfo?.let { MyCarNavigator.toDrivingLicenseInfo(it) }
                )
            }
        }

        override fun onFailed(msg: String) {
            activity?.hideLoading()
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns true as soon as the request is sent; the navigation itself happens later in
     * LoadCallback.
     */
    override fun dispatch(context: Context, params: Bundle): Boolean {
        (context as? BaseActivity)?.dismissDialog()
        HttpClient.fromContext(context)
            .path("util/user/mycar")
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .get(LoadCallback(context))
        return true
    }
}
