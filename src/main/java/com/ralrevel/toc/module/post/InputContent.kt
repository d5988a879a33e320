/*
 * Pairs an optional title with the post inputs, which PostDraftSaver turns into JSON.
 */
package com.ralrevel.toc.module.post

import androidx.annotation.Keep

@Keep
data class InputContent(
        val title: String?,
        val inputs: ArrayList<IPostInput>
)
