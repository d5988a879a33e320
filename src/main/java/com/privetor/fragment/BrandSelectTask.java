/*
 * Restores a brand from search parameters after applySearchParams posts it: copies the adapter
 * item into the fragment's history record, scrolls the brand list to it, then posts
 * SeriesSelectTask 100 ms later.
 */
package com.privetor.fragment;

import android.os.Handler;

import com.privetor.adapter.HotBrandListAdapter;
import com.privetor.data.BrandInfo;

class BrandSelectTask implements Runnable {

    final CarSelectorFragment fragment;
    final HotBrandListAdapter adapter;
    final int position;

    BrandSelectTask(CarSelectorFragment fragment, HotBrandListAdapter adapter,final int finalPosition) {
        this.fragment = fragment;
        this.adapter=adapter;
        this.position=finalPosition;
    }

    @Override
    public void run() {
        BrandInfo item = (BrandInfo) adapter.getItem(position);
        fragment.brandName = item.getName();
        // The id is not taken from the item but from fragment.brandId, which applySearchParams set
        // before posting this task.
        fragment.his.setId(fragment.brandId);
        fragment.his.setName(fragment.brandName);
        fragment.his.setInitial(item.getInitial());
        fragment.brandListView.setSelection(position);
        new Handler().postDelayed(new SeriesSelectTask(this), 100);
    }
}
