/*
 * Fills the car detail information panel from a CarBaseInfo passed in the fragment arguments under
 * "baseInfo", showing mileage, registration month, city, emission standard, gear/displacement and
 * transfer count. Highlight configuration entries are parsed into ImgText items and shown in a
 * horizontal list bound by ImgTextBinder. Tapping the all-configuration entry copies selected
 * fields into a BaseAssessInfo and opens CarConfigureActivity with it and the car id. The host
 * activity must be a CarDetailActivity, which receives the title view after a short delay.
 */
package com.ralrevel.toc.module.cardetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import ui.callback.TextViewCallback
import app.extensions.doDelay

import app.extensions.invisible

import app.extensions.setThrottledClickListener

import app.extensions.show

import com.privetor.activity.CarConfigureActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.data.BaseAssessInfo
import com.privetor.data.CarBaseInfo
import com.privetor.data.ImgText
import com.privetor.fragment.BaseFragment
import com.privetor.util.AppUtils
import com.privetor.util.EventTracker
import com.ralrevel.toc.helper.ImgTextParser
import com.ralrevel.toc.module.car_deatil.CarDetailActivity
import kotlinx.android.synthetic.main.fragment_car_information.*
import org.jetbrains.anko.startActivity

class CarInformationFragment : BaseFragment() {
    /**
     * Resolved on first use; null when the argument is absent or is not a CarBaseInfo.
     */
    private val baseInfo by lazy {
        arguments?.getSerializable("baseInfo") as? CarBaseInfo
    }
    private var callback: TextViewCallback? = null
    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater!!.inflate(R.layout.fragment_car_information, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        baseInfo.apply {
            // 行驶里程
            tv_car_mile.text = "${baseInfo?.mile_age}万公里"
            // 上牌日期
            val regDate = AppUtils.parseDate(baseInfo?.register_date)
            tv_car_plate_time.text = AppUtils.formatDateWithPattern(regDate, "yyyy-MM")
            /**
             * 车辆所在城市
             */
            var city = this?.cityName
            // When the city name is blank, the province name is shown and saved instead.
            if (AppUtils.isBlank(city)) {
                city = baseInfo?.provName
            }
            tv_car_city.text = city
            // The resolved city is passed to dataLoader under the key "CarBasicInfoActivityCity".
            dataLoader.saveCity("CarBasicInfoActivityCity", city)
            //排放标准
            tv_car_out.text = baseInfo?.modelInfo?.discharge_standard
            //排量、变速箱
            var gearType = this?.modelInfo?.gear_type
            // A gear type containing "-" is shown unchanged; any other value is mapped to a label,
            // so "2" or "3" gives "自动" and "1" or an empty value gives "手动".
            val typeCorrect = !AppUtils.isNullOrEmpty(gearType) && gearType!!.contains("-")
            if (!typeCorrect) {
                gearType = if (!AppUtils.isNullOrEmpty(gearType) && (gearType == "2" || gearType == "3")) {
                    "自动"
                } else {
                    "手动"
                }
            }
            // For example, gear_type "2" with liter "1.5" shows "自动/1.5".
            tv_car_rate.text = gearType + "/" + this?.liter
            //是否无过户
            if (AppUtils.isBlank(this?.transfer_time)) {
                ll_car_guohu.invisible()
            } else {
                ll_car_guohu.show()
                tv_car_guohu.text = "${baseInfo?.transfer_time}次"
            }
        }
        // 亮点配置
        val list = ArrayList<ImgText>().apply {
            // If parsing yields no items, nothing is done to car_light and rv_light below.
            addAll(ImgTextParser.parseImgTexts(context, baseInfo?.modelInfo?.highlight_config))
        }
        if (list.isNotEmpty()) {
            car_light.show()
            rv_light.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rv_light.adapter = RBAdapter<ImgText>(context, list, R.layout.item_car_light_configure)
                .setBindListener(ImgTextBinder)
        }
        // 全部车型配置
        all_config.setThrottledClickListener {
            EventTracker.trackSimpleEvent("进入亮点配置详情页", "来源", "车源详情页")
            // Carries city, model id, mileage and the registration month, formatted as "yyyy-MM"
            // in the same way as the plate-time text above.
            val baseInfoInner = BaseAssessInfo()
            baseInfoInner.city = baseInfo?.city
            baseInfoInner.model = baseInfo?.model_id
            baseInfoInner.mile = baseInfo?.mile_age
            val regDateInner = AppUtils.parseDate(baseInfo?.register_date)
            baseInfoInner.regDate = AppUtils.formatDateWithPattern(regDateInner, "yyyy-MM")
            requireActivity().startActivity<CarConfigureActivity>(
                "info" to baseInfoInner, "carId" to baseInfo?.getId()
            )
        }
        // The cast fails with an exception if the host activity is not a CarDetailActivity.
        callback = activity as CarDetailActivity
        // 延迟 300ms 后回调标题 TextView
        doDelay(300) {
            // callback is assigned before doDelay is scheduled, so it is already set when this
            // runs.
            callback!!.onTextViewChanged(tv_title)
        }
    }
}
