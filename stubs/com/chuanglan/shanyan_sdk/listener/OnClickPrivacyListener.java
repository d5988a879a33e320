// Stand-in for the Shanyan one-key login SDK (not available here): reports a tap on an agreement link.
package com.chuanglan.shanyan_sdk.listener;

public interface OnClickPrivacyListener {
    void onClick(int code, String result, String operator);
}
