/*
 * Shows a car's detail and adds that car to the saved comparison list. AddToCompareCoroutine.run
 * reads the saved ids through CarCompareStore. It then either opens the comparison selector, warns
 * about the limit or saves the car and updates the count badge. carInfo must be set before a car
 * can be added.
 */
package com.ralrevel.toc.module.car_deatil

import analytics.Track
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.privetor.activity.CarInfoCmpSelectActivity
import com.privetor.activity.R
import com.privetor.data.CarBaseInfo
import com.privetor.util.DialogBuilder
import com.ralrevel.toc.module.car.compare.CarCompareStore
import ui.callback.TextViewCallback

class CarDetailActivity : Activity(), TextViewCallback {

    /** The car shown, once its detail has loaded; adding to the comparison waits for it. */
    var carInfo: CarBaseInfo? = null

    /** Title views of the detail sections, in the order the section fragments report them. */
    val sectionTitles = ArrayList<TextView>()

    /**
     * Ignores null and already-seen views, so each title is kept once.
     */
    override fun onTextViewChanged(textView: TextView?) {
        if (textView != null && !sectionTitles.contains(textView)) sectionTitles.add(textView)
    }

    companion object {
        /** The car ids saved for comparison, newest first. */
        fun getCollectedCarIds(activity: CarDetailActivity): MutableList<String>? =
                CarCompareStore.getCompareCarIds(activity).toMutableList()

        fun getCarInfo(activity: CarDetailActivity): CarBaseInfo? = activity.carInfo
    }

    class AddToCompareCoroutine(private val activity: CarDetailActivity) {
        fun run() {
            val carIds = getCollectedCarIds(activity) ?: mutableListOf()
            val openSelect = OpenCarSelectAction(this)
            // A visible count badge, which the save branch below turns on, sends the user straight
            // to the selector without saving again.
            if (activity.findViewById<TextView>(R.id.num).visibility == View.VISIBLE) {
                openSelect.invoke()
            } else if (carIds.size > 19) {
                DialogBuilder(activity).setMessage("最多支持添加20款车型").setTitle("温馨提示").setSureText("去删除").setSureListener(CarSelectDialogListener(openSelect)).create().show()
            } else if (getCarInfo(activity) == null) {
                return
            } else {
                Track().addParam("来源", "二手车详情页顶部").logEvent("车源详情加入对比")
                carIds.add(0, getCarInfo(activity)!!.id)
                // The LinkedHashSet drops the later copy of a repeated id, so an already saved car
                // moves to the front without raising the count: saved [a, b, c] plus b gives [b,
                // a, c] and the badge shows 3.
                val newTemp = LinkedHashSet(carIds)
                CarCompareStore.saveCompareCarIds(activity, newTemp)
                activity.findViewById<TextView>(R.id.num).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.num).text = newTemp.size.toString()
                if (newTemp.size > 1) {
                    openSelect.invoke()
                }
            }
        }

        class OpenCarSelectAction(private val owner: AddToCompareCoroutine) : () -> Unit {
            override fun invoke() {
                val intent = Intent(owner.activity, CarInfoCmpSelectActivity::class.java)
                intent.putExtra("from", 1)
                owner.activity.startActivityForResult(intent, 12)
            }
        }

        class CarSelectDialogListener(private val action: OpenCarSelectAction) : View.OnClickListener {
            override fun onClick(v: View?) {
                action.invoke()
            }
        }


    }

    class DelegatingAction(private val action: () -> Unit) : () -> Unit {
        override fun invoke() {
            action.invoke()
        }
    }

}
