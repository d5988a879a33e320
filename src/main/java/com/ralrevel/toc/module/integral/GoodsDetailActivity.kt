/*
 * Shows one points-mall product and lets the user exchange points for it. Each resume loads the
 * product detail from the server, then binds the image, name, cost and HTML description and sets
 * the submit button from the product's status. An exchange goes through a confirm dialog, login, a
 * blacklist check and a score check. Type "1" products then open the address screen, and other
 * types post the exchange directly. The pendingExchange flag carries an exchange across a login
 * that finishes only after a detail reload.
 */
package com.ralrevel.toc.module.integral

import android.view.Gravity
import analytics.Track
import app.extensions.hide

import app.extensions.isEmptyText

import app.extensions.isNotEmptyText

import app.extensions.loadImage

import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.data.JsonObjectInfo
import com.privetor.data.integral.ExChangeInfo
import com.privetor.data.integral.GoodsDetailInfo
import com.privetor.util.DialogBuilder
import com.privetor.util.UiUtils
import com.ralrevel.toc.helper.BlackListChecker
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.module.blackList.BlackListActivity
import kotlinx.android.synthetic.main.activity_goods_detail.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class GoodsDetailActivity : NewBaseActivity() {
    /**
     * Blacklisted users are sent to BlackListActivity. Otherwise the exchange proceeds when the
     * score at least equals the cost (a score of 500 against a cost of 500 passes), else an
     * insufficient-points error is shown.
     */
    private fun checkLoginForExchange(goodDetail: GoodsDetailInfo) {
        BlackListChecker.checkBlackList(this, "goods_exchange") { isBlack ->
            if (isBlack) {
                startActivity<BlackListActivity>()
            } else {
                if (goodDetail.user_total_score >= goodDetail.cost) {
                    exchangeGoods(goodDetail)
                } else {
                    showError("积分不足，快去赚积分吧！")
                }
            }
        }
    }

    /**
     * Logs a tracking event only for types "1" to "3". Type "1" makes no request here and hands
     * the product id to ReceiveAddressActivity. Every other type posts good_id to the exchange
     * path at once.
     */
    private fun exchangeGoods(goodDetail: GoodsDetailInfo) {
        when (goodDetail.type) {
            "1" -> Track().addParam("商品类型", "实物商品").logEvent("点击立即兑换")
            "2" -> Track().addParam("商品类型", "虚拟商品").logEvent("点击立即兑换")
            "3" -> Track().addParam("商品类型", "车300优惠券").logEvent("点击立即兑换")
        }
        if (goodDetail.type == "1") {
            startActivity<ReceiveAddressActivity>("id" to goodDetail.id)
        } else {
            HttpClient.fromContext(this).params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT)).addParam("good_id", goodDetail.id).path("score/User_authorized/exchange")
                .post(object : HttpClient.HttpCallback<JsonObjectInfo<ExChangeInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<ExChangeInfo>?) {
                        if (HttpClient.isSuccess(info)) {
                            val exChangeInfo = info!!.data
                            // The exchange code is shown only when the server returned a non-empty
                            // one.
                            val message = if (exChangeInfo.code.isNotEmptyText()) {
                                "兑换码【${exChangeInfo.code}】，您可以到“积分商城-我的兑换”中查看商品！"
                            } else {
                                "您可以到“积分商城-我的兑换”中查看商品！"
                            }
                            DialogBuilder(this@GoodsDetailActivity).setTitle("兑换成功")
                                .setMessage(message)
                                .setSureText("前往查看")
                                .setCancelable(false)
                                .setSureListener {
                                    startActivity<MyChangeActivity>()
                                }.setDismissListener {
                                    // Reloading on dismissal refreshes the status and cost shown
                                    // after a successful exchange.
                                    netWork()
                                }.create().show()
                        } else {
                            // A response that is not a success shows the server's own message.
                            showError(info!!.msg)
                        }
                    }

                    override fun onFailed(error: String?) {
                        super.onFailed(error)
                        showError(error)
                    }
                })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_detail
    }

    /**
     * Reloading on every resume also runs after returning from the login or address screens, which
     * is how a pending exchange continues.
     */
    override fun onResume() {
        super.onResume()
        netWork()
    }

    /**
     * Falls back to a default title when the "title" extra is missing or empty.
     */
    override fun initData() {
        var title = intent.getStringExtra("title")
        title = if (isEmptyText(title)) "商品详情" else title
        setTitleBar(title, R.drawable.left_arrow, 0)
        icon1.onClick { finish() }
        netView.setBadReloadClick { netWork() }
    }

    // 兑换时尚未登录，待详情重新加载后继续兑换
    private var pendingExchange = false
    /**
     * Fetches the detail for the "id" extra. A success binds it, and any failure shows the reload
     * view. Failures also clear pendingExchange, so a later successful load won't start an
     * exchange by itself.
     */
    private fun netWork() {
        HttpClient.fromContext(this).params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .addParam("id", intent.getStringExtra("id"))
            .path("score/market/good_detail")
            .get(object : HttpClient.HttpCallback<JsonObjectInfo<GoodsDetailInfo>>() {
                override fun onSuccess(info: JsonObjectInfo<GoodsDetailInfo>?) {
                    if (HttpClient.isSuccess(info)) {
                        bindGoodsDetail(info!!.data)
                    } else {
                        pendingExchange = false
                        netView.showLoadFailed()
                    }
                }

                override fun onFailed(error: String?) {
                    netView.showLoadFailed()
                    pendingExchange = false
                }

            })
    }

    private fun bindGoodsDetail(goodDetail: GoodsDetailInfo) {
        //商品类型:1实物,2虚拟,3车300优惠券)
        when (goodDetail.type) {
            "1" -> Track().addParam("商品类型", "实物商品").logEvent("进入积分商城商品详情页")
            "2" -> Track().addParam("商品类型", "虚拟商品").logEvent("进入积分商城商品详情页")
            "3" -> Track().addParam("商品类型", "车300优惠券").logEvent("进入积分商城商品详情页")
        }
        netView.hide()
        iv_icon.run {
            val params = layoutParams
            // Keeps a 750:562 aspect ratio from the screen width. The integer product is divided
            // before 0.5 is added, so 1080 px gives 606960 / 750 = 809, and 809.5 truncates to
            // 809.
            params.height = (UiUtils.getDisplayMetrics(this@GoodsDetailActivity).widthPixels * 562 / 750 + 0.5f).toInt()
            layoutParams = params
            loadImage(this, goodDetail.big_pic)
        }
        tv_title.text = goodDetail.name
        dt_point.text = "${goodDetail.cost}"
        // Wraps the server's description HTML in a page with a device-width viewport. Its CSS
        // forces images and iframes to full width and fixes the paragraph text style.
        val data = "<html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1,user-scalable=0\"/><style>*{margin-left:0;padding-left:0;margin-left:0;padding-left:0;} img,iframe{width:100% !important;height:auto;} p,span{color:#666 !important; font-size:14px !important;line-height:1 !important;font-family: -apple-system,Helvetica,sans-serif;}</style></head><body>" +
                goodDetail.desc + "</body></html>"
        goods_detail.loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
        updateSubmitButton(goodDetail)
    }

    /**
     * Status 1 gets an orange clickable button, and 2 or 3 get a grey unclickable one. Any other
     * status leaves the button as it was.
     */
    private fun updateSubmitButton(info: GoodsDetailInfo) {
        when (info.status) {
        // 状态：1可兑换，2已抢光，3已达兑换上限
            1 -> {
                tv_submit.text = "立即兑换"
                tv_submit.isClickable = true
                tv_submit.setBackgroundColor(resources.getColor(R.color.orange))
                tv_submit.onClick {
                    DialogBuilder(this@GoodsDetailActivity).setMessage("确定要消耗${info.cost}积分兑换此商品吗？").setMessageGravity(Gravity.CENTER)
                        .setCancelable(false)
                        .setSureListener {
                            // If login already holds when the callback runs, the exchange
                            // continues at once. Otherwise the flag defers it to the next detail
                            // bind.
                            LoginHelper.loginWith(this@GoodsDetailActivity) {
                                if(LoginHelper.isLoggedIn()) {
                                    checkLoginForExchange(info)
                                }else{
                                    pendingExchange = true
                                }
                            }
                        }.create().show()
                }
                // A deferred exchange resumes without showing the confirm dialog again, and only
                // when the user is now logged in. The flag is cleared either way, so it gives one
                // attempt, and it is only read and cleared while the status is 1.
                if (pendingExchange) {
                    if (LoginHelper.isLoggedIn()) {
                        checkLoginForExchange(info)
                    }
                    pendingExchange = false
                }
            }
            2 -> {
                tv_submit.text = "已抢光"
                tv_submit.isClickable = false
                tv_submit.setBackgroundColor(resources.getColor(R.color.text4))
            }
            3 -> {
                tv_submit.text = "已达兑换上限"
                tv_submit.isClickable = false
                tv_submit.setBackgroundColor(resources.getColor(R.color.text4))
            }
        }
    }

}
