/*
 * Collects bit flags for a page and sends them once through AdApiClient.reportAdEvent. Bits 27 to
 * 30 are reported apart from the rest: describeFlags names which of them are set, and
 * getMaskedFlags sends every other bit. isReported is the only guard against sending twice, and
 * callers can reset it because it is public.
 */
package com.ralrevel.toc.helper

import android.content.Context
import androidx.annotation.VisibleForTesting
import app.network.AdApiClient

/**
 * Tracks page-opening flags for advertising report, ensuring report is only sent once.
 */
class AdPageTracker(
    var flags: Int,
    private val source: Int = 5,
    private val page: String = "openPage",
) {

    var isReported: Boolean = false

    fun addFlag(bit: Int) {
        flags = flags or bit
    }

    /**
     * Returns the 1-based positions of the set flags among bits 30 to 27, separated by commas.
     */
    fun describeFlags(): String {
        val flagConstants = intArrayOf(FLAG_BIT30, FLAG_BIT29, FLAG_BIT28, FLAG_BIT27)
        val builder = StringBuilder()
        // Puts a comma before every entry except the first; for example, flags 0x50000001 has bits
        // 30 and 28 set and gives "1,3".
        var needSeparator = false
        for (i in 0 until 4) {
            if (hasFlag(flagConstants[i])) {
                if (needSeparator) {
                    builder.append(",")
                } else {
                    needSeparator = true
                }
                builder.append((i + 1).toString())
            }
        }
        return builder.toString()
    }

    /**
     * Returns the flags with bits 27-30 cleared.
     */
    fun getMaskedFlags(): Int = flags and 0x87FFFFFF.toInt()

    private fun hasFlag(flag: Int): Boolean = (flag and flags) > 0

    fun report(context: Context) {
        if (isReported) {
            return
        }
        AdApiClient.reportAdEvent(
            context,
            getMaskedFlags().toString(),
            describeFlags(),
            source.toString(),
            page,
        )
        // This is set only after the call returns, so if reportAdEvent throws, a later report call
        // tries again.
        isReported = true
    }

    companion object {
        const val FLAG_BIT30: Int = 0x40000000
        const val FLAG_BIT29: Int = 0x20000000
        const val FLAG_BIT28: Int = 0x10000000
        const val FLAG_BIT27: Int = 0x08000000

        @JvmStatic
        @VisibleForTesting
        fun setupForTesting() {
        }

        @JvmStatic
        @VisibleForTesting
        fun tearDownForTesting() {
        }

        @JvmStatic
        @VisibleForTesting
        fun clearForTesting() {
        }
    }
}
