/*
 * Shows an assessed car's details and starts keep-sell pricing for it. baseInfo is taken from the
 * arguments once the view exists, and every later method relies on it being non-null. Results from
 * CarSelectorActivity or KeepSellActivity go through updateModel, which overwrites the brand,
 * series and model fields and redraws. When no model is known, the button first opens the selector
 * and, once a model is picked, goes straight on to KeepSellActivity. Both result subscriptions are
 * added to this fragment.
 */
package com.ralrevel.toc.module.keepSell

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.extensions.add
import com.branerio.result.startActivity as startActivityWithResult
import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.R
import com.privetor.data.BaseAssessInfo
import com.privetor.data.ModelInfo
import com.privetor.fragment.BaseFragment
import kotlinx.android.synthetic.main.fragment_keep_sell.*

/**
 * Keep-sell pricing entry for an assessed car ("baseInfo", a [BaseAssessInfo]): shows the car and
 * opens [KeepSellActivity] with its model, registration date and mileage. A model changed there
 * comes back and replaces the one shown. Without a model the car selector is opened first.
 */
class KeepSellFragment : BaseFragment() {

    // Null only before onViewCreated; the !! uses below depend on that order.
    private var baseInfo: BaseAssessInfo? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_keep_sell, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no "baseInfo" argument an empty BaseAssessInfo is used, so the screen still works
        // and the button opens the selector.
        baseInfo = arguments?.getSerializable("baseInfo") as BaseAssessInfo? ?: BaseAssessInfo()
        showCar()
        btn_keep_sell.setOnClickListener {
            // A null or empty model id routes through the car selector first.
            if (baseInfo!!.model.isNullOrEmpty()) selectModel() else openKeepSell()
        }
    }

    private fun showCar() {
        val info = baseInfo!!
        tv_model.text = info.modelName ?: ""
        tv_reg_date.text = info.regDate ?: ""
        // For example, a mile of "3.5" shows as "3.5万公里"; null or empty shows nothing.
        tv_mile.text = if (info.mile.isNullOrEmpty()) "" else info.mile + "万公里"
        tv_city.text = info.city ?: ""
    }

    private fun selectModel() {
        requireActivity().startActivityWithResult<CarSelectorActivity>("category" to "assess", "carSelectLevel" to 3)
                .subscribe({ data: Intent? ->
                    if (data != null && data.getSerializableExtra("modelInfo") != null) {
                        // The model is updated before pricing opens, so KeepSellActivity receives
                        // the newly selected model.
                        updateModel(data)
                        openKeepSell()
                    }
                }, { it.printStackTrace() })
                .add(this)
    }

    private fun openKeepSell() {
        val info = baseInfo!!
        val model = ModelInfo().apply {
            // Ids and years are stored as strings; anything null or non-numeric becomes 0.
            id = info.model?.toIntOrNull() ?: 0
            name = info.modelName
            minRegYear = info.minRegYear?.toIntOrNull() ?: 0
            maxRegYear = info.maxRegYear?.toIntOrNull() ?: 0
        }
        requireActivity().startActivityWithResult<KeepSellActivity>(
                "brandId" to (info.brand?.toIntOrNull() ?: 0),
                "seriesId" to (info.series?.toIntOrNull() ?: 0),
                "model" to model,
                "brandName" to info.brandName,
                "seriesName" to info.seriesName,
                "date" to info.regDate,
                "mile" to info.mile)
                .subscribe({ data: Intent? ->
                    if (data != null && data.getSerializableExtra("modelInfo") != null) updateModel(data)
                }, { it.printStackTrace() })
                .add(this)
    }

    /** Takes the model a selector answered ("modelInfo", "brandId", "seriesId", "brandName", "series_name"). */
    private fun updateModel(data: Intent) {
        // The callers check that this extra is present before calling.
        val model = data.getSerializableExtra("modelInfo") as ModelInfo
        baseInfo!!.apply {
            brand = data.getIntExtra("brandId", 0).toString()
            series = data.getIntExtra("seriesId", 0).toString()
            brandName = data.getStringExtra("brandName")
            // The series name is read under the key "series_name", unlike the other keys.
            seriesName = data.getStringExtra("series_name")
            this.model = model.id.toString()
            modelName = model.name
            minRegYear = model.minRegYear.toString()
            maxRegYear = model.maxRegYear.toString()
        }
        // The screen is redrawn from the updated baseInfo.
        showCar()
    }
}
