// Written by hand as the data binding generator writes it (the generator does not run in this
// build): the ids of the binding variables, the same as DataBinderMapperImpl's BrIdHolder.
package com.privetor.activity;

public class BR {
    public static final int _all = 0;
    public static final int onlineInfo = 1;
}
