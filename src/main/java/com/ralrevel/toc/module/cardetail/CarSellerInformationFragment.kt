/*
 * Shows a car's seller section from the CarBaseInfo passed in the arguments under "baseInfo": an
 * expandable description and a dealer card, or nothing when neither has content. The host must be
 * CarDetailActivity, which is handed tv_title after a delay. A TextViewHandler set through
 * setClickExpandListener is handed tv_title each time the description opens or closes. The contact
 * button goes through CarDetailContactHelper, and the dealer card opens the dealer's page in
 * SimpleWebViewActivity.
 */
package com.ralrevel.toc.module.cardetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.extensions.doDelay

import app.extensions.getScreenWidth

import app.extensions.hide

import app.extensions.isNotEmptyText

import app.extensions.loadCircle

import app.extensions.setVisible

import app.extensions.show

import analytics.Track
import com.privetor.activity.R
import com.privetor.data.CarBaseInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.EventTracker
import com.ralrevel.basic_utils.CheckUtils
import com.ralrevel.basic_utils.getRoundRectDrawable
import com.privetor.application.Car300Application
import com.ralrevel.toc.component.ExpandableTextView
import com.ralrevel.toc.module.car_deatil.CarDetailActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import kotlinx.android.synthetic.main.fragment_seller_infomation.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import ui.callback.TextViewCallback
import ui.callback.TextViewHandler

class CarSellerInformationFragment : BaseFragment() {
    /**
     * Yields null when the arguments are missing or hold no CarBaseInfo under "baseInfo".
     */
    private val baseInfoLazy: Lazy<CarBaseInfo?> = lazy {
        arguments?.getSerializable("baseInfo") as? CarBaseInfo}

    /**
     * While null, the description opening or closing is not reported to anyone.
     */
    private var expandListener: TextViewHandler? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_seller_infomation, container,false)
    }

    private var carDetailCallback: TextViewCallback? = null

    fun setClickExpandListener(clickExpandListener: TextViewHandler) {
        this.expandListener = clickExpandListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val desc = baseInfo?.car_desc
        val dealerInfo = baseInfo?.dealer_info
        // For example, an empty car_desc with a null dealer_info, or with a blank dealer_id, hides
        // the whole view and wires no listeners.
        if (desc.isNullOrEmpty() && (dealerInfo == null || !isNotEmptyText(dealerInfo.dealer_id)))
            view.hide()
        else {
            // coroutine click listener
            tv_contact.onClick {
                Track().addParam("进入来源", "车主说我要优惠").logEvent("联系卖家")
                // The non-null assertion holds in this branch, because reaching it needs a
                // non-empty desc or a non-null dealerInfo, and both are read from baseInfo.
                CarDetailContactHelper.startContact(activity, 2, baseInfo!!, loadingDialog)
            }
            if (desc.isNullOrEmpty())
                etv_desc.hide()
            else {
                etv_desc.show()
                // The width is the screen width less 30dp, converted through the first non-null of
                // activity, context and the application instance.
                etv_desc.initWidth(getScreenWidth(context!!) - (activity?:context?: Car300Application.getInstance()).dip(30))
                etv_desc.setMaxLines(3)
                // Reads car_desc again through baseInfo and appends a fixed second line to it.
                etv_desc.setOriginalText("${baseInfo!!.car_desc}\n联系我时，请说明是在蓝鲸网上看到的。")
                etv_desc.setOpenAndCloseCallback(object : ExpandableTextView.OpenAndCloseCallback {
                    override fun onClose() {
                        expandListener?.onTextViewUpdated(tv_title)
                    }

                    override fun onOpen() {
                        expandListener?.onTextViewUpdated(tv_title)
                    }
                })
            }
            if (dealerInfo != null && isNotEmptyText(dealerInfo.dealer_id)) {
                seller.show()
                iv_seller_logo.loadCircle(dealerInfo.avatar, R.drawable.ic_car_seller_head_default)
                // The badge is shown only when is_certified is exactly the string "1".
                iv_certified.setVisible("1" == dealerInfo.is_certified)
                tv_seller_name.text = dealerInfo.dealer_name
                tv_address.text = "店铺地址：" + dealerInfo.address
                tv_management_year.text = dealerInfo.manage_year
                tv_management_year.background = getRoundRectDrawable {
                    val tl = CheckUtils.dp(2)
                    val br = CheckUtils.dp(2)
                    // Corner radii are passed as 0, 2dp, 2dp, 0 in setCornerRadii's argument
                    // order.
                    setCornerRadii(0f, tl.toFloat(), br.toFloat(), 0f)
                    setSolidColor(0xFFEBEAED.toInt())
                }
                seller.setOnClickListener {
                    EventTracker.getInstance().trackDealerShop("车源详情页")
                    requireActivity().startActivity<SimpleWebViewActivity>(
                        "url" to dealerInfo.detail_url, "title" to "商家店铺"
                    )
                }
            }

            // This cast throws if the fragment is hosted by any other activity.
            carDetailCallback = activity as CarDetailActivity
            doDelay(300) {
                carDetailCallback!!.onTextViewChanged(tv_title)
            }
        }
    }

    /**
     * Delegating to baseInfoLazy means the arguments are read only on first access.
     */
    private val baseInfo: CarBaseInfo?
            by baseInfoLazy
}
