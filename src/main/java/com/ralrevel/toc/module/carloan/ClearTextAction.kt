/*
 * Builds a suspend lambda, with a CoroutineScope receiver, that empties the given EditText and
 * ignores its View argument.
 */
package com.ralrevel.toc.module.carloan

import android.view.View
import android.widget.EditText
import kotlinx.coroutines.CoroutineScope

internal fun clearTextAction(editText: EditText): suspend CoroutineScope.(View?) -> Unit = {
    editText.setText("")
}
