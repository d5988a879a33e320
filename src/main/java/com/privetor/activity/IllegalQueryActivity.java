/*
 * Runs the traffic-violation query screen. onCreate hides both number rows and loads the
 * province-to-cities map on a worker thread. The map feeds the city picker, and the picked city's
 * entry decides the plate prefix, which number rows show, and what sendRequest checks and posts. A
 * successful query opens IllegalHistoryActivity with the full plate and the result list. Worker
 * results reach views only through runOnUiThread and are dropped once the screen is finishing.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltevio.activity.GetIllegalQueryCityActivity;
import com.caltevio.data.IllegalQueryInfo;
import com.privetor.data.RestResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Traffic-violation query: the city is picked from the cities the query serves (each city's
 * traffic office says whether it asks for the engine and the frame number), then the plate and
 * those numbers are posted and the violations found are shown in IllegalHistoryActivity.
 */
public class IllegalQueryActivity extends NoFragmentActivity {
    private static final int REQUEST_CITY = 1;

    @BindView(com.caltevio.activity.R.id.tv_city)
    TextView tvCity;
    @BindView(com.caltevio.activity.R.id.ll_city)
    LinearLayout llCity;
    @BindView(R.id.et_license_num)
    EditText etLicenseNum;
    @BindView(R.id.et_engine_num)
    EditText etEngineNum;
    @BindView(R.id.ll_engine_num)
    LinearLayout llEngineNum;
    @BindView(R.id.et_vin_num)
    EditText etVinNum;
    @BindView(R.id.ll_vin_num)
    LinearLayout llVinNum;
    @BindView(R.id.btn_submmit)
    Button btnSubmmit;
    @BindView(R.id.tv_isprefix)
    TextView tvIsprefix;

    /**
     * Set only by a successful load and null until then; selectCity and showCity both check for
     * null.
     */
    private HashMap<String, List<IllegalQueryInfo>> provinceToCities;
    /**
     * The entry for the chosen city. It is null until a pick succeeds, and sendRequest refuses to
     * post without it.
     */
    private IllegalQueryInfo queryCity;
    /**
     * A pick that arrived while the map was still null. loadCities applies it after a successful
     * load and clears pendingProv.
     */
    private String pendingProv;
    private String pendingCityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_query);
        setTitleBar("违章查询", R.drawable.left_arrow, 0);
        ButterKnife.bind(this);
        // The number fields show once the chosen city asks for them.
        llEngineNum.setVisibility(View.GONE);
        llVinNum.setVisibility(View.GONE);
        loadCities();
    }

    private void loadCities() {
        new Thread(() -> {
            final RestResult result = dataLoader.getIllegalQueryInfo();
            runOnUiThread(() -> {
                // The worker thread can outlive the screen, so a late result is dropped instead of
                // touching views.
                if (isFinishing()) {
                    return;
                }
                if (result.isSuccess()) {
                    provinceToCities = (HashMap<String, List<IllegalQueryInfo>>) result.getData();
                    // pendingProv is cleared before showCity runs, so the parked pick is applied
                    // only once even if another load finishes later.
                    if (pendingProv != null) {
                        String prov = pendingProv;
                        pendingProv = null;
                        showCity(prov, pendingCityName);
                    }
                } else {
                    // After a failure the map stays null, so the next tap on the city row retries
                    // the load.
                    showToastMessage(result.getMessage());
                }
            });
        }).start();
    }

    @OnClick(com.caltevio.activity.R.id.ll_city)
    void selectCity() {
        if (provinceToCities == null) {
            showToastMessage("正在获取城市列表，请稍候");
            loadCities();
            return;
        }
        Intent intent = new Intent(this, GetIllegalQueryCityActivity.class);
        // The whole HashMap goes in as a Serializable extra, so IllegalQueryInfo has to stay
        // Serializable.
        intent.putExtra("map", provinceToCities);
        startActivityForResult(intent, REQUEST_CITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CITY && resultCode == RESULT_OK && data != null) {
            showCity(data.getStringExtra("prov"), data.getStringExtra("cityName"));
        }
    }

    /** A municipality comes back with its own name as the city: its first entry is taken. */
    private void showCity(String prov, String cityName) {
        if (provinceToCities == null) {
            pendingProv = prov;
            pendingCityName = cityName;
            return;
        }
        List<IllegalQueryInfo> cities = provinceToCities.get(prov);
        if (cities == null || cities.isEmpty()) {
            return;
        }
        // Starts with the first entry, then takes every entry whose name equals cityName, so the
        // last equal entry wins and the first entry stays when none matches. With entries [A, B],
        // cityName B gives B and cityName C gives A.
        queryCity = cities.get(0);
        for (IllegalQueryInfo info : cities) {
            if (info.getCityName().equals(cityName)) {
                queryCity = info;
            }
        }
        tvCity.setText(cityName);
        tvIsprefix.setText(queryCity.getIsPrefix());
        // A count of 0 hides the row and any other count, say 17, shows it; frameNo works the same
        // way for the frame row.
        llEngineNum.setVisibility(queryCity.getEngineNo() == 0 ? View.GONE : View.VISIBLE);
        llVinNum.setVisibility(queryCity.getFrameNo() == 0 ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.btn_submmit)
    void sendRequest() {
        if (queryCity == null) {
            showToastMessage("请选择查询城市");
            return;
        }
        // The plate is trimmed and upper-cased, while the engine and frame numbers are only
        // trimmed and keep their case as typed.
        final String license = etLicenseNum.getText().toString().trim().toUpperCase();
        String engine = etEngineNum.getText().toString().trim();
        String vin = etVinNum.getText().toString().trim();
        if (license.isEmpty()) {
            showToastMessage("请输入车牌号");
            return;
        }
        // A number is required only when the city's count is nonzero, and only its presence is
        // checked.
        if (queryCity.getEngineNo() != 0 && engine.isEmpty()) {
            showToastMessage("请输入发动机号");
            return;
        }
        if (queryCity.getFrameNo() != 0 && vin.isEmpty()) {
            showToastMessage("请输入车架号");
            return;
        }
        // All five fields are always sent, including an engine or frame number the city does not
        // ask for, which may be empty.
        final Map<String, String> params = new HashMap<>();
        params.put("carorg", queryCity.getCarorg());
        params.put("lsprefix", queryCity.getIsPrefix());
        params.put("lsnum", license);
        params.put("engineno", engine);
        params.put("frameno", vin);
        // The full plate for the history screen is the prefix followed by the entered plate:
        // prefix P and plate 12345 give P12345.
        final String plate = queryCity.getIsPrefix() + license;
        // The button is disabled to block a second submit while the request runs. It is enabled
        // again on the UI thread when the request returns, unless the screen is finishing.
        btnSubmmit.setEnabled(false);
        new Thread(() -> {
            final RestResult result = dataLoader.doIllegalQuery(params);
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                btnSubmmit.setEnabled(true);
                if (!result.isSuccess()) {
                    showToastMessage(result.getMessage());
                    return;
                }
                Intent intent = new Intent(this, IllegalHistoryActivity.class);
                intent.putExtra("license", plate);
                intent.putExtra("list", (Serializable) result.getData());
                startActivity(intent);
            });
        }).start();
    }

    @OnClick(com.caltevio.activity.R.id.icon1)
    void back() {
        finish();
    }
}
