// Stand-in for Anko's doAsync/uiThread (Anko is not served): a background executor and the main
// looper; the receiver is held weakly, so uiThread skips its block once the receiver is gone.
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.getMainLooper() === Looper.myLooper()) {
        f(ref)
    } else {
        // Anko's uiThread posts the reference it already holds; this re-reads the weak reference
        // and skips an Activity that is finishing.
        Handler(Looper.getMainLooper()).post {
            val target = weakRef.get()
            if (target != null && !(target is Activity && target.isFinishing)) f(target)
        }
    }
    return true
}

internal object BackgroundExecutor {
    val executor: ExecutorService = Executors.newCachedThreadPool()
}

fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.executor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            exceptionHandler?.invoke(e) ?: throw e
        }
    }
}
