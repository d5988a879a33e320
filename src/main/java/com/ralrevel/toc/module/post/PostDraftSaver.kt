/*
 * Runs as an Anko doAsync task. It writes the post's InputContent as JSON to the
 * car_friend_input_content preference, then closes the activity with the down_out exit animation.
 * If toJson yields null, nothing is written, but the activity still closes.
 */
package com.ralrevel.toc.module.post

import app.extensions.PrefUtil
import app.extensions.toJson

import com.privetor.activity.R

import org.jetbrains.anko.AnkoAsyncContext

class PostDraftSaver(
        private val submitAction: PostSubmitAction,
        private val content: InputContent
) : (AnkoAsyncContext<PostActivity>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<PostActivity>) {
        content.toJson()?.let {
            PrefUtil.putString(submitAction.activity, "car_friend_input_content", it)
        }
        PostActivity.callSuperFinish(submitAction.activity)
        submitAction.activity.overridePendingTransition(0, R.anim.down_out)
    }
}
