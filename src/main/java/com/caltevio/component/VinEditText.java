/*
 * Text field for a VIN. It limits input to 20 characters, and a VinTextWatcher can rewrite the
 * text in upper case with spaces between groups of four while keeping the cursor near the edit.
 * getVin and the delegate watcher's afterTextChanged both get the text with the spaces removed.
 */
package com.caltevio.component;

import android.content.Context;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class VinEditText extends AppCompatEditText {
    public static final String TAG = "VinEditText";

    public VinEditText(Context context) {
        super(context);
        init();
    }

    public VinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VinEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 20 fits 17 characters plus the three group spaces the watcher inserts.
        setMaxLength(20);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public void setMaxLength(int maxLength){
        // Negative lengths are ignored. setFilters replaces any existing filters with this one
        // length filter.
        if(maxLength>=0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    public String getVin(){
        return getText().toString().replace(" ", "");
    }

    /**
     * The watcher rewrites the VinEditText it was built with, so build it with this same field.
     */
    public void addFormatWatcher(VinTextWatcher watcher){
        super.addTextChangedListener(watcher);
    }

    public static class VinTextWatcher implements TextWatcher {

        private boolean formatEnabled = true;
        private TextWatcher delegate;
        private VinEditText editText;

        public VinTextWatcher(VinEditText et, TextWatcher watcher){
            super();
            delegate = watcher;
            editText = et;
        }

        private boolean deleting;

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // An edit that adds no characters (after == 0) counts as a deletion. afterTextChanged
            // uses this to choose which way to move the cursor past a space.
            deleting = after == 0;
            if(delegate!=null){
                delegate.beforeTextChanged(s, start, count, after);
            }
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(delegate!=null){
                delegate.onTextChanged(s, start, before, count);
            }
        }

        @Override public void afterTextChanged(Editable s) {
            if (formatEnabled) {
                int pos = editText.getSelectionStart();
                // If the cursor is at 17 and the text has no spaces, the cursor goes to the end of
                // the formatted text instead of to pos.
                boolean insertToEnd = pos == 17 && !s.toString().contains(" ");
                char[] data = s.toString().replace(" ", "").toUpperCase().toCharArray();
                String newText = "";
                for (int i=0;i<data.length;i++) {
                    // Spaces go only before indexes 4, 8 and 12 (i<16). "ABCDEFGHJKLMNPRST"
                    // becomes "ABCD EFGH JKLM NPRST".
                    newText = newText + (i > 0 && i<16 && i % 4 == 0 ? " " : "") + data[i] ;
                }
                // A cursor at 5, 10 or 15 sits next to a space. Typing moves it one further,
                // deleting moves it one back. Example: typing E after ABCD gives "ABCD E", and the
                // cursor moves from 5 to 6.
                if (!deleting) {
                    pos += pos % 5 == 0 && pos>0 && pos < 16 ? 1 : 0;
                } else {
                    pos -= pos % 5 == 0 && pos>0 ? 1 : 0;
                }
                // setText calls afterTextChanged again. Clearing the flag first keeps that nested
                // call from formatting a second time.
                formatEnabled = false;
                editText.setText(newText);
                try {
                    editText.setSelection(insertToEnd ? newText.length() : pos);
                } catch (IndexOutOfBoundsException e) {

                }
                formatEnabled = true;
                if (delegate!=null&&editText!=null) {
                    // The delegate gets a new Editable holding the text without spaces, so its
                    // changes do not reach the field.
                    delegate.afterTextChanged(Editable.Factory.getInstance().newEditable(editText.getVin()));
                }
            }
        }
    }
}
