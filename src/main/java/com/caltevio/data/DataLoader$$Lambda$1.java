/*
 * Binds a DataLoader, an Activity and a Handler into a c_2 callback; when permit() is invoked, all
 * three captured values go to DataLoader._lambda$getLocationCity$1 in that order.
 */
package com.caltevio.data;

import android.app.Activity;
import android.os.Handler;

import com.branerio.permission.c_2;

final /* synthetic */ class DataLoader$$Lambda$1 implements c_2 {
    private final DataLoader arg$1;
    private final Activity arg$2;
    private final Handler arg$3;

    private DataLoader$$Lambda$1(DataLoader dataLoader, Activity activity, Handler handler) {
        this.arg$1 = dataLoader;
        this.arg$2 = activity;
        this.arg$3 = handler;
    }

    /**
     * Each call returns a new instance holding the given references.
     */
    public static c_2 lambdaFactory$(DataLoader dataLoader, Activity activity, Handler handler) {
        return new DataLoader$$Lambda$1(dataLoader, activity, handler);
    }

    @Override
    public void permit() {
        DataLoader._lambda$getLocationCity$1(this.arg$1, this.arg$2, this.arg$3);
    }
}
