/*
 * Callback contract that receives progress as a Long.
 */
package com.ralrevel.update.model

interface ProgressListener {
    fun onProgress(progress: Long)
}
