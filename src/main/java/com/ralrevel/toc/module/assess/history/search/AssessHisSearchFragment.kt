/*
 * Shows either the search history or a result list for one search type inside fl_container, as a
 * child fragment that receives this fragment's arguments. search() always records the latest text
 * and save flag in those arguments. When the page is hidden it stops there, and onFirstVisible
 * later reads the recorded text back. Empty text leads to the history page and other text to a
 * result list. The accurate type first requires login, and cancelling it sends the activity back
 * to the first tab.
 */
package com.ralrevel.toc.module.assess.history.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privetor.activity.R
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.helper.loginWithCallback
import com.ralrevel.toc.module.assess.history.search.history.AssessHisSearchHisFragment
import com.ralrevel.toc.module.assess.history.search.result.AccurateAssessSearchListFragment
import com.ralrevel.toc.module.assess.history.search.result.QuickAssessSearchListFragment
import app.extensions.isEmptyText

class AssessHisSearchFragment : BaseFragment() {

    /**
     * Set by the activity's createFragment; without arguments it falls back to TYPE_QUICK.
     */
    private val searchType: Int by lazy {
        arguments?.getInt(EXTRA_TYPE, 0) ?: 0
    }


    /**
     * Text currently shown, compared in onFirstVisible to skip redoing a search that is already on
     * screen.
     */
    private var searchText: String? = null


    fun search(text: String?, saveHis: Boolean = false) {
        //记录最新的搜索条件
        arguments?.putString(EXTRA_TEXT, text)
        arguments?.putBoolean(EXTRA_SAVE_HIS, saveHis)

        // A hidden page only keeps the query in its arguments, for onFirstVisible to pick up
        // later.
        if (!userVisibleHint) {//页面不可见时只记录搜索条件
            setDataLoaded(false)
            return
        }
        //如果页面可见就立即显示
        searchText = text
        when (text.isEmptyText()) {
            true -> showHistoryPage()
            else -> runSearch()
        }
    }

    override fun onFirstVisible() {
        val arguments = arguments
        val text = arguments?.getString(EXTRA_TEXT, "")
        when (text.isEmptyText()) {
            true -> showHistoryPage()
            false -> {
                // When the text is the same as the one already shown, the existing child fragment
                // is left as it is.
                when (text == searchText) {
                    true -> {

                    }
                    false -> {
                        searchText = text
                        runSearch()
                    }
                }
            }
        }
    }

    private fun runSearch() {
        // A searchType other than the two constants shows nothing.
        when (searchType) {
            TYPE_QUICK -> {
                showQuickResults()
            }
            TYPE_ACCURATE -> {
                // Accurate results appear only after login; cancelling leaves this page and goes
                // to tab 0.
                context.loginWithCallback(object : LoginCallback() {
                    override fun isLogin() {
                        showAccurateResults()
                    }

                    //取消登录时回到第一个tab
                    override fun cancel() {
                        selectFirstTab()
                    }
                })
            }
        }
    }

    /**
     * Needs the host to be AssessHisSearchActivity; any other host makes the cast throw.
     */
    private fun selectFirstTab() {
        setDataLoaded(false)
        (activity as AssessHisSearchActivity).selectPage(0)
    }

    private fun showQuickResults() {
        // Returns when the fragment is not attached, where childFragmentManager would not be
        // usable.
        if (!isAdded) return
        val fragment = QuickAssessSearchListFragment()
        fragment.arguments = arguments
        // commitAllowingStateLoss lets the swap run even after state has been saved, at the cost
        // of the change possibly not surviving a restore.
        childFragmentManager
                .beginTransaction()
                .replace(R.id.fl_container, fragment, "SearchResult").commitAllowingStateLoss()
    }


    private fun showHistoryPage() {
        if (searchType == TYPE_ACCURATE) {
            context.loginWithCallback(object : LoginCallback() {
                override fun isLogin() {
                    showHistoryFragment()
                }

                //取消登录时回到第一个tab
                override fun cancel() {
                    selectFirstTab()
                }
            })
        } else {
            showHistoryFragment()
        }
    }

    private fun showHistoryFragment() {
        if (!isAdded) return
        val fragment = AssessHisSearchHisFragment()
        fragment.arguments = arguments
        // Lets a tapped history keyword flow to the activity's onSearch.
        fragment.searchListener = activity as AssessHisSearchActivity
        childFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss()
    }

    private fun showAccurateResults() {
        if (!isAdded) return
        val fragment = AccurateAssessSearchListFragment()
        fragment.arguments = arguments
        childFragmentManager
                .beginTransaction()
                .replace(R.id.fl_container, fragment, "SearchResult").commitAllowingStateLoss()
    }


    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_assess_search, parent, false)!!
    }

    companion object {
        const val EXTRA_TYPE = "search_type"
        const val EXTRA_TEXT = "search_text"
        const val EXTRA_SAVE_HIS = "save_his"

        const val TYPE_QUICK = 0
        const val TYPE_ACCURATE = 1
    }
}
