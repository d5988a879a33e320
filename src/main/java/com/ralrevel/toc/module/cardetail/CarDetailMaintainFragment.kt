/*
 * Shows a maintenance-order entry image on a car detail page, and hides the whole view when the
 * car has no VIN. Tapping the image first goes through LoginHelper. Once the user is logged in,
 * creatOrder posts the car id to the order-create endpoint. On a successful status it opens
 * PayActivity with the returned order. The car data comes from the "baseInfo" argument, which must
 * be set before the view is created.
 */
package com.ralrevel.toc.module.cardetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.privetor.activity.PayActivity
import com.privetor.activity.R
import app.net.HttpClient
import app.net.config.ApiHost
import com.privetor.data.CarBaseInfo
import com.privetor.data.MtncOrder
import com.privetor.fragment.BaseFragment
import com.privetor.util.Analytics
import com.privetor.util.UiUtils
import com.privetor.util.AppUtils
import app.extensions.hide
import app.extensions.show
import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.helper.LoginHelper
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.fragment_car_detail_maintain.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

class CarDetailMaintainFragment : BaseFragment() {

    /**
     * Disables the image until the request ends, so repeated taps cannot send duplicate create
     * requests; both the failure and the response path turn it back on.
     */
    private fun creatOrder(id: String) {
        iv_maintain.isClickable = false
        HttpClient.with(activity).post().param("car_id", id).baseUrl(ApiHost.getHost(ApiHost.API)).path("api/inception/order_authorized/mtnc_order_create").request(object : HttpClient.HttpCallback<JsonObject>() {
            override fun onSuccess(o: JsonObject?) {
                handleResponse(o as JsonObject?)
            }

            override fun onFailed(s: String?) {
                super.onFailed(s)
                iv_maintain.isClickable = true
            }

            private fun handleResponse(response: JsonObject?) {
                iv_maintain.isClickable = true
                // Clickability is restored before this null check, so a null body still leaves the
                // image usable but shows nothing to the user.
                if (response == null) return
                val json = AppUtils.parseBaseJson(response.toString())
                if (json.isStatus) {
                    val order = Gson().fromJson(json.data, MtncOrder::class.java)
                    Analytics.trackEvent("进入维保支付页面", "来源", "车源详情页")
                    // Passes type "3" to the payment screen, along with the order's vin, id and
                    // price and the model name taken from baseInfo.
                    startActivity<PayActivity>(
                            "vin" to order.vin,
                            "order_id" to order.order_id,
                            "money" to order.price,
                            "type" to "3",
                            "model_name" to baseInfo.model_name
                    )
                } else {
                    showToast(json.msg)
                }
            }
        })

    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater!!.inflate(R.layout.fragment_car_detail_maintain, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!baseInfo.isHas_vin) {
            view.hide()
        } else {
            view.show()
            // Height keeps a 180:750 ratio to screen width; on a 1080 px wide screen, 1080 * 180 /
            // 750 is 259 in integer math, plus 0.5 gives 259.5, which toInt turns into 259.
            iv_maintain.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (UiUtils.getDisplayMetrics(activity).widthPixels * 180 / 750 + 0.5F).toInt())
            iv_maintain.onClick {
                LoginHelper.loginWithListener(activity, object : LoginCallback() {
                    override fun isLogin() {
                        creatOrder(baseInfo.id)
                    }
                })
            }
        }
    }

    /**
     * Read on first use from the fragment arguments, here in onViewCreated and again when an order
     * succeeds; it throws if arguments are absent or hold no CarBaseInfo under "baseInfo".
     */
    private val baseInfo: CarBaseInfo by lazy { arguments!!.getSerializable("baseInfo") as CarBaseInfo }

    override fun onFirstVisible() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
