/*
 * Wraps an EditText and a clear icon, both inflated from one layout, in a FrameLayout. The init
 * block finds both views and then wires listeners: a text watcher shows the icon only while there
 * is text, and tapping the icon empties the field. Callers read or write the text through edtValue
 * and setEdtValue, or reach the EditText directly through valueEditText. They can also attach
 * extra change callbacks with setContentChangeListener.
 */
package com.ralrevel.price.widget

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import app.extensions.setVisible

import com.privetor.activity.R
import com.privetor.component.TextChangeWatcher
import org.jetbrains.anko.sdk27.coroutines.onClick

class ClearEditText @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val editText: EditText
    private val clearIcon: ImageView

    val edtValue: String
        get() = editText.text.toString()

    val valueEditText: EditText
        get() = editText

    init {
        // Passing this as the root attaches the layout to this view, so the lookups below search
        // its inflated children.
        val view = inflate(context, R.layout.widget_clear_edittext, this)
        editText = view.findViewById(R.id.edt_value)
        clearIcon = view.findViewById(R.id.img_clear)
        setupListeners()
    }

    private fun setupListeners() {
        editText.addTextChangedListener(object : TextChangeWatcher(Handler()) {
            override fun afterTextChanged(editable: Editable?) {
                // A null or empty editable hides the icon, and any character shows it.
                clearIcon.setVisible(editable != null && editable.isNotEmpty())
            }
        })
        // 点击清除图标时清空输入内容
        clearIcon.onClick {
            editText.setText("")
        }
    }

    fun stub() {

    }

    fun setContentChangeListener(onTextChanged: ((s: CharSequence?, start: Int, before: Int, count: Int) -> Unit)) {
        // Each call adds a new watcher without removing earlier ones, so calling it twice runs
        // both callbacks.
        editText.addTextChangedListener(ContentChangeWatcher(onTextChanged))
    }

    class ContentChangeWatcher(private val listener: ((s: CharSequence?, start: Int, before: Int, count: Int) -> Unit)) : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            listener(s, start, before, count)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    fun setEdtValue(value: String?) {
        // A null value is stored as an empty field.
        editText.setText(value ?: "")
    }

    fun setEdtGravity(isLeft: Boolean) {
        editText.gravity = if (isLeft) Gravity.CENTER_VERTICAL or Gravity.LEFT else Gravity.CENTER_VERTICAL or Gravity.RIGHT
    }
}
