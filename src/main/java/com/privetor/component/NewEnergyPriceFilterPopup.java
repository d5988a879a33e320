/*
 * Price filter drop-down. A click on the price tab opens a popup with a grid of preset ranges and
 * two fields for a custom minimum and maximum, and a second, dimming popup covers the screen below
 * it. A preset tap or a confirmed custom range reaches RangeSelectedListener as a string such as
 * "10-15", "0-20" or "12.5". It is also kept in selectedRange, so the next opening can mark the
 * preset or refill the fields. Dismissal removes the dim popup and the layout listener.
 */
package com.privetor.component;

import com.caltevio.component.NoScrollGridView;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.privetor.activity.R;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.ViewHolder;
import com.privetor.data.TwoInfo;
import com.privetor.util.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewEnergyPriceFilterPopup implements View.OnClickListener {

    private Context context;
    private RangeSelectedListener callback;
    private TextView priceView;
    private ImageView arrowView;
    private PopupWindow popup;
    private EditText minPriceEdit;
    private EditText maxPriceEdit;
    private TextView errorView;
    private View confirmButton;
    private RelativeLayout minPriceLayout;
    private RelativeLayout maxPriceLayout;
    private NoScrollGridView gridView;
    /**
     * Last range chosen, in the same form passed to the callback: "min-max", or a lone minimum for
     * an open top. It is set by setSelectedRange, a preset tap or buildPriceRange.
     */
    private String selectedRange = "";

    /**
     * Presets as label plus range string; the range string is what the callback receives and what
     * selectedRange is compared with.
     */
    private ArrayList<TwoInfo> rangeOptions = new ArrayList<TwoInfo>() {
        {
            add(new TwoInfo("不限", ""));
            add(new TwoInfo("10万以下", "0-10"));
            add(new TwoInfo("10-15万", "10-15"));
            add(new TwoInfo("15-20万", "15-20"));
            add(new TwoInfo("20-25万", "20-25"));
            add(new TwoInfo("25-30万", "25-30"));
            add(new TwoInfo("30-40万", "30-40"));
            add(new TwoInfo("40-50万", "40-50"));
            add(new TwoInfo("50万以上", "50"));
        }
    };
    /**
     * True once either price field gains focus during this opening. It turns off the preset
     * highlight, so a custom entry and a marked preset are not shown together.
     */
    private boolean priceEdited = false;

    public NewEnergyPriceFilterPopup(Context context, RangeSelectedListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.caltevio.activity.R.id.lin_price) {
            priceEdited = false;

            priceView = (TextView) v.findViewById(com.caltevio.activity.R.id.tv_price);
            arrowView = (ImageView) v.findViewById(R.id.iv_price);
            priceView.setTextColor(0xFFFF6600);
            arrowView.setImageResource(R.drawable.up_arrow);

            // A new layout, adapter and set of listeners is built on every opening, so only this
            // object's fields carry over between openings.
            View view = LayoutInflater.from(context).inflate(R.layout.popup_new_energy_price, null);
            gridView = (NoScrollGridView) view.findViewById(R.id.gv_list);
            setupRangeGrid();

            minPriceEdit = (EditText) view.findViewById(R.id.ev_price1);
            maxPriceEdit = (EditText) view.findViewById(R.id.ev_price2);
            errorView = (TextView) view.findViewById(R.id.tv_mile_error);
            minPriceLayout = (RelativeLayout) view.findViewById(R.id.rl_price1);
            maxPriceLayout = (RelativeLayout) view.findViewById(R.id.rl_price2);
            setupEditors();

            confirmButton = view.findViewById(R.id.tv_go);
            confirmButton.setOnClickListener(this);
            // Confirm starts disabled; the text watcher enables it after a field changes and
            // passes its checks.
            setConfirmEnabled(false);

            // 在弹窗下方铺一层半透明遮罩，软键盘弹出或收起时调整遮罩高度
            Rect frame = new Rect();
            v.getRootView().getWindowVisibleDisplayFrame(frame);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int popupHeight = view.getMeasuredHeight();
            int location[] = new int[2];
            v.getLocationOnScreen(location);
            // heightDrop is the screen y where the popup content will end: anchor top plus anchor
            // height plus the popup's unconstrained height. Example: an anchor at y 200 that is
            // 120px tall, with a 600px popup, gives 920; with the visible frame ending at 2200,
            // the dim area is 1280px tall.
            int heightDrop = location[1] + v.getHeight() + view.getMeasuredHeight();
            int heightRemaining = frame.bottom - heightDrop;
            // This popup only dims: its content is an empty Space, its background is translucent
            // black, and it is placed at heightDrop.
            final PopupWindow pad = new PopupWindow(new Space(context), ViewGroup.LayoutParams.MATCH_PARENT,
                    heightRemaining);
            pad.setOutsideTouchable(true);
            pad.setBackgroundDrawable(new ColorDrawable(0x90000000));
            pad.showAtLocation(v, Gravity.NO_GRAVITY, 0, heightDrop);
            final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    v.getRootView().getWindowVisibleDisplayFrame(rect);
                    // The test equals rect.bottom < frame.bottom - popupHeight. When the visible
                    // frame has shrunk by more than the popup's height, the dim area is cut to end
                    // at the new bottom; otherwise it goes back to full size. With the numbers
                    // above, a bottom of 1300 is under 1600, so the height becomes 1300 - 920 =
                    // 380.
                    if (rect.bottom - heightRemaining < heightDrop - popupHeight) {
                        pad.update(0, heightDrop, pad.getWidth(), rect.bottom - heightDrop);
                    } else {
                        pad.update(0, heightDrop, pad.getWidth(), heightRemaining);
                    }
                }
            };
            // Registered on the root's observer so every relayout of the window re-runs the check;
            // it is removed in onDismiss.
            v.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(listener);

            // Focusable so the fields can take keyboard input.
            popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            popup.setOutsideTouchable(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Every dismissal, whether by preset tap, confirm or outside touch, ends here:
                    // the dim popup goes, the tab's colors are restored and the layout listener is
                    // dropped.
                    pad.dismiss();
                    resetPriceStyle();
                    v.getRootView().getViewTreeObserver().removeGlobalOnLayoutListener(listener);
                }
            });
            PopupWindowCompat.showAsDropDown(popup, v, 0, 0, Gravity.NO_GRAVITY);

            // Refills the fields from the last range. A "min-max" value not among the presets goes
            // into both fields; a value without "-" goes into the minimum field with the maximum
            // cleared, and this includes the preset "50". A preset "min-max" leaves the fields
            // empty, because the grid marks it instead.
            if (AppUtils.isNotEmpty(selectedRange)) {
                if (selectedRange.contains("-")) {
                    String[] range = selectedRange.split("-");

                    boolean contains = false;
                    for (TwoInfo twoInfo : rangeOptions) {
                        if (selectedRange.equals(twoInfo.getAttach())) {
                            contains = true;
                            break;
                        }
                    }

                    if (!contains) {
                        // These setText calls run through PriceTextWatcher, so the error and the
                        // confirm state follow the refilled values.
                        minPriceEdit.setText(range[0]);
                        maxPriceEdit.setText(range[1]);
                    }
                } else {
                    minPriceEdit.setText(selectedRange);
                    maxPriceEdit.setText("");
                }
            }
        } else if (id == R.id.tv_go) {
            String range = buildPriceRange();
            // A range is sent only when buildPriceRange gives a non-empty result and the error
            // text is hidden; otherwise the popup stays open.
            if (AppUtils.isNotEmpty(range) && errorView.getVisibility() == View.GONE) {
                callback.onRangeSelected(range);
                popup.dismiss();
            }
        }
    }

    /**
     * Only affects the next opening; a popup already showing is not updated.
     */
    public void setSelectedRange(String range) {
        selectedRange = range;
    }

    private void clearEditFocus(EditText edit) {
        if (edit.hasFocus()) {
            edit.clearFocus();
        }
    }

    /**
     * Undoes the orange text and up arrow set when the popup opened.
     */
    private void resetPriceStyle() {
        priceView.setTextColor(0xFF666666);
        arrowView.setImageResource(R.drawable.down_arrow_d);
    }

    /**
     * Examples: min "" with max "20" gives "0-20"; min "12.50" with max "" gives "12.5", since a
     * range holding the no-limit label is stored as its minimum alone; min 30 with max 20 returns
     * null and leaves selectedRange unchanged.
     */
    private String buildPriceRange() {
        String minPrice = formatMinPrice(minPriceEdit);
        String maxPrice = formatMaxPrice(maxPriceEdit);

        float minPriceFloat = AppUtils.parseFloatLimit(minPrice);
        float maxPriceFloat = AppUtils.parseFloatLimit(maxPrice);
        if (maxPriceFloat < minPriceFloat) {
            return null;
        } else {
            String range = minPrice + "-" + maxPrice;
            if (!range.contains("不限")) {
                selectedRange = range;
            } else {
                selectedRange = minPrice;
            }

            return selectedRange;
        }
    }

    /**
     * An empty field means no upper limit. Otherwise toPlainString keeps "20" from becoming
     * "2E+1", which is what stripTrailingZeros makes of 20.0.
     */
    private String formatMaxPrice(TextView maxPriceEditText) {
        if (maxPriceEditText.getText() == null || maxPriceEditText.getText().length() == 0) {
            return "不限";
        } else {
            String price = maxPriceEditText.getText().toString();
            BigDecimal bd = BigDecimal.valueOf(Double.parseDouble(price));
            String pattern = bd.stripTrailingZeros().toPlainString();

            return pattern;
        }
    }

    /**
     * An empty field or a lone "." counts as 0, and "5.0" comes out as "5".
     */
    private String formatMinPrice(TextView minPriceEditText) {
        if (TextUtils.isEmpty(minPriceEditText.getText()) || minPriceEditText.getText().length() == 0) {
            return "0";
        } else if (minPriceEditText.getText().toString().equals(".")) {
            return "0";
        } else {
            String price = minPriceEditText.getText().toString();
            BigDecimal bd = BigDecimal.valueOf(Double.parseDouble(price));
            String pattern = bd.stripTrailingZeros().toPlainString();
            if (pattern.endsWith(".0")) {
                pattern = pattern.substring(0, pattern.length() - 2);
            }

            return pattern;
        }
    }

    private void setupRangeGrid() {
        gridView.setAdapter(new AbstractListAdapter<TwoInfo>(context, rangeOptions, R.layout
                .item_new_energy_level_pop) {
            @Override
            public void convert(ViewHolder holder, TwoInfo info) {
                TextView item = (TextView) holder.asView();

                item.setText(info.getMain());
                // A cell is marked only when its range string equals selectedRange and no field
                // has had focus since the popup opened.
                if (info.getAttach().equals(selectedRange) && !priceEdited) {
                    item.setTextColor(Color.parseColor("#ff6600"));
                    item.setBackgroundResource(R.drawable.price_radio_selected);
                } else {
                    item.setTextColor(Color.parseColor("#666666"));
                    item.setBackgroundResource(R.drawable.price_radiob_default);
                }
            }
        });

        gridView.setOnItemClickListener((AdapterView<?> parent, View itemView, int position, long id) -> {
            // A preset tap sends its range at once, without the confirm button, and closes the
            // popup.
            String range = rangeOptions.get(position).getAttach();
            callback.onRangeSelected(range);
            selectedRange = range;
            popup.dismiss();
        });
    }

    private void setupEditors() {
        // Runs before the focus listeners are attached, so it does not set priceEdited.
        clearEditFocus(minPriceEdit);
        clearEditFocus(maxPriceEdit);

        minPriceEdit.setOnEditorActionListener(new PriceEditorActionListener());
        maxPriceEdit.setOnEditorActionListener(new PriceEditorActionListener());

        minPriceEdit.setOnFocusChangeListener(new PriceFocusListener());
        maxPriceEdit.setOnFocusChangeListener(new PriceFocusListener());

        minPriceEdit.addTextChangedListener(new PriceTextWatcher(minPriceEdit));
        maxPriceEdit.addTextChangedListener(new PriceTextWatcher(maxPriceEdit));
    }

    private void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            confirmButton.setBackgroundResource(R.drawable.button_17dp_ff9702);
            confirmButton.setClickable(true);
        } else {
            confirmButton.setBackgroundResource(R.drawable.button_17dp_cccccc);
            confirmButton.setClickable(false);
        }
    }

    /**
     * 价格范围自定义EditText输入监听器
     * 输入限制：整数4位，小数点后两位
     * 最小价格高于最大价格时，更改EditText样式，提示Error
     */
    private class PriceTextWatcher implements TextWatcher {
        /**
         * The field this watcher belongs to; its id picks the branch, and it is the field
         * rewritten when input is corrected.
         */
        private EditText editText;

        PriceTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Do Nothing...
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Do Nothing...
        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (editText.getId()) {
                case R.id.ev_price1:
                case R.id.ev_price2:
                    // An emptied field hides the error and enables confirm without comparing the
                    // two values.
                    if (AppUtils.isBlank(editable.toString())) {
                        errorView.setVisibility(View.GONE);
                        minPriceLayout.setBackgroundResource(R.drawable.button_4dp_f5f5f5);
                        maxPriceLayout.setBackgroundResource(R.drawable.button_4dp_f5f5f5);
                        setConfirmEnabled(true);
                    } else {
                        if (editable.charAt(0) == '.') {
                            // A leading "." becomes "0.", and this setText runs the watcher again
                            // on the new text.
                            editText.setText("0.");
                        } else {
                            // Accepts 0, 0 with up to two decimals, or 1 to 9999 with up to two
                            // decimals, and refuses a leading zero before other digits. For
                            // example, "0.25", "12." and "9999.99" pass, while "05", "12345" and
                            // "1.234" fail.
                            Pattern p = Pattern.compile("^(?:0\\.\\d{0,2}|0|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$");
                            Matcher m = p.matcher(editable.toString());
                            if (m.matches()) {
                                editText.setSelection(editable.length());

                                // Both fields are compared on every change, so an error caused by
                                // one field clears when the other is fixed.
                                float minPrice = AppUtils.parseFloatLimit(formatMinPrice(minPriceEdit));
                                float maxPrice = AppUtils.parseFloatLimit(formatMaxPrice(maxPriceEdit));
                                if (maxPrice < minPrice) {
                                    errorView.setVisibility(View.VISIBLE);
                                    minPriceLayout.setBackgroundResource(R.drawable.button_4dp_f5f5f5_error);
                                    maxPriceLayout.setBackgroundResource(R.drawable.button_4dp_f5f5f5_error);
                                    setConfirmEnabled(false);
                                } else {
                                    errorView.setVisibility(View.GONE);
                                    minPriceLayout.setBackgroundResource(R.drawable.button_4dp_f5f5f5);
                                    maxPriceLayout.setBackgroundResource(R.drawable.button_4dp_f5f5f5);
                                    setConfirmEnabled(true);
                                }
                            } else {
                                // Invalid text loses its last character and is set back, which
                                // runs this watcher again; "12345" becomes "1234".
                                editText.setText(editable.delete(editable.length() - 1, editable.length()));
                            }
                        }
                    }
                    break;
                default:
                    // Do Nothing...
                    break;
            }
        }
    }

    /**
     * 价格范围EditText焦点事件监听器
     * 获得焦点时，取消价格区间选项的选中样式
     */
    private class PriceFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                if (view.getId() == R.id.ev_price1 || view.getId() == R.id.ev_price2) {
                    // Refreshing the adapter redraws every grid cell unmarked, because the cells
                    // now see priceEdited as true.
                    priceEdited = true;
                    ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 价格范围EditText输入法点击事件监听器
     * 最小价格输入框跳转到最大价格输入框，最大价格输入框清除焦点
     */
    private class PriceEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            switch (textView.getId()) {
                case R.id.ev_price1:
                    minPriceEdit.clearFocus();
                    maxPriceEdit.requestFocus();
                    break;
                case R.id.ev_price2:
                    maxPriceEdit.clearFocus();
                    break;
                default:
                    // Do Nothing...
                    break;
            }

            // Returning true consumes the action, so the keyboard's default handling for it does
            // not run.
            return true;
        }
    }

    /**
     * Receives the chosen range string from a preset tap or from the confirm button.
     */
    public interface RangeSelectedListener {
        void onRangeSelected(String range);
    }

}
