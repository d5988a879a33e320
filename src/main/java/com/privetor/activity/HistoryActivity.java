/*
 * Hosts three history pages behind a tab indicator: assessment history, sell-car history and
 * browse history. HistoryPagerAdapter supplies both the tab label and the fragment for each
 * position, and IndicatorViewPager links the indicator to the pager so that tapping a tab changes
 * the page. Swiping is turned off, so the tabs are the only way to switch pages. onResume and
 * onPause report the activity to Umeng's MobclickAgent for session analytics.
 */
package com.privetor.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.privetor.fragment.BrowseHistoryFragment;
import com.privetor.fragment.PageFragment;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.viewpager.SViewPager;
import com.ralrevel.toc.module.assess.history.QuickAssessHisFragment;
import com.ralrevel.toc.module.sellcar.SellCarHisFragment;
import com.umeng.analytics.MobclickAgent;

public class HistoryActivity extends BaseActivity {

    private IndicatorViewPager.IndicatorFragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        ImageButton back = (ImageButton) findViewById(com.caltevio.activity.R.id.icon1);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(com.sdk.R.id.title);
        title.setText(R.string.history_title);

        SViewPager viewPager = (SViewPager) findViewById(R.id.history_viewPager);
        // With scrolling disabled on the SViewPager, page changes come only from the indicator.
        viewPager.setCanScroll(false);

        ScrollIndicatorView indicatorView = (ScrollIndicatorView) findViewById(R.id.history_indicator);
        // Draws an orange bar under the selected tab; the transition listener shows the selected
        // tab's text in orange and the others in text2.
        indicatorView.setScrollBar(new com.shizhefei.view.indicator.slidebar.ColorBar(this, getResources().getColor(R.color.orange), 5));
        indicatorView.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColorId(this, R.color.orange, R.color.text2));

        // A limit of 2 with 3 pages keeps every page in range. From page 0, pages 1 and 2 are both
        // within two steps, so switching tabs does not tear down a page's view.
        viewPager.setOffscreenPageLimit(2);
        final IndicatorViewPager viewPagerHelper = new IndicatorViewPager(indicatorView, viewPager);
        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
        viewPagerHelper.setAdapter(pagerAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the call in onResume so the analytics session covers only the time the
        // activity is in the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private class HistoryPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public HistoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Positions run from 0 to 2 because getCount returns 3; the switch maps each one to
            // its tab label string.
            int textRes = 0;
            if (convertView == null) {
                // A recycled tab view is reused and only its text is reset. The root of the
                // inflated layout must be a TextView for the cast below.
                convertView = LayoutInflater.from(HistoryActivity.this).inflate(R.layout.history_indicator_tab, container, false);
            }
            TextView textView = (TextView) convertView;
            switch (position) {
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
            return convertView;
        }


        @Override
        public Fragment getFragmentForPage(int position) {
            // Each page is a PageFragment subclass, so setPageName is available whichever case is
            // taken.
            PageFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new QuickAssessHisFragment();
                    fragment.setPageName("AssessHistoryFragment");
                    break;
                case 1:
                    fragment = new SellCarHisFragment();
                    fragment.setPageName("SellCarHistoryFragment");
                    break;
                case 2:
                    fragment = new BrowseHistoryFragment();
                    fragment.setPageName("BrowseHistoryFragment");
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases handled in getViewForTab and getFragmentForPage.
            return 3;
        }
    }

}
