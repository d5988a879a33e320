/*
 * Shows a centered dialog on a transparent, dimmed window, with confirm and cancel buttons.
 * Callers register the optional sure and cancel listeners before showing it. Tapping either button
 * calls the matching listener, if one is set, and then dismisses. The close icon and a tap on
 * rl_back dismiss without calling any listener. The window is sized in onResume only while
 * shouldSetLayout is true.
 */
package com.ralrevel.toc.module.dialog

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.privetor.activity.R
import org.jetbrains.anko.sdk27.coroutines.onClick

class VideoSellCarDialogFragment : BaseDialogFragment() {
    /**
     * Both listeners stay null until set, and a button with no listener still dismisses.
     */
    private var sureListener: SureClickListener? = null
    private var cancelListener: CancelClickListener? = null

    //只在首次 onResume 时设置窗口宽高
    private var shouldSetLayout = true
    fun setCancelListener(clickCancelListener: CancelClickListener) {
        cancelListener = clickCancelListener
    }

    fun setSureListener(clickSureListener: SureClickListener) {
        sureListener = clickSureListener
    }

    interface SureClickListener {
        fun onSureClick()
    }

    interface CancelClickListener {
        fun onCancelClick()
    }


    fun getShouldSetLayout(): Boolean = shouldSetLayout

    /**
     * Passing true makes the next onResume apply the full-width layout again.
     */
    fun setShouldSetLayout(value: Boolean) {
        shouldSetLayout = value
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window: Window? = dialog?.window
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val attributes = window?.attributes
        // Darkens whatever is behind the dialog by 0.6 of full dim.
        attributes?.dimAmount = 0.6f
        attributes?.gravity = Gravity.CENTER
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the decor shadow around the transparent background. Elevation only exists
            // from API 21, hence the version check.
            window?.decorView?.elevation = 0f
        }
        return inflater.inflate(R.layout.layout_video_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_close).onClick {
            //点击关闭
            dismiss()
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_back).onClick {
            //点击遮罩层
            dismiss()
        }
        // Setting even a null listener makes the view clickable, so taps on the content are
        // consumed there instead of reaching rl_back and dismissing.
        requireView().findViewById<LinearLayout>(R.id.ll_content).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.sure).onClick {
            // The callback runs before dismiss, while the fragment is still attached.
            sureListener?.onSureClick()
            dismiss()

        }
        requireView().findViewById<TextView>(R.id.cancel).onClick {
            cancelListener?.onCancelClick()
            dismiss()
        }
    }


    override fun onResume() {
        super.onResume()
        if (shouldSetLayout) {
            // Full width and content height. The flag is then cleared, so later resumes skip this.
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            shouldSetLayout = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
