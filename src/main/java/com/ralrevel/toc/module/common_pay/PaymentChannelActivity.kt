/*
 * Shows the payment channels passed in the launching intent and, when one is picked, opens
 * CommonPayActivity for a result, forwarding the channel and the caller's vehicle and order
 * extras. initData sets the title bar, then calls showChannelInfo, which fills the header, the
 * tips and the channel list, then calls bindClickListeners. showChannelInfo also stores
 * dialogContent, which the tip click reads later. When the payment screen returns RESULT_OK, this
 * screen returns RESULT_OK to its own caller and closes.
 */
package com.ralrevel.toc.module.common_pay

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.loadImage
import app.extensions.setThrottledClickListener

import analytics.Track
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.util.DialogUtils
import com.ralrevel.toc.module.common_pay.bean.PaymentChannelnfo
import com.ralrevel.toc.module.common_pay.bean.PaymentChannelnfo.ChannelInfo
import com.makeramen.roundedimageview.RoundedImageView

/**
 * 合作渠道列表页：展示渠道信息，选择渠道后进入支付页
 */
class PaymentChannelActivity : NewBaseActivity() {

    /**
     * Stays null when the channel list is missing or empty, so no rows are shown.
     */
    private var adapter: RBAdapter<ChannelInfo>? = null
    /**
     * Set by showChannelInfo from dialogTips.content. While it is empty, tapping the special-brand
     * area does nothing.
     */
    private var dialogContent: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_paymentchannel_layout
    }

    /**
     * Row bind callback. The pay button sends an analytics event, then starts payment with this
     * row's price and id. Missing string extras are forwarded as empty strings, so an absent "vin"
     * is sent as "".
     */
    private fun bindViewData(holder: HolderHelper, data: ChannelInfo) {
        holder.itemView.findViewById<TextView>(R.id.txt_title).text = data.title
        holder.itemView.findViewById<TextView>(R.id.txt_subtitle).text = data.subTitle
        holder.itemView.findViewById<TextView>(R.id.txt_price).text = data.price
        holder.itemView.findViewById<View>(R.id.btn_go2Pay).setThrottledClickListener {
            reportSource()
            // onActivityResult matches this request code to close the list after a successful
            // payment.
            startActivityForResult(
                Intent(this, CommonPayActivity::class.java).apply {
                    putExtra("price", data.price)
                    putExtra("key_channel_id", data.id)
                    putExtra("vin", intent.getStringExtra("vin") ?: "")
                    putExtra("orderId", intent.getStringExtra("orderId") ?: "")
                    putExtra("type", intent.getStringExtra("type") ?: "")
                    putExtra("key_car_detail_msg", intent.getStringExtra("key_car_detail_msg") ?: "")
                    putExtra("brandID", intent.getStringExtra("brandID")?:"")
                    putExtra("series_id", intent.getStringExtra("series_id")?:"")
                }, REQUEST_CODE_PAYMENT)
        }
    }

    private fun hideVinView() {
        findViewById<TextView>(R.id.txt_vin).visibility = View.GONE
    }

    private fun showChannelInfo() {
        // The as? cast gives null when the extra is absent or of another type. Every later read
        // uses ?., so the page still shows defaults such as the placeholder logo.
        val channelnfo = intent.getSerializableExtra(KEY_CHANNEL_DATAS) as? PaymentChannelnfo
        findViewById<RoundedImageView>(R.id.img_car).loadImage(channelnfo?.logo ?: "", R.drawable.pic_channellogo_def)
        val txtModeName = findViewById<TextView>(R.id.txt_modeName)
        // A non-empty car detail message wins over the series name. An empty or absent message
        // falls back to seriesName, which may itself be null.
        txtModeName.text =
            if (intent.hasExtra("key_car_detail_msg")) {
                intent.getStringExtra("key_car_detail_msg").takeIf {
                    !it.isNullOrEmpty()
                } ?: channelnfo?.seriesName
            } else {
                channelnfo?.seriesName
            }
        // 有车辆描述时不展示车架号
        intent.getStringExtra("key_car_detail_msg").takeIf {
            !it.isNullOrEmpty()
        }?.let {
            hideVinView()
        } ?: run {
            findViewById<TextView>(R.id.txt_vin).text = "车架号：${intent.getStringExtra("vin")}"
        }
        findViewById<TextView>(R.id.txt_topTip).apply {
            // The tip row is hidden when tips is null or empty, so no blank row is left.
            visibility = if (channelnfo?.tips.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = channelnfo?.tips ?: ""
        }
        findViewById<TextView>(R.id.txt_special_brand_top_tip).apply {
            // This row shows only the dialog title. The dialog's body is kept in dialogContent for
            // the click handler.
            visibility = if (channelnfo?.dialogTips?.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = channelnfo?.dialogTips?.title ?: ""
        }
        dialogContent = channelnfo?.dialogTips?.content ?: ""
        // The adapter and layout manager are set only when the list has at least one item.
        if (!channelnfo?.channelList.isNullOrEmpty()) {
            this.adapter =
                RBAdapter<ChannelInfo>(this)
                    .setDataList(channelnfo?.channelList)
                    .setLayoutId(R.layout.item_payment_channel_layout)
                    .setBindListener(::bindViewData)
            findViewById<RecyclerView>(R.id.recy_channel).also {
                it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                it.adapter = adapter
            }
        }
    }

    private fun bindClickListeners() {
        findViewById<RelativeLayout>(R.id.bad_network).setThrottledClickListener {
            initListeners()
        }
        findViewById<LinearLayout>(R.id.ll_special_des).setThrottledClickListener {
            // takeIf makes the click a no-op when there is no dialog text.
            dialogContent.takeIf { it.isNotEmpty() }?.run {
                val dialogView = LayoutInflater.from(this@PaymentChannelActivity).inflate(R.layout.dialog_common_single_btn, null)
                // The confirm button maps to an empty lambda, so no code in this class runs when
                // it is tapped.
                val btnActions = mapOf(R.id.btn_confirm to {})
                dialogView?.findViewById<Button>(R.id.btn_confirm)?.text = "确定"
                dialogView?.findViewById<TextView>(R.id.txt_content)?.text = dialogContent
                dialogView?.findViewById<TextView>(R.id.txt_title)?.text = "温馨提示"
                DialogUtils.showDialog(this@PaymentChannelActivity, dialogView, false, 17, btnActions, true)
            }
        }
    }

    private fun reportSource() {
        //日志上报
        val type = intent.getStringExtra("type") ?: ""
        // This flag is true only for a present, non-empty message. It changes the source label
        // only for type "3".
        val hasDetailMsg = intent.hasExtra("key_car_detail_msg") && intent.getStringExtra("key_car_detail_msg")?.isNotEmpty() == true
        // first is the "来源" parameter and second is the event name. For example, type "7" logs
        // "进入车史支付页面" with source "车况定价多渠道查询". Any unknown type logs both as empty strings.
        val const = when (type) {
            "3" -> (if (hasDetailMsg) "车源详情页维保多渠道查询" else "维保查询多渠道查询") to "进入维保支付页面"
            "7" -> "车况定价多渠道查询" to "进入车史支付页面"
            "26" -> "综合车况多渠道查询" to "进入综合查询支付页"
            else -> "" to ""
        }
        Track()
            .addParam("来源", const.first)
            .logEvent(const.second)
    }

    override fun initData() {
        setTitleBar("合作渠道查询", R.drawable.icon_arrow2left_black, Color.WHITE)
        showChannelInfo()
        bindClickListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for the payment request closes the list. Any other outcome
        // keeps the user here to choose another channel.
        if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_CODE_PAYMENT) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }

    companion object {
        const val REQUEST_CODE_PAYMENT = 1001
        /**
         * Callers must put a serializable PaymentChannelnfo under this key, or the cast in
         * showChannelInfo yields null.
         */
        const val KEY_CHANNEL_DATAS = "key_channel_datas"
    }
}
