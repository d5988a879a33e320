/*
 * Rx mapping step that picks "[]" or the input, depending on whether the input is empty text, and
 * asserts the result is non-null.
 */
package com.ralrevel.toc.module.carloan

import app.extensions.choose

import app.extensions.isEmptyText

import rx.functions.Func1

internal object JsonStringDecoder: Func1<String?, String> {
    override fun call(json: String?): String = (json.isEmptyText()).choose("[]", json)!!
}
