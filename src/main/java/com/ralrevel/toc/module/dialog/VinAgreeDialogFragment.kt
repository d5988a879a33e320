/*
 * Shows a centered, untitled modal dialog with an agreement checkbox, which starts checked, and
 * text whose links come from the "content" argument. The checkbox state reaches the listener in
 * two ways. Tapping tv_confirm reports it and dismisses the dialog. Releasing Back reports it but
 * leaves the dialog open. Touching outside the dialog never closes it, and a listener must be set
 * with setListener before either event, or the result is dropped.
 */
package com.ralrevel.toc.module.dialog

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.misc.LinkSpan
import com.privetor.activity.R
import com.ralrevel.toc.helper.StyledTextBuilder
import org.jetbrains.anko.sdk27.coroutines.onClick

class VinAgreeDialogFragment : BaseDialogFragment() {
    private var listener : AgreementListener? = null
    var needsLayout = true  // 只做一次，防止重复 setLayout

    interface AgreementListener {
        /**
         * @param checked  最终选中与否
         * @param fromKey  true=按 Back 键触发；false=点「确定」主动关闭
         */
        fun onAgreementResult(checked: Boolean, fromKey: Boolean)
    }

    fun setListener(listener: AgreementListener) {
        this.listener = listener
    }

    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The dialog is only non-null here when the fragment is shown as a dialog; used as an
        // embedded fragment, the !! calls would throw.
        val window = dialog!!.window
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent background and zero elevation leave the inflated layout to draw the
        // visible card, while dimAmount 0.6 darkens the screen behind it.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val attributes = window?.attributes
        attributes?.dimAmount = 0.6f
        attributes?.gravity = Gravity.CENTER
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.decorView?.elevation = 0f
        }


        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // This fires for both key-down and key-up of Back; the result is delivered on key-up only.
                // Returning true keeps the dialog open, so closing it is left to the listener.
                if (event.action == KeyEvent.ACTION_UP) {
                    listener?.onAgreementResult(requireView().findViewById<CheckBox>(R.id.checkbox).isChecked, true)
                }
                true          // 消费掉，阻止默认关闭
            } else false
        }

        return inflater.inflate(R.layout.dialog_vin_agreement, container, false)
    }


    override fun onResume() {
        super.onResume()
        if (needsLayout) {
            // Stretches the window to full width and content height; needsLayout limits this to
            // the first resume, so later resumes keep whatever size the window has.
            dialog!!.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            needsLayout = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<CheckBox>(R.id.checkbox).isChecked = true
        bindAgreementText()

        // A tap anywhere in the ll_check row flips the checkbox, for example from checked to
        // unchecked.
        requireView().findViewById<LinearLayout>(R.id.ll_check).onClick {
            requireView().findViewById<CheckBox>(R.id.checkbox).isChecked = requireView().findViewById<CheckBox>(R.id.checkbox).isChecked.not()
        }


        requireView().findViewById<TextView>(R.id.tv_confirm).onClick {
            listener?.onAgreementResult(requireView().findViewById<CheckBox>(R.id.checkbox).isChecked, false)
            dismiss()
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindAgreementText() {
        // The cast throws if the "content" argument is missing or is not a HashMap.
        @Suppress("UNCHECKED_CAST") val pairs = arguments?.getSerializable("content") as HashMap<String, String>
        val builder = StyledTextBuilder()
        builder.appendText("使用本服务表明您已同意")

        // Each key becomes the shown link text and its value goes to LinkSpan; a HashMap has no
        // defined order, so the links may not appear in insertion order.
        pairs.forEach {
            builder.appendSpan(
                it.key,
                LinkSpan(
                    context,
                    it.value
                )
            )
        }
        builder.applyToWithLinks(
            requireView().findViewById(R.id.tv_content)
        )
    }
}
