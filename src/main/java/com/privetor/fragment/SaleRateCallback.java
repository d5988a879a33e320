/*
 * Runs on the UI thread after a sale-rate request, passing a non-null cycle result to the
 * fragment's showSaleCycle when the task's type is 73.
 */
package com.privetor.fragment;

import com.privetor.data.AssessCycleInfo;

class SaleRateCallback implements Runnable {
    final AssessCycleInfo cycleInfo;
    final SaleRateTask task;
     @Override
     public void run() {
        if (this.cycleInfo != null) {
            if (this.task.type == 73) {
                this.task.fragment.showSaleCycle(this.cycleInfo);
            }
        }
    }
    SaleRateCallback(SaleRateTask task, AssessCycleInfo cycleInfo) {
        this.task = task;
        this.cycleInfo = cycleInfo;
    }
}
