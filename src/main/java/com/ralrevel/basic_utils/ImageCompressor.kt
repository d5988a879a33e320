/*
 * Compresses an image file with Luban into the luban_disk_cache subdirectory and returns the
 * compressed file's path. If that directory is missing or is not a directory, it returns the input
 * path unchanged. Each method runs on the calling thread.
 */
package com.ralrevel.basic_utils

import android.content.Context
import top.zibin.luban.Luban
import java.io.File

object ImageCompressor {
    private const val CACHE_DIR_NAME = "luban_disk_cache"

    /**
     * 鲁班压缩方式
     * @param context Context
     * @param path 图片地址，会阻塞线程
     */
    fun compressImage(context: Context, path: String): String {
        var dir = FileUtil.getExternalCacheSubDir(CACHE_DIR_NAME)
        // Compression runs only when the directory already exists; otherwise the caller gets back
        // its own path.
        if (dir.exists() && dir.isDirectory) {
            val compressedFile = Luban.with(context)
                .setTargetDir(dir.absolutePath)
                .get(path)

            return compressedFile.path
        }
        return path
    }

    fun compressImageToSize(context: Context, path: String, size: Int): String {
        var dir = FileUtil.getExternalCacheSubDir(CACHE_DIR_NAME)
        if (dir.exists() && dir.isDirectory) {
            // Works like compressImage, plus ignoreBy(size), which passes Luban the size threshold
            // below which an image is left uncompressed.
            val compressedFile = Luban.with(context)
                .setTargetDir(dir.absolutePath)
                .ignoreBy(size)
                .get(path)
            return compressedFile.path
        }
        return path
    }
}
