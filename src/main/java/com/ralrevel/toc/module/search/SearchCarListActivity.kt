/*
 * Shows two car-list pages in a tabbed ViewPager and passes new search criteria on to both of
 * them. initData builds the tabs, makes cancel finish the activity, and sets the search hint. A
 * click on the search bar starts NewSearchActivity through QQResult. Each result then goes through
 * SearchMapPresentFilter and SearchMapExtractor before dispatchSearchResult hands the map to the
 * page fragments. Fragments are looked up by page index, and when none is found a new one is made
 * that carries the launch intent's search map.
 */
package com.ralrevel.toc.module.search

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.NewSearchActivity
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.privetor.fragment.BaseFragment
import com.privetor.fragment.CarFragment
import com.ralrevel.toc.module.newCar.NewCarListFragment

import app.extensions.add as addToActivity

import app.extensions.findCurrentFragment


import analytics.Track

import com.branerio.result.QQResult

import kotlinx.android.synthetic.main.activity_search_car_list.*

import org.jetbrains.anko.sdk27.coroutines.onClick

class SearchCarListActivity : NewBaseActivity() {
    override fun getLayoutId() = R.layout.activity_search_car_list

    /**
     * Page 0 holds the CarFragment; a null lookup yields a new instance built by attachArguments.
     */
    private fun findCarListFragment(): CarFragment {
        return view_pager.findCurrentFragment(supportFragmentManager, 0)
                ?: CarFragment().attachArguments()
    }

    // Passes the search map from the launching intent on to a newly created fragment.
    private fun <T : BaseFragment> T.attachArguments(): T {
        // Without the extra, the fragment's arguments are left as they were; with it, the fragment
        // also gets this activity's simple class name under "type".
        intent.getSerializableExtra("NewCarSearchMap")?.let {
            val bundle = Bundle().apply {
                putSerializable("NewCarSearchMap", it)
                putString("type", SearchCarListActivity::class.java.simpleName)
            }
            arguments = bundle
        }
        return this
    }

    /**
     * Page 1 holds the NewCarListFragment, with the same fallback as page 0.
     */
    private fun findNewCarListFragment(): NewCarListFragment {
        return view_pager.findCurrentFragment(supportFragmentManager, 1)
                ?: NewCarListFragment().attachArguments()
    }

    private fun initTab() {
        val titles = arrayListOf<String>()
        // The adapter reads titles lazily, so the titles added below are already counted by
        // getCount when the adapter is set on the pager.
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }

            override fun getCount(): Int {
                return titles.size
            }

            // Only indexes 0 and 1 occur, since getCount returns 2; any other index would fall
            // back to the car list.
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> findCarListFragment()
                    1 -> findNewCarListFragment()
                    else -> findCarListFragment()
                }
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }
        }
        titles.add("二手车")
        titles.add("新车")
        view_pager.adapter = adapter

        // This runs after the adapter is set, so the tab layout takes its tab labels from
        // getPageTitle.
        tab_layout.setupWithViewPager(view_pager)
        view_pager.currentItem = 0
        // The listener is attached after page 0 is selected, so only later tab switches log a
        // tracking event.
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> Track().addParam("标签名称", "二手车").logEvent("搜索结果页标签切换")
                    1 -> Track().addParam("标签名称", "特价新车").logEvent("搜索结果页标签切换")
                }
            }
        })
    }

    /**
     * The two pages take the same map through different calls: the car list gets onSearchResult,
     * the new-car list gets updateSearchMap.
     */
    private fun dispatchSearchResult(map: HashMap<String, String>) {
        findCarListFragment().onSearchResult(map)
        findNewCarListFragment().updateSearchMap(map)
    }

    override fun initData() {
        initTab()

        tv_cancel.onClick {
            finish()
        }

        // If the online info or any nested field is null, the fixed default hint is shown.
        tv_search_hint.hint = DataLoader.getOnlineInfo()?.collectionText?.carSearch ?: "搜索车源"

        ll_search.onClick {
            // The filter drops results without the search map, so the extractor only sees intents
            // that carry it; the subscription is tied to this activity through addToActivity.
            QQResult.with(this@SearchCarListActivity)
                    .startWithPairs(Intent(this@SearchCarListActivity, NewSearchActivity::class.java), "category" to "buy")
                    .filter(SearchMapPresentFilter)
                    .map(SearchMapExtractor)
                    .subscribe(this@SearchCarListActivity::dispatchSearchResult, ErrorPrinter).addToActivity(this@SearchCarListActivity)
        }
    }

}
