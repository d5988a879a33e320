/*
 * Handles a click to like a topic. It records an event keyed by the tapped view. After login, it
 * marks the like icons and the text view selected and asks the presenter to like the topic. It
 * then writes the returned count into a view and into the info object. A selected text view means
 * the topic is already liked, so a repeat tap stops there.
 */
package com.ralrevel.toc.module.topic.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.extensions.toast
import com.privetor.activity.R
import com.privetor.data.topic.TopicDetailInfo
import com.privetor.util.EventTracker
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.module.integral.IntegralManager

class PraiseClickListener(private val activity: TopicDetailActivity, private val textView: TextView, private val info: TopicDetailInfo) : View.OnClickListener {
    override fun onClick(view: View) {
        when (view.id) {
            com.caltevio.activity.R.id.iv_top, com.caltevio.activity.R.id.iv_guess_prise -> EventTracker.trackSimpleEvent("点击话题点赞icon", "来源", "话题详情页底部固定按钮")
            R.id.tv_top_count -> EventTracker.trackSimpleEvent("点击话题点赞icon", "来源", "话题详情页正文区域")
        }
        LoginHelper.loginWithListener(activity, object : com.ralrevel.toc.helper.LoginCallback(true) {
            override fun isLogin() {
                val selected = textView.isSelected
                if (selected) {
                    return
                }
                // The negated lastLoginState tells the integral manager whether this tap came
                // straight after logging in.
                IntegralManager.doTaskWithLogin("task_like", !lastLoginState)
                // The icons are selected before the request, so they stay selected even when the
                // presenter reports an error, which only shows a toast.
                activity.findViewById<ImageView>(R.id.iv_top).apply { isSelected = !selected }
                activity.findViewById<ImageView>(R.id.iv_guess_prise).apply { isSelected = !selected }
                textView.isSelected = !textView.isSelected
               activity.presenter.praiseTopic({ count ->
                   // the tapped view shows the new count itself when it is a text view
                   if (view is TextView) {
                       view.text = count
                   } else {
                       textView.text = count
                   }
                   info.praise_count = count
                   info.hasPraise = true
               }, { activity.toast(it) })
            }
        })

    }
}
