/*
 * Wraps a bottom sheet dialog as a suspend click handler that dismisses it, ignoring the scope and
 * the clicked view.
 */
package com.ralrevel.toc.module.video

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope

class BottomSheetDismissAction(private val dialog: BottomSheetDialog) : suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        dialog.dismiss()
    }
}
