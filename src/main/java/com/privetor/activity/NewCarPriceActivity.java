/*
 * Shows a two-tab pager: a brand-selection fragment first, a condition-selection fragment second.
 * The title bar's right side follows the tab, with a search icon on tab 0 and a reset text on tab
 * 1. A brand map can come from the launching intent or from the search screen's result (request
 * code 9000). Both go through handleBrandSelection, which either opens a series price page or
 * returns to tab 0 and posts an EventBus event. Back presses first give the brand fragment a
 * chance to close its drawer.
 */
package com.privetor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privetor.fragment.BrandSelectFragment;
import com.privetor.util.AppUtils;
import com.ralrevel.toc.helper.WebLinkHelper;
import com.ralrevel.toc.module.newCar.RequireSelectFragment;
import com.google.android.material.tabs.TabLayout;

import app.extensions.FragmentExtensionsKt;

import app.event.Event.EventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewCarPriceActivity extends BaseActivity {

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private View searchIcon;

    private TextView resetText;

    /**
     * Kept parallel with titles: index 0 is the brand fragment and index 1 the condition fragment,
     * and the adapter reads both lists by position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_car_price);
        // The order matters: initViewPager uses resetText and searchIcon from initTitleBar, and
        // initTabLayout needs the pager that initViewPager creates.
        initTitleBar();
        initViewPager();
        initTabLayout();
    }

    private void initTabLayout() {
        TabLayout tabLayout = (TabLayout) findViewById(com.caltevio.activity.R.id.tab_layout);
        tabLayout.setBackgroundColor(Color.WHITE);
        // The tabs are built from the adapter's page titles, so this must run after the adapter is
        // set.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initTitleBar() {
        String title = getIntent().getStringExtra("title");
        // A missing or blank "title" extra falls back to the hard-coded default title.
        setTitleBar(AppUtils.isBlank(title) ? "新车报价" : title, R.drawable.left_arrow,
                R.drawable.nav_search_black);
        // All three title-bar controls share this activity's onClick, which tells them apart by
        // id.
        findViewById(com.caltevio.activity.R.id.icon1).setOnClickListener(this);
        searchIcon = findViewById(com.caltevio.activity.R.id.icon2);
        searchIcon.setOnClickListener(this);
        searchIcon.setVisibility(View.VISIBLE);
        resetText = (TextView) findViewById(com.caltevio.activity.R.id.tv_right);
        resetText.setText("重置");
        resetText.setOnClickListener(this);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(com.caltevio.activity.R.id.viewpager);
        // The adapter reads the fragments and titles lists on each call, so both lists must be
        // filled before setAdapter below.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };


        titles.add("品牌选车");
        titles.add("条件选车");

        // Null when the intent has no "NewCarSearchMap" extra; the null map is still passed to the
        // fragment's arguments and to handleBrandSelection.
        HashMap<String, String> brandMap = (HashMap<String, String>) getIntent()
                .getSerializableExtra("NewCarSearchMap");

        BrandSelectFragment brandSelectFragment = new BrandSelectFragment();


        Bundle args = new Bundle();
        args.putSerializable("NewCarSearchMap", brandMap);
        brandSelectFragment.setArguments(args);
        fragments.add(brandSelectFragment);


        RequireSelectFragment requireSelectFragment = new RequireSelectFragment();

        fragments.add(requireSelectFragment);

        viewPager.setAdapter(pagerAdapter);
        // Added after setAdapter, so it only runs on later page changes, not for the starting
        // page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    resetText.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                } else {
                    resetText.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                }
            }
        });
        // Runs before the initial tab is chosen, so a "filter" request still ends on tab 1 even if
        // this call moved to tab 0.
        handleBrandSelection(brandMap);
        if ("filter".equals(getIntent().getStringExtra("select"))) {
            viewPager.setCurrentItem(1);
            // The visibility is set here as well, so the title bar matches tab 1 right away.
            searchIcon.setVisibility(View.GONE);
        } else {
            // Page 0 is shown, and the listener has not run for it, so the reset text is hidden by
            // hand.
            resetText.setVisibility(View.GONE);
        }
    }

    /**
     * Routes a brand map in one of three ways. A null map posts the event and returns. A "series"
     * of "57" opens the series price page. A "series" of "0", or none at all, shows tab 0 and
     * posts the event.
     */
    private void handleBrandSelection(HashMap<String, String> brandMap) {
        EventType eventType = EventType.NEW_CAR_SELECTED_BRAND;
        // The map is attached before the null check, so the null case posts the event carrying a
        // null value.
        eventType.setValue(brandMap);
        if(brandMap == null){
            EventBus.getDefault().post(eventType);
            return;
        }

        String brandSeriesId = brandMap.get("series");

        //品牌选车到二级
        if (AppUtils.isNotEmpty(brandSeriesId) && Integer.parseInt(brandSeriesId) > 0) {
            Intent i = new Intent();
            i.putExtra("series", brandSeriesId);
            i.putExtra("series_name", brandMap.get("series_name"));
            i.putExtra("last_class_name", "HomeFragment");

            WebLinkHelper.openFloorPriceH5(this, i);
        } else {
            // Switches back to the brand tab when another tab is showing, so the posted selection
            // goes with the brand page being visible.
            if(viewPager.getCurrentItem() != 0){
                viewPager.setCurrentItem(0);
            }
            EventBus.getDefault().post(eventType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result returns early, so super.onActivityResult is skipped as well.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Matches the request code used when the search screen is started from icon2 in
            // onClick.
            case 9000:
                HashMap<String, String> brandMap = (HashMap<String, String>) data
                        .getSerializableExtra("NewCarSearchMap");
                handleBrandSelection(brandMap);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // instantiateItem hands back the fragment already attached at this position and does not
        // create a new one. finishUpdate then commits any transaction that call opened.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        pagerAdapter.finishUpdate(viewPager);
        if (fragment instanceof BrandSelectFragment) {
            BrandSelectFragment brandSelectFragment = (BrandSelectFragment) fragment;
            // closeDrawerIfOpen returning false means nothing was closed, so the normal back
            // behaviour runs.
            if(!brandSelectFragment.closeDrawerIfOpen()){
                super.onBackPressed();
            }
        } else {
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
                searchIntent.putExtra("category", "newcarprice");
                searchIntent.putExtra("last_class_name", "newCarPrice");
                // The search screen's result comes back through onActivityResult under request
                // code 9000.
                startActivityForResult(searchIntent, 9000);

                break;
            case com.caltevio.activity.R.id.tv_right:
                // Only the fragment returned for position 1 is reset, and a null result skips the
                // reset.
                RequireSelectFragment findCurrentFragment = (RequireSelectFragment) FragmentExtensionsKt
                        .findCurrentFragment(viewPager, getSupportFragmentManager(), 1);
                if(findCurrentFragment != null){
                    findCurrentFragment.resetFilter();
                }
                break;
            default:
                break;
        }
    }

}
