/*
 * Shows the user's coupons in three swipeable tabs (unused, used and expired), each backed by its
 * own fragment. onCreate binds the views with ButterKnife before initPages configures them,
 * because the bound fields are null until then. The pager's adapter reads the parallel lists
 * fragments and pageTitles, so position i of each list forms one tab.
 */
package com.privetor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.fragment.HaveUsedCouponFragment;
import com.privetor.fragment.StaleCouponFragment;
import com.privetor.fragment.UnusedCouponFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends BaseActivity {

    @BindView(com.caltevio.activity.R.id.icon1)
    ImageButton icon1;
    @BindView(com.caltevio.activity.R.id.icon2)
    TextView icon2;
    @BindView(com.caltevio.activity.R.id.tablayout)
    TabLayout mTabLayout;
    @BindView(com.caltevio.activity.R.id.viewpager)
    ViewPager mViewPager;
    //adapter
    private FragmentPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    /**
     * Filled once in initPages; the adapter reads this list and pageTitles by the same index, so
     * both must stay the same length.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> pageTitles = new ArrayList<>();

    /**
     * Wired to the back icon through the annotation; any other id falls through the switch
     * unhandled.
     */
    @Override
    @OnClick(com.caltevio.activity.R.id.icon1)
    public void onClick(View v) {
        switch (v.getId()) {
            case com.caltevio.activity.R.id.icon1:
                finish();
                break;
        }
    }

    private void initPages() {
        icon1.setImageResource(R.drawable.left_arrow);
        icon2.setVisibility(View.GONE);
        // Gives the pager a fixed id, which FragmentPagerAdapter includes in the tags of the
        // fragments it adds, so it can find them again when the activity is recreated.
        mViewPager.setId(R.id.Coupon_viewpagerID);
        // With three pages, a limit of 2 keeps every page's fragment alive whichever tab is shown.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new FragmentPagerAdapter(fragmentManager) {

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
                return pageTitles.get(position);
            }
        };

        pageTitles.add("未使用");
        pageTitles.add("已使用");
        pageTitles.add("已过期");

        Fragment Untap = new UnusedCouponFragment();
        fragments.add(Untap);
        Fragment hadUsed = new HaveUsedCouponFragment();
        fragments.add(hadUsed);
        Fragment over = new StaleCouponFragment();
        fragments.add(over);

        // Set only after both lists are filled, because the adapter reports their sizes when
        // attached; setupWithViewPager then builds one tab per page from getPageTitle.
        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        ButterKnife.bind(this);
        setTitle("我的优惠券");
        initPages();
    }
}
