/*
 * Describes one upload and derives its request fields once, at construction: key comes from the
 * absolute path, and fileType is 2 for a video extension, otherwise 1.
 */
package com.ralrevel.qiniu_upload.data

import java.io.File

/**
 * A file to upload and the options its upload token is requested with. [type] 1 puts the file in
 * the private space (so `private` and `private_img_real_url` are 1), 0 in the public one; files of
 * one type share a token. [key] tells uploads apart: one upload per file runs at a time. [time] is
 * the token's lifetime in seconds.
 */
class UploadFile @JvmOverloads constructor(
    val file: File,
    val type: Int = 0,
    var status: Int = 0,
    var retryCount: Int = 0
) {
    val key: String = file.absolutePath
    /**
     * Matching ignores case, so clip.MP4 counts as video; a file without an extension does not.
     */
    val isVideo: Boolean = file.extension.lowercase() in VIDEO_EXTENSIONS
    val fileType: Int = if (isVideo) 2 else 1
    val `private`: Int = type
    val private_img_real_url: Int = type
    val time: Long = 600

    private companion object {
        val VIDEO_EXTENSIONS = setOf("mp4", "3gp", "mov", "avi", "mkv", "flv", "wmv", "m4v")
    }
}
