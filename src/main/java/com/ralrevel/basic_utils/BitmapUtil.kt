/*
 * Stateless helpers that crop, re-encode, downsample, scale and rotate Bitmaps, read an image
 * file's dimensions, and write a Bitmap to disk. Every transform first rejects a null bitmap or
 * one with zero width or height, returning null. saveBitmap depends on the private recreateFile,
 * which deletes any existing file at the target and then creates the parent directories, and on
 * ensureDirectory. Only after that does saveBitmap compress into the new file.
 */
package com.ralrevel.basic_utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.annotation.IntRange
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object BitmapUtil {
    // ---- Bitmap 处理 ----
    fun cropBitmap(source: Bitmap?, x: Int, y: Int, width: Int, height: Int): Bitmap? =
        if (source == null || source.isEmptyBitmap()) null else Bitmap.createBitmap(source, x, y, width, height)

    /**
     * The result is a fresh decode of a JPEG stream, so it carries JPEG artifacts at the given
     * quality and loses any alpha channel; the whole encoded image is held in memory.
     */
    fun compressBitmap(source: Bitmap?, @IntRange(from = 0, to = 100) quality: Int): Bitmap? {
        if (source == null || source.isEmptyBitmap()) return null
        val baos = ByteArrayOutputStream()
        source.compress(Bitmap.CompressFormat.JPEG, quality, baos)
        val bytes = baos.toByteArray()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * Encodes at full JPEG quality and decodes with inSampleSize, so 2 turns a 400x300 source into
     * roughly 200x150; the decoder treats values of 1 or less as full size.
     */
    fun sampleBitmap(source: Bitmap?, inSampleSize: Int): Bitmap? {
        if (source == null || source.isEmptyBitmap()) return null
        val opts = BitmapFactory.Options()
        opts.inSampleSize = inSampleSize
        val baos = ByteArrayOutputStream()
        source.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val bytes = baos.toByteArray()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
    }

    private fun Bitmap.isEmptyBitmap(): Boolean = width == 0 || height == 0

    /**
     * Factors are multipliers, so 0.5f, 0.5f on 200x100 gives 100x50; the true flag asks for
     * filtered scaling.
     */
    fun scaleBitmap(source: Bitmap?, scaleWidth: Float, scaleHeight: Float): Bitmap? {
        if (source == null || source.isEmptyBitmap()) return null
        val m = Matrix()
        m.setScale(scaleWidth, scaleHeight)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, m, true)
    }

    /** 无视方向，原始宽高 */
    fun getImageSize(file: File?): IntArray? {
        // A null file yields [0, 0]; only the header is read, and a file that cannot be decoded
        // leaves the sizes at -1.
        if (file == null) return intArrayOf(0, 0)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        return intArrayOf(options.outWidth, options.outHeight)
    }

    fun rotateBitmap(source: Bitmap?, degrees: Int, px: Float, py: Float): Bitmap? {
        if (source == null || source.isEmptyBitmap()) return null
        // Returns the same instance rather than a copy, so callers must not recycle the source
        // assuming they own a separate bitmap.
        if (degrees == 0) return source
        val m = Matrix()
        m.setRotate(degrees.toFloat(), px, py)
        // The output is sized to the rotated bounds, so 90 degrees on 200x100 gives 100x200
        // whatever the pivot.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, m, true)
    }

    /**
     * Quality is fixed at 100, which lossless formats such as PNG ignore; false covers bad input,
     * a failed file recreation, an IOException or a failed compress.
     */
    fun saveBitmap(bitmap: Bitmap?, targetFile: File?, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG): Boolean {
        if (bitmap == null || targetFile == null || bitmap.isEmptyBitmap()) return false
        if (!recreateFile(targetFile)) return false
        var out: OutputStream? = null
        var isSuccess = false
        try {
            out = BufferedOutputStream(FileOutputStream(targetFile))
            isSuccess = bitmap.compress(format, 100, out)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                // Closing in finally flushes the buffer even when compress fails; a close error is
                // only logged and does not change the result.
                out?.close()
            } catch (e: IOException) { e.printStackTrace() }
        }
        return isSuccess
    }

    // ---- 目录/文件创建 ----
    /**
     * 创建文件：会先删除同名旧文件，再创建父目录和文件。
     * 注意：与 ensureFile() 不同，本方法在文件已存在时会删除并重建，不是"确保存在"语义。
     */
    private fun recreateFile(path: File?): Boolean {
        if (path == null) return false
        // Unlike FileUtil.createFile, nothing limits which existing file gets deleted here.
        if (path.exists() && !path.delete()) return false
        // A path with no parent gives a null parentFile, so creation fails and false is returned.
        return ensureDirectory(path.parentFile) && try {
            path.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * An existing path that is a plain file counts as failure, because mkdirs is never tried on
     * it.
     */
    private fun ensureDirectory(dir: File?): Boolean =
        dir != null && if (dir.exists()) dir.isDirectory else dir.mkdirs()
}
