/*
 * Runs the flow that lets a user pick registration photos, uploads them and creates an order, all
 * for one activity. showPhotoOptions checks the business type and opens a bottom dialog. Camera or
 * album results go into picPaths, and uploadPendingPictures sends each path through uploadPicture.
 * Once every record in uploadItems reaches status 2, checkAllUploadedItems calls
 * submitOrderRequest. The loading dialog sends an action code back through the callback set in
 * init, and that code decides whether to cancel, retry, resubmit or clear. One instance is shared
 * through getInstance until release drops it.
 */
package com.privetor.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import app.event.Event.EventType

import app.extensions.add as addToActivity

import app.extensions.setThrottledClickListener
import app.extensions.toastShort
import com.privetor.activity.R
import com.privetor.data.vin.UploadPicBean
import com.privetor.util.business.BusinessJumpHelper
import com.privetor.util.business.OrderInfoLoader
import com.ralrevel.matisse.MimeType
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.data.UploadFile
import com.privetor.application.Car300Application
import com.ralrevel.toc.component.query.RegistrationUploadView
import com.ralrevel.toc.helper.ImageLoaderEngine
import com.ralrevel.toc.helper.QiniuUploader
import com.ralrevel.toc.module.accident.RegistrationCameraActivity
import com.branerio.result.QQResult
import com.google.gson.Gson
import top.zibin.luban.Luban
import java.io.File
import java.io.IOException

class RegistrationPhotoManager private constructor(
    private var activity: Activity
) {
    private val loadingView: VinReUpLoadDialogHelper = VinReUpLoadDialogHelper().instance
    // 图片管理
    private var picPaths: List<String>? = null
    /**
     * Upload records: status 2 marks a finished upload whose url is set, and a failed record (-1)
     * for a path is replaced when that path is uploaded again.
     */
    private val uploadItems = mutableSetOf<RegistrationUploadView.UploadInfo>()
    /**
     * Kept so that action 1 can cancel an album pick that is still running.
     */
    private var subscription: rx.Subscription? = null
    /**
     * While true, upload callbacks neither submit the order nor show the retry dialog;
     * deleteUploadedFiles sets it and uploadPendingPictures clears it.
     */
    private var isUploading = false
    private var businessType: String? = ""
    private var subType: String? = ""
    /**
     * Passed to submitReportQuery; the reQuery path sets it to false before resubmitting, and a
     * fully uploaded set sets it back to true.
     */
    private var allUploaded = true

    init {
        // 根据加载对话框回传的操作码处理后续流程
        loadingView.setActionCallBack(object : VinReUpLoadDialogHelper.ActionCallBack {
            override fun onAction(action: Int) {
                when (action) {
                    // Codes 1 and 3 both drop uploadItems and picPaths; code 1 also cancels the
                    // album subscription, and code 5 also removes the cached order info.
                    1 -> {
                        subscription?.unsubscribe()
                        deleteUploadedFiles()
                        clearPictures()
                    }
                    // Retry runs over the same picPaths again; uploadPicture skips any path that
                    // already has a status-2 record.
                    2 -> uploadPendingPictures()
                    3 -> {
                        deleteUploadedFiles()
                        clearPictures()
                    }
                    4 -> submitOrderRequest()
                    5 -> {
                        clearPictures()
                        trackBusinessType()
                    }
                }
            }
        })
    }

    private fun selectPictures() {
        subscription = com.branerio.result.QQResult
            .with(activity)
            .start(
                com.ralrevel.matisse.Matisse
                    .from(activity)
                    .choose(MimeType.ofImage())
                    .showSingleMediaType(true)
                    .maxSelectable(MAX_PICTURES)
                    .imageEngine(ImageLoaderEngine())
                    .thumbnailScale(0.85f)
                    .createIntent()
            )
            .map { intent ->
                loadingView.show(
                    activity,
                    VinReUpLoadDialogHelper.CommonDialogState.SingleButtonState("图片上传中，请稍候", "取消")
                )
                // The dialog appears as soon as the picker returns, before the compression step
                // starts.
                com.ralrevel.matisse.Matisse.obtainPathResult(intent)
            }
            .observeOn(rx.schedulers.Schedulers.io())
            .map { uris ->
                uris.map {
                    // Each chosen path is replaced by the path Luban returns, on the io scheduler,
                    // so picPaths holds those returned paths.
                    Luban
                        .with(activity)
                        .get(it).path
                }
            }
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .doOnError {
                // After an error picPaths stays null, so a later retry action finds nothing and
                // returns early.
                picPaths = null
            }
            .subscribe({ paths ->
                this.picPaths = paths
                uploadPendingPictures()
            }, { error ->
                error.printStackTrace()
                this.picPaths = null
            }).addToActivity(activity)
    }

    /**
     * 启动相机
     */
    private fun startCamera() {
        // MAX_PICTURES is passed under the key max, and the camera activity returns its paths
        // under result_pics.
        com.branerio.result.QQResult.with(activity)
            .startWithPairs(
                Intent(activity, RegistrationCameraActivity::class.java),
                "max" to MAX_PICTURES
            )
            .subscribe({ result ->
                picPaths = result.getStringArrayListExtra("result_pics")
                uploadPendingPictures()
            }, { error -> error.printStackTrace() })
            .addToActivity(activity)
    }

    /**
     * Returns false and starts nothing when the path already has a status-2 record. Otherwise it
     * drops any failed record for the same path, adds a new record and starts the upload, whose
     * callbacks then update that record in place.
     */
    private fun uploadPicture(picPath: String): Boolean {
        uploadItems.forEach {
            if (it.path == picPath && it.status == 2) return false
        }
        val app = Car300Application.getInstance()
        val uploadFile = UploadFile(File(picPath), 1)

        val itemUpload = RegistrationUploadView.UploadInfo(uploadFile, 1)
        uploadItems.removeAll { it.path == picPath && it.status == -1 }
        uploadItems.add(itemUpload)
        QiniuUploader.uploadWithCallback(app, uploadFile, object : UploadCallback {
            override fun onSuccess(json: String) {
                val uploadPicBean = Gson().fromJson<UploadPicBean>(json, UploadPicTypeToken().type)
                // The url is domain and pic joined directly, with no separator inserted between
                // them.
                val url = uploadPicBean.domain + uploadPicBean.pic
                itemUpload.url = url
                itemUpload.status = 2
                // Each success checks the whole set, so only the last of several uploads to finish
                // triggers the order.
                if (!isUploading) checkAllUploadedItems()
            }

            override fun onProgress(progress: Float) {}

            override fun onFailure(e: IOException) {
                // Each failure reopens the retry dialog, so several failures show it once per
                // failure.
                itemUpload.status = -1
                if (!isUploading) {
                    loadingView.show(
                        activity, VinReUpLoadDialogHelper.CommonDialogState.RetryState(
                            "图片上传失败，请重新上传", "取消", "重新上传"
                        )
                    )
                }
            }
        })

        return true
    }

    private fun uploadPendingPictures() {
        // Null or empty paths, such as after a cancelled pick, return without showing the dialog.
        if (picPaths.isNullOrEmpty()) return
        // Reset so that callbacks from this round can again submit or show the retry dialog.
        isUploading = false
        loadingView.show(
            activity,
            VinReUpLoadDialogHelper.CommonDialogState.SingleButtonState("图片上传中，请稍候", "取消")
        )
        picPaths!!.forEach {
            uploadPicture(it)
        }
    }

    /**
     * 清除已加入的上传文件
     */
    private fun deleteUploadedFiles() {
        // Set first so that callbacks from uploads still running are ignored once the set is
        // cleared.
        isUploading = true
        if (uploadItems.isEmpty()) return
        val app = Car300Application.getInstance()
        uploadItems.forEach { item ->
            QiniuUploader.upload(app, item.uploadFile)
        }
        uploadItems.clear()
    }

    private fun clearPictures() {
        picPaths = null
        uploadItems.clear()
    }

    private fun submitOrderRequest() {
        // Only records that have a url, meaning finished uploads, are sent, so when allUploaded is
        // false the list can be shorter than picPaths.
        val pics = ArrayList(uploadItems.mapNotNull { it.url })
        loadingView.show(
            activity,
            VinReUpLoadDialogHelper.CommonDialogState.LoadingState("订单创建中，请稍候")
        )
        // Null types fall back to empty strings. Each reQuery call from the helper triggers one
        // more submit, made with allUploaded false.
        BusinessJumpHelper.submitReportQuery(activity, businessType ?: "", subType ?: "", pics, allUploaded,
            reQuery = {
                allUploaded = false
                submitOrderRequest()
            }, start = {

            }, resultCallback = { success, code, _, msg ->
                if (success) {
                    clearPictures()
                    EventType.TP_BE_PAID.apply { org.greenrobot.eventbus.EventBus.getDefault().post(this) }
                    trackBusinessType()
                    loadingView.dismiss()
                } else {
                    // Code 1 keeps the pictures so that action 4 can resubmit the same urls; any
                    // other failure drops them and shows msg.
                    if (code == 1) {
                        loadingView.show(
                            activity,
                            VinReUpLoadDialogHelper.CommonDialogState.ConfirmState(
                                "订单创建失败，请重新创建",
                                "取消",
                                "重新创建"
                            )
                        )
                    } else {
                        clearPictures()
                        loadingView.dismiss()
                        trackBusinessType()
                        toastShort(activity, msg)
                    }
                }
            })
    }

    /**
     * Returns at the first record not at status 2: statuses 2, 2, -1 stop here, while 2, 2, 2
     * submit. An empty set also submits.
     */
    private fun checkAllUploadedItems() {
        for (target in uploadItems) {
            if (target.status != 2) return
        }
        allUploaded = true
        submitOrderRequest()
    }

    fun trackBusinessType() {
        // The cache key is the two strings joined, so businessType 3 and subType 1 give key 31; a
        // null part adds the text null.
        OrderInfoLoader.removeCache(businessType + subType)
    }

    /**
     * The fields are stored before the checks, so an early return still changes the key used by
     * trackBusinessType. It returns unless businessType is in BUSINESS_TYPES and subType is
     * non-empty.
     */
    fun showPhotoOptions(businessType: String, subType: String?) {
        this.businessType = businessType
        this.subType = subType
        if (businessType.isEmpty() || subType.isNullOrEmpty() || businessType !in BUSINESS_TYPES) return
        clearPictures()
        val view =
            View.inflate(activity, R.layout.camera_popwindow_loyout, null)
        val dialog = DialogUtils.showDialog(
            activity,
            view, true, Gravity.BOTTOM, null, false
        )
        view.findViewById<LinearLayout>(R.id.ll_takepic).setThrottledClickListener {
            dialog?.dismiss()
            // The camera path asks for camera and storage permissions; the album path asks only
            // for storage.
            com.branerio.permission.PermissionRequest.with(activity,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE).rememberResult().request(object : com.branerio.permission.GrantedListener {
                override fun onGranted() { startCamera() }
            })
        }
        view.findViewById<LinearLayout>(R.id.ll_from_album).setThrottledClickListener {
            dialog?.dismiss()
            com.branerio.permission.PermissionRequest.with(activity,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE).rememberResult().request(object : com.branerio.permission.GrantedListener {
                override fun onGranted() { selectPictures() }
            })
        }
        view.findViewById<LinearLayout>(R.id.ll_cancle).setThrottledClickListener { dialog?.dismiss() }
    }

    /**
     * Clears the singleton so that the next getInstance builds a new manager with the activity it
     * is given.
     */
    fun release() {
        loadingView.reset()
        OrderInfoLoader.removeCache()
        clearPictures()
        INSTANCE = null
    }

    companion object {
        private const val MODE_SINGLE = 1
        private const val MODE_MULTI = 2
        private const val FAILED = -1
        const val MAX_PICTURES = 3
        /**
         * Only these business types open the photo dialog.
         */
        private val BUSINESS_TYPES = listOf("3", "7", "26", "6")

        @Volatile
        private var INSTANCE: RegistrationPhotoManager? = null

        @JvmStatic
        fun getInstance(activity: Activity): RegistrationPhotoManager {
            // Double-checked locking over the volatile field; calls with another activity get the
            // instance bound to the first activity until release.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: RegistrationPhotoManager(activity).also { INSTANCE = it }
            }
        }
    }
}
