/*
 * Second restore step, posted by BrandSelectTask: highlights the restored brand, shows the
 * series-loading hint, empties the old series list and calls loadSeries.
 */
package com.privetor.fragment;

import com.privetor.adapter.SeriesAdapter;

class SeriesSelectTask implements Runnable {
    final BrandSelectTask task;

    SeriesSelectTask( BrandSelectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.adapter.setSelectedPosition(task.position);
        task.adapter.notifyDataSetChanged();
        task.fragment.netHintView.showLoading("加载车系中");
        SeriesAdapter tempAdapter = ((SeriesAdapter) task.fragment.seriesListView.getAdapter());
        if (tempAdapter != null)
            tempAdapter.clear();
        // A real series id tells the MSG_SERIES_LOADED handler to select that series and load its
        // models.
        if (task.fragment.seriesId > 0) {
            task.fragment.seriesRestorePending = true;
        }
        task.fragment.loadSeries();
    }
}
