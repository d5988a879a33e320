package com.ralrevel.update.model

/**
 * TimeHolder.downloadId can be changed by any caller in the process; it starts at -1.
 */
object Constants {

    object ResultCode {

        const val KIND_A: Int = 0
        const val KIND_B: Int = 1
        const val KIND_C: Int = 2
    }

    object DownloadState {
        const val STATE_A: Int = 0
        const val STATE_B: Int = 1
        const val STATE_C: Int = 2
        const val STATE_D: Int = 3
    }

    object TimeHolder {
        var downloadId: Long = -1
    }
}
