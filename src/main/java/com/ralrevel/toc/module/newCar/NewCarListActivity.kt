/*
 * Hosts NewCarListFragment under a back button that finishes the activity.
 */
package com.ralrevel.toc.module.newCar

import android.view.View
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R

/**
 * The floor-price new-car list (route lowest_price_new_car): hosts NewCarListFragment.
 */
class NewCarListActivity : NewBaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_new_car_list_host

    override fun initData() {
        findViewById<View>(R.id.tv_new_car_list_back)?.setOnClickListener { finish() }
        // The fragment is added only when the container is empty, so a restored instance is not
        // duplicated.
        if (supportFragmentManager.findFragmentById(R.id.fl_new_car_list) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_new_car_list, NewCarListFragment()).commit()
        }
    }
}
