package app.extensions

import android.app.Activity
import android.util.SparseArray

import androidx.fragment.app.Fragment

import k.a0.b_2
import k.o

// One subscription bag per Activity/Fragment, keyed by its hash code
private val subscriptions = SparseArray<b_2>()

fun o.add(activity: Activity?): o {
    activity?.subscription?.a(this)
    return this
}

fun o.add(fragment: Fragment?): o {
    fragment?.subscription?.a(this)
    return this
}

val Activity.subscription: b_2
    get() {
        val key = hashCode()
        // Created on first access and reused for the same hash code until unSubscribe.
        return subscriptions.get(key) ?: b_2().also { subscriptions.put(key, it) }
    }

val Fragment.subscription: b_2
    get() {
        val key = hashCode()
        return subscriptions.get(key) ?: b_2().also { subscriptions.put(key, it) }
    }

fun Activity.unSubscribe() {
    // Runs c() before the entry is dropped, so the next access creates a fresh bag.
    subscription.c()
    subscriptions.remove(hashCode())
}

fun Fragment.unSubscribe() {
    subscription.c()
    subscriptions.remove(hashCode())
}
