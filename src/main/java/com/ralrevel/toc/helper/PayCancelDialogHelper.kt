/*
 * Shows the "give up paying?" dialog when a user leaves an order payment screen. It picks either a
 * server-configured retention dialog or a default one. The server config is read fresh from
 * DataLoader.getOnlineInfo().payCancleInfo on every property access. handleCancelRequest shows the
 * retention dialog only when all of these hold: the config is switched on, the type is one of
 * four, the per-type count in AppPrefs is below the configured limit, and the content is
 * non-empty. When it shows that dialog, it increments the count. Otherwise, and always through
 * showCancelDialog, a default message names where the unfinished order can be found. The isPayFlow
 * flag decides which button closes the activity.
 */
package com.ralrevel.toc.helper

import android.app.Activity
import android.content.Context
import android.view.View
import analytics.Track
import app.extensions.StringUtil

import com.privetor.data.DataLoader
import com.privetor.util.DialogBuilder
import com.privetor.util.EventTracker

object PayCancelDialogHelper {

    /**
     * Types eligible for the retention dialog; reportSource gives tracking labels to these same
     * four codes.
     */
    private val BUSINESS_TYPES = arrayOf("3", "6", "26", "25")

    fun getBusinessTypes() = BUSINESS_TYPES

    private val dialogContent: String
        get() = DataLoader.getOnlineInfo().payCancleInfo?.dialogContent ?: ""

    private val isDialogShown: Boolean
        get() {
            val payCancleInfo = DataLoader.getOnlineInfo().payCancleInfo
            return payCancleInfo != null && payCancleInfo.isShow == "1"
        }

    /**
     * With no count from the server this is 1, so the retention dialog appears once per business
     * type.
     */
    private val dialogCount: Int
        get() = DataLoader.getOnlineInfo().payCancleInfo?.dialogCount?.toInt() ?: 1


    /**
     * 是否展示弹窗
     */
    private fun shouldShowDialog(context: Context, businessType: String): Boolean {
        val isDialogShown = isDialogShown
        val dialogCount = dialogCount
        // Counted per business type. With dialogCount 2, the dialog shows at showTimes 0 and 1,
        // then never again for that type.
        val showTimes = AppPrefs.PayDialogCounter.getShowTimes(context, businessType)
        val dialogContent = dialogContent
        return if ((isDialogShown && businessType in BUSINESS_TYPES) && showTimes < dialogCount && dialogContent.isNotEmpty()) {
            //接口返回数据符合条件
            true
        } else {
            false
        }
    }

    private fun reportSource(businessType: String) {
        var type = ""
        // A type outside the four leaves type empty, and nothing is tracked.
        when (businessType) {
            "3" -> {
                type = "维保"
            }
            "6" -> {
                type = "碰撞"
            }
            "26" -> {
                type = "综合车况"
            }
            "25" -> {
                type = "事故车"
            }
        }
        if (type.isNotEmpty()) {
            EventTracker.trackSimpleEvent("继续支付", "来源", type)
        }
    }

    /**
     * Besides returning the title, types 6 and 26 log a "back from payment page" event on every
     * call, so building the default message also records that event. Unknown types fall back to
     * the "3" title.
     */
    private fun getOrderTitle(businessType: String) = when (businessType) {
        "3" -> "维保查询订单"
        "6" -> {
            EventTracker.trackSimpleEvent("出险记录支付页返回", "来源", "订单支付页")
            "碰撞记录订单"
        }
        "7" -> "车况定价订单"
        "22" -> "失信被执行人"
        "25" -> "事故车查询"
        "26" -> {
            Track().addParam("来源", "订单支付页").logEvent("综合车况支付页返回")
            "综合车况查询"
        }
        "27" -> "车辆信息核验"
        "28" -> "抵押状态核验"
        "35" -> "车辆检测订单"
        else -> "维保查询订单"
    }

    private fun showDialog(activity: Activity, message: CharSequence, businessType: String, isPayFlow: Boolean, function: (() -> Unit)? = null) {
        val showTitle = "您确定要放弃支付订单么？"
        val cancelText = if (isPayFlow) "退出" else "取消"
        val sureText = if (isPayFlow) "继续支付" else "确定"
        // In the pay flow, the sure button keeps the user on the page and tracks the source, while
        // cancel finishes the activity. Otherwise, sure runs the callback and finishes, and cancel
        // leaves the activity open.
        DialogBuilder(activity)
            .setMessage(message)
            .setCancelText(cancelText)
            .setSureText(sureText)
            .setSureListener {
                // The callback runs before finish, while the activity is still alive.
                function?.invoke()
                if (!isPayFlow) {
                    activity.finish()
                } else {
                    reportSource(businessType)
                }
            }
            .setCancelListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    if (isPayFlow) {
                        activity.finish()
                    }
                }
            })
            .setTitle(showTitle)
            .create()
            .show()
    }


    /**
     *  两类按钮，1.代表进入订单支付流程，2.代表不拦截
     *  @param businessType 业务类型
     */
    fun handleCancelRequest(context: Activity, businessType: String) {
        if (!shouldShowDialog(context, businessType)) {
            // The order title is wrapped in an #ff6600 font tag, and the whole string is parsed as
            // HTML, so the title shows in orange.
            var message = StringUtil.fromHtml("点击确定，您可稍后在" + StringUtil.fontColor("[个人中心-${getOrderTitle(businessType)}]", "#ff6600") + "继续支付未完成的订单")
            showDialog(context, message, businessType, false)
        } else {
            var message = dialogContent
            // The count goes up as soon as the dialog is shown, before the user chooses, so
            // dismissing it still uses up one showing.
            AppPrefs.PayDialogCounter.incrementShowTimes(context, businessType)
            showDialog(context, message, businessType, true)

        }
    }

    /**
     * 弹出确定的dialog
     */
    fun showCancelDialog(context: Activity, businessType: String, function: (() -> Unit)? = null) {
        var message = StringUtil.fromHtml("点击确定，您可稍后在" + StringUtil.fontColor("[个人中心-${getOrderTitle(businessType)}]", "#ff6600") + "继续支付未完成的订单")
        showDialog(context, message, businessType, false, function)
    }
}
