/*
 * Reads the first clipboard item as text and hands it to a callback, with the read put off until
 * the activity's window has focus. A one-shot focus listener holds a reference to itself so it can
 * unregister after the first focus gain. readClipboard passes an empty string when there is no
 * clipboard service, no clip, no item, or no text.
 */
package com.privetor.android_utils

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.ViewTreeObserver
import kotlin.jvm.internal.Ref

object ClipboardHelper {
    private fun readClipboard(context: Context, block: (clipboardContent: String) -> Unit) {
        val clipboard = context
            .getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

        if (clipboard == null) {
            block("")
            return
        }

        val clip = clipboard.primaryClip
        if (clip == null || clip.itemCount == 0) {
            block("")
            return
        }

        return block(clip.getItemAt(0)?.text?.toString() ?: "")
    }

    /**
     * Reads the clipboard once the activity's window gains focus, then stops listening.
     */
    fun readClipboardOnFocus(activity: Activity, f: (clipboardContent: String) -> Unit) {
        // The holder is created before the listener so that the listener can later pass itself to
        // the remove call through the same holder.
        val focusListener = Ref.ObjectRef<FocusListener?>()
        focusListener.element = FocusListener(activity, f, focusListener)

        val decor = activity.window.decorView
        decor.viewTreeObserver.addOnWindowFocusChangeListener(focusListener.element)
    }

    private class FocusListener(
            private val activity: Activity,
            private val function: (clipboardContent: String) -> Unit,
            private val ref: Ref.ObjectRef<FocusListener?>
    ) : ViewTreeObserver.OnWindowFocusChangeListener {
        override fun onWindowFocusChanged(hasFocus: Boolean) {
            // Focus-loss events are ignored, so the listener stays registered until focus is
            // actually gained.
            if (hasFocus) {
                ClipboardHelper.readClipboard(activity, function)
                val decor = activity.window.decorView
                decor.viewTreeObserver.removeOnWindowFocusChangeListener(ref.element)
            }
        }
    }
}
