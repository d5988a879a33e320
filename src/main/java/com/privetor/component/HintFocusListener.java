/*
 * Parks an EditText's hint in its tag while the field has focus and restores it from the tag on
 * blur.
 */
package com.privetor.component;

import android.view.View;
import android.widget.EditText;

/**
 * 输入框焦点变化处理组件
 * 获得焦点时隐藏 hint，失去焦点时恢复
 */
public class HintFocusListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText editText = (EditText) v;
        if (editText == null) return;

        if (hasFocus) {
            // A null hint is stored as an empty string; any other tag on the field is overwritten.
            editText.setTag(editText.getHint() == null ? "" : editText.getHint().toString());
            editText.setHint("");
        } else {
            editText.setHint(editText.getTag().toString());
        }
    }
}
