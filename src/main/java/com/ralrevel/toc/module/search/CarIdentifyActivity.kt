/*
 * Runs a full-screen camera screen that takes or picks one photo, uploads it for car recognition
 * and hands the parsed result back to the caller. A shutter tap takes a quarter-size picture, and
 * showRotatedPhoto turns it upright. An album pick is decoded from its file path instead. Either
 * way the image is stored in photo and then showPhotoPreview is called, which also starts
 * requestCarIdentify. Success returns RESULT_OK with the result and closes the screen, while
 * failure goes back to the live camera. The visibility of flash_light tells which mode is showing,
 * and finish relies on it.
 */
package com.ralrevel.toc.module.search

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.extensions.add as addToActivity

import app.extensions.getStringExtraOf

import app.extensions.hide

import app.extensions.isNotEmptyText

import app.extensions.show

import app.extensions.unSubscribe as unSubscribeActivity

import app.extensions.unSubscribeActivity

import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.BottomActivity
import com.privetor.activity.R
import com.privetor.activity.comstoncamera.PhotoUtils
import com.caltevio.component.NetHintView
import com.privetor.data.JsonObjectInfo
import com.privetor.data.search.CarIdentifyBean
import com.privetor.util.AppUtils
import com.privetor.util.ImageUtil
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.toc.component.camera.CameraLayout
import com.ralrevel.toc.helper.ImageLoaderEngine
import com.branerio.result.QQResult
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.transformer.scaled
import org.jetbrains.anko.sdk27.coroutines.onClick
import rx.functions.Action1
import java.io.File

class CarIdentifyActivity : BottomActivity() {

    /**
     * Image last taken or picked. requestCarIdentify uploads it, and onStart goes back to the
     * camera layout only while it is null.
     */
    private var photo: Bitmap? = null
    /**
     * Records only the user's choice. The real flash is opened at the shutter tap and closed once
     * the picture arrives.
     */
    private var flashOn = false
    override fun refreshData() {}

    override fun loadData() {}

    override fun onClick(v: View?) {}

    /**
     * Sends photo to car/carclassify together with the app parameters and shows a loading hint.
     * Success puts the data in the caiIdentify extra with RESULT_OK and closes the screen. A
     * failed status or a failed call shows a toast, restarts the camera and returns to live
     * preview so the user can try again.
     */
    private fun requestCarIdentify() {
        findViewById<NetHintView>(R.id.netView).showLoading("正在识别中，请稍候")
        HttpClient.fromContext(this).path("car/carclassify")
                .addParam("car_image", PhotoUtils.bitmapToBase64(photo, 5))
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .request(object : HttpClient.HttpCallback<JsonObjectInfo<CarIdentifyBean?>?>() {
                    public override fun onSuccess(info: JsonObjectInfo<CarIdentifyBean?>?) {
                        hide(findViewById<NetHintView>(R.id.netView))
                        if (HttpClient.isSuccess(info)) {
                            val carIdentify = info!!.data
                            val intent = Intent()
                            intent.putExtra("caiIdentify", carIdentify)
                            setResult(Activity.RESULT_OK, intent)
                            // Set before finish so that finish keeps its exit animation and does
                            // not cancel requests.
                            recognized = true
                            finish()
                        } else {
                            showToastText("识别失败，请重试")
                            findViewById<CameraLayout>(R.id.camera_view).startCamera()
                            showCameraPreview()
                        }
                    }

                    override fun onFailed(s: String?) {
                        super.onFailed(s)
                        hide(findViewById<NetHintView>(R.id.netView))
                        showToastText("识别失败，请重试")
                        findViewById<CameraLayout>(R.id.camera_view).startCamera()
                        showCameraPreview()
                    }
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        rootLayout.removeView(titleBar)
        statusBarView.setBackgroundColor(Color.BLACK)

        setContentView(R.layout.activity_car_identify_camera)
        initCameraState()
        findViewById<View>(R.id.flash_light).onClick {
            if (flashOn) {
                ViewCompat.setBackground(findViewById(R.id.flash_light), ContextCompat.getDrawable(this@CarIdentifyActivity, R.drawable.ic_photograph_flashlight_close))
                flashOn = false
            } else {
                ViewCompat.setBackground(findViewById(R.id.flash_light), ContextCompat.getDrawable(this@CarIdentifyActivity, R.drawable.ic_photograph_flashlight_open))
                flashOn = true
            }
        }
        // The heading comes from the launching Intent, and an empty value keeps the layout's own
        // text.
        val title = getStringExtraOf(this, "title", "")
        if (isNotEmptyText(title))
            findViewById<TextView>(R.id.tv_title).setText(title)
        //back click
        findViewById<RelativeLayout>(R.id.back).onClick {
            finish()
        }
        findViewById<View>(R.id.camera).onClick {
            if (flashOn) {
                findViewById<CameraLayout>(R.id.camera_view).openFlash()
            }
            // scaled(0.25f) shrinks each side to a quarter, so 4000×3000 becomes 1000×750. The
            // flash closes when the picture is ready.
            findViewById<CameraLayout>(R.id.camera_view).takePicture().toBitmap(scaled(0.25f)).whenAvailable({
                findViewById<CameraLayout>(R.id.camera_view).closeFlash()
                showRotatedPhoto(it)
            })
            // The shutter stays disabled until showCameraPreview turns it back on, so a second tap
            // cannot start another capture meanwhile.
            findViewById<View>(R.id.camera).isClickable = false
        }

        //相册选照片
        findViewById<View>(R.id.album).onClick {
            val intent = Matisse.from(this@CarIdentifyActivity)
                    .choose(MimeType.ofAll())//照片视频全部显示MimeType.ofAll()
                    .countable(true)//true:选中后显示数字;false:选中后显示对号
                    .maxSelectable(1)//最大选择数量为1
                    .imageEngine(ImageLoaderEngine())
                    .createIntent()
            // Opens the picker for one item and maps the result Intent to its first path. An empty
            // path leaves the screen unchanged.
            QQResult.with(this@CarIdentifyActivity)
                    .start(intent)
                    .map(PathsFromIntent())
                    .map(FirstPath())
                    .subscribe(Action1 {
                        Log.d("photoPath", it)
                        if (AppUtils.isNullOrEmpty(it))
                            return@Action1
                        Handler().postDelayed({
                            findViewById<ImageView>(R.id.temp_img).scaleType = ImageView.ScaleType.CENTER_INSIDE
                            photo = ImageUtil.decodeFile(File(it))
                            findViewById<ImageView>(R.id.temp_img).setImageBitmap(photo)
                            showPhotoPreview()
                        }, 100)

                    }, ErrorPrinter()).addToActivity(this@CarIdentifyActivity)
        }
    }

    private var recognized = false

    private fun initCameraState() {
        showCameraPreview()
    }

    @SuppressLint("CheckResult")
    private fun showRotatedPhoto(it: BitmapPhoto?) {
        if (it == null)
            return

        val matrix = Matrix()
        // Negating rotationDegrees turns the bitmap back, so a reported 90 becomes a -90 degree
        // rotation. photo is assigned before showPhotoPreview because that call uploads it.
        matrix.setRotate((-it.rotationDegrees).toFloat())
        photo = Bitmap.createBitmap(it.bitmap, 0, 0, it.bitmap.width, it.bitmap.height, matrix, false)
        showPhotoPreview()
        findViewById<CameraLayout>(R.id.camera_view).stopCamera()
        findViewById<ImageView>(R.id.temp_img).scaleType = ImageView.ScaleType.CENTER_INSIDE
        findViewById<ImageView>(R.id.temp_img).setImageBitmap(photo)
    }

    /**
     * Switches to live camera mode, which clears the previous image and enables the shutter again.
     */
    private fun showCameraPreview() {
        hide(findViewById<ImageView>(R.id.temp_img))
        show(findViewById<CameraLayout>(R.id.camera_view))
        findViewById<ImageView>(R.id.temp_img).setImageBitmap(null)
        show(findViewById<View>(R.id.flash_light))
        show(findViewById<RelativeLayout>(R.id.rl_camera))
        show(findViewById<View>(R.id.album))
        findViewById<View>(R.id.camera).isClickable = true

    }

    /**
     * Each switch into photo mode starts a recognition request, so photo must be set before this
     * is called.
     */
    private fun showPhotoPreview() {
        requestCarIdentify()
        hide(findViewById<CameraLayout>(R.id.camera_view))
        show(findViewById<ImageView>(R.id.temp_img))
        hide(findViewById<RelativeLayout>(R.id.rl_camera))
        hide(findViewById<View>(R.id.album))
        hide(findViewById<View>(R.id.flash_light))
    }

    override fun finish() {
        // flash_light shows only in camera mode, so this branch covers leaving from the live
        // camera or after success. In photo mode without a result a request may be running, so its
        // hint is hidden and requests owned by this screen are cancelled.
        if (findViewById<View>(R.id.flash_light).visibility == View.VISIBLE || recognized) {
            overridePendingTransition(R.anim.alpha_out, R.anim.alpha_in)
        } else {
            hide(findViewById<NetHintView>(R.id.netView))
            HttpClient.cancelByOwner(this)
        }
        super.finish()
    }

    override fun onDestroy() {
        unSubscribeActivity(this)
        super.onDestroy()
    }

    /**
     * The camera restarts on every start, but the camera layout is reset only when no photo is
     * held, so a photo waiting for recognition stays on screen.
     */
    override fun onStart() {
        super.onStart()
        findViewById<CameraLayout>(R.id.camera_view).startCamera()
        if (this.photo == null) {
            showCameraPreview()
        }
    }

    override fun onStop() {
        super.onStop()
        findViewById<CameraLayout>(R.id.camera_view).stopCamera()
    }

}
