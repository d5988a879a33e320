/*
 * Gives each Activity or Fragment a CompositeSubscription, kept in one shared SparseArray keyed by
 * the owner's hashCode and created on first access. add(owner) puts a subscription in that bag and
 * returns it for chaining; a null owner adds nothing. unSubscribe() clears the bag and drops its
 * entry. The Observable helpers set threads, show a loading dialog around a request and route
 * String results to a display callback.
 */
@file:JvmName("SubscriptionExtensionsKt")

package app.extensions

import android.app.Activity
import android.util.SparseArray

import androidx.fragment.app.Fragment

import rx.subscriptions.CompositeSubscription
import rx.Observable
import rx.Subscription
import app.net.RxSchedulers
import com.privetor.component.LoadingDialog

// One subscription bag per Activity/Fragment, keyed by its hash code
private val subscriptions = SparseArray<CompositeSubscription>()

/**
 * With a null activity the subscription is returned without being tracked, so unSubscribe on an
 * owner never reaches it.
 */
fun Subscription.add(activity: Activity?): Subscription {
    activity?.subscription?.add(this)
    return this
}

fun Subscription.add(fragment: Fragment?): Subscription {
    fragment?.subscription?.add(this)
    return this
}

val Activity.subscription: CompositeSubscription
    get() {
        val key = hashCode()
        // Created on first access and reused for the same hash code until unSubscribe.
        return subscriptions.get(key) ?: CompositeSubscription().also { subscriptions.put(key, it) }
    }

val Fragment.subscription: CompositeSubscription
    get() {
        val key = hashCode()
        return subscriptions.get(key) ?: CompositeSubscription().also { subscriptions.put(key, it) }
    }

fun Activity.unSubscribe() {
    // Runs clear() before the entry is dropped, so the next access creates a fresh bag.
    subscription.clear()
    subscriptions.remove(hashCode())
}

fun Fragment.unSubscribe() {
    subscription.clear()
    subscriptions.remove(hashCode())
}

fun addToActivity(subscription: Subscription, activity: Activity?): Subscription = subscription.add(activity)

fun unSubscribeActivity(activity: Activity?) {
    activity?.unSubscribe()
}

fun unSubscribeFragment(fragment: Fragment?) {
    fragment?.unSubscribe()
}

/**
 * Creates the bag when none exists yet, like the subscription property.
 */
fun getActivitySubscriptions(activity: Activity): CompositeSubscription = activity.subscription

/** Work on the io scheduler, results on the main thread (see RxSchedulers.apply). */
fun <T> Observable<T>.applySchedulers(): Observable<T> = RxSchedulers.apply(this)

/** Each value goes to show (e.g. as a toast); an error is only printed. */
fun Observable<String>.subscribeOrToast(show: (String) -> Unit): Subscription =
    subscribe({ show(it) }, { it.printStackTrace() })

/** The dialog shows while the request runs and closes when it ends, either way. */
fun <T> Observable<T>.withLoading(dialog: LoadingDialog): Observable<T> =
    doOnSubscribe { dialog.showDialog() }.doOnTerminate { dialog.dismissDialog() }
