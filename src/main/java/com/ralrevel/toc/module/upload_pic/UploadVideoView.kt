/*
 * A FrameLayout overlay for a video tile: a delete icon in the top-end corner, plus three centred
 * children (an error icon, a start icon and a horizontal progress bar). Each state method hides
 * two of the centred children and may show the third, so at most one is visible at a time. None of
 * the state methods touch the delete icon, so it stays visible. Clicks on the delete icon are
 * throttled and forwarded to a Kotlin listener through DeleteCallback, and stream errors go to
 * ErrorLogger.
 */
package com.ralrevel.toc.module.upload_pic

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import app.extensions.hide
import app.extensions.show
import com.privetor.activity.R
import com.jakewharton.rxbinding.view.RxView
import org.jetbrains.anko.dip
import rx.functions.Action1
import java.util.concurrent.TimeUnit

class UploadVideoView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var deleteIcon = ImageView(context)
    private var errorIcon = ImageView(context)
    private var startIcon = ImageView(context)
    private var progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    /**
     * Error handler for the click stream. Without one, an RxJava 1 subscription throws when an
     * error arrives, so this prints the stack trace instead.
     */
    private class ErrorLogger : Action1<Throwable> {
        override fun call(error: Throwable) {
            error.printStackTrace()
        }
    }

    init {
        deleteIcon.setImageResource(R.drawable.icon_video_delete)
        // With only END gravity set, the icon sits at the top-end corner, because top is the
        // FrameLayout default.
        addView(deleteIcon, FrameLayout.LayoutParams(dip(24), dip(24)).apply { gravity = Gravity.END })

        errorIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
        errorIcon.setImageResource(R.drawable.icon_video_error)
        addView(errorIcon, FrameLayout.LayoutParams(dip(20), dip(20)).apply { gravity = Gravity.CENTER })

        startIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
        startIcon.setImageResource(R.drawable.icon_video_sell_car_start)
        addView(startIcon, FrameLayout.LayoutParams(dip(32), dip(32)).apply { gravity = Gravity.CENTER })

        // A thin 50×6 dp bar stacked in the centre, behind nothing else, since it is added last.
        addView(progressBar, FrameLayout.LayoutParams(dip(50), dip(6)).apply { gravity = Gravity.CENTER })
        progressBar.progressDrawable = resources.getDrawable(R.drawable.progress_video_bg)

        // Starts with only the delete icon visible over the background.
        showIdleState()
        // ARGB colour: alpha 0x33 is about 20% opaque black.
        setBackgroundColor(Color.parseColor("#33000000"))
    }

    fun showIdleState() {
        errorIcon.hide()
        progressBar.hide()
        startIcon.hide()
    }

    fun showErrorState() {
        progressBar.hide()
        startIcon.hide()
        errorIcon.show()
    }

    fun showProgress(progress: Int) {
        progressBar.show()
        errorIcon.hide()
        startIcon.hide()
        // With ProgressBar's default max of 100, the 0–100 values the presenters report map
        // directly, so 45 fills 45% of the bar.
        progressBar.progress = progress
    }

    fun hideAll() {
        errorIcon.hide()
        progressBar.hide()
        startIcon.hide()
    }

    fun showStartState() {
        errorIcon.hide()
        progressBar.hide()
        startIcon.show()
    }

    fun setDeleteListener(listener: () -> Unit) {
        // throttleFirst lets the first click through and drops any further clicks for one second,
        // so a double tap calls the listener only once.
        RxView.clicks(deleteIcon)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(DeleteCallback(listener), ErrorLogger()) // TODO: 关闭订阅
    }

    /**
     * Adapts the Kotlin lambda to an RxJava Action1; the click value is always Void and is
     * ignored.
     */
    private class DeleteCallback(private val listener: () -> Unit) : Action1<Void> {
        override fun call(t: Void?) = listener.invoke()
    }
}
