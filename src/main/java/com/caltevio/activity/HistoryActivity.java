/*
 * Shows three history tabs in a view pager that cannot be swiped: assessment, sell-car and browse
 * history. A scrolling tab indicator switches between them. It also reports the screen's resume
 * and pause to MobclickAgent. onCreate sets the indicator's orange underline and its colour change
 * between selected and unselected tab text. It then joins the indicator and pager with
 * IndicatorViewPager and installs HistoryPagerAdapter. That adapter supplies both the label view
 * and the fragment for each of the three positions.
 */
package com.caltevio.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caltevio.fragment.AssessFreeFragment;
import com.caltevio.fragment.BaseFragment;
import com.caltevio.fragment.BrowseHistoryFragment;
import com.caltevio.fragment.SellCarHistoryFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;
import com.umeng.analytics.MobclickAgent;

/**
 *
 * 历史记录界面
 *  1、 评估历史记录
 *  2、 卖车历史记录
 *  3、 浏览历史记录
 *
 * */
public class HistoryActivity extends BaseActivity2 {

    /**
     * Kept as a field so the adapter, and the fragments it creates, stay referenced for the
     * activity's lifetime.
     */
    private IndicatorViewPager.IndicatorFragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        ImageButton backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.history_title);

        SViewPager viewPager = (SViewPager) findViewById( R.id.history_viewPager);
        // Swiping is turned off, so the tabs in the indicator are the way to change pages.
        viewPager.setCanScroll(false);
        ScrollIndicatorView indicatorView = (ScrollIndicatorView) findViewById(R.id.history_indicator);
        // ColorBar takes an actual colour value, so it is resolved here from resources. The text
        // transition below is given resource ids instead.
        indicatorView.setScrollBar(new ColorBar(this,getResources().getColor(R.color.orange),5));
        // These hold colour resource ids, not colour values; setColorId resolves them itself.
        int selectColor = R.color.orange;
        int unSelectColor = R.color.text2;
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColorId(this,selectColor,unSelectColor));
        // With three pages and a limit of 2, every other page is within reach of whichever one is
        // shown. Once created, all three fragments stay alive across tab switches.
        viewPager.setOffscreenPageLimit(2);

        IndicatorViewPager indicatorHelper = new IndicatorViewPager(indicatorView, viewPager);
        pagerAdapter = new HistoryPagerAdapter(this.getSupportFragmentManager());
        indicatorHelper.setAdapter(pagerAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the report in onResume, so each visit to this screen is opened and closed in
        // the analytics session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    //界面加载器
    private class HistoryPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public HistoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Must stay at 3 to match the three cases in getViewForTab and getFragmentForPage,
            // neither of which has a default branch.
            return 3;
        }

        @Override
        public View getViewForTab(int i, View convertView, ViewGroup container) {
            TextView textView = null;
            // A recycled tab view is reused when one is given. Otherwise history_indicator_tab is
            // inflated, and its root must be a TextView because of the cast.
            if (convertView == null) {
                textView = (TextView) LayoutInflater.from(HistoryActivity.this).inflate(R.layout.history_indicator_tab, container, false);
            }else{
                textView = (TextView) convertView;
            }

            // Positions 0, 1 and 2 map to the assessment, sell-car and browse titles, in the same
            // order as the fragments below.
            int textRes = 0;
            switch (i) {
                case 0:
                    textRes = R.string.assess_history_title;
                    break;
                case 1:
                    textRes = R.string.sellcar_history_title;
                    break;
                case 2:
                    textRes = R.string.browse_history_title;
                    break;

            }
            textView.setText(textRes);

            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each call builds a new fragment and gives it a page name with setPageName. Position
            // 0 uses AssessFreeFragment under the name "AssessHistoryFragment".
            BaseFragment fragment = null;
            switch (position) {
                case 0:{
                    //历史评估记录
                    fragment = new AssessFreeFragment();
                    fragment.setPageName("AssessHistoryFragment");
                    break;
                }
                case 1:{
                    //历史卖车记录
                    fragment = new SellCarHistoryFragment();
                    fragment.setPageName("SellCarHistoryFragment");
                    break;
                }
                case 2:{
                    //历史浏览记录
                    fragment = new BrowseHistoryFragment();
                    fragment.setPageName("BrowseHistoryFragment");
                    break;
                }


            }
            return fragment;
        }
    }
}
