/*
 * contactSeller passes the car to CarDetailContactHelper.showSubmitTelDialog and adapts its
 * PhoneCallback to the caller's OnContactListener. onOpenPriceRemind logs an analytics event with
 * the car's identifying fields. Both return silently on a null activity or car. The listener may
 * be null, in which case the callback events are dropped.
 */
package com.ralrevel.toc.module.cardetail

import analytics.Track
import androidx.fragment.app.FragmentActivity
import app.phone.PhoneRevealHelper
import com.privetor.contact.ContactHelper
import com.privetor.data.CarBaseInfo

/**
 * Car-detail actions for the Java detail screen: reaching the seller and the price-change reminder.
 */
object CarDetailHelper {

    /**
     * Contacts the seller of [info] after login: cars that ask for a confirmation get the
     * submit-phone dialog, the others reveal the seller's number. [listener] follows the number
     * lookup (start, then success or failure with the number or message).
     */
    fun contactSeller(
        activity: FragmentActivity?,
        type: Int,
        info: CarBaseInfo?,
        listener: ContactHelper.OnContactListener?
    ) {
        if (activity == null || info == null) return
        // onStart and onSuccess pass straight through with the same value; onError maps to onFail.
        CarDetailContactHelper.showSubmitTelDialog(activity, type, info, object : PhoneRevealHelper.PhoneCallback {
            override fun onStart() {
                listener?.onStart()
            }

            override fun onSuccess(result: String?) {
                listener?.onSuccess(result)
            }

            override fun onError(errorMsg: String?) {
                listener?.onFail(errorMsg)
            }
        })
    }

    /** Records that the price-change reminder was switched on for [info]'s car. */
    fun onOpenPriceRemind(info: CarBaseInfo?) {
        if (info == null) return
        Track().addParam("车源id", info.id)
            .addParam("品牌", info.brand_name)
            .addParam("车系", info.series_name)
            .addParam("车型", info.model_name)
            .addParam("城市", info.cityName)
            .logEvent("开启价格变更提醒")
    }
}
