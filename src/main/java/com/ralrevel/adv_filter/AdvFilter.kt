/*
 * Builds and shows a filter screen: the chained setters write options into a Bundle and store a
 * result listener. show() hands the config, listener and Bundle to a new FilterFragment, which
 * replaces the container's content under a fixed tag. show() also records the FragmentManager, so
 * getResult, setIgnoreKeys and updateConditions look the fragment up by that tag and do nothing,
 * or return null, until then.
 */
package com.ralrevel.adv_filter

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager
import com.ralrevel.adv_filter.data.Condition
import com.ralrevel.adv_filter.data.Option
import com.ralrevel.adv_filter.view.FilterFragment
import com.ralrevel.adv_filter.view.FilterViewCreator

/**
 * 高级筛选入口：配置参数后把 FilterFragment 挂载到指定容器
 */
class AdvFilter(
    val config: FilterConfig
) {
    companion object {

        private const val TAG = "ADV_FILTER"

        /**
         * Delegates to FilterViewCreator.createPriceFilter, so callers can build this view without
         * showing the filter screen.
         */
        fun createView(
            type: String,
            key: String,
            option: Option?,
            parent: ViewGroup,
            onPriceChanged: (Option) -> Unit
        ): View {
            return FilterViewCreator.createPriceFilter(
                type, key, option, parent, onPriceChanged
            )
        }

        fun create(config: FilterConfig): AdvFilter {
            return AdvFilter(config)
        }
    }

    private val arguments = Bundle()
    private var resultListener: ((List<Condition>) -> Unit)? = null
    private var fragmentManager: FragmentManager? = null

    fun show(manager: FragmentManager, @IdRes container: Int) {
        val filterFragment = FilterFragment()

        // The current listener value is passed here, so a later setListener call does not reach a
        // fragment already shown.
        filterFragment.setListener(resultListener)
        filterFragment.setConfig(config)
        filterFragment.arguments = arguments

        manager.beginTransaction().replace(container, filterFragment, TAG).commitAllowingStateLoss()
        fragmentManager = manager
    }


    private fun findFilterFragment(): FilterFragment? {
        return fragmentManager?.findFragmentByTag(TAG) as? FilterFragment
    }


    fun getResult(): List<Condition>? = findFilterFragment()?.getResult()


    fun setIgnoreKeys(vararg ignoreKeys: String) {
        findFilterFragment()?.setIgnoreKeys(*ignoreKeys)
    }

    fun updateConditions(conditions: List<Condition>?) {
        findFilterFragment()?.setConditions(conditions)
    }


    fun setIgnoreCache(ignoreCache: Boolean): AdvFilter {
        arguments.putBoolean("ignore_cache", ignoreCache)
        return this
    }

    fun setFilterType(type: String): AdvFilter {
        arguments.putString("filter_type", type)
        return this
    }

    /**
     * Each condition is stored under its own key, so two conditions with the same key keep only
     * the last, and null leaves the arguments unchanged.
     */
    fun setConditions(conditions: List<Condition>?): AdvFilter {
        conditions?.forEach {
            arguments.putParcelable(it.key, it)
        }
        return this
    }

    fun setListener(listener: (List<Condition>) -> Unit): AdvFilter {
        resultListener = listener
        return this
    }

}
