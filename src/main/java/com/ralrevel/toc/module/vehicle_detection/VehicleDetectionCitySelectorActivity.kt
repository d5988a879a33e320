/*
 * Shows the cities passed in the launching intent as a list grouped under letter header rows, with
 * a side letter bar that scrolls to a letter; tapping a city sends it back as the result and
 * closes the screen. initData copies the cities, builds CityAdapter, which flattens them into
 * header and item rows and records each header's row, then setupSlideBar gives the bar its letters
 * and routes touches to getPositionForLetter. The bar listener reads adapter with !!, so the
 * adapter has to exist before the bar can be touched.
 */
package com.ralrevel.toc.module.vehicle_detection

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.binder.HolderHelper
import com.privetor.component.SlideBar
import com.privetor.data.CityInfo
import com.ralrevel.toc.module.vehicle_detection.bean.City
import com.branerio.imui.ui.singleClick

import kotlinx.android.synthetic.main.activity_detection_city_selector.*

import org.jetbrains.anko.dip

class VehicleDetectionCitySelectorActivity : NewBaseActivity() {
    private val cities = ArrayList<City>()
    private var adapter: CityAdapter? = null

    /**
     * Gives each non-empty initial once, in the order it first appears.
     */
    private fun getInitials(): Array<String> {
        // For initials A, A, B, "" and null this gives [A, B]; null and empty initials get no
        // letter.
        return cities.mapNotNull { it.initial }.filter { it.isNotEmpty() }.distinct().toTypedArray()

    }

    private fun setupSlideBar() {

        slide_bar.setOnTouchLetterChangeListenner { event, letter ->
            when (event.action) {
                // Press and drag both jump to the touched letter's header row, and a letter with
                // no header maps to row 0, the top of the list.
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> lv_city.setSelection(
                        adapter!!.getPositionForLetter(letter))
                else -> {
                }
            }
        }
        slide_bar.setLetters(getInitials())
    }

    override fun initData() {
        setTitleBar("选择城市", R.drawable.icon_arrow2left_black, 0)
        (intent.getSerializableExtra(EXTRA_CITY_INFOS) as? List<City>)?.let {
            cities.addAll(it)
        }

        adapter = CityAdapter(cities)

        lv_city.adapter = adapter

        // Runs after the adapter is assigned because the bar's touch listener dereferences it.
        setupSlideBar()
    }

    /**
     * An id of 0 shows the province name in place of the city name.
     */
    fun bindCityView(holder: HolderHelper, info: CityInfo) {
        if (info.id == 0) {
            holder.setText(com.caltevio.activity.R.id.tv_name, info.provinceName)
        } else {
            holder.setText(com.caltevio.activity.R.id.tv_name, info.cityName)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_detection_city_selector
    }

    companion object {
        /**
         * The same key carries the incoming city list and the single city sent back as the result.
         */
        const val EXTRA_CITY_INFOS = "KEY_CITY_INFOS"
        /**
         * View type values must stay within 0 until getViewTypeCount, here 2, as ListView
         * requires.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }

    inner class CityAdapter(citys: List<City>) : BaseAdapter() {

        // Header rows hold the initial letter, item rows hold the City
        private val items: ArrayList<AdapterItem> = ArrayList()
        /**
         * Maps each letter to the row index of its header in items.
         */
        private val letterPositions = HashMap<String, Int>()
        private val letters = ArrayList<String>()

        init {
            // Starting at "" and skipping null or empty initials means cities without an initial
            // sit under the previous header, or under none at the top.
            var lastLetter: String? = ""
            for (i in citys.indices) {
                val city = citys.get(i)
                val letter = city.initial
                if (letter != lastLetter && (letter != null && letter.isNotEmpty())) {
                    letters.add(letter)
                    // For cities A1, A2, B1 the rows become [A header, A1, A2, B header, B1], with
                    // A at 0 and B at 3.
                    letterPositions.put(letter, items.size)
                    items.add(AdapterItem(letter, TYPE_HEADER))
                    lastLetter = letter
                }
                items.add(AdapterItem(city, TYPE_ITEM))
            }
        }

        fun getPositionForLetter(letter: String): Int {
            // Letters without a header fall back to row 0.
            return letterPositions[letter] ?: 0
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any? {
            return items[position].value_
        }

        override fun getViewTypeCount(): Int {
            return 2
        }

        override fun getItemViewType(position: Int): Int {
            // Positions outside the rows report the header type.
            return if (items != null && position >= 0 && position < count) items[position].type else TYPE_HEADER
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        inner class ViewHolder(val name: TextView, val numView: TextView?)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            val itemType = getItemViewType(position)
            var holder: CityAdapter.ViewHolder
            /**
             * ListView only hands back a convertView of the same view type, so the holder in its
             * tag matches the row kind.
             */
            val view = when (convertView) {
                null -> {
                    when (itemType) {
                        TYPE_ITEM -> {
                            val inflate = LayoutInflater.from(this@VehicleDetectionCitySelectorActivity)
                                    .inflate(R.layout.item_city_prove_layout, null)
                            inflate.setBackgroundColor(Color.WHITE)
                            // Inflated without a parent, so item rows get their own full-width,
                            // 42dp-high list params.
                            inflate.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    this@VehicleDetectionCitySelectorActivity.dip(42f))
                            val puName: TextView = inflate.findViewById(R.id.tv_porn)
                            val tvNum: TextView? = inflate.findViewById(com.caltevio.activity.R.id.tv_num)
                            holder = ViewHolder(puName, tvNum)
                            inflate.tag = holder
                            inflate
                        }
                        else -> {
                            val inflate = LayoutInflater.from(this@VehicleDetectionCitySelectorActivity)
                                    .inflate(R.layout.listview_item_header, null)!!
                            val categorytitle: TextView = inflate.findViewById(R.id.categorytitle)
                            // Header titles are fixed at 30dp high.
                            categorytitle.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    this@VehicleDetectionCitySelectorActivity.dip(30f))
                            holder = ViewHolder(categorytitle, null)
                            inflate.tag = holder
                            inflate
                        }
                    }
                }
                else -> {
                    holder = convertView.tag as ViewHolder
                    convertView
                }
            }
            when (itemType) {
                TYPE_HEADER -> {
                    val item = getItem(position) as? String
                    holder.name.text = item
                }
                else -> {
                    val item = getItem(position) as? City
                    holder.name.text = item?.cityName ?: ""
                    // The click handler is set again on each bind so a recycled row returns the
                    // city it now shows.
                    view.singleClick {
                        val intent = Intent()
                        intent.putExtra(EXTRA_CITY_INFOS, item)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
            return view
        }

        /**
         * value_ holds the letter String for header rows and the City for item rows.
         */
        private inner class AdapterItem(var value_: Any, var type: Int)
    }

}
