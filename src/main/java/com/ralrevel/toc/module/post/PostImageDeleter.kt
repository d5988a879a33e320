/*
 * Async task that deletes the file at the image's filePath. The result of delete is ignored, so a
 * missing file passes silently.
 */
package com.ralrevel.toc.module.post

import java.io.File

import org.jetbrains.anko.AnkoAsyncContext

class PostImageDeleter(private val image: PostImage) :
        (AnkoAsyncContext<PostActivity>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<PostActivity>) {
        File(image.filePath).delete()
    }
}
