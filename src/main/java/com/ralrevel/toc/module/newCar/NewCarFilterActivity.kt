/*
 * Advanced filter screen. It takes a Condition list under filter_list, shows it in an AdvFilter of
 * type "3" inside fl_content, and on submit returns the result under the same key with RESULT_OK.
 * The incoming search_title condition is set aside in initData. On submit, addSearchCondition
 * re-adds it when a brand is chosen. Every filter change runs updateFilterButton, which blocks
 * submitting while the city selections conflict. The top-right reset button calls setIgnoreKeys on
 * the filter.
 */
package com.ralrevel.toc.module.newCar

import android.app.Activity
import android.content.Intent
import android.view.View
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.ralrevel.adv_filter.AdvFilter
import com.ralrevel.adv_filter.data.Condition
import com.ralrevel.toc.module.car.AdvFilterActions
import com.ralrevel.toc.module.car.AdvFilterCarActivity
import kotlinx.android.synthetic.main.activity_new_car_filter.*

class NewCarFilterActivity : NewBaseActivity() {

    // The incoming search_title condition, or null if there was none; it is read only by
    // addSearchCondition.
    private var condition: Condition? = null

    companion object {
        const val filterListKey: String = "filter_list"
    }

    override fun getLayoutId(): Int = R.layout.activity_new_car_filter

    override fun initData() {

        setTitleBar("高级筛选", R.drawable.left_arrow, 0)
        val mutableList = intent.getParcelableArrayListExtra<Condition>(filterListKey)
        condition = mutableList?.firstOrNull { it.key == "search_title" }
        val actions = AdvFilterActions(this)
        val filter = AdvFilter(actions)
                .setFilterType("3")
                .setListener {
                    updateFilterButton(it)
                }.setConditions(mutableList)
        filter.show(supportFragmentManager, com.caltevio.activity.R.id.fl_content)
        tv_right.text = "重置"
        tv_right.setOnClickListener(FilterClickListener(filter))
        tv_filter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent()
                // If the result is null, no extra is added, but RESULT_OK is still returned and
                // the save call gets null.
                val list = addSearchCondition(filter.getResult())
                list?.apply {
                    // Copied into an ArrayList because the Parcelable list extra needs that type.
                    intent.putExtra(filterListKey, ArrayList(this))
                }
                AdvFilterActions.saveCondition("筛选条件", list, "底价新车页高级筛选")
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    // appends the search-title condition again when a brand condition is selected
    private fun addSearchCondition(conditions: List<Condition>?): List<Condition>? {
        condition?.run {
            val brandCondition = conditions?.firstOrNull { it.key == "brand" }
            // The condition is appended only if the list really is a MutableList; for a read-only
            // list the call silently adds nothing.
            if (brandCondition != null) {
                (conditions as? MutableList<Condition>)?.add(this)
            }

        }
        return conditions
    }

    private class FilterClickListener(private val advFilter: AdvFilter) : View.OnClickListener {
        override fun onClick(v: View?) {
            advFilter.setIgnoreKeys()
        }
    }

    private fun updateFilterButton(conditions: List<Condition>) {
        // The button stays grey and unclickable until a later filter change reports no conflict.
        if (AdvFilterCarActivity.isCityConflict(conditions)) {
            showError("车辆地区和屏蔽城市矛盾，请重新选择。")
            tv_filter.setBackgroundResource(R.color.text4)
            tv_filter.isClickable = false
        } else {
            tv_filter.setBackgroundResource(R.color.orange)
            tv_filter.isClickable = true
        }
    }

}
