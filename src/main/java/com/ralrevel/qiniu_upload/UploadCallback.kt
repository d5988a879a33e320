/*
 * Reports one upload's result string, progress value or failure as an IOException.
 */
package com.ralrevel.qiniu_upload

import java.io.IOException

interface UploadCallback {
    fun onSuccess(response: String)
    fun onProgress(progress: Float)
    fun onFailure(error: IOException)
}
