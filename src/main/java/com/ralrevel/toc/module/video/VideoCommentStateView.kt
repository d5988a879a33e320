/*
 * Builds a vertically stacked, centred panel in code for a video's comment area, with two states
 * that share one view tree. The empty state shows an icon and a hint. The network-error state
 * shows a hint and a tappable reload pill. The two show methods flip the visibility of these
 * pairs, so only one state is visible at a time. The error views start hidden, so a freshly built
 * panel shows the empty state.
 */
package com.ralrevel.toc.module.video

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import app.extensions.getColorCompat
import app.extensions.hide
import app.extensions.show

import com.privetor.activity.R

import org.jetbrains.anko.dip

class VideoCommentStateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Each child is created once in init and kept so the show methods can toggle it. Children are
     * added as icon, empty hint, network hint, reload button, which fixes their order in the
     * vertical stack.
     */
    private val emptyIcon: ImageView
    private val reloadButton: TextView
    private val emptyHint: TextView
    private val networkHint: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        emptyIcon = ImageView(context)
        emptyIcon.setImageResource(R.drawable.icon_topic_nocomment)
        // Sizes and margins go through dip() so they scale with screen density. The icon is a
        // 110dp square set 60dp below the top.
        LayoutParams(context.dip(110), context.dip(110)).apply {
            topMargin = context.dip(60)
            addView(emptyIcon, this)
        }
        emptyHint = TextView(context)
        emptyHint.text = "暂无评论，快来抢沙发~"
        emptyHint.textSize = 14f
        emptyHint.setTextColor(context.getColorCompat(R.color.gray_999999))
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = context.dip(20)
            bottomMargin = context.dip(20)
            addView(emptyHint, this)
        }
        networkHint = TextView(context)
        networkHint.textSize = 14f
        networkHint.text = "似乎已与网络断开连接"
        networkHint.setTextColor(context.getColorCompat(R.color.gray_999999))
        // Starts hidden so a new panel shows the empty state. Its 100dp top margin moves it down
        // when the icon above is hidden in the error state.
        networkHint.hide()
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = context.dip(100)
            bottomMargin = context.dip(20)
            addView(networkHint, this)
        }
        reloadButton = TextView(context)
        reloadButton.setText("重新加载")
        reloadButton.textSize = 14f
        // The ARGB literals are Long values and need toInt() to fit the Int colour API.
        reloadButton.setTextColor(0xFFFFFFFF.toInt())
        reloadButton.gravity = Gravity.CENTER
        reloadButton.hide()

        // A 15dp corner radius on a 30dp-high view equals half its height, so the ends are fully
        // rounded into a pill.
        val background = GradientDrawable()
        background.setColor(0xFFFFB300.toInt())
        background.cornerRadius = context.dip(15).toFloat()
        ViewCompat.setBackground(reloadButton, background)
        LayoutParams(context.dip(120), context.dip(30)).apply {
            bottomMargin = context.dip(60)
            addView(reloadButton, this)
        }
    }

    /**
     * All four children are set explicitly, so calling this repeatedly, or after showEmptyState,
     * always gives the same result.
     */
    fun showNetworkError() {
        emptyIcon.hide()
        emptyHint.hide()
        reloadButton.show()
        networkHint.show()
    }

    fun showEmptyState() {
        reloadButton.hide()
        networkHint.hide()
        emptyHint.show()
        emptyIcon.show()
    }

    /**
     * Only the reload button gets the listener, and setting it replaces any earlier one.
     */
    fun setReloadListener(l: OnClickListener) {
        reloadButton.setOnClickListener(l)
    }

}
