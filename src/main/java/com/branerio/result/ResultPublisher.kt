/*
 * Shared by every result fragment; as a PublishSubject it reaches only subscribers already present
 * when a result is published.
 */
package com.branerio.result

import android.app.Activity
import android.content.Intent
import rx.subjects.PublishSubject

/**
 * The stream the result fragments publish to; ActivityResultBuilder filters it by request code.
 */
object ResultPublisher {
    val instance: PublishSubject<ActivityResultData> = PublishSubject.create()

    /** Request codes start-for-result accepts: the lower 16 bits, never negative. */
    fun launchCode(request: ActivityResultRequest): Int = request.requestCode and 0xFFFF

    /** Publishes a RESULT_OK answer to [request]; a cancelled screen emits nothing. */
    fun publish(request: ActivityResultRequest, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // The data keeps the unmasked request code: for 0x12345 the launch used 0x2345, yet
            // listeners see 0x12345.
            instance.onNext(ActivityResultData(request.requestCode, resultCode, data ?: Intent()))
        }
    }
}
