/*
 * Holds a cancel flag that the Qiniu upload SDK reads through isCancelled; once cancel sets it,
 * nothing here clears it again.
 */
package com.ralrevel.qiniu_upload

import com.qiniu.android.storage.UpCancellationSignal

class UploadCancellation : UpCancellationSignal {
    private var cancelled = false
    fun cancel() {
        cancelled = true
    }

    override fun isCancelled(): Boolean {
        return cancelled
    }
}
