package com.ralrevel.toc.module.upload_pic

/**
 * Upload events are keyed by local file path, so one listener can follow several files at once.
 */
interface UploadCallback {
    /**
     * 文件准备发送了（发送文件网络请求之前）
     * @param path 文件地址
     */
    fun ready(path: String)

    /**
     * 上传进度
     * @param path 文件地址
     * @param progress 进度
     */
    fun onUploadProgress(path: String, progress: Int)

    /**
     * 上传失败了
     * @param path 文件地址
     */
    fun onUploadFailed(path: String)

    /**
     * 上传成功了
     * @param path 文件地址
     * @param src  图片服务器返回的图片地址
     */
    fun onUploadSuccess(path: String,
                        src: String)
}
