/*
 * Turns a RecyclerView into a one-item-per-page pager and reports page changes to a
 * PageChangeListener. Attaching to a window registers this manager for child attach events and
 * attaches the PagerSnapHelper. The first attach of the child at initialPosition reports the
 * starting page. After each scroll settles, the snapped item is compared with currentPosition to
 * report the direction and the new selection.
 */
package com.ralrevel.toc.module.video

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class VideoLayoutManager : LinearLayoutManager, RecyclerView.OnChildAttachStateChangeListener {

    var snapHelper: PagerSnapHelper? = null
    var pageListener: PageChangeListener? = null
    var selectedPosition: Int = 0
    var initialPosition: Int = 0
    /**
     * One-shot flag that is cleared after the initial selection callback. Nothing in this class
     * sets it back to true.
     */
    var initialScroll: Boolean = true
    /**
     * -1 means no page has settled yet. Unless resetPositions runs first, the first settle on
     * position 0 counts as a forward scroll from -1.
     */
    var currentPosition = -1


    constructor(context: Context) : super(context) {
        snapHelper = PagerSnapHelper()
    }


    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(
        context,
        orientation,
        reverseLayout
    ) {
        snapHelper = PagerSnapHelper()
    }

    fun setOnPageChangeListener(listener: PageChangeListener) {
        pageListener = listener
    }

    fun resetPositions(position: Int) {
        initialPosition = position
        currentPosition = position
    }


    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        view.addOnChildAttachStateChangeListener(this)
        // Both constructors create the snap helper, so the non-null assertion holds for instances
        // built here.
        snapHelper!!.attachToRecyclerView(view)
    }

    override fun onChildViewDetachedFromWindow(view: View) {

    }


    /**
     * Reports the starting page once, with isLast false. initialPosition must be set before layout
     * attaches that child.
     */
    override fun onChildViewAttachedToWindow(view: View) {
        val position = getPosition(view)
        if (initialPosition == position && initialScroll) {
            pageListener?.onPageSelected(position, false)
            initialScroll = false
        }
    }

    override fun onScrollStateChanged(state: Int) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            val snapView = snapHelper?.findSnapView(this) ?: return
            val position = getPosition(snapView)
            if (position == currentPosition) {
                return
            }
            // The old position is passed, so the listener learns which page was left.
            if (position > currentPosition) {
                //位置增大，true 表示向后翻页
                pageListener?.onPageScrolled(true, currentPosition)
            } else {
                //位置减小，false 表示向前翻页
                pageListener?.onPageScrolled(false, currentPosition)
            }

            // The second argument flags the last item. For example, with 10 items, snapping to
            // position 9 passes true.
            pageListener?.onPageSelected(
                position,
                position == itemCount - 1
            )
            currentPosition = position
        }
        super.onScrollStateChanged(state)
    }


}
