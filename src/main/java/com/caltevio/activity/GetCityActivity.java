/*
 * Lists every city from Data in one letter-indexed list and returns the chosen name to the caller
 * as the "cityName" result extra. There are four ways to choose: a list tap, the GPS row, a fresh
 * location fix from CityLocator, or the recent-picks grid. The first three go through selectCity,
 * which accepts only names with a positive city id and records them in a six-slot history in the
 * activity's default preferences. loadHistoryCities reads that history on launch and shows the
 * entries that still have an id.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevio.R;
import com.caltevio.adapter.CityAdapter;
import com.caltevio.adapter.base.MultiItemAdapterBuilder;
import com.caltevio.component.LoadingDialog;
import com.caltevio.component.SlideBar;
import com.caltevio.data.CityInfo;
import com.caltevio.data.Data;
import com.caltevio.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GetCityActivity extends BaseActivity {


    private static final String LOCATE_LABEL = "定位";
    private ListView cityList;
    private TextView gpsCityView;
    private CityAdapter cityAdapter;

    //设置Gps定位
    private Handler locationHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 16716340:
                    String location = (String)msg.obj;
                    gpsCityView.setText(location);
                    if(StringUtils.isNotEmpty(location)){
                        showToast("定位到:"+location);
                        selectCity(location);
                    }
                    break;
                case -1044481:
                    String location1 = (String)msg.obj;
                    showToast(location1);
                    break;
            }
            loadingDialog.dismiss();

        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);
        setupTitleBar(R.string.city_title,R.drawable.left_arrow,0);
        findViewById(R.id.back).setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        cityList = (ListView)findViewById(R.id.cityList);
        // Added as a non-selectable header, so ListView positions run one ahead of cityAdapter's
        // own positions.
        LinearLayout headerView = (LinearLayout)getLayoutInflater().inflate(R.layout.city_header, cityList, false);
        cityList.addHeaderView(headerView, null, false);
        findViewById(R.id.reset_city).setOnClickListener(this);
        loadHistoryCities();
        gpsCityView = (TextView)findViewById(R.id.gps_city);
        gpsCityView.setText(CityLocator.getInitCity());
        findViewById(R.id.ll_gps_city).setOnClickListener(this);
        cityAdapter = new CityAdapter(this, Data.getCities());
        cityList.setAdapter(cityAdapter);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one for the header, because cityAdapter is queried directly rather
                // than through the list's wrapping adapter. String entries are ignored; only
                // CityInfo entries are selected.
                Object item = cityAdapter.getItem(position - 1);
                if(item != null && !(item instanceof String)){
                    CityInfo city = (CityInfo)item;
                    selectCity(city.getCityName());
                }
            }
        });
        setupSlideBar();
    }

    private void setupSlideBar() {
        SlideBar slideBar = (SlideBar) findViewById(R.id.slideBar);
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnLetterTouchListener() {
            @Override
            public void onLetterTouched(MotionEvent event, String letter) {
                int action = event.getAction();
                if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE){
                    if(LOCATE_LABEL.equals(letter)){
                        // The locate label scrolls to the header at position 0; other letters go
                        // to the adapter position plus one, to step over the header.
                        cityList.setSelection(0);
                    } else {
                        cityList.setSelection(cityAdapter.getPositionForLetter(letter) + 1);
                    }
                }
            }
        });
        slideBar.setLetters(cityAdapter.lettersOf(new String[]{LOCATE_LABEL}));
    }



    private void selectCity(String cityName){
        // Empty names, and names without a positive id from Data.getCityID, are ignored and the
        // activity stays open. Accepted names are stored in history before the result is set.
        if(StringUtils.isNotEmpty(cityName) && Data.getCityID(cityName) > 0){
            saveHistoryCity(cityName);
            Intent i = new Intent();
            i.putExtra("cityName",cityName);
            setResult(RESULT_OK, i);
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ll_gps_city){
            selectCity(CityLocator.getInitCity());
        } else if(v.getId()==R.id.back){
            finish();
        } else if(v.getId() == R.id.reset_city){
            // Only location services are checked here, with no network test. The dialog shown
            // before the request is dismissed by locationHandler.
            if(StringUtils.isLocationEnabled(this)){
                loadingDialog.show();
                CityLocator.getLocationCity(this,locationHandler);
            } else {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PackageManager pm = getPackageManager();
                // Resolving the settings intent first keeps startActivity from throwing when no
                // activity handles it; a toast is shown instead.
                List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                boolean canOpen = infos.size() > 0;
                if(canOpen){
                    showToast("请打开定位");
                    startActivity(intent);
                } else {
                    showToast("请到系统设置中开启定位");
                }
            }
        }
    }

    private void loadHistoryCities(){
        RecyclerView list = (RecyclerView)findViewById(R.id.history_city);
        // The same default-preferences file that saveHistoryCity writes. "null" marks an empty
        // slot among city1 to city6.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        List<String> cities = new ArrayList<String>();
        for (int i = 1; i < 7; i++) {
            String cityName = preferences.getString("city"+i, "null");
            if(!cityName.equals("null")){
                cities.add(cityName);
            }
        }
        List<String> vaildCities = new ArrayList<String>();
        for(int i=0;i<cities.size();i++){
            // Names without a positive city id are hidden, so the grid matches what selectCity
            // would accept.
            if(Data.getCityID(cities.get(i)) > 0)
                vaildCities.add(cities.get(i));

        }
        if(vaildCities.size() > 0){
            findViewById(R.id.ll_history).setVisibility(View.VISIBLE);
            list.setVisibility(View.VISIBLE);
            list.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

            MultiItemAdapterBuilder<String> builder = new MultiItemAdapterBuilder<String>(this, vaildCities, R.layout.item_history_city);
            // History taps set the result directly and bypass selectCity, so tapping one does not
            // reorder the history.
            list.setAdapter(builder.withConverter((holder, city) -> {
                ((TextView) holder.getView(R.id.tv_city)).setText(city);
                // picking a history city returns it directly
                holder.getItemView().setOnClickListener(view -> {
                    Intent intent = new Intent();
                    intent.putExtra("cityName", city);
                    setResult(RESULT_OK, intent);
                    finish();
                });
            }));
        }
    }

    /**
     * Prepends the city only when absent and keeps the first six, so the oldest drops off. For
     * example, A to F plus G become G,A,B,C,D,E, while saving C again keeps the order.
     */
    private void saveHistoryCity(String city){
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        LinkedList<String> cities = new LinkedList<String>();
        for (int i = 1; i < 7; i++) {
            cities.add(preferences.getString("city"+i, "null"));
        }
        if(!cities.contains(city)){
            cities.addFirst(city);
        }
        for (int i = 1; i < 7; i++) {
            edit.putString("city"+i, cities.get(i-1));
        }
        edit.apply();
    }
}
