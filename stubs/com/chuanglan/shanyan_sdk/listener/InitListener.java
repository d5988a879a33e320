// Stand-in for the Shanyan one-key login SDK (not available here): reports the SDK start-up result (1022 means ready).
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
