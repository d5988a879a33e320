// Stand-in for the Shanyan one-key login SDK (not available here): reports the sign-in result (1000 with the token, 1011 cancelled).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
