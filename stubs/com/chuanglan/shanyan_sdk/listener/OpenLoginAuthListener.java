// Stand-in for the Shanyan one-key login SDK (not available here): reports whether the sign-in page opened (1000).
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
