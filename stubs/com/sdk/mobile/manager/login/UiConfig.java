// Stand-in for the China Unicom one-key login SDK (not available here): the look of the sign-in
// page, which the stand-in never opens.
package com.sdk.mobile.manager.login;

public class UiConfig {
    public void setAdapterSystemBar(boolean adapt) {
    }

    public void setShowLoading(boolean show) {
    }

    public void setStarMessage(String message) {
    }

    public void setShowProtocolBox(boolean show) {
    }
}
