/*
 * Runs on the UI thread and hands the processor's activity and rewritten paths to insertImageList;
 * it ignores its own activity argument.
 */
package com.ralrevel.toc.module.post

class PostPathListUploader(private val processor: PostImageProcessor) : (PostActivity) -> Unit {
    override fun invoke(activity: PostActivity) {
        PostActivity.insertImageList(processor.activity, processor.paths)
    }
}
