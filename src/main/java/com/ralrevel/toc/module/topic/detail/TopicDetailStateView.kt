/*
 * An overlay frame that inflates a deleted-content panel and a bad-network panel into itself and
 * starts hidden. Each show method makes the frame visible with just one of the two panels shown.
 */
package com.ralrevel.toc.module.topic.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.extensions.hide as gone

import app.extensions.show
import com.privetor.activity.R

class TopicDetailStateView : FrameLayout {

    private val commentDeletedView: View
    private val badNetworkView: View

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // With attachToRoot set to true, inflate returns this frame, so findViewById searches the
        // whole frame for each panel's root.
        commentDeletedView = LayoutInflater.from(context).inflate(R.layout.layout_topic_comment_deleted, this, true).findViewById(com.caltevio.activity.R.id.ll_comment_deleted)
        badNetworkView = LayoutInflater.from(context).inflate(R.layout.bad_network, this, true).findViewById(com.caltevio.activity.R.id.bad_network)
        // Hiding the whole frame leaves each panel's own visibility as it is until a show method
        // sets it.
        this.hide()
    }

    fun hide() {
        this.gone()
    }

    fun showDeleted() {
        this.show()
        // The label text is set on every call, which replaces whatever text the layout provides.
        commentDeletedView.findViewById<TextView>(R.id.tv_label).text = "该内容已被删除"
        badNetworkView.gone()
        commentDeletedView.show()
    }

    fun showBadNetwork() {
        this.show()
        badNetworkView.show()
        commentDeletedView.gone()
    }

    fun setReloadClick(click: OnClickListener?) {
        badNetworkView.findViewById<View>(com.caltevio.activity.R.id.reload).setOnClickListener(click)
    }

}
