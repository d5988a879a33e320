/*
 * Serves a list of fragments to a ViewPager, with the page count equal to the list size and each
 * page being the fragment at that position.
 */
package com.privetor.adapter.baseAdapter;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = null;

    public FragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        fragments = list;
    }

    @Override
    public Fragment instantiateItem(View container, int position) {
        return fragments.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the end falls back to the first fragment; with an empty list, get(0)
        // throws IndexOutOfBoundsException.
        return position < fragments.size() ? fragments.get(position) : fragments.get(0);
    }
}
