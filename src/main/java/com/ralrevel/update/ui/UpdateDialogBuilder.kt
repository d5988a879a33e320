/*
 * Builds the update prompt dialog from one layout that is inflated once. Setters either change
 * that layout's views right away or record flags and listeners for later. build() wraps the layout
 * in a Dialog, wires the two buttons, hides cancel if asked, and styles the message by whether the
 * title is visible. It then sizes the window to three quarters of the screen width. Every setter
 * returns the builder so calls can be chained, and all of them act before build() reads the
 * layout.
 */
package com.ralrevel.update.ui

import android.app.ActionBar
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.update.R

class UpdateDialogBuilder(private val context: Activity) {

    /**
     * The layout is inflated with no parent, so every setter and build() share this one view tree;
     * text, colors and sizes go straight onto its views instead of being stored in fields.
     */
    private val layout: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        .inflate(R.layout.sdk_update_dialog_base, null)

    private var sureClickListener: View.OnClickListener? = null
    private var cancelClickListener: View.OnClickListener? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * By default the dialog can be closed with the back key and the cancel button is shown until
     * hideCancelButton() is called.
     */
    private var cancelable = true
    private var cancelHidden = false

    /**
     * When set, this callback takes over the cancel button entirely: the cancel click listener is
     * skipped and the dialog is not dismissed, so the callback receives the dialog to close it
     * itself.
     */
    private var cancelCallback: CancelCallback? = null
    interface CancelCallback {
        fun onCancel(dialog: Dialog?)
    }

    fun setCancelable(cancelable: Boolean): UpdateDialogBuilder {
        this.cancelable = cancelable
        return this
    }

    fun setSureTextSize(size: Float): UpdateDialogBuilder {
        layout.findViewById<TextView>(R.id.sdk_update_tv_sure).setTextSize(size)
        return this
    }

    /**
     * Only recorded here; build() hides the button.
     */
    fun hideCancelButton(): UpdateDialogBuilder {
        this.cancelHidden = true
        return this
    }

    /**
     * build() reads the title's visibility back to choose the message style, so hiding the title
     * also switches the message to the no-title style.
     */
    fun hideTitle(): UpdateDialogBuilder {
        layout.findViewById<View>(R.id.sdk_update_title).visibility = View.GONE
        return this
    }

    /**
     * Whatever the content container held is removed, leaving only the given view.
     */
    fun setContentView(v: View): UpdateDialogBuilder {
        val content = layout.findViewById<LinearLayout>(R.id.sdk_update_content)
        content.removeAllViews()
        content.addView(v)
        return this
    }

    /**
     * Also makes the title visible again, undoing an earlier hideTitle().
     */
    fun setTitle(title: CharSequence): UpdateDialogBuilder {
        val titleView = layout.findViewById<TextView>(R.id.sdk_update_tv_title)
        layout.findViewById<View>(R.id.sdk_update_title).visibility = View.VISIBLE
        titleView.text = title
        return this
    }

    fun setCancelText(text: CharSequence): UpdateDialogBuilder {
        layout.findViewById<TextView>(R.id.sdk_update_tv_cancel).text = text
        return this
    }

    fun setSureText(text: CharSequence): UpdateDialogBuilder {
        layout.findViewById<TextView>(R.id.sdk_update_tv_sure).text = text
        return this
    }

    fun setSureTextColor(color: Int): UpdateDialogBuilder {
        layout.findViewById<TextView>(R.id.sdk_update_tv_sure).setTextColor(color)
        return this
    }

    fun setCancelCallback(cancelCallback: CancelCallback?): UpdateDialogBuilder {
        this.cancelCallback = cancelCallback
        return this
    }

    fun setMessage(message: CharSequence): UpdateDialogBuilder {
        layout.findViewById<TextView>(R.id.sdk_update_tv_message).text = message
        return this
    }

    fun setMessageGravity(gravity: Int): UpdateDialogBuilder {
        layout.findViewById<TextView>(R.id.sdk_update_tv_message).gravity = gravity
        return this
    }

    fun setOnDismissListener(dismissListener: DialogInterface.OnDismissListener): UpdateDialogBuilder {
        this.dismissListener = dismissListener
        return this
    }

    fun setOnSureClickListener(sureClickListener: View.OnClickListener): UpdateDialogBuilder {
        this.sureClickListener = sureClickListener
        return this
    }

    fun setOnCancelClickListener(cancelClickListener: View.OnClickListener): UpdateDialogBuilder {
        this.cancelClickListener = cancelClickListener
        return this
    }

    fun build(): Dialog {
        val dialog = Dialog(context, R.style.base_dialog)
        dialog.setCancelable(cancelable)
        dialog.addContentView(layout, ActionBar.LayoutParams(
            ActionBar.LayoutParams.MATCH_PARENT,
            ActionBar.LayoutParams.WRAP_CONTENT))
        // The sure button always dismisses the dialog after notifying its listener.
        layout.findViewById<View>(R.id.sdk_update_tv_sure).setOnClickListener {
            if (sureClickListener != null) {
                sureClickListener?.onClick(it)
            }
            dialog.dismiss()
        }
        // Without a cancel callback this behaves like the sure button: notify the listener, then
        // dismiss.
        layout.findViewById<View>(R.id.sdk_update_tv_cancel).setOnClickListener {
            if (cancelCallback != null) {
                cancelCallback!!.onCancel(dialog)
            } else {
                if (cancelClickListener != null) {
                    cancelClickListener?.onClick(it)
                }
                dialog.dismiss()
            }
        }
        // The listener field is read when the dismiss happens, so one set after build() is still
        // called.
        dialog.setOnDismissListener { di -> dismissListener?.onDismiss(di) }
        if (cancelHidden) {
            layout.findViewById<View>(R.id.sdk_update_tv_cancel).visibility = View.GONE
        }
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // 20dp margins; the title variant below drops the top margin.
        val k = dpToPx(20f)
        params.setMargins(k, k, k, k)
        val titleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        titleParams.setMargins(k, 0, k, k)
        // With no title shown, the message gets one color, 16dp text and 20dp margins on every
        // side; the null check skips styling when the layout has no message view.
        if (layout.findViewById<View>(R.id.sdk_update_title).visibility == View.GONE && layout.findViewById<View>(R.id.sdk_update_tv_message) != null) {
            layout.findViewById<TextView>(R.id.sdk_update_tv_message).setTextColor(Color.parseColor("#333333"))
            layout.findViewById<LinearLayout>(R.id.sdk_update_content).layoutParams = params
            layout.findViewById<TextView>(R.id.sdk_update_tv_message).setTextSize(TypedValue.COMPLEX_UNIT_DIP,16f)
        }
        // With a title shown, the message gets the other color, 14dp text and no top margin.
        if (layout.findViewById<View>(R.id.sdk_update_title).visibility == View.VISIBLE && layout.findViewById<View>(R.id.sdk_update_tv_message) != null) {
            layout.findViewById<TextView>(R.id.sdk_update_tv_message).setTextColor(Color.parseColor("#666666"))
            layout.findViewById<LinearLayout>(R.id.sdk_update_content).layoutParams = titleParams
            layout.findViewById<TextView>(R.id.sdk_update_tv_message).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
        }
        // The window may be null, in which case the width is left alone; otherwise it is 75% of
        // the default display width, e.g. 1080 px gives 810 px.
        val window = dialog.window
        if (window != null) {
            val attributes = window.attributes

            val wm = context.windowManager
            val maxWidth = wm.defaultDisplay.width * 0.75
            attributes.width = maxWidth.toInt()
            window.attributes = attributes
        }
        return dialog
    }

    /**
     * Uses system display metrics and adds 0.5 before truncating to round to the nearest pixel,
     * e.g. 20dp at density 2.75 gives 55.5, then 55 px.
     */
    fun dpToPx(f: Float): Int {
        return (f * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }
}
