/*
 * Supplies ViewPager pages inflated from one layout and filled by an optional ConvertCallback with
 * the item and its position. Pages removed in destroyItem go into a pool, and instantiateItem
 * draws from that pool before inflating a new page. getItemPosition always answers POSITION_NONE,
 * so every notifyDataSetChanged rebuilds all pages. The notifyDataSetChanged override also
 * forwards each notification to the optional ChangeListener.
 */
package com.privetor.adapter.baseAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter<T> extends PagerAdapter {
    private Context context;
    private ArrayList<View> recycledViews = new ArrayList<>();
    /**
     * Defaults to zero, so setLayoutId must supply a real layout before the first page is
     * inflated.
     */
    private int layoutId;
    private ConvertCallback<T> convertListener;
    private List items;
    private ChangeListener changeListener;

    public interface ConvertCallback<T> {
        void convert(View view, T data,int position);
    }

    public interface ChangeListener {
        void notifyChanged();
    }

    public ViewPagerAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();

    }

    public ViewPagerAdapter<T> setConvertListener(ConvertCallback<T> convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    public ViewPagerAdapter<T> setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /**
     * Replaces the list without notifying; call notifyDataSetChanged afterwards if the pager is
     * already showing pages.
     */
    public ViewPagerAdapter<T> setItems(List tList) {
        this.items = tList;
        return this;
    }

    public ViewPagerAdapter<T> setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        if (object != container) {
            recycledViews.add(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, because instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.notifyChanged();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView;
        if (recycledViews.isEmpty()) {
            convertView = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
        } else {
            // Taking from the front reuses the page that was removed earliest.
            convertView = recycledViews.remove(0);
        }
        container.addView(convertView);
        if (convertListener != null) {
            // Without a callback, a reused page keeps whatever its previous binding left in it.
            convertListener.convert(convertView, (T) items.get(position),position);
        }
        return convertView;
    }
}
