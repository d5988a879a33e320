/*
 * Shows a centered popup over a dimmed, transparent window, built from a serialized DialogInfo
 * passed in the arguments. The background and content images are sized from the screen width and
 * their aspect ratios. Once the content image has loaded, the close button is shown and a tap on
 * the image dismisses the popup, records an event and opens the info's link.
 */
package com.ralrevel.toc.module.dialog

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import app.extensions.isNotEmptyText
import app.extensions.loadImage
import app.extensions.loadWithCallback
import app.extensions.show
import app.route.Router
import app.route.goLoginChecked
import com.privetor.activity.R
import com.privetor.data.DialogInfo
import com.privetor.util.EventTracker
import org.jetbrains.anko.sdk27.coroutines.onClick

class GeneralDialogFragment : BaseDialogFragment() {
    /**
     * Called after the base class has handled the dismissal, so callers see it for every dismiss,
     * including the ones triggered by the close button or the content tap.
     */
    var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Cleared after the first resize, so later resumes leave the window size alone.
     */
    var needsLayout = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window styling is set here, before the layout is inflated and the dialog is shown.
        val window = dialog!!.window!!
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val attributes = window.attributes
        attributes.dimAmount = 0.6f
        attributes.gravity = Gravity.CENTER
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.elevation = 0f
        }
        return inflater.inflate(R.layout.layout_home_dialog, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    override fun onResume() {
        super.onResume()
        if (needsLayout) {
            // Full-width window; its height follows the content.
            dialog!!.window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            needsLayout = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val iv_close = view.findViewById<ImageView>(R.id.iv_close)
        iv_close.onClick {
            dismiss()
        }
        // With no "dialog_info" argument, only the close-button handler is set up.
        arguments?.getSerializable("dialog_info")?.let { serializable ->
            val info = serializable as DialogInfo
            val bgImgUrl = info.bg_image?.image ?: ""
            // The background image is loaded only for a non-empty URL, but it is still resized
            // whenever bg_image exists.
            if (bgImgUrl.isNotEmptyText())
                view.findViewById<ImageView>(R.id.iv_bg).loadImage(bgImgUrl)

            // Both images are sized from the screen width and keep their aspect ratio
            val screenWidth = resources.displayMetrics.widthPixels
            info.bg_image?.run {
                // Adding 0.5 before toInt rounds to the nearest pixel, e.g. 1080 × 0.8 = 864, then
                // 864 / 1.2 + 0.5 = 720.5, which gives 720.
                val bgWidth = (screenWidth * width_rate + 0.5).toInt()
                val bgHeight = (bgWidth / aspect_rate + 0.5).toInt()
                view.findViewById<ImageView>(R.id.iv_bg).apply {
                    val params = layoutParams
                    params.width = bgWidth
                    params.height = bgHeight
                    layoutParams = params
                }
            }
            info.content_image.run {
                val imgWidth = (screenWidth * width_rate + 0.5).toInt()
                val imgHeight = (imgWidth / aspect_rate + 0.5).toInt()
                view.findViewById<ImageView>(R.id.iv_content).apply {
                    val params = layoutParams
                    params.width = imgWidth
                    params.height = imgHeight
                    layoutParams = params

                    // The close button and the content tap are enabled only after the image has
                    // loaded; the safe calls skip this work if the fragment's view is already
                    // gone.
                    loadWithCallback(image) {
                        this@GeneralDialogFragment.view?.findViewById<ImageView>(R.id.iv_close).show()
                        this@GeneralDialogFragment.view?.findViewById<ImageView>(R.id.iv_content)?.onClick {
                            dismiss()
                            info.event?.run {
                                // Missing event fields fall back to info.content for the name, a
                                // fixed key, and info.title for the value.
                                val name = this.name ?: info.content
                                val key = this.key ?: "来源"
                                val value = this.value ?: info.title
                                EventTracker.trackSimpleEvent(name, key, value)
                            }
                            // Login is required before opening the link only when need_login is 1.
                            Router.builder.withContext(this@GeneralDialogFragment.context!!).openLink(info.link).goLoginChecked(info.need_login == 1)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
