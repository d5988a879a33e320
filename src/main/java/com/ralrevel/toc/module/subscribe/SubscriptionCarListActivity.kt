/*
 * Shows the car list for one subscription, which arrives as the "sub_info" extra, in a CarFragment
 * seeded with that subscription's conditions. Cancel asks for confirmation, deletes by subKey
 * through SubscriptionApi and closes the screen on success. Change opens AdvFilterCarActivity for
 * editing. On an OK result the activity stores the new subKey and pushes the returned conditions
 * into the fragment.
 */
package com.ralrevel.toc.module.subscribe

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import analytics.Track
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.util.DialogBuilder
import com.ralrevel.adv_filter.data.Condition
import com.ralrevel.toc.data.car.SubscribeInfo
import com.ralrevel.toc.module.car.AdvFilterCarActivity
import com.privetor.fragment.CarFragment
import kotlinx.android.synthetic.main.activity_subscription_car_list.*

class SubscriptionCarListActivity : NewBaseActivity() {

    private var subscribeInfo: SubscribeInfo? = null

    // Stays null until an edit returns a filter list; once it is set, later edits start from it
    // instead of subscribeInfo's original conditions.
    private var filterConditions: ArrayList<Condition>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_subscription_car_list
    }

    override fun initData() {
        setTitleBar("我的订阅", R.drawable.left_arrow, 0)
        val serializable = intent.getSerializableExtra("sub_info")
        // A missing or wrongly typed extra gives null: the fragment gets an empty bundle, delete
        // does nothing and edit opens with a null sub_id.
        val info = serializable as? SubscribeInfo

        val carListFragment = CarFragment()
        val bundle = Bundle()
        carListFragment.arguments = bundle
        if (info != null) {
            bundle.putParcelableArrayList("conditions", info.toConditions())
            bundle.putString("type", SubscriptionCarListActivity::class.java.simpleName)
        }
        supportFragmentManager.beginTransaction()
                .replace(com.caltevio.activity.R.id.fl_content, carListFragment)
                .commit()
        subscribeInfo = info
        tv_cancel_sub.setOnClickListener {
            // info is the same object as subscribeInfo, and subKey is read when the button is
            // clicked, so a delete after an edit uses the updated key.
            showDeleteConfirm(info?.subKey)
        }
        tv_change_sub.setOnClickListener {
            openEditFilter(info?.id)
        }

    }

    private fun showDeleteConfirm(subKey: String?) {
        if (subKey == null) return
        Track().addParam("来源", "我的订阅车源列表").logEvent("删除订阅条件")
        val builder = DialogBuilder(this)
        builder.setTitle("确认删除当前订阅条件？")
                .setMessage("删除后将不会再收到当前条件的车源推送")
                .setSureListener {
                    // The activity finishes only on success; a failure leaves the screen open.
                    SubscriptionApi.deleteSubscriptions(this, { success ->
                        if (success) {
                            Toast.makeText(this, "取消订阅成功", Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }, subKey)
                }
                .create().show()
    }

    private fun openEditFilter(subId: String?) {
        Track().addParam("来源", "我的订阅车源列表页").logEvent("修改订阅条件")
        val intent = Intent(this, AdvFilterCarActivity::class.java)
                .putExtra("page_type", AdvFilterCarActivity.TYPE_SUBSCRIBE_EDIT)
                .putExtra("sub_id", subId)
        val selectedFilter = filterConditions
        if (selectedFilter != null) {
            intent.putParcelableArrayListExtra("filter_list", selectedFilter)
        } else {
            intent.putParcelableArrayListExtra("filter_list", subscribeInfo?.toConditions())
        }
        startActivityForResult(intent, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return

        // Without a new key nothing else is applied, even if a filter list came back; the key is
        // stored before the list is checked.
        val newSubKey = data?.getStringExtra("newSubKey") ?: return
        subscribeInfo?.subKey = newSubKey

        val newFilter = data.getParcelableArrayListExtra<Condition>("filter_list") ?: return
        filterConditions = newFilter
        // The fragment is looked up by its container id, so the update is skipped if fl_content
        // holds anything other than a CarFragment.
        val f = supportFragmentManager.findFragmentById(com.caltevio.activity.R.id.fl_content)
        (f as? CarFragment)?.setFilterConditions(newFilter)
    }
}
