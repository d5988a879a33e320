/*
 * Shows a car-condition analysis panel built from the CarBaseInfo passed in the "baseInfo"
 * argument. onViewCreated either hides the whole view when there is nothing to show, or fills the
 * radar chart through fillRadarChart. It then sets the description text and an optional
 * owner-feedback line, and wires the contact button. After a delay it hands the title TextView to
 * the hosting activity through TextViewCallback.
 */
package com.ralrevel.toc.module.cardetail

import android.os.Bundle
import android.text.Html
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.extensions.doDelay

import app.extensions.getColorCompat

import app.extensions.hide

import app.extensions.setThrottledClickListener

import app.extensions.show

import app.extensions.toPercent


import analytics.Track

import com.privetor.activity.R
import com.privetor.data.CarBaseInfo
import com.privetor.data.RadarData
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.module.car_deatil.CarDetailActivity

import ui.callback.TextViewCallback

import kotlinx.android.synthetic.main.fragment_car_state_analysis.*

class CarStateAnalysisFragment : BaseFragment() {
    // Keys into analysis.chartTitles, one per radar axis; each supplies that axis's title and
    // subtitle.
    companion object {
        const val costPerKey = "cost_per"
        const val mileageKey = "mileage"
        const val maintainValueKey = "maintain_value"
        const val priceKey = "price"
        const val carAgeKey = "car_age"
    }

    // Read lazily from arguments; it stays null if the argument is absent or not a CarBaseInfo.
    private val baseInfo: CarBaseInfo? by lazy {
        arguments?.getSerializable("baseInfo") as? CarBaseInfo
    }
    private var carDetailActivity: TextViewCallback? = null

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_car_state_analysis, container, false)
    }

    // A null costPer counts as 0 both in the emptiness check and on the chart.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val analysis = baseInfo?.carAnalysis
        val costPer = analysis?.costPer?:0
        // The panel is hidden when analysis is missing, or when maintainValue, costPer and
        // rankCarAge are all 0.
        if (analysis == null || (analysis.maintainValue == 0 && costPer == 0 && analysis.rankCarAge == 0)) {
            view.hide()
            return
        }
        fillRadarChart(analysis,costPer)
        // The cutoff 55 is inclusive: costPer 55 gets the test-drive suggestion, while 54 gets the
        // ask-about-condition-and-price suggestion.
        val suffix = if (costPer >= 55)
            "，建议您联系商家看车试驾"
        else
            "，建议联系商家询问具体车况车价"
        // A server-supplied analysisContent, rendered as HTML, takes precedence over the generated
        // sentence.
        if (analysis.analysisContent.isNullOrEmpty()) {
            StyledTextBuilder().appendText("当前车辆")
                    .appendSpan("性价比${analysis.costPerLevel}", ForegroundColorSpan(getColorCompat(context!!, R.color.orange)))
                    .appendText(suffix)
                    .applyTo(tv_desc)
        } else {
            tv_desc.text = Html.fromHtml(analysis.analysisContent)
        }
        // ll_feedback is only ever shown here, never hidden, so its layout default applies when
        // there is no problem.
        if (analysis.hasProblem) {
            ll_feedback.show()
            StyledTextBuilder().appendText("${baseInfo?.model_name} 车主反馈可能出现的最多问题是 ")
                    .appendSpan(analysis.problemContent, ForegroundColorSpan(getColorCompat(context!!, R.color.orange)))
                    .appendText("，建议您在挑车看车过程中注意查看实际车况")
                    .applyTo(tv_feedback)
        }
        tv_contact.setThrottledClickListener {
            Track().addParam("进入来源", "车源详情车况分析模块联系看车").logEvent("联系卖家")
            baseInfo?.let {
                CarDetailContactHelper.startContact(activity, 4, it, loadingDialog)
            }
        }
        // This cast requires the host to be CarDetailActivity and throws otherwise.
        carDetailActivity = activity as CarDetailActivity
        doDelay(300) {
            carDetailActivity!!.onTextViewChanged(tv_title)
        }
    }

    private fun fillRadarChart(analysis: CarBaseInfo.AnalysisInfo,costPer:Int) {
        // Nothing is drawn when chartTitles is null; a missing key leaves that axis's title and
        // subtitle null.
        analysis.chartTitles?.let {
            val listData = ArrayList<RadarData>()
            // This local shadows the parameter. Cost-performance is plotted as the raw value,
            // while the other four axes go through toPercent.
            val costPer = RadarData(it[costPerKey]?.title,it[costPerKey]?.sub_title,costPer.toDouble())
            val mile = RadarData(it[mileageKey]?.title,it[mileageKey]?.sub_title,analysis.percentMileage.toPercent())
            val maintain = RadarData(it[maintainValueKey]?.title,it[maintainValueKey]?.sub_title,analysis.percentMaintainValue.toPercent())
            val price = RadarData(it[priceKey]?.title,it[priceKey]?.sub_title,analysis.percentPrice.toPercent())
            val carAge = RadarData(it[carAgeKey]?.title,it[carAgeKey]?.sub_title,analysis.percentCarAge.toPercent())
            // The insertion order sets the order of the axes around the radar: maintenance,
            // mileage, cost-performance, car age, price.
            listData.apply {
                add(maintain)
                add(mile)
                add(costPer)
                add(carAge)
                add(price)
            }
            radar.setDataList(listData)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
