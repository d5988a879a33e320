package com.ralrevel.toc.helper

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.extensions.addToActivity
import app.extensions.findActivity
import com.privetor.activity.ActivityCallback
import com.privetor.activity.R
import com.privetor.util.UiUtils
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.c_2
import com.ralrevel.toc.module.camera.CameraActivity
import com.branerio.permission.l_2
import com.branerio.result.RxActivityResult
import com.branerio.result.g_2
import top.zibin.luban.Luban

object PhotoPickerHelper {


    /**
     * @param maskRes : 相机框的Mask资源
     * @param selectFromAlbum : 拍照或选中图片后
     */
    fun showPickerPopup(
        parentView: View,
        mView: ActivityCallback,
        maskRes: Int = -1,
        selectFromAlbum: (String) -> Unit
    ) {
        val takePhoto = mView.hostActivity

        // The popup reports "0" for the camera row and "1" for the album row.
        createPickerPopup(takePhoto) {
            if (it == "0") {
                g_2.a(mView.hostActivity).s(
                    Intent(mView.hostActivity, CameraActivity::class.java), "maskRes" to maskRes
                ).a3 { intent -> intent.getStringArrayListExtra("pathList") }
                    .U1 { t: ArrayList<String>? -> !t.isNullOrEmpty() }.a3 { t -> t[0] }
                    .s5({ t: String ->
                        selectFromAlbum(t)
                    }, { t: Throwable -> t.printStackTrace() })
                    .addToActivity(mView.hostActivity)
            } else {
                // Storage read and write permissions are requested before the album opens.
                l_2.f(
                    mView.hostActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).h().j(object : com.branerio.permission.c_2 {
                    override fun b() {
                        RxActivityResult.with(mView.hostActivity)
                            .g(
                                Matisse.from(mView.hostActivity)
                                    .a(c_2.i())
                                    .u(true)
                                    .l(1)
                                    .i(ImageLoaderEngine())
                                    .thumbnailScale(0.85f).g()
                            ).a3 { intent -> Matisse.h(intent) }.U1 { t -> t.isNotEmpty() }
                            .a3 { list ->
                                Luban.with(mView.hostActivity).get(list[0]).path
                            }.s5({ t ->
                            selectFromAlbum(
                                t
                            )
                        }, { t -> t.printStackTrace() })
                    }
                })
            }
        }.apply { showAtLocation(parentView, Gravity.BOTTOM, 0, 0) }
    }


    fun showMultiPickerPopup(
        parentView: View,
        mView: ActivityCallback,
        maxCount: Int = 1,
        selectFromAlbum: (List<String>) -> Unit
    ) {
        val takePhoto = mView.hostActivity

        createPickerPopup(takePhoto) {
            if (it == "0") {
                // Unlike the single picker, the camera list reaches the callback without an
                // emptiness check.
                g_2.a(mView.hostActivity).s(
                    Intent(mView.hostActivity, CameraActivity::class.java), "maxCount" to maxCount
                ).a3 { intent -> intent.getStringArrayListExtra("pathList") }
                    .s5({ t: ArrayList<String> ->
                        selectFromAlbum(t)
                    }, { t: Throwable -> t.printStackTrace() })
                    .addToActivity(mView.hostActivity)
            } else {
                l_2.f(
                    mView.hostActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).h().j(object : com.branerio.permission.c_2 {
                    override fun b() {
                        RxActivityResult.with(mView.hostActivity)
                            .g(
                                Matisse.from(mView.hostActivity)
                                    .a(c_2.i())
                                    .u(true)
                                    .l(maxCount)
                                    .i(ImageLoaderEngine())
                                    .thumbnailScale(0.85f).g()
                            ).a3 {
                                // The toast appears before compression starts, and hideLoading is
                                // called on every ending path below.
                                mView.showToast("图片压缩中")
                                Matisse.h(it)
                            }.G3(k.x.c_2.e()).a3 { list ->
                                val listPath = ArrayList<String>(list.size).apply {
                                    // Each picked path is compressed one at a time, so the result
                                    // keeps the selection order.
                                    list.forEach { path ->
                                        Luban.with(mView.hostActivity).get(path).path.let {
                                            add(it)
                                        }
                                    }
                                }
                                listPath
                            }.G3(k.p.e.a.c()).G1 {
                            mView.hideLoading()
                        }.J1 {
                            mView.hideLoading()
                        }.s5({ t ->
                            mView.hideLoading()
                            selectFromAlbum(
                                t
                            )
                        }, { t -> t.printStackTrace() }).addToActivity(mView.hostActivity)
                    }
                })
            }
        }.apply { showAtLocation(parentView, Gravity.BOTTOM, 0, 0) }
    }

    private fun createPickerPopup(
        context: Context, function: (String) -> Unit
    ): PopupWindow {
        val activity = context.findActivity()
        val popupView = LayoutInflater.from(context)
            .inflate(R.layout.camera_popwindow_loyout, null, false)
        val popWindow = PopupWindow(
            popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A focusable popup lets the back key dismiss it.
        popWindow.isFocusable = true
        popWindow.animationStyle = R.style.assess_dialog_anim
        popWindow.isOutsideTouchable = true
        // The host window is dimmed while the popup shows. The dismiss listener restores it for
        // every way of closing.
        UiUtils.setWindowAlpha(activity, 0.5f)
        // A transparent background is set so that outside touches are delivered and can dismiss
        // the popup.
        popWindow.setBackgroundDrawable(ColorDrawable(0))
        popWindow.setOnDismissListener { UiUtils.setWindowAlpha(activity, 1f) }

        popupView.findViewById<View>(R.id.ll_takepic).setOnClickListener {
            // Dismissing before calling the callback restores the window alpha before the camera
            // or album opens.
            popWindow.dismiss()
            function("0")
        }

        popupView.findViewById<View>(R.id.ll_from_album).setOnClickListener {
            popWindow.dismiss()
            function("1")
        }

        popupView.findViewById<View>(R.id.ll_cancle).setOnClickListener { popWindow.dismiss() }

        return popWindow
    }
}
