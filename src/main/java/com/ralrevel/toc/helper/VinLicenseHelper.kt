/*
 * Keeps the latest VIN and its licence photo URL, uploads that photo, and later reports the pair
 * to the server. uploadVinPic stores the VIN and gets a picture URL: an http URL is used as is,
 * while a local file is compressed and uploaded through QiniuUploader. It saves the URL in
 * licenseModel and tells the caller through the shared callback with a CODE_ value, on the UI
 * thread. logVinPic later sends the stored VIN and URL only if they match the given VIN, and
 * clears them whatever the response. Both paths depend on the server switch isEnableVinUpload and
 * a 17-character VIN.
 */
package com.ralrevel.toc.helper

import android.content.Context
import app.network.ApiClient
import app.net.HttpClient
import com.privetor.data.DataLoader
import com.privetor.data.VinLicenseModel
import com.privetor.util.JsonUtil
import com.ralrevel.basic_utils.ImageCompressor
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.data.UploadFile
import com.privetor.application.Car300Application
import com.google.gson.JsonObject
import org.jetbrains.anko.runOnUiThread
import java.io.File
import java.io.IOException

/**
 * vin图片上传及上报
 */
object VinLicenseHelper {
    const val CODE_SUCCESS = 0
    const val CODE_FAILURE = 1
    const val CODE_ERROR = 2
    const val CODE_UPLOAD = 3

    const val LUBAN_CACHE_DIR = "luban_disk_cache"

    /**
     * 回调参数：状态码、业务号、文件路径、图片地址
     */
    @JvmStatic
    var callback: ((code: Int, businessCode: String, filePath: String, picUrl: String) -> Unit)? = null

    /**
     * Codes for which an upload is tried. Any other code gets CODE_SUCCESS with an empty URL.
     */
    private val supportedBusinessCodes = arrayListOf("3", "26", "7", "6", "1", "25", "1002")

    @JvmStatic
    var licenseModel: VinLicenseModel = VinLicenseModel()
        private set

    @JvmStatic
    fun init() {

    }

    @JvmStatic
    fun shouldLogVinPic(vin: String?): Boolean {
        if (vin.isNullOrEmpty()) return false
        // Spaces are removed from the given vin before comparing. The stored VIN must also be 17
        // characters and a picture path must exist.
        return isVinUploadEnabled() && isValidVin(licenseModel.vin) && licenseModel.vin == vin.replace(" ", "") && licenseModel.pic_path.isNotEmpty()
    }

    @JvmStatic
    fun clearVinData() {
        licenseModel.run {
            vin = ""
            pic_path = ""
        }
    }

    /**
     * 上报vin及图片地址
     */
    @JvmStatic
    fun logVinPic(vin: String) {
        if (!shouldLogVinPic(vin)) return
        HttpClient.fromObject(this)
                .param("vin", vin)
                .param("pic_url", licenseModel.pic_path)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .url("api/lib/util/ai/log_vin_pic")
                .build()
                .enqueue(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onSuccess(data: JsonObject?) {
                        // The data is cleared on success and on failure, so shouldLogVinPic fails
                        // until uploadVinPic stores a new pair; each pair is sent at most once.
                        clearVinData()
                    }

                    override fun onFailed(error: String?) {
                        clearVinData()
                    }
                })
    }

    @JvmStatic
    fun uploadVinPic(context: Context, businessCode: String?, vin: String, picUrl: String, file: String) {
        // Stored before the checks, so it replaces the previous VIN even when the call is rejected
        // below.
        licenseModel.vin = vin
        if (!isVinUploadEnabled() || businessCode.isNullOrEmpty() || !isValidVin(vin) || !supportedBusinessCodes.contains(businessCode) || picUrl.isEmpty()) {
            notifyDefault(context, businessCode, file)
            return
        }
        // Every call that passes the checks gets CODE_FAILURE first, then later CODE_UPLOAD or
        // CODE_ERROR, so callers receive two callbacks.
        notifyUploadError(context, businessCode, file)
        if (picUrl.startsWith("http")) {
            // A remote URL is used without uploading, with its query part removed.
            licenseModel.pic_path = stripQuery(picUrl)
            notifyUploadSuccess(context, businessCode, file, licenseModel.pic_path)
            return
        }
        // 压缩图片
        val picturePath = try {
            // A thrown error or an empty path from compression ends in CODE_ERROR with the
            // original picUrl.
            ImageCompressor.compressImageToSize(context, picUrl, 200)
        } catch (e: Exception) {
            ""
        }
        if (picturePath.isEmpty()) {
            notifyFailure(context, businessCode, picUrl)
            return
        }
        // 上传图片
        QiniuUploader.uploadWithCallback(Car300Application.getInstance(), UploadFile(File(picturePath)), object : UploadCallback {
            override fun onProgress(progress: Float) {
            }

            override fun onSuccess(json: String) {
                if (json.isNotEmpty()) {
                    // The URL is the response's domain followed by its pic value; a missing key
                    // adds an empty string.
                    val picPath = "${JsonUtil.getString(json, "domain") ?: ""}${JsonUtil.getString(json, "pic") ?: ""}"
                    licenseModel.pic_path = stripQuery(picPath)
                    notifyUploadSuccess(context, businessCode, picturePath, licenseModel.pic_path)
                } else {
                    // An empty response reports CODE_ERROR and leaves pic_path with its previous
                    // value.
                    notifyFailure(context, businessCode, picturePath)
                }
            }

            override fun onFailure(e: IOException) {
                licenseModel.pic_path = ""
                notifyFailure(context, businessCode, picturePath)
            }
        })
    }

    /**
     * 默认输出结果
     */
    private fun notifyDefault(context: Context, businessCode: String?, file: String) {
        // Run through runOnUiThread so callers can touch views whatever thread the upload finishes
        // on.
        context.runOnUiThread { callback?.invoke(CODE_SUCCESS, businessCode.orEmpty(), file, "") }
    }

    /**
     * 处理报错，触发回调
     */
    private fun notifyFailure(context: Context, businessCode: String?, file: String) {
        context.runOnUiThread { callback?.invoke(CODE_ERROR, businessCode.orEmpty(), file, "") }
    }

    private fun notifyUploadError(context: Context, businessCode: String?, file: String) {
        context.runOnUiThread { callback?.invoke(CODE_FAILURE, businessCode.orEmpty(), file, "") }
    }

    private fun notifyUploadSuccess(context: Context, businessCode: String?, file: String, picurl: String) {
        context.runOnUiThread { callback?.invoke(CODE_UPLOAD, businessCode.orEmpty(), file, picurl) }
    }

    /**
     * 启用开关
     */
    @JvmStatic
    fun isVinUploadEnabled(): Boolean {
        return DataLoader.getOnlineInfo().isEnableVinUpload == "1"
    }

    /**
     * 去除最后一个"?"及之后的部分
     */
    private fun stripQuery(url: String): String {
        if (url.contains("?")) {
            val lastIndex = url.lastIndexOf("?")
            return url.substring(0, lastIndex)
        }
        return url
    }

    private fun isValidVin(vin: String?): Boolean {
        // Only the character count is checked, with no check on the characters themselves. Spaces
        // are not removed here, so a spaced VIN fails.
        return !vin.isNullOrEmpty() && vin.count() == 17
    }
}
