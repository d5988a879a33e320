/*
 * Closes a Closeable while ignoring null and swallowing IOException; close is an alias for
 * closeQuietly.
 */
package com.ralrevel.basic_utils

import java.io.Closeable
import java.io.IOException

object IoUtils {

    fun closeQuietly(closeable: Closeable?) {
        if (closeable == null) return
        try {
            closeable.close()
        } catch (ignored: IOException) {
        }
    }

    fun close(closeable: Closeable?) = closeQuietly(closeable)
}
