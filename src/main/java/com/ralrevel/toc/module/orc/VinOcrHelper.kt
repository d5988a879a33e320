/*
 * Recognizes a vehicle VIN from a picture and reports the outcome through ScanCallback.
 * requestPermissionsAndScan asks for camera and storage permissions, opens VinScanActivity, and
 * then takes one of three routes depending on which extra comes back. It can use the scanner's own
 * result directly. It can run the bundled RecogService OCR on a scan path. Or it can compress a
 * camera photo, upload it with QiniuUploader and send the returned URL to the util/ai/license_car
 * endpoint. The OCR and upload routes call start() first, and the callback is a
 * ScanCallbackWrapper that drops results once the activity is finishing or destroyed.
 */
package com.ralrevel.toc.module.orc

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import androidx.annotation.UiThread
import app.extensions.add as addToActivity

import app.extensions.isNotEmptyText

import app.net.HttpClient

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.privetor.data.BaseModel
import com.privetor.data.Constant
import com.privetor.data.DataLoader
import com.privetor.data.NewVinInfo
import com.privetor.data.VinInfo
import com.privetor.data.vin.UploadPicBean
import com.privetor.util.AppUtils
import com.privetor.util.EventTracker
import com.privetor.util.ThreadUtils
import com.privetor.util.ToastUtils
import com.ralrevel.basic_utils.FileUtil
import com.ralrevel.basic_utils.ImageCompressor
import com.ralrevel.basic_utils.IoUtils
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.data.UploadFile
import com.privetor.application.Car300Application
import com.ralrevel.toc.helper.QiniuUploader
import com.ralrevel.toc.helper.VinLicenseHelper
import com.ralrevel.toc.module.orc.model.OcrConfig
import com.ralrevel.toc.module.orc.core.VinResult
import com.ralrevel.toc.module.scan.VinScanActivity
import com.branerio.permission.GrantedListener
import com.branerio.permission.PermissionRequest
import com.branerio.result.QQResult
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.kernal.smartvisionocr.RecogService
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.max

object VinOcrHelper {

    /**
     * Binds RecogService, and once connected compresses the image and runs recognition on a
     * ThreadUtils worker, posting results back with runOnUiThread.
     */
    private fun bindRecogService(
        context: Activity,
        callback: ScanCallback,
        path: String,
        business: String?,
    ) {
        callback.start()
        val resultLength = IntArray(2)
        val conn = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                val binder = service as RecogService.MyBinder
                // A nonzero SDK init result fails before any compression, so the error carries the
                // original path.
                if (binder.initSmartVisionOcrSDK == 0) {
                    ThreadUtils.execute {
                        // Stays empty if compression throws, since the exception is swallowed.
                        var compressPath = ""
                        try {
                            compressPath = ImageCompressor.compressImageToSize(context, path, 200)
                        } catch (ignored: Exception) {
                        }
                        // The SDK calls run in a fixed order: add templates, select the template,
                        // load the image, recognize, then read the result.
                        binder.AddTemplateFile()
                        binder.SetCurrentTemplate("SV_ID_VIN_MOBILE")
                        binder.LoadImageFile(compressPath, 0)
                        binder.Recognize(OcrConfig.DEV_CODE, "SV_ID_VIN_MOBILE")
                        val vin = binder.GetResults(resultLength)
                        // A null or empty result is a failure; the url argument is empty because
                        // nothing was uploaded on this route.
                        if (vin != null && vin != "") {
                            val vinInfo = VinInfo()
                            vinInfo.vin = vin
                            vinInfo.file = File(compressPath)
                            // On this route the compressed local path is passed both as the
                            // picture argument and as the local-path argument.
                            VinLicenseHelper.uploadVinPic(context, business, vinInfo.getVin(), compressPath, compressPath)
                            context.runOnUiThread { callback.onVinRecognized(vinInfo) }
                        } else context.runOnUiThread { callback.onRecognizeError("识别失败，请核对输入", compressPath, "") }
                    }
                } else callback.onRecognizeError("识别失败，请核对输入", path, "")
                context.unbindService(this)
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        // BIND_AUTO_CREATE creates the service if needed; all work happens in onServiceConnected.
        context.bindService(Intent(context, RecogService::class.java), conn, Context.BIND_AUTO_CREATE)
    }

    @UiThread
    @JvmOverloads
    @JvmStatic
    fun requestPermissionsAndScan(
        mContext: Activity,
        business_type: String?,
        scanType: String,
        userCallBack: ScanCallback,
        openCamera: Boolean = false,
    ) {
        // Wrapping means results arriving after the activity is gone are dropped, and successes
        // can show the recognized toast.
        val callback = ScanCallbackWrapper(mContext, userCallBack, business_type)
        PermissionRequest.with(
            mContext,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        ).request(object : GrantedListener {

            override fun onGranted() {
                // A null business type is sent to the scanner as an empty string; the extra key
                // "bussiness_type" is spelled as the scanner reads it.
                val disposable = QQResult.with(mContext).startWithPairs(
                    Intent(mContext, VinScanActivity::class.java),
                    "type" to scanType, "bussiness_type" to (business_type ?: ""), "openCamera" to openCamera
                )
                    .subscribe({ it ->
                        val data = it.getSerializableExtra("vin_scan_result") as VinResult?
                        if (data != null) {
                            val vin = data.result
                            val vinPic = it.getStringExtra("vin_pic")
                            val vinInfo = VinInfo()
                            // A blank recognized VIN leaves vinInfo.vin unset rather than
                            // assigning an empty value.
                            if (vin.isNotEmptyText()) vinInfo.vin = vin
                            val picPath = data.picPaths
                            if (picPath != null && picPath.isNotEmpty()) {
                                // Only business type "25" gets the first picture attached; other
                                // types get a VinInfo without a file.
                                if (business_type == "25") vinInfo.file = File(picPath.first())
                            }
                            // This route reports directly without calling start().
                            callback.onVinRecognized(vinInfo)
                            return@subscribe
                        } else {
                            val path = it.getStringExtra("vin_scan_path")
                            if (path != null && !path.isEmpty()) {
                                bindRecogService(mContext, callback, path, business_type)
                                return@subscribe
                            } else {
                                val cameraPath = it.getStringExtra("vin_camera_path")
                                if (cameraPath != null && !cameraPath.isEmpty()) {
                                    val type = it.getStringExtra("type")
                                    recognizeFile(mContext, File(cameraPath), callback, type, business_type)
                                }
                            }
                        }
                    }) { throwable -> throwable.printStackTrace() }
                disposable.addToActivity(mContext)
            }
        })
    }

    /**
     * Compresses the photo, uploads it, then asks the server to recognize the uploaded URL via
     * uploadLicenseImage.
     */
    @JvmStatic
    fun recognizeFile(
        context: Context,
        file: File,
        callBack: ScanCallback,
        type: String,
        business_type: String?,
    ) {
        callBack.start()
        var compressPath = ""
        try {
            compressPath = ImageCompressor.compressImageToSize(context, file.absolutePath, 200)
        } catch (ignored: Exception) {
        }
        // Compression failure, whether it threw or returned empty, is reported with the original
        // file path and an empty url.
        if (compressPath.isEmpty()) {
            callBack.onRecognizeError("网络开小差了，请检查网络！", file.absolutePath, "")
            return
        }
        val licenseFile = File(compressPath)
        // The upload runs with the application context, so it continues even if the activity
        // closes; each result is checked with isActivityGone before being used.
        QiniuUploader.uploadWithCallback(Car300Application.getInstance(), UploadFile(licenseFile, 0), object : UploadCallback {
            override fun onProgress(v: Float) {}
            override fun onSuccess(json: String) {
                // Because isActivityGone treats any non-Activity context as gone, callers passing
                // such a context only ever see start().
                if (isActivityGone(context)) return
                val uploadPicBean = Gson().fromJson<UploadPicBean>(json, object : TypeToken<UploadPicBean?>() {}.type)
                // The URL is plain concatenation: domain "d/" and pic "p.jpg" give "d/p.jpg", so
                // any separator must already be in the domain.
                val url = uploadPicBean.domain + uploadPicBean.pic
                uploadLicenseImage(context, url, licenseFile, callBack, type, business_type)
            }

            override fun onFailure(e: IOException) {
                if (isActivityGone(context)) return
                callBack.onRecognizeError("网络开小差了，请检查网络！", file.absolutePath, "")
            }
        })
    }

    /**
     * Sends the uploaded picture URL along with app type, version, channel and stored user id. It
     * turns the response into onVinRecognized or onRecognizeError, using the compressed local file
     * as localPath.
     */
    private fun uploadLicenseImage(
        context: Context,
        url: String,
        file: File,
        callBack: ScanCallback,
        type: String,
        business_type: String?,
    ) {
        HttpClient.fromContext(context)
            .param("pic", url)
            .param("app_type", Constant.APP_TYPE)
            .param("mch_type", "che300_c2c")
            .param("business_type", business_type)
            .param("version", AppUtils.getVersionNameSafe(context))
            .param("device_id", AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, context))
            .param("user_id", DataLoader.getInstance(context).load(context, "userid", ""))
            .path("util/ai/license_car")
            .execute(object : HttpClient.HttpCallback<JsonObject?>() {
                override fun onSuccess(jsonObject: JsonObject?) {
                    // An empty response body is reported before the activity check below.
                    if (jsonObject == null) {
                        callBack.onRecognizeError("识别失败，请核对输入", file.absolutePath, url)
                        return
                    }
                    val model = BaseModel(jsonObject.toString())
                    if (isActivityGone(context)) return
                    if (model.status) {
                        EventTracker.trackSimpleEvent("OCR-车架号识别成功", "来源", "车架号流识别-SDK")
                        // The data payload is parsed as NewVinInfo and cast, so callers receive a
                        // NewVinInfo instance.
                        val vinInfo = Gson().fromJson<VinInfo>(model.data, object : TypeToken<NewVinInfo?>() {}.type) as NewVinInfo
                        vinInfo.file = file
                        // Only a VIN of exactly 17 characters is accepted; for example, a
                        // 16-character result goes to onRecognizeError with both paths.
                        if (vinInfo.getVin() != null && vinInfo.getVin().length == 17) {
                            // Successful server recognitions pass both the uploaded URL and the
                            // local path to VinLicenseHelper.
                            VinLicenseHelper.uploadVinPic(context, business_type, vinInfo.getVin(), url, file.absolutePath)
                            callBack.onVinRecognized(vinInfo)
                        } else {
                            callBack.onRecognizeError("识别失败，请核对输入", file.absolutePath, url)
                        }
                    } else {
                        // A bare "识别失败" server message is replaced with the fuller prompt; other
                        // server messages pass through unchanged.
                        if ("识别失败" == model.msg) model.msg = "识别失败，请核对输入"
                        callBack.onRecognizeError(model.msg, file.absolutePath, url)
                    }
                }

                // Transport failures use the same generic message, keeping the uploaded url so
                // callers can still refer to it.
                override fun onFailed(errorMessage: String?) {
                    if (isActivityGone(context)) return
                    callBack.onRecognizeError("识别失败，请核对输入", file.absolutePath, url)
                }
            })
    }

    // Rotates the image by its EXIF orientation, downsamples it and saves it as a JPEG copy
    private fun compressImage(sourcePath: String, maxDiameter: Int): String {
        try {
            val stream = FileInputStream(sourcePath)
            val orientation = DefaultImageHeaderParser().getOrientation(stream, LruArrayPool())
            IoUtils.closeQuietly(stream)
            if (orientation == -1) return sourcePath
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(sourcePath, options)
            options.inSampleSize = max(
                1, max(options.outWidth, options.outHeight) / maxDiameter
            )
            options.inJustDecodeBounds = false
            val bitmap = BitmapFactory.decodeFile(sourcePath, options)
            val result = TransformationUtils.rotateImageExif(BitmapPoolAdapter(), bitmap, orientation)
            if (bitmap != result) bitmap.recycle()
            val file = File(FileUtil.getDir("vin_ocr"), System.currentTimeMillis().toString() + ".jpg")
            val outputStream = FileOutputStream(file)
            result.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
            result.recycle()
            IoUtils.closeQuietly(outputStream)
            return file.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
            return sourcePath
        }
    }

    /**
     * Text of the centered toast shown after a successful recognition.
     */
    const val RECOGNIZED_TIP = "已识别，请仔细核对识别信息"

    @JvmStatic
    fun showRecognizedToast(context: Context) {
        ToastUtils.showToastWithDuration(context, RECOGNIZED_TIP, Gravity.CENTER)
    }

    /**
     * context 不是 Activity，或 Activity 正在结束/已销毁时返回 true
     */
    fun isActivityGone(context: Context?): Boolean {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone.
        return if (context !is Activity) true else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) context.isFinishing || context.isDestroyed
        else context.isFinishing
    }

    /**
     * Contract shared by all routes: start() signals work has begun, and url is empty whenever
     * nothing was uploaded.
     */
    interface ScanCallback {
        fun onVinRecognized(vinInfo: VinInfo)
        fun onRecognizeError(errorMessage: String, localPath: String, url: String)
        fun start()
    }

    // Forwards results to the wrapped callback only while the activity is still alive
    class ScanCallbackWrapper(val context: Activity, val call: ScanCallback, val scanType: String?) : ScanCallback {

        /**
         * activityGone ===> won't report to callback
         */
        private val isActivityAlive: Boolean
            get() = !isActivityGone(context)

        /**
         * start() is forwarded without the alive check.
         */
        override fun start() {
            call.start()
        }

        override fun onVinRecognized(vinInfo: VinInfo) {
            if (isActivityAlive) {
                call.onVinRecognized(vinInfo)
                // The toast follows delivery of the result and is skipped for scan type "7".
                if (scanType != "7") showRecognizedToast(context)
            }
        }

        override fun onRecognizeError(errorMessage: String, localPath: String, url: String) {
            // Errors are forwarded unchanged, with no toast.
            if (isActivityAlive) call.onRecognizeError(errorMessage, localPath, url)
        }

    }
}
