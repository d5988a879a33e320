/*
 * Lets the user combine new-car conditions and shows how many models match. An AdvFilter of type
 * "2" is shown in fl_content once the view exists. Each change it reports runs loadModelCount,
 * which posts the conditions to util/car_model/model_filter_count and relabels tv_yes with the
 * count. onFirstVisible runs one count with null conditions. Tapping tv_yes saves the current
 * result and opens SelectResultActivity with it under "conditions". The filter reference is kept
 * only between view creation and onDestroyView, which is when resetFilter can act.
 */
package com.ralrevel.toc.module.newCar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.net.HttpClient

import com.privetor.activity.R
import com.privetor.activity.SelectResultActivity
import com.privetor.data.BaseModel
import com.privetor.fragment.BaseFragment
import com.privetor.util.JsonUtil
import com.ralrevel.adv_filter.AdvFilter
import com.ralrevel.adv_filter.data.Condition
import com.ralrevel.adv_filter.data.toValueMap
import com.ralrevel.toc.module.car.AdvFilterActions
import com.google.gson.JsonObject
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.startActivity

class RequireSelectFragment : BaseFragment() {
    /**
     * Null before onFirstViewCreated and after onDestroyView, so resetFilter does nothing in those
     * windows.
     */
    private var advFilter: AdvFilter? = null

    override fun onFirstVisible() {
        loadModelCount(null)
    }

    override fun onFirstViewCreated() {
        val actions = AdvFilterActions(requireActivity())
        val filter = AdvFilter(actions)
                .setFilterType("2")
                .setListener {
                    loadModelCount(it)
                }
        filter.show(childFragmentManager, com.caltevio.activity.R.id.fl_content)
        requireView().findViewById<View>(R.id.tv_yes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val filterList = filter.getResult()
                AdvFilterActions.saveCondition("筛选类别", filterList, "新车条件选车各种条件组合")
                requireActivity().startActivity<SelectResultActivity>("conditions" to filterList)
            }

        })
        advFilter = filter
    }

    private fun loadModelCount(conditions: List<Condition>?) {
        HttpClient.fromFragment(this)
                .params(toValueMap(conditions))
                .url("util/car_model/model_filter_count")
                .post(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onSuccess(result: JsonObject?) {
                        val model = BaseModel(result.toString())
                        // When trueStatus fails, nothing is updated, and tv_yes keeps its previous
                        // text and clickability.
                        val check = model.trueStatus(context)
                        if (!check) {
                            return
                        }
                        val count = JsonUtil.getInt(model.data, "count")
                        // For a count of 12, the label reads 查看12条车型 in orange and is clickable.
                        // For 0 or a missing count, it turns grey and cannot be clicked.
                        if (count > 0) {
                            requireView().findViewById<TextView>(R.id.tv_yes).text = "查看${count}条车型"
                            requireView().findViewById<TextView>(R.id.tv_yes).textColorResource = R.color.orange
                            requireView().findViewById<TextView>(R.id.tv_yes).isClickable = true
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_yes).text = "未找到合适的车型"
                            requireView().findViewById<TextView>(R.id.tv_yes).textColorResource = R.color.text4
                            requireView().findViewById<TextView>(R.id.tv_yes).isClickable = false
                        }
                    }
                })
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_require_select, container, false)
    }

    fun resetFilter() {
        advFilter?.setIgnoreKeys()
    }

    override fun onDestroyView() {
        // Cleared before super so the destroyed view's filter is not kept or reset later.
        advFilter = null
        super.onDestroyView()
    }
}
