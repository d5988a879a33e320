/*
 * Holds upload details with an expiry time that is fixed when the ticket is created.
 */
package com.ralrevel.qiniu_upload

import com.ralrevel.qiniu_upload.data.UploadFile

class UploadTicket(
    val domain: String?,
    val key: String?,
    val filePath: String?,
    val uploadFile: UploadFile
) {

    /**
     * The time field is read as seconds, so a time of 600 sets the expiry ten minutes after
     * construction.
     */
    private val expireAt = System.currentTimeMillis() + uploadFile.time * 1000

    fun isExpired(): Boolean {
        if (uploadFile.isVideo) {
            return false//视频放开此限制
        }
        return System.currentTimeMillis() >= expireAt
    }


}
