/*
 * Shows one reusable modal dialog that switches between a loading spinner, a one-button notice and
 * two-button layouts, and reports button taps as integer action codes. The first show inflates the
 * layout, caches its child views in fields and keeps the Dialog. Later show calls reuse that
 * dialog and only rewrite visibility, text and click listeners through updateView. Taps go to the
 * listener set with setActionCallBack. reset dismisses the dialog and clears every cached
 * reference, so the next show inflates again; this matters because the kept Dialog stays tied to
 * the activity it was built with.
 */
package com.privetor.util

import com.privetor.util.log.LocationChecks
import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.extensions.setThrottledClickListener

import com.privetor.activity.R

class VinReUpLoadDialogHelper {

    private var messageText: TextView? = null
    private var cancelButton: Button? = null
    private var confirmButton: Button? = null
    /**
     * Null until the first show that builds one, and null again after reset; show inflates a new
     * dialog only while this is null.
     */
    private var dialog: Dialog? = null
    /**
     * May be null, in which case taps still dismiss where the handler does so but report no
     * action.
     */
    private var actionCallBack: ActionCallBack? = null
    private var progressBar: ProgressBar? = null
    private var failedImage: ImageView? = null
    private var buttonsLayout: LinearLayout? = null
    private var dividerView: View? = null

    /**
     * Codes passed to onAction: cancel in the one-button state sends 1, RetryState sends 3 on
     * cancel and 2 on confirm, and ConfirmState sends 5 on cancel and 4 on confirm.
     */
    interface ActionCallBack {
        companion object {
            const val ACTION_DISMISS = 1
            const val ACTION_CONFIRM = 2
            const val ACTION_CANCEL = 3
            const val ACTION_RETRY = 4
            const val ACTION_CLOSE = 5
        }

        fun onAction(action: Int)

    }

    /**
     * Each subclass carries only the texts its layout shows; updateView picks visibility and
     * listeners by subclass.
     */
    sealed class CommonDialogState {

        class SingleButtonState(msg: String, btnMsg: String) : CommonDialogState() {
            val message: String = msg
            val buttonText: String = btnMsg
        }

        class RetryState(msg: String, btnCanncleMsg: String, btnComfirmMsg: String) : CommonDialogState() {
            val message: String = msg
            val cancelText: String = btnCanncleMsg
            val confirmText: String = btnComfirmMsg
        }

        class LoadingState(msg: String) : CommonDialogState() {
            val message: String = msg
        }

        class ConfirmState(msg: String, btnCanncleMsg: String, btnComfirmMsg: String) : CommonDialogState() {
            val message: String = msg
            val cancelText: String = btnCanncleMsg
            val confirmText: String = btnComfirmMsg
        }

    }

    /**
     * Views are found once here and cached, so updateView only works after this has run; before
     * that its safe calls do nothing.
     */
    private fun createDialog(activity: Activity): Dialog? {
        val dialogRootView = LayoutInflater.from(activity).inflate(R.layout.dialog_vinpic_reload, null)

        progressBar = dialogRootView?.findViewById(R.id.progress_bar)
        failedImage = dialogRootView?.findViewById(R.id.img_failed)
        messageText = dialogRootView?.findViewById(R.id.txt_msg)
        cancelButton = dialogRootView?.findViewById(R.id.btn_cancel)
        dividerView = dialogRootView?.findViewById(R.id.line_middle)
        confirmButton = dialogRootView?.findViewById(R.id.btn_do)
        buttonsLayout = dialogRootView?.findViewById(R.id.ll_buttons)

        return DialogUtils.showDialog(activity, dialogRootView, false,
                Gravity.CENTER, null, true)

    }


    /**
     * Listeners are set again on every call, so each tap reports the action of the state shown
     * most recently. Cancel-side buttons dismiss first and then report. Confirm-side buttons only
     * report and leave the dialog open for the caller to switch state.
     */
    private fun updateView(commonDialog: CommonDialogState) {
        if (commonDialog is CommonDialogState.SingleButtonState) {
            progressBar?.visibility = View.VISIBLE
            buttonsLayout?.visibility = View.VISIBLE
            cancelButton?.visibility = View.VISIBLE
            failedImage?.visibility = View.GONE
            confirmButton?.visibility = View.GONE
            messageText?.text = commonDialog.message
            cancelButton?.text = commonDialog.buttonText
            dividerView?.visibility = View.GONE
            cancelButton.setThrottledClickListener {
                dialog?.dismiss()
                actionCallBack?.onAction(ActionCallBack.ACTION_DISMISS)
            }

        } else if (commonDialog is CommonDialogState.RetryState) {
            progressBar?.visibility = View.GONE
            buttonsLayout?.visibility = View.VISIBLE
            cancelButton?.visibility = View.VISIBLE
            failedImage?.visibility = View.VISIBLE
            confirmButton?.visibility = View.VISIBLE
            messageText?.text = commonDialog.message
            cancelButton?.text = commonDialog.cancelText
            confirmButton?.text = commonDialog.confirmText
            dividerView?.visibility = View.VISIBLE
            cancelButton?.setThrottledClickListener {
                dialog?.dismiss()
                actionCallBack?.onAction(ActionCallBack.ACTION_CANCEL)
            }
            confirmButton?.setThrottledClickListener {
                actionCallBack?.onAction(ActionCallBack.ACTION_CONFIRM)
            }

        } else if (commonDialog is CommonDialogState.LoadingState) {
            progressBar?.visibility = View.VISIBLE
            failedImage?.visibility = View.GONE
            buttonsLayout?.visibility = View.GONE
            confirmButton?.visibility = View.GONE
            cancelButton?.visibility = View.GONE
            messageText?.text = commonDialog.message
            dividerView?.visibility = View.GONE
        } else if (commonDialog is CommonDialogState.ConfirmState) {
            progressBar?.visibility = View.GONE
            failedImage?.visibility = View.VISIBLE
            buttonsLayout?.visibility = View.VISIBLE
            confirmButton?.visibility = View.VISIBLE
            cancelButton?.visibility = View.VISIBLE
            messageText?.text = commonDialog.message
            cancelButton?.text = commonDialog.cancelText
            confirmButton?.text = commonDialog.confirmText
            dividerView?.visibility = View.VISIBLE
            cancelButton?.setThrottledClickListener {
                dialog?.dismiss()
                actionCallBack?.onAction(ActionCallBack.ACTION_CLOSE)
            }
            confirmButton?.setThrottledClickListener {
                actionCallBack?.onAction(ActionCallBack.ACTION_RETRY)
            }
        }


    }

    /**
     * Hides the dialog but keeps it and its views, so a later show reuses them without inflating.
     */
    fun dismiss() {
        dialog?.dismiss()
    }

    /**
     * After this, the listener must be set again, because show does not restore it.
     */
    fun reset() {
        dialog?.dismiss()
        dialog = null
        actionCallBack = null
        progressBar = null
        failedImage = null
        messageText = null
        cancelButton = null
        dividerView = null
        confirmButton = null
        buttonsLayout = null

    }

    fun setActionCallBack(actionCallBack: ActionCallBack) {
        this.actionCallBack = actionCallBack
    }

    fun show(activity: Activity?, commonDialog: CommonDialogState) {
        // If this check passes for a null activity, the !! on the next line throws.
        if (!LocationChecks.isActivityValid(activity)) return
        if (dialog == null) dialog = createDialog(activity!!)
        // createDialog may return null, in which case nothing is updated or shown.
        if (dialog != null) {
            updateView(commonDialog)
            dialog!!.show()
        }

    }

    /**
     * The first read builds a separate helper under a lock, and every later read on the same
     * object returns that helper.
     */
    val instance: VinReUpLoadDialogHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { VinReUpLoadDialogHelper() }
}
