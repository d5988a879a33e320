// Stand-in for Anko's coroutine click listener (Anko is not served): each click starts the handler
// in a coroutine on the main dispatcher; it runs at once up to its first suspension.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun View.onClick(context: CoroutineContext = Dispatchers.Main, handler: suspend CoroutineScope.(v: View?) -> Unit) {
    // Anko uses CoroutineStart.DEFAULT, so its handler waits for dispatch.
    setOnClickListener { v -> GlobalScope.launch(context, CoroutineStart.UNDISPATCHED) { handler(v) } }
}
