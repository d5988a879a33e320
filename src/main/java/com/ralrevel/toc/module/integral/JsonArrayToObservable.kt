package com.ralrevel.toc.module.integral

import java.util.concurrent.TimeUnit

import k.Observable
import k.p.e.AndroidSchedulers
import k.s.Func1

import org.json.JSONArray
import org.json.JSONObject

/**
 * Each index becomes the array's object through JsonIndexMapper. FirstArgSelector keeps that
 * object and drops the paired Long.
 */
object JsonArrayToObservable : Func1<JSONArray, Observable<JSONObject>> {
    override fun call(array: JSONArray): Observable<JSONObject> {
        return Observable.p7(Observable.Z3(0, array.length()).a3(JsonIndexMapper(array)),
                Observable.E2(0, 2, TimeUnit.SECONDS), FirstArgSelector)
                .G3(AndroidSchedulers.c())
    }
}
