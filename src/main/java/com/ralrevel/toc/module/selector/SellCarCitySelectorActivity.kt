/*
 * An Android screen that lets the user pick a city from an alphabetical list, then a district from
 * a side drawer, and returns both to the caller. Cities load from a cache on the IO dispatcher in
 * initListeners. Tapping a city, or receiving its id in the "cityId" extra, unlocks and opens the
 * drawer and fetches that city's districts through a cancellable callback bridge. A district tap,
 * or a result from the search screen, ends in finishWithSelection, which sets RESULT_OK and closes
 * the screen.
 */
package com.ralrevel.toc.module.selector

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout

import analytics.Track

import app.extensions.add as addToActivity

import app.extensions.getActivityScope

import app.net.HttpClient


import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.CityAdapter
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.component.SlideBar
import com.privetor.data.CityInfo
import com.ralrevel.toc.data.sellcar.DistrictInfo
import com.ralrevel.toc.helper.CacheHelper
import com.ralrevel.toc.helper.CityDistrictLoader
import com.ralrevel.toc.module.sellcar.SellCarSearchCityActivity
import com.branerio.result.QQResult

import kotlinx.android.synthetic.main.activity_sellcar_city_selector.*

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import kotlin.coroutines.resume

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * @purpose 选择地址
 */
class SellCarCitySelectorActivity : NewBaseActivity() {

    /**
     * Stays null until the city load in initListeners finishes, so the letter bar and the
     * preselection code have to handle or wait for it.
     */
    private var cityAdapter: CityAdapter? = null

    override fun getLayoutId() = R.layout.activity_sellcar_city_selector

    override fun initData() {
        setTitleBar("选择地区", R.drawable.left_arrow, 0)
        fl_search.onClick {
            Track()
                .addParam("操作", "点击选择地区页面顶部按钮")
                .logEvent("进入卖车页地区搜索页面")
            QQResult.with(this@SellCarCitySelectorActivity)
                    .startWithPairs(Intent(this@SellCarCitySelectorActivity, SellCarSearchCityActivity::class.java))
                    .subscribe({
                        // Reads the same two extra keys that finishWithSelection writes, so a pick
                        // made on the search screen is returned through the same path as a pick
                        // made here.
                        val cityInfo = it.getParcelableExtra<Parcelable>("cityInfo") as CityInfo
                        val districtInfo = it.getParcelableExtra<Parcelable>("districtInfo") as DistrictInfo
                        finishWithSelection(cityInfo, districtInfo)
                    }) {
                        it.printStackTrace()
                    }
                    .addToActivity(this@SellCarCitySelectorActivity)
        }

        val footerView = layoutInflater.inflate(R.layout.limited_city_footer, null)
        city_list.addFooterView(footerView)

        city_list.setOnItemClickListener { _, _, position, _ ->
            val cityInfo = city_list.adapter?.getItem(position) as? CityInfo
            // The safe cast yields null for rows that are not cities, such as the added footer, so
            // tapping them does nothing.
            if (cityInfo != null) {
                openDistrictDrawer(cityInfo)
            }
        }
        // Keeps the drawer from being swiped open before a city is chosen; openDistrictDrawer
        // unlocks it and the listener below locks it again whenever it closes.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        drawer_layout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) {
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
        })
        slide_bar.setOnTouchLetterChangeListenner(object : SlideBar.OnTouchLetterChangeListener {
            override fun onLetterTouched(event: MotionEvent, s: String) {
                // Falls back to position 0 while the adapter has not been built yet.
                val pos = cityAdapter?.positionOfInitial(s) ?: 0
                city_list.setSelection(pos)
            }
        })
    }

    override fun initListeners() {
        getActivityScope(this).launch {
            val cities = withContext(Dispatchers.IO) { CacheHelper.getSellCarCities() }
            // If the scope was cancelled during the load, no views are touched.
            if (!isActive) {
                return@launch
            }
            cityAdapter = CityAdapter(this@SellCarCitySelectorActivity, cities)
            city_list.adapter = cityAdapter
            if (cities != null) {
                // -1 is the default when no id is passed; a matching city opens its drawer right
                // away and the list scrolls to it.
                val cityId = intent.getIntExtra("cityId", -1)
                val cityInfo = cities.firstOrNull { it.id == cityId }
                if (cityInfo != null) {
                    openDistrictDrawer(cityInfo)
                    city_list.setSelection(cityAdapter!!.positionOf(cityInfo))
                }
            }
            // Safe to assert non-null here, because the adapter was assigned a few lines above in
            // the same coroutine.
            val letters = cityAdapter!!.getInitials()
            slide_bar.setLetters(letters)
        }
    }

    private fun openDistrictDrawer(cityInfo: CityInfo) {
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        drawer_layout.openDrawer(district_list)
        // The district list is filled only after the drawer is already showing, so a slow request
        // leaves the previous list or an empty one visible until it returns.
        getActivityScope(this).launch {
            val districtList = loadDistricts(cityInfo)
            if (!isActive) {
                return@launch
            }
            district_list.adapter = GenericListAdapter<DistrictInfo>(this@SellCarCitySelectorActivity)
                    .setItemList(districtList)
                    .setLayoutId(R.layout.item_cityinfo_listview_layout)
                    .setItemBinder { holder, districtInfo: DistrictInfo ->
                        holder.setText(R.id.text, districtInfo.districtName)
                        holder.itemView.setOnClickListener {
                            finishWithSelection(cityInfo, districtInfo)
                        }
                    }
        }
    }

    private fun finishWithSelection(cityInfo: CityInfo?, districtInfo: DistrictInfo?) {
        val intent = Intent()
        intent.putExtra("cityInfo", cityInfo as Parcelable)
        // A district whose id is zero or negative is not written, so the caller receives only the
        // city.
        if (districtInfo != null && districtInfo.districtId > 0) {
            intent.putExtra("districtInfo", districtInfo as Parcelable)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Turns the loader's two callbacks into a suspend call. On success it resumes with the list.
     * On error it shows the message and cancels, which ends the caller's coroutine without
     * changing the drawer.
     */
    private suspend fun loadDistricts(cityInfo: CityInfo) = suspendCancellableCoroutine<List<DistrictInfo>> { cont ->
        dismissDialog()
        CityDistrictLoader.loadDistricts(cityInfo.id.toString(), { districtList ->
            hideLoading()
            cont.resume(districtList)
        }, { err ->
            hideLoading()
            showError(err)
            cont.cancel()
        })
        // drop the pending district request when the coroutine is cancelled
        cont.invokeOnCancellation { HttpClient.cancelByTag(CityDistrictLoader) }
    }
}
