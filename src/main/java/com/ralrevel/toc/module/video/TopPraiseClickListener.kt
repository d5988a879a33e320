/*
 * Handles a click that likes a comment. After login it selects the text view, and the detail icon
 * too when showIcon is set. It then asks the presenter to praise the comment and writes the
 * returned count into the view and the comment. When that comment is the activity's current one,
 * the count also goes into the activity's counts.
 */
package com.ralrevel.toc.module.video

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.extensions.toast
import com.privetor.activity.R
import com.privetor.data.topic.TopicComment
import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.helper.LoginHelper

class TopPraiseClickListener(private val activity: VideoActivity, private val textView: TextView, private val showIcon: Boolean, private val comment: TopicComment) : View.OnClickListener {

    override fun onClick(v: View) {
        LoginHelper.loginWithListener(activity, object : LoginCallback() {
            override fun isLogin() {
                if (!lastLoginState) {
                    activity.findViewById<VideoLoveView>(R.id.love).enable()
                }
                textView.run {
                    val selected = isSelected
                    // If the view is already selected, the click returns here, so a repeated click
                    // sends no second praise request.
                    if (selected) return
                    if (showIcon) {
                        val iconDetail = activity.findViewById<ImageView>(R.id.iv_top_detail)
                        iconDetail.isSelected = !selected
                    }
                    isSelected = !selected
                    activity.presenter?.praiseComment(comment.uuid, { praiseCount ->
                        if (activity.commentUuid == comment.uuid) {
                            // Only the first element of the triple is replaced, and the other two
                            // counts are kept.
                            activity.commentCounts = Triple(praiseCount, activity.commentCounts.second, activity.commentCounts.third)
                        }
                        text = praiseCount
                        comment.praise_count = praiseCount
                        comment.hasPraise = true
                    }, { msg ->
                        activity.toast(msg)
                    })
                }
            }
        })
    }

}
