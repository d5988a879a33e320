/*
 * Turns a JSON array into a stream of its objects, zipped with a zero-delay two-second interval so
 * item n arrives about 2n seconds after subscription, delivered on the Android main thread.
 */
package com.ralrevel.toc.module.integral

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import org.json.JSONArray
import org.json.JSONObject

object JsonArrayToObservable : Func1<JSONArray, Observable<JSONObject>> {
    override fun call(array: JSONArray): Observable<JSONObject> {
        return Observable.zip(Observable.range(0, array.length()).map(JsonIndexMapper(array)),
                Observable.interval(0, 2, TimeUnit.SECONDS), FirstArgSelector)
                .observeOn(AndroidSchedulers.mainThread())
    }
}
