/*
 * Wraps a DataLoader and a String into a Runnable, so that DataLoader._lambda$null$4 runs with
 * both captured values only when run() is called.
 */
package com.caltevio.data;

final /* synthetic */ class DataLoader$$Lambda$5 implements Runnable {
    private final DataLoader arg$1;
    private final String arg$2;

    /**
     * The fields are final, so every run uses the string given at creation.
     */
    private DataLoader$$Lambda$5(DataLoader dataLoader, String str) {
        this.arg$1 = dataLoader;
        this.arg$2 = str;
    }

    public static Runnable lambdaFactory$(DataLoader dataLoader, String str) {
        return new DataLoader$$Lambda$5(dataLoader, str);
    }

    @Override
    public void run() {
        DataLoader._lambda$null$4(this.arg$1, this.arg$2);
    }
}
