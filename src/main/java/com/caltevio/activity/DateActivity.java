/*
 * Lets the user pick a year and then, unless the caller passed from=sellCar, a month, and returns
 * the choice as a date extra with RESULT_OK. The year list runs from minRegYear (default 2000) to
 * maxRegYear (default the current year): newest first for sellCar and oldest first otherwise.
 * Picking a year either finishes at once with just the year or opens a month popup. The popup is
 * cut off at the current month when the current year was chosen, and picking a month finishes with
 * the year and a zero-padded month.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.caltevio.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateActivity extends BaseActivity {

    /**
     * Current date formatted as yyyy-M, that is a year, a dash and the month without a leading
     * zero; it is split on the dash wherever the year or month is needed.
     */
    String currentYearMonth;
    private PopupWindow popup;
    ArrayList<String> months = new ArrayList<String>() {{
        add("1月");
        add("2月");
        add("3月");
        add("4月");
        add("5月");
        add("6月");
        add("7月");
        add("8月");
        add("9月");
        add("10月");
        add("11月");
        add("12月");
    }};
    private ArrayList<String> years = new ArrayList<>();
    private String selectedYear;
    /**
     * Empty by default so the equals checks against sellCar never see null.
     */
    private String fromPage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date);

        setupTitleText("选择时间", R.drawable.left_arrow, 0);
        findViewById(R.id.button_left).setOnClickListener(this);
        Intent intent = getIntent();
        if (StringUtils.isNotEmpty(intent.getStringExtra("title"))) {
            changeTitle(intent.getStringExtra("title"));
        }

        if (StringUtils.isNotEmpty(intent.getStringExtra("from"))) {
            fromPage = intent.getStringExtra("from");
        }

        currentYearMonth = new SimpleDateFormat("yyyy-M").format(new Date());
        int currentYear = Integer.parseInt(currentYearMonth.split("\\-")[0]);
        int minYear = intent.getIntExtra("minRegYear", 2000);

        if (fromPage.equals("sellCar")) {
            // For sellCar the list counts down from maxRegYear; if minRegYear exceeds maxRegYear,
            // either loop adds nothing and the list stays empty.
            for (int i = intent.getIntExtra("maxRegYear", currentYear); i >= minYear; i--) {
                years.add(i + "年");
            }
        } else {
            for (int i = minYear; i <= intent.getIntExtra("maxRegYear", currentYear); i++) {
                years.add(i + "年");
            }
        }

        ListView listView = (ListView) findViewById(R.id.cityList);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.date_item, years);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String selected = years.get(position);
                // Strips the 年 suffix, so the entry 2000年 gives 2000.
                selectedYear = selected.substring(0, selected.indexOf("年"));
                if (fromPage.equals("sellCar")) {
                    Intent intent = new Intent();
                    intent.putExtra("date", selectedYear);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showMonthPicker();
                }
            }
        });
    }

    protected void showMonthPicker() {
        View view = getLayoutInflater().inflate(R.layout.city_list, null, false);
        ListView listView = (ListView) view.findViewById(R.id.cityList);
        List<String> subMonths = months;
        // Later months are dropped only when the chosen year's text equals the current year; for
        // example, a current month of 3 keeps 1月 to 3月.
        if (selectedYear.equals(currentYearMonth.split("\\-")[0])) {
            int currentMonth = Integer.parseInt(currentYearMonth.split("\\-")[1]);//当前月份
            subMonths = months.subList(0, currentMonth);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.city_item,
                subMonths);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The list always starts at 1月, so the zero-based position plus one is the month
                // number; position 2 becomes 3 and is padded to 03.
                position++;
                String month = position < 10 ? ("0" + position) : ("" + position);
                intent.putExtra("date", selectedYear + "-" + month);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        popup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                .LayoutParams.MATCH_PARENT, true);
        popup.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that taps outside the
        // popup dismiss it; the popup is focusable, fills the height and sits at the right edge.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation(getWindow().getDecorView(), Gravity.RIGHT, 0, 0); //设置layout在PopupWindow中显示的位置
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_left:
                finish();
                break;

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the month popup so it does not stay attached to a window that is no longer
        // visible.
        if (popup != null) {
            popup.dismiss();
        }
    }
}
