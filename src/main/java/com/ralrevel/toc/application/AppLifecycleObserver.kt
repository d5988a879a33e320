/*
 * Follows activity callbacks: a started/stopped count gives how many activities are visible, and
 * the last resumed activity is held weakly.
 */
package com.ralrevel.toc.application

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Registered by the Application: knows the activity in front and whether the app is in the
 * background (no activity started).
 */
object AppLifecycleObserver : Application.ActivityLifecycleCallbacks {
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped; zero means every started
     * activity has stopped.
     */
    private var startedCount = 0
    /**
     * Weak, so this reference never keeps an activity alive.
     */
    private var current: WeakReference<Activity>? = null

    @JvmStatic
    fun getCurrentActivity(): Activity? = current?.get()

    @JvmStatic
    fun isInBackground(): Boolean = startedCount <= 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        startedCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when the destroyed activity is the current one.
        if (current?.get() === activity) current = null
    }
}
