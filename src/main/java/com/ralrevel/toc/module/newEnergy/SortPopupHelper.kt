/*
 * Shows a full-screen popup grid of sort options below an anchor view and reports the user's
 * choice to a subclass through onSortSelected. The popup is built on the first showPopup call and
 * reused after that, so the TextView and list bound on that first call stay in use. The selected
 * option's main text is stored in the TextView's tag, which the item binder compares against to
 * highlight the current choice. Picking an item calls onSortSelected with that item, then
 * dismisses the popup, and the dismiss listener then calls onSortSelected(null). A subclass
 * therefore gets the selection followed by null.
 */
package com.ralrevel.toc.module.newEnergy

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.PopupWindow
import android.widget.TextView

import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.caltevio.component.NoScrollGridView
import com.privetor.data.TwoInfo
import com.privetor.util.UiUtils

abstract class SortPopupHelper(private val activity: Activity, private var sorts: List<TwoInfo>) {
    private var popupWindow: PopupWindow? = null
    fun showPopup(sort: TextView, view: View) {
        if (popupWindow == null) {
            val popupView = activity.layoutInflater.inflate(R.layout.popup_new_energy_level, null, false)
            val gvList = popupView.findViewById<View>(R.id.gv_list) as NoScrollGridView
            gvList.adapter = GenericListAdapter(activity, sorts.toMutableList(), R.layout.item_new_energy_level_pop)
                .setItemBinder(SortItemBinder(sort))
            gvList.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    // The callback runs before the tag is updated, so during onSortSelected the
                    // tag still holds the previous choice.
                    onSortSelected(sorts[position])
                    sort.tag = sorts[position].main
                    popupWindow!!.dismiss()
                }
            }
            // The popup is focusable and fills the screen, so a touch outside the grid reaches the
            // popup's own views and not the screen beneath it.
            popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
            // Closing through the back view also fires the dismiss listener, so
            // onSortSelected(null) is the only call for that action.
            popupView.findViewById<View>(com.caltevio.activity.R.id.back).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    popupWindow!!.dismiss()
                }
            })
            popupWindow!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    onSortSelected(null)
                }
            })
        }
        UiUtils.showPopupBelow(popupWindow, view)
    }

    /**
     * Receives the tapped TwoInfo, or null on every dismissal, including the one that follows a
     * selection.
     */
    abstract fun onSortSelected(sort: TwoInfo?)
    /**
     * Highlights the row whose main text equals the current tag of the shared sort TextView and
     * gives every other row the default colours.
     */
    private class SortItemBinder internal constructor(private val sort: TextView) :
        ItemBinder<TwoInfo> {
        override fun convert(holder: HolderHelper, item: TwoInfo) {
            val tv_name = holder.getView(com.caltevio.activity.R.id.tv_name) as TextView
            tv_name.text = item.main
            if (item.main == sort.tag.toString()) {
                tv_name.setTextColor(Color.parseColor("#ff6600"))
                tv_name.setBackgroundResource(R.drawable.price_radio_selected)
            } else {
                tv_name.setTextColor(Color.parseColor("#666666"))
                tv_name.setBackgroundResource(R.drawable.price_radiob_default)
            }
        }
    }
}
