// Stand-in for the China Unicom one-key login SDK (not available here): closes the sign-in page,
// which the stand-in never opens.
package com.sdk.mobile.handler;

public class UiHandler {
    public void disMiss() {
    }

    public void finish() {
    }
}
