/*
 * Shows a bottom popup that offers taking a photo or choosing from the album, and returns file
 * paths through a callback. Both public methods build the popup with createPickerPopup, which
 * passes "0" for camera and "1" for album. The camera branch starts CameraActivity for a result
 * and reads its "pathList" extra. The album branch first requests storage permissions, then opens
 * the Matisse picker. It compresses the chosen files with Luban on the io scheduler and switches
 * back to the main thread for the callback. The single variant sends a maskRes to the camera, and
 * the multi variant sends maxCount.
 */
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
import app.extensions.add as addToActivity

import app.extensions.findActivity
import com.privetor.activity.ActivityCallback
import com.privetor.activity.R
import com.privetor.util.UiUtils
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.toc.module.camera.CameraActivity
import com.branerio.permission.PermissionRequest
import com.branerio.result.QQResult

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
        // The host activity serves as the popup's Context.
        val takePhoto = mView.hostActivity

        createPickerPopup(takePhoto) {
            if (it == "0") {
                // A null or empty "pathList" is filtered out, so the callback does not run.
                // Otherwise only the first path is delivered.
                QQResult.with(mView.hostActivity).startWithPairs(
                    Intent(mView.hostActivity, CameraActivity::class.java), "maskRes" to maskRes
                ).map { intent -> intent.getStringArrayListExtra("pathList") }
                    .filter { t: ArrayList<String>? -> !t.isNullOrEmpty() }.map { t -> t[0] }
                    .subscribe({ t: String ->
                        selectFromAlbum(t)
                    }, { t: Throwable -> t.printStackTrace() })
                    .addToActivity(mView.hostActivity)
            } else {
                // The album is opened only from onGranted, so a denied permission produces no
                // callback.
                PermissionRequest.with(
                    mView.hostActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).rememberResult().request(object : com.branerio.permission.GrantedListener {
                    override fun onGranted() {
                        // The picker allows one image. Its compression runs after observeOn(io)
                        // because Luban's get does file work synchronously. The callback runs
                        // after observeOn(mainThread).
                        QQResult.with(mView.hostActivity)
                            .start(
                                Matisse.from(mView.hostActivity)
                                    .choose(MimeType.ofImage())
                                    .showSingleMediaType(true)
                                    .maxSelectable(1)
                                    .imageEngine(ImageLoaderEngine())
                                    .thumbnailScale(0.85f).createIntent()
                            ).map { intent -> Matisse.obtainPathResult(intent) }.filter { t -> t.isNotEmpty() }
                            .observeOn(rx.schedulers.Schedulers.io())
                            .map { list ->
                                Luban.with(mView.hostActivity).get(list[0]).path
                            }.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe({ t ->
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
                // Unlike the single variant, the whole list from the camera is forwarded with no
                // empty check.
                QQResult.with(mView.hostActivity).startWithPairs(
                    Intent(mView.hostActivity, CameraActivity::class.java), "maxCount" to maxCount
                ).map { intent -> intent.getStringArrayListExtra("pathList") }
                    .subscribe({ t: ArrayList<String> ->
                        selectFromAlbum(t)
                    }, { t: Throwable -> t.printStackTrace() })
                    .addToActivity(mView.hostActivity)
            } else {
                PermissionRequest.with(
                    mView.hostActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).rememberResult().request(object : com.branerio.permission.GrantedListener {
                    override fun onGranted() {
                        QQResult.with(mView.hostActivity)
                            .start(
                                Matisse.from(mView.hostActivity)
                                    .choose(MimeType.ofImage())
                                    .showSingleMediaType(true)
                                    .maxSelectable(maxCount)
                                    .imageEngine(ImageLoaderEngine())
                                    .thumbnailScale(0.85f).createIntent()
                            ).map {
                                // This map runs before the switch to io, so the toast shows before
                                // compression starts.
                                mView.showToast("图片压缩中")
                                Matisse.obtainPathResult(it)
                            }.observeOn(rx.schedulers.Schedulers.io()).map { list ->
                                val listPath = ArrayList<String>(list.size).apply {
                                    list.forEach { path ->
                                        Luban.with(mView.hostActivity).get(path).path.let {
                                            add(it)
                                        }
                                    }
                                }
                                listPath
                            }.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnCompleted {
                            mView.hideLoading()
                        }.doOnError {
                            mView.hideLoading()
                        }.subscribe({ t ->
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

    /**
     * Builds a full-width popup and dims the host window while it is open. The popup reports the
     * chosen row through function as "0" or "1".
     */
    private fun createPickerPopup(
        context: Context, function: (String) -> Unit
    ): PopupWindow {
        val activity = context.findActivity()
        val popupView = LayoutInflater.from(context)
            .inflate(R.layout.camera_popwindow_loyout, null, false)
        val popWindow = PopupWindow(
            popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Focus sends the back key to the popup. Together with outside touch and a background
        // drawable, a tap outside dismisses it.
        popWindow.isFocusable = true
        popWindow.animationStyle = R.style.assess_dialog_anim
        popWindow.isOutsideTouchable = true
        // The host window is dimmed to half alpha as soon as the popup is built. The dismiss
        // listener is what restores it.
        UiUtils.setWindowAlpha(activity, 0.5f)
        popWindow.setBackgroundDrawable(ColorDrawable(0))
        // Every exit, whether a row tap, cancel, outside tap or back, goes through dismiss, so
        // full alpha always comes back.
        popWindow.setOnDismissListener { UiUtils.setWindowAlpha(activity, 1f) }

        popupView.findViewById<View>(R.id.ll_takepic).setOnClickListener {
            // Dismissing before calling function restores the window alpha before the camera or
            // picker opens.
            popWindow.dismiss()
            function("0")
        }

        popupView.findViewById<View>(R.id.ll_from_album).setOnClickListener {
            popWindow.dismiss()
            function("1")
        }

        // Cancel only dismisses, so function is never called.
        popupView.findViewById<View>(R.id.ll_cancle).setOnClickListener { popWindow.dismiss() }

        return popWindow
    }
}
