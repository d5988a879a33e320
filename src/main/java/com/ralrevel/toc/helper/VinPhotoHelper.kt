/*
 * Runs the license capture and recognition flow: requestCapture asks for camera and storage
 * permissions, and once they are granted it opens VinCameraActivity and installs a one-shot
 * photoListener. When onCaptured receives a photo, recognizeFile compresses it, uploads it with
 * QiniuUploader, builds the picture address from the upload reply and posts that address to the
 * recognition endpoint. LicenseRecognizeCallback turns the response into either onResult with a
 * NewVinInfo or onError with a message. Because photoListener lives on this singleton, only one
 * capture can be pending at a time, and each new grant replaces the previous listener.
 */
package com.ralrevel.toc.helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.UiThread
import com.caltevio.activity.comstoncamera.VinCameraActivity
import com.privetor.data.BaseModel
import com.privetor.data.Constant
import com.privetor.data.NewVinInfo
import com.privetor.data.vin.UploadPicBean
import com.privetor.util.AppUtils
import com.ralrevel.basic_utils.ImageCompressor
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.data.UploadFile
import com.privetor.application.Car300Application
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.branerio.permission.GrantedListener
import com.branerio.permission.PermissionRequest
import com.github.salomonbrys.kotson.typeToken
import com.google.gson.Gson
import com.google.gson.JsonObject
import app.net.HttpClient
import java.io.File
import java.io.IOException

object VinPhotoHelper {

    /**
     * Shared app-wide state: it is set in onGranted and cleared after its first onCaptured call,
     * so a photo that arrives with no pending request finds null.
     */
    var photoListener: PhotoListener? = null

    interface RecognizeCallback {
        fun start()
        fun onResult(info: NewVinInfo)
        fun onError(error: String)
    }

    interface PhotoListener {
        fun onCaptured(file: File, type: String)
    }

    // 压缩图片后上传，上传成功再请求识别
    @JvmStatic
    private fun recognizeFile(context: Context, file: File, callback: RecognizeCallback, type: String, businessType: String) {
        // start() is reported before any work begins, including compression.
        callback.start()
        var localPath: String?
        try {
            // Any exception from compression becomes an empty path, so a compression failure is
            // reported with the same message as a failed upload.
            localPath = ImageCompressor.compressImageToSize(context, file.absolutePath, 200)
        } catch (e: Exception) {
            localPath = ""
        }
        if (localPath.isNullOrEmpty()) {
            callback.onError("网络开小差了，请检查网络！")
            return
        }
        val compressedFile = File(localPath)
        val uploadFile = UploadFile(compressedFile, 0)
        QiniuUploader.uploadWithCallback(Car300Application.instance, uploadFile, object : UploadCallback {
            override fun onSuccess(json: String) {
                // This callback arrives after an asynchronous upload. If the screen behind context
                // is gone, the result is dropped without notifying callback.
                if (VinOcrHelper.isActivityGone(context)) {
                    return
                }
                val result: UploadPicBean = Gson().fromJson(json, typeToken<UploadPicBean>())
                // The picture address is a plain concatenation of domain and pic, with no
                // separator added.
                val pic = result.domain + result.pic
                uploadLicense(context, pic, compressedFile, callback, type, businessType)
            }

            override fun onProgress(progress: Float) {
            }

            override fun onFailure(e: IOException) {
                if (VinOcrHelper.isActivityGone(context)) {
                    return
                }
                callback.onError("网络开小差了，请检查网络！")
            }
        })
    }

    /**
     * Sends the uploaded address, not the file, to the recognition endpoint. The file is only
     * carried through so it can be attached to the result.
     */
    private fun uploadLicense(context: Context, pic: String, file: File, callback: RecognizeCallback, type: String, businessType: String) {
        HttpClient.fromContext(context)
                .param("pic", pic)
                .param("app_type", Constant.APP_TYPE)
                .param("business_type", businessType)
                .param("mch_type", "che300_c2c")
                .param("version", AppUtils.getVersionNameSafe(context))
                .param("device_id", AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, context))
                .param("user_id", CurrentUser.userId)
                .url("util/ai/license_car")
                .execute(LicenseRecognizeCallback(callback, context, file))
    }

    class LicenseRecognizeCallback(private val callback: RecognizeCallback, private val context: Context, private val file: File) : HttpClient.HttpCallback<JsonObject>() {
        override fun onSuccess(jsonObject: JsonObject?) {
            // A null body is treated as a recognition failure and reported with the fixed
            // re-upload message.
            if (jsonObject == null) {
                callback.onError("行驶证识别失败，请重新上传")
                return
            }
            val baseModel = BaseModel(jsonObject.toString())
            if (VinOcrHelper.isActivityGone(context)) {
                return
            }
            if (baseModel.status) {
                val data = baseModel.data
                val info: NewVinInfo = Gson().fromJson(data, typeToken<NewVinInfo>())
                info.file = file
                // A successful status is not enough: both vin and plate_num must be non-empty, or
                // the user is asked to upload again.
                if (info.vin.isNotEmpty() && info.plate_num.isNotEmpty()) {
                    callback.onResult(info)
                } else {
                    callback.onError("行驶证识别失败，请重新上传")
                }
            } else {
                var msg = baseModel.msg
                // The server's generic failure text is replaced by the fixed re-upload message,
                // and any other server message is passed through unchanged.
                if ("识别失败" == msg) {
                    msg = "行驶证识别失败，请重新上传"
                    baseModel.msg = msg
                }
                callback.onError(msg)
            }
        }

        override fun onFailed(msg: String?) {
            if (VinOcrHelper.isActivityGone(context)) {
                return
            }
            callback.onError("行驶证识别失败，请重新上传")
        }
    }

    @UiThread
    fun requestCapture(context: Activity, callBack: RecognizeCallback, bussinessType: String) {
        PermissionRequest.with(context, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(CameraPermissionCallback(context, callBack, bussinessType))
    }

    class CameraPermissionCallback : GrantedListener {

        private val activity: Activity

        private val callback: RecognizeCallback
        private val businessType: String

        constructor(activity: Activity, callback: RecognizeCallback, businessType: String) {
            this.activity = activity
            this.callback = callback
            this.businessType = businessType
        }

        /**
         * Each grant opens a new camera screen and overwrites any listener still waiting from an
         * earlier request.
         */
        override fun onGranted() {
            val intent = Intent(activity, VinCameraActivity::class.java)
            activity.startActivity(intent)
            photoListener = object : PhotoListener {
                override fun onCaptured(file: File, type: String) {
                    recognizeFile(activity, file, callback, type, businessType)
                    // The listener is cleared after recognizeFile starts the upload, and
                    // recognition keeps reporting through the callback this listener captured.
                    photoListener = null
                }
            }
        }
    }
}
