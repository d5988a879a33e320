/*
 * Shows a bottom popup offering camera, album or cancel, and after the needed permissions are
 * granted it reports the chosen media path through a callback. The type decides whether only video
 * or any media is allowed, and it is passed on to whichever permission callback runs. While the
 * popup is visible the window is dimmed. A dismiss without a pick calls the callback with null.
 */
package com.ralrevel.toc.helper

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.privetor.activity.R
import com.branerio.permission.PermissionRequest
import org.jetbrains.anko.sdk27.coroutines.onClick

object VideoSellPicker {

    const val ONLY_VIDEO_TYPE = "only_video"
    const val BOTH_TYPE = "both"

    /**
     * Camera capture needs all four permissions: camera, audio recording, and storage read and
     * write.
     */
    private fun Activity.requestCameraPermission(type: String, function: (String?) -> Unit) {
        PermissionRequest.with(
            this,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .request(CameraPermissionCallback(this, type, function))
    }

    /**
     * The album path asks only for storage read and write.
     */
    private fun Activity.requestAlbumPermission(type: String, function: (String?) -> Unit) {
        PermissionRequest.with(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .request(AlbumPermissionCallback(this, type, function))
    }

    /**
     * Defaults let Java callers omit type, which then means video only.
     */
    @SuppressLint("InflateParams")
    @JvmOverloads
    @JvmStatic
    fun Activity?.showVideoSellPopup(
        parent: View, type: String = ONLY_VIDEO_TYPE,
        path: (String?) -> Unit
    ) {
        // With a null receiver nothing is shown and the callback is never called.
        val activity = this ?: return
        val layout = View.inflate(activity, R.layout.pop_video_sell_car, null)
        val pop = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val first = layout.findViewById<TextView>(R.id.tv_video)
        // For BOTH_TYPE the first option's label is replaced. It still opens the camera.
        if (type == BOTH_TYPE) {
            first.text = "拍照"
        }
        // stays true unless an option was picked; a plain dismiss then reports null
        var changeAlpha = true
        first.onClick {
            changeAlpha = false
            activity.requestCameraPermission(type, path)
            pop.dismiss()
        }
        layout.findViewById<View>(R.id.tv_album).onClick {
            changeAlpha = false
            activity.requestAlbumPermission(type, path)
            pop.dismiss()
        }
        // Cancel only dismisses, so changeAlpha stays true and the dismiss listener reports null.
        layout.findViewById<View>(com.branerio.imlib.R.id.tv_cancel).onClick {
            pop.dismiss()
        }
        // Runs on every dismiss, including outside touches, and restores full window opacity
        // before any null report.
        pop.setOnDismissListener {
            activity.window.attributes = activity.window.attributes.apply { alpha = 1f }
            if (changeAlpha) path(null)
        }
        pop.isOutsideTouchable = true
        pop.animationStyle = R.style.assess_dialog_anim
        pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        // Dimming to 0.4 happens after showAtLocation, and the dismiss listener undoes it.
        activity.window.attributes = activity.window.attributes.apply { alpha = .4f }
    }

}
