/*
 * Shows the locally stored search history for one search type as tappable tags in a flow layout,
 * and lets the user clear it. onViewCreated reads the type from the "search_type" argument, loads
 * that type's history into a mutable list and builds a TagAdapter over it. Each tag view saves the
 * tapped text again under the same type and then forwards it to searchListener. The clear button
 * wipes the stored history for the same type and hides the tag area instead of rebuilding the
 * adapter.
 */
package com.ralrevel.toc.module.assess.history.search.history

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.extensions.invisible

import app.extensions.isNotEmptyText

import com.privetor.activity.R
import com.privetor.component.DrawableTextView
import com.privetor.fragment.BaseFragment
import com.privetor.application.Car300Application
import com.ralrevel.toc.module.assess.history.search.AssessSearchHistory
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 搜索记录(不依赖网络)
 */
class AssessHisSearchHisFragment : BaseFragment() {
    /**
     * Filled in onViewCreated, so any access before that throws; the clear handler empties it.
     */
    private lateinit var list: MutableList<String>
    /**
     * Assigned by the host; while it is null, a tap only saves the entry and nothing else reacts.
     */
    var searchListener: HistorySearchListener? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_assess_search_his, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to type 0 both when there are no arguments and when the key is absent.
        val searchType = arguments?.getInt("search_type", 0) ?: 0
        list = AssessSearchHistory.getHistory(context!!, searchType).toMutableList()
        // With no history the top bar is made invisible and the method returns early, so neither
        // the adapter nor the clear handler is attached.
        if (list.isEmpty()) {
            view.findViewById<FrameLayout>(R.id.fl_top).invisible()
            return
        }
        val flowLayout = view.findViewById<TagFlowLayout>(R.id.flow_layout)
        flowLayout.adapter = object : TagAdapter<String>(list) {
            override fun getView(parent: FlowLayout?, position: Int, item: String?): View {
                return TextView(context).apply {
                    text = item
                    ellipsize = TextUtils.TruncateAt.END
                    maxLines = 1
                    setBackgroundResource(R.drawable.shape_assess_his_search_his_item)
                    // Density conversion needs some Context, so this falls back from the activity
                    // to the fragment context and then to the application instance.
                    val ctx = activity ?: this@AssessHisSearchHisFragment.context ?: Car300Application.getInstance()
                    // Each tag gets 7dp of horizontal and 5dp of vertical padding.
                    setPadding(ctx.dip(7), ctx.dip(5), ctx.dip(7), ctx.dip(5))
                    setTextColor(0xFF333333.toInt())
                    textSize = 12f
                    onClick { // 点击历史记录条目事件
                        // Only non-empty text is saved again, but the listener below is notified
                        // even for empty or null text.
                        if (isNotEmptyText(item)) {
                            AssessSearchHistory.saveSearch(this@AssessHisSearchHisFragment.context, searchType, item!!)
                        }
                        searchListener?.onSearch(item)
                    }
                    // The 10dp right and bottom margins space tags apart in both directions of the
                    // flow.
                    layoutParams = ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        setMargins(0, 0, ctx.dip(10), ctx.dip(10))
                    }
                }
            }
        }
        view.findViewById<DrawableTextView>(R.id.tv_clear).onClick {
            // 清空按钮事件
            AssessSearchHistory.clearHistory(context!!, searchType)
            // The adapter is not refreshed after the list is emptied; the two views below are
            // hidden instead.
            list.clear()
            view.findViewById<FrameLayout>(R.id.fl_top).invisible()
            view.findViewById<TagFlowLayout>(R.id.flow_layout).invisible()
        }
    }

    override fun onFirstVisible() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
