/*
 * Image part of a post: a local file that, once uploaded, is rendered from its domain plus url.
 */
package com.ralrevel.toc.module.post

import androidx.annotation.Keep
import app.extensions.isEmptyText
import com.google.gson.annotations.Expose

@Keep
data class PostImage(var filePath: String) : IPostInput {
    @Expose
    override val inputType: Int = 3

    var url: String? = null

    var domain: String? = null

    var uploadSuccess: Boolean = false

    override val html: String
        get() = "<img src='$domain$url'/>"

    /**
     * Empty depends only on the local path.
     */
    override fun isEmpty(): Boolean = filePath.isEmptyText()
}
