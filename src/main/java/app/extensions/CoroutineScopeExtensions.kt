/*
 * Gives each Activity or Fragment a main-thread coroutine scope, kept in one shared SparseArray
 * keyed by the owner's hashCode. The baseScope getters create the scope on first access and return
 * the same one afterwards. cancel() cancels that scope and removes its entry, so a later access
 * starts a fresh scope. Every scope carries the shared handler that prints uncaught failures. The
 * plain functions forward to the extensions for callers that pass the owner as an argument.
 */
@file:JvmName("CoroutineScopeExtensionsKt")

package app.extensions

import android.app.Activity
import android.util.SparseArray

import androidx.fragment.app.Fragment

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus

/**
 * Registered under the CoroutineExceptionHandler key, so uncaught coroutine failures are only
 * printed.
 */
private val exceptionHandler = LoggingExceptionHandler(CoroutineExceptionHandler)

/**
 * Starts with room for 8 entries and grows as needed; Activity and Fragment owners share it, and
 * entries leave only through cancel().
 */
private val scopes = SparseArray<CoroutineScope>(8)

private class LoggingExceptionHandler(key: CoroutineContext.Key<*>) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
    }
}


val Activity.baseScope: CoroutineScope
    get() {
        val key = hashCode()
        // MainScope runs on the main thread. One scope exists per hash code, created on first
        // access.
        return scopes.get(key) ?: (MainScope() + exceptionHandler).also {
            scopes.put(key, it)
        }
    }

val Fragment.baseScope: CoroutineScope
    get() {
        val key = hashCode()
        return scopes.get(key) ?: (MainScope() + exceptionHandler).also {
            scopes.put(key, it)
        }
    }

fun Activity.cancel() {
    val key = hashCode()
    // A cancelled scope cannot start new work. Removing it lets the next baseScope access build a
    // new one.
    scopes[key]?.cancel()
    scopes.remove(key)
}

fun Fragment.cancel() {
    val key = hashCode()
    scopes[key]?.cancel()
    scopes.remove(key)
}

fun getActivityScope(activity: Activity): CoroutineScope = activity.baseScope

@JvmName("activityScopeOf")
fun Activity.getActivityScope(): CoroutineScope = baseScope

fun getFragmentScope(fragment: Fragment): CoroutineScope = fragment.baseScope

@JvmName("fragmentScopeOf")
fun Fragment.getFragmentScope(): CoroutineScope = baseScope

fun cancelActivityScope(activity: Activity) = activity.cancel()
