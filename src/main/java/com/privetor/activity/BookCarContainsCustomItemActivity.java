/*
 * Lets the user pick one filter value for a car-booking search, either by tapping a preset row or,
 * for price, mileage and year, by typing a custom low/high range. onCreate binds the views.
 * readIntent then takes the title, the type key and the current selection from the launching
 * Intent. loadItems copies the preset list for that type and may show the custom input, and
 * setupList renders the list with the current selection highlighted. Both ways of choosing put a
 * TwoInfo in the result Intent under "info" with RESULT_OK and finish. The watchers, buildRange
 * and showError share the two edit boxes and keep the confirm button's colour and clickability in
 * step with whether the range is valid.
 */
package com.privetor.activity;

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

import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.ViewHolder;
import com.privetor.data.Constant;
import com.privetor.data.TwoInfo;
import com.privetor.util.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookCarContainsCustomItemActivity extends NoFragmentActivity {

    @BindView(com.caltevio.activity.R.id.name)
    TextView name;
    @BindView(com.caltevio.activity.R.id.tv_confirm)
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
    private ListView listView;
    /**
     * Filter key from the "type" extra, never null after readIntent; it chooses both the preset
     * list and the validation rules in the watcher.
     */
    private String type = "";
    /**
     * Preset rows for the current type, shared with the list adapter, so loadItems must fill it
     * before setupList runs.
     */
    private final List<TwoInfo> items = new ArrayList<>();
    /**
     * Current selection; readIntent always leaves it non-null with a non-empty main text, which
     * setupList relies on when it calls getMain.
     */
    private TwoInfo selectedInfo;
    /**
     * Unit suffix shown beside both boxes and appended to the confirmed text; stays empty for
     * types without custom input.
     */
    private String unit = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.caltevio.activity.R.id.icon1:
                finish();
                break;
            // Confirm builds its text from the typed range; buildRange returns null and shows the
            // error when max is below min, and the click stops there unless AppUtils.isNotEmpty
            // accepts the value.
            case com.caltevio.activity.R.id.tv_confirm:
                Intent intent = new Intent();
                String range = buildRange();
                if (!AppUtils.isNotEmpty(range)) {
                    return;
                }
                TwoInfo info = new TwoInfo();
                // Main is the display text, e.g. range "3-10" with unit "万元" gives "3-10万元".
                info.setMain(range + unit);
                // An open upper bound, e.g. min "5" with an empty max, gives "5-不限", so range
                // becomes "5" and main becomes "5万元以上"; attach then holds only the lower bound.
                if (range.contains("不限")) {
                    range = range.split("-")[0];
                    info.setMain(range + unit + "以上");
                }
                info.setAttach(range);
                intent.putExtra("info", info);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_car_custom_item);
        ButterKnife.bind(this);
        // Order matters: readIntent sets type and selectedInfo, which loadItems reads, and
        // loadItems fills items before setupList hands them to the adapter; bind must come first
        // because setupCustomInput writes to bound views.
        readIntent();
        loadItems();
        setupList();
    }

    private void setupList() {
        listView.setAdapter(new AbstractListAdapter<TwoInfo>(this, items, R.layout.item_book_car_simple_item) {
            @Override
            public void convert(ViewHolder helper, TwoInfo item) {
                ImageView image = (ImageView) helper.getView(R.id.image);
                TextView title = (TextView) helper.getView(com.caltevio.activity.R.id.tv_car_type);
                // A row is highlighted only when its main text equals the selection's, e.g. the
                // default "不限" matches a preset row with that exact text.
                if (selectedInfo.getMain().equals(item.getMain())) {
                    image.setVisibility(View.VISIBLE);
                    title.setTextColor(0xFFff6600);
                } else {
                    image.setVisibility(View.INVISIBLE);
                    title.setTextColor(0xFF333333);
                }
                title.setText(item.getMain());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the highlight to the tapped row before finishing; the old row is found by
                // the selection's index in items, and a null child just skips un-highlighting.
                ImageView imageAfter = (ImageView) view.findViewById(R.id.image);
                imageAfter.setVisibility(View.VISIBLE);
                TextView title = (TextView) view.findViewById(com.caltevio.activity.R.id.tv_car_type);
                title.setTextColor(0xFFff6600);
                View v = listView.getChildAt(items.indexOf(selectedInfo));
                if (v != null) {
                    ImageView image = (ImageView) v.findViewById(R.id.image);
                    image.setVisibility(View.INVISIBLE);
                    TextView title_before = (TextView) v.findViewById(com.caltevio.activity.R.id.tv_car_type);
                    title_before.setTextColor(0xFF333333);
                }
                // Returns the preset TwoInfo itself, unlike the confirm path, which builds a new
                // one.
                Intent intent = new Intent();
                intent.putExtra("info", items.get(position));
                setResult(RESULT_OK, intent);
                BookCarContainsCustomItemActivity.this.finish();
            }
        });
    }

    private void loadItems() {
        items.clear();
        // Only year, mile and price also open the custom range input; a type not listed here
        // leaves items empty.
        switch (type) {
            case "makerType":
                items.addAll(Constant.bookMadeItem);
                break;
            case "liter":
                items.addAll(Constant.bookOutItem);
                break;
            case "year":
                items.addAll(Constant.bookYearItem);
                setupCustomInput();
                break;
            case "mile":
                items.addAll(Constant.bookMileItem);
                setupCustomInput();
                break;
            case "gear":
                items.addAll(Constant.bookSpeedItem);
                break;
            case "price":
                items.addAll(Constant.bookPriceItem);
                setupCustomInput();
                break;
            case "ds":
                items.addAll(Constant.bookStandardItem);
                break;
            case "sellerType":
                items.addAll(Constant.bookSellerItem);
                break;
            case "engine":
                items.addAll(Constant.bookEngineItem);
                break;
            case "driveType":
                items.addAll(Constant.bookDriveItem);
                break;
            case "booking_price":
                items.addAll(Constant.bookingPriceItem);
                break;
        }
        // finish does not return from this method; selectedInfo is already non-null after
        // readIntent, so the get(0) fallback is not reached on this path.
        if (items.size() == 0)
            finish();
        if (selectedInfo == null)
            selectedInfo = items.get(0);
    }

    private void readIntent() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        if (type == null) {
            type = "";
        }
        // The screen closes only when both title and type are missing; either one alone is enough
        // to continue.
        if (!AppUtils.isNotEmpty(title)
                && !AppUtils.isNotEmpty(type)) {
            finish();
        }
        initTitleBar(title, R.drawable.left_arrow, 0);
        // icon1 goes to onClick, which finishes without calling setResult.
        findViewById(com.caltevio.activity.R.id.icon1).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);
        selectedInfo = (TwoInfo) intent.getSerializableExtra("select");
        // Without a usable previous choice, the default is main "不限" with attach "0".
        if (selectedInfo == null || !AppUtils.isNotEmpty(selectedInfo.getMain())) {
            selectedInfo = new TwoInfo();
            selectedInfo.setMain("不限");
            selectedInfo.setAttach("0");
        }
    }


    private void setupCustomInput() {
        // Only a selection that is not one of the presets is treated as an earlier custom range
        // and refilled into the boxes.
        int index = items.indexOf(selectedInfo);
        if (index == -1) {
            String selected = selectedInfo.getAttach();
            // attach holds the bare range, e.g. "3-10" puts 3 in ev1 and 10 in ev2, while "5"
            // (open upper bound from onClick) fills ev1 only; "0" is the default's attach and is
            // skipped.
            if (AppUtils.isNotEmpty(selected)
                    && !selected.equals("0")) {
                if (selected.contains("-")) {
                    ev1.setText(selected.split("-")[0]);
                    ev2.setText(selected.split("-")[1]);
                } else {
                    ev1.setText(selected);
                }
            }
        }
        //设置点击事件
        tvConfirm.setOnClickListener(this);
        //输入为空时确认按钮不可点击
        tvConfirm.setClickable(false);
        ev1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            //第一个输入框完成后跳到第二个输入框
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ev1.clearFocus();
                ev2.requestFocus();
                return true;
            }
        });

        switch (type) {
            case "price":
                name.setText("自定义价格");
                unit = "万元";
                break;
            case "mile":
                name.setText("自定义里程");
                unit = "万公里";
                break;
            case "year":
                name.setText("自定义年限");
                // Year takes digits only, at most two per box (up to 99), and the watcher applies
                // no pattern for year.
                ev1.setInputType(InputType.TYPE_CLASS_NUMBER);
                ev1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                ev2.setInputType(InputType.TYPE_CLASS_NUMBER);
                ev2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                unit = "年";
                break;
        }
        tvUnit1.setText(unit);
        tvUnit2.setText(unit);
        //初始化输入框添加文本监听
        ev1.addTextChangedListener(new AmountTextWatcher(ev1));
        // Both watchers are attached after the prefill above, so prefilled text runs no validation
        // and confirm stays unclickable until the user edits.
        ev2.addTextChangedListener(new AmountTextWatcher(ev2));
        custom.setVisibility(View.VISIBLE);
    }


    //编辑框处理器
    private class AmountTextWatcher implements TextWatcher {
        /**
         * The box this watcher serves, so the shared logic rewrites the right field.
         */
        private EditText editText;

        AmountTextWatcher(EditText editText) {
            this.editText = editText;
        }

        //文本变化
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing a box hides the error, and confirm is disabled again only when both boxes
            // are empty, since one bound alone still forms a range.
            if (TextUtils.isEmpty(s.toString())) {
                showError(false);
                if (TextUtils.isEmpty(ev1.getText().toString()) &&
                        TextUtils.isEmpty(ev2.getText().toString())) {
                    tvConfirm.setTextColor(0xFF999999);
                    tvConfirm.setClickable(false);
                }
                return;
            }
            switch (type)//判断输入金额是否合法
            {
                case "price":
                    // A lone "0" is left in place and skips the range check.
                    if ("0".equals(s.toString()) && (editText.getId() == R.id.ev_1 || editText.getId() == R.id.ev_2)) {
                        showError(false);
                        return;
                    }
                    // A leading dot becomes "0."; setText runs this watcher again with the new
                    // text, which then passes the pattern.
                    if (s.charAt(0) == '.') {
                        editText.setText("0.");
                        return;
                    }
                    // Allows 0 to 0.99, or an integer part of 1 to 4 digits without a leading
                    // zero, each with up to two decimals; e.g. "1234.56" passes, while "12345" and
                    // "1.234" fail.
                    String regEx = "^(?:0\\.\\d{0,2}|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$";
                    Pattern pattern = Pattern.compile(regEx);
                    Matcher matcher = pattern.matcher(s.toString());
                    if (!matcher.matches()) {
                        // An invalid keystroke is undone by dropping the last character, e.g.
                        // "1.234" becomes "1.23"; setText runs this watcher again on the shortened
                        // text.
                        editText.setText(s.delete(s.length() - 1, s.length()));
                        editText.setSelection(s.length());
                        return;
                    }
                    editText.setSelection(s.length());
                    break;
                case "year":
                    break;
                case "mile":
                    if ("0".equals(s.toString()) && (editText.getId() == R.id.ev_1 || editText.getId() == R.id.ev_2)) {
                        showError(false);
                        return;
                    }
                    if (s.charAt(0) == '.') {
                        editText.setText("0.");
                        return;
                    }
                    // Same rules as price, but the integer part has at most two digits, e.g.
                    // "99.5" passes and "100" is cut back to "10".
                    String mileageRegEx = "^(?:0\\.\\d{0,2}|[1-9]\\d?(?:\\.\\d{0,2})?)$";
                    Pattern mileagePattern = Pattern.compile(mileageRegEx);
                    Matcher mileageMatcher = mileagePattern.matcher(s.toString());
                    if (!mileageMatcher.matches()) {
                        editText.setText(s.delete(s.length() - 1, s.length()));
                        editText.setSelection(s.length());
                        return;
                    }
                    editText.setSelection(s.length());
                    break;
                // Types without custom input do no range check.
                default:
                    return;
            }
            buildRange();   //字段不为空时才检验范围
        }

    }

    //获取范围
    private String buildRange() {
        // An empty min counts as "0" and an empty max as "不限", so "3" and an empty box give
        // "3-不限"; numbers are normalised, e.g. "5.50" becomes "5.5".
        String minText = formatMin(ev1);
        String maxText = formatMax(ev2);
        float minValue = AppUtils.parseFloatLimit(minText);
        // Max below min, e.g. 10 then 3, shows the error and returns null; equal bounds pass.
        if (AppUtils.parseFloatLimit(maxText) < minValue) {
            showError(true);
            return null;
        }
        showError(false);
        return minText + "-" + maxText;
    }

    //最小值格式化
    private String formatMin(TextView textView) {
        String view;
        if (textView.getText() != null && textView.getText().length() != 0) {
            view = textView.getText().toString();
            if (view.equals(".")) {
                return "0";
            } else {
                // stripTrailingZeros with toPlainString turns "3.00" into "3" and "2.50" into
                // "2.5" without exponent notation, and "0." parses to 0 and gives "0".
                view = BigDecimal.valueOf(Double.parseDouble(view)).stripTrailingZeros().toPlainString();
                if (view.endsWith(".0")) {
                    view = view.substring(0, view.length() - 2);
                }
            }
        } else {
            view = "0";
        }
        return view;
    }

    //最大值格式化
    private String formatMax(TextView textView) {
        String view;
        if (textView.getText() != null && textView.getText().length() != 0) {
            view = textView.getText().toString();
            // A lone "." means no upper bound, the same as an empty box.
            if (view.equals(".")) {
                return "不限";
            } else {
                view = BigDecimal.valueOf(Double.parseDouble(view)).stripTrailingZeros().toPlainString();
                if (view.endsWith(".0")) {
                    view = view.substring(0, view.length() - 2);
                }
            }
        } else {
            view = "不限";
        }
        return view;
    }


    private void showError(boolean b) {
        if (b) {
            tvError.setVisibility(View.VISIBLE);
            String title = name.getText().toString();
            // The message names the field through getUnitLabel, which is empty for types without
            // custom input.
            tvError.setText("请从低到高输入" + getUnitLabel() + "~");
            //编辑框设置背景
            errorBack1.setBackgroundResource(R.drawable.et_error_shape);
            errorBack2.setBackgroundResource(R.drawable.et_error_shape);
            // The error state disables confirm, while the else branch re-enables it in orange, so
            // a caller that needs it disabled must do so after this call, as the watcher does for
            // two empty boxes.
            tvConfirm.setTextColor(0xFF999999);
            tvConfirm.setClickable(false);
        } else {
            tvError.setVisibility(View.INVISIBLE);
            errorBack1.setBackgroundResource(R.drawable.mine_shape);
            errorBack2.setBackgroundResource(R.drawable.mine_shape);
            tvConfirm.setTextColor(0xFFff6600);
            tvConfirm.setClickable(true);
        }
    }

    //获取单位标签
    private String getUnitLabel() {
        String unit;
        switch (type) {
            case "mile":
                unit = "里程";
                break;
            case "year":
                unit = "年限";
                break;
            case "price":
                unit = "价格";
                break;
            default:
                unit = "";
                break;
        }
        return unit;
    }

}
