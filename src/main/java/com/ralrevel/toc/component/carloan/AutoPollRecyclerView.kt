/*
 * Scrolls the list by one pixel on each axis every 14 ms after startPolling, through a task that
 * reposts itself on the view's message queue. stopPolling clears the flag and the pending post,
 * and touches never move the list.
 */
package com.ralrevel.toc.component.carloan

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.Nullable
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class AutoPollRecyclerView(context: Context, @Nullable attrs: AttributeSet) : RecyclerView(context, attrs) {
    companion object {
        private const val POLL_INTERVAL = 14L
    }

    private var polling = false
    private var resumed = false
    internal var autoPollTask = AutoPollTask(this)

    fun startPolling() {
        // Removing any pending post first keeps only one chain of the task running.
        if (polling) stopPolling()
        resumed = true
        polling = true
        postDelayed(autoPollTask, POLL_INTERVAL)
    }

    fun stopPolling() {
        // Clearing the flag also stops a run that has already been taken off the queue.
        polling = false
        removeCallbacks(autoPollTask)
    }

    // Touch events are never consumed; scrolling is driven by the poll task only
    override fun onTouchEvent(e: MotionEvent): Boolean {
        return false
    }

    class AutoPollTask(reference: AutoPollRecyclerView) : Runnable {
        /**
         * A weak reference lets the view be collected while a post is still queued; run then does
         * nothing.
         */
        private val viewRef = WeakReference(reference)
        override fun run() {
            val recyclerView = viewRef.get()
            if (recyclerView != null && recyclerView.polling && recyclerView.resumed) {
                recyclerView.scrollBy(1, 1)
                recyclerView.postDelayed(recyclerView.autoPollTask, POLL_INTERVAL)
            }
        }
    }
}
