/*
 * Lets the user photograph up to three registration documents, uploads each one in the background
 * and reports progress in a tip line. bindBusinessType inflates the layout only when the business
 * type's insurance info asks for it, then wires the clicks. setCallback must be called before any
 * click or screen result arrives. Camera and preview screens return a path list, and updatePhotos
 * reconciles it with the photos set: missing paths are dropped, and new or unfinished ones are
 * uploaded. Upload callbacks change each entry's status and refresh the tip text, and callers read
 * the outcome through allUploaded, hasUploading and getPicsUrl.
 */
package com.ralrevel.toc.component.query

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.privetor.data.vin.UploadPicBean
import com.ralrevel.qiniu_upload.data.UploadFile
import com.ralrevel.toc.helper.QiniuUploader
import com.ralrevel.toc.helper.VehicleLicenseLayoutHelper
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.accident.RegistrationCameraActivity
import com.ralrevel.toc.module.accident.RegistrationPreviewActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.branerio.permission.GrantedListener
import com.branerio.permission.PermissionRequest
import com.branerio.result.QQResult
import app.extensions.add as addToActivity

import app.extensions.fromJson

import app.extensions.hide
import app.extensions.isEmptyText
import app.extensions.setThrottledClickListener
import app.extensions.show
import kotlinx.android.synthetic.main.layout_upload_registration.view.*
import org.jetbrains.anko.startActivity
import java.io.File
import java.io.IOException

class RegistrationUploadView : FrameLayout {

    /**
     * Supplied by setCallback; reading it before that throws, since the field is lateinit.
     */
    private lateinit var callback: UploadCallback
    /**
     * Matches photos.size after each updatePhotos and is zeroed by clearPhotos; takePhoto and the
     * take-photo click read it to choose between the camera and the preview.
     */
    private var photoCount: Int = 0
    private val maxPhotos = 3

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
    }

    /**
     * A null or empty list clears everything. Otherwise entries whose path is not in the list are
     * removed first, then each non-blank path goes through uploadPhoto. Only the first non-blank
     * path is shown in the image view, and the uploading message appears once if at least one
     * upload started.
     */
    private fun updatePhotos(list: ArrayList<String>?) {
        if (list.isNullOrEmpty()) {
            clearPhotos()
            return
        }
        // An explicit iterator is needed so entries can be removed while walking the set.
        val iterator = photos.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (!list.contains(next.path)) {
                iterator.remove()
                next.uploadFile.let {
                    QiniuUploader.upload(getContext().applicationContext as Application, it)
                }
            }
        }
        var hasUpload = false
        var updateImage = false
        for (it in list) {
            if (it.isEmptyText()) continue
            val upload = uploadPhoto(it)
            if (!hasUpload) {
                hasUpload = upload
            }
            if (!updateImage) {
                showImage(it)
                updateImage = true
            }
        }

        if (hasUpload) {
            callback.showMessage("图片正在上传")
        }
        // Set after the loop because uploadPhoto adds entries to photos without touching the
        // count.
        photoCount = photos.size
        updateTipText()
    }

    /**
     * An upload still running takes priority over a failure. With three photos, one uploaded, one
     * failed and one still uploading, the text shows the uploading form with 1/3 and has no click
     * action. Once the last one fails, it switches to the retry form with 1/3, and a click calls
     * reuploadAll.
     */
    private fun updateTipText() {
        var uploading = 0
        var fail = 0
        var success = 0
        photos.forEach {
            if (it.status == STATUS_UPLOADING) {
                uploading++
            } else if (it.status == STATUS_UPLOADED) {
                success++
            } else if (it.status == STATUS_FAILED) {
                fail++
            }
        }
        if (uploading > 0) {
            tv_change.text = "正在上传${success}/$photoCount"
            tv_change.setOnClickListener(null)
        } else if (fail > 0) {
            tv_change.text = "已上传${success}/$photoCount,点击可重试"
            tv_change.setOnClickListener {
                reuploadAll()
            }
        } else {
            tv_change.text = "已上传${success}/$photoCount,点击可更换"
            tv_change.setOnClickListener {
                startPreviewActivity()
            }
        }
    }

    /**
     * The preview screen gets all current paths and index 0. Its returned result_pics list
     * replaces the set through updatePhotos, so paths removed in the preview are dropped here too.
     */
    private fun startPreviewActivity() {
        val activity = callback.getActivity()
        QQResult.with(activity)
                .startWithPairs(Intent(activity, RegistrationPreviewActivity::class.java),
                        "photos" to ArrayList(photos.map { it.path }), "index" to 0)
                .subscribe({
                    val result_pics: ArrayList<String>? = it.getStringArrayListExtra("result_pics")
                    updatePhotos(result_pics)
                }, { it.printStackTrace() })
                .addToActivity(activity)
    }

    private fun showEmptyState() {
        iv_registration.setImageResource(R.drawable.img_accident_registration_default)
        ll_registration_photo.show()
        ll_what_registration.show()
        tv_change.hide()
        tv_clear.hide()
    }

    /**
     * Re-runs reconciliation on the same paths; uploaded entries are skipped by uploadPhoto, so
     * only failed or pending ones start again.
     */
    private fun reuploadAll() {
        updatePhotos(ArrayList(photos.map { it.path }))
    }

    /**
     * The image is resized to this view's own width and height, then the empty-state hints are
     * hidden and the change and clear actions shown.
     */
    private fun showImage(it: String) {
        val imageView = iv_registration
        createLoader(imageView)
                .placeholder(R.drawable.img_accident_registration_default)
                .error(R.drawable.img_accident_registration_default)
                .resize(width, height)
                .load("file://$it")
        ll_registration_photo.hide()
        ll_what_registration.hide()
        tv_change.show()
        tv_clear.show()
    }

    /**
     * Returns false when the business type has no insurance info or registerShow is not 1, and in
     * that case nothing is inflated. Otherwise the layout is inflated into this view, and each tip
     * falls back to a built-in text when the configured one is null or empty.
     */
    private fun bindRegisterTips(businessType: String): Boolean {
        val insuranceInfo = VehicleLicenseLayoutHelper.getInsuranceInfo(businessType)
        if (insuranceInfo == null || insuranceInfo.registerShow != 1) {
            return false
        }
        // Must run before any synthetic view reference such as tv_change is touched.
        LayoutInflater.from(context).inflate(R.layout.layout_upload_registration, this)
        tv_recommend.text = if (insuranceInfo.registerTips.isNullOrEmpty()) "请上传行驶证/登记证进行授权查询" else insuranceInfo.registerTips
        tv_uploadTip.text = if (insuranceInfo.updateLoadTips.isNullOrEmpty()) "请上传正确、完整的行驶证/登记证\n（含vin部分）进行授权查询"
        else insuranceInfo.updateLoadTips
        return true
    }

    // Returns false when the photo at this path has already been uploaded.
    private fun uploadPhoto(it: String): Boolean {
        photos.forEach { uploadInfo ->
            if (uploadInfo.path == it && uploadInfo.status == STATUS_UPLOADED) {
                return false
            }
        }
        val application = getContext().applicationContext as Application
        val uploadFile = UploadFile(File(it), 1)
        // A path already in the set reuses its entry, set back to uploading, so the success or
        // failure callback updates that entry rather than a fresh one.
        var uploadInfo: UploadInfo = UploadInfo(uploadFile, STATUS_UPLOADING)
        photos.forEach { item ->
            if (it == item.path) {
                item.status = STATUS_UPLOADING
                uploadInfo = item
            }
        }

        // For a reused entry this add does nothing, because equality and hash go by path.
        photos.add(uploadInfo)

        QiniuUploader.uploadWithCallback(application, uploadFile, object : com.ralrevel.qiniu_upload.UploadCallback {
            override fun onSuccess(json: String) {
                val result: UploadPicBean = json.fromJson<UploadPicBean>()
                // The domain and pic values are joined directly, with no separator added between
                // them.
                val url = result.domain + result.pic
                uploadInfo.url = url
                uploadInfo.status = STATUS_UPLOADED
                updateTipText()
            }

            override fun onFailure(e: IOException) {
                uploadInfo.status = STATUS_FAILED
                updateTipText()
            }

            override fun onProgress(progress: Float) {
            }
        })
        return true
    }

    /**
     * Two entries are equal when their files' absolute paths match, so the photos set holds at
     * most one entry per path, whatever its status or url.
     */
    class UploadInfo(val uploadFile: UploadFile, var status: Int, var url: String? = null) {
        val path: String = uploadFile.file.absolutePath
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            return this.path == (other as UploadInfo).path
        }

        override fun hashCode(): Int {
            return path.hashCode()
        }

    }

    private val STATUS_UPLOADING = 1
    private val STATUS_UPLOADED = 2
    private val STATUS_FAILED = -1
    /**
     * Keeps insertion order, so getPicsUrl and the path lists sent to the camera and preview
     * follow the order in which photos were first added.
     */
    private val photos = LinkedHashSet<UploadInfo>()
    /**
     * Only entries with a url contribute, and the url is set only on upload success. An entry that
     * failed or is still uploading is left out, so the list may be shorter than the photo count.
     */
    fun getPicsUrl(): List<String> {
        return photos.mapNotNull {
            it.url
        }
    }


    fun clearPhotos() {
        // With nothing stored, the empty state is not redrawn.
        if (photos.isEmpty()) return
        photos.forEach {
            QiniuUploader.upload(getContext().applicationContext as Application, it.uploadFile)
        }
        photos.clear()
        photoCount = 0
        showEmptyState()
    }

    // Height follows the width at a 690:260 ratio.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        // For a width of 1080 px this gives 406.96, which toInt truncates to 406; the parent's
        // height mode is kept.
        var height = widthSize * 260f / 690
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height.toInt(), View.MeasureSpec.getMode(heightMeasureSpec)))
    }

    /**
     * Hides this view when bindRegisterTips declines. Otherwise a click on the photo area opens
     * the preview when photos exist and the camera when none do.
     */
    fun bindBusinessType(targetBusinessType: String) {
        if (!bindRegisterTips(targetBusinessType)) {
            this.hide()
            return
        }
        this.show()
        rl_take_photo.setThrottledClickListener {
            if (photoCount > 0) {
                startPreviewActivity()
            } else {
                takePhoto()
            }
        }
        ll_what_registration.setThrottledClickListener {
            // The help page is not opened while the callback reports busy.
            if (callback.isBusy()) {
                return@setThrottledClickListener
            }
            val lurl = "${DataLoader.getServerURL()}/h5pages/H5pages/carRegisterCertificate"
            callback.getActivity().startActivity<SimpleWebViewActivity>("url" to lurl)
        }
        tv_clear.setOnClickListener {
            clearPhotos()
        }
    }

    /**
     * True for an empty set, since no entry can fail the check.
     */
    fun allUploaded(): Boolean {
        photos.forEach {
            if (it.status != STATUS_UPLOADED) {
                return false
            }
        }
        return true
    }

    fun hasUploading(): Boolean {
        photos.forEach {
            if (it.status == STATUS_UPLOADING) {
                return true
            }
        }
        return false
    }

    fun setCallback(callback: UploadCallback) {
        this.callback = callback
    }

    /**
     * Refuses while any upload is running or once photoCount reaches maxPhotos, showing a message
     * each time. After the camera and storage permissions are granted, the camera screen gets the
     * current paths, the limit and photoCount minus one as index, which is -1 with no photos and 1
     * with two. Its result_pics list then goes through updatePhotos.
     */
    fun takePhoto() {
        if (hasUploading()) {
            callback.showMessage("图片正在上传")
            return
        }

        if (photoCount >= maxPhotos) {
            callback.showMessage("最多只能添加${maxPhotos}张图片")
            return
        }
        val activity = callback.getActivity()
        PermissionRequest.with(activity, android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(object : GrantedListener {
                    override fun onGranted() {
                        QQResult.with(activity)
                                .startWithPairs(Intent(activity, RegistrationCameraActivity::class.java),
                                        Pair("photos", ArrayList(photos.map { it.path })),
                                        Pair("max", maxPhotos),
                                        Pair("index", photoCount - 1)
                                )
                                .subscribe({
                                    val result_pics: ArrayList<String>? = it.getStringArrayListExtra("result_pics")
                                    updatePhotos(result_pics)
                                }, { it.printStackTrace() })
                                .addToActivity(activity)

                    }
                })
    }

    /**
     * Host-side hooks: the activity used to start screens and hold result subscriptions, a sink
     * for user messages, and a busy check.
     */
    interface UploadCallback {
        fun getActivity(): Activity
        fun showMessage(message: String)
        fun isBusy(): Boolean
    }
}
