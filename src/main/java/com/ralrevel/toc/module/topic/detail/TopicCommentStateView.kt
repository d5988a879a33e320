/*
 * Vertical, centered panel built in code that switches between an empty-comments state (image plus
 * text) and a network-error state (message plus reload button). All four children are created once
 * in init, where the error pair starts hidden, so a new view shows the empty state. The two show
 * methods toggle the pairs, and the caller supplies the reload button's click handler.
 */
package com.ralrevel.toc.module.topic.detail

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import app.extensions.getColorCompat
import app.extensions.hide
import app.extensions.show
import com.privetor.activity.R
import org.jetbrains.anko.dip

class TopicCommentStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val emptyImage: ImageView
    private val emptyText: TextView
    private val networkErrorText: TextView
    private val reloadButton: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        emptyImage = ImageView(context)
        emptyImage.setImageResource(R.drawable.icon_topic_nocomment)
        // params is replaced with a new LayoutParams before each addView, so every child keeps its
        // own size and margins.
        var params = LayoutParams(context.dip(110), context.dip(110))
        params.topMargin = context.dip(20)
        addView(emptyImage, params)
        emptyText = TextView(context)
        emptyText.text = "暂无评论，快来抢沙发~"
        emptyText.textSize = 14f
        emptyText.setTextColor(context.getColorCompat(R.color.gray_999999))
        params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.topMargin = context.dip(20)
        params.bottomMargin = context.dip(20)
        addView(emptyText, params)
        networkErrorText = TextView(context)
        networkErrorText.textSize = 14f
        networkErrorText.text = "似乎已与网络断开连接"
        networkErrorText.setTextColor(context.getColorCompat(R.color.gray_999999))
        networkErrorText.hide()
        params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.topMargin = context.dip(60)
        params.bottomMargin = context.dip(20)
        addView(networkErrorText, params)
        reloadButton = TextView(context)
        reloadButton.text = "重新加载"
        reloadButton.textSize = 14f
        reloadButton.setTextColor(0xffffffff.toInt())
        reloadButton.gravity = Gravity.CENTER
        reloadButton.hide()
        val gd = GradientDrawable()
        gd.setColor(0xffffb300.toInt())
        // 15 dp is half the button's 30 dp height, so both short ends are fully rounded.
        gd.cornerRadius = context.dip(15).toFloat()
        ViewCompat.setBackground(reloadButton, gd)
        params = LayoutParams(context.dip(120), context.dip(30))
        params.bottomMargin = context.dip(60)
        addView(reloadButton, params)
    }

    /**
     * Both state methods set all four views, so they can be called in any order and the last call
     * wins.
     */
    fun showNoComment() {
        reloadButton.hide()
        networkErrorText.hide()
        emptyText.show()
        emptyImage.show()
    }

    fun showNetworkError() {
        emptyImage.hide()
        emptyText.hide()
        reloadButton.show()
        networkErrorText.show()
    }

    /**
     * Replaces any earlier listener; only the reload button reacts to clicks.
     */
    fun setReloadListener(listener: View.OnClickListener) {
        reloadButton.setOnClickListener(listener)
    }
}
