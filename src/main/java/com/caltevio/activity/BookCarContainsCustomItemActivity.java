/*
 * Lets the user pick one filter value for a car-booking search from a preset list chosen by the
 * "type" extra, or, for price, mileage and year, type a custom minimum and maximum instead.
 * onCreate runs readArguments, loadItems and setupList in that order: the type and current
 * selection must be read before the list is filled, and the custom inputs are wired while the list
 * is loaded. Tapping a list row or the confirm button returns a TwoInfo under the "info" extra
 * with RESULT_OK and closes the screen. The shared fields type, selected and unit carry state
 * between the list, the text watchers and the confirm handler.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltevio.adapter.base.BaseListAdapter;
import com.caltevio.adapter.base.ViewHolder;
import com.caltevio.data.Constant;
import com.caltevio.data.TwoInfo;
import com.caltevio.util.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookCarContainsCustomItemActivity extends BaseActivity {
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.ev_1)
    EditText ev1;
    @BindView(R.id.ev_2)
    EditText ev2;
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.custom)
    LinearLayout custom;
    @BindView(R.id.tv_unit1)
    TextView tvUnit1;
    @BindView(R.id.tv_unit2)
    TextView tvUnit2;
    @BindView(R.id.errorBack2)
    LinearLayout errorBack2;
    @BindView(R.id.errorBack1)
    LinearLayout errorBack1;
    /**
     * Key that picks the preset list and the validation rules; never left null after
     * readArguments.
     */
    private String type = "";
    /**
     * Current choice, compared with list rows by its main text; its attach text holds a custom
     * range such as "3-8", or "0" when no custom value is set.
     */
    private TwoInfo selected;
    private final List<TwoInfo> items = new ArrayList<>();
    private ListView listView;
    /**
     * Unit suffix shown beside both inputs and appended to the returned label; stays empty for
     * preset-only types.
     */
    private String unit = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_car_custom_item);
        ButterKnife.bind(this);
        readArguments();
        loadItems();
        setupList();
    }

    /**
     * Reads the "title", "type" and "select" extras; with no usable selection it falls back to a
     * "不限" entry with attach "0", which setupCustomInput treats as no prefill.
     */
    private void readArguments() {
        Intent request = getIntent();
        String title = request.getStringExtra("title");
        type = request.getStringExtra("type");
        if (type == null) {
            type = "";
        }
        if (!StringUtils.isNotEmpty(title) && !StringUtils.isNotEmpty(type)) finish();
        initTitle(title, R.drawable.left_arrow, 0);
        findViewById(R.id.back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);
        selected = (TwoInfo) request.getSerializableExtra("select");
        if (selected == null || !StringUtils.isNotEmpty(selected.getMain())) {
            selected = new TwoInfo();
            selected.setMain("不限");
            selected.setAttach("0");
        }
    }

    /**
     * Copies the preset constant list for the type; price, mile and year also reveal the custom
     * range inputs. Any other type leaves the list empty and the screen finishes.
     */
    private void loadItems() {
        items.clear();
        switch (type) {
            case "liter":
                items.addAll(Constant.bookOutItem);
                break;
            case "driveType":
                items.addAll(Constant.bookDriveItem);
                break;
            case "gear":
                items.addAll(Constant.bookSpeedItem);
                break;
            case "engine":
                items.addAll(Constant.bookEngineItem);
                break;
            case "ds":
                items.addAll(Constant.bookStandardItem);
                break;
            case "sellerType":
                items.addAll(Constant.bookSellerItem);
                break;
            case "makerType":
                items.addAll(Constant.bookMadeItem);
                break;
            case "booking_price":
                items.addAll(Constant.bookingPriceItem);
                break;
            case "price":
                items.addAll(Constant.bookPriceItem);
                setupCustomInput();
                break;
            case "mile":
                items.addAll(Constant.bookMileItem);
                setupCustomInput();
                break;
            case "year":
                items.addAll(Constant.bookYearItem);
                setupCustomInput();
                break;
        }
        if (items.size() == 0) finish();
        if (selected == null) selected = items.get(0);
    }

    /**
     * Rows show a check image and the highlight color when their main text equals the current
     * selection's.
     */
    private void setupList() {
        BaseListAdapter<TwoInfo> adapter =
                new BaseListAdapter<TwoInfo>(this, items, R.layout.item_book_car_simple_item) {
                    @Override
                    public void convert(ViewHolder holder, TwoInfo item) {
                        ImageView image = (ImageView) holder.getView(R.id.image);
                        TextView tvType = (TextView) holder.getView(R.id.tv_car_type);
                        if (selected.getMain().equals(item.getMain())) {
                            image.setVisibility(View.VISIBLE);
                            tvType.setTextColor(0xFFFF6600);
                        } else {
                            image.setVisibility(View.INVISIBLE);
                            tvType.setTextColor(0xFF333333);
                        }
                        tvType.setText(item.getMain());
                    }
                };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked row is highlighted at once and the old selection's row is dimmed, so
                // the change shows before finish closes the screen.
                view.findViewById(R.id.image).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_car_type))
                        .setTextColor(0xFFFF6600);
                // Looks up the visible child at the old selection's index; getChildAt returns null
                // when there is no such child, for example when the selection was a custom value
                // (index -1).
                View before = listView.getChildAt(items.indexOf(selected));
                if (before != null) {
                    before.findViewById(R.id.image).setVisibility(View.INVISIBLE);
                    ((TextView) before.findViewById(R.id.tv_car_type))
                            .setTextColor(0xFF333333);
                }
                Intent data = new Intent();
                data.putExtra("info", (Serializable) items.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * If the selection is not one of the presets, its attach text is split back into the two
     * fields, e.g. "3-8" fills 3 and 8, and "5" fills only the minimum.
     */
    private void setupCustomInput() {
        int positionSelected = items.indexOf(selected);
        if (positionSelected == -1) {
            String text = selected.getAttach();
            if (StringUtils.isNotEmpty(text) && !text.equals("0")) {
                if (text.contains("-")) {
                    ev1.setText(text.split("-")[0]);
                    ev2.setText(text.split("-")[1]);
                } else {
                    ev1.setText(text);
                }
            }
        }
        // Clickable is cleared after the listener is set, because setOnClickListener makes the
        // view clickable; confirm stays off until a watcher enables it.
        tvConfirm.setOnClickListener(this);
        tvConfirm.setClickable(false);
        // The IME action on the minimum field moves focus to the maximum field and consumes the
        // event.
        ev1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ev1.clearFocus();
                ev2.requestFocus();
                return true;
            }
        });
        // Maps the type to a small key for the second switch; other types keep -1 and only get the
        // empty unit.
        int key = -1;
        switch (type) {
            case "price":
                key = 0;
                break;
            case "mile":
                key = 1;
                break;
            case "year":
                key = 2;
                break;
        }
        switch (key) {
            case 0:
                name.setText("自定义价格");
                unit = "万元";
                break;
            case 1:
                name.setText("自定义里程");
                unit = "万公里";
                break;
            case 2:
                name.setText("自定义年限");
                unit = "年";
                // Years are whole numbers of up to two digits, so no decimal check is done for
                // them in the watcher.
                ev1.setInputType(InputType.TYPE_CLASS_NUMBER);
                ev1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                ev2.setInputType(InputType.TYPE_CLASS_NUMBER);
                ev2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                break;
        }
        tvUnit1.setText(unit);
        tvUnit2.setText(unit);
        ev1.addTextChangedListener(new InputTextWatcher(ev1));
        ev2.addTextChangedListener(new InputTextWatcher(ev2));
        custom.setVisibility(View.VISIBLE);
    }

    /**
     * Validates each keystroke in one of the two range fields and refreshes the error state and
     * the confirm button; the field it watches tells the two apart.
     */
    private class InputTextWatcher implements TextWatcher {
        private EditText editText;

        InputTextWatcher(EditText mEditText) {
            editText = mEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A lone "0" clears the error and returns without building the range.
            if (!TextUtils.isEmpty(editable.toString())) {
                switch (type) {
                    case "price":
                        if ("0".equals(editable.toString()) && (editText.getId() == R.id.ev_1
                                || editText.getId() == R.id.ev_2)) {
                            setErrorState(false);
                            return;
                        }
                        // A leading dot is replaced by "0."; setText re-runs this watcher on the
                        // new text, which the pattern accepts.
                        if (editable.charAt(0) == '.') {
                            editText.setText("0.");
                            return;
                        }
                        // up to four integer digits and two decimals
                        Pattern pt = Pattern.compile("^(?:0\\.\\d{0,2}|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$");
                        Matcher mc = pt.matcher(editable.toString());
                        if (!mc.matches()) {
                            editText.setText(editable.delete(editable.length() - 1, editable.length()));
                            editText.setSelection(editable.length());
                            return;
                        } else {
                            editText.setSelection(editable.length());
                        }
                        break;
                    case "mile":
                        if ("0".equals(editable.toString()) && (editText.getId() == R.id.ev_1
                                || editText.getId() == R.id.ev_2)) {
                            setErrorState(false);
                            return;
                        }
                        if (editable.charAt(0) == '.') {
                            editText.setText("0.");
                            return;
                        }
                        // up to two integer digits and two decimals
                        pt = Pattern.compile("^(?:0\\.\\d{0,2}|[1-9]\\d?(?:\\.\\d{0,2})?)$");
                        mc = pt.matcher(editable.toString());
                        if (!mc.matches()) {
                            editText.setText(editable.delete(editable.length() - 1, editable.length()));
                            editText.setSelection(editable.length());
                            return;
                        } else {
                            editText.setSelection(editable.length());
                        }
                        break;
                    case "year":
                        break;
                    // Types without custom input are ignored.
                    default:
                        return;
                }
                buildRange();
            } else {
                // Clearing a field removes any error and enables confirm; it is disabled again
                // only when both fields are empty.
                setErrorState(false);
                if (TextUtils.isEmpty(ev1.getText().toString())
                        && TextUtils.isEmpty(ev2.getText().toString())) {
                    tvConfirm.setTextColor(0xFF999999);
                    tvConfirm.setClickable(false);
                }
            }
        }
    }

    /**
     * Normalizes the maximum field; empty text or a lone dot means no upper bound, "不限". Example:
     * "12.50" becomes 12.5 as a double, and stripTrailingZeros plus toPlainString yields "12.5";
     * "10" yields "10".
     */
    private String formatValue(TextView txt) {
        if (txt.getText() == null || txt.getText().length() == 0) return "不限";
        String price = txt.getText().toString();
        if (price.equals(".")) price = "不限";
        else {
            price = BigDecimal.valueOf(Double.parseDouble(price))
                    .stripTrailingZeros().toPlainString();
            if (price.endsWith(".0")) price = price.substring(0, price.length() - 2);
        }
        return price;
    }

    /**
     * Same normalization for the minimum field, but an empty field or a lone dot becomes "0".
     */
    private String formatValueOrZero(TextView txt) {
        if (txt.getText() == null || txt.getText().length() == 0) return "0";
        String price = txt.getText().toString();
        if (price.equals(".")) price = "0";
        else {
            price = BigDecimal.valueOf(Double.parseDouble(price))
                    .stripTrailingZeros().toPlainString();
            if (price.endsWith(".0")) price = price.substring(0, price.length() - 2);
        }
        return price;
    }

    /**
     * Joins the normalized bounds as "min-max", e.g. ev1 "5" and ev2 "20" give "5-20", or "5-不限"
     * when the maximum is empty. A maximum below the minimum shows the error and returns null.
     */
    private String buildRange() {
        String minPrice = formatValueOrZero(ev1);
        String maxPrice = formatValue(ev2);
        float minPriceNumber = StringUtils.toFloat(minPrice);
        float maxPriceNumber = StringUtils.toFloat(maxPrice);
        if (maxPriceNumber < minPriceNumber) {
            setErrorState(true);
            return null;
        }
        setErrorState(false);
        return minPrice + "-" + maxPrice;
    }

    /**
     * Type word inserted into the ordering error message; empty for other types.
     */
    private String getTypeLabel() {
        String typeLabel = "";
        switch (type) {
            case "price":
                typeLabel = "价格";
                break;
            case "mile":
                typeLabel = "里程";
                break;
            case "year":
                typeLabel = "年限";
                break;
        }
        return typeLabel;
    }

    /**
     * The error state marks both input frames, shows the message and disables confirm; the normal
     * state restores the frames and enables confirm.
     */
    private void setErrorState(boolean isError) {
        if (isError) {
            tvError.setVisibility(View.VISIBLE);
            name.getText().toString();
            tvError.setText("请从低到高输入" + getTypeLabel() + "~");
            errorBack1.setBackgroundResource(R.drawable.et_error_shape);
            errorBack2.setBackgroundResource(R.drawable.et_error_shape);
            tvConfirm.setTextColor(0xFF999999);
            tvConfirm.setClickable(false);
        } else {
            tvError.setVisibility(View.INVISIBLE);
            errorBack1.setBackgroundResource(R.drawable.mine_shape);
            errorBack2.setBackgroundResource(R.drawable.mine_shape);
            tvConfirm.setTextColor(0xFFFF6600);
            tvConfirm.setClickable(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Confirm rebuilds and checks the range. With an open maximum, "5-不限" becomes attach
            // "5" and a label such as "5万元以上"; otherwise "5-20" gives label "5-20万元" and the same
            // attach. A null range leaves the screen open.
            case R.id.tv_confirm:
                Intent d = new Intent();
                String range = buildRange();
                if (StringUtils.isNotEmpty(range)) {
                    TwoInfo info = new TwoInfo();
                    info.setMain(range + unit);
                    if (range.contains("不限")) {
                        range = range.split("-")[0];
                        info.setMain(range + unit + "以上");
                    }
                    info.setAttach(range);
                    d.putExtra("info", info);
                    setResult(RESULT_OK, d);
                    finish();
                }
                break;
        }
    }
}
