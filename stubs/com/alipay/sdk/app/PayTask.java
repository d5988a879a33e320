// Stand-in for the Alipay SDK (not available here): there is no Alipay client or server here, so
// every payment answers "cancelled by the user" (resultStatus 6001). Only a test may make it
// answer otherwise, through setResultStatusForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String CANCELLED = "6001";
    private static volatile String resultStatus = CANCELLED;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus later payments answer ("9000" paid, "6001" cancelled). */
    public static void setResultStatusForTest(String status) {
        resultStatus = status;
    }

    /** Pays for {@code orderInfo}; returns resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Answers at once with no payment screen; the real SDK runs the Alipay payment before
        // returning.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", CANCELLED.equals(resultStatus) ? "cancelled" : "");
        return result;
    }
}
