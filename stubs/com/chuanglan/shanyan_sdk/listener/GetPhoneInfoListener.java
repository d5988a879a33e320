// Stand-in for the Shanyan one-key login SDK (not available here): reports the number prefetch result.
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
