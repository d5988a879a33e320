/*
 * Keeps two line limits: closedLines, the collapsed limit, and the limit actually applied, which
 * is Int.MAX_VALUE while opened. While opened, setMaxLines only records the new collapsed limit,
 * which then applies at the next close. setOriginalText always returns to the collapsed state.
 * Each tap runs toggle, which lays the text out with a StaticLayout before it allows opening.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.text.StaticLayout
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows its text cut to the set number of lines; a tap opens the whole text and the next tap
 * closes it again, telling the callback each time. Text that fits in those lines does not toggle.
 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    interface OpenAndCloseCallback {
        fun onOpen()
        fun onClose()
    }

    /**
     * Stays Int.MAX_VALUE, meaning no limit, when the inherited maxLines reads negative.
     */
    private var closedLines = Int.MAX_VALUE
    private var availableWidth = 0
    private var opened = false
    private var callback: OpenAndCloseCallback? = null

    init {
        if (maxLines >= 0) closedLines = maxLines
        ellipsize = TextUtils.TruncateAt.END
        setOnClickListener { toggle() }
    }

    /** The width the text is laid out in, used to tell whether it needs more lines. */
    fun initWidth(width: Int) {
        availableWidth = width
    }

    override fun setMaxLines(maxLines: Int) {
        closedLines = maxLines
        if (!opened) super.setMaxLines(maxLines)
    }

    fun setOriginalText(text: CharSequence) {
        opened = false
        super.setMaxLines(closedLines)
        setText(text)
    }

    fun setOpenAndCloseCallback(callback: OpenAndCloseCallback?) {
        this.callback = callback
    }

    private fun needsMoreLines(): Boolean {
        val width = if (availableWidth > 0) availableWidth else width - paddingLeft - paddingRight
        // With no usable width the text is treated as overflowing, so a tap still opens it.
        if (width <= 0) return true
        val content = text ?: return false
        return StaticLayout.Builder.obtain(content, 0, content.length, paint, width).build().lineCount > closedLines
    }

    private fun toggle() {
        // Closing is always allowed, but opening needs overflow, e.g. 5 laid-out lines against
        // closedLines 3; a 2-line text never toggles.
        if (!opened && !needsMoreLines()) return
        opened = !opened
        super.setMaxLines(if (opened) Int.MAX_VALUE else closedLines)
        if (opened) callback?.onOpen() else callback?.onClose()
    }
}
