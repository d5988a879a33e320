package com.ralrevel.toc.module.post

import android.text.TextUtils
import androidx.annotation.Keep
import app.extensions.isEmptyText
import com.google.gson.annotations.Expose

/**
 * 输入的文字内容
 */
@Keep
data class PostText(var text: String = "") : IPostInput {
    @Expose
    override val inputType: Int = TYPE_TEXT

    override fun isEmpty(): Boolean = text.isEmptyText()
    override val html: String get() {
        // Empty text gives "<p/>". Otherwise the text is escaped and newlines become <br/>, so
        // "a<b\nc" gives "<p>a&lt;b<br/>c</p>".
        if (text.isEmptyText()) {
            return "<p/>"
        }
        return "<p>" + TextUtils.htmlEncode(text).replace("\n", "<br/>") + "</p>"
    }

}
