/*
 * Builds an UploadHelper for each call from the server URL, the token path and a parameter map
 * holding app_key and app_secret, using getOrCreateFull. uploadWithCallback passes the file and
 * callback to that helper. IdentifyHelper receives the upload outcome through the UploadCallback
 * it supplies.
 */
package com.ralrevel.toc.helper

import android.app.Application
import com.privetor.data.DataLoader
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.UploadHelper
import com.ralrevel.qiniu_upload.data.UploadFile

object QiniuUploader {

    private fun createUploader(app: Application): UploadHelper {
        val requestParams = HashMap<String, String>()
        requestParams["app_key"] = "YOUR_APP_KEY"
        requestParams["app_secret"] = "YOUR_APP_SECRET"
        val serverURL = DataLoader.getServerURL()
        return UploadHelper.getOrCreateFull(app, serverURL, "/api/v288/upload/get_token", false, requestParams)
    }

    fun upload(app: Application, file: UploadFile?) {
        val upload = createUploader(app)
        upload.cancelUpload(file)
    }

    /**
     * The callback's onSuccess receives the raw response JSON, which IdentifyHelper parses as
     * UploadPicBean.
     */
    fun uploadWithCallback(app: Application, file: UploadFile, cb: UploadCallback?) {
        val upload = createUploader(app)
        upload.upload(file, cb)
    }

}
