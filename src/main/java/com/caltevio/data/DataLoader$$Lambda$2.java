/*
 * Turns a DataLoader and Context pair into a BDLocationListener. Each location delivered to
 * onReceiveLocation is forwarded, together with both captured values, to
 * DataLoader._lambda$startInitLocation$5.
 */
package com.caltevio.data;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

final /* synthetic */ class DataLoader$$Lambda$2 implements BDLocationListener {
    private final DataLoader arg$1;
    private final Context arg$2;

    private DataLoader$$Lambda$2(DataLoader dataLoader, Context context) {
        this.arg$1 = dataLoader;
        this.arg$2 = context;
    }

    public static BDLocationListener lambdaFactory$(DataLoader dataLoader, Context context) {
        return new DataLoader$$Lambda$2(dataLoader, context);
    }

    /**
     * The location object is passed through unchanged, after the captured loader and context.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        DataLoader._lambda$startInitLocation$5(this.arg$1, this.arg$2, location);
    }
}
