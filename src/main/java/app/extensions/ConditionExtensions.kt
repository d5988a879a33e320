/*
 * Small conditional helpers: pick one of two values by a Boolean, either eagerly or by running
 * only the chosen lambda, test for null, and run a block after a delay on the calling thread's
 * Looper.
 */
package app.extensions

import android.os.Handler

/**
 * Both arguments are evaluated at the call site before the choice, as with choose; the receiver is
 * never read.
 */
@Deprecated("替换为扩展函数", ReplaceWith("Boolean._3m()"))
inline fun <T> Any._3m(condition: Boolean, ifTrue: T, ifFalse: T) = if (condition) ifTrue else ifFalse

/**
 * Both branches are evaluated before the choice.
 */
inline fun <T> choose(condition: Boolean, ifTrue: T, ifFalse: T) = if (condition) ifTrue else ifFalse

@Deprecated("替换为扩展函数", ReplaceWith("Boolean._3m()"))
inline fun <T> Any._3m(condition: Boolean, isTrue: () -> T, isFalse: () -> T) = if (condition) isTrue() else isFalse()

/**
 * Only the chosen lambda runs.
 */
inline fun <T> chooseLazy(condition: Boolean, isTrue: () -> T, isFalse: () -> T) = if (condition) isTrue() else isFalse()

inline fun isNull(obj: Any?) = obj == null

fun Any.doDelay(delay: Long, run: () -> Unit) {
    // Handler() binds to the calling thread's Looper, so call this from a thread that has one.
    Handler().postDelayed({run()}, delay)
}

/** `condition.choose(a, b)`: both values are evaluated before the choice, as with choose. */
@JvmName("chooseOn")
inline fun <T> Boolean.choose(ifTrue: T, ifFalse: T) = if (this) ifTrue else ifFalse

@JvmName("isNullValue")
fun Any?.isNull() = this == null
