// Stand-in for the China Mobile one-key login SDK (not available here): receives the result JSON.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(int code, JSONObject info);
}
