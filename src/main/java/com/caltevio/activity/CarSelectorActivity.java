/*
 * Hosts a CarSelectorFragment and returns the filter choices it produces to the caller as the
 * activity result. The intent extras enableNoLimit, carSelectLevel and NewCarSearchMap are copied
 * into the fragment's arguments. The header search button opens a search screen, and that screen's
 * result map is passed into the fragment. The fragment reports the final choice through
 * returnResult, which finishes the activity with RESULT_OK.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.caltevio.component.FilterChangeListener;
import com.caltevio.fragment.CarSelectorFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Map;

public class CarSelectorActivity extends BaseActivity implements FilterChangeListener {
    private String category;
    private CarSelectorFragment selectorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_selector);
        setupHeader(R.string.brand_title, R.drawable.nav_close_black, R.drawable.nav_search_black);
        ImageButton back = (ImageButton) findViewById(R.id.left_image);
        back.setOnClickListener(this);
        findViewById(R.id.right_image).setOnClickListener(this);

        Intent intent = getIntent();
        boolean enableNoLimit = intent.getBooleanExtra("enableNoLimit", false);
        category = intent.getStringExtra("category");
        // When the fragment manager has already restored the fragment, it only gets the listener
        // again, instead of a second copy being added to the container.
        selectorFragment = (CarSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.fl_car_selector);
        if (selectorFragment != null) {
            selectorFragment.setFilterChangeListener(this);
            return;
        }
        selectorFragment = new CarSelectorFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("enableNoLimit", enableNoLimit);
        bundle.putInt("carSelectLevel", intent.getIntExtra("carSelectLevel", 0));
        bundle.putSerializable("NewCarSearchMap", intent.getSerializableExtra("NewCarSearchMap"));
        selectorFragment.setArguments(bundle);
        selectorFragment.setFilterChangeListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_car_selector, selectorFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                finish();
                break;
            case R.id.right_image:
                MobclickAgent.onEvent(this, "search_from_carselector");
                Intent intent = new Intent(this, NewSearchActivity.class);
                intent.putExtra("category", category);
                intent.putExtra("last_class_name", "carSelector");
                // The request code 2000 is the one onActivityResult checks before passing the
                // search map to the fragment.
                this.startActivityForResult(intent, 2000);
                break;
        }
    }

    // 将选择结果返回给调用方
    @Override
    public void returnResult(Map<String, Serializable> params) {
        Intent intent = new Intent();
        // Each map entry becomes an intent extra under the same key, so the caller reads the
        // values by the names the fragment used.
        for (String key : params.keySet()) {
            intent.putExtra(key, params.get(key));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2000:

                    // Runs only on RESULT_OK. The returned extra is cast unchecked to the map type
                    // that applySearchResult expects.
                    selectorFragment.applySearchResult((Map<String, Serializable>) data.getSerializableExtra("NewCarSearchMap"));
                    break;
            }
        }
    }

    /**
     * These listener callbacks need no handling in this activity; only returnResult acts.
     */
    @Override
    public void onSelectionCleared() {

    }

    @Override
    public void onSearchTextChanged(String text) {

    }

    @Override
    public void onFilterChanged() {

    }

    @Override
    public void onListRefreshed() {

    }


    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume back. Only when it returns false does the
        // activity close.
        if (selectorFragment.handleBackPressed()) {
            return; // 已由Fragment处理
        }

        super.onBackPressed();
    }
}
