/*
 * Manages files in app storage: creating files and directories, deleting only inside a fixed set
 * of app-private directories, locating app directories, measuring sizes and probing whether a path
 * or content URI exists. appDirs is built once, when FileUtil is first initialised, from the cache
 * and files directories plus their external counterparts when those exist. Both deleteAppPath and
 * createFile check targets against that set through isInAppDir. deleteAppPath then hands
 * directories to deleteRecursively and everything else to deleteFile.
 */
package com.ralrevel.basic_utils

import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

object FileUtil {
    private const val TAG = "FileUtil"

    // ---- 应用内部目录白名单（用于安全删除校验） ----
    private val appDirs: Array<String> = buildList {
        // This is a snapshot: an external directory that is null at first use stays out of the
        // whitelist for the life of the process.
        val ctx = ContextGetter.getOrCreateContext()
        add(ctx.cacheDir.absolutePath)
        add(ctx.filesDir.absolutePath)
        ctx.externalCacheDir?.let { add(it.absolutePath) }
        ctx.getExternalFilesDir(null)?.let { add(it.absolutePath) }
    }.toTypedArray()

    // ---- 基础 ----

    fun isExternalStorageMounted(): Boolean =
        Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    // ---- 目录/文件创建 ----

    /**
     * 创建文件：会先删除同名旧文件（但仅限应用内部目录），再创建父目录和文件。
     */
    fun createFile(file: File?): Boolean {
        if (file == null) return false
        // 只删除应用内部的同名旧文件
        if (file.exists() && !isInAppDir(file)) {
            Log.w(TAG, "不可删除非应用路径: ${file.absolutePath}")
            return false
        }
        // The whitelist applies only when a file already exists, so a new file may still be
        // created at any path.
        if (file.exists() && !file.delete()) return false
        // Fails for a path without a parent directory, or when the parent exists as a plain file.
        return ensureDirectory(file.parentFile) && try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    fun createFileFromPath(path: String?): Boolean = createFile(toFile(path))

    /**
     * 确保目录存在，不存在则创建（含所有父目录）。
     */
    fun ensureDirectory(dir: File?): Boolean =
        dir != null && if (dir.exists()) dir.isDirectory else dir.mkdirs()

    /**
     * 确保文件存在（含父目录）。已存在则直接返回 true（不删除重建）。
     */
    fun ensureFile(file: File?): Boolean {
        if (file == null) return false
        // An existing directory at this path returns false instead of being treated as the file.
        if (file.exists()) return file.isFile
        return ensureDirectory(file.parentFile) && try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    fun ensureFileFromPath(filePath: String): Boolean = ensureFile(toFile(filePath))

    // ---- 安全删除（仅限应用内部目录） ----

    fun deleteAppPath(file: File?): Boolean {
        if (file == null) return false
        if (!isInAppDir(file)) {
            Log.w(TAG, "不可删除非应用路径: ${file.absolutePath}")
            return false
        }
        // A path that does not exist is not a directory, so it goes to deleteFile, which reports
        // true.
        return if (file.isDirectory) {
            deleteRecursively(file)
        } else {
            deleteFile(file)
        }
    }

    fun deleteAppPathFromString(path: String?): Boolean = deleteAppPath(toFile(path))

    /**
     * 判断目标路径是否位于应用的内部私有目录下。
     */
    private fun isInAppDir(file: File): Boolean {
        // Canonical paths resolve ".." and symbolic links before comparison, so "cache/../../x"
        // cannot pass as inside cache.
        val path = try { file.canonicalPath } catch (e: IOException) { return false }
        for (dir in appDirs) {
            val base = try { File(dir).canonicalPath } catch (e: IOException) { continue }
            // Adding the separator stops a sibling such as ".../files2" from matching base
            // ".../files"; an exact match passes, so deleteAppPath on cacheDir itself removes the
            // whole directory.
            if (path == base || path.startsWith(base + File.separator)) return true
        }
        return false
    }

    /**
     * 递归删除目录及其所有内容。
     */
    private fun deleteRecursively(dir: File?): Boolean {
        if (dir == null) return false
        if (!dir.exists()) return true
        if (!dir.isDirectory) return false
        // listFiles returns null on an I/O error; that case is treated as empty, and the final
        // delete then fails if entries remain.
        val children = dir.listFiles()
        if (!children.isNullOrEmpty()) {
            for (child in children) {
                when {
                    // Deletion stops at the first failure, leaving the tree partly deleted;
                    // entries that are neither file nor directory are skipped, which makes the
                    // final dir.delete fail.
                    child.isFile -> if (!child.delete()) return false
                    child.isDirectory -> if (!deleteRecursively(child)) return false
                }
            }
        }
        return dir.delete()
    }

    /**
     * A missing file counts as deleted (true); a directory is refused (false).
     */
    private fun deleteFile(file: File?): Boolean =
        file != null && (!file.exists() || file.isFile && file.delete())

    // ---- 系统目录获取 ----

    fun getAppCacheDir(): File =
        ContextGetter.getOrCreateContext().cacheDir

    fun getAppFilesDir(): File =
        ContextGetter.getOrCreateContext().filesDir

    /** The sub-directory [name] of the app's files directory, created when missing. */
    fun getDir(name: String): File =
        File(getAppFilesDir(), name).apply { mkdirs() }

    fun getExternalCacheDirPath(): String? =
        if (!isExternalStorageMounted()) "" else absolutePathOrEmpty(ContextGetter.getOrCreateContext().externalCacheDir)

    fun getExternalDownloadsPath(): String? =
        if (!isExternalStorageMounted()) "" else
            absolutePathOrEmpty(ContextGetter.getOrCreateContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS))

    fun getExternalFilesPath(): String? =
        if (!isExternalStorageMounted()) "" else
            absolutePathOrEmpty(ContextGetter.getOrCreateContext().getExternalFilesDir(null))

    fun getExternalMoviesPath(): String? =
        if (!isExternalStorageMounted()) "" else
            absolutePathOrEmpty(ContextGetter.getOrCreateContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES))

    fun getExternalMusicPath(): String? =
        if (!isExternalStorageMounted()) "" else
            absolutePathOrEmpty(ContextGetter.getOrCreateContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC))

    fun getExternalPicturesPath(): String? =
        if (!isExternalStorageMounted()) "" else
            absolutePathOrEmpty(ContextGetter.getOrCreateContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES))


    /**
     * A null path raises NullPointerException, which is caught, so the result is 0.
     */
    fun getSize(path: String?): Long = try { getSize(File(path!!)) } catch (e: Exception) { 0 }

    fun getSize(file: File): Long {
        var size = 0L
        try {
            if (file.isFile) {
                size = file.length()
            } else {
                // Not recursive: a directory holding a.txt of 10 bytes and a sub/ of 100 bytes
                // reports 10 plus sub's own entry length, not 110; an unlistable directory gives
                // 0.
                file.listFiles().forEach { size += it.length() }
            }
        } catch (e: Exception) {
        }
        return size
    }


    // ---- 应用内子目录 ----

    /**
     * 获取外部缓存子目录，不存在则自动创建。
     */
    fun getExternalCacheSubDir(name: String): File {
        val ctx = ContextGetter.getOrCreateContext()
        // Falls back to internal cache when external storage is unavailable; the mkdirs result is
        // ignored, so the returned directory may not exist.
        val base = ctx.externalCacheDir ?: ctx.cacheDir
        val dir = File(base, name)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * 获取外部私有文件子目录，不存在则自动创建。
     */
    fun getExternalFilesSubDir(name: String): File {
        val ctx = ContextGetter.getOrCreateContext()
        val base = ctx.getExternalFilesDir(null) ?: ctx.filesDir
        val dir = File(base, name)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    // ---- 辅助 ----

    private inline fun absolutePathOrEmpty(file: File?): String = file?.absolutePath ?: ""

    /**
     * Both null and "" map to null, so the callers' null checks cover empty strings too.
     */
    fun toFile(path: String?): File? = if (path.isNullOrEmpty()) null else File(path)

    fun exists(filePath: String): Boolean {
        val file = toFile(filePath) ?: return false
        if (file.exists()) return true
        return canOpenUri(filePath)
    }

    fun canOpenUri(filePath: String): Boolean {
        // Below API 29 this always returns false, so exists() there only recognises real file
        // paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val descriptor: AssetFileDescriptor = try {
                val uri = Uri.parse(filePath)
                val ctx = ContextGetter.getOrCreateContext()
                ctx.contentResolver.openAssetFileDescriptor(uri, "r")
            } catch (e: FileNotFoundException) {
                return false
            } catch (e: SecurityException) {
                return false
            } ?: return false
            try {
                // The descriptor is opened only to prove access and is closed at once; a close
                // error does not change the result.
                descriptor.close()
            } catch (e: IOException) {
            }
            return true
        }
        return false
    }
}
