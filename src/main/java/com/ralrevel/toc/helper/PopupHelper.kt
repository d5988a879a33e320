/*
 * Builds three kinds of popup: a three-column color grid, a three-column filter grid driven by
 * OptionItem ids, and a small two-entry menu that opens the maintenance or accident query screens.
 * showColorPopup and showFilterPopup only configure and return their window, so the caller must
 * show it. showQueryPopup shows its window itself, just above the given anchor view. In each grid
 * an adapter restyles every cell by comparing it with the current selection, and an item click
 * reports the choice through a callback before dismissing.
 */
package com.ralrevel.toc.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.AbstractListAdapter
import com.privetor.adapter.baseAdapter.ViewHolder
import com.privetor.component.FullScreenPopupWindow
import com.privetor.util.AppUtils
import com.privetor.util.EventTracker
import com.privetor.util.UiUtils
import com.privetor.util.log.LocationChecks
import com.ralrevel.toc.module.accident.AccidentActivity
import com.ralrevel.toc.module.find.bean.OptionItem
import com.ralrevel.toc.module.find.oil.XiaoJuOilHelper
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * PopupWindow 弹窗构建工具。
 *
 * - [showColorPopup] 车身颜色筛选
 * - [showFilterPopup] 筛选浮层
 * - [showQueryPopup] 维保/出险记录查询弹窗
 */
object PopupHelper {

    /**
     * 显示车身颜色选择浮层。
     *
     * @param context 使用点 Context
     * @param titleString 标题文案
     * @param list 颜色列表
     * @param spString 已选中的颜色
     * @param callback 用户选择颜色回调
     */
    fun showColorPopup(
        context: Context,
        titleString: String,
        list: List<String>,
        spString: String,
        callback: Function1<String, Unit>,
    ): PopupWindow {
        // The view is inflated with no parent, so the root's own layout params are dropped and the
        // window's MATCH_PARENT size governs.
        val contentView = LayoutInflater.from(context).inflate(R.layout.pop_color, null).apply {
            isFocusable = true
            isFocusableInTouchMode = true
        }
        contentView.findViewById<TextView>(butterknife.R.id.title).text = titleString

        val popupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            true,
        )
        // A background drawable, here fully transparent, is set together with isOutsideTouchable
        // so that touches outside the content close the window.
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(0))

        contentView.findViewById<View>(com.caltevio.activity.R.id.cancel).onClick {
            popupWindow.dismiss()
        }

        contentView.findViewById<GridView>(R.id.gv_pop).run {
            numColumns = 3
            adapter = object : AbstractListAdapter<String>(context, list, R.layout.pop_car_color_item) {
                override fun convert(holder: ViewHolder, item: String) {
                    val tvColor = holder.getView<TextView>(R.id.tv_color)
                    holder.setText(R.id.tv_color, item)
                    // mutate() gives this cell its own drawable state, so setStroke below does not
                    // alter the shared drawable used elsewhere. bg is null only when getDrawable
                    // returns null, and in that case the stroke calls are skipped.
                    val bg = ContextCompat.getDrawable(
                        context,
                        R.drawable.radiob_new,
                    )?.mutate() as GradientDrawable?
                    if (AppUtils.isNotEmpty(spString) && item == spString) {
                        tvColor.setTextColor(context.resources.getColor(R.color.orange))
                        bg?.setStroke(UiUtils.dipToPx(context, 0.5f), -0x9a00)
                    } else {
                        tvColor.setTextColor(context.resources.getColor(R.color.text2))
                        bg?.setStroke(UiUtils.dipToPx(context, 0.5f), -0xf0f10)
                    }
                    ViewCompat.setBackground(tvColor, bg)
                }
            }
            onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                val spStringItem = list[position]
                // Tapping the color that is already selected closes the popup without invoking
                // callback, so callback fires only on a change.
                if (spStringItem == spString) {
                    popupWindow.dismiss()
                    return@OnItemClickListener
                }
                callback.invoke(spStringItem)
                popupWindow.dismiss()
            }
        }
        return popupWindow
    }

    /**
     * 显示筛选浮层。
     *
     * @param context Activity
     * @param items 备选项列表（含 id + name）
     * @param choosedValueID 当前已选中的值 id
     * @param height 弹窗高度（px）
     * @param callback 点击条目回调，参数为 (id, name)
     * @param dissmissListener 关闭回调
     */
    @JvmStatic
    fun showFilterPopup(
        context: Activity,
        items: List<OptionItem>,
        choosedValueID: String,
        height: Int,
        callback: Function2<String, String, Unit>,
        dissmissListener: Function0<Unit>,
    ): FullScreenPopupWindow {
        val view = LayoutInflater.from(context).inflate(R.layout.pop_xiaoju_filtrate, null).apply {
            isFocusable = true
            isFocusableInTouchMode = true
        }
        val popupWindow = FullScreenPopupWindow(
            view,
            ViewGroup.LayoutParams.MATCH_PARENT,
            height,
            true,
        )
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))

        val gvPop = view.findViewById<GridView>(R.id.gv_pop).apply {
            numColumns = 3
            adapter = object : AbstractListAdapter<OptionItem>(
                context,
                items,
                R.layout.item_xiaoju_filiter,
            ) {
                override fun convert(holder: ViewHolder, item: OptionItem) {
                    val txtValue = holder.getView<TextView>(R.id.txt_value)
                    txtValue.text = item.name
                    // Highlighting is decided by id, not by name, so two options with the same
                    // name are styled independently.
                    if (item.id == choosedValueID) {
                        txtValue.textColor = Color.parseColor("#ff6600")
                        txtValue.background = context.resources.getDrawable(R.drawable.round_8_ff6600)
                    } else {
                        txtValue.textColor = Color.parseColor("#333333")
                        txtValue.background = context.resources.getDrawable(R.drawable.round_8_fafafa)
                    }
                }
            }
        }

        val index = items.indexOfFirst { it.id == choosedValueID }
        // This scrolls the grid to the selected option. When choosedValueID matches no item,
        // indexOfFirst returns -1 and the grid starts at position 0.
        gvPop.setSelection(if (index >= 0) index else 0)

        // A tap that reaches the root view rather than a grid cell closes the popup.
        view.setOnClickListener {
            dissmissListener.invoke()
            popupWindow.dismiss()
        }

        // This runs on every dismissal, including those after an item click or an outside touch.
        popupWindow.setOnDismissListener {
            dissmissListener.invoke()
        }

        gvPop.setOnItemClickListener { _, _, position, _ ->
            if (XiaoJuOilHelper.isDistanceOption(items[position].id)) {
                // For a distance option with no available location, a location request starts and
                // the handler returns early. The popup stays open, callback is not called, and the
                // user must tap again.
                if (!LocationChecks.isLocationAvailable(context)) {
                    // Both result callbacks passed here do nothing, so a successful request does
                    // not by itself apply the option.
                    XiaoJuOilHelper.requestLocation(context, { _, _, _, _ -> }, {})
                    return@setOnItemClickListener
                }
            }
            callback.invoke(items[position].id, items[position].name)
            popupWindow.dismiss()
        }
        return popupWindow
    }

    /**
     * 显示记录查询浮层（查询维保记录 / 查询出险记录）。
     */
    @JvmStatic
    fun showQueryPopup(context: Context, parent: View): PopupWindow {
        val view = LayoutInflater.from(context).inflate(R.layout.pop_double_line_list_layout, null)
        // Width and height are fixed at 144 and 110 dp converted to pixels, so popupWindow.height
        // below is a pixel value.
        val popupWindow = PopupWindow(
            view,
            context.dip(144),
            context.dip(110),
            true,
        )
        popupWindow.isOutsideTouchable = true

        val tvMaintenance = view.findViewById<TextView>(R.id.tv_1).apply {
            text = "查询维保记录"
        }
        tvMaintenance.onClick {
            // Each entry records an analytics event with the same source label, starts its screen,
            // and then closes the popup.
            EventTracker.getInstance().trackMaintenanceQuery("买车查价报告页")
            context.startActivity(Intent(context, MaintenanceQueryActivity::class.java))
            popupWindow.dismiss()
        }

        val tvAccident = view.findViewById<TextView>(R.id.tv_2).apply {
            text = "查询出险记录"
        }
        tvAccident.onClick {
            EventTracker.trackSimpleEvent("进入出险记录查询页", "来源", "买车查价报告页")
            context.startActivity(Intent(context, AccidentActivity::class.java))
            popupWindow.dismiss()
        }

        // 在 parent 上方、左对齐弹出
        val location = IntArray(2)
        // For example, an anchor at screen position (40, 900) at density 3 gives a height of 330
        // px. The popup's top-left then lands at (40, 570), so its bottom edge meets the anchor's
        // top edge.
        parent.getLocationOnScreen(location)
        popupWindow.showAtLocation(
            parent,
            Gravity.NO_GRAVITY,
            location[0],
            location[1] - popupWindow.height,
        )
        return popupWindow
    }
}
