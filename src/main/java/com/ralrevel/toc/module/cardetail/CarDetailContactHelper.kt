/*
 * Sends a tap on a car listing's contact button either to an IM chat or to a phone-contact flow.
 * onContactClick opens IM when the online config, the listing's imStatus and the activity type all
 * allow it; otherwise startContact builds a PhoneCallback that drives the loading dialog and
 * tracks outcomes. showSubmitTelDialog hands its action to LoginHelper together with a title
 * chosen by type. Inside that action, enable_contact == 1 posts a background request and shows
 * CarDetailSubmitTelDialog; any other value reveals the phone number through PhoneRevealHelper.
 */
package com.ralrevel.toc.module.cardetail

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import analytics.Track
import app.extensions.PrefUtil
import app.network.ApiClient
import app.phone.PhoneRevealHelper
import com.privetor.activity.BaseActivity
import com.privetor.component.LoadingDialog
import com.privetor.data.CarBaseInfo
import com.privetor.data.DataLoader
import com.privetor.util.AppUtils
import com.privetor.util.EventTracker
import com.privetor.application.Car300Application
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.module.im.ImMessageHelper

/**
 * 车源详情联系：登录校验、IM 会话或电话获取、提交联系请求与电话对话框。
 */
object CarDetailContactHelper {

    /**
     * Keys are the type values callers pass in; a type missing from this map gives a null title to
     * LoginHelper.
     */
    private val contactTitles = mapOf(
        3 to "车源详情-联系卖家",
        2 to "车源详情-我要优惠",
        1 to "车源详情-图片询底价",
        4 to "车源详情-联系看车"
    )

    /**
     * 联系按钮点击入口：可用 IM 时进入聊天，否则走 [startContact]。
     */
    @JvmStatic
    fun onContactClick(
        activity: FragmentActivity?,
        type: Int,
        info: CarBaseInfo?,
        loadingDialog: LoadingDialog
    ) {
        // A null activity or listing makes the click do nothing, with no tracking and no feedback.
        if (activity == null || info == null) return
        // All three conditions must hold for IM; the BaseActivity check also smart-casts activity
        // for sendRetail.
        if (DataLoader.getOnlineInfo().showIM() && info.imStatus == 1 && activity is BaseActivity) {
            // Only type 2 gets the first source label; types 1, 3, 4 and any other value are
            // tracked with the second.
            val source = if (type == 2) "我要优惠" else "询底价"
            Track().addParam("来源", source).logEvent("进入聊天对话")
            ImMessageHelper.sendRetail(info, activity)
            return
        }
        startContact(activity, type, info, loadingDialog)
    }

    /**
     * Posts the listing's id, url and car_source in the background; both subscribe handlers are
     * empty, so the result and any error are dropped and the caller learns nothing.
     */
    @JvmStatic
    fun submitContactRequest(info: CarBaseInfo?) {
        if (info == null) return
        val params = HashMap<String, String>()
        params["car_id"] = info.id
        params["url"] = info.url
        params["car_source"] = info.car_source
        params["type"] = "6"
        ApiClient.postFormObjectCached<Any>(
            true, ApiClient.TYPE_DEFAULT, "util/Get_phone_request_method/submit_request_result", params
        )
            .subscribeOn(rx.schedulers.Schedulers.io())
            .subscribe({ }, { })
    }

    /**
     * 「车源详情」联系方式获取入口方法。
     * 登录后，若该车源联系时需要再次确认，弹出提交电话对话框；反之直接获取联系电话号码
     */
    @JvmStatic
    fun startContact(
        activity: FragmentActivity?,
        type: Int,
        info: CarBaseInfo,
        loadingDialog: LoadingDialog
    ) {
        // info is non-null here, so only onContactClick's own null check protects callers that
        // pass a nullable listing through it.
        if (activity == null) return
        showSubmitTelDialog(
            activity,
            type,
            info,
            object : PhoneRevealHelper.PhoneCallback {
                override fun onStart() {
                    loadingDialog.setMessage("正在获取联系方式...")
                    loadingDialog.showDialog()
                }

                override fun onSuccess(s: String?) {
                    // The loading dialog is dismissed on every result; an empty one skips tracking.
                    loadingDialog.dismissDialog()
                    if (!AppUtils.isNotEmpty(s)) {
                        return
                    }
                    EventTracker.getInstance().trackContactSeller(
                        "联系成功",
                        info.source_name,
                        info.id,
                        s,
                        getCommonId()
                    )
                }

                override fun onError(s: String?) {
                    loadingDialog.dismissDialog()
                    if (!AppUtils.isNotEmpty(s)) {
                        return
                    }
                    EventTracker.getInstance().trackContactSeller(
                        "联系失败",
                        info.source_name,
                        info.id,
                        s,
                        getCommonId()
                    )
                }

                // Falls back to "0" when no commonId preference is stored, so tracking always gets
                // a non-null id.
                private fun getCommonId(): String {
                    return PrefUtil.getString(Car300Application.getInstance(), "commonId") ?: "0"
                }
            })
    }

    /**
     * 登录后提交联系请求并弹出提交电话对话框，或直接获取联系电话
     */
    internal fun showSubmitTelDialog(
        activity: FragmentActivity,
        type: Int,
        info: CarBaseInfo,
        callback: PhoneRevealHelper.PhoneCallback
    ) {
        // With a null title (an unmapped type) the action is still passed on unchanged.
        LoginHelper.loginWithAction(
            activity,
            contactTitles[type],
            {
                //是否需要再次确认
                if (info.enable_contact == 1) {
                    // Only the else branch uses callback, so on this path the loading dialog and
                    // contact tracking in startContact never run.
                    submitContactRequest(info)
                    val dialog = CarDetailSubmitTelDialog()
                    val bundle = Bundle()
                    bundle.putInt("dialog_type", type)
                    // The dialog reads its arguments under "dialog_type" and "baseInfo", so
                    // renaming these keys breaks it; info must stay Serializable.
                    bundle.putSerializable("baseInfo", info)
                    dialog.arguments = bundle
                    val fm = activity.supportFragmentManager
                    dialog.showDialog(fm)
                } else {
                    // The callback's onStart, onSuccess and onError are fired by
                    // PhoneRevealHelper, not by this class.
                    val helper = PhoneRevealHelper(activity, callback)
                    helper.revealPhone(info.tel, info.id, info.url, info.car_source)
                }
            })
    }


}
