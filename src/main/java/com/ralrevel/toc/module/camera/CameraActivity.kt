/*
 * Runs a full-screen back-camera screen that collects up to maxCount photo paths and returns them
 * to the caller as the "pathList" extra. The camera is built only after the CAMERA permission is
 * granted. Preview is started and stopped by onStart/onStop and by the capture buttons, guarded by
 * isPreviewRunning. Each shot is saved, orientation-fixed and compressed, then shown with retake,
 * next and finish buttons. pathList and the unconfirmed currentPath are saved in
 * onSaveInstanceState and read back in onCreate before super.onCreate is called.
 */
package com.ralrevel.toc.module.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.WindowManager
import app.extensions.choose
import app.extensions.hide
import app.extensions.setThrottledClickListener
import app.extensions.show
import app.extensions.toast
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.util.ImageUtil
import com.ralrevel.basic_utils.ImageCompressor
import com.branerio.permission.DeniedListener
import com.branerio.permission.GrantedListener
import com.branerio.permission.PermissionRequest
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.selector.back
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.off
import io.fotoapparat.selector.torch
import kotlinx.android.synthetic.main.activity_camera_layout.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.io.File

/**
 * 拍照页面
 */
class CameraActivity : NewBaseActivity() {
    override fun getLayoutId() = R.layout.activity_camera_layout

    /**
     * Stays null if the permission is denied or the builder throws; the capture click then returns
     * early and the preview helpers do nothing.
     */
    private var camera: Fotoapparat? = null
    /**
     * Keeps start and stop from being sent twice in a row to the camera.
     */
    private var isPreviewRunning = false
    /**
     * Path of the latest shot not yet in pathList, or null when there is none. It is an empty
     * string when compression failed.
     */
    private var currentPath: String? = null
    private val pathList = ArrayList<String>()
    private var maxCount = 1
    override fun initData() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val maskRes = intent.getIntExtra("maskRes", -1)
        // The default of 1 is single-shot mode, in which the counter and the next button stay
        // hidden.
        maxCount = intent.getIntExtra("maxCount", 1)
        // The default of -1 means no mask overlay is shown.
        if (maskRes > 0) {
            iv_mask.setImageResource(maskRes)
        }
        if (maxCount > 1) {
            tv_index.show()
            // Shows the number of the shot about to be taken: with 2 paths saved and maxCount 5 it
            // reads "3/5".
            tv_index.text = "${pathList.size + 1}/$maxCount"
        }
        cb_flash_light.onCheckedChange { _, isChecked ->
            updateFlashLight(isChecked)
        }
        v_back.onClick {
            onBackPressed()
        }

        // The 2000 ms throttle keeps rapid taps from starting overlapping captures.
        v_take.setThrottledClickListener(2000) {
            if (camera == null) {
                return@setThrottledClickListener
            }
            var sourcePath = ImageUtil.newPhotoPath(this)
            camera!!.takePicture().saveToFile(
                File(
                    sourcePath
                )
            ).whenAvailable {
                // Runs once the file is written. A compression failure yields "", which
                // showCapturedImage ignores, so the screen stays in capture mode.
                sourcePath = ImageUtil.fixOrientation(sourcePath!!)
                val path = try {
                    ImageCompressor.compressImage(this, sourcePath)
                } catch (e: Exception) {
                    ""
                }
                currentPath = path
                showCapturedImage()
            }
        }
        tv_re_take.onClick {
            // Preview restarts and the views are reset before the discarded file is deleted.
            startPreview()
            resetCaptureViews()
            if (currentPath != null) {
                deleteCurrentFile()
            }
        }
        tv_next.onClick {
            startPreview()
            // Confirms the shown shot into pathList. In multi-shot mode the counter advances and
            // the views return to capture mode.
            currentPath?.let {
                pathList.add(it)
                if (maxCount > 1) {
                    tv_index.text = "${pathList.size + 1}/$maxCount"
                    resetCaptureViews()
                } else {
                    setResult(Activity.RESULT_OK, Intent().putExtra("pathList", pathList))
                }
            }
        }
        tv_finish.onClick {
            // With no pending shot, a result is set only when pathList has entries; otherwise the
            // activity closes without setting one.
            if (currentPath == null) {
                if (pathList.isNotEmpty()) setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("pathList", pathList)
                )
                finish()
            } else {
                // A pending shot counts as confirmed and is appended before returning.
                pathList.add(currentPath!!)
                setResult(Activity.RESULT_OK, Intent().putExtra("pathList", pathList))
                finish()
            }
        }
        // Preview can start only after the grant, because initCamera runs there; a denial closes
        // the screen.
        PermissionRequest.with(this, Manifest.permission.CAMERA)
                .request(
                    GrantedListener {
                        initCamera()
                        startPreview()
                    },
                    DeniedListener {
                        finish()
                    }
                )
        // a restored photo that was not yet added to the list is shown again
        if (currentPath != null) {
            // The contains check keeps a shot already confirmed with next from being shown again.
            if (!pathList.contains(currentPath!!)) {
                showCapturedImage()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the restored values are already in the fields when the
        // base class starts.
        if (savedInstanceState != null) {
            val paths = savedInstanceState.getStringArrayList("pathList")
            pathList.addAll(paths)
            currentPath = savedInstanceState.getString("path")
        }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList("pathList", pathList)
        outState.putString("path", currentPath)
    }

    private fun deleteCurrentFile() {
        // currentPath is cleared at once, while the file is deleted on a background thread that
        // reports errors through ErrorLogger.
        val path = currentPath
        currentPath = null
        doAsync(ErrorLogger) {
            val file = File(path)
            if (file.isFile) file.delete()
        }
    }

    override fun onStart() {
        super.onStart()
        startPreview()
    }

    override fun onStop() {
        super.onStop()
        stopPreview()
    }

    private fun startPreview() {
        // Nothing happens when the camera is null or has no back lens, but the flash toggle is
        // still shown.
        if (camera?.isAvailable(back()) == true && !isPreviewRunning) {
            isPreviewRunning = true
            camera?.start()
        }
        cb_flash_light.show()
    }

    private fun stopPreview() {
        if (camera?.isAvailable(back()) == true && isPreviewRunning) {
            isPreviewRunning = false
            camera?.stop()
        }
        cb_flash_light.hide()
    }

    private fun resetCaptureViews() {
        iv_mask.show()
        iv_img.setImageDrawable(null)
        tv_next.hide()
        tv_finish.hide()
        tv_re_take.hide()
        v_take.show()
    }

    /**
     * Failures from updateConfiguration are caught and reported with a toast instead of crashing.
     */
    private fun updateFlashLight(isOpen: Boolean) {
        try {
            camera?.updateConfiguration(
                UpdateConfiguration(isOpen.choose(torch(), off()))
            )
        } catch (e: Exception) {
            e.printStackTrace()
            toast("闪光灯异常，请检查APP的相机设置")
        }
    }

    private fun initCamera() {
        try {
            // Draws the preview into camera_view with continuous picture focus. If the builder
            // throws, camera stays null.
            camera = Fotoapparat.with(this)
                .into(camera_view)
                .focusMode(
                    firstAvailable(
                        continuousFocusPicture()
                    )
                )
                .build()
        } catch (e: Exception) {
            e.printStackTrace()
            toast("相机打开异常，请检查APP的相机设置")
        }
        // Applies the toggle's current state to the new camera, for example after recreation.
        updateFlashLight(cb_flash_light.isChecked)
    }

    private fun showCapturedImage() {
        if (currentPath == null || currentPath!!.isEmpty()) return
        val bitmap = BitmapFactory.decodeFile(currentPath)
        iv_mask.hide()
        iv_img.setImageBitmap(bitmap)
        tv_re_take.show()
        v_take.hide()
        tv_finish.show()
        // With maxCount 3, next shows while pathList holds 1 path (1 < 2) but not at 2, since the
        // shown shot is then the last one allowed.
        if (maxCount > 1 && pathList.size < maxCount - 1) {
            tv_next.show()
        }
        // Preview is stopped while a captured image is under review.
        stopPreview()
    }

    /**
     * Passed to doAsync so background errors are printed rather than thrown.
     */
    object ErrorLogger : Function1<Throwable,Unit> {
        override fun invoke(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
