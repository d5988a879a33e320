/*
 * Appends two filters to the field's existing ones, AllCaps and then an ASCII letter-or-digit
 * filter. Typing "ab-1é" keeps "AB1". The second filter returns null, accepting the input as is,
 * when it removes nothing.
 */
package com.ralrevel.toc.input

import android.app.Activity
import android.text.InputFilter
import android.widget.EditText

/**
 * Keeps an engine-number field to capital letters and digits.
 */
class EngineInputHelper(activity: Activity, editText: EditText) {
    init {
        editText.filters = editText.filters + InputFilter.AllCaps() + InputFilter { source, start, end, _, _, _ ->
            val kept = source.subSequence(start, end).filter { it.isLetterOrDigit() && it.code < 128 }
            if (kept.length == end - start) null else kept
        }
    }
}
