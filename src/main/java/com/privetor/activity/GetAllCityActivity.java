/*
 * Lets the user pick a city, or optionally a district, and returns the chosen name to the caller
 * as the "cityName" result extra. Intent extras set flags that decide three things: whether a
 * nation-wide entry and whole-province rows appear, whether a province alone can be the answer,
 * and which SharedPreferences store holds the six-slot history. Tapping a province either selects
 * it directly or fills a drawer with its cities. With districts enabled, a city tap loads
 * districts asynchronously into a second drawer. A location request answers through the handler,
 * which selects the located city and hides the loading dialog.
 */
package com.privetor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetor.adapter.ProvinceListAdapter;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.RBAdapter;
import com.privetor.adapter.baseAdapter.ViewHolder;
import com.caltevio.component.CorrectMeasureDrawerLayout;
import com.privetor.component.LoadingDialog;
import com.privetor.component.LooseGravityLimitDrawerLayout;
import com.privetor.component.SlideBar;
import com.privetor.data.CityInfo;
import com.privetor.data.Data;
import com.privetor.data.ProvinceInfo;
import com.privetor.data.TwoInfo;
import com.privetor.util.AppUtils;
import com.ralrevel.toc.helper.CityDistrictLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GetAllCityActivity extends NoFragmentActivity {

    private ListView provinceListView;
    private ListView cityListView;
    private ListView districtListView;
    private CorrectMeasureDrawerLayout drawerLayout;
    /**
     * Static, so the last tapped province outlives this instance. The city-row listeners read it
     * at click time, so the whole-province row selects whichever province was tapped most
     * recently.
     */
    private static String selectedProvince = "";
    private TextView gpsCityText;

    /**
     * First entry on the side letter bar; touching it scrolls to the list header instead of to a
     * province initial.
     */
    private static final String LOCATE_LABEL = "定位";

    /**
     * Bound to the looper of the thread that builds the activity, and the location request posts
     * its answer here. One message kind carries a city name in obj and another an error text in
     * obj. Every message, including unknown kinds, dismisses the loading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String curCity = "";
            switch (msg.what) {
                case 16716340:
                    curCity = (String) msg.obj;
                    gpsCityText.setText(curCity);
                    // An empty result only updates the label and keeps the activity open.
                    if (AppUtils.isNotEmpty(curCity)) {
                        showToastMessage("定位到:" + curCity);
                        // If Data does not recognise the located name, selectCity leaves the
                        // screen open.
                        selectCity(curCity);
                    }
                    break;
                case -1044481:
                    String errorinfo = (String) msg.obj;
                    showToastMessage(errorinfo);
                    break;
                default:
                    break;
            }
            loadingDialog.dismissDialog();
        }
    };
    /**
     * Defaults that onCreate overwrites from the intent. getAllFlag adds the nation entry and
     * whole-province rows, and getCityFlag allows going below province level. onlyNationFlag adds
     * the nation entry without whole-province rows. needDistFlag routes city taps to the district
     * drawer.
     */
    private boolean getAllFlag = true;
    private boolean getCityFlag = true;
    private boolean onlyNationFlag = false;
    private boolean needDistFlag = false;

    /**
     * Shows the saved names that are still valid for the current mode in a non-scrolling
     * three-column grid, or leaves the grid as laid out when none pass.
     */
    private void loadHistoryCities() {
        RecyclerView historyCityListView = findViewById(R.id.history_city);
        SharedPreferences prefs;
        // The store is chosen exactly as in saveHistoryCity, so each mode keeps its own history;
        // the two selections must stay in step.
        if (getCityFlag) {
            if (getAllFlag) {
                prefs = getPreferences(MODE_PRIVATE);
            } else if (onlyNationFlag) {
                prefs = getSharedPreferences("only_nation", MODE_PRIVATE);
            } else {
                prefs = getSharedPreferences("no_all", MODE_PRIVATE);
            }
        } else {
            prefs = getSharedPreferences("no_city", MODE_PRIVATE);
        }
        List<String> citys = new ArrayList<>();
        for (int i = 1; i < 7; i++) {
            // The literal "null" marks an unused slot, both as the read default here and as the
            // padding saveHistoryCity writes back.
            String str = prefs.getString("city" + i, "null");
            if (!str.equals("null")) {
                citys.add(str);
            }
        }
        List<String> cityInfos = new ArrayList<>();
        for (int i = 0; i < citys.size(); i++) {
            // The check depends on mode. With getAll, a name passes if either id from
            // getCityAndProvId is positive or it is the nation entry. With onlyNation, it must
            // have a positive city id or be the nation entry. Otherwise it needs a positive city
            // id. With getCityFlag off, nothing is filtered.
            if (getCityFlag) {
                if (getAllFlag) {
                    TwoInfo ti = Data.getCityAndProvId(citys.get(i));
                    boolean isExit = Integer.parseInt(ti.getAttach()) > 0 || Integer.parseInt(ti.getMain()) > 0 || citys.get(i).equals("全国");
                    if (!isExit) {
                        continue;
                    }
                } else if (onlyNationFlag) {
                    boolean isExit = Data.getCityID(citys.get(i)) > 0 || citys.get(i).equals("全国");
                    if (!isExit) {
                        continue;
                    }
                } else {
                    if ((Data.getCityID(citys.get(i)) <= 0)) {
                        continue;
                    }
                }
            }
            cityInfos.add(citys.get(i));
        }
        if (cityInfos.size() > 0) {
            findViewById(com.caltevio.activity.R.id.tv_city).setVisibility(View.VISIBLE);
            historyCityListView.setVisibility(View.VISIBLE);

            historyCityListView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            RBAdapter<String> adapter = new RBAdapter<>(this, cityInfos, R.layout.item_history_city);
            adapter.setBindListener((holder, s) -> {
                ((TextView) holder.getView(com.caltevio.activity.R.id.tv_city)).setText(s);
                // A history tap returns the name at once without saving it again. With districts
                // enabled, it opens the district drawer instead, which does nothing if Data cannot
                // resolve the name.
                holder.getItemView().setOnClickListener(view -> {
                    if (needDistFlag) {
                        showDistricts(Data.getCityInfo(s));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("cityName", s);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            });
            historyCityListView.setAdapter(adapter);
        }
    }

    /**
     * True when there is nothing to drill into: province id 0 with no cities, or exactly one city
     * whose id equals the province id. For example, province 12 with a single city of id 12 gives
     * true, while a single city of id 13 gives false.
     */
    private boolean isProvinceWithoutCities(ProvinceInfo proInfo) {
        List<CityInfo> cityInfos = proInfo.getCityList();
        if(proInfo.getProvinceId()==0&&(cityInfos==null||cityInfos.isEmpty())){
            return true;
        }else if(cityInfos.size()==1&&cityInfos.get(0).getId()==proInfo.getProvinceId()){
            return true;
        }
        return false;
    }

    /**
     * A null city does nothing. On success, the loaded districts fill the district drawer, which
     * is opened and unlocked. On failure, the message is toasted and the drawers stay as they are.
     */
    private void showDistricts(CityInfo cityInfo) {
        if (cityInfo == null) return;
        CityDistrictLoader.loadDistricts(String.valueOf(cityInfo.getId()), cityInfos -> {
            DistrictAdapter districtAdapter = new DistrictAdapter(this, GetAllCityActivity.this, cityInfos, R.layout.item_cityinfo_listview_layout, cityInfo);
            districtListView.setAdapter(districtAdapter);
            drawerLayout.openDrawer(districtListView);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            return null;
        }, msg -> {
            showToastMessage(msg);
            return null;
        });
    }

    /**
     * Empty or unknown names leave the screen open without feedback. Accepted names have already
     * been saved to history by trySelectCity before they are returned.
     */
    private void selectCity(String cityName) {
        if (trySelectCity(cityName)) return;
        Intent intent = new Intent();
        intent.putExtra("cityName", cityName);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns true if the name is empty or unknown; otherwise saves it to the history and returns false
     */
    final boolean trySelectCity(final String cityName) {
        // Besides empty and unknown names, the nation entry is accepted by name even when neither
        // id is positive.
        if (!AppUtils.isNotEmpty(cityName)) return true;
        TwoInfo info = Data.getCityAndProvId(cityName);
        if (Integer.parseInt(info.getAttach()) <= 0 && Integer.parseInt(info.getMain()) <= 0 && !cityName.equals("全国")) {
            return true;
        }
        saveHistoryCity(cityName);
        return false;
    }

    /**
     * Keeps at most six names, newest first. A new name goes to the front and the sixth is
     * dropped, so [A,B,C,D,E,F] plus G becomes [G,A,B,C,D,E]. A name already present leaves the
     * order unchanged. Unused slots hold "null" and are written back as such.
     */
    private void saveHistoryCity(String cityName) {
        SharedPreferences prefs;
        if (getCityFlag) {
            if (getAllFlag) {
                prefs = getPreferences(MODE_PRIVATE);
            } else if (onlyNationFlag) {
                prefs = getSharedPreferences("only_nation", MODE_PRIVATE);
            } else {
                prefs = getSharedPreferences("no_all", MODE_PRIVATE);
            }
        } else {
            prefs = getSharedPreferences("no_city", MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = prefs.edit();
        LinkedList<String> citys = new LinkedList<>();
        for (int i = 1; i < 7; i++) {
            citys.add(prefs.getString("city" + i, "null"));
        }
        if (!citys.contains(cityName)) {
            citys.addFirst(cityName);
        }
        for (int j = 1; j < 7; j++) {
            editor.putString("city" + j, citys.get(j - 1));
        }
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city);
        initTitleBar(R.string.city_title, R.drawable.nav_close_black, 0);
        findViewById(com.caltevio.activity.R.id.icon1).setOnClickListener(this);
        provinceListView = findViewById(R.id.prov_list);
        LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.city_header, provinceListView, false);
        provinceListView.addHeaderView(header, null, false);
        findViewById(R.id.reset_city).setOnClickListener(this);
        gpsCityText = findViewById(R.id.gps_city);
        gpsCityText.setText(dataLoader.getInitCity());
        findViewById(com.caltevio.activity.R.id.ll_gps_city).setOnClickListener(this);
        loadingDialog = new LoadingDialog(GetAllCityActivity.this);
        cityListView = findViewById(com.caltevio.activity.R.id.city_list);
        // 如果需要获取区信息, 缩窄城市列表和区域列表的宽度
        needDistFlag = getIntent().getBooleanExtra("needDist", false);
        if (needDistFlag) {
            ViewGroup.LayoutParams params = cityListView.getLayoutParams();
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            // Example: a screen 1080 px wide at density 3 gives 1080 - 195 = 885 px for the city
            // list and 1080 - 510 = 570 px for the district list.
            int leftWidth = (int) (metrics.widthPixels - metrics.density * 65);
            params.width = leftWidth;
            cityListView.setLayoutParams(params);
            // districtListView is only looked up here, and every call to showDistricts is guarded
            // by needDistFlag.
            districtListView = findViewById(com.caltevio.activity.R.id.district_list);
            ViewGroup.LayoutParams districtParams = districtListView.getLayoutParams();
            int rightWidth = (int) (metrics.widthPixels - metrics.density * 170);
            districtParams.width = rightWidth;
            districtListView.setLayoutParams(districtParams);
        }
        List<ProvinceInfo> provinces = new ArrayList<>();
        getAllFlag = getIntent().getBooleanExtra("getAll", true);
        getCityFlag = getIntent().getBooleanExtra("getCity", true);
        // onlyNation overrides getAll, so no whole-province rows are added and the onlyNation
        // history store is used.
        onlyNationFlag = getIntent().getBooleanExtra("getOnlyNation", false);
        if (onlyNationFlag) {
            getAllFlag = false;
        }
        // Must follow the flag reads, since both the history store and the name filter depend on
        // them.
        loadHistoryCities();
        // The nation pseudo-province goes in front of Data's provinces, so it is the first row
        // below the header.
        if (getAllFlag || onlyNationFlag) {
            ProvinceInfo allInfo = new ProvinceInfo();
            allInfo.setProvinceName("全国");
            allInfo.setSld("a");
            provinces.add(allInfo);
        }
        provinces.addAll(Data.getProvinces());

        ProvinceListAdapter provinceListAdapter = new ProvinceListAdapter(this, provinces);
        provinceListView.setAdapter(provinceListAdapter);
        drawerLayout = findViewById(com.caltevio.activity.R.id.drawer_layout);
        // Locked closed until a province or city tap opens a drawer, so it cannot be swiped open
        // before it has content; the drawer listener relocks it after each close.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new LooseGravityLimitDrawerLayout.DrawerStateListener() {
            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // set a lock mode when the drawer is closed
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adding a header wraps the province adapter, so position already counts the
                // header, and the header row yields null.
                ProvinceInfo provinceInfo = (ProvinceInfo) provinceListView.getAdapter().getItem(position);
                if (provinceInfo == null) return;
                selectedProvince = provinceInfo.getProvinceName();
                // With getCity off, a province is the final answer and goes through the same name
                // check as a city.
                if (!getCityFlag) {
                    selectCity(selectedProvince);
                    return;
                }
                // 若没有或者存在同名的省市, 点击时直接选择, 不显示省市下拉列表
                if (isProvinceWithoutCities(provinceInfo)) {
                    if (needDistFlag) {
                        showDistricts(Data.getCityInfo(selectedProvince));
                    } else {
                        selectCity(selectedProvince);
                    }
                } else {
                    // 筛出此省市下的市及全省
                    List<CityInfo> allCities = Data.getCities();
                    List<CityInfo> cityInfos = new ArrayList<>();
                    // Only getAll mode offers the whole-province row; onlyNation mode lists just
                    // the province's cities.
                    if (getAllFlag) {
                        CityInfo allCity = new CityInfo();
                        allCity.setCityName("全省");
                        cityInfos.add(allCity);
                    }
                    for (CityInfo cityInfo : allCities) {
                        // Cities are matched to the tapped province by name, not by id.
                        if (cityInfo.getProvinceName().equals(selectedProvince)) {
                            cityInfos.add(cityInfo);
                        }
                    }
                    // CityInfo's own ordering decides where the whole-province row ends up in the
                    // sorted list.
                    Collections.sort(cityInfos);
                    AbstractListAdapter<CityInfo> cityAdapter = new AbstractListAdapter<CityInfo>(GetAllCityActivity.this, cityInfos, R.layout.item_cityinfo_listview_layout) {
                        @Override
                        public void convert(ViewHolder holder, final CityInfo cityInfo) {
                            if (!cityInfo.getCityName().equals("全省")) {
                                holder.setText(R.id.text, cityInfo.getCityName());
                            } else {
                                holder.setText(R.id.text, "全省");
                            }
                            holder.setText(com.caltevio.activity.R.id.plate, cityInfo.getPlate_prefix());
                            holder.getView(R.id.layout).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String curCity = cityInfo.getCityName();
                                    // The whole-province row returns the province name rather than
                                    // a city.
                                    if ("全省".equals(cityInfo.getCityName())) {
                                        selectCity(selectedProvince);
                                    } else {
                                        if (needDistFlag) {
                                            showDistricts(cityInfo);
                                        } else {
                                            selectCity(curCity);
                                        }
                                    }
                                }
                            });
                        }
                    };
                    cityListView.setAdapter(cityAdapter);
                    // Unlocked while open so it can be swiped shut; onDrawerClosed locks it again.
                    drawerLayout.openDrawer(cityListView);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        });

        SlideBar slideBar = findViewById(com.caltevio.activity.R.id.slideBar);
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {

            @Override
            public void onLetterTouched(MotionEvent event, String letter) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    // The locate label jumps to row 0, which is the header. Other letters add 1 to
                    // the adapter position to skip that header, so adapter index 4 becomes list
                    // row 5.
                    if (LOCATE_LABEL.equals(letter)) {
                        provinceListView.setSelection(0);
                    } else {
                        int position = provinceListAdapter.findLetterPosition(letter);
                        provinceListView.setSelection(position + 1);
                    }
                }
            }

        });

        // Built from the final province list, including any nation entry, so the letters match the
        // positions findLetterPosition reports.
        String[] headerList = provinceListAdapter.buildHeaderList(LOCATE_LABEL);
        slideBar.setLetters(headerList);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.caltevio.activity.R.id.ll_gps_city) {
            // An empty or unknown initial city leaves the screen open.
            selectCity(dataLoader.getInitCity());
        } else if (v.getId() == com.caltevio.activity.R.id.icon1) {
            finish();
        } else if (v.getId() == R.id.reset_city) {
            // Checked first, so no loading dialog appears and no location request is made without
            // a network.
            if (!AppUtils.isNetworkAvailable(GetAllCityActivity.this)) {
                showToastMessage("网络开小差了，请检查网络！");
                return;
            }
            if (AppUtils.isLocationEnabled(GetAllCityActivity.this)) {
                // The handler dismisses this dialog when the location result or error arrives.
                showLoading("定位中...", 500);
                dataLoader.getLocationCity(GetAllCityActivity.this, handler);
            } else {
                Intent settingsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                PackageManager pm = getPackageManager();
                // Settings are launched only when some activity resolves the intent, and the catch
                // still covers a launch that fails.
                List<ResolveInfo> resolveInfo = pm.queryIntentActivities(settingsIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo.size() > 0) {
                    showToastMessage("请打开定位");
                    try {
                        startActivity(settingsIntent);
                    } catch (Exception e) {
                        showToastMessage("请到系统设置中开启定位");
                    }
                } else {
                    showToastMessage("请到系统设置中开启定位");
                }
            }
        }
    }
}
