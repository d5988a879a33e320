/*
 * Wraps a DataLoader and a Handler into a Runnable. run() hands both to DataLoader._lambda$null$0,
 * so that static method receives the Handler chosen at creation.
 */
package com.caltevio.data;

import android.os.Handler;

final /* synthetic */ class DataLoader$$Lambda$6 implements Runnable {
    private final DataLoader arg$1;
    private final Handler arg$2;

    private DataLoader$$Lambda$6(DataLoader dataLoader, Handler handler) {
        this.arg$1 = dataLoader;
        this.arg$2 = handler;
    }

    public static Runnable lambdaFactory$(DataLoader dataLoader, Handler handler) {
        return new DataLoader$$Lambda$6(dataLoader, handler);
    }

    @Override
    public void run() {
        DataLoader._lambda$null$0(this.arg$1, this.arg$2);
    }
}
