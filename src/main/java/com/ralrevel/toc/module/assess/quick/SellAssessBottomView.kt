/*
 * A floating bar sits at the bottom of a sell-car assessment report and invites the user to add
 * the assessed car as their own car. Its assessment data comes from TaskReporter, which uses
 * reflection to call a no-argument method on the hosting Context chain; the method's name is read
 * from the view's first styleable attribute. When inflation finishes and that data exists,
 * loadMyCar fetches the user's car. If no car is bound, a counter kept through SpUtils decides
 * whether showAddCar reveals the bar. The three-state visibilityState field filters outside
 * setVisibility calls: callers cannot show the bar before this class does, and cannot show it
 * again after the user closes it.
 */
package com.ralrevel.toc.module.assess.quick

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.privetor.activity.R
import com.privetor.data.BaseAssessInfo
import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.data.JsonObjectInfo
import com.privetor.data.mycar.MyCarBasicInfo
import com.privetor.data.service.CarServiceInfo
import com.privetor.util.EventTracker
import com.privetor.util.SpUtils
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo
import com.ralrevel.toc.data.my_car.ModelInfo
import com.ralrevel.toc.helper.AppCheckManager
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.myCar.MyCarNavigator

import app.net.HttpClient

import app.network.ApiClient
import app.extensions.NumberUtils

import app.extensions.isEmptyText


import analytics.Track

import java.lang.reflect.Method

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class SellAssessBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Built in init from the string at attribute index 0, which names the host method that
     * supplies the assessment info.
     */
    private var reporter: TaskReporter

    // -1 尚未显示，0 已关闭，1 显示中
    private var visibilityState: Int = -1

    private lateinit var headImageView: ImageView
    private lateinit var textView: TextView
    private lateinit var button: TextView
    private lateinit var closeButton: ImageView

    init {
        // Index 0 is the first attribute of the SellAssessBottomView styleable array; a missing
        // attribute gives a null method name, and the reporter then never finds data.
        val ta: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SellAssessBottomView)
        val taskMethod: String? = ta.getString(0)
        reporter = TaskReporter(this, taskMethod)
        ta.recycle()

        // super is called directly because the overridden setVisibility ignores every call while
        // visibilityState is still -1.
        super.setVisibility(View.GONE)
        buildLayout()
    }

    /**
     * Setting state 0 makes later outside setVisibility(VISIBLE) calls drop, so the bar stays
     * closed for the life of this view.
     */
    private fun hide() {
        super.setVisibility(View.GONE)
        visibilityState = 0
    }

    /**
     * State must become 1 before the superclass call; from then on outside setVisibility calls
     * pass through.
     */
    private fun showView() {
        visibilityState = 1
        super.setVisibility(View.VISIBLE)
    }

    /**
     * Builds one row inside this FrameLayout: a close icon, an optional 32dp round avatar, text
     * that fills the remaining width, and a fixed 72x30dp action button. The show methods fill
     * these views through the lateinit fields.
     */
    private fun buildLayout() {
        verticalLayout {
            // verticalLayout is switched to horizontal so the children line up in a single row.
            orientation = LinearLayout.HORIZONTAL
            backgroundResource = R.drawable.report_popup_aiche
            gravity = Gravity.CENTER_VERTICAL
            lparams(width = matchParent, height = dip(wrapContent)) {
                leftPadding = dip(15)
                horizontalMargin = dip(11)
            }
            imageView {
                imageResource = R.drawable.home_popup_close
                closeButton = this
                lparams(width = dip(22), height = dip(22)) {
                    leftMargin = dip(5)
                }
                padding = dip(5)
            }
            imageView {
                visibility = View.GONE
                this@SellAssessBottomView.headImageView = this
                lparams(width = dip(32), height = dip(32)) {
                    leftMargin = dip(10)
                }
            }
            textView {
                this@SellAssessBottomView.textView = this
                textColor = Color.WHITE
                textSize = 12f
            }.lparams(width = 0, height = wrapContent) {
                leftMargin = dip(5)
                weight = 1f
            }
            textView {
                this@SellAssessBottomView.button = this
                textColor = Color.WHITE
                textSize = 12f
                gravity = Gravity.CENTER
                backgroundResource = R.drawable.button_15dp_ff6600
            }.lparams(width = dip(72), height = dip(30)) {
                leftMargin = dip(10)
                rightMargin = dip(10)
            }
        }
    }

    /**
     * When set, openCarPage uses it instead of the reflected data; loadMyCar and the dial click
     * still read from the reporter.
     */
    var baseAssessInfo: BaseAssessInfo? = null

    /**
     * A bound car opens the my-car page. Otherwise the method prefills a DrvingLicenseInfo from
     * the assessment and opens the edit page. Model info is attached only when the model string
     * parses to a positive id, and a null brand, series or year bound becomes 0. For example,
     * model "1234" with a null brand gives modelId 1234 and brandId 0.
     */
    private fun openCarPage(bean: CarServiceInfo.CarInfoBean?) {
        if (bean != null && bean.boundCar()) {
            MyCarNavigator.openMyCar(context)
        } else {
            val baseAssessInfo = baseAssessInfo ?: reporter.baseAssessInfo()
            val info = DrvingLicenseInfo()
            info.register_date = baseAssessInfo.regDate
            info.default_mile = baseAssessInfo.mile
            baseAssessInfo.model?.apply {
                val model = NumberUtils.parseInt(this)
                if (model > 0) {
                    val modelInfo = ModelInfo()
                    modelInfo.brandId = baseAssessInfo.brand?.run { NumberUtils.parseInt(this) } ?: 0
                    modelInfo.brandName = baseAssessInfo.brandName
                    modelInfo.seriesId = baseAssessInfo.series?.run {
                        NumberUtils.parseInt(this)
                    } ?: 0
                    modelInfo.seriesName = baseAssessInfo.seriesName
                    modelInfo.modelId = model
                    modelInfo.modelName = baseAssessInfo.modelName
                    modelInfo.maxRegYear = baseAssessInfo.maxRegYear?.run { NumberUtils.parseInt(this) } ?: 0
                    modelInfo.minRegYear = baseAssessInfo.minRegYear?.run { NumberUtils.parseInt(this) } ?: 0
                    info.model_info = modelInfo
                }
            }
            // City info is attached only for a positive city id; the province id and name are
            // looked up from the city name through Data.
            val cityId = baseAssessInfo.city?.run { NumberUtils.parseInt(this) } ?: 0
            if (cityId > 0) {
                val cityName = Data.getCityName(cityId)
                val provId = Data.getProvId(cityName)
                val provName = Data.getProvinceName(provId)
                val cityInfo = CityInfo()
                cityInfo.id = cityId
                cityInfo.provinceId = provId
                cityInfo.provinceName = provName
                cityInfo.cityName = cityName
                info.city_info = cityInfo
            }
            MyCarNavigator.openEditMyCar(context, info)
        }
    }

    /**
     * Requests the user's car for the assessed city, with this view as the owner so
     * onDetachedFromWindow can cancel the request. With startOpen true, the result only routes to
     * openCarPage; otherwise it may show the add-car prompt.
     */
    private fun loadMyCar(startOpen: Boolean = false) {
        HttpClient.fromObject(this)
                .url("util/user/mycar")
                .param("city", reporter.baseAssessInfo().city)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .callback(object : HttpClient.HttpCallback<JsonObjectInfo<MyCarBasicInfo>>() {
                    override fun onSuccess(result: JsonObjectInfo<MyCarBasicInfo>?) {
                        // A failed or unsuccessful response returns silently and leaves the bar in
                        // its current state.
                        if (!HttpClient.isSuccess(result)) return
                        val myCarInfo = result!!.data
                        val bean: CarServiceInfo.CarInfoBean? = myCarInfo.car_info
                        if (startOpen) {
                            openCarPage(bean)
                        } else {
                            when {
                            // While app checking is enabled, the prompt is suppressed and the
                            // counter does not advance.
                            AppCheckManager.appCheckEnabled -> return
                            bean == null || !bean.boundCar() -> {
                                val key = "myCarTimes"
                                // A missing key starts the count at 1; the value stored back is
                                // one more, so the count advances on every load that reaches this
                                // branch.
                                var count = NumberUtils.parseInt(SpUtils.getString(context, key)
                                        ?: "1")
                                SpUtils.putString(context, key, "${count + 1}")
                                // 显示频率：次数小于29且除以3的余数为1时显示
                                if (count < 29 && count % 3 == 1) {
                                    // Counts 1, 4, 7 and so on up to 28 show the bar, ten times in
                                    // all; from 29 onward the bar never shows.
                                    showAddCar(bean)
                                }
                            }
                            }
                        }
                    }
                })
    }

    /**
     * Switches the bar to dealer mode: it reveals the round avatar, loads the dealer icon and
     * text, and wires the button to dial the dealer's number.
     */
    private fun showDealer(dealer: MyCarBasicInfo.DealerInfo) {
        showView()
        headImageView.visibility = View.VISIBLE
        createLoader(headImageView).circle(true).load(dealer.icon)
        textView.text = dealer.text
        button.text = "立即联系"
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty phone number makes the click do nothing, tracking included.
                if (dealer.tel.isEmptyText()) return
                Track().addParam("来源", "卖车估值报告页底部悬浮框")
                    .addParam("所在城市", Data.getCityName(reporter.baseAssessInfo().city.toInt()))
                    .logEvent("联系人工评估")
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${dealer.tel}"))
                // On a device with no dialer, startActivity throws ActivityNotFoundException; the
                // catch keeps the click from crashing.
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            }
        })
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Track().addParam("来源", "卖车估值报告页底部悬浮框").logEvent("关闭人工评估")
                hide()
            }
        })
    }

    /**
     * Both click listeners are replaced on each call, so the bar acts on whichever mode was shown
     * last.
     */
    private fun showAddCar(bean: CarServiceInfo.CarInfoBean?) {
        showView()
        headImageView.visibility = View.GONE
        button.text = "立即添加"
        textView.text = "将当前车辆添加为“我的爱车”，实时跟踪价格变化，免费提醒违章信息"
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventTracker.trackSimpleEvent("进入我的爱车页", "来源", "卖车估值报告")
                // After the login flow, a logged-in user gets a fresh loadMyCar(true), so a car
                // bound in the meantime opens the my-car page; otherwise openCarPage uses the bean
                // captured when the bar was shown.
                LoginHelper.loginWithAction(context, "卖车估值报告爱车入口") {
                    if (LoginHelper.isLoggedIn()) {
                        loadMyCar(true)
                    } else {
                        openCarPage(bean)
                    }
                }
            }
        })
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hide()
            }
        })
    }

    override fun onDetachedFromWindow() {
        // Cancels requests owned by this view so their callbacks do not update a detached view.
        HttpClient.cancelByOwner(this)
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // When the host supplies no assessment info, no request is made and the bar stays gone.
        if (reporter.findBaseAssessInfo() == null) return

        loadMyCar()
    }

    /**
     * Hiding is allowed once the bar has been shown, but VISIBLE is refused after a close, and
     * every call is refused before the first showView.
     */
    override fun setVisibility(visibility: Int) {
        if (visibilityState == -1) return
        if (visibilityState == 0 && visibility == View.VISIBLE) return
        super.setVisibility(visibility)
    }

    // 通过反射在宿主 Context 链上查找名为 methodName 的无参方法来获取 BaseAssessInfo
    private class TaskReporter constructor(val view: View, val methodName: String?) {

        /**
         * Cached together with target after the first successful lookup.
         */
        private var method: Method? = null

        private var target: Context? = null

        /**
         * Walks from the given context through ContextWrapper base contexts and stops at the first
         * class that has a public no-argument method with this name; getMethod also matches
         * inherited public methods.
         */
        private fun findTarget(context: Context?, name: String?) {
            if (TextUtils.isEmpty(name)) return

            var ctx = context
            while (ctx != null) {
                try {
                    // Restricted contexts are skipped but still unwrapped, so the search goes on
                    // to their base context.
                    if (!ctx.isRestricted) {
                        val m = ctx.javaClass.getMethod(name!!)
                        if (m != null) {
                            this.method = m
                            this.target = ctx
                            break
                        }
                    }
                } catch (e: NoSuchMethodException) {
                }

                ctx = (ctx as? ContextWrapper)?.baseContext
            }
        }

        fun findBaseAssessInfo(): BaseAssessInfo? {
            // Until a method is found, every call repeats the search. Once found, the cached pair
            // is reused, but the method is invoked on each call, so the current value is returned.
            if (method == null) {
                findTarget(view.context, methodName)
            }
            if (method != null && target != null) {
                try {
                    // A result that is not a BaseAssessInfo becomes null through the safe cast.
                    return method!!.invoke(target!!) as? BaseAssessInfo
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }

            }
            return null
        }

        /**
         * Never returns null; it falls back to a newly constructed BaseAssessInfo, so callers read
         * its fields without null checks.
         */
        fun baseAssessInfo(): BaseAssessInfo {
            val info = findBaseAssessInfo()
            if (info != null) {
                return info
            }
            return BaseAssessInfo()
        }
    }
}
