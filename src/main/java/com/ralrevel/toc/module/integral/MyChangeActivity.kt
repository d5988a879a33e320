/*
 * Shows the signed-in user's redeemed goods in a list that is loaded once and cannot be swiped to
 * refresh. When the online info carries a customer-service WeChat id, a header is built first: its
 * tip text highlights that id, and tapping the header copies the id. getData fetches the goods and
 * hands the result to refresh, which then binds each row through bindListData. Rows that carry a
 * redeem code or a tracking number show it with a copy button, and both copy paths go through
 * copyToClipboard.
 */
package com.ralrevel.toc.module.integral

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.extensions.StringUtil

import app.extensions.hide

import app.extensions.show

import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.data.DataLoader
import com.privetor.data.JsonArrayInfo
import com.privetor.data.integral.MyChangeInfo
import kotlinx.android.synthetic.main.fragment_topic_new.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class MyChangeActivity : NoFragmentActivity() {

    private val headView by lazy { View.inflate(this, R.layout.layout_my_change_head_view, null) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_topic_new)
        setTitleBar("我的兑换", R.drawable.left_arrow, 0)
        icon1.onClick { finish() }
        // The !! throws here if DataLoader has no online info yet, so this screen needs it to be
        // loaded before it opens.
        val onlineInfo = DataLoader.getOnlineInfo()!!
        onlineInfo.customerServiceWx.takeIf { it.isNullOrEmpty().not() }?.also { wx ->
            val tvWx = headView.findViewById<TextView>(R.id.tv_wx)
            // The header is built and attached only when the WeChat id is non-empty; otherwise the
            // list has no header at all.
            val tips = "提示:电子券类商品请添加客服微信“$wx”凭兑换码兑换"
            // the WeChat id starts right after the opening quote
            val wxStart = tips.indexOf("“") + 1
            val spannableStr = SpannableString(tips).apply {
                setSpan(UnderlineSpan(), wxStart, wxStart + wx.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(StyleSpan(Typeface.BOLD), wxStart, wxStart + wx.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                // All three spans cover the same range of the id, so the id shows underlined, bold
                // and orange while the rest of the tip keeps the TextView's style.
                setSpan(ForegroundColorSpan(Color.parseColor("#ff6600")), wxStart, wxStart + wx.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            tvWx.text = spannableStr
            // Passing toast = true selects the message that says the WeChat id was copied, not the
            // generic one.
            headView.onClick { copyToClipboard(wx, toast = true) }
            refresh.addHeader(headView)
        }
        // getData is registered as the refresh callback, and triggerRefresh is called last, once
        // the adapter and the listener are both in place.
        refresh.setAdapter(makeAdapter()).setSwipeEnabled(false).setEmptyImage(R.drawable.img_my_change_none).setEmptyText("您还没有兑换商品哦~")
                .removeFooter()
                .setRefreshListener(::getData)
                .triggerRefresh()
    }

    private fun makeAdapter() = GenericListAdapter<MyChangeInfo>(this)
            .setLayoutId(R.layout.item_my_change)
            .setItemBinder(::bindListData)

    private fun bindListData(holderHelper: HolderHelper, info: MyChangeInfo) {
        holderHelper.setText(R.id.tv_desc, info.good_name)
        holderHelper.setText(R.id.tv_time, info.created_at)
        val tvState = holderHelper.getView<TextView>(R.id.tv_state)
        tvState.text = info.status_content
        tvState.setTextColor(StringUtil.parseColor(info.status_content_color))
        val rlNumber = holderHelper.getView<RelativeLayout>(R.id.rl_number)
        val tv_number = holderHelper.getView<TextView>(R.id.tv_number)
        val tvCopy = holderHelper.getView<TextView>(R.id.tv_copy)
        // The number row is hidden only when both code and express are null or empty.
        if (info.code.isNullOrEmpty() && info.express.isNullOrEmpty()) {
            rlNumber.hide()
        } else {
            rlNumber.show()
            info.code.takeIf { it.isNullOrEmpty().not() }?.let { code ->
                tv_number.text = "兑换码: $code"
                tvCopy.onClick {
                    copyToClipboard(code)
                }
            }
            // When both values are present, this branch runs second, so the tracking number's text
            // and copy handler replace the redeem code's.
            info.express.takeIf { it.isNullOrEmpty().not() }?.let { express ->
                tv_number.text = "快递单号: $express"
                tvCopy.onClick {
                    copyToClipboard(express)
                }
            }
        }
    }

    /**
     * Writes the text as the primary clip under the label "text". The toast flag only picks which
     * confirmation toast is shown.
     */
    private fun copyToClipboard(content: String, toast: Boolean = false) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", content)
        clipboard.primaryClip = clip
        if (toast) {
            showToast("微信号已复制")
        } else {
            showToast("已复制")
        }

    }

    private fun getData() {
        HttpClient.fromContext(this)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .url("score/User_authorized/my_goods")
                .request(object : HttpClient.HttpCallback<JsonArrayInfo<MyChangeInfo>>() {
                    override fun onSuccess(data: JsonArrayInfo<MyChangeInfo>?) {
                        // data!! relies on isSuccess having passed; a success response whose list
                        // is null still shows the error state.
                        if (HttpClient.isSuccess(data)) {
                            val infoLists = data!!.data
                            if (infoLists != null) {
                                refresh.onLoadSuccess(infoLists)
                            } else {
                                refresh.showLoadError()
                            }
                        } else {
                            refresh.showLoadError()
                        }
                    }

                    override fun onFailed(message: String?) {
                        super.onFailed(message)
                        refresh.showLoadError()
                    }
                })
    }
}
