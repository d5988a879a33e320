/*
 * Hosts a search screen whose ViewPager holds one AssessHisSearchFragment for TYPE_QUICK at index
 * 0 and one for TYPE_ACCURATE at index 1. Typing updates the clear button at once and, after a 500
 * ms pause, sends the query to both pages without saving history. The keyboard's search key
 * instead sends the query only to the current page, with history saving turned on. Keywords picked
 * from a history page come back through onSearch.
 */
package com.ralrevel.toc.module.assess.history.search

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.extensions.choose
import app.extensions.isNotEmptyText
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.ralrevel.toc.module.assess.history.search.history.HistorySearchListener
import com.jakewharton.rxbinding.widget.RxTextView
import com.jakewharton.rxbinding.widget.TextViewEditorActionEvent
import kotlinx.android.synthetic.main.activity_assess_his_search.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.concurrent.TimeUnit

class AssessHisSearchActivity : BaseActivity(), HistorySearchListener {

    companion object {
        const val EXTRA_TYPE = "search_type"
    }

    /**
     * Filled in onCreate before the adapter is attached. List order is page order, so index 1 must
     * stay the accurate page to match the tab titles and the preselection below.
     */
    private val fragments = ArrayList<AssessHisSearchFragment>()

    private inner class SearchPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): AssessHisSearchFragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        // Position 1 gets the first title string and any other position, including 0, gets the
        // second.
        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                1 -> {
                    "精准定价"
                }
                else -> "免费估值"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assess_his_search)

        tv_cancel.onClick { finish() }

        iv_del.onClick {
            et_input.setText("")
        }

        RxTextView.afterTextChangeEvents(et_input)
                .doOnNext {
                    // Runs before the debounce so the clear button follows every keystroke, not
                    // just the settled text.
                    iv_del.visibility = ((it.editable()?.length ?: 0) > 0).choose(View.VISIBLE, View.GONE)
                }
                .debounce(500, TimeUnit.MILLISECONDS, rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe {
                    // Only leading spaces are cut, so "  abc " is sent as "abc ".
                    val queryText = it.editable().toString().trimStart()
                    //联想搜索
                    fragments.forEach { fragment -> fragment.search(queryText) }
                }

        RxTextView.editorActionEvents(et_input)
                .filter(ResultStatusFilter)
                .filter {
                    // Checks the raw input, while the query sent below is trimmed at the start
                    // only.
                    et_input.text.toString().isNotEmptyText()
                }
                .subscribe {
                    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(et_input.windowToken, 0)
                    val queryText = et_input.text.toString().trimStart()
                    // Only this path passes true for saving history; the debounced typing path
                    // leaves it false.
                    fragments[view_pager.currentItem].search(queryText, true)//点击软键盘搜索
                }

        fragments.add(createFragment(AssessHisSearchFragment.TYPE_QUICK))
        fragments.add(createFragment(AssessHisSearchFragment.TYPE_ACCURATE))
        view_pager.adapter = SearchPagerAdapter(supportFragmentManager)
        tab_layout.setupWithViewPager(view_pager)

        //是否默认选中精准定价
        if (intent.getIntExtra(EXTRA_TYPE, 0) == AssessHisSearchFragment.TYPE_ACCURATE) {
            // A missing extra reads as 0, which leaves page 0, the quick page, selected.
            view_pager.currentItem = 1
        }
    }

    private fun createFragment(searchType: Int): AssessHisSearchFragment {
        val fragment = AssessHisSearchFragment()
        val arguments = Bundle()
        // Stored under the same key string that the fragment's lazy searchType reads back.
        arguments.putInt(EXTRA_TYPE, searchType)
        fragment.arguments = arguments
        return fragment
    }

    /**
     * Called by a page to switch tabs, for example back to index 0 when login is cancelled.
     */
    fun selectPage(pageIndex: Int) {
        view_pager.currentItem = pageIndex
    }

    private object ResultStatusFilter : rx.functions.Func1<TextViewEditorActionEvent, Boolean> {
        override fun call(t: TextViewEditorActionEvent): Boolean {
            return t.actionId() == EditorInfo.IME_ACTION_SEARCH
        }
    }

    override fun onSearch(keyword: String?) {
        // Setting the text fires the afterTextChange stream, so the chosen keyword is searched on
        // both pages after the debounce, without saving history.
        et_input.setText(keyword)
        et_input.text.length.let {
            if (it > 0) {
                et_input.setSelection(it)
            }
        }
    }
}
