/*
 * Hosts a three-page tabbed car screen with a city label, a search entry and a city picker.
 * setupTabs builds the pager, and index-aligned fragment and title lists drive the adapter. A city
 * picked in the picker is written to the home-city store. A change to the "HomeLeftTopCityName"
 * key in the "share" preferences then updates the label and refreshes each page. Static flags let
 * other code ask for a tab, and onVisible applies them.
 */
package com.privetor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privetor.activity.GetAllCityActivity;
import com.caltevio.component.ZoomableViewPager;
import com.privetor.util.AppUtils;
import com.privetor.util.EventTracker;
import com.ralrevel.toc.helper.AppPrefs;
import com.ralrevel.toc.module.newEnergy.NewEnergyFragment;
import com.caltevio.activity.R;
import com.google.android.material.tabs.TabLayout;

import app.extensions.FragmentExtensionsKt;
import analytics.Track;

import java.util.ArrayList;
import java.util.List;

public class NewCarFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Static, so the request survives until this fragment next runs onVisible, which consumes and
     * clears it; shouldSelectNewCar is checked first, so if both are true only page 1 is shown and
     * shouldSelectUsedCar stays set for a later call.
     */
    public static boolean shouldSelectNewCar;
    public static boolean shouldSelectUsedCar;
    /** Set when the used-car list opens the car search. */
    public static boolean searchStarted;
    FragmentPagerAdapter pagerAdapter;
    FragmentManager fragmentManager;
    ZoomableViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Index-aligned with tabTitles: position 0 is CarFragment, 1 is LowPriceCarFragment, 2 is
     * NewEnergyFragment, and onVisible, onClick and onSharedPreferenceChanged rely on these
     * positions.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> tabTitles = new ArrayList<>();
    private TextView cityTextView;
    private TextView searchTextView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.privetor.activity.R.layout.fragment_new_car, container, false);
    }

    @Override
    protected void onVisible() {
        // Runs from onResume too, so a flag set while another screen was in front is applied on
        // return.
        if (shouldSelectNewCar) {
            viewPager.setCurrentItem(1);
            shouldSelectNewCar = false;
        } else if (shouldSelectUsedCar) {
            viewPager.setCurrentItem(0);
            shouldSelectUsedCar = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request code 6000 must match the one passed to startActivityForResult in onClick.
        switch (requestCode) {
            case 6000: {
                String cityName = data.getStringExtra("cityName");
                if (cityName == null) {
                    return;
                }
                new Track().addParam("城市名称", cityName).logEvent("切换城市");
                // Only the store is written here; the label and pages are refreshed by
                // onSharedPreferenceChanged when the preference key changes.
                AppPrefs.HomeCityStore.INSTANCE.setCityName(cityName);
                break;
            }
        }
    }

    @Override
    public void initViews() {
        searchTextView = rootView.findViewById(R.id.tv_search);
        searchTextView.setOnClickListener(this);
        rootView.findViewById(R.id.ll_location).setOnClickListener(this);
        cityTextView = rootView.findViewById(com.privetor.activity.R.id.gps_city);
        setupTabs();
        // Registered on the activity's "share" preferences; onDestroy unregisters from the same
        // file, so both names must stay in step.
        getActivity().getSharedPreferences("share",
                Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(this);
    }

    private void setupTabs() {
        fragmentManager = getChildFragmentManager();
        tabLayout = rootView.findViewById(R.id.tablayout);
        viewPager = rootView.findViewById(R.id.viewpager);
        // getCount and getItem read the fragment lists directly, so both lists must be filled
        // before setAdapter runs.
        pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int pos) {
                return fragments.get(pos);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        };

        tabTitles.add("二手车");
        tabTitles.add("新车");
        tabTitles.add("新能源");

        CarFragment carFragment = new CarFragment();

        String cityName = AppPrefs.HomeCityStore.INSTANCE.getCityName();
        // An empty or missing stored city falls back to the same default that
        // onSharedPreferenceChanged uses when the key is absent.
        if (!AppUtils.isNotEmpty(cityName)) {
            cityName = "全国";
        }
        cityTextView.setText(cityName);

        LowPriceCarFragment lowPriceCarFragment = new LowPriceCarFragment();
        NewEnergyFragment newEnergyFragment = new NewEnergyFragment();
        fragments.add(carFragment);
        fragments.add(lowPriceCarFragment);
        fragments.add(newEnergyFragment);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // 提前预加载
        viewPager.setOffscreenPageLimit(3);

        // onPageSelected fires only on a change of page, not for the page shown when the adapter
        // is first set.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    EventTracker.trackSimpleEvent("淘车页tab切换", "tab名称", "二手车");
                    dataLoader.save(getNaviActivity(), "lastFra", "carFragment");
                    EventTracker.getInstance().trackTaocheEntry("淘车-淘车tab");
                    // Search opens the page-0 list, so it is shown only on that tab and hidden on
                    // the other two.
                    searchTextView.setVisibility(View.VISIBLE);

                } else if (position == 1) {
                    EventTracker.trackSimpleEvent("淘车页tab切换", "tab名称", "新车");
                    searchTextView.setVisibility(View.GONE);
                } else if (position == 2) {
                    EventTracker.trackSimpleEvent("淘车页tab切换", "tab名称", "新能源");
                    searchTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_location) {
            EventTracker.trackSimpleEvent("进入城市选择器", "来源", "淘车页定位");
            Intent intent = new Intent(getNaviActivity(), GetAllCityActivity.class);
            startActivityForResult(intent, 6000);
        } else if (i == R.id.tv_search) {
            // Looks up the page-0 fragment by position rather than the current page; the null
            // check skips the call when that page cannot be found.
            CarFragment carListFragment = (CarFragment) FragmentExtensionsKt.findCurrentFragment(viewPager, getChildFragmentManager(), 0);
            if (carListFragment != null) {
                carListFragment.openSearch();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super pairs with the registration in initViews, so later preference
        // writes stop reaching this destroyed fragment.
        getActivity().getSharedPreferences("share",
                Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onFirstVisible() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies any pending tab request each time the fragment resumes.
        onVisible();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the home-city key triggers the refresh; changes to any other key are ignored.
        if ("HomeLeftTopCityName".equals(key)) {
            // The update runs only once both views from initViews exist.
            if (cityTextView != null && viewPager != null) {
                // If the key was removed, getString returns the default, so the label shows the
                // same fallback as setupTabs.
                String cityName = sharedPreferences.getString(key, "全国");
                cityTextView.setText(cityName);
                CarFragment carListFragment = (CarFragment) FragmentExtensionsKt.findCurrentFragment(viewPager, getChildFragmentManager(), 0);
                if (carListFragment != null) {
                    // Each page is refreshed in its own way: the list gets the new city, the
                    // second page rebuilds its header, and the third reruns its first-visible
                    // setup.
                    carListFragment.updateCity(cityName, true);
                }

                LowPriceCarFragment lowPriceCarFragment = (LowPriceCarFragment) FragmentExtensionsKt.findCurrentFragment(viewPager, getChildFragmentManager(), 1);
                if (lowPriceCarFragment != null) {
                    lowPriceCarFragment.refreshHeader();
                }

                NewEnergyFragment newEnergyFragment = (NewEnergyFragment) FragmentExtensionsKt.findCurrentFragment(viewPager, getChildFragmentManager(), 2);
                if (newEnergyFragment != null) {
                    newEnergyFragment.onFirstVisible();
                }
            }
        }
    }
}
