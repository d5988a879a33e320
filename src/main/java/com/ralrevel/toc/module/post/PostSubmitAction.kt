/*
 * Gathers the title and the current inputs into InputContent before going async. It then saves
 * them through PostDraftSaver, with PostSaveFailureHandler handling errors. Invoking the action
 * and calling submit do the same thing.
 */
package com.ralrevel.toc.module.post

import org.jetbrains.anko.doAsync

class PostSubmitAction(val activity: PostActivity, private val title: String) : () -> Unit {
    override fun invoke() = submit()

    fun submit() {
        val content = InputContent(title, PostActivity.getInputs(activity))
        activity.doAsync(PostSaveFailureHandler(this), PostDraftSaver(this, content))
    }
}
