/*
 * Stateless helpers on an object, so no instance is needed; unzip streams entries to disk one by
 * one.
 */
package com.ralrevel.update.utils

import android.content.Context
import java.io.File
import java.util.Locale
import java.util.zip.ZipInputStream

/**
 * File helpers of the update download: the file name of a download URL, unpacking a zip package
 * and a readable size.
 */
object FileUtils {

    /** The last path part of [url] without its query, e.g. "app.zip". */
    fun getFileName(url: String): String = url.substringBefore('?').substringAfterLast('/')

    /** Unpacks the zip file at [zipPath] into [toDir]; entries leaving [toDir] are skipped. */
    fun unzip(context: Context, zipPath: String, toDir: String) {
        val target = File(toDir).apply { mkdirs() }
        ZipInputStream(File(zipPath).inputStream().buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(target, entry.name)
                // Entries whose resolved path leaves the target, such as "../x", are skipped; the
                // trailing separator also rejects a sibling such as "dir2" for the target "dir".
                if (out.canonicalPath.startsWith(target.canonicalPath + File.separator)) {
                    if (entry.isDirectory) {
                        out.mkdirs()
                    } else {
                        out.parentFile?.mkdirs()
                        // copyTo reads only to the end of the current entry.
                        out.outputStream().use { zip.copyTo(it) }
                    }
                }
                entry = zip.nextEntry
            }
        }
    }

    /** [bytes] as B, KB, MB or GB with one decimal, e.g. 1536 gives "1.5KB". */
    fun formatFileSize(bytes: Long): String {
        if (bytes < 1024) return "${bytes}B"
        val units = arrayOf("KB", "MB", "GB")
        var size = bytes / 1024.0
        var unit = 0
        // Stops at GB: 5 GB becomes 5120 MB and then "5.0GB"; 2 TB gives "2048.0GB".
        while (size >= 1024 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        // Locale.US keeps the decimal point a dot whatever the device locale.
        return String.format(Locale.US, "%.1f%s", size, units[unit])
    }
}
