/*
 * Edit field for a vehicle identification number: it limits input to 20 characters, and getVin
 * returns the text without spaces. FormatWatcher uppercases the text and groups it with spaces in
 * afterTextChanged, moves the cursor past inserted spaces, and forwards events to an optional
 * delegate, passing it the space-free VIN.
 */
package com.privetor.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * VIN输入框
 */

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
        // 20 fits a 17-character VIN plus the three spaces FormatWatcher inserts.
        setMaxLength(20);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    /**
     * Replaces every existing filter with one length filter; a negative length is ignored.
     */
    public void setMaxLength(int maxLength) {
        if (maxLength < 0) {
            return;
        }
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        setFilters(filters);
    }

    /**
     * 获取去除空格后的VIN
     *
     * @return VIN
     */
    public String getVin() {
        return getText().toString().replace(" ", "");
    }

    public void addFormatWatcher(FormatWatcher watcher) {
        super.addTextChangedListener(watcher);
    }

    public static class FormatWatcher implements TextWatcher {
        private TextWatcher delegate;
        private VinEditText editText;
        /**
         * Cleared while this watcher calls setText, so the re-entrant afterTextChanged caused by
         * that call does nothing.
         */
        private boolean formatting = true;
        private boolean deleting;

        public FormatWatcher(VinEditText editText, TextWatcher delegate) {
            this.delegate = delegate;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // An edit with no replacement text counts as a deletion, which changes how the cursor
            // is adjusted.
            deleting = after == 0;
            if (delegate != null) {
                delegate.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (delegate != null) {
                delegate.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (formatting) {
                int cursorPos = editText.getSelectionStart();
                // A cursor at 17 in text with no spaces, such as a pasted full VIN, goes to the
                // end after spacing.
                boolean moveEnd = cursorPos == 17 && !s.toString().contains(" ");
                String sourceStr = s.toString().replace(" ", "").toUpperCase();
                char[] sources = sourceStr.toCharArray();
                String result = "";
                for (int i = 0; i < sources.length; i++) {
                    // Spaces go only before indices 4, 8 and 12, so 17 characters become groups of
                    // 4, 4, 4 and 5: ABCDEFGHJKLMNPRST becomes ABCD EFGH JKLM NPRST.
                    if (i > 0 && i < 16 && i % 4 == 0) {
                        result += " ";
                    }
                    result += sources[i];
                }
                // Positions 5, 10 and 15 sit just after a space. Typing a fifth character leaves
                // ABCDE with the cursor at 5, which becomes 6 in ABCD E. When deleting, a cursor
                // at 5 steps back to 4.
                int resultCursor = deleting ? cursorPos - (cursorPos % 5 == 0 && cursorPos > 0 ? 1 : 0) : cursorPos + (cursorPos % 5 == 0 && cursorPos > 0 && cursorPos < 16 ? 1 : 0);
                formatting = false;
                editText.setText(result);
                // A computed position past the end of the new text throws; the exception is caught
                // and the cursor is not moved.
                try {
                    editText.setSelection(moveEnd ? result.length() : resultCursor);
                } catch (IndexOutOfBoundsException e) {
                }
                formatting = true;
                if (delegate != null && editText != null) {
                    // The delegate gets a new Editable holding the VIN without spaces, so its
                    // edits do not reach the field. Its before and on callbacks also fire for this
                    // watcher's own setText.
                    delegate.afterTextChanged(Editable.Factory.getInstance().newEditable(editText.getVin()));
                }
            }
        }
    }
}
