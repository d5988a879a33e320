/*
 * Shows the user's coupons on three swipeable tabs (unused, used and expired), each a separate
 * fragment. ButterKnife fills the view fields. initViews then builds a FragmentPagerAdapter that
 * reads the parallel titles and fragments lists by position and links it to the tab bar.
 */
package com.caltevio.activity;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltevio.fragment.HaveUsedCouponFragment;
import com.caltevio.fragment.StaleCouponFragment;
import com.caltevio.fragment.UnusedCouponFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends BaseActivity2 {
    @BindView(R.id.mTabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;

    /**
     * fragments and titles are parallel: index i of one must match index i of the other, since the
     * adapter reads both by the same position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private FragmentPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    @BindView(R.id.icon1)
    ImageButton icon1;
    @BindView(R.id.icon2)
    TextView icon2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_coupon);
        // Must run after setContentView and before initViews, which uses the bound icon1, icon2,
        // mTabLayout and mViewPager.
        ButterKnife.bind(this);

        setTitleText("我的优惠券");
        initViews();
    }

    private void initViews() {
        icon1.setImageResource(R.drawable.left_arrow);
        icon2.setVisibility(View.GONE);

        mViewPager.setId(R.id.Coupon_viewpagerID);
        // A limit of 2 with three pages keeps every page in memory once created, so switching tabs
        // does not rebuild them.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setTabsFromPagerAdapter(pagerAdapter);
        mTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
        fragmentManager = getSupportFragmentManager();
        // The adapter keeps no copy of the lists and reads them on each call, so filling them
        // after construction works as long as it happens before setAdapter.
        pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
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

        titles.add("未使用");
        titles.add("已使用");
        titles.add("已过期");

        Fragment fragment1 = new UnusedCouponFragment();
        fragments.add(fragment1);
        Fragment fragment2 = new HaveUsedCouponFragment();
        fragments.add(fragment2);
        Fragment fragment3 = new StaleCouponFragment();
        fragments.add(fragment3);


        mViewPager.setAdapter(pagerAdapter);
        // Builds the tabs from the adapter's page titles and keeps tab and page selection in step.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:


                        break;
                    case 1:


                        break;
                    case 2:


                        break;

                }
            }
        });
    }

    @Override
    @OnClick({R.id.icon1})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon1:
                finish();
                break;
        }
    }
}
