/*
 * Hosts three valuation pages in a tabbed ViewPager and routes the shared history icon, back
 * presses and visibility changes to them. initViews fills the fragments and pageTitles lists in
 * step, so positions 0, 1 and 2 are the quick, accurate and car-history pages, and the adapter,
 * onClick, onResume and the page listener all rely on those positions. Other code can set the
 * static pendingAccurateTab or pendingCarHistoryTab flags, and onResume and onTabShown consume
 * them to jump to a page once. The car-history page also receives forwarded hidden and visibility
 * changes and decides back handling.
 */
package com.privetor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privetor.activity.AssessHistoryActivity;
import com.privetor.fragment.accuratedingjia.AccurateAssessFragment;
import com.privetor.util.EventTracker;
import com.privetor.util.UiUtils;
import com.ralrevel.toc.helper.LoginCallback;
import com.ralrevel.toc.helper.LoginHelper;
import com.caltevio.activity.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AssessFragment extends BaseFragment {

	/**
	 * Set from outside; the next onResume or onTabShown switches to page 1 and clears it, so one
	 * request moves the pager once.
	 */
	public static boolean pendingAccurateTab;
	public static final int STATE_ACCURATE_TAB = 1;
	public static final int STATE_CAR_HISTORY_TAB = 2;
	public static final int STATE_FLAG_4 = 4;

	/**
	 * Counterpart of pendingAccurateTab for page 2. It is cleared only inside the delayed runnable
	 * of selectCarHistoryPageIfPending, so it stays set for about 10 ms after a request is seen.
	 */
	public static boolean pendingCarHistoryTab;

	FragmentManager fragmentManager;
	FragmentPagerAdapter pagerAdapter;
	ViewPager viewPager;

	private QuickAssessFragment quickFragment;
	private AccurateAssessFragment accurateFragment;

	/**
	 * Built with this fragment rather than in initViews, so onHiddenChanged, setUserVisibleHint
	 * and onBackPressed can forward to it before the view exists.
	 */
	private CarHistoryAssessFragment carHistoryFragment = new CarHistoryAssessFragment();
	/**
	 * fragments and pageTitles must stay the same length and order, because the adapter reads both
	 * with the same position.
	 */
	List<Fragment> fragments = new ArrayList<>();
	List<String> pageTitles = new ArrayList<>();

	@Override
	public void initViews() {
		final TextView icon = (TextView) rootView.findViewById(R.id.icon1);
		icon.setOnClickListener(this);
		fragmentManager = getChildFragmentManager();
		// Uses the child fragment manager, so the pages are children of this fragment; count,
		// items and titles come straight from the two lists filled below.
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

		quickFragment = new QuickAssessFragment();
		accurateFragment = new AccurateAssessFragment();
		fragments.add(quickFragment);
		pageTitles.add("免费估值");
		fragments.add(accurateFragment);
		pageTitles.add("精准定价");
		fragments.add(carHistoryFragment);
		pageTitles.add("车况定价");
		TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		// With three pages, a limit of 2 keeps every page alive off screen, so switching tabs
		// never recreates a page.
		viewPager.setOffscreenPageLimit(2);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {


			@Override
			public void onPageSelected(int position) {
				// Any page change first hides the soft keyboard, so input left open on the
				// previous page does not cover the new one.
				UiUtils.hideSoftKeyboard(icon);
				switch (position) {
				case 1:
					//精准评估页面 tab 切换
					EventTracker.getInstance().trackEnterAccuratePrice("估值页面tab切换");
					break;
				case 2:
					//车况页面tab切换
					refreshCarHistory();
					EventTracker.getInstance().trackCarHistoryQuery("估值-车史定价页");
					break;
				}
			}
		});
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(
				com.privetor.activity.R.layout.fragment_new_assess, container, false);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.icon1) {
			// Every branch opens the same history activity once LoginHelper calls isLogin. The
			// "flag" extra selects the list: none on page 0, "acc" on page 1 and "car" on page 2.
			// Only page 0 tracks the click and passes a source label to the login call.
			if (viewPager.getCurrentItem() == 0) {
				EventTracker.getInstance().trackValuationRecordView("车辆估值页面");
				LoginHelper.loginWithListener(getContext(), new LoginCallback() {
					@Override
					public void isLogin() {
						Intent intent = new Intent(getNaviActivity(),
								AssessHistoryActivity.class);
						startActivity(intent);
					}
				},"点击估值记录");
			} else if (viewPager.getCurrentItem() == 1) {
				LoginHelper.loginWithListener(getContext(), new LoginCallback() {
					@Override
					public void isLogin() {
						Intent intent = new Intent(getNaviActivity(),
								AssessHistoryActivity.class);
						intent.putExtra("flag", "acc");
						startActivity(intent);
					}
				});
			} else if (viewPager.getCurrentItem() == 2) {
				LoginHelper.loginWithListener(getContext(), new LoginCallback() {
					@Override
					public void isLogin() {
						Intent intent = new Intent(getNaviActivity(),
								AssessHistoryActivity.class);
						intent.putExtra("flag", "car");
						startActivity(intent);
					}
				});
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

	}

	@Override
	public void onFirstVisible() {

	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Forwarded before super, so the child sees the change before BaseFragment may call
		// onVisible here.
		if (null != carHistoryFragment) {
			carHistoryFragment.onHiddenChanged(hidden);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
		selectAccuratePageIfPending();
		selectCarHistoryPageIfPending();
		// The isHidden check keeps a resume that happens while this fragment is hidden from acting
		// on the car-history page.
		if (viewPager.getCurrentItem() == 2 && !isHidden()) {
			refreshCarHistory();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (null != carHistoryFragment) {
			carHistoryFragment.setUserVisibleHint(isVisibleToUser);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onTabShown() {
		// Unlike onResume, this fans out to all three children and does not check isHidden.
		quickFragment.onTabShown();
		accurateFragment.onTabShown();
		carHistoryFragment.onTabShown();
		selectAccuratePageIfPending();
		this.selectCarHistoryPageIfPending();
		if (viewPager.getCurrentItem() == 2) {
			refreshCarHistory();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Back handling is left to the car-history page whatever tab is current.
		if (carHistoryFragment != null) {
			return carHistoryFragment.onBackPressed();
		}
		return false;
	}

	public void selectAccuratePageIfPending() {
		if (pendingAccurateTab) {
			// Switches without animation and then clears the flag, so later calls do nothing until
			// the flag is set again.
			viewPager.setCurrentItem(1, false);
			pendingAccurateTab = false;
		}
	}

	public void refreshCarHistory() {
		carHistoryFragment.hideKeyboard();
	}

	public void selectCarHistoryPageIfPending() {
		// new Handler() binds to the calling thread's Looper, so this needs a thread with one,
		// such as the main thread that runs onResume. The flag is checked when the runnable fires,
		// not when it is posted.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (pendingCarHistoryTab) {
					viewPager.setCurrentItem(2, false);
					pendingCarHistoryTab = false;
				}
			}
		}, 10);

	}
}
