/*
 * Runs a capture, upload and recognise flow. identifyCarLoan opens the VIN camera, and the saved
 * photo is shrunk and saved again as a JPEG. The JPEG is uploaded through QiniuUploader, and the
 * resulting picture URL is posted to the api/ai/id endpoint. Three private callback classes chain
 * these steps, each passing along the same LoadingDialog and success and error lambdas. Every
 * shown result or failure callback dismisses the dialog; errorCallback gets null if capture failed
 * and the original photo file otherwise.
 */
package com.ralrevel.toc.helper

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.WorkerThread
import app.extensions.fromJson
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.component.LoadingDialog
import com.privetor.data.DataLoader
import com.privetor.data.JsonArrayInfo
import com.privetor.data.carloan.CarLoanIdenifyInfo
import com.privetor.data.carloan.IdentifyPostInfo
import com.privetor.data.vin.UploadPicBean
import com.privetor.util.ImageUtil
import com.privetor.util.JsonUtil
import com.privetor.util.VinCameraLauncher
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.data.UploadFile
import com.privetor.application.Car300Application
import java.io.File
import java.io.IOException

object IdentifyHelper {

    /**
     * The compressed copy is what gets uploaded, while the original file is what later error
     * callbacks hand back.
     */
    private fun doUploadFile(activity: Activity, loadingDialog: LoadingDialog, file: File, successCallback: (CarLoanIdenifyInfo) -> Unit, errorCallback: (File?) -> Unit) {
        val compressFile = compressImage(activity, file)
        QiniuUploader.uploadWithCallback(Car300Application.getInstance(), UploadFile(compressFile),
                IdentifyUploadCallback(activity, loadingDialog, file, successCallback, errorCallback)
        )
    }

    @WorkerThread
    private fun compressImage(activity: Activity, file: File): File {
        val options = BitmapFactory.Options()
        // The first decode reads only the bounds, so the width is known without allocating pixels.
        options.inJustDecodeBounds = true
        options.inPreferredConfig = Bitmap.Config.RGB_565
        BitmapFactory.decodeFile(file.absolutePath, options)
        val oW = options.outWidth
        val screenW = activity.resources.displayMetrics.widthPixels
        // The sample size is the image-to-screen width ratio rounded to the nearest whole number,
        // for example 3000 px on a 1080 px screen gives 3000/1080 + 0.5 = 3.28, so 3. Images no
        // wider than the screen keep size 1.
        options.inSampleSize = if (oW > screenW) (oW * 1.0f / screenW + 0.5f).toInt() else 1
        options.inJustDecodeBounds = false
        val bmp = BitmapFactory.decodeFile(file.absolutePath, options)
        // Copies go into a folder under filesDir named after the activity class, and the folder is
        // created on first use.
        val theDir = File(activity.filesDir, activity.javaClass.name)
        if (!theDir.exists()) theDir.mkdirs()
        val compressFile = File(theDir, "${System.currentTimeMillis()}.jpg")
        // The timestamp name could collide within the same millisecond, so any existing file is
        // removed before saving at quality 50.
        if (compressFile.exists()) compressFile.delete()
        ImageUtil.saveJpeg(compressFile, bmp, 50)
        return compressFile
    }


    private fun postIdentify(activity: Activity, loadingDialog: LoadingDialog, bean: UploadPicBean, file: File, successCallback: (CarLoanIdenifyInfo) -> Unit, errorCallback: (File?) -> Unit) {
        val identifyPostInfo = IdentifyPostInfo()
        // The full URL is the upload response's domain followed by its pic path.
        identifyPostInfo.pic_url = bean.domain + bean.pic
        // The URL goes out as a one-element JSON list in the audits parameter, together with the
        // default API parameters.
        HttpClient.fromContext(activity)
                .param("audits", JsonUtil.listToJson(listOf(identifyPostInfo)))
                .params(ApiClient.defaultParams())
                .url(DataLoader.getOpenURL() + "api/ai/id")
                .request(IdentifyResponseCallback(loadingDialog, errorCallback, file, successCallback))
    }

    /**
     * Public entry point: ld stays visible from capture start until one of the callbacks below
     * dismisses it.
     */
    fun identifyCarLoan(activity: Activity, ld: LoadingDialog, success: (CarLoanIdenifyInfo) -> Unit, error: (File?) -> Unit) {
        VinCameraLauncher.launchVinCamera(activity, IdentifyFlowCallback(activity, ld, success, error))
    }

    private class IdentifyFlowCallback(val activity: Activity, val loadingDialog: LoadingDialog, val successCallback: (CarLoanIdenifyInfo) -> Unit, val errorCallback: (File?) -> Unit) : VinCameraLauncher.CaptureCallback {
        override fun start() {
            // The dialog is changed inside runOnUiThread, so it is touched on the main thread
            // whichever thread the launcher calls start from.
            activity.runOnUiThread {
                loadingDialog.setMessage("正在识别，请稍候...")
                loadingDialog.showDialog()
            }
        }

        override fun onImageSaved(file: File) {
            doUploadFile(activity, loadingDialog, file, successCallback, errorCallback)
        }

        /**
         * No image exists on a capture error, so the error callback receives null.
         */
        override fun onError(s: String?) {
            activity.runOnUiThread {
                loadingDialog.dismissDialog();
                errorCallback.invoke(null)
            }
        }
    }

    private class IdentifyUploadCallback(private val activity: Activity, private val loadingDialog: LoadingDialog, private val file: File, private val successCallback: (CarLoanIdenifyInfo) -> Unit, private val errorCallback: (File?) -> Unit) : UploadCallback {
        override fun onProgress(progress: Float) {
        }

        /**
         * The dialog stays open here, because recognition is still to come after the upload.
         */
        override fun onSuccess(json: String) {
            val bean = json.fromJson<UploadPicBean>()
            postIdentify(activity, loadingDialog, bean, file, successCallback, errorCallback)
        }

        /**
         * An upload failure hands the original photo to the caller, not the compressed copy.
         */
        override fun onFailure(e: IOException) {
            loadingDialog.dismissDialog()
            errorCallback.invoke(file)
        }
    }

    private class IdentifyResponseCallback(private val loadingDialog: LoadingDialog, private val errorCallback: (File?) -> Unit, private val file: File, private val successCallback: (CarLoanIdenifyInfo) -> Unit) : HttpClient.HttpCallback<JsonArrayInfo<CarLoanIdenifyInfo>>() {

        override fun onFailed(s: String?) {
            super.onFailed(s)
            loadingDialog.dismissDialog()
            errorCallback.invoke(file)
        }

        /**
         * Success requires both HttpClient.isSuccess and a true isStatus on the first item. An
         * empty list or any other outcome sends the file to errorCallback.
         */
        override fun onSuccess(jsonArrayInfo: JsonArrayInfo<CarLoanIdenifyInfo>?) {
            loadingDialog.dismissDialog()
            if (HttpClient.isSuccess(jsonArrayInfo)) {
                // This bare non-null assertion lets the lines below use jsonArrayInfo without null
                // checks.
                jsonArrayInfo!!
                val data = jsonArrayInfo.data
                val info = data.firstOrNull()
                if (data.isEmpty() || info == null || !info.isStatus) {
                    errorCallback.invoke(file)
                } else {
                    successCallback.invoke(info)
                }
            } else {
                errorCallback.invoke(file)
            }
        }
    }
}
