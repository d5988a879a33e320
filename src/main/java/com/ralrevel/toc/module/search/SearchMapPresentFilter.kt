/*
 * Passes only result intents that carry a NewCarSearchMap extra.
 */
package com.ralrevel.toc.module.search

import android.content.Intent

import rx.functions.Func1
object SearchMapPresentFilter : Func1<Intent, Boolean> {
    override fun call(t: Intent): Boolean {
        return t.getSerializableExtra("NewCarSearchMap") != null
    }

}
