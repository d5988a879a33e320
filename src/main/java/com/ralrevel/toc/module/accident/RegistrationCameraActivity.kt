/*
 * Runs a full-screen photo screen where the user takes pictures with camera_view or picks one
 * image from the gallery through Matisse, and returns the collected file paths under
 * "result_pics". A capture is rotated, written to a file and its path appended to
 * selectedPhotoPaths, then the screen switches to a preview layout. From there, retake drops that
 * path and goes back to capture, next goes back to capture and keeps it, and sure or back finish
 * with the list. currentBitmap acts as the mode flag: non-null means preview, and onStart, onStop
 * and retakePhoto read or clear it to choose the layout.
 */
package com.ralrevel.toc.module.accident

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.extensions.add as addToActivity

import app.extensions.hide
import app.extensions.setThrottledClickListener
import app.extensions.unSubscribe as unSubscribeActivity

import com.bumptech.glide.Glide
import com.privetor.activity.BottomActivity
import com.privetor.activity.R
import com.privetor.activity.comstoncamera.PhotoUtils
import com.privetor.util.AppUtils
import com.privetor.util.FileUtil
import com.privetor.util.ImageUtil
import com.privetor.util.ThreadUtils
import com.privetor.util.log.LocationChecks
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.toc.helper.ImageLoaderEngine
import app.extensions.show
import com.branerio.result.QQResult
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.transformer.scaled
import kotlinx.android.synthetic.main.activity_accident_camera.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.io.File

class RegistrationCameraActivity : BottomActivity() {

    /**
     * Tracks the flash state so each flash_light tap flips both the button drawable and the camera
     * flash.
     */
    private var isLight = false
    private var index: Int = 0 // Used for the photo limit
    /**
     * Non-null while a preview is showing; retakePhoto resets it to null.
     */
    private var currentBitmap: Bitmap? = null
    /**
     * Path of the latest capture or pick, the entry that re_camere removes from
     * selectedPhotoPaths.
     */
    private var currentImagePath: String? = null
    /**
     * Paths in the order they were captured or picked; returnResult sends this list back.
     */
    private val selectedPhotoPaths = ArrayList<String>()

    /**
     * Read from the "max" extra on first use, defaulting to 1.
     */
    private val max by lazy { intent.getIntExtra("max", 1) }

    private fun checkPhotoLimit(): Boolean {
        // With max 3 and index 2, 2 + 1 >= 3 refuses another photo; with max 1 the index is
        // clamped to 0, so next is always refused.
        if (index + 1 >= max) {
            showToastText("最多只能添加${max}张图片")
            return false
        }
        return true
    }

    /**
     * Hides the live camera and capture controls and shows temp_img with sure, retake and next.
     */
    private fun showPreviewLayout() {
        camera_view.hide()
        temp_img.show()
        album.hide()
        camera.hide()
        sure.show()
        re_camere.show()
        index_img.hide()
        tv_next.show()
        flash_light.hide()
    }

    private fun createPhotoFile(): File {
        // The file name is the current time in milliseconds followed by "_registration.png".
        val imageFileName = System.currentTimeMillis().toString() + "_registration.png"
        return FileUtil.getFile(imageFileName)
    }

    private fun initCaptureState() {
        showCaptureLayout()
    }

    private fun processCapturedPhoto(capturedPhoto: BitmapPhoto?) {
        // A null photo leaves all state and layout unchanged.
        if (capturedPhoto == null) return
        val matrix = Matrix()
        // The bitmap is rotated by the negated rotationDegrees before it is shown and saved.
        matrix.setRotate(-capturedPhoto.rotationDegrees.toFloat())
        // Produces a new bitmap rotated by the matrix, so a photo reported at 90 degrees is turned
        // by -90.
        currentBitmap = Bitmap.createBitmap(
            capturedPhoto.bitmap, 0, 0, capturedPhoto.bitmap.width, capturedPhoto.bitmap.height, matrix, false
        )
        val photoFile = createPhotoFile()
        currentImagePath = photoFile.absolutePath
        // The file is written before the path is recorded, so a returned path always exists.
        currentBitmap?.let { PhotoUtils.saveBitmap(it, currentImagePath!!, 100) }
        selectedPhotoPaths.add(currentImagePath!!)

        showPreviewLayout()
        // The camera stays stopped while the preview shows and is restarted by retakePhoto.
        camera_view.stop()
        temp_img.setImageBitmap(currentBitmap)
        re_camere.text = "重拍"
    }

    private fun retakePhoto() {
        // Clearing the bitmap tells onStart to show the capture layout again.
        currentBitmap = null
        camera_view.start()
        showCaptureLayout()
    }

    private fun showCaptureLayout() {
        temp_img.hide()
        camera_view.show()
        // Drops the previous preview image from the view.
        temp_img.setImageBitmap(null)
        album.show()
        camera.show()
        sure.hide()
        re_camere.hide()
        tv_next.hide()
        flash_light.show()
        index_img.hide()
    }

    private fun returnResult(paths: ArrayList<String>) {
        val intent = Intent()
        // Keeps only the first max paths, so 4 paths with max 3 return the first 3; the activity
        // then finishes with RESULT_OK.
        val resultPaths = if (paths.size > max) {
            ArrayList(paths.subList(0, max))
        } else {
            paths
        }
        intent.putStringArrayListExtra("result_pics", resultPaths)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun saveBitmap(bm: Bitmap, path: String) {
        // Writes the bitmap on ThreadUtils' executor instead of the calling thread, at quality
        // 100.
        ThreadUtils.execute(object : Runnable {
            override fun run() {
                PhotoUtils.saveBitmap(bm, path, 100)
            }
        })
    }

    override fun onClick(v: View?) {
        // Click handlers will be set up below
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window is made full screen before the layout is set.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        rootLayout.removeView(titleBar)
        statusBarView.setBackgroundColor(Color.BLACK)
        setContentView(R.layout.activity_accident_camera)

        index = intent.getIntExtra("index", 0)
        // Clamps the starting index into 0..max-1, so an extra of 5 with max 3 becomes 2.
        index = Math.max(index, 0)
        index = Math.min(index, max - 1)

        initCaptureState() // Initial state setup

        flash_light.onClick {
            if (isLight) {
                ViewCompat.setBackground(
                    flash_light,
                    ContextCompat.getDrawable(this@RegistrationCameraActivity, R.drawable.ic_photograph_flashlight_close)
                )
                camera_view.closeFlash()
                isLight = false
            } else {
                ViewCompat.setBackground(
                    flash_light,
                    ContextCompat.getDrawable(this@RegistrationCameraActivity, R.drawable.ic_photograph_flashlight_open)
                )
                camera_view.openFlash()
                isLight = true
            }
        }

        back.onClick {
            // Back returns any collected photos as a result; with none it just finishes and sets
            // no result.
            if (selectedPhotoPaths.isNotEmpty()) {
                returnResult(selectedPhotoPaths)
            } else {
                finish()
            }
        }

        camera.setOnClickListener {
            // The button stays disabled until the photo callback runs, so only one capture is
            // pending at a time; scaled(0.25f) shrinks the photo before it reaches
            // processCapturedPhoto.
            camera.setEnabled(false)
            camera_view.takePicture().toBitmap(scaled(0.25f)).whenAvailable {
                processCapturedPhoto(it)
                camera.setEnabled(true)
            }
        }
        re_camere.setThrottledClickListener {
            // Removes the shot being discarded so it is not returned.
            selectedPhotoPaths.remove(currentImagePath)
            retakePhoto()
        }
        album.setThrottledClickListener {
            // The picker shows only images and allows one selection.
            val intent = Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .showSingleMediaType(true)
                    .maxSelectable(1)
                    .imageEngine(ImageLoaderEngine())
                    .createIntent()
            // Maps the picker result Intent to its path list and then its first path; errors go to
            // ErrorLogger, and the subscription is tied to the activity and released in onDestroy.
            QQResult.with(this).start(intent).map(IntentToPathsMapper).map(FirstPathSelector).subscribe({
                Log.d("photoPath", it)
                // An empty path is ignored and the layout stays as it was.
                if (AppUtils.isNullOrEmpty(it)) return@subscribe

                re_camere.text = "重新上传"
                currentImagePath = it
                selectedPhotoPaths.add(it)
                currentBitmap = ImageUtil.decodeFile(File(it))
                // temp_img gets the image only when LocationChecks.isValid passes; the preview
                // layout is shown either way.
                if (LocationChecks.isValid(this)) {
                    Glide.with(this).load(File(it)).into(temp_img) // Display from gallery
                }
                showPreviewLayout()
                max
            }, ErrorLogger).addToActivity(this)

        }
        sure.setThrottledClickListener {
            returnResult(selectedPhotoPaths)
        }

        tv_next.setThrottledClickListener {
            // Next keeps the current path, advances index and returns to capture.
            if (!checkPhotoLimit()) return@setThrottledClickListener
            index++
            retakePhoto()
        }
    }

    override fun loadData() {
    }

    override fun refreshData() {
    }

    override fun onDestroy() {
        unSubscribeActivity()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The camera restarts each time the activity becomes visible; the capture layout is
        // restored only when no preview bitmap exists.
        camera_view.start()
        if (currentBitmap == null) { // Only show capture layout if not already in preview
            showCaptureLayout()
        }
    }

    override fun onStop() {
        super.onStop()
        // Reapplies the preview layout when a bitmap is held, then stops the camera.
        if (currentBitmap != null) {
            // If stopping while in preview, keep preview state
            showPreviewLayout()
        }
        camera_view.stop()
    }

    companion object {
        const val KEY_HIDE_GUIDE_IMG = "key_hide_guidimg"
        const val VALUE_HIDE_GUIDE_IMG = "value_hide_guidimg"
    }
}
