/*
 * Error path of the draft save: prints the error, then closes the activity with the same down_out
 * exit as a successful save.
 */
package com.ralrevel.toc.module.post

import com.privetor.activity.R

class PostSaveFailureHandler(private val submitAction: PostSubmitAction) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        e.printStackTrace()
        PostActivity.callSuperFinish(submitAction.activity)
        submitAction.activity.overridePendingTransition(0, R.anim.down_out)
    }
}
