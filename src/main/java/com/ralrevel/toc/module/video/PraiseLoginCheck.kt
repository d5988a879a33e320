/*
 * Runs the like flow for a video once a login check passes. It marks the like view selected, runs
 * the like task and asks the presenter to praise the video. The returned count is then copied into
 * the bean and shown in the view.
 */
package com.ralrevel.toc.module.video

import app.extensions.toast
import com.privetor.activity.R
import com.privetor.component.DrawableTextView
import com.privetor.data.topic.VideoListBean
import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.module.integral.IntegralManager

class PraiseLoginCheck(private val activity: VideoActivity, private val view: DrawableTextView, private val bean: VideoListBean, showLoading: Boolean) : LoginCallback(showLoading) {
    override fun isLogin() {
        // The love view is re-enabled only when lastLoginState is false.
        if (!lastLoginState) {
            activity.findViewById<VideoLoveView>(R.id.love).enable()
        }
        //登陆成功后赞一个
        view.isSelected = true
        IntegralManager.doTaskWithLogin("task_like", !lastLoginState)
        activity.presenter?.praiseVideo({ count ->
            //将状态同步到bean
            bean.hasPraised = "1"
            bean.praise_count = count
            view.text = bean.praise_count
        }, { msg ->
            activity.toast(msg)
        })
    }
}
