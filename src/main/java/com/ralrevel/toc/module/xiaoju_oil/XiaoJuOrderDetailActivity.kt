/*
 * Shows the details of one fuel order. The order id arrives as an intent extra under
 * EXTRA_ORDER_ID, and initListeners posts it to the order detail path. A successful response is
 * unwrapped through BaseModel, parsed into XiaoJuOrderDetailInfo and handed to showOrderDetail to
 * fill the views. A failed request shows the bad-network state of the NetHintView, whose reload
 * click runs initListeners again, so one method serves both the first load and every retry.
 */
package com.ralrevel.toc.module.xiaoju_oil

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.network.ApiClient
import app.net.HttpClient

import app.extensions.setThrottledClickListener

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.caltevio.component.NetHintView
import com.privetor.data.BaseModel
import com.privetor.util.JsonUtil
import com.ralrevel.toc.module.xiaoju_oil.bean.XiaoJuOrderDetailInfo
import com.google.gson.JsonObject

class XiaoJuOrderDetailActivity : NewBaseActivity() {
    
    override fun getLayoutId(): Int {
        return R.layout.activity_xiaoju_order_detail_layout
    }
    
    override fun initData() {
        setTitleBar("订单详情", R.drawable.left_arrow, -1)
        
        val hintView = findViewById<NetHintView>(R.id.net_hint)
        // Reload calls initListeners rather than a separate method, so any change to the request
        // there also changes what a retry sends.
        hintView.setBadReloadClick(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    this@XiaoJuOrderDetailActivity.initListeners()
                }
            }
        )
    }
    
    override fun initListeners() {
        // A missing extra becomes the empty string, and with no id the method returns before any
        // request is made.
        val orderId = intent.getStringExtra(EXTRA_ORDER_ID) ?: ""
        if (orderId.isEmpty()) {
            return
        }
        
        dismissDialog()
        
        HttpClient.fromContext(this)
            .addParam("orderId", orderId)
            .setParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .path("xiaoju_oil/order_detail")
            .request(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onFailed(error: String?) {
                    super.onFailed(error)
                    hideLoading()
                    findViewById<NetHintView>(R.id.net_hint).showBadNetwork()
                }
                
                // The response is checked in two stages: a false status in the BaseModel wrapper
                // shows the server message, and data that does not parse into
                // XiaoJuOrderDetailInfo shows a fixed error. Only when both checks pass is the
                // screen filled.
                override fun onSuccess(jsonObject: JsonObject?) {
                    hideLoading()
                    // jsonObject is nullable, and Kotlin's toString on a null reference yields the
                    // text "null", which BaseModel then receives.
                    val model = BaseModel(jsonObject.toString())
                    if (!model.status) {
                        this@XiaoJuOrderDetailActivity.showError(model.msg)
                        return
                    }
                    
                    val detailInfo = JsonUtil.parseObject(model.data, XiaoJuOrderDetailInfo::class.java) as XiaoJuOrderDetailInfo?
                    if (detailInfo == null) {
                        this@XiaoJuOrderDetailActivity.showError("详情加载失败")
                        return
                    }
                    
                    this@XiaoJuOrderDetailActivity.showOrderDetail(detailInfo)
                }
            })
        
        hideLoading()
    }
    
    /**
     * Makes the content container visible and copies each field into its TextView exactly as
     * received, with no formatting. For example, gunNo 3 and itemName A show as 3/A.
     */
    private fun showOrderDetail(info: XiaoJuOrderDetailInfo) {
        val container = findViewById<RelativeLayout>(R.id.rl_content)
        container.visibility = View.VISIBLE
        
        val gunNoAndItem = findViewById<TextView>(R.id.txt_gun_type)
        gunNoAndItem.text = info.gunNo + "/" + info.itemName
        
        val cityNameView = findViewById<TextView>(R.id.txt_city_name)
        cityNameView.text = info.cityName
        
        val siteNameView = findViewById<TextView>(R.id.txt_store_name)
        siteNameView.text = info.storeName
        
        val totalPriceView = findViewById<TextView>(R.id.txt_total_price)
        totalPriceView.text = info.totalMoney
        
        val realPriceView = findViewById<TextView>(R.id.txt_real_price)
        realPriceView.text = info.realMoney
        
        val payTypeView = findViewById<TextView>(R.id.txt_pay_type)
        payTypeView.text = info.payType
        
        val payTimeView = findViewById<TextView>(R.id.txt_pay_time)
        payTimeView.text = info.payTime
        
        val orderNoView = findViewById<TextView>(R.id.txt_order_id)
        orderNoView.text = info.orderNo
        
        val statusView = findViewById<TextView>(R.id.txt_order_state)
        statusView.text = info.orderStatus
        
        val refundTelView = findViewById<TextView>(R.id.txt_call)
        refundTelView.text = info.refundTel
        
        // The refund time row appears only when refundTime has text. Both branches set visibility
        // explicitly, so a later call with different data still leaves the row in the matching
        // state.
        if (info.refundTime.isNullOrEmpty()) {
            val refundTimeContainer = findViewById<LinearLayout>(R.id.ll_refund_time)
            refundTimeContainer.visibility = View.GONE
        } else {
            val refundTimeView = findViewById<TextView>(R.id.txt_refund_time)
            refundTimeView.text = info.refundTime
            val refundTimeContainer = findViewById<LinearLayout>(R.id.ll_refund_time)
            refundTimeContainer.visibility = View.VISIBLE
        }
        
        // The handler captures this info, so a tap dials the refund number of the detail last
        // shown.
        findViewById<TextView>(R.id.txt_call).setThrottledClickListener {
            callDialPhone(this, info.refundTel)
        }
    }
    
    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user. A null or empty number does nothing, and a device with no dialer gets an error message
     * instead of a crash.
     */
    private fun callDialPhone(activity: Activity, phone: String?) {
        if (phone.isNullOrEmpty()) {
            return
        }
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showError("未找到系统拨号页面")
        }
    }
    
    companion object {
        /**
         * The list adapter sends the order id under this key, and initListeners reads it back.
         */
        const val EXTRA_ORDER_ID = "key_orderid"
    }
}
