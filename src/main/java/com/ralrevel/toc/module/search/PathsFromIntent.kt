/*
 * Turns a picker result Intent into its selected file paths by asking Matisse, for Rx mapping.
 */
package com.ralrevel.toc.module.search

import android.content.Intent
import com.ralrevel.matisse.Matisse
import rx.functions.Func1

internal class PathsFromIntent : Func1<Intent, List<String>> {
    override fun call(intent: Intent): List<String> {
        return Matisse.obtainPathResult(intent)
    }
}
