/*
 * Reads the NewCarSearchMap extra of a result intent as a string map, using an unchecked cast.
 */
package com.ralrevel.toc.module.search

import android.content.Intent

import rx.functions.Func1
object SearchMapExtractor : Func1<Intent, HashMap<String, String>> {

    override fun call(t: Intent): HashMap<String, String> {
        return t.getSerializableExtra("NewCarSearchMap") as HashMap<String, String>
    }

}
