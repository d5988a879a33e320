/*
 * Shows a live camera preview with a guide overlay and lets the user either take a photo or pick
 * one image from the gallery, then hands the chosen file path back to the hosting activity.
 * onFirstViewCreated sets up the preview and binds every click handler. A capture is scaled to a
 * quarter, rotated upright, shown and written to a PNG in the background, while a gallery pick is
 * just displayed from its own path. The shared cameraMode flag tells onStart and onStop whether to
 * restore the live preview or keep the result on screen. Confirming returns the path and source
 * type with RESULT_OK and finishes the activity.
 */
package com.ralrevel.toc.module.scan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.privetor.activity.R
import com.privetor.activity.comstoncamera.PhotoUtils
import com.privetor.fragment.BaseFragment
import com.privetor.imgloader.ImageLoaderProvider
import com.privetor.util.FileUtil
import com.privetor.util.ThreadUtils
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.toc.helper.ImageLoaderEngine
import com.branerio.result.QQResult
import app.extensions.add as addToFragment

import app.extensions.hide

import app.extensions.show

import app.extensions.unSubscribe as unSubscribeFragment

import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.transformer.scaled
import kotlinx.android.synthetic.main.layout_vin_camera_fragment.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.concurrent.Callable

class VinCameraFragment : BaseFragment() {

    private var photoPath: String? = null
    private var cameraMode: Boolean = true //true: 相机模式 false: 拍照 图库 模式
    private var sourceType = "1"//照过照片为1，图库为2
    /**
     * Toggled only by ivFlash and read when the shutter is pressed, so the flash is lit just for
     * that capture and closed again once the bitmap arrives.
     */
    private var flashOn = false


    /**
     * Switches to the result layout: the preview, guide and capture/album buttons are hidden, and
     * the still image, retake and confirm controls are shown.
     */
    private fun resetViewState() {
        camera_view.hide()
        temp_img.show()
        tvReCamera.show()
        indexImg.hide()

        tvSure.show()
        ivCamera.hide()
        ivAlbum.hide()
    }

    private fun showLicenseGuideAndPreview() {
        indexImg.show()
        indexImg.setImageResource(R.drawable.pic_driving_license)
        showCameraPreview()
    }

    private fun showTakenPhoto(photo: BitmapPhoto?) {
        if (photo == null) return
        sourceType = "1"
        val matrix = Matrix()
        // Rotating by the negative of rotationDegrees undoes the sensor rotation, e.g. 90 gives a
        // -90 degree turn so the photo appears upright.
        matrix.setRotate(-photo.rotationDegrees.toFloat())
        val result = Bitmap.createBitmap(photo.bitmap, 0, 0, photo.bitmap.width, photo.bitmap.height, matrix, false)
        resetViewState()
        // The camera is stopped because only the still image is visible from here on.
        camera_view.stop()
        temp_img.scaleType = ImageView.ScaleType.CENTER_INSIDE
        temp_img.setImageBitmap(result)
        savePhotoToFile(result)
        cameraMode = false
    }

    /**
     * Reverses resetViewState and makes the shutter clickable again, since it is disabled as soon
     * as a capture is requested.
     */
    private fun showCameraPreview() {
        temp_img.hide()
        temp_img.setImageBitmap(null)
        tvReCamera.hide()
        indexImg.show()
        ivCamera.show()
        camera_view.show()
        tvSure.hide()
        ivAlbum.show()
        ivCamera.isClickable = true
    }

    private fun savePhotoToFile(bitmap: Bitmap) {
        // The name comes from the current time in milliseconds, so 12345 yields "12345came.png"
        // and each capture gets its own file.
        val file = FileUtil.getFile(System.currentTimeMillis().toString() + "came" + ".png")
        val path = file.absolutePath
        photoPath = path
        // photoPath is set here, before the background task writes the bitmap at quality 50; the
        // returned result is not awaited.
        ThreadUtils.submitForResult(SavePhotoTask(bitmap, path))
    }

    private class SavePhotoTask(private val bitmap: Bitmap, private val path: String) : Callable<Void> {

        /**
         * Returns null because the declared result type is Void.
         */
        override fun call(): Void? {
            PhotoUtils.saveBitmap(bitmap, path, 50)
            return null
        }

    }


    private fun bindClickActions() {
        ivCamera.onClick {
            if (flashOn) camera_view.openFlash()
            camera_view.takePicture()
                    .toBitmap(scaled(0.25f))
                    .whenAvailable {
                        camera_view.closeFlash()
                        showTakenPhoto(it)
                    }
            // Disabling the shutter right after the request keeps repeated taps from starting more
            // captures until retake restores the preview.
            ivCamera.isClickable = false
        }
        tvReCamera.onClick {
            // Setting cameraMode back to true lets onStart bring back the live preview after the
            // app returns to the foreground.
            cameraMode = true
            camera_view.start()
            showCameraPreview()
        }
        tvSure.onClick {
            val i = Intent()
            i.putExtra("vin_camera_path", photoPath)
            i.putExtra("type", sourceType)
            // If the fragment is no longer attached, activity is null and nothing is returned or
            // finished.
            activity?.setResult(Activity.RESULT_OK, i)
            activity?.finish()
        }
        ivAlbum.onClick {

            // Opens a picker limited to one image and keeps only the first returned path; an empty
            // list would throw inside map and reach the error handler, which only prints.
            QQResult.with(requireContext()).start(Matisse.from(activity)
                    .choose(MimeType.ofImage())
                    .theme(R.style.EditUserInfoStyle)
                    .showSingleMediaType(true)
                    .maxSelectable(1)
                    .thumbnailScale(0.85f)
                    .imageEngine(ImageLoaderEngine())//加载
                    .createIntent()
            )
                    .map(Matisse::obtainPathResult)
                    .map { paths -> paths[0] }
                    .subscribe({
                        sourceType = "2"
                        photoPath = it
                        resetViewState()
                        camera_view.stop()
                        temp_img.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        ImageLoaderProvider.drawableBuilder(context).load(it).into(temp_img)
                        cameraMode = false
                    }, Throwable::printStackTrace).addToFragment(this@VinCameraFragment)
        }
        ivFlash.onClick {
            if (flashOn) {
                // The icon is swapped so that it always shows the flash state used on the next
                // capture.
                ivFlash.setImageDrawable(resources.getDrawable(R.drawable.ic_photograph_flashlight_close))
                flashOn = false
            } else {
                ivFlash.setImageDrawable(resources.getDrawable(R.drawable.ic_photograph_flashlight_open))
                flashOn = true
            }
        }
    }

    override fun onFirstViewCreated() {
        showLicenseGuideAndPreview()
        bindClickActions()
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater!!.inflate(R.layout.layout_vin_camera_fragment, container, false)

    override fun onDestroy() {
        unSubscribeFragment()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The camera is started even when a result is on screen; in that case its view stays
        // hidden.
        camera_view.start()
        if (cameraMode) showCameraPreview()
    }

    override fun onStop() {
        super.onStop()
        // When a photo or gallery image is showing, the result layout is applied again; the guide
        // image is hidden in every case.
        if (!cameraMode)resetViewState()
        camera_view.stop()
        indexImg.hide()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
