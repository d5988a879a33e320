/*
 * Shows a price dropdown under a tab with nine preset ranges and a custom min-max pair, plus a
 * translucent overlay window beneath it. onClick serves the tab, which builds and opens both
 * windows, and every control inside them; presets report fixed strings such as "0-3" or "30",
 * while confirm reports a range built from the two fields. PriceTextWatcher validates the fields
 * on each edit and toggles the confirm button and an error line. selectedPrice holds the last
 * reported value and chooses which preset or field values appear when the dropdown opens again.
 */
package com.privetor.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.privetor.activity.R;
import com.privetor.util.AppUtils;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public class PriceFilterPopup implements View.OnClickListener {

    /**
     * Set on each tab click; the inner clicks and the confirm button use the instance from the
     * latest open.
     */
    private PopupWindow popupWindow;
    private Context context;
    /**
     * Values like "0", "0-3", "30", "4-8" or a lone minimum such as "5"; empty means no filter and
     * checks the default preset.
     */
    private String selectedPrice;
    private PriceFilterCallback callback;
    /**
     * These and the view fields below are bound in the tab branch of onClick and are null before
     * the first open.
     */
    private TextView priceTitleText;
    private ImageView priceArrowImage;
    private RadioButton radioDefault;
    private RadioButton radioRange0To3;
    private RadioButton radioRange3To5;
    private RadioButton radioRange5To10;
    private RadioButton radioRange10To15;
    private RadioButton radioRange15To20;
    private RadioButton radioRange20To25;
    private RadioButton radioRange25To30;
    private RadioButton radioRange30Plus;
    private EditText minPriceEdit;
    private EditText maxPriceEdit;
    private View confirmButton;
    private TextView mileErrorText;
    private RelativeLayout minPriceLayout;
    private RelativeLayout maxPriceLayout;

    public PriceFilterPopup(Context context, String currentPrice, PriceFilterCallback callback) {
        this.context = context;
        this.selectedPrice = currentPrice;
        this.callback = callback;
    }

    /**
     * Clickability is toggled together with the background, so a disabled button never delivers
     * its click to onClick.
     */
    private void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            confirmButton.setBackgroundResource(R.drawable.button_17dp_ff9702);
            confirmButton.setClickable(true);
        } else {
            confirmButton.setBackgroundResource(R.drawable.button_17dp_cccccc);
            confirmButton.setClickable(false);
        }
    }

    private void clearInvalidInput(EditText editText) {
        if (!AppUtils.isBlank(editText.getText().toString())) {
            editText.setText("");
        }
    }

    private void clearFocusIfNeeded(EditText editText) {
        if (editText.hasFocus()) {
            editText.clearFocus();
        }
    }

    private void resetPriceTitle() {
        // Undoes the highlight color and up arrow set when the tab opened.
        priceTitleText.setTextColor(-10066330);
        priceArrowImage.setImageResource(R.drawable.down_arrow_d);
    }

    /**
     * Builds the value the confirm button reports from the two fields and stores it in
     * selectedPrice; returns null without storing when the maximum is below the minimum.
     */
    private String buildPriceRange() {
        String minPrice = formatMinPrice(minPriceEdit);
        String maxPrice = formatMaxPrice(maxPriceEdit);
        float minValue = AppUtils.parseFloatLimit(minPrice);
        float maxValue = AppUtils.parseFloatLimit(maxPrice);
        if (maxValue < minValue) {
            return null;
        }
        // An empty maximum formats as 不限, so min 3 with max empty gives "3-不限", which is cut back
        // to "3"; min empty and max 8 gives "0-8".
        String result = minPrice + "-" + maxPrice;
        if (result.contains("不限")) {
            result = minPrice;
        }
        selectedPrice = result;
        return selectedPrice;
    }

    /**
     * Normalizes the maximum field, e.g. "8.50" becomes "8.5" and "10.00" becomes "10"; an empty
     * field yields the 不限 marker.
     */
    private String formatMaxPrice(TextView view) {
        if (view.getText() != null && view.getText().length() != 0) {
            String price = view.getText().toString();
            BigDecimal bigDecimal = BigDecimal.valueOf(Double.parseDouble(price));
            bigDecimal = bigDecimal.stripTrailingZeros();
            price = bigDecimal.toPlainString();
            return price;
        } else {
            return "不限";
        }
    }

    /**
     * Normalizes the minimum field the same way, with a lone "." read as "0" and an empty field
     * yielding "0", so an unset minimum always counts as zero.
     */
    private String formatMinPrice(TextView view) {
        if (view.getText() != null && view.getText().length() != 0) {
            String minPrice = view.getText().toString();
            if (minPrice.equals(".")) {
                minPrice = "0";
            } else {
                BigDecimal bigDecimal = BigDecimal.valueOf(Double.parseDouble(minPrice));
                bigDecimal = bigDecimal.stripTrailingZeros();
                minPrice = bigDecimal.toPlainString();
                // Removes a trailing ".0" if one remains, so whole values are reported without a
                // decimal part.
                if (minPrice.endsWith(".0")) {
                    minPrice = minPrice.substring(0, minPrice.length() - 2);
                }
            }
            return minPrice;
        } else {
            return "0";
        }
    }

    // 根据可见区域调整遮罩弹窗的高度
    static void updateOverlayBounds(View view, Rect rect, int visibleHeight, int anchorBottom, int popupHeight, PopupWindow window) {
        view.getRootView().getWindowVisibleDisplayFrame(rect);
        // Height becomes the visible bottom minus anchorBottom when rect.bottom minus
        // visibleHeight is below anchorBottom minus popupHeight, else stays visibleHeight; x is 0
        // and the top stays at anchorBottom.
        if (rect.bottom - visibleHeight < anchorBottom - popupHeight) {
            window.update(0, anchorBottom, window.getWidth(), rect.bottom - anchorBottom);
        } else {
            window.update(0, anchorBottom, window.getWidth(), visibleHeight);
        }
    }

    /**
     * Focus is cleared before the listeners are attached, so setup triggers no focus callback;
     * both fields get the same three listener types.
     */
    private void bindEditListeners() {
        clearFocusIfNeeded(minPriceEdit);
        clearFocusIfNeeded(maxPriceEdit);
        minPriceEdit.setOnEditorActionListener(new PriceEditorActionListener());
        maxPriceEdit.setOnEditorActionListener(new PriceEditorActionListener());
        minPriceEdit.setOnFocusChangeListener(new PriceFocusListener());
        maxPriceEdit.setOnFocusChangeListener(new PriceFocusListener());
        minPriceEdit.addTextChangedListener(new PriceTextWatcher(minPriceEdit));
        maxPriceEdit.addTextChangedListener(new PriceTextWatcher(maxPriceEdit));
    }

    public void setSelectedPrice(String price) {
        this.selectedPrice = price;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tab click: builds the dropdown and overlay and restores the last selection.
            case com.caltevio.activity.R.id.lin_price:
                callback.onPriceOpened();
                priceTitleText = (TextView) view.findViewById(com.caltevio.activity.R.id.tv_price);
                priceArrowImage = (ImageView) view.findViewById(R.id.iv_price);
                // Highlights the tab title while open; resetPriceTitle undoes it on dismiss.
                priceTitleText.setTextColor(0xFFFF6600);
                priceArrowImage.setImageResource(R.drawable.up_arrow);

                View popupView = LayoutInflater.from(context).inflate(R.layout.popup_price, null);
                LinearLayout parent = (LinearLayout) popupView.findViewById(R.id.ll_parent);
                // ll_parent and the radio group route to this listener too; a tap on ll_parent
                // dismisses the dropdown.
                parent.setOnClickListener(this);

                View radioGroup = popupView.findViewById(R.id.rg_price);
                radioGroup.setOnClickListener(this);

                radioDefault = (RadioButton) radioGroup.findViewById(R.id.rb_price1);
                radioDefault.setOnClickListener(this);
                radioRange0To3 = (RadioButton) radioGroup.findViewById(R.id.rb_price2);
                radioRange0To3.setOnClickListener(this);
                radioRange3To5 = (RadioButton) radioGroup.findViewById(R.id.rb_price3);
                radioRange3To5.setOnClickListener(this);
                radioRange5To10 = (RadioButton) radioGroup.findViewById(R.id.rb_price4);
                radioRange5To10.setOnClickListener(this);
                radioRange10To15 = (RadioButton) radioGroup.findViewById(R.id.rb_price5);
                radioRange10To15.setOnClickListener(this);
                radioRange15To20 = (RadioButton) radioGroup.findViewById(R.id.rb_price6);
                radioRange15To20.setOnClickListener(this);
                radioRange20To25 = (RadioButton) radioGroup.findViewById(R.id.rb_price7);
                radioRange20To25.setOnClickListener(this);
                radioRange25To30 = (RadioButton) radioGroup.findViewById(R.id.rb_price8);
                radioRange25To30.setOnClickListener(this);
                radioRange30Plus = (RadioButton) radioGroup.findViewById(R.id.rb_price9);
                radioRange30Plus.setOnClickListener(this);
                // The fields, error line and their frames come from inside the radio group view,
                // so the layout must nest them there.
                minPriceEdit = (EditText) radioGroup.findViewById(R.id.ev_price1);
                maxPriceEdit = (EditText) radioGroup.findViewById(R.id.ev_price2);
                mileErrorText = (TextView) radioGroup.findViewById(R.id.tv_mile_error);
                minPriceLayout = (RelativeLayout) radioGroup.findViewById(R.id.rl_price1);
                maxPriceLayout = (RelativeLayout) radioGroup.findViewById(R.id.rl_price2);
                // Runs before confirmButton is bound; this holds because no watcher fires until
                // field text is set at the end of this branch.
                bindEditListeners();
                confirmButton = radioGroup.findViewById(R.id.tv_go);
                confirmButton.setOnClickListener(this);
                // Must follow setOnClickListener, which makes the view clickable again; the button
                // stays disabled until a watcher run accepts the fields.
                setConfirmEnabled(false);

                Rect screenRect = new Rect();
                final View anchorView = view.getRootView();
                anchorView.getWindowVisibleDisplayFrame(screenRect);
                // Measured unconstrained before showing, so maxHeight is the dropdown's full
                // natural height.
                popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int maxHeight = popupView.getMeasuredHeight();
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Screen y where the dropdown's bottom lands, e.g. tab top 200, height 100 and
                // dropdown 600 give 900; with a visible bottom of 1920 the overlay is 1020 tall.
                int anchorBottom = location[1] + view.getHeight() + maxHeight;
                int availableHeight = screenRect.bottom - anchorBottom;

                // The overlay's content is an empty Space; what shows is its translucent
                // background covering the area below the dropdown.
                final PopupWindow overlay = new PopupWindow(new Space(context), ViewGroup.LayoutParams.MATCH_PARENT, availableHeight);
                overlay.setOutsideTouchable(true);
                overlay.setBackgroundDrawable(new ColorDrawable(0x90000000));
                overlay.showAtLocation(view, Gravity.NO_GRAVITY, 0, anchorBottom);

                // Resizes the overlay whenever the visible frame changes, such as when the
                // keyboard appears for the price fields; it is removed again in the dismiss
                // listener.
                final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new TaskReporter(view, screenRect, availableHeight, anchorBottom, maxHeight, overlay);
                anchorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                // Focusable, so the price fields inside can take keyboard input.
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);
                // Every close path, including preset clicks, confirm and ll_parent taps, lands
                // here; removing the listener keeps it from staying registered on the root view
                // after close.
                popupWindow.setOnDismissListener(() -> {
                    overlay.dismiss();
                    resetPriceTitle();
                    view.getRootView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                });

                PopupWindowCompat.showAsDropDown(popupWindow, view, 0, 0, Gravity.NO_GRAVITY);
                // Restores the last selection: empty checks the default preset, a known range
                // checks its preset, any other range fills both fields, "30" and "0" check their
                // presets, and a lone value fills only the minimum.
                if (!AppUtils.isNotEmpty(selectedPrice)) {
                    radioDefault.setChecked(true);
                } else if (selectedPrice.contains("-")) {
                    // E.g. "4-8" is no preset and falls to default, putting 4 and 8 in the fields;
                    // setText fires the watchers, which validate and enable confirm.
                    String[] prices = selectedPrice.split("-");
                    switch (selectedPrice) {
                        case "0-3":
                            radioRange0To3.setChecked(true);
                            break;
                        case "3-5":
                            radioRange3To5.setChecked(true);
                            break;
                        case "5-10":
                            radioRange5To10.setChecked(true);
                            break;
                        case "10-15":
                            radioRange10To15.setChecked(true);
                            break;
                        case "15-20":
                            radioRange15To20.setChecked(true);
                            break;
                        case "20-25":
                            radioRange20To25.setChecked(true);
                            break;
                        case "25-30":
                            radioRange25To30.setChecked(true);
                            break;
                        default:
                            minPriceEdit.setText(prices[0]);
                            maxPriceEdit.setText(prices[1]);
                            break;
                    }
                } else if ("30".equals(selectedPrice)) {
                    radioRange30Plus.setChecked(true);
                } else if ("0".equals(selectedPrice)) {
                    radioDefault.setChecked(true);
                } else {
                    // A lone value such as "5" comes from a custom range with an empty maximum, so
                    // it goes back into the minimum field.
                    minPriceEdit.setText(selectedPrice);
                    maxPriceEdit.setText("");
                }
                break;
            // Taps on the dropdown's outer container close it without reporting anything.
            case R.id.ll_parent:
                popupWindow.dismiss();
                break;
            case R.id.rb_price1:
                // Each preset reports its fixed string, records it and closes; checked state is
                // set again from selectedPrice on the next open, since the views are rebuilt.
                callback.onPriceSelected("0");
                selectedPrice = "0";
                popupWindow.dismiss();
                break;
            case R.id.rb_price2:
                callback.onPriceSelected("0-3");
                selectedPrice = "0-3";
                popupWindow.dismiss();
                break;
            case R.id.rb_price3:
                callback.onPriceSelected("3-5");
                selectedPrice = "3-5";
                popupWindow.dismiss();
                break;
            case R.id.rb_price4:
                callback.onPriceSelected("5-10");
                selectedPrice = "5-10";
                popupWindow.dismiss();
                break;
            case R.id.rb_price5:
                callback.onPriceSelected("10-15");
                selectedPrice = "10-15";
                popupWindow.dismiss();
                break;
            case R.id.rb_price6:
                callback.onPriceSelected("15-20");
                selectedPrice = "15-20";
                popupWindow.dismiss();
                break;
            case R.id.rb_price7:
                callback.onPriceSelected("20-25");
                selectedPrice = "20-25";
                popupWindow.dismiss();
                break;
            case R.id.rb_price8:
                callback.onPriceSelected("25-30");
                selectedPrice = "25-30";
                popupWindow.dismiss();
                break;
            case R.id.rb_price9:
                callback.onPriceSelected("30");
                selectedPrice = "30";
                popupWindow.dismiss();
                break;
            case R.id.tv_go:
                String price = buildPriceRange();
                // Confirm reports only when buildPriceRange returns a value and the error line is
                // hidden; otherwise the dropdown stays open.
                if (AppUtils.isNotEmpty(price) && mileErrorText.getVisibility() == View.GONE) {
                    callback.onPriceSelected(price);
                    popupWindow.dismiss();
                }
        }
    }

    /**
     * Keeps the dimming overlay between the dropdown's bottom (anchorBottom, the tab's bottom plus
     * the dropdown's maxHeight) and the visible bottom of the window when that moves, as when the
     * keyboard opens for the price fields.
     */
    private class TaskReporter implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View view;
        private final Rect screenRect;
        /**
         * Last height applied, compared on each layout pass.
         */
        private int availableHeight;
        private final int anchorBottom;
        private final PopupWindow overlay;

        TaskReporter(View view, Rect screenRect, int availableHeight, int anchorBottom, int maxHeight, PopupWindow overlay) {
            this.view = view;
            this.screenRect = screenRect;
            this.availableHeight = availableHeight;
            this.anchorBottom = anchorBottom;
            this.overlay = overlay;
        }

        @Override
        public void onGlobalLayout() {
            view.getRootView().getWindowVisibleDisplayFrame(screenRect);
            // Clamped at zero, e.g. a visible bottom of 800 under anchorBottom 900 gives 0; with
            // anchorBottom 900 and the keyboard raising the bottom to 1100 the overlay shrinks to
            // 200.
            int height = Math.max(0, screenRect.bottom - anchorBottom);
            // Updates only on a real change while the overlay shows, so repeated layout passes do
            // nothing; -1 keeps the current width.
            if (height != availableHeight && overlay.isShowing()) {
                availableHeight = height;
                overlay.update(0, anchorBottom, -1, height);
            }
        }
    }

    /**
     * Validates the shared min and max fields after every edit; one instance is attached to each
     * field, and both run the same checks.
     */
    private class PriceTextWatcher implements TextWatcher {
        private EditText editText;

        PriceTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (editText.getId()) {
                case R.id.ev_price1:
                case R.id.ev_price2:
                    // Clearing either field hides the error and enables confirm without comparing
                    // values.
                    if (AppUtils.isBlank(s.toString())) {
                        mileErrorText.setVisibility(View.GONE);
                        minPriceLayout.setBackgroundResource(R.drawable.button_4dp_f5f5f5);
                        maxPriceLayout.setBackgroundResource(R.drawable.button_4dp_f5f5f5);
                        setConfirmEnabled(true);
                    } else {
                        // A leading dot becomes "0."; setText re-enters this watcher, which then
                        // checks "0." against the pattern.
                        if (s.charAt(0) == '.') {
                            editText.setText("0.");
                            return;
                        }
                        // Accepts 0, 0 with up to two decimals, or 1 to 4 digits not starting with
                        // 0 with up to two decimals, e.g. "9999.99" passes while "12345" and "05"
                        // do not.
                        Pattern pattern = Pattern.compile("^(?:0\\.\\d{0,2}|0|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$");
                        if (pattern.matcher(s.toString()).matches()) {
                            // After a setText below, the re-entered watcher lands here and puts
                            // the cursor back at the end.
                            editText.setSelection(s.length());
                            String minPrice = formatMinPrice(minPriceEdit);
                            String maxPrice = formatMaxPrice(maxPriceEdit);
                            float minValue = AppUtils.parseFloatLimit(minPrice);
                            float maxValue = AppUtils.parseFloatLimit(maxPrice);
                            // E.g. min 8 and max 5 shows the error line, marks both frames and
                            // disables confirm; an empty max is the 不限 marker and its parsed value
                            // comes from AppUtils.parseFloatLimit.
                            if (maxValue < minValue) {
                                mileErrorText.setVisibility(View.VISIBLE);
                                minPriceLayout.setBackgroundResource(R.drawable.button_4dp_f5f5f5_error);
                                maxPriceLayout.setBackgroundResource(R.drawable.button_4dp_f5f5f5_error);
                                setConfirmEnabled(false);
                            } else {
                                mileErrorText.setVisibility(View.GONE);
                                minPriceLayout.setBackgroundResource(R.drawable.button_4dp_f5f5f5);
                                maxPriceLayout.setBackgroundResource(R.drawable.button_4dp_f5f5f5);
                                setConfirmEnabled(true);
                            }
                        } else {
                            // Rejected input loses its last character and is set back, e.g.
                            // "12345" becomes "1234"; the re-entered watcher checks the shorter
                            // text again.
                            editText.setText(s.delete(s.length() - 1, s.length()));
                        }
                    }
            }
        }
    }

    private class PriceFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focusing either field unchecks every preset, so the custom range is the only visible
            // choice while typing.
            if (hasFocus && (v.getId() == R.id.ev_price1 || v.getId() == R.id.ev_price2)) {
                radioDefault.setChecked(false);
                radioRange0To3.setChecked(false);
                radioRange3To5.setChecked(false);
                radioRange5To10.setChecked(false);
                radioRange10To15.setChecked(false);
                radioRange15To20.setChecked(false);
                radioRange20To25.setChecked(false);
                radioRange25To30.setChecked(false);
                radioRange30Plus.setChecked(false);
            }
        }
    }

    /**
     * The keyboard action on the minimum moves focus to the maximum, and on the maximum just
     * clears focus; true is returned for every action id, marking it handled.
     */
    private class PriceEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            switch (v.getId()) {
                case R.id.ev_price1:
                    minPriceEdit.clearFocus();
                    maxPriceEdit.requestFocus();
                    break;
                case R.id.ev_price2:
                    maxPriceEdit.clearFocus();
                    break;
            }
            return true;
        }
    }
}
