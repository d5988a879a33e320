/*
 * Restricts what an EditText accepts by matching the whole text against a regular expression after
 * each change. Every constructor attaches an IntegerWatcher, and setmode can attach another
 * watcher. When the text fails its pattern, the watcher posts the text to a main-thread Handler.
 * The Handler later sets the text back without its final character and puts the cursor at the end,
 * so the last character is undone after the current change finishes.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import java.util.regex.Pattern

/**
 * 描述：用正则表达式限制 EditText的输入
 */
class RegexEditText : EditText {

    class DecimalWatcher(var editText: EditText) : TextWatcher {
        var handler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (getDecimalMsgCode() == getDecimalMsgCode()) {
                    val str = msg.obj as String
                    editText.setText(str.substring(0, str.length - 1))
                    editText.setSelection(str.length - 1)
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Empty text and a lone "0" are not checked. A leading point is replaced by "0."
            // directly, not through the Handler. That setText re-enters this method with "0.",
            // which the patterns below accept.
            if (!TextUtils.isEmpty(s.toString()) && s.toString() != "0") {
                if (s[0] == '.') {
                    editText.setText("0.")
                    editText.setSelection(2)
                    return
                }

                //不包含.的情况
                if (!s.toString().contains(".")
                        && !Pattern.compile("^([1][0]{0,2}?)|^([1-9][0]{0,1}?)|^([1-9]{1,2}?)")
                                .matcher(s.toString()).matches()) {
                    // Without a point, this pattern allows 1, 10 or 100, a digit 1-9 followed by
                    // an optional 0, or one or two digits from 1 to 9. So "55" passes, while "101"
                    // and "05" are trimmed to "10" and "0".
                    handler.obtainMessage(getDecimalMsgCode(), s.toString()).sendToTarget()
                }
                //包含.的情况，仍然视为正常输入，但是小数位数是限制的2位。
                if (s.toString().contains(".")
                        && !Pattern
                                .compile("^([0][.][0-9]{0,2}?)|^([1-9][0-9]{0,1}?)+([.][0-9]{0,2}?)")
                                .matcher(s.toString()).matches()) {
                    // With a point, the text must be 0 or digits starting at 1-9, then the point
                    // and up to two decimals; "3.145" is trimmed to "3.14".
                    handler.obtainMessage(getDecimalMsgCode(), s.toString()).sendToTarget()
                }
            }
        }

        override fun afterTextChanged(s: Editable) {

        }


    }

    class IntegerWatcher(var editText: EditText) : TextWatcher {
        var handler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (getIntegerMsgCode() == getIntegerMsgCode()) {
                    val str = msg.obj as String
                    editText.setText(str.substring(0, str.length - 1))
                    editText.setSelection(str.length - 1)
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (!TextUtils.isEmpty(s.toString()) && s.toString() != "0") {
                if (s[0] == '.') {
                    editText.setText("0.")
                    editText.setSelection(2)
                    return
                }
                // Allows 0 with a point and up to two decimals, or one to four digits not starting
                // with 0 with an optional point and up to two decimals. For example, "12345"
                // becomes "1234" with the cursor at 4, and the new text passes when this method
                // runs again.
                if (!Pattern.compile("^(?:0\\.\\d{0,2}|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$")
                                .matcher(s.toString()).matches()) {
                    handler.obtainMessage(getIntegerMsgCode(), s.toString()).sendToTarget()
                }
            }
        }

        override fun afterTextChanged(s: Editable) {

        }


    }

    constructor(context: Context) : super(context) {
        addIntegerWatcher()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        addIntegerWatcher()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addIntegerWatcher()
    }

    private fun addIntegerWatcher(){
        addTextChangedListener(IntegerWatcher(this))
    }

    companion object {
        private var decimalMsgCode = 100001
        private var integerMsgCode = 100002
        @JvmStatic
        public fun getDecimalMsgCode(): Int{
           return decimalMsgCode
        }

        @JvmStatic
        public fun getIntegerMsgCode():Int{
           return integerMsgCode
        }
    }

    /**
     * Each call adds a further listener and keeps those already attached; 1 adds an
     * IntegerWatcher, 2 a DecimalWatcher, and other values add nothing.
     */
    fun setmode(mode: Int) {
        when (mode) {
            1 -> {
                addTextChangedListener(IntegerWatcher(this))
            }
            2 -> {
                addTextChangedListener(DecimalWatcher(this))
            }
        }
    }
}
