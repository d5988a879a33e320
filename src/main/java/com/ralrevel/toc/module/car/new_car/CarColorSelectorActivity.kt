/*
 * Shows colour names in a plain ListView and keeps the TwoInfo list beside the adapter, index for
 * index, so a tapped row maps back to its TwoInfo. The result carries that TwoInfo's main as
 * "color" and its attach as "color_value". The list comes from CacheHelper on a background thread
 * and is swapped in on the main thread. Until then, or if the layout has no list, nothing can be
 * picked.
 */
package com.ralrevel.toc.module.car.new_car

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.data.TwoInfo
import com.ralrevel.toc.helper.CacheHelper
import com.privetor.util.ThreadUtils

/**
 * Picks a body colour for a web page (route new_car_color_selector): lists the car colours and
 * returns the picked one as "color" (its name) and "color_value".
 */
class CarColorSelectorActivity : NewBaseActivity() {
    private val colors = ArrayList<TwoInfo>()

    override fun getLayoutId(): Int = R.layout.activity_car_color_selector

    override fun initData() {
        findViewById<View>(R.id.tv_color_back)?.setOnClickListener { finish() }
        val list = findViewById<ListView>(R.id.lv_car_colors) ?: return
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ArrayList())
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val color = colors[position]
            setResult(Activity.RESULT_OK, Intent().putExtra("color", color.main).putExtra("color_value", color.attach))
            finish()
        }
        ThreadUtils.execute {
            val loaded = CacheHelper.getCarColors().orEmpty()
            runOnUiThread {
                // The two are refilled together so that row positions stay aligned with colors.
                colors.clear()
                colors.addAll(loaded)
                adapter.clear()
                adapter.addAll(loaded.map { it.main })
            }
        }
    }
}
