/*
 * Builds a small popup that offers to block or unblock one IM user. While the popup exists it dims
 * the host activity window, and it restores full opacity when the popup is dismissed.
 * createBlockPopup inflates the layout and sets its icon and label from type. It then wires a
 * single click that either asks for confirmation before ImHelper.addToBlackList or calls
 * ImHelper.removeFromBlackList directly, and returns the window for the caller to show. The
 * dimming is applied as soon as the popup is created, and only the dismiss listener undoes it.
 */
package com.ralrevel.toc.module.im

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.privetor.activity.ActivityCallback
import com.privetor.activity.R
import com.privetor.util.DialogBuilder
import com.branerio.imui.ui.singleClick
import org.jetbrains.anko.dip

/**
 * 拉黑弹窗辅助类
 * 统一处理拉黑/取消拉黑的弹窗显示逻辑
 */
object BlockPopupHelper {

    /**
     * 创建拉黑弹窗
     * @param mView Activity回调实例
     * @param type 拉黑类型：0-拉黑，1-取消拉黑
     * @param identity 用户标识
     * @return PopupWindow 弹窗实例
     */
    fun createBlockPopup(
        mView: ActivityCallback, 
        type: Int, 
        identity: String
    ): PopupWindow {
        val blackView = LayoutInflater.from(mView.hostActivity).inflate(R.layout.layout_im_black, null)
        val blackIv = blackView.findViewById<ImageView>(R.id.iv_im_black)
        val blackTv = blackView.findViewById<TextView>(R.id.tv_im_black)
        
        // 设置按钮状态
        fun updateBlackBtn(type: Int) {
            // Only 0 and 1 change the views; any other type leaves the layout's own icon and text
            // in place.
            when (type) {
                0 -> {
                    blackIv.setImageResource(R.drawable.ic_im_add_black)
                    blackTv.text = "拉黑拒收"
                }
                1 -> {
                    blackIv.setImageResource(R.drawable.ic_im_delete_black)
                    blackTv.text = "取消拉黑"
                }
            }
        }
        updateBlackBtn(type)
        
        // 创建弹窗
        val blackWindow = PopupWindow(
            blackView, 
            mView.hostActivity.dip(135), 
            mView.hostActivity.dip(50), 
            true
        ).apply {
            blackView.isFocusable = true
            blackView.isFocusableInTouchMode = true
            isOutsideTouchable = true
            isClippingEnabled = false
        }
        // A transparent background keeps only the inflated layout visible around the 135dp by 50dp
        // content area.
        blackWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 弹窗关闭时恢复窗口透明度
        blackWindow.setOnDismissListener {
            applyWindowAlpha(mView.hostActivity, 1.0f)
        }
        
        // 设置按钮点击事件
        blackView.singleClick {
            // Branches on the same type the popup was built with. 0 opens a confirm dialog and
            // blocks only if the user confirms, 1 unblocks at once, and any other value just
            // closes the popup.
            when (type) {
                0 -> {
                    DialogBuilder(mView.hostActivity)
                        .setMessage("拉黑后不会再收到TA的消息，是否确定？")
                        .setCancelText("取消")
                        .setSureText("确认拉黑")
                        .setSureListener {
                            ImHelper.addToBlackList(identity, mView)
                        }.create().show()
                }
                1 -> {
                    ImHelper.removeFromBlackList(identity, mView)
                }
            }
            // Closes the popup right after the click, even while the confirm dialog is still open,
            // which fires the dismiss listener and restores window alpha to 1.0.
            blackWindow.dismiss()
        }
        
        // 应用窗口透明度
        applyWindowAlpha(mView.hostActivity, 0.8f)
        
        // The host window is already dimmed to 0.8 when this returns, before the caller shows the
        // popup.
        return blackWindow
    }
    
    /**
     * 设置窗口透明度
     * @param activity Activity实例
     * @param alpha 透明度值 (0.0-1.0)
     */
    private fun applyWindowAlpha(activity: Activity?, alpha: Float) {
        // A null activity makes this a no-op.
        activity?.let {
            // The attributes are written back through window.attributes so the window picks up the
            // new alpha.
            val lp = it.window.attributes
            lp.alpha = alpha
            it.window.attributes = lp
        }
    }
}
