/*
 * Shows a two-tab new car price screen: a brand search page (NewCarSearchFragment) and a filter
 * page (CarPriceFragment) in a ViewPager tied to a TabLayout. A brand selection map can come from
 * the launching intent or from the search screen's result (request 9000). Either way it goes
 * through applySearchMap, which opens a series page through ActivityRouter or posts the map on a
 * sticky event for the fragments. The toolbar search icon shows only on the first tab, and a back
 * press on that tab goes to the search fragment first.
 */
package com.caltevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.ralrevel.toc.module.router.ActivityRouter;
import com.caltevio.event.Events.EventType;
import com.caltevio.fragment.CarPriceFragment;
import com.caltevio.fragment.NewCarSearchFragment;
import com.caltevio.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewCarPriceActivity extends BaseActivity2 {
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private View searchView;
    /**
     * fragments and tabTitles are parallel lists the adapter reads by position; getCount uses
     * fragments, so titles must be added in the same order and number.
     */
    private List<Fragment> fragments = new ArrayList<>();
    List<String> tabTitles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_car_price);
        // Order matters: the pager's page listener uses searchView from initToolbar, and
        // setupWithViewPager in initTabLayout needs the adapter and its titles already in place.
        initToolbar();
        initViewPager();
        initTabLayout();
    }

    private void initToolbar() {
        String title = getIntent().getStringExtra("title");
        // Falls back to a default title when the extra is missing or empty.
        if (StringUtils.isEmpty(title)) {
            title = "新车报价";
        }
        setTitleBar(title, R.drawable.left_arrow, R.drawable.nav_search_black);
        // Both toolbar icons share this activity's onClick, which switches on the view id.
        findViewById(R.id.icon1).setOnClickListener(this);

        searchView = findViewById(R.id.icon2);
        searchView.setOnClickListener(this);
        searchView.setVisibility(View.VISIBLE);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        // Titles and fragments are added before setAdapter, so the pager sees both pages when it
        // attaches.
        tabTitles.add("品牌选车");
        tabTitles.add("条件选车");

        NewCarSearchFragment fragment = new NewCarSearchFragment();
        Bundle bundle = new Bundle();
        // The same incoming map goes to the search fragment as an argument and is also applied
        // through applySearchMap below.
        bundle.putSerializable("NewCarSearchMap", getIntent().getSerializableExtra("NewCarSearchMap"));
        fragment.setArguments(bundle);
        fragments.add(fragment);
        CarPriceFragment carPriceFragment = new CarPriceFragment();
        fragments.add(carPriceFragment);

        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 2 keeps both fragments alive, so switching tabs never
        // destroys either one.
        viewPager.setOffscreenPageLimit(2);
        // Registered before the possible setCurrentItem(1) below, so starting on the filter tab
        // also hides the search icon.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    searchView.setVisibility(View.VISIBLE);
                } else {
                    searchView.setVisibility(View.GONE);
                }
            }
        });

        // A missing extra gives a null map, which posts the sticky event with null data.
        applySearchMap((HashMap<String, String>) getIntent().getSerializableExtra("NewCarSearchMap"));

        String start = getIntent().getStringExtra("select");
        if ("filter".equals(start)) {
            viewPager.setCurrentItem(1);
        }
    }


    private void initTabLayout() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_linear_layout);
        tabLayout.setBackgroundColor(Color.WHITE);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.icon1:
                finish();
                break;
            case R.id.icon2:
                intent = new Intent(this, NewSearchActivity.class);
                intent.putExtra("category", "newcarprice");
                intent.putExtra("last_class_name", "newCarPrice");
                // Request code 9000 is the one onActivityResult matches to apply the returned map.
                startActivityForResult(intent, 9000);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // instantiateItem returns the fragment attached to the pager for the current page,
        // including one restored by the fragment manager.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        // instantiateItem may open a fragment transaction to attach the page; finishUpdate commits
        // it.
        pagerAdapter.finishUpdate(viewPager);
        if (fragment instanceof NewCarSearchFragment) {
            // the search fragment may consume the back press itself
            if (!((NewCarSearchFragment) fragment).handleBackPressed()) super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 9000:
                    // The search screen returns its choice under the same NewCarSearchMap key the
                    // launching intent uses.
                    applySearchMap((HashMap<String, String>) data.getSerializableExtra("NewCarSearchMap"));
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void applySearchMap(HashMap<String, String> map) {
        // The map is set on the event constant in every case, so the event keeps the latest map
        // even on the routing branch, which does not post it. Posting it as sticky lets
        // subscribers that register later still receive the last selection.
        EventType.NEW_CAR_SELECTED_BRAND.setData(map);
        if (map == null) {
            EventBus.getDefault().postSticky(EventType.NEW_CAR_SELECTED_BRAND);
        } else {
            String series = map.get("series");
            // The series must parse to a positive integer: "123" routes to that series page, while
            // empty or "0" stays here. A non-numeric value makes parseInt throw
            // NumberFormatException.
            if (StringUtils.isNotEmpty(series) && Integer.parseInt(series) > 0) {
                Intent intent = new Intent();
                intent.putExtra("series", series);
                intent.putExtra("series_name", map.get("series_name"));
                intent.putExtra("last_class_name", "HomeFragment");
                ActivityRouter.start(this, intent);
            } else {
                // Switches to the brand tab before posting, so the page that reflects the
                // selection is the one shown.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                }
                EventBus.getDefault().postSticky(EventType.NEW_CAR_SELECTED_BRAND);
            }
        }
    }
}
