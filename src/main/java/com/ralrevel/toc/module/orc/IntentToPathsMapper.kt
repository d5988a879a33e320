/*
 * Maps an Intent, which may be null, to the list of paths that Matisse.obtainPathResult returns
 * for it.
 */
package com.ralrevel.toc.module.orc

import android.content.Intent
import com.ralrevel.matisse.Matisse
import rx.functions.Func1

object IntentToPathsMapper : Func1<Intent, List<String>> {
    override fun call(it: Intent?): List<String> {
        return Matisse.obtainPathResult(it)
    }
}
