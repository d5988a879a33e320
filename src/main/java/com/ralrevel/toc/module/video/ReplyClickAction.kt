/*
 * Handles a reply tap on one comment. It stores the comment as the activity's selected comment and
 * requires login. It then checks the blacklist for posting comments, and either opens the
 * blacklist screen or shows the reply dialog.
 */
package com.ralrevel.toc.module.video

import android.view.View
import com.privetor.activity.R
import com.privetor.data.topic.TopicComment
import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.helper.BlackListChecker
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.module.blackList.BlackListActivity
import com.ralrevel.toc.module.integral.IntegralManager
import com.ralrevel.toc.module.topic.TopicCommentHelper
import org.jetbrains.anko.startActivity

class ReplyClickAction(private val activity: VideoActivity, private val comment: TopicComment) : (View?) -> Unit {
    override fun invoke(view: View?) {
        activity.selectedComment = comment
        LoginHelper.loginWithListener(activity, object : LoginCallback() {
            override fun isLogin() {
                if (!lastLoginState) {
                    IntegralManager.doTask("task_login")
                    activity.findViewById<VideoLoveView>(R.id.love).enable()
                }
                BlackListChecker.checkBlackList(activity, "post_comment") { isBad ->
                    if (isBad) {
                        activity.startActivity<BlackListActivity>()
                    } else {
                        // Reads the inputComments entry under the replied comment's uuid. This
                        // local shadows the outer comment, so the dialog call reaches the original
                        // through this@ReplyClickAction.
                        val comment = activity.inputComments[comment.uuid]
                        TopicCommentHelper.showVideoCommentDialog(activity, comment, this@ReplyClickAction.comment.uuid, "回复" + this@ReplyClickAction.comment.commenter)
                    }
                }
            }
        })

    }

}
