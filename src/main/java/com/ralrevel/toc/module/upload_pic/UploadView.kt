/*
 * A FrameLayout overlay for an image upload: a delete icon in the top-end corner, a centred wrong
 * icon and a thin progress bar. resetViews is the shared base. It hides the wrong icon and the bar
 * and restores the translucent background, and every other state method calls it. Because of that,
 * the order of calls inside those methods matters: anything set after reset wins. Clicks on the
 * delete icon are throttled to one per second and forwarded to a listener.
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

class UploadView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var deleteIcon = ImageView(context)
    private var wrongIcon = ImageView(context)
    private var progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        deleteIcon.setImageResource(R.drawable.ic_delete_post_car)
        addView(deleteIcon, FrameLayout.LayoutParams(dip(25), dip(25)).apply { gravity = Gravity.END })

        wrongIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
        wrongIcon.setImageResource(R.drawable.img_wrong)
        addView(wrongIcon, FrameLayout.LayoutParams(dip(27), dip(27)).apply { gravity = Gravity.CENTER })

        addView(progressBar, FrameLayout.LayoutParams(dip(55), dip(4)).apply { gravity = Gravity.CENTER })
        // The drawable comes from a colour resource, so the progress area is filled with that
        // solid blue.
        progressBar.progressDrawable = resources.getDrawable(R.color.blue_2a8cff)

        resetViews()
    }

    fun resetViews() {
        wrongIcon.hide()
        progressBar.hide()
        // Alpha 0x4c is about 30% opaque black. Each state that calls resetViews gets this
        // background back.
        setBackgroundColor(Color.parseColor("#4c000000"))
    }

    /**
     * resetViews runs first, so the icons shown afterwards are not hidden again.
     */
    fun showFailedState() {
        resetViews()
        deleteIcon.show()
        wrongIcon.show()
    }

    fun showProgress(progress: Int) {
        progressBar.show()
        // Delete is hidden while progress is shown. showFailedState and showEmptyState show it
        // again.
        deleteIcon.hide()
        wrongIcon.hide()
        progressBar.progress = progress
    }

    /**
     * Leaves only the translucent background visible, with no icons or bar.
     */
    fun hideDeleteButton() {
        deleteIcon.hide()
        resetViews()
    }

    fun showEmptyState() {
        resetViews()
        // This must come after resetViews, which would otherwise put the translucent background
        // back.
        setBackgroundColor(resources.getColor(android.R.color.transparent))
        deleteIcon.show()
    }

    fun setDeleteListener(listener: () -> Unit) {
        // throttleFirst lets the first click through and drops the rest for one second, so rapid
        // taps call the listener once.
        RxView.clicks(deleteIcon)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(DeleteCallback(listener), ErrorLogger()) // TODO: 关闭订阅
    }

    private class ErrorLogger : Action1<Throwable> {
        override fun call(error: Throwable) {
            error.printStackTrace()
        }
    }

    /**
     * Adapts the Kotlin lambda to an RxJava Action1; the Void click value is ignored.
     */
    private class DeleteCallback(private val listener: () -> Unit) : Action1<Void> {
        override fun call(t: Void?) = listener.invoke()
    }
}
