/*
 * Serves pre-built views as pages, using each view itself as the page key.
 */
package com.caltevio.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages made of views the caller built, with the titles a tab bar shows for them.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final List<View> views;
    private List<String> titles;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check, which works because instantiateItem returns the page's view as its
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent; destroyItem removes it so the same view can be added
        // again when the page returns.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are optional; a missing list or a position past its end gives null.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
