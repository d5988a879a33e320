/*
 * Runs a licence-photo recognition flow: camera capture, compression, upload, then a server
 * recognition request whose outcome goes back through LicenseOcrCallback. startCameraScan asks for
 * camera and storage permissions, opens VinCameraActivity and parks a one-shot listener in the
 * shared VinPhotoHelper.photoListener slot, and the capture then triggers uploadAndRecognize. That
 * method compresses and uploads the photo through QiniuUploader, joins the returned domain and pic
 * into a URL and passes it to recognizeLicense, whose LicenseRecognizeCallback judges the reply.
 * Each upload and recognition result handler first checks isActivityFinished and invokes no
 * callback when the context is gone.
 */
package com.ralrevel.toc.module.myCar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.UiThread
import gson.adapter.TypeUtils.isWildcard
import gson.adapter.TypeUtils.removeWildcards
import app.network.ApiClient
import app.net.HttpClient

import com.caltevio.activity.comstoncamera.VinCameraActivity
import com.privetor.data.JsonObjectInfo
import com.privetor.data.vin.UploadPicBean
import com.privetor.util.EventTracker
import com.ralrevel.basic_utils.ImageCompressor
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.data.UploadFile
import com.privetor.application.Car300Application
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo
import com.ralrevel.toc.helper.QiniuUploader
import com.ralrevel.toc.helper.VinPhotoHelper
import com.branerio.permission.GrantedListener
import com.branerio.permission.PermissionRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.jvm.JvmStatic

object LicenseOcrHelper {
    /**
     * A context that is not an Activity counts as finished, so a flow started with such a context
     * never reports a result. isDestroyed is only read on API 17 and above.
     */
    private fun isActivityFinished(context: Context): Boolean {
        if (context !is Activity) return true
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context.isFinishing || context.isDestroyed
        } else {
            context.isFinishing
        }
    }

    /**
     * start fires before compression; results then arrive through onSuccess or onError, and
     * onError always carries the original, uncompressed photo path.
     */
    interface LicenseOcrCallback {
        fun start()
        fun onSuccess(info: DrvingLicenseInfo)
        fun onError(msg: String, filePath: String)
    }


    /**
     * Nothing happens unless all three permissions are granted. The listener clears itself after
     * its first capture, so each scan handles one photo, and a later scan replaces any listener
     * still pending.
     */
    @JvmStatic
    @UiThread
    fun startCameraScan(mContext: Activity, callBack: LicenseOcrCallback) {
        PermissionRequest.with(mContext,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE).request(object : GrantedListener {
            override fun onGranted() {
                mContext.startActivity(Intent(mContext, VinCameraActivity::class.java))
                VinPhotoHelper.photoListener = object : VinPhotoHelper.PhotoListener {
                    override fun onCaptured(file: File, type: String) {
                        uploadAndRecognize(mContext, file, callBack, type)
                        VinPhotoHelper.photoListener = null
                    }
                }
            }
        })
    }

    private class UploadPicTypeToken : TypeToken<UploadPicBean>()

    /**
     * Calls start, then compresses with a size argument of 200; a thrown exception or an empty
     * result path is reported as a network error without uploading.
     */
    @JvmStatic
    fun uploadAndRecognize(context: Context, file: File, callBack: LicenseOcrCallback, type: String) {
        callBack.start()

        val compressed = try {
            ImageCompressor.compressImageToSize(context, file.absolutePath, 200)
        } catch (e: Exception) {
            ""
        }

        if (compressed.isEmpty()) {
            callBack.onError("网络开小差了，请检查网络！", file.absolutePath)
            return
        }

        val uploVinFile = UploadFile(File(compressed), 0)
        QiniuUploader.uploadWithCallback(Car300Application.getInstance(), uploVinFile, object : UploadCallback {
            override fun onSuccess(response: String) {
                if (isActivityFinished(context)) return

                val tokenType = UploadPicTypeToken().type
                // 参数化类型取原始类型，否则去掉通配符
                val rawType: Type = if (tokenType is ParameterizedType && isWildcard(tokenType)) tokenType.rawType else removeWildcards(tokenType)
                val uploResult: UploadPicBean = Gson().fromJson(response, rawType)
                // The URL is domain followed directly by pic with no separator added, e.g. domain
                // "d/" and pic "p.jpg" give "d/p.jpg".
                val pic = uploResult.domain + uploResult.pic
                recognizeLicense(context, pic, file, callBack, type)
            }

            override fun onProgress(progress: Float) {}

            override fun onFailure(e: IOException) {
                if (isActivityFinished(context)) return
                callBack.onError("网络开小差了，请检查网络！", file.absolutePath)
            }
        })
    }

    /**
     * Posts the image URL, the flags default_mile, city and model each set to "1", and the default
     * API params to util/service/license; file is passed on only so that errors can report its
     * path.
     */
    fun recognizeLicense(context: Context, pic: String, file: File, callBack: LicenseOcrCallback, type: String) {
        HttpClient.fromContext(context)
            .param("pic", pic)
            .param("default_mile", "1")
            .param("city", "1")
            .param("model", "1")
            .params(ApiClient.defaultParams())
            .path("util/service/license")
            .post(LicenseRecognizeCallback(context, callBack, file))
    }

    private class LicenseRecognizeCallback(
        private val context: Context,
        private val callBack: LicenseOcrCallback,
        private val file: File
    ) : HttpClient.HttpCallback<JsonObjectInfo<DrvingLicenseInfo>>() {
        override fun onSuccess(info: JsonObjectInfo<DrvingLicenseInfo>?) {
            if (isActivityFinished(context)) return
            // A reply that fails isSuccess reports the server msg, falling back to a generic
            // message when info or msg is null.
            if (!HttpClient.isSuccess(info)) {
                val msg = info?.msg ?: "识别失败，请核对输入"
                callBack.onError(msg, file.absolutePath)
                return
            }
            EventTracker.trackSimpleEvent("OCR-车架号识别成功", "来源", "车架号流识别-SDK")
            val drivingLicenseInfo = info!!.data
            // Only a VIN of exactly 17 characters counts as success; a null VIN or one of any
            // other length, e.g. 16, goes to onError even though the success event above has
            // already been tracked.
            if (drivingLicenseInfo.vin?.length == 17) {
                callBack.onSuccess(drivingLicenseInfo)
            } else {
                callBack.onError("识别失败，请核对输入", file.absolutePath)
            }
        }

        override fun onFailed(msg: String?) {
            if (isActivityFinished(context)) return
            callBack.onError(msg!!, file.absolutePath)
        }
    }
}
