/*
 * Collects extras and launches an intent for a result through a hidden fragment, returning the
 * shared result stream narrowed to that launch. bindActivity or bindSupportActivity must open a
 * transaction first; start commits it with the fragment holding the request, then clears it, so
 * one binding serves one start.
 */
package com.branerio.result

import android.annotation.SuppressLint
import android.app.Activity
import android.app.FragmentTransaction
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

class ActivityResultBuilder {
    /**
     * Set only by bindSupportActivity; makes start use the support transaction and V4Fragment.
     */
    var isSupportActivity = false
    var transaction: FragmentTransaction? = null
    var supportTransaction: androidx.fragment.app.FragmentTransaction? = null
    var extras = Bundle()
    /** The intent that newBuilder made for its target activity; start() launches it. */
    var intent: Intent? = null
    @SuppressLint("CommitTransaction")
    fun bindActivity(activity: Activity) {
        transaction = activity.fragmentManager.beginTransaction()
    }

    @SuppressLint("CommitTransaction")
    fun bindSupportActivity(activity: FragmentActivity) {
        isSupportActivity = true
        supportTransaction = activity.supportFragmentManager.beginTransaction()
    }

    fun putExtras(value: Bundle): ActivityResultBuilder {
        extras.putAll(value)
        return this
    }

    fun putBoolean(key: String, value: Boolean): ActivityResultBuilder {
        extras.putBoolean(key, value)
        return this
    }

    fun putBundle(key: String, value: Bundle): ActivityResultBuilder {
        extras.putBundle(key, value)
        return this
    }

    fun putDouble(key: String, value: Double): ActivityResultBuilder {
        extras.putDouble(key, value)
        return this
    }

    fun putInt(key: String, value: Int): ActivityResultBuilder {
        extras.putInt(key, value)
        return this
    }

    fun putLong(key: String, value: Long): ActivityResultBuilder {
        extras.putLong(key, value)
        return this
    }

    fun putString(key: String, value: String): ActivityResultBuilder {
        extras.putString(key, value)
        return this
    }

    // Adds a hidden fragment that launches the intent; the returned stream emits the intent of the matching result
    fun start(intent: Intent?): rx.Observable<Intent> {
        if (intent == null) throw RuntimeException("intent can not be null")
        // Builder extras replace any intent extras with the same key.
        intent.putExtras(extras)
        // The intent's hashCode serves as the request code that RequestMatcher later compares
        // against each result.
        val request = ActivityResultRequest(intent, intent.hashCode())
        if (isSupportActivity) {
            val newFragment = V4Fragment()
            newFragment.setRequest(request)
            // supportTransaction is cleared after commit, so calling start twice on one builder
            // throws here.
            supportTransaction!!.replace(android.R.id.content, newFragment).commitAllowingStateLoss()
            supportTransaction = null
        } else {
            val newFragment = InvisibleFragment()
            newFragment.setRequest(request)
            // With no bound transaction nothing is committed, yet a filtered stream is still
            // returned.
            transaction?.replace(android.R.id.content, newFragment)?.commitAllowingStateLoss()
            transaction = null
        }
        return ResultPublisher.instance.filter(
                RequestMatcher(request)
        ).map(ResultIntentMapper)
    }

    /**
     * Uses the intent set by newBuilder; if none was set, start throws.
     */
    fun start() = start(intent)

    /**
     * The pairs become a Bundle merged into extras before the launch.
     */
    fun startWithPairs(intent: Intent?, vararg params: Pair<String, Any?>) = putExtras(Bundle().putPairs(params)).start(intent)
}
