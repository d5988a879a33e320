/*
 * Hosts a CarSelectorFragment for choosing a car and returns the fragment's filter result to the
 * caller as intent extras. After recreation the existing fragment is reused; otherwise a new one
 * is created with arguments copied from the launching intent. A search screen started from the
 * title bar feeds its search map back into the fragment.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import com.privetor.component.PriceFilterCallback;
import com.privetor.fragment.CarSelectorFragment;

import java.io.Serializable;
import java.util.Map;

public class CarSelectorActivity extends BaseActivity implements PriceFilterCallback {

    private CarSelectorFragment selectorFragment;
    private String category;

    @Override
    public void onFilterApplied(Map<String, Serializable> params) {
        Intent intent = new Intent();
        for (String key : params.keySet()) {
            intent.putExtra(key, params.get(key));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFilterReset() {

    }

    @Override
    public void onPriceSelected(String metric) {

    }

    @Override
    public void onPriceOpened() {

    }

    @Override
    public void onPriceDismissed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // 2000 is the request code the search button uses in onClick; the NewCarSearchMap that
        // search returns is passed to the fragment.
        if (requestCode == 2000) {
            selectorFragment.applySearchParams((Map) data.getSerializableExtra("NewCarSearchMap"));
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment may consume the back press first; the activity handles it only when the
        // fragment returns false.
        if (!selectorFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.caltevio.activity.R.id.icon1:
                finish();
                break;
            case com.caltevio.activity.R.id.icon2:
                Intent searchIntent = new Intent(this, NewSearchActivity.class);
                searchIntent.putExtra("category", category);
                searchIntent.putExtra("last_class_name", "carSelector");
                startActivityForResult(searchIntent, 2000);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_selector);
        setTitleBar(R.string.brand_title, R.drawable.nav_close_black, R.drawable.nav_search_black);
        ((ImageButton) findViewById(com.caltevio.activity.R.id.icon1)).setOnClickListener(this);
        findViewById(com.caltevio.activity.R.id.icon2).setOnClickListener(this);

        Intent intent = getIntent();
        boolean enableNoLimit = intent.getBooleanExtra("enableNoLimit", false);
        category = intent.getStringExtra("category");

        // After recreation the fragment manager restores the fragment, so only the listener is
        // attached again, and returning here avoids adding a second copy.
        selectorFragment = (CarSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.fl_car_selector);
        if (selectorFragment != null) {
            selectorFragment.setModelSelectListener(this);
            return;
        }
        selectorFragment = new CarSelectorFragment();
        Bundle bundle = new Bundle();
        int brandId = intent.getIntExtra("brandId", -1);
        // The brand and series ids are passed only when positive, so the default of -1 leaves them
        // out of the arguments.
        if (brandId > 0) {
            bundle.putInt("brandId", brandId);
        }
        int seriesId = intent.getIntExtra("seriesId", -1);
        if (seriesId > 0) {
            bundle.putInt("seriesId", seriesId);
        }
        bundle.putBoolean("enableNoLimit", enableNoLimit);
        bundle.putInt("carSelectLevel", intent.getIntExtra("carSelectLevel", 0));
        bundle.putSerializable("NewCarSearchMap", intent.getSerializableExtra("NewCarSearchMap"));
        bundle.putString("from", intent.getStringExtra("from"));
        selectorFragment.setArguments(bundle);
        selectorFragment.setModelSelectListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_car_selector, selectorFragment);
        transaction.commit();
    }
}
