/*
 * Lets the user pick a nationwide entry, a province or a city, and returns the chosen name to the
 * caller as the "cityName" result extra. The intent extras "getAll", "getCity" and "getOnlyNation"
 * decide three things: which entries appear, which preference file keeps recent picks, and how
 * stored picks are checked. A province tap either finishes at once or fills a side drawer with
 * that province's cities. Every pick accepted by finishWithCity is prepended to a six-slot
 * history, which loadHistoryCities reads back on the next launch.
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevio.R;
import com.caltevio.adapter.ProvinceAdapter;
import com.caltevio.adapter.base.BaseListAdapter;
import com.caltevio.adapter.base.MultiItemAdapterBuilder;
import com.caltevio.adapter.base.ViewHolder;
import com.caltevio.component.LoadingDialog;
import com.caltevio.component.SlideBar;
import com.caltevio.data.CityInfo;
import com.caltevio.data.Data;
import com.caltevio.data.ProvinceInfo;
import com.caltevio.data.TwoInfo;
import com.caltevio.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GetAllCityActivity extends BaseActivity {

    private static final String LOCATE_LABEL = "定位";
    private ListView provinceList;
    private DrawerLayout drawerLayout;
    private ListView cityList;
    private TextView gpsCityView;

    /**
     * Static, so the value is shared by every instance of this activity and survives between
     * launches. The drawer's row click handler reads it when "全省" is chosen, so it must be set
     * before the drawer opens.
     */
    private static String selectedProvince="";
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
                        finishWithCity(location);
                    }
                    break;
                case -1044481:
                    String loc = (String)msg.obj;
                    showToast(loc);
                    break;
            }
            // Dismissed after every message, including unhandled codes, so the dialog shown by the
            // reset_city click closes once the locator answers.
            loadingDialog.dismiss();
        }
    };

    /**
     * Defaults to true when "getAll" is absent. When true, the province list starts with "全国" and
     * each city list starts with a "全省" row.
     */
    private boolean includeAll = true;
    /**
     * Read from "getCity". When false, a province tap returns the province itself and no city
     * drawer opens.
     */
    private boolean includeCity = true;
    /**
     * Read from "getOnlyNation". When true it forces includeAll to false but "全国" is still added,
     * giving a list with the nationwide entry and no "全省" rows.
     */
    private boolean onlyNation = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city);
        setupTitleBar(R.string.city_title,R.drawable.nav_close_black,0);
        findViewById(R.id.back).setOnClickListener(this);

        provinceList = (ListView)findViewById(R.id.prov_list);
        // Added as a non-selectable header with null data. Positions from
        // provinceList.getAdapter() therefore count it, and getItem returns null for it.
        LinearLayout headerView = (LinearLayout)getLayoutInflater().inflate(R.layout.city_header, provinceList, false);
        provinceList.addHeaderView(headerView, null, false);

        findViewById(R.id.reset_city).setOnClickListener(this);
        gpsCityView = (TextView)findViewById(R.id.gps_city);
        // Shows the last known city right away; tapping ll_gps_city submits this same value
        // through finishWithCity.
        gpsCityView.setText(CityLocator.getInitCity());

        findViewById(R.id.ll_gps_city).setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);

        cityList = (ListView)findViewById(R.id.city_list);

        List<ProvinceInfo> provinces = new ArrayList<ProvinceInfo>();
        includeAll = getIntent().getBooleanExtra("getAll", true);
        includeCity = getIntent().getBooleanExtra("getCity", true);
        //getOnlyNation
        onlyNation = getIntent().getBooleanExtra("getOnlyNation",false);

        if(onlyNation)
        {
            includeAll = false;
        }
        // Must run after the three flags are final, because they select the preference file and
        // the validation rule for the stored history.
        loadHistoryCities();
        if(includeAll||onlyNation) {
            // Synthetic nationwide entry, placed ahead of every province from Data.getProvinces().
            ProvinceInfo nationInfo = new ProvinceInfo();
            nationInfo.setProvinceName("全国");
            nationInfo.setSld("a");
            provinces.add(nationInfo);
        }

        provinces.addAll(Data.getProvinces());
        final ProvinceAdapter adapter = new ProvinceAdapter(this, provinces);
        provinceList.setAdapter(adapter);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed so the drawer can't be swiped open before a province has filled cityList.
        // It is unlocked when opened below and locked again in onDrawerClosed.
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



        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProvinceInfo province = (ProvinceInfo) provinceList.getAdapter().getItem(position);
                // Null only for the header row; every real row goes on to the routing below.
                if(province != null){
                    selectedProvince = province.getProvinceName();
                    if (!includeCity) {
                        finishWithCity(selectedProvince);
                    } else if (!selectedProvince.equals("全国") && !selectedProvince.equals("上海") && !selectedProvince.equals("北京") && !selectedProvince.equals("天津") && !selectedProvince.equals("重庆")) {
                        // Scans every city in Data and keeps those whose province name equals the
                        // tapped one exactly, after an optional "全省" row.
                        List<CityInfo> cities = Data.getCities();
                        final List<CityInfo> _cities = new ArrayList<CityInfo>();
                        if (includeAll) {
                            final CityInfo allCity = new CityInfo();
                            allCity.setCityName("全省");
                            _cities.add(allCity);
                        }
                        for (CityInfo city : cities) {
                            if (city.getProvinceName().equals(selectedProvince)) {
                                _cities.add(city);
                            }
                        }

                        // Sorted after "全省" is added, so that row's place follows CityInfo's
                        // natural ordering, not insertion order.
                        Collections.sort(_cities);
                        cityList.setAdapter(new BaseListAdapter<CityInfo>(GetAllCityActivity.this, _cities, R.layout.item_cityinfo_listview_layout) {
                            @Override
                            public void convert(ViewHolder vh, CityInfo item) {
                                if(!item.getCityName().equals("全省")) {
                                    vh.setText(R.id.text, item.getCityName());

                                } else {
                                    vh.setText(R.id.text,"全省");
                                }
                                vh.setText(R.id.plate, item.getPlate_prefix());
                                final CityInfo cityInfo = item;
                                // The click is set on each row's layout view. A "全省" row submits
                                // selectedProvince; any other row submits its own city name. Both
                                // go through finishWithCity.
                                vh.getView(R.id.layout).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String cityName = cityInfo.getCityName();

                                            // "全省" selects the whole province
                                            if("全省".equals(cityInfo.getCityName())){
                                                finishWithCity(selectedProvince);
                                            } else {
                                                finishWithCity(cityName);
                                            }



                                    }
                                });
                            }
                        });
                        // Opened and then unlocked so the user can swipe it shut; onDrawerClosed
                        // locks it again.
                        drawerLayout.openDrawer(cityList);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    } else {
                        finishWithCity(selectedProvince);
                    }
                }
            }
        });

        SlideBar slideBar = (SlideBar) findViewById(R.id.slideBar);

        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnLetterTouchListener() {
            @Override
            public void onLetterTouched(MotionEvent event, String letter) {
                int action = event.getAction();
                if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE){
                    if(LOCATE_LABEL.equals(letter)){
                        // The locate label jumps to position 0, the header. Any other letter goes
                        // to the adapter position plus one, because the header shifts every
                        // adapter row down by one.
                        provinceList.setSelection(0);
                    } else {
                        provinceList.setSelection(adapter.getPositionForLetter(letter) + 1);
                    }
                }
            }
        });
        slideBar.setLetters(adapter.lettersOf(new String[]{LOCATE_LABEL}));

    }

    /**
     * Accepts a name only if Data gives it a positive attach or main value, or if it is "全国".
     * Empty or rejected names are ignored and the activity stays open. parseInt throws if either
     * field isn't a decimal integer. Accepted names are saved to history before the result is set.
     */
    private void finishWithCity(String cityName){
        if(StringUtils.isNotEmpty(cityName)){
            TwoInfo provAndID = Data.getCityAndProvId(cityName);
            if(Integer.parseInt(provAndID.getAttach()) > 0||Integer.parseInt(provAndID.getMain()) > 0||cityName.equals("全国")){
                saveHistoryCity(cityName);
                Intent i = new Intent();
                i.putExtra("cityName",cityName);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ll_gps_city){
            // Resubmits the name from CityLocator.getInitCity(), so it faces the same check in
            // finishWithCity.
            finishWithCity(CityLocator.getInitCity());
        } else if(v.getId()==R.id.back){
            finish();
        } else if(v.getId() == R.id.reset_city){
            // The network is checked before location services. The loading dialog is shown only
            // when both are available, and locationHandler dismisses it.
            if(!StringUtils.isNetworkAvailable(this)){
                showToast("网络开小差了，请检查网络！");
            } else if(StringUtils.isLocationEnabled(this)) {
                showLoading("定位中...", 500);

                CityLocator.getLocationCity(this, locationHandler);
            } else {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PackageManager pm = getPackageManager();
                // startActivity throws when nothing handles the settings intent. The intent is
                // resolved first, and a toast replaces the launch if no activity matches.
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


    /**
     * Picks one of four preference files by mode. includeCity with includeAll uses the activity's
     * default preferences. includeCity without includeAll uses "only_nation" or "no_all", and no
     * includeCity uses "no_city". saveHistoryCity must choose the same way, or picks go to a file
     * that is never read here.
     */
    private void loadHistoryCities(){
        RecyclerView list = (RecyclerView)findViewById(R.id.history_city);
        SharedPreferences preferences;
        if(includeCity) {
            if(includeAll){
                preferences = getPreferences(MODE_PRIVATE);
            }else {
                if(onlyNation)
                {
                    preferences = getSharedPreferences("only_nation",MODE_PRIVATE);
                }
                else preferences = getSharedPreferences("no_all", MODE_PRIVATE);
            }
        } else {
            preferences = getSharedPreferences("no_city", MODE_PRIVATE);
        }

        List<String> cities = new ArrayList<String>();
        // Reads slots city1 to city6. "null" is the default for a missing key and marks an empty
        // slot, so it is skipped.
        for (int i = 1; i < 7; i++) {
            String cityName = preferences.getString("city"+i, "null");
            if(!cityName.equals("null")){
                cities.add(cityName);
            }
        }
        List<String> vaildCities = new ArrayList<String>();
        // With includeAll, a name needs a positive attach or main value or must be "全国". With
        // onlyNation it needs a positive city id or must be "全国", and in "no_all" mode it needs a
        // positive city id. With includeCity false, every stored name is kept unchecked.
        for(int i=0;i<cities.size();i++){
            boolean validCity = true;
            if(includeCity){               
                if(includeAll){
                    TwoInfo provAndID = Data.getCityAndProvId(cities.get(i));
                    if(!(Integer.parseInt(provAndID.getAttach()) > 0||Integer.parseInt(provAndID.getMain()) > 0)&&!cities.get(i).equals("全国"))
                        validCity = false;

                }else{
                    if(onlyNation) {
                        if(Data.getCityID(cities.get(i)) <= 0&&!cities.get(i).equals("全国"))
                            validCity = false;
                    }
                    else if (Data.getCityID(cities.get(i)) <= 0)
                        validCity = false;
                }
            }
            if(validCity)
                vaildCities.add(cities.get(i));
        }
        if(vaildCities.size() > 0){
            findViewById(R.id.ll_history).setVisibility(View.VISIBLE);
            list.setVisibility(View.VISIBLE);
            // Three columns; vertical scrolling is turned off in the layout manager, so the grid
            // itself never scrolls.
            list.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

            MultiItemAdapterBuilder<String> builder = new MultiItemAdapterBuilder<String>(this, vaildCities, R.layout.item_history_city);
            // History taps set the result directly and skip finishWithCity, so they are neither
            // checked again nor reordered in history. They rely on the check made while loading.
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
     * Reads all six slots and prepends the city only if it is absent, then writes back the first
     * six, dropping the oldest. For example, A,B,C,D,E,F plus G become G,A,B,C,D,E, while saving C
     * leaves the order unchanged. Empty slots hold "null" and are written back as such.
     */
    private void saveHistoryCity(String city){
        SharedPreferences preferences;
        if(includeCity) {
            if(includeAll){
                preferences = getPreferences(MODE_PRIVATE);
            }else {
                if(onlyNation)
                    preferences = getSharedPreferences("only_nation",MODE_PRIVATE);
                else preferences = getSharedPreferences("no_all", MODE_PRIVATE);
            }
        } else {
            preferences = getSharedPreferences("no_city", MODE_PRIVATE);
        }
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
        // apply() writes asynchronously, so the result can be set and the activity finished
        // without waiting for the disk.
        edit.apply();
    }
}
