/*
 * Accepts a result only when its requestCode equals the code of the request it was built with.
 */
package com.branerio.result

import rx.functions.Func1

class RequestMatcher(private val request: ActivityResultRequest) : Func1<ActivityResultData, Boolean> {
    override fun call(t: ActivityResultData): Boolean {
        return matches(t)
    }

    private fun matches(e: ActivityResultData): Boolean {
        return request.requestCode == e.requestCode
    }
}
