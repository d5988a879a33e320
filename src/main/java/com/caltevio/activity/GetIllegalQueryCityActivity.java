/*
 * Lets the user pick a province and then a city from a map passed in by the caller, returning both
 * names as the "prov" and "cityName" result extras. The "map" extra must map province names to
 * their selectable IllegalQueryInfo entries. Only provinces from Data.getProvinces() that appear
 * as keys are listed, in Data's order. Four listed names return at once with the province as city;
 * any other province opens a drawer of its entries.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.caltevio.R;
import com.privetor.adapter.ProvinceListAdapter;
import com.privetor.component.SlideBar;
import com.privetor.data.Data;
import com.caltevio.data.IllegalQueryInfo;
import com.privetor.data.ProvinceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.privetor.activity.NoFragmentActivity;

public class GetIllegalQueryCityActivity extends NoFragmentActivity {
    @BindView(R.id.prov_list) ListView provList;
    @BindView(R.id.drawer_layout) DrawerLayout drawerLayout;
    @BindView(R.id.city_list) ListView cityList;
    @BindView(R.id.slideBar) SlideBar slideBar;
    /**
     * Keyed by the exact string ProvinceInfo.getProvinceName() returns; both the filtering in
     * onCreate and the lookup in onProvItemClick depend on that match.
     */
    private Map<String,List<IllegalQueryInfo>> provinceToCities;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city);
        initTitleBar("选择城市", R.drawable.left_arrow,0);
        // Must follow setContentView so the annotated views exist when they are bound.
        ButterKnife.bind(this);
        provinceToCities = (Map<String, List<IllegalQueryInfo>>) getIntent().getSerializableExtra("map");
        List<ProvinceInfo> provinces = new ArrayList<>();
        for(ProvinceInfo province : Data.getProvinces()){
            if(provinceToCities.keySet().contains(province.getProvinceName())){
                provinces.add(province);
            }
        }

        final ProvinceListAdapter adapter = new ProvinceListAdapter(this, provinces);
        provList.setAdapter(adapter);
        // Locked closed until a province fills cityList; onProvItemClick unlocks it and
        // onDrawerClosed locks it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {
            @Override
            public void onLetterTouched(MotionEvent event, String letter) {
                int action = event.getAction();
                if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE){
                    // No header is added here, so the adapter's letter position is used as it is.
                    provList.setSelection(adapter.findLetterPosition(letter));
                }
            }
        });
        slideBar.setLetters(adapter.getLetters());
    }

    @OnClick(R.id.back)
    void back(){
        finish();
    }
    @OnItemClick(R.id.prov_list)
    void onProvItemClick(int position){
        ProvinceInfo provinceInfo = (ProvinceInfo) provList.getAdapter().getItem(position);
        String prov = provinceInfo.getProvinceName();
        // These four names skip the drawer and return the province name as both prov and cityName.
        if (prov.equals("上海") || prov.equals("北京") || prov.equals("天津") || prov.equals("重庆")) {
            finishWithResult(prov,prov);
        } else {
            List<IllegalQueryInfo> cities = provinceToCities.get(prov);
            // ArrayAdapter shows each IllegalQueryInfo by its toString() in the city_item layout.
            cityList.setAdapter(new ArrayAdapter<IllegalQueryInfo>(GetIllegalQueryCityActivity.this, R.layout.city_item, cities));
            drawerLayout.openDrawer(cityList);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @OnItemClick(R.id.city_list)
    void onCityItemClick(int position){
        IllegalQueryInfo illegalQueryInfo = (IllegalQueryInfo) cityList.getAdapter().getItem(position);
        // The province is taken from the tapped entry itself, not from the province row that
        // opened the drawer.
        finishWithResult(illegalQueryInfo.getProvName(),illegalQueryInfo.getCityName());
    }

    private void finishWithResult(String prov,String city) {
        Intent i = new Intent();
        i.putExtra("prov", prov);
        i.putExtra("cityName", city);
        setResult(RESULT_OK, i);
        finish();
    }
}
