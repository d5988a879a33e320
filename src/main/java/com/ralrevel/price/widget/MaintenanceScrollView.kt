/*
 * A ScrollView that stops taking touches aimed at a tagged PhotoView, so the photo gets its own
 * gestures while it is visible and the tagged cover is gone.
 */
package com.ralrevel.price.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import com.privetor.activity.R
import com.github.chrisbanes.photoview.PhotoView

class MaintenanceScrollView @JvmOverloads
constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0) :
        ScrollView(context, attrs, defStyleAttr) {
    // 触摸点是否落在 view 的屏幕区域内
    private fun isTouchInside(view: View, ev: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]
        // Edges count as inside: for a view at x 100 with width 50, rawX 150 is inside and 151 is
        // not.
        if (ev.rawX < x || ev.rawX > x + view.width || ev.rawY < y || ev.rawY > y + view.height) {
            return false
        }
        return true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val licenseView: PhotoView? = findViewWithTag(resources.getString(R.string.tag_vehicle_license_view))
        val cover: FrameLayout? = findViewWithTag(resources.getString(R.string.tag_cover))
        if (cover != null
                && cover.visibility == View.GONE
                && licenseView != null
                && licenseView.visibility == View.VISIBLE
                && ev != null
                && isTouchInside(licenseView, ev)) {
            // Because the scroll view does not intercept here, the touch goes on to the PhotoView
            // instead of scrolling the page.
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }
}
