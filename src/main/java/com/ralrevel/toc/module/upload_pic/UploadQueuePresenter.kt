/*
 * Uploads files through QiniuUploader and reports ready, progress, failure and success to an
 * UploadCallback view by path. Each file goes into an UploadFile built with status 0 and
 * retryCount 3. That object is stored by path, so cancelUpload can find it later. Both start
 * methods notify the view before uploadFile is called, so the view sees ready and progress 0
 * before any uploader callback.
 */
package com.ralrevel.toc.module.upload_pic

import com.ralrevel.qiniu_upload.data.UploadFile
import com.privetor.util.JsonUtil
import com.ralrevel.qiniu_upload.UploadCallback as QiniuUploadCallback
import com.privetor.application.Car300Application
import com.ralrevel.toc.helper.QiniuUploader
import java.io.File
import java.io.IOException
import java.util.HashMap

class UploadQueuePresenter(val mView: UploadCallback) {
    /**
     * Keyed by file path. Uploading the same path again replaces the earlier entry, and nothing in
     * this class removes entries.
     */
    private val uploadFiles = HashMap<String, UploadFile>()

    private fun uploadFile(path: String) {
        val file = UploadFile(File(path), status = 0, retryCount = 3)
        // Stored before the upload starts, so cancelUpload can find the entry even while the
        // upload is still running.
        uploadFiles[path] = file

        QiniuUploader.uploadWithCallback(Car300Application.getInstance(), file, object : QiniuUploadCallback {
            override fun onProgress(progress: Float) {
                // A progress of 0.456 becomes 45, because toInt truncates.
                mView.onUploadProgress(path, (progress * 100).toInt())
            }

            /**
             * 文件上传失败
             *
             * @param e
             */
            override fun onFailure(e: IOException) {
                mView.onUploadFailed(path)
            }

            /**
             * 图片上传成功，src由返回数据中的domain与pic字段拼接而成
             *
             * @param json
             */
            override fun onSuccess(json: String) {
                // An empty response sends no callback, so the view gets neither success nor
                // failure for this path.
                if (json.isNotEmpty()) {
                    val src = JsonUtil.getString(json, "domain") + JsonUtil.getString(json, "pic")

                    mView.onUploadSuccess(path, src)
                }
            }
        })
    }

    fun startUpload(path: String) {
        mView.ready(path)
        mView.onUploadProgress(path, 0)
        uploadFile(path)
    }

    fun startUploadAll(list: List<String>) {
        for (path in list) {
            mView.ready(path)
            mView.onUploadProgress(path, 0)
            uploadFile(path)
        }
    }

    fun cancelUpload(path: String) {
        // Paths that never went through uploadFile are ignored.
        if (!uploadFiles.containsKey(path)) {
            return
        }

        val uploadFile = uploadFiles[path]

        QiniuUploader.upload(Car300Application.getInstance(), uploadFile)
    }
}
