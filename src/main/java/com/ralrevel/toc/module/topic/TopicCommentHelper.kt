/*
 * Opens the comment-input dialogs, shows a two-option sort popup, and scrolls a list back to an
 * earlier row. Each dialog is created fresh, gets its listener as a field and its inputs through a
 * Bundle, and is shown on the host activity's fragment manager. The sort popup sends row clicks to
 * TopicSortClickListener. It is shown by a posted PopupShowRunnable, which waits only if a
 * caller's callback asks for time because the popup would not fit below the anchor.
 */
package com.ralrevel.toc.module.topic

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.IntRange
import app.extensions.hide
import app.extensions.show
import com.privetor.activity.R
import com.ralrevel.toc.module.video.VideoCommentDialog
import org.jetbrains.anko.dip

object TopicCommentHelper {

    const val SORT_HOT = 1
    const val SORT_TIME = 2

    /**
     * Order matters: the popup rows, the highlighted index and the click listener's lookup all use
     * positions in this list, and TopicDetailPresenter.sortComments compares against the second
     * entry's text, so editing an entry changes which sort is requested.
     */
    internal val sortTypes = arrayListOf("按热度", "按时间")
    val defaultSort = sortTypes[0]

    fun showTopicCommentDialog(
        callback: TopicCommentDialog.CommentListener,
        comment: String?,
        uuid: String,
        commentType: Int,
        hint: String? = null
    ) {
        val topicBottomDialog = TopicCommentDialog()
        topicBottomDialog.listener = callback
        val args = Bundle()
        args.putString("hint", hint)
        args.putString("uuid", uuid)
        args.putInt("commentType", commentType)
        args.putString("comment", comment)
        topicBottomDialog.arguments = args
        topicBottomDialog.show(callback.getHostActivity().supportFragmentManager, "TopicCommentDialog")
    }

    fun showSortPopup(anchor: View, sortType: String, onSortSelected: (String) -> Unit, popHeightCallback: ((Int) -> Long)? = null) {
        // A sortType that is not in the list gives -1, so no row is highlighted and any click
        // counts as a change.
        val index = sortTypes.indexOf(sortType)
        val context = anchor.context
        val contentView = View.inflate(context, R.layout.pop_topic_sort, null)
        val listView = contentView.findViewById<ListView>(R.id.list_view)
        listView.adapter = object : ArrayAdapter<String>(context, R.layout.item_topic_comment_sort_by, com.caltevio.activity.R.id.tv_sort, sortTypes) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val v = super.getView(position, convertView, parent)
                val tvSort = v.findViewById<TextView>(com.caltevio.activity.R.id.tv_sort)
                tvSort.setTextColor(if (index == position) 0xff2a8cff.toInt() else 0xff666666.toInt())
                val ivLine = v.findViewById<View>(com.ralrevel.gdmm.R.id.line)
                // Rows are recycled, so the line's visibility is set on both branches; only the
                // first row shows it.
                if (position == 0) {
                    ivLine.show()
                } else {
                    ivLine.hide()
                }
                return v
            }
        }
        val height = context.dip(94)
        val popupWindow = PopupWindow(contentView, context.dip(88), height, true)
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Delay in milliseconds before showing; with no callback the popup is posted with zero
        // delay.
        val count = if (popHeightCallback == null) {
            0L
        } else {
            val outRect = Rect()
            anchor.getGlobalVisibleRect(outRect)
            // If the anchor is fully visible vertically its visible bottom is used, otherwise its
            // top plus full height. Example: a 1920 px screen with a fully visible anchor ending
            // at 1880 leaves 40 px; a 94 dp popup at density 3 is 282 px, so h is 242 and the
            // callback's returned delay is used.
            val availableSpace = context.resources.displayMetrics.heightPixels - if (outRect.height() == anchor.height)
                outRect.bottom else
                outRect.top + anchor.height
            val h = height - availableSpace
            if (h > 0) popHeightCallback(h) else 0L
        }
        // Gets the index found above, so picking the row that is already selected only dismisses
        // the popup.
        listView.onItemClickListener = TopicSortClickListener(popupWindow, index, onSortSelected)
        anchor.postDelayed(PopupShowRunnable(popupWindow, anchor, context), count)
    }

    fun showVideoCommentDialog(callback: VideoCommentDialog.CommentListener, comment: String?, uuid: String, hint: String? = null) {
        val commentDialog = VideoCommentDialog()
        commentDialog.listener = callback
        val args = Bundle()
        args.putString("hint", hint)
        args.putString("uuid", uuid)
        args.putString("comment", comment)
        commentDialog.arguments = args
        commentDialog.show(callback.getHostActivity().supportFragmentManager, "VideoCommentDialog")
    }

    /**
     * Acts only when p lies above the first visible row, and leaves rows further down alone even
     * when they are off screen. The smooth scroll moves the list, then setSelection 300 ms later
     * lands exactly on p. For example, with row 12 first visible and p at 3, the list ends with
     * row 3 selected.
     */
    fun scrollToPositionIfNeeded(lv: ListView, @IntRange(from = 0L) p: Int) {
        if (lv.firstVisiblePosition > p) {
            lv.smoothScrollToPosition(p)
            lv.postDelayed(ListSelectRunnable(lv, p), 300)
        }
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time and cannot be read through
     * reflection.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class RetainSource
}
