package com.ralrevel.toc.helper

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView

/**
 * Text style builder for SpannableStringBuilder.
 */
class StyledTextBuilder : SpannableStringBuilder {

    /**
     * Text inserted at a span's start is covered by it, text inserted at its end is not.
     */
    private val spanFlags = Spanned.SPAN_INCLUSIVE_EXCLUSIVE

    constructor() : super()

    constructor(preset: CharSequence?) : super(preset)

    /**
     * Appends a character.
     */
    fun appendChar(ch: Char): StyledTextBuilder {
        append(ch)
        return this
    }

    /**
     * Appends text content.
     */
    fun appendText(text: CharSequence?): StyledTextBuilder {
        if (text == null || text.isEmpty()) return this
        append(text)
        return this
    }

    /**
     * Appends text with spans applied.
     */
    fun appendSpan(text: CharSequence?, vararg spans: Any): StyledTextBuilder {
        // Empty text is skipped, so no zero-length spans are created.
        if (text == null || text.isEmpty()) return this
        // start is taken before appending. Example: length 5 plus "abc" gives spans over 5..8.
        val start = length
        append(text)
        spans.forEach {
            setSpan(it, start, length, spanFlags)
        }
        return this
    }

    /**
     * Returns the character at the given index.
     */
    override fun get(index: Int): Char = super.get(index)

    /**
     * Returns the length of this buffer.
     */
    override val length: Int
        get() = super.length

    /**
     * Applies this spannable to a TextView.
     */
    fun applyTo(textView: TextView?) {
        textView?.text = this
    }

    /**
     * Applies this spannable and makes its links clickable.
     */
    fun applyToWithLinks(textView: TextView?) {
        applyTo(textView)
        // Without LinkMovementMethod, clickable spans get no taps. The transparent highlight hides
        // the press background.
        textView?.movementMethod = LinkMovementMethod.getInstance()
        textView?.highlightColor = android.graphics.Color.TRANSPARENT
    }
}
