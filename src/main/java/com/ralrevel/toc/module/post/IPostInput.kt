/*
 * Contract for one piece of post content, which renders itself as HTML.
 */
package com.ralrevel.toc.module.post

import androidx.annotation.Keep

@Keep
interface IPostInput {

    val inputType: Int

    val html: String

    fun isEmpty(): Boolean

    object Defaults
}
