/*
 * Splits TextWatcher into three optional lambdas and forwards each callback's arguments unchanged;
 * a callback with nothing assigned does nothing. TextView.onTextChangedListener assigns them
 * before it adds the watcher.
 */
package com.ralrevel.toc.component

import android.text.Editable
import android.text.TextWatcher

class TextWatcherCallbacks : TextWatcher {

    private var onTextChangedCallback: ((s: CharSequence?, start: Int, before: Int, count: Int) -> Unit)? = null
    private var beforeTextChangedCallback: ((s: CharSequence?, start: Int, count: Int, after: Int) -> Unit)? = null
    private var afterTextChangedCallback: ((s: Editable?) -> Unit)? = null

    /**
     * Each assign call replaces any earlier lambda for that callback.
     */
    fun assignAfterTextChangedCallback(afterTextChanged: (s: Editable?) -> Unit) {
        afterTextChangedCallback = afterTextChanged
    }

    fun assignBeforeTextChangedCallback(beforeTextChanged: (s: CharSequence?, start: Int, count: Int, after: Int) -> Unit) {
        beforeTextChangedCallback = beforeTextChanged
    }

    fun assignOnTextChangedCallback(onTextChanged: (s: CharSequence?, start: Int, before: Int, count: Int) -> Unit) {
        onTextChangedCallback = onTextChanged
    }

    /**
     * Runs after beforeTextChanged and reports that count new chars at start replaced before old
     * ones. Typing "a" at the end of "hi" gives start 2, before 0, count 1.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChangedCallback?.invoke(s, start, before, count)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeTextChangedCallback?.invoke(s, start, count, after)
    }

    override fun afterTextChanged(s: Editable?) {
        afterTextChangedCallback?.invoke(s)
    }

}
