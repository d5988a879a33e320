/*
 * Collects a city and an 11-character phone number and submits a vehicle inspection request, while
 * also showing up to two articles and a fee table. Each network call runs on a background thread
 * and posts its result to one Handler, keyed by message code. Code 0 carries error text that is
 * shown as a toast. The city list is fetched at start, to decide whether a preselected city can be
 * shown, and again when the city field is tapped, to launch a picker whose choice comes back
 * through onActivityResult with request code 6000. The submit button's colour follows whether both
 * fields are filled.
 */
package com.caltevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevio.R;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.caltevio.adapter.ArticleAdapter;
import com.caltevio.adapter.InspectFeeAdapter;
import com.privetor.application.BaseApplication;
import com.privetor.component.HintFocusListener;
import com.privetor.component.TextChangeWatcher;
import com.privetor.component.LoadingDialog;
import com.caltevio.data.Article;
import com.privetor.data.CityInfo;
import com.privetor.data.Data;
import com.caltevio.data.InspectFeeInfo;
import com.privetor.data.RestResult;
import com.privetor.util.DialogBuilder;
import com.privetor.util.AppUtils;
import com.privetor.util.ThreadUtils;
import com.privetor.util.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.privetor.activity.NoFragmentActivity;
import com.privetor.activity.LimitedCityActivity;

public class InspectActivity extends NoFragmentActivity {
    /**
     * Codes posted to the handler below, alongside the literal codes 0, 28 and 30 and the
     * watcher's text-changed code; a switch needs all of its case values to differ.
     */
    private static final int MSG_SUBMIT_RESULT = 1;
    private static final int MSG_ARTICLES = 2;
    private static final int MSG_FEES = 3;

    /**
     * Replaced by every city-list load, both the start-up load and the picker load.
     */
    private List<CityInfo> cities;
    private TextView cityView;
    private EditText phoneInput;
    private TextView submitButton;

    private String carId;
    private ArrayList<Article> articles;
    private ListView articleList;

    /**
     * Looked up from the launching screen's "last_class_name" extra, and shown only if the loaded
     * city list contains it.
     */
    private String preselectedCity;

    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    // error message to show
                    case 0:
                        String errMsg = (String) msg.obj;
                        showToast(errMsg);
                        break;
                    case MSG_ARTICLES:
                        // Keeps only the first two articles: with 5 loaded, indices 4, 3 and 2 are
                        // removed, leaving 0 and 1. Removing from the end keeps the remaining
                        // indices stable. A null or empty list is stored but no adapter is set.
                        articles = (ArrayList<Article>) msg.obj;

                        if (articles != null && articles.size() > 0) {
                            if (articles.size() > 2) {
                                for (int i = articles.size() - 1; i >= 2; i--) {
                                    articles.remove(i);
                                }
                            }
                            showArticles();
                        }

                        break;
                    case MSG_FEES:
                        // The fee list comes from the static cache filled by loadInspectFees, not
                        // from the message.
                        ListView view = (ListView) findViewById(R.id.lv_fee);
                        view.setAdapter(new InspectFeeAdapter(InspectActivity.this, inspectFees));
                        break;

                    // city list loaded on start
                    case 28:
                        cities = (List<CityInfo>) msg.obj;
                        // Exact string equality against each city name; a null list or empty
                        // preselected city leaves this false.
                        boolean existsInspectCarCity = false;
                        if (cities != null && AppUtils.isNotEmpty(preselectedCity)) {
                            for (CityInfo city : cities) {
                                if (city.getCityName().equals(preselectedCity)) {
                                    existsInspectCarCity = true;
                                    break;
                                }
                            }
                        }
                        // An unknown preselected city is cleared, so it never counts toward
                        // enabling the submit button.
                        if (existsInspectCarCity) {
                            cityView.setText(preselectedCity);
                        } else {
                            cityView.setText("");
                        }

                        updateSubmitButton();
                        break;
                    // city list loaded for the city picker
                    case 30:
                        cities = (List<CityInfo>) msg.obj;
                        Intent intent = new Intent();
                        intent.setClass(InspectActivity.this, LimitedCityActivity.class);
                        intent.putExtra("limitedCities", (Serializable) cities);
                        // Request code 6000 is the one matched in onActivityResult.
                        startActivityForResult(intent, 6000);
                        break;

                    // phone input changed
                    case TextChangeWatcher.MSG_TEXT_CHANGED:
                        updateSubmitButton();
                        break;
                    case MSG_SUBMIT_RESULT:
                        // The flag defaults to "true", so the first successful submit shows the
                        // full dialog and then saves "false"; later successes only show a toast.
                        if (Boolean.parseBoolean(dataLoader.load(InspectActivity.this, "show_inspect_notice", "true"))) {
                            new DialogBuilder(InspectActivity.this)
                                    .setMessage("您已成功提交检测申请，请等待客服致电。检测完毕后，在“我的-检测报告”中查看检测报告。")
                                    .setTitle("申请成功").hideCancel()
                                    .setSureText("我知道了").create().show();
                            dataLoader.save(InspectActivity.this, "show_inspect_notice", "false");
                        } else {
                            showToast("检车申请已提交");
                        }
                        break;
                }
                // Runs after every handled code, including text changes, so any loading dialog
                // closes once its result or error arrives.
                loadingDialog.dismissDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inspect_car);
        setTitleBar("车辆检测",R.drawable.left_arrow,R.drawable.question);
        // All four clicks are routed to onClick below.
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.help_button).setOnClickListener(this);
        findViewById(R.id.story_more).setOnClickListener(this);
        findViewById(R.id.city_list).setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);

        articleList = (ListView) findViewById(R.id.car_test);

        phoneInput = (EditText) findViewById(R.id.phone);
        phoneInput.addTextChangedListener(new TextChangeWatcher(handler));
        phoneInput.setOnFocusChangeListener(new HintFocusListener());
        cityView = (TextView) findViewById(R.id.city_list);

        Intent intent = getIntent();
        // The saved city depends on which screen launched this one.
        preselectedCity = dataLoader.getInspectCarCity(getIntent().getStringExtra("last_class_name"));

        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        carId = intent.getStringExtra("car_id");

        DisplayMetrics displayMetrics = UiUtils.getDisplayMetrics(this);
        // Screen width minus 304 dp in pixels; e.g., 1080 px at density 3 gives 1080 − 912 = 168,
        // so each step view gets 84 px of padding on each side. On narrower screens the padding is
        // left unchanged.
        float offset = displayMetrics.widthPixels - 152 * 2 * displayMetrics.density;

        if (offset > 0) {
            // Adding 0.5 before the int cast rounds to the nearest pixel.
            int steps = (int) (offset / 2 + 0.5);
            findViewById(R.id.rl_step1).setPadding(steps, 0, steps, 0);
            findViewById(R.id.rl_step2).setPadding(steps, 0, steps, 0);
            findViewById(R.id.rl_step3).setPadding(steps, 0, steps, 0);
            findViewById(R.id.rl_step4).setPadding(steps, 0, steps, 0);
        }

        BaseApplication session = getCar300App();
        // The phone field is prefilled only when the session reports a device id.
        if (session.hasDeviceId()) {
            phoneInput.setText(session.getPhone());
        }

        // The three loads run in parallel. Only the city load shows the dialog, but any handler
        // message dismisses it, so an early article or fee result can close it before the cities
        // arrive.
        loadCityList();
        loadArticles();
        loadInspectFees();
    }

    private void showArticles() {
        // The click listener reads the articles field by position, which matches the list given to
        // this adapter.
        final ArticleAdapter adapter = new ArticleAdapter(this, articles);

        articleList.setAdapter(adapter);
        articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String url = articles.get(position).getUrl();
                if (AppUtils.isNotEmpty(url)) {
                    Intent intent = new Intent(InspectActivity.this, SimpleWebViewActivity.class);
                    intent.putExtra("title", articles.get(position).getTitle());
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Static, so it persists across instances of this activity: once loaded, later openings skip
     * the request. A failed load leaves it null, so the next opening retries.
     */
    private static List<InspectFeeInfo> inspectFees;

    private void loadInspectFees() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (inspectFees == null) {
                    // Runs on the worker thread; the handler reads the result on the main thread
                    // after MSG_FEES.
                    RestResult restResult = dataLoader.getInspectFee();
                    if (!restResult.isSuccess()) {
                        handler.obtainMessage(0, "获取收费标准失败").sendToTarget();
                        return;
                    }

                    inspectFees = (List<InspectFeeInfo>) restResult.getData();
                }

                handler.sendEmptyMessage(MSG_FEES);
            }
        }).start();
    }

    private void loadArticles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A failure sends the server's message as a code-0 toast, the same as the other
                // loaders.
                RestResult restResult = dataLoader.getArticle(1, 2);
                if (restResult.isSuccess()) {
                    handler.obtainMessage(MSG_ARTICLES, restResult.getData()).sendToTarget();
                } else {
                    handler.obtainMessage(0, restResult.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    private void loadCityList() {
        // Shown before the thread starts; it is closed by whichever handler message arrives first.
        loadingDialog.showDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult restResult = dataLoader.getTestCity();
                if (restResult.isSuccess()) {
                    // Code 28 makes the handler check the preselected city against this list.
                    handler.obtainMessage(28, restResult.getData()).sendToTarget();
                } else {
                    handler.obtainMessage(0, restResult.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    public void updateSubmitButton() {
        // The button looks enabled only when a city is set and the phone text has at least 11
        // characters; e.g., 10 digits keeps the text4 colour. Only the colour changes, and
        // submitInspectRequest repeats the checks.
        if (!AppUtils.isNotEmpty(cityView.getText().toString()) || phoneInput.getText().toString().length() < 11) {
            submitButton.setBackgroundColor(getResources().getColor(R.color.text4));
        } else {
            submitButton.setBackgroundColor(getResources().getColor(R.color.orange));
        }
    }

    @Override
    public void onClick(View v) {
        // Shared by the branches; back, submit and city clicks never use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.help_button:
                intent.setClass(this, SimpleWebViewActivity.class);
                intent.putExtra("url", "detect_introduce.html");
                startActivity(intent);
                break;
            case R.id.submit:
                // The keyboard is hidden before validation, so a shake or toast is not covered.
                View focus = getCurrentFocus();
                if (focus != null) {
                    UiUtils.hideKeyboard(focus);
                }
                submitInspectRequest();
                break;
            case R.id.story_more:
                intent.setClass(this, ListActivity.class);
                intent.putExtra("type", "inspect");
                startActivity(intent);
                break;
            case R.id.city_list:
                loadingDialog.setMessage("加载城市中");
                loadingDialog.showDialog();
                // LimitedCityLoader posts code 30, which opens the picker with the fresh list.
                ThreadUtils.execute(new LimitedCityLoader());
                break;
        }

    }

    private void submitInspectRequest() {
        // Same rules as updateSubmitButton: the city must be non-empty and the phone at least 11
        // characters; longer input passes.
        if (cityView.getText() == null || cityView.getText().length() == 0) {
            showToast("请选择城市");
            UiUtils.shakeView(cityView);
            return;
        }

        if (phoneInput.getText() == null || phoneInput.getText().length() < 11) {
            showToast("请输入11位手机号");
            UiUtils.shakeView(phoneInput);
            return;
        }

        loadingDialog.setMessage("提交中");
        loadingDialog.showDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String city = cityView.getText().toString();
                HashMap<String, String> params = new HashMap<String, String>();
                // The displayed city name is converted to an id and sent as a string through ""
                // concatenation.
                params.put("city", "" + Data.getCityID(city));
                params.put("contact_tel", phoneInput.getText().toString());

                // The source value tells the server whether the request came from a specific car
                // or from the plain inspection screen.
                if (carId != null) {
                    params.put("car_id", carId);
                    params.put("source", "android_car_detail");
                } else {
                    params.put("source", "android_inspect");
                }

                RestResult restResult = dataLoader.addInspectCarInfo(params);
                if (restResult.isSuccess()) {
                    handler.obtainMessage(MSG_SUBMIT_RESULT).sendToTarget();
                } else {
                    handler.obtainMessage(0, restResult.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled picker leaves the current city as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // city picker result
                case 6000:
                    String cityName = data.getStringExtra("cityName");
                    // A result without a city name changes nothing.
                    if (cityName != null) {
                        cityView.setText(cityName);
                        updateSubmitButton();
                    }
                    break;
            }
        }
    }

    /**
     * Runs the same city fetch as loadCityList but posts code 30 instead of 28, so the handler
     * opens the picker rather than setting the city text.
     */
    class LimitedCityLoader implements Runnable {
        public void run() {
            RestResult restResult = dataLoader.getTestCity();
            if (restResult.isSuccess()) {
                handler.obtainMessage(30, restResult.getData()).sendToTarget();
            } else {
                handler.obtainMessage(0, restResult.getMessage()).sendToTarget();
            }
        }
    }
}
