/*
 * Turns a JSON response into user-facing error feedback inside an Activity. A null result shows a
 * network-error toast, and a successful status shows nothing. Otherwise the "pop" entry of the
 * response data is parsed into Pop. If that entry is blank or fails to parse, the server message
 * is toasted instead. A parsed popup may first record a source event chosen by businessType, then
 * shows as a one- or two-button dialog. Each button reports its own event and then navigates, does
 * nothing, or hands its btnClickEvent to the caller's callback.
 */
package com.privetor.util

import android.app.Activity
import androidx.annotation.Keep
import app.extensions.isNull
import app.extensions.toastShort
import app.route.Router
import com.privetor.activity.R
import com.privetor.data.BaseModel
import com.privetor.util.log.LocationChecks
import com.ralrevel.basic_utils.JsonUtils
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

object CommonErrorTipHandler {
    /**
     * These values are matched against DialogBtn.btnClickEvent. Only STYLE_3 and STYLE_0 are
     * handled here, so STYLE_1, STYLE_2, null and any unknown value go to the caller's callback.
     */
    interface PopStyle {
        companion object {
            const val STYLE_1 = "1"
            const val STYLE_2 = "2"
            //跳转 url 对应的页面
            const val STYLE_3 = "3"
            //不做处理
            const val STYLE_0 = "0"
        }
    }

    @JvmStatic
    fun showErrorTip(
        activity: Activity?,
        result: JsonObject?,
        businessType: String,
        function: ((String?) -> Unit)? = null
    ) {
        // A null or rejected activity gets no feedback at all, not even the network-error toast.
        if (activity != null && LocationChecks.isActivityValid(activity)) {
            if (result == null) {
                val string = activity.resources.getString(R.string.network_error)
                showToast(activity, string)
                return
            } else {
                // The response is converted back to a string for BaseModel, and a true status ends
                // handling without any UI.
                val bean = BaseModel(result.toString())
                if (bean.status) {
                    //成功直接返回
                    return
                }
                val dataString = JsonUtil.getString(bean.data, "pop")
                // A parse exception becomes null rather than propagating, which sends the flow to
                // the toast fallback below.
                val dialog = if (JsonUtils.isNotBlank(dataString)) {
                    try {
                        JsonUtils.gson.fromJson(dataString, Pop::class.java)
                    } catch (e: Exception) {
                        null
                    }
                } else null

                // This guard is what makes dialog!! below non-null. If msg is null, the
                // network-error string is used.
                if (dataString.isNullOrEmpty() || isNull(dialog)){
                    val msg = bean.msg ?: activity.resources.getString(R.string.network_error)
                    showToast(activity, msg)
                    return
                }
                // Only types 3, 26, 6 and 7 record an event, passing key, name and value
                // positionally to ZhugeEvent. Any other type shows the dialog without one.
                when (businessType) {
                    "3" -> {
                        //维修记录查询
                        reportEvent(ZhugeEvent("来源", "下单引导上传证件图片弹框", "维修记录查询"))
                    }
                    "26" -> {
                        //综合车况
                        reportEvent(ZhugeEvent("来源", "下单引导上传证件图片弹框", "综合车况查询"))
                    }
                    "6" -> {
                        //碰撞记录
                        reportEvent(ZhugeEvent("来源", "下单引导上传证件图片弹框", "碰撞记录查询"))
                    }
                    "7" -> {
                        //车况定价
                        reportEvent(ZhugeEvent("来源", "下单引导上传证件图片弹框", "车况定价"))
                    }
                }
                showPopDialog(activity, dialog!!, function)
            }
        }
    }

    private fun showPopDialog(
        activity: Activity,
        dialog: Pop,
        function: ((String?) -> Unit)?
    ) {
        val title = dialog.title
        val centerTip = dialog.desc
        // A popup lacking a description or buttons is dropped silently, with no toast fallback.
        if (centerTip.isNullOrEmpty()) return
        val btns = dialog.btns
        if (btns.isNullOrEmpty()) return
        // The button's own event is reported before its action runs, whatever the action is.
        val onButtonClick: (DialogBtn) -> Unit = {
            reportEvent(it.zhugeEvent)
            when (it.btnClickEvent) {
                PopStyle.STYLE_3 -> {
                    Router.navigator.with(activity)
                        .open(it.url)
                }
                PopStyle.STYLE_0 -> {
                }
                else -> {
                    function?.invoke(it.btnClickEvent)
                }
            }
        }

        // With two or more buttons, only the first two are used: btns[0] on cancel and btns[1] on
        // confirm.
        if (btns.size == 1) {
            val leftDialogButton = btns[0]
            DialogUtils.showSingleButtonDialog(
                activity,
                title ?: "",
                centerTip,
                true,
                leftDialogButton.name ?: "",
                {
                    onButtonClick(leftDialogButton)
                }
            )
        } else {
            DialogUtils.showDoubleButtonDialog(
                activity,
                title ?: "",
                centerTip,
                btns[0].name ?: "",
                btns[1].name ?: "",
                true,
                cancelAction = { onButtonClick(btns[0]) },
                confirmAction = { onButtonClick(btns[1]) }
            )
        }
    }

    private fun showToast(activity: Activity, msg: String) {
        toastShort(activity, msg)
    }

    /**
     * The event is skipped unless all three fields are non-empty. The tracker receives name first,
     * then key and value.
     */
    private fun reportEvent(zhugeEvent: ZhugeEvent?) {
        val key = zhugeEvent?.key
        val value = zhugeEvent?.value
        val name = zhugeEvent?.name
        if (key.isNullOrEmpty() || value.isNullOrEmpty() || name.isNullOrEmpty()) return
        EventTracker.trackSimpleEvent(name, key, value)
    }

    /**
     * 接口返回的pop对象
     */
    @Keep
    data class Pop(
        var title: String?,
        var desc: String?,
        @SerializedName("btn")
        var btns: List<DialogBtn>?
    )

    /**
     * The url field is only read when btnClickEvent equals STYLE_3.
     */
    @Keep
    data class DialogBtn(
        var name: String?,
        @SerializedName("zhugeio")
        var zhugeEvent: ZhugeEvent?,
        @SerializedName("btn_click_event")
        var btnClickEvent: String?,
        @SerializedName("url")
        var url: String?
    )

    @Keep
    data class ZhugeEvent(var key: String?, var name: String?, var value: String)
}
