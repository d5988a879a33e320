/*
 * Builds a full-width popup holding a wheel date picker, lets the caller configure the picker, and
 * reports the chosen date and its formatted text when the confirm view is tapped. The popup is
 * returned unshown, so the caller must display it.
 */
package com.ralrevel.toc.helper

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.privetor.activity.R
import com.ralrevel.toc.component.CustomMaxDateWheelDatePicker
import java.util.Date
import org.jetbrains.anko.sdk27.coroutines.onClick

object DatePickerPopup {
    fun createDatePicker(
        context: Context,
        initDatePicker: (CustomMaxDateWheelDatePicker) -> Unit, sureClick: (Date, String) -> Unit
    ): PopupWindow {
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.layout_pop_wheel_picker, null, false)
        // The true flag makes the window focusable.
        val popWindow = PopupWindow(
            contentView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        popWindow.isOutsideTouchable = true
        popWindow.animationStyle = R.style.pop_bottom_vertical
        // An empty background drawable goes with isOutsideTouchable so taps outside the popup can
        // dismiss it.
        popWindow.setBackgroundDrawable(ColorDrawable())

        val datePicker = contentView.findViewById<CustomMaxDateWheelDatePicker>(R.id.wheel_date_picker)
        initDatePicker(datePicker)
        // These ids come from another module's R, so the inflated layout must contain them or the
        // next call fails on null.
        val cancelTv = contentView.findViewById<View>(com.branerio.imlib.R.id.tv_cancel)
        cancelTv.onClick {
            popWindow.dismiss()
        }
        val title= contentView.findViewById<TextView>(com.branerio.imlib.R.id.tv_title)
        title.text="选择日期"
        val sureTv = contentView.findViewById<View>(R.id.tv_sure)
        sureTv.onClick {
            // Date and text are read at tap time, and the callback runs before the popup is
            // dismissed.
            sureClick(datePicker.selectedDate, datePicker.formatSelectedDate())
            popWindow.dismiss()
        }
        return popWindow
    }

}
