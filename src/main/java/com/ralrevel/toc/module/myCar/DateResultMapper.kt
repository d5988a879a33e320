/*
 * Maps a result Intent to its "date" string extra, or to null when absent.
 */
package com.ralrevel.toc.module.myCar

import android.content.Intent
import rx.functions.Func1

object DateResultMapper : Func1<Intent, String?> {

    override fun call(t: Intent): String? {
        return t.getStringExtra("date")
    }
}
