/*
 * Reduces each result to its intent, which start's stream then emits.
 */
package com.branerio.result

import android.content.Intent
import rx.functions.Func1

object ResultIntentMapper : Func1<ActivityResultData, Intent> {
    override fun call(e: ActivityResultData): Intent {
        return e.intent
    }
}
