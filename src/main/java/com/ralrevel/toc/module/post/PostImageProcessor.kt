/*
 * Off the UI thread, it compresses each picked image, overwrites that entry in paths with the
 * compressed file's path, and uploads the compressed file. Afterwards, on the UI thread,
 * PostPathListUploader inserts the rewritten paths.
 */
package com.ralrevel.toc.module.post

import java.io.File

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class PostImageProcessor(
        val activity: PostActivity,
        val paths: MutableList<String>
) : (AnkoAsyncContext<PostActivity>) -> Unit {
    override fun invoke(parent: AnkoAsyncContext<PostActivity>) {
        paths.indices.forEach {
            val file = PostActivity.compressImageFrom(activity, File(paths[it]))
            paths[it] = file.absolutePath
            PostActivity.uploadImageFile(activity, file)
        }
        parent.uiThread(PostPathListUploader(this))
    }
}
