package com.ralrevel.toc.helper

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.component.ItemColorDecoration
import org.jetbrains.anko.dip

/**
 * PopupWindow helpers for assessment selections.
 */
object SelectPopup {

    /**
     * Shows a bottom
     * popup window with a vertical list of label/value pairs for selection.
     *
     * @param activity hosting activity
     * @param title popup title
     * @param items list of label to value pairs
     * @param selectedPosition currently selected position (-1 if none)
     * @param selectCallback callback with selected position
     */
    @JvmStatic
    fun showKeyValuePopup(
        activity: Activity?,
        title: String,
        items: List<Pair<String, String>>,
        selectedPosition: Int = -1,
        selectCallback: (Int) -> Unit,
    ) {
        // With no activity there is nothing to show on, so no popup is shown.
        if (activity == null) return
        val pop = createPopup(activity, title, items, selectedPosition, selectCallback)
        // The window is dimmed before showing. WindowAlphaResetListener restores it to 1.0 on
        // dismiss.
        setWindowAlpha(activity, 0.5f)
        // The popup is anchored to the activity's content view at the bottom edge.
        pop.showAtLocation(
            activity.findViewById<View>(android.R.id.content),
            Gravity.BOTTOM,
            0,
            0,
        )
    }

    /**
     * Shows a string-based list popup where each item index maps to a quality label.
     *
     * @param activity hosting activity
     * @param title popup title
     * @param items string items (index maps to label prefix: 0="优",1="良",2="中",3="差")
     * @param selectedPosition currently selected position (-1 if none)
     * @param selectCallback callback with selected label and position
     */
    @JvmStatic
    fun showListPopup(
        activity: Activity?,
        title: String,
        items: ArrayList<String>,
        selectedPosition: Int,
        selectCallback: (String, Int) -> Unit,
    ) {
        if (activity == null) return
        val pop = createIndexedPopup(activity, title, items, selectedPosition, selectCallback)
        setWindowAlpha(activity, 0.5f)
        pop.showAtLocation(
            activity.findViewById<View>(android.R.id.content),
            Gravity.BOTTOM,
            0,
            0,
        )
    }

    fun createPopup(
        context: Context,
        title: String,
        items: List<Pair<String, String>>,
        selectedPosition: Int = -1,
        selectCallback: (Int) -> Unit,
    ): PopupWindow {
        val popupView = LayoutInflater.from(context).inflate(
            R.layout.pop_assess_select_list,
            null,
        )
        // Focusable, so the popup takes key input while open.
        val pop = PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true)
        pop.animationStyle = R.style.assess_dialog_anim
        pop.setOnDismissListener(
            WindowAlphaResetListener(context),
        )

        popupView.findViewById<TextView>(R.id.tv_title).text = title
        popupView.findViewById<View>(R.id.tv_dismiss).setOnClickListener(
            PopupDismissClickListener(pop),
        )

        // Every row's key column uses this key's measured width, so the values line up.
        val tempKey = longestKey(items)

        val recycler = popupView.findViewById<RecyclerView>(R.id.rv_selected_list)
        recycler.addItemDecoration(
            ItemColorDecoration(context.dip(10)),
        )
        // SelectItemBinder highlights selectedPosition and dismisses the popup after a pick.
        recycler.adapter = RPAdapter(context, items.toMutableList())
            .setLayoutId(R.layout.item_asseec_selected)
            .setBindListener(
                SelectItemBinder(tempKey, context, selectedPosition, selectCallback, pop),
            )

        return pop
    }

    fun createIndexedPopup(
        context: Context,
        title: String,
        items: ArrayList<String>,
        selectedPosition: Int,
        selectCallback: (String, Int) -> Unit,
    ): PopupWindow {
        val data = ArrayList<Pair<String, String>>()
        // Example: ["a","b"] becomes ("优","a"), ("良","b"). Index 4 and up gets an empty label.
        for (i in items.indices) {
            data.add(Pair(getGradeLabel(i), items[i]))
        }
        // Positions from the list are turned back into (label, position) by IndexedSelectCallback.
        return createPopup(
            context,
            title,
            data,
            selectedPosition,
            IndexedSelectCallback(selectCallback),
        )
    }

    internal fun getGradeLabel(index: Int): String = when (index) {
        0 -> "优"
        1 -> "良"
        2 -> "中"
        3 -> "差"
        else -> ""
    }

    /**
     * Ties keep the first key. An empty list, or only empty keys, returns null.
     */
    private fun longestKey(items: List<Pair<String, String>>): String? {
        var tempKey: String? = null
        var tempKeyLength = 0
        for (pair in items) {
            val len = pair.first.length
            if (len > tempKeyLength) {
                tempKey = pair.first
                tempKeyLength = len
            }
        }
        return tempKey
    }

    internal fun setWindowAlpha(context: Context, alpha: Float) {
        // A non-Activity context makes this a no-op, so no dimming is applied or restored.
        val activity = context as? Activity ?: return
        val lp = activity.window.getAttributes()
        lp.alpha = alpha
        activity.window.setAttributes(lp)
    }

    internal fun measureWidth(text: String?, view: TextView): Int {
        // Pixel width as drawn by this view's paint, truncated to an int.
        return view.paint.measureText(text).toInt()
    }
}
