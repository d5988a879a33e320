/*
 * Keeps an EditText holding a small decimal number while typing: an invalid change is undone by
 * dropping the last character, and that setText re-enters this watcher, which then moves the
 * cursor to the end.
 */
package com.privetor.component;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

public class DecimalInputWatcher implements TextWatcher {
    public EditText editText;

    public DecimalInputWatcher(EditText editText) {
        this.editText = editText;
    }

    private void dropLastChar(String text) {
        editText.setText(text.substring(0, text.length() - 1));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        if (!TextUtils.isEmpty(text) && !text.equals("0")) {
            if (text.equals(".")) {
                // 单独输入小数点时补全为 "0."
                dropLastChar("0..");
                return;
            }

            // Without a point, only 1 to 100 pass; typing "101" drops back to "10".
            Pattern pat = Pattern.compile("^([1][0]{0,2}?)|^([1-9][0]{0,1}?)|^([1-9]{1,2}?)");
            if (!text.contains(".") && !pat.matcher(text).matches()) {
                dropLastChar(text);
                return;
            }

            // With a point, at most two digits may follow it.
            if (text.contains(".") && !Pattern.compile("^([0][.][0-9]{0,2}?)|^([1-9][0-9]{0,1}?)+([.][0-9]{0,2}?)").matcher(text).matches()) {
                dropLastChar(text);
                return;
            }

            editText.setSelection(text.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
