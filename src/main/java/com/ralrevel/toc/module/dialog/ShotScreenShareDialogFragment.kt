/*
 * Shows a dialog that previews a screenshot, cropped to start below the status bar, and shares a
 * bitmap to QQ, WeChat or WeChat Moments. onCreateView makes the window titleless, transparent,
 * centred and dimmed. onViewCreated decodes the image from the "img_path" argument for the
 * preview. Sharing uses the bitmap given to setShotBitmap rather than the decoded file, and asks
 * for storage permission first. On dismiss that bitmap is recycled and the outside listener is
 * told.
 */
package com.ralrevel.toc.module.dialog

import android.Manifest
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.privetor.activity.R
import com.privetor.util.share.ShareUtils
import com.privetor.util.ImageUtil
import com.privetor.util.UiUtils
import com.branerio.permission.GrantedListener
import com.branerio.permission.PermissionRequest
import com.umeng.socialize.bean.SHARE_MEDIA
import analytics.Track
import kotlinx.android.synthetic.main.dialog_shot_screen_share.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class ShotScreenShareDialogFragment : BaseDialogFragment() {
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var shotBitmap: Bitmap? = null
    /**
     * Public so a caller can set it again; while true, the next onResume stretches the window to
     * full screen and then clears it.
     */
    var layoutPending = true
    fun setShotBitmap(bitmap: Bitmap?) {
        shotBitmap = bitmap
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If decoding gives null, the preview stays empty but the share buttons below are still
        // wired.
        val bitmap = BitmapFactory.decodeFile(arguments?.getString("img_path"))
        if (bitmap != null) {
            val bitmapWith = bitmap.width
            val bitmapHeight = bitmap.height
            // Bundle.getInt returns 0 for a missing key, so the fallback to the full height
            // applies only when arguments is null.
            val shotHeight = arguments?.getInt("shot_height") ?: bitmapHeight
            val statusHeight = UiUtils.getStatusBarHeight(context)
            // The height is clamped so the crop ends at the bitmap's bottom. For example, with a
            // bitmap height of 1920, a status bar of 60 and a shot of 1900, 1960 exceeds 1920, so
            // 1860 rows are taken.
            val newBitmap = Bitmap.createBitmap(bitmap, 0, statusHeight, bitmapWith, if (statusHeight + shotHeight > bitmapHeight) bitmapHeight - statusHeight else shotHeight)

            // size the preview from the screenshot height minus fixed margins, keeping its aspect ratio
            val params = iv_shot_img.layoutParams
            params.height = bitmapHeight - 372 - 80
            // This uses the full bitmap's ratio, not the crop's. For example, 1080x1920 gives
            // height 1468 and width 1468*1080/1920 = 825 after integer division.
            params.width = params.height * bitmapWith / bitmapHeight
            iv_shot_img.layoutParams = params
            val scaleBitmap = ImageUtil.scaleByFactor(newBitmap, 0.5f)
            iv_shot_img.setImageBitmap(scaleBitmap)
        }

        tv_close.onClick { dismiss() }
        dt_qq.onClick { showShareDialog(shotBitmap, SHARE_MEDIA.QQ) }
        dt_weixin.onClick {
            showShareDialog(shotBitmap, SHARE_MEDIA.WEIXIN)
        }
        dt_weixin_friend.onClick { showShareDialog(shotBitmap, SHARE_MEDIA.WEIXIN_CIRCLE) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no dialog window no view is made, so onViewCreated is not run.
        val window = dialog?.window ?: return null
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val attributes = window.attributes
        attributes.dimAmount = 0.6f
        attributes.gravity = Gravity.CENTER
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.elevation = 0f
        }
        return inflater.inflate(R.layout.dialog_shot_screen_share, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // After dismissal the caller's bitmap is recycled and must not be used again.
        if (shotBitmap != null && !shotBitmap!!.isRecycled) {
            shotBitmap?.recycle()
            shotBitmap = null
        }
        dismissListener?.onDismiss(dialog)
        super.onDismiss(dialog)

    }

    override fun onResume() {
        super.onResume()
        if (layoutPending) {
            dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            layoutPending = false
        }
    }

    fun setDismissListener(listener: DialogInterface.OnDismissListener?) {
        dismissListener = listener
    }

    private fun showShareDialog(bitmap: Bitmap?, platform: SHARE_MEDIA) {
        val listener: ShareUtils.ToastShareListener = object : ShareUtils.ToastShareListener(activity) {
            override fun onResult(media: SHARE_MEDIA?) {
                super.onResult(media)
                Track().addParam("来源", "估值截屏").logEvent("截屏分享平台总数据")
            }
        }
        PermissionRequest.with(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(object : GrantedListener {
            override fun onGranted() {
                ShareUtils.shareBitmapTo(activity, bitmap, platform, listener)
                // The dismiss is posted through the view's queue, two seconds after sharing
                // starts.
                ll_share_pop.postDelayed({ dismiss() }, 2000)
            }
        })
    }
}
