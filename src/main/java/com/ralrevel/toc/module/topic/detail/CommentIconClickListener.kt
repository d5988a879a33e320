/*
 * Handles a tap on a comment's icon. It records an event and stores the comment on the activity.
 * Once the login helper reports a logged-in user, it opens either the black-list screen or a reply
 * dialog, depending on the black-list check for posting comments.
 */
package com.ralrevel.toc.module.topic.detail

import android.view.View
import com.privetor.data.topic.TopicComment
import com.privetor.util.EventTracker
import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.helper.BlackListChecker
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.module.blackList.BlackListActivity
import com.ralrevel.toc.module.integral.IntegralManager
import com.ralrevel.toc.module.topic.TopicCommentHelper
import org.jetbrains.anko.startActivity

class CommentIconClickListener(private val activity: TopicDetailActivity, private val comment: TopicComment) : (View?) -> Unit {
    override fun invoke(view: View?) {
        EventTracker.trackSimpleEvent("点击话题评论icon", "来源", "话题详情页评论区域")
        // This is stored before the login flow starts, so the comment is already on the activity
        // when the callback later opens the dialog.
        activity.currentComment = comment
        LoginHelper.loginWithListener(activity,
                object : LoginCallback() {
                    override fun isLogin() {
                        // A false lastLoginState means the user was not logged in before this tap,
                        // so only a fresh login reports the login task.
                        if (!lastLoginState) {
                            IntegralManager.doTask("task_login")
                        }
                        BlackListChecker.checkBlackList(activity, "post_comment") {
                            if (it) {
                                activity.startActivity<BlackListActivity>()
                            } else {
                                // This pre-fills any draft kept in inputComments under this
                                // comment's uuid. The 2 and the label naming the commenter are
                                // passed to the helper as they are.
                                TopicCommentHelper.showTopicCommentDialog(activity, activity.inputComments[comment.uuid], comment.uuid, 2, "回复" + comment.commenter)
                            }
                        }
                    }
                })
    }

}
