/*
 * Shows a vehicle license photo, uploads it and can run text recognition on the uploaded URL,
 * reporting each stage through imgStateCallBack. In the usual path, requestPermission's granted
 * callback opens RegistrationCameraActivity and passes the first returned picture to uploadImage.
 * uploadImage resets the view, compresses local files and uploads them with QiniuUploader, while
 * http paths skip the upload. A successful upload can then go to LicenseOcrHelper through
 * uploadLicense. imgState and imagePath are shared across these stages, and each notify method
 * changes them on the UI thread before calling the listener.
 */
package com.ralrevel.price.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.privetor.data.vin.UploadPicBean
import com.privetor.imgloader.ImageLoaderProvider
import com.privetor.imgloader.filter.Filter
import com.ralrevel.basic_utils.ImageCompressor
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.data.UploadFile
import com.privetor.application.Car300Application
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo
import com.ralrevel.toc.helper.QiniuUploader
import com.ralrevel.toc.helper.VehicleLicenseLayoutHelper
import com.ralrevel.toc.module.accident.RegistrationCameraActivity
import com.ralrevel.toc.module.myCar.LicenseOcrHelper
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.branerio.permission.GrantedListener
import com.branerio.permission.PermissionRequest
import com.branerio.result.QQResult
import com.github.chrisbanes.photoview.PhotoView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import gson.adapter.TypeUtils
import app.extensions.add as addToActivity

import app.extensions.findActivity
import app.extensions.setThrottledClickListener
import app.extensions.toastShort
import java.io.File
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import rx.Subscription
import rx.functions.Action1
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.runOnUiThread

/**
 * 用来展示行驶证的上传、识别等操作
 */
class VehicleLicensePickShowView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var imageView: PhotoView? = null
    /**
     * Cover over the image area. It is shown by reset and while loading starts, and hidden once a
     * drawable arrives. Tapping it starts picking without checking imgState.
     */
    private var frameCover: FrameLayout? = null
    private var tipText: TextView? = null
    private var recommendLayout: android.widget.LinearLayout? = null
    private var recommendText: TextView? = null
    private var uploadTipText: TextView? = null
    private var bottomTipLayout: android.widget.RelativeLayout? = null

    /**
     * 保存路径，本地路径或者网络路径
     */
    private var imagePath: String? = null

    init {
        val view: View = inflate(context, R.layout.widget_vehicle_license_upload_view, this)
        imageView = view.findViewById(R.id.img_src)
        // Some views resolve through com.caltevio.activity.R rather than the imported R, so both
        // resource sets must define these ids.
        frameCover = view.findViewById(com.caltevio.activity.R.id.frm_cover)
        tipText = view.findViewById(R.id.txt_tip)
        recommendLayout = view.findViewById(R.id.ll_recmend)
        recommendText = view.findViewById(com.caltevio.activity.R.id.tv_recommend)
        uploadTipText = view.findViewById(com.caltevio.activity.R.id.tv_uploadTip)
        bottomTipLayout = view.findViewById(R.id.rl_bottomTip)
        imageView?.setMaximumScale(8f)
        // Each tap adds 90 to the private rotation field and reloads the current imagePath with
        // it.
        view.findViewById<View>(R.id.img_roate).setThrottledClickListener {
            rotation += 90f
            loadImage(imagePath)

        }
        // 重新上传
        view.findViewById<View>(R.id.img_change).setThrottledClickListener {
            // Re-picking is refused while a reset, upload or recognition is in flight, so two
            // uploads cannot report into the same callback.
            if (imgState == STATE_RESET || imgState == STATE_UPLOADING) {
                context?.toastShort("图片上传中，请稍候")
                return@setThrottledClickListener
            }
            if (imgState == STATE_RECOGNIZING) {
                context?.toastShort("正在识别，请稍候")
                return@setThrottledClickListener
            }
            requestPermission(true, false)
        }
        frameCover?.setThrottledClickListener {
            requestPermission(true, false)
        }
        // Opens the registration certificate help page described in RegistrationCertificateClick.
        bottomTipLayout?.setThrottledClickListener(listener = RegistrationCertificateClick(context))

    }

    /**
     * Opens SimpleWebViewActivity with the server URL plus a fixed H5 path, passed as the "url"
     * extra. It does nothing when the context is null.
     */
    private class RegistrationCertificateClick(context: Context?) : (View) -> Unit {
        private val context: Context? = context
        override fun invoke(it: View) {
            val url = (DataLoader.getServerURL()
                    + "/h5pages/H5pages/carRegisterCertificate")
            if (context != null) AnkoInternals.internalStartActivity(context!!, SimpleWebViewActivity::class.java, arrayOf<Pair<String, Any>>(
                    "url" to url
            ))
        }
    }

    /**
     * Starts at 0, grows by 90 per rotate tap and goes back to 0 in reset. loadImage passes the
     * current value to the loader's blurRadius call.
     */
    private var rotation = 0f
    /**
     * The whole body runs on the UI thread. An empty or null url still replaces imagePath but
     * leaves the displayed image untouched.
     */
    fun loadImage(url: String?) {
        context.runOnUiThread {
            imagePath = url
            if (url.isNullOrEmpty()) return@runOnUiThread
            tipText?.visibility = VISIBLE
            imageView?.let {
                ImageLoaderProvider.drawableBuilder(context)
                    .load(url)
                    .blurRadius(rotation)
                    .dontAnimate()
                    .listener(object : Filter<Drawable>() {
                        // The cover is shown when the loader queries the filter, and hidden again
                        // in accept once a drawable is delivered.
                        override fun isEnabled(): Boolean {
                            showCover()
                            return false
                        }

                        override fun accept(t: Drawable?): Boolean {
                            hideCover()
                            return false
                        }

                    })
                    .into(it)
            }
        }
    }

    private fun showCover() {
        frameCover?.visibility = VISIBLE
    }

    private fun hideCover() {
        frameCover?.visibility = GONE
    }

    /**
     * Leaves the view blank with the cover visible and imgState at STATE_NONE. Callers that need
     * the old path must read it first, as notifyReset does.
     */
    fun reset() {
        imagePath = ""
        rotation = 0f
        imageView?.setImageDrawable(null)
        showCover()
        imgState = STATE_NONE
    }

    /**
     * An empty path ends in STATE_UPLOAD_FAILED right after the reset notification. A path
     * starting with "http" counts as already uploaded and skips compression and upload.
     */
    fun uploadImage(path: String?, recognize: Boolean, autoNext: Boolean) {
        notifyReset(autoNext)
        if (path.isNullOrEmpty()) {
            notifyUploadFailed(autoNext)
            return
        }
        if (path.startsWith("http")) {
            // The query string is dropped from the reported URL and from the URL used for
            // recognition.
            notifyUploadSuccess(stripQuery(path), autoNext)
            if (recognize) uploadLicense(stripQuery(path))
            return
        }
        var compressImage = ""
        var file: UploadFile? = null
        try {
            // Any exception from compression leaves compressImage empty, so it is handled the same
            // way as an empty result.
            compressImage = ImageCompressor.compressImageToSize(context, path, 200)
        } catch (e: Exception) {
        }
        if (compressImage.isEmpty()) {
            notifyUploadFailed(autoNext)
            return
        }
        file = UploadFile(File(compressImage), 0)
        QiniuUploader.uploadWithCallback(Car300Application.getInstance(), file, object : UploadCallback {
            override fun onSuccess(res: String) {
                val tokenType: Type = UploadPicTypeToken().type
                // A parameterized token type that TypeUtils reports as a wildcard is replaced by
                // its raw type. Otherwise TypeUtils.removeTypeWildcards is applied before Gson
                // parses the response.
                val type: Type = if (tokenType is ParameterizedType && TypeUtils.isWildcard(tokenType)) tokenType.rawType else TypeUtils.removeTypeWildcards(tokenType)
                val uploadBean = Gson().fromJson<UploadPicBean>(res, type)
                // domain and pic are joined directly, with no separator added, to form the remote
                // URL.
                val url = uploadBean.domain + uploadBean.pic
                notifyUploadSuccess(url, autoNext)
                hideCover()
                // The view shows the local compressed file, not the remote URL, which also makes
                // the compressed path the new imagePath.
                loadImage(compressImage)
                if (recognize) uploadLicense(url)
            }

            override fun onFailure(e: IOException) {
                notifyUploadFailed(autoNext)
            }

            override fun onProgress(progress: Float) {
                notifyUploading(progress, autoNext)
            }
        })
    }


    /**
     * Public, so callers can read or set it, but the notify methods overwrite it at each stage.
     */
    var imgState = STATE_NONE
    /**
     * Does nothing when the view is not attached to an Activity. Camera and storage permissions
     * are requested together.
     */
    fun requestPermission(recognize: Boolean = true, autoNext: Boolean = false) {
        val findActivity: Activity? = this.findActivity()
        if (findActivity != null) {
            PermissionRequest
                .with(findActivity, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .request(CameraPermissionCallback((findActivity), this, recognize, autoNext))
        }
    }

    /**
     * Holds the request flags until permission is granted, then runs the camera flow for the given
     * view.
     */
    private class CameraPermissionCallback(activity: Activity?, view: VehicleLicensePickShowView, recognize: Boolean, autoNext: Boolean) : GrantedListener {
        private val activity: Activity? = activity
        private val view: VehicleLicensePickShowView = view
        private val recognize: Boolean = recognize
        private val autoNext: Boolean = autoNext
        override fun onGranted() {
            val activity = this.activity ?: return
            val s = QQResult.with(activity).startWithPairs(Intent(this.activity, RegistrationCameraActivity::class.java), *arrayOf<Pair<String, Int>>(
                    "max" to 1
            ))
            val subscription: Subscription = s.subscribe(Action1 { intent ->
                val picList = intent.getStringArrayListExtra("result_pics")
                // A null or empty result list is ignored, with no state change or callback.
                if (picList != null && !picList.isEmpty()) {
                    // Set before uploadImage so the STATE_RESET callback reports this new
                    // picture's path.
                    view.imagePath = picList.get(0)
                    view.uploadImage(picList.get(0), recognize, autoNext)
                }
            }, Action1 { it.printStackTrace() })
            val findActivity: Activity? = view.findActivity()
            // The subscription is added to the view's Activity through the app extension, so the
            // result stream is tied to that Activity.
            subscription.addToActivity(findActivity)
        }
    }


    /**
     * 通知外层
     * 0 - 重置（仅重置以后的状态）
     * 1 - 正在上传
     * 2 - 上传失败
     * 3 - 上传成功
     * 4 - 正在识别
     * 5 - 图片已保存（识别失败）
     * 6 - 行驶证已解析
     */
    private fun notifyReset(autoNext: Boolean) {//重置
        // The callback fires before reset, so it receives the previous imagePath. reset then sets
        // imgState to STATE_NONE, so STATE_RESET only lasts for the callback.
        context.runOnUiThread {
            imgState = STATE_RESET
            imgStateCallBack?.invoke(imgState, imagePath ?: "", "", null, autoNext)
            reset()
        }
    }


    private fun notifyUploading(process: Float, autoNext: Boolean) {//上传中
        context.runOnUiThread {
            imgState = STATE_UPLOADING
            imgStateCallBack?.invoke(imgState, imagePath ?: "", "", null, autoNext)
        }
    }

    private fun notifyUploadFailed(autoNext: Boolean) {//上传失败
        context.runOnUiThread {
            imgState = STATE_UPLOAD_FAILED
            imgStateCallBack?.invoke(imgState, imagePath ?: "", "", null, autoNext)
        }
    }

    private fun notifyUploadSuccess(url: String, autoNext: Boolean) {//上传成功
        context.runOnUiThread {
            imgState = STATE_UPLOAD_SUCCESS
            imgStateCallBack?.invoke(imgState, imagePath ?: "", url, null, autoNext)
        }
    }

    /**
     * Notifies STATE_RECOGNIZING first, then passes the remote URL and a File for the current
     * imagePath to the OCR helper. An OCR error is reported as STATE_IMAGE_SAVED rather than as a
     * failure.
     */
    private fun uploadLicense(url: String) {//识别中
        notifyRecognizing(url)
        LicenseOcrHelper.recognizeLicense(context, url, File(imagePath), object : LicenseOcrHelper.LicenseOcrCallback {
            override fun onSuccess(info: DrvingLicenseInfo) {
                notifyLicenseParsed(url, info)
            }

            override fun onError(msg: String, filePath: String) {
                notifyImageSaved(url)
            }

            // Start of recognition needs no handling, since notifyRecognizing already ran.
            override fun start() {
            }
        }, "")
    }

    private fun notifyImageSaved(url: String) {//图片已保存
        context.runOnUiThread {
            imgState = STATE_IMAGE_SAVED
            // The recognition-stage notifications always pass autoNext as true, whatever the
            // caller asked for in uploadImage.
            imgStateCallBack?.invoke(imgState, imagePath ?: "", url, null, true)
        }
    }

    private fun notifyRecognizing(url: String) {//识别中
        context.runOnUiThread {
            imgState = STATE_RECOGNIZING
            imgStateCallBack?.invoke(imgState, imagePath ?: "", url, null, true)
        }
    }

    private fun notifyLicenseParsed(url: String, info: DrvingLicenseInfo?) {//行驶证已解析
        context.runOnUiThread {
            imgState = STATE_LICENSE_PARSED
            // This is the only stage that passes a non-null DrvingLicenseInfo to the callback.
            imgStateCallBack?.invoke(imgState, imagePath ?: "", url, info, true)
        }
    }

    private fun stripQuery(url: String): String {
        var result = url
        if (url.contains("?")) {
            result = url.substring(0, url.lastIndexOf("?"))
        }
        return result
    }


    /**
     * Each text falls back to its built-in default when the helper returns null or an empty tip
     * for the business type.
     */
    fun updateTips(businessType: String) {
        val tips = VehicleLicenseLayoutHelper.getInsuranceInfo(businessType)
        this.recommendText?.text = if (tips?.tips.isNullOrEmpty()) "小技巧：证件图完整清晰，才能顺利查到报告" else tips?.tips
        uploadTipText?.text = if (tips?.updateLoadTips.isNullOrEmpty()) "请上传正确、完整的行驶证/登记证\n（含vin部分）进行授权查询" else tips?.updateLoadTips
    }


    /**
     * The arguments are the new state, the current imagePath ("" when null), the remote URL (""
     * before upload success), the parsed info (only for STATE_LICENSE_PARSED) and the autoNext
     * flag.
     */
    var imgStateCallBack: ((imgState: Int, imgUrl: String, result: String, licenseInfo: DrvingLicenseInfo?, autoNext: Boolean) -> Unit)? = null

    companion object {
        /**
         * No notify method reports STATE_NONE. Only reset and the initial value set it.
         */
        const val STATE_NONE = -1//初始状态
        const val STATE_RESET = 0//重置
        const val STATE_UPLOADING = 1//正在上传
        const val STATE_UPLOAD_FAILED = 2//上传失败
        const val STATE_UPLOAD_SUCCESS = 3//上传成功
        const val STATE_RECOGNIZING = 4//正在识别
        const val STATE_IMAGE_SAVED = 5//图片已保存
        const val STATE_LICENSE_PARSED = 6//行驶证解析成功
    }

    /**
     * Captures the generic UploadPicBean type that the onSuccess handler resolves before parsing
     * the upload response.
     */
    private class UploadPicTypeToken : TypeToken<UploadPicBean?>()
}
