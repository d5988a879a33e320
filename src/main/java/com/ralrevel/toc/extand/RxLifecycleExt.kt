package com.ralrevel.toc.extand

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Runs the request off the main thread, delivers on the main thread, and stops delivering once
 * [lifecycle] emits (the owner's view or screen is gone).
 */
fun <T> Observable<T>.observe(lifecycle: Observable<*>): Observable<T> =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifecycle)
