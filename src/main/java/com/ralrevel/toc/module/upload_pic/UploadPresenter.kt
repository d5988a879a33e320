/*
 * Uploads local files through QiniuUploader and reports each one to an UploadCallback view, keyed
 * by its path. Each start method first tells the view the file is ready and at progress 0, then
 * uploadFile sends it. The uploader's progress, failure and success callbacks are turned into the
 * view's callbacks. On success, the image address is the response's domain and pic fields joined
 * together.
 */
package com.ralrevel.toc.module.upload_pic

import com.ralrevel.qiniu_upload.data.UploadFile
import com.privetor.util.JsonUtil
import com.ralrevel.qiniu_upload.UploadCallback as QiniuUploadCallback
import com.privetor.application.Car300Application
import com.ralrevel.toc.helper.QiniuUploader
import java.io.File
import java.io.IOException

class UploadPresenter(val mView: UploadCallback) {
    private fun uploadFile(path: String) {
        QiniuUploader.uploadWithCallback(Car300Application.getInstance(), UploadFile(File(path), 1), object :
            QiniuUploadCallback {
            override fun onProgress(progress: Float) {
                // Scales the fraction and truncates it, so a progress of 0.456 is reported as 45.
                mView.onUploadProgress(path, (progress * 100).toInt())
            }

            override fun onFailure(e: IOException) {
                mView.onUploadFailed(path)
            }

            override fun onSuccess(json: String) {
                // An empty response sends no callback, so the view hears neither success nor
                // failure for that path.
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
}
