/*
 * Container whose first child must be a RefreshLayout. While that list is at its top or empty, a
 * downward drag of more than 200 pixels is intercepted, so further moves reach this view's
 * onTouchEvent. Each move that reaches it is reported to the listener, letting the host react to a
 * pull-down, for example by closing the panel.
 */
package com.ralrevel.toc.module.video

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.privetor.component.refresh.RefreshLayout

class VideoCommentView : FrameLayout {
    private var refreshLayout: RefreshLayout? = null
    var firstY = 0.0f
    var lastY = 0.0f
    var listener : TouchMoveListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Looked up once, on the first intercepted event, and cast; any other first child throws.
        if (refreshLayout == null) {
            refreshLayout = getChildAt(0) as RefreshLayout
        }
        if (refreshLayout!!.isAtTop || refreshLayout!!.list.isEmpty()) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> firstY = event.y
                MotionEvent.ACTION_MOVE -> {
                    lastY = event.y
                    // Example: down at y = 100 and move to y = 320 gives 220 > 200, so the gesture
                    // is taken from the list.
                    if (lastY - firstY > 200) {
                        return true
                    }
                }
            }
            return super.onInterceptTouchEvent(event)
        }
        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_MOVE) {
            // Fires for every move event handled here, not once per gesture.
            listener?.onTouchMove()
        }
        return super.onTouchEvent(event)
    }

    interface TouchMoveListener {
        fun onTouchMove()

    }

}
