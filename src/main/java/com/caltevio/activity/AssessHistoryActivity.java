/*
 * Hosts the valuation history as three tabs (free valuation, accurate pricing and condition
 * pricing) in a ViewPager backed by fixed fragment and title lists. The toolbar's search icon
 * opens AssessHisSearchActivity with a search type for the first two tabs and is hidden on the
 * third. An intent "flag" of "acc" or "car" picks the starting tab through a handler message
 * posted at the end of onCreate. A local "PAY_RESULT" broadcast, registered in onCreate and
 * unregistered in onDestroy, refreshes the accurate or condition fragment when that tab is
 * showing.
 */
package com.caltevio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.toc.module.assess.history.search.AssessHisSearchActivity;
import com.caltevio.fragment.AssessFreeFragment;
import com.caltevio.fragment.CarConditionFragment;
import com.caltevio.fragment.accuratedingjia.AccurateFragment;
import com.example.umengsocial.LocalBroadcastHelper;
import com.caltevio.util.StatsUtils;
import com.caltevio.util.StringUtils;
import com.caltevio.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AssessHistoryActivity extends BaseActivity2 {
	/**
	 * These are parallel lists indexed by page position; the adapter reads both, so they must keep
	 * the same order and length.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> pageTitles = new ArrayList<String>();

	ViewPager viewPager;

	public static final int MSG_SWITCH_TAB = 0x02;

	private ImageView searchIcon;
	private TextView titleText;

	private AccurateFragment accurateFragment;
	private CarConditionFragment carFragment;

	/**
	 * Starts as an empty string rather than null, so the equals checks in the handler are safe
	 * when no flag is passed.
	 */
	private String flag = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assess_accurate_history);
		if(StringUtils.isNotEmpty(getIntent().getStringExtra("flag"))){
			flag = getIntent().getStringExtra("flag");
		}
		initToolbar();
		final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.assess_viewPager);
		viewPager.setId(R.id.AssessHistory_viewpagerID);
		// With a limit of 2 and three pages, every fragment stays attached whichever tab is
		// selected.
		viewPager.setOffscreenPageLimit(2);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setBackgroundColor(getResources().getColor(R.color.white));

		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(fragmentManager) {
			@Override
			public CharSequence getPageTitle(int position) {
				return pageTitles.get(position);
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
		// The titles are added in the same order as the fragments below, because getPageTitle and
		// getItem share one position index.
		pageTitles.add("免费估值");
		pageTitles.add("精准定价");
		pageTitles.add("车况定价");
		final AssessFreeFragment freeFragment = new AssessFreeFragment();
		fragments.add(freeFragment);
		accurateFragment = new AccurateFragment();
		fragments.add(accurateFragment);
		carFragment = new CarConditionFragment();
		fragments.add(carFragment);
		viewPager.setAdapter(fragmentPagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page 0 shows the free fragment's header and the search icon, page 1 keeps search
				// but hides the title, and page 2 hides both. This listener never makes the title
				// visible again.
				switch (position) {
					case 0:
						freeFragment.setHeaderVisible(true);
						searchIcon.setVisibility(View.VISIBLE);
						break;
					case 1:
						freeFragment.setHeaderVisible(false);
						searchIcon.setVisibility(View.VISIBLE);
						titleText.setVisibility(View.GONE);
						break;
					case 2:
						freeFragment.setHeaderVisible(false);
						searchIcon.setVisibility(View.GONE);
						titleText.setVisibility(View.GONE);
						break;

				}
			}
		});
		registerPayReceiver();
		// Posting the message instead of switching directly runs the tab change after onCreate has
		// returned.
		handler.sendEmptyMessage(MSG_SWITCH_TAB);

		// searchIcon is assigned in initToolbar, so initToolbar must run before this line and
		// before any page change reaches the listener.
		searchIcon.setOnClickListener(this::onSearchClick);
	}

	// 打开估值记录搜索页，车况定价页不支持搜索
	private void onSearchClick(View view) {
		// The search type is passed as a long: 0 for the free tab and 1 for the accurate tab. The
		// condition tab returns without opening search.
		long searchType = 0L;
		switch (viewPager.getCurrentItem()) {
			case 0:
				StatsUtils.trackEvent("\u641c\u7d22\u4f30\u503c\u8bb0\u5f55", "\u64cd\u4f5c",
						"\u5feb\u901f\u4f30\u503c\u70b9\u51fb\u641c\u7d22icon");
				break;
			case 1:
				StatsUtils.trackEvent("\u641c\u7d22\u4f30\u503c\u8bb0\u5f55", "\u64cd\u4f5c",
						"\u7cbe\u51c6\u5b9a\u4ef7\u70b9\u51fb\u641c\u7d22icon");
				searchType = 1L;
				break;
			default:
				return;
		}
		startActivity(new Intent(this, AssessHisSearchActivity.class).putExtra("search_type", searchType));
	}

	public void updateTitleLayout(boolean searchVisible) {
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
		// In addRule, -1 turns the rule on and 0 removes it. With search visible the title sits to
		// the left of the search icon; otherwise it aligns to the parent's right edge.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, searchVisible ? 0 : -1);
		layoutParams.addRule(RelativeLayout.LEFT_OF, searchVisible ? R.id.share: 0);
		searchIcon.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
	}

	private void initToolbar() {
		setTitleRes(R.string.assess_history_title);
		final ImageButton leftBt = (ImageButton) findViewById(R.id.left_bt);
		leftBt.setOnClickListener(view -> finish());
		leftBt.setImageResource(R.drawable.left_arrow);
		titleText = ((TextView) findViewById(R.id.title));
		titleText.setPadding(ViewUtils.dpToPx(this, 10), 0, ViewUtils.dpToPx(this, 15), 0);
		searchIcon = (ImageView) findViewById(R.id.share);
		searchIcon.setImageResource(R.drawable.ic_record_search);
		searchIcon.setVisibility(View.VISIBLE);
		searchIcon.setPadding(ViewUtils.dpToPx(this, 2), searchIcon.getPaddingTop(), ViewUtils.dpToPx(this, 15), searchIcon.getPaddingBottom());
		// Gives the same initial layout as updateTitleLayout(true): the title wraps its content
		// and sits to the left of the search icon.
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
		layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.share);
	}

	public void setCurrentTab(int currentTab){
		viewPager.setCurrentItem(currentTab);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
				case MSG_SWITCH_TAB:
					// Any other flag value, including the empty default, leaves the pager on tab
					// 0.
					if(flag.equals("acc")){
						viewPager.setCurrentItem(1);
					}else if(flag.equals("car")){
						viewPager.setCurrentItem(2);
					}
					break;
			}
		}
	};

	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores any broadcast whose action is missing or is not "PAY_RESULT".
			if (intent.getAction() == null || !intent.getAction().equals("PAY_RESULT")) {
				return;
			}
			// A missing "result" extra counts as success. Tab 0 has no refresh, so a payment
			// result while it is showing does nothing.
			if (intent.getBooleanExtra("result", true)) {

				switch (viewPager.getCurrentItem()) {
					case 1:
						accurateFragment.refresh();
						break;
					case 2:
						carFragment.refresh();
						break;
				}
			}
		}
	};

	public void registerPayReceiver() {
		LocalBroadcastHelper.register(payResultReceiver, "PAY_RESULT");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate through registerPayReceiver, so the receiver
		// does not outlive the activity.
		LocalBroadcastHelper.unregister(payResultReceiver);
	}
}
