/*
 * Builds and shows app dialogs from inflated layouts. The two button helpers fill in a title,
 * HTML-rendered content and one or two styled buttons, collect a map from button id to callback,
 * and pass both to showDialog. showDialog shows nothing when LocationChecks.checkLocation fails.
 * Otherwise it reuses or creates the single Dialog held in dialogRef, wires each button to run its
 * callback and then dismiss, and sizes and positions the window.
 */
package com.privetor.util

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import app.extensions.setThrottledClickListener

import com.privetor.activity.R
import com.privetor.util.log.LocationChecks
import java.lang.ref.WeakReference
import org.jetbrains.anko.textColor

object DialogUtils {
    /**
     * Shared by every call, so at most one Dialog is tracked at a time; the weak reference can
     * return null once the Dialog is collected.
     */
    var dialogRef: WeakReference<Dialog>? = null

    /**
     * 弹出一个双按钮的 Dialog
     *
     * @param cancelable    点击 外部可以取消Dialog
     *
     */
    fun showDoubleButtonDialog(
        context: Activity,
        title: String?,
        content: String,
        cancelTxt: String,
        confirmTxt: String,
        cancelable: Boolean,
        cancelAction: (() -> Unit)? = null,
        confirmAction: (() -> Unit)? = null
    ) {
        // Keyed by button view id; showDialog turns each entry into a throttled click listener.
        val actions = mutableMapOf<Int, (() -> Unit)>()
        val selfView = LayoutInflater.from(context).inflate(R.layout.dialog_common_double_btns, null)

        val txtTitle = selfView.findViewById<TextView>(com.caltevio.activity.R.id.txt_title)
        // A null or empty title sets the view to GONE, so it takes no space in the layout.
        if (title.isNullOrEmpty()) {
            txtTitle.visibility = View.GONE
        } else {
            txtTitle.visibility = View.VISIBLE
            txtTitle.text = title
        }
        val txtContent = selfView.findViewById<TextView>(R.id.txt_content)
        // Content is parsed as HTML, so markup such as <b> renders and callers must escape literal
        // '<' or '&'.
        txtContent.text = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_COMPACT)

        val btnCancle = selfView.findViewById<Button>(R.id.btn_cancle)
        btnCancle.text = cancelTxt
        btnCancle.textColor = context.resources.getColor(R.color.yellow_ff6600)
        btnCancle.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        // The lambda wraps a possibly null callback, so the entry exists even when cancelAction is
        // null, and the button still dismisses the dialog.
        actions[R.id.btn_cancle] = {
            cancelAction?.invoke()
        }

        val btnConfirm = selfView.findViewById<Button>(R.id.btn_confirm)
        btnConfirm.text = confirmTxt
        btnConfirm.textColor = context.resources.getColor(R.color.yellow_ff6600)
        btnConfirm.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        actions[R.id.btn_confirm] = {
            confirmAction?.invoke()
        }

        // Passing true narrows the dialog to 66% of the display width.
        showDialog(context, selfView, cancelable, Gravity.CENTER, actions, true)
    }

    /**
     * 弹出一个单按钮的 Dialog
     *
     * @param cancelable    点击 外部可以取消Dialog
     *
     */
    fun showSingleButtonDialog(
        context: Activity,
        title: String?,
        content: String,
        cancelable: Boolean,
        confirmTxt: String,
        confirmAction: (() -> Unit)? = null
    ) {
        val actions = mutableMapOf<Int, (() -> Unit)>()
        val selfView = LayoutInflater.from(context).inflate(R.layout.dialog_common_single_btn, null)

        val txtTitle = selfView.findViewById<TextView>(com.caltevio.activity.R.id.txt_title)
        if (title.isNullOrEmpty()) {
            txtTitle.visibility = View.GONE
        } else {
            txtTitle.visibility = View.VISIBLE
            txtTitle.text = title
        }
        val txtContent = selfView.findViewById<TextView>(R.id.txt_content)
        txtContent.text = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_COMPACT)

        val btnConfirm = selfView.findViewById<Button>(R.id.btn_confirm)
        btnConfirm.text = confirmTxt
        btnConfirm.textColor = context.resources.getColor(R.color.yellow_ff6600)
        btnConfirm.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        // As with the double-button dialog, the entry is always added, so the button dismisses
        // even without a confirmAction.
        actions[R.id.btn_confirm] = {
            confirmAction?.invoke()
        }

        showDialog(context, selfView, cancelable, Gravity.CENTER, actions, true)
    }

    /**
     * 弹出自定义布局的 Dialog，未减窄时宽度铺满屏幕
     *
     * @param actions <ButtonID, kotlin.Unit>
     * @param cancelable    点击 外部可以取消Dialog
     * @param gravity   Dialog 布局位置，具体使用请查看 Gravity，传入类似：Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
     */
    fun showDialog(
        context: Activity,
        selfView: View,
        cancelable: Boolean,
        gravity: Int,
        actions: Map<Int, () -> Unit>?,
        isReduce: Boolean = false // 在可显示全屏的布局上 是否需要减窄 一定比例
    ): Dialog? {
        // Callers get null when the check fails, and no view is attached or shown.
        if (!LocationChecks.checkLocation(context)) {
            return null
        }

        // A dialog that is still showing is dismissed and reused as the same instance. One that is
        // missing or already hidden is replaced by a new Dialog bound to this context.
        var confirmDialog = dialogRef?.get()
        if (confirmDialog != null && confirmDialog.isShowing) {
            confirmDialog.dismiss()
        } else {
            confirmDialog = Dialog(context, R.style.common_dialog)
            dialogRef = WeakReference(confirmDialog)
        }

        actions?.forEach { (id, action) ->
            selfView.findViewById<View?>(id)?.setThrottledClickListener {
                action()
                // The callback runs before dismissal, so it can still read state from the dialog's
                // views.
                confirmDialog.dismiss()
            }
        }

        // 先把 selfView 从之前的父布局中移除
        if (selfView.parent != null) {
            (selfView.parent as ViewGroup).removeAllViews()
        }
        confirmDialog.run {
            setContentView(selfView)
            setCanceledOnTouchOutside(cancelable)

            setCancelable(cancelable)
            // Window attributes are changed after show() so that they apply to the window that was
            // just created.
            show()
            window!!.also {
                // Removing the decor padding lets the width below reach the screen edges.
                it.decorView.setPadding(0, 0, 0, 0)
                val layoutWindow = it.attributes
                if (isReduce) {
                    // For example, a display 1080 px wide gives 1080 × 0.66 = 712.8, truncated to
                    // 712 px.
                    layoutWindow.width = (context.windowManager.defaultDisplay.width * 0.66).toInt()
                } else {
                    layoutWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                layoutWindow.gravity = gravity // 设置dialog展示的内容的位置
                it.attributes = layoutWindow
            }
        }

        return confirmDialog
    }

}
