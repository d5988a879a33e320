/*
 * Each call sends its request on a new thread and reports the outcome once through the handler, so
 * results arrive on the handler's thread.
 */
package com.caltevio.api;

import android.os.Handler;

import com.caltevio.data.CouponInfo;
import com.google.gson.Gson;
import com.privetor.data.DataLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * The car-friend welfare coupons of the signed-in user, a page at a time, on a worker thread.
 * A page arrives at the handler as message 76 with the CouponInfo; a failure as message 71 with
 * the text to show.
 */
public class CouponApi {

    public static final int MSG_COUPONS = 76;
    public static final int MSG_ERROR = 71;

    private final DataLoader dataLoader;
    private final Handler handler;

    public CouponApi(DataLoader dataLoader, Handler handler) {
        this.dataLoader = dataLoader;
        this.handler = handler;
    }

    /** Coupons still valid. */
    public void getCoupons(int page) {
        load(page, "1");
    }

    /** Coupons that have expired. */
    public void getExpiredCoupons(int page) {
        load(page, "2");
    }

    /**
     * Every call starts its own thread, so two loads in a row may answer in either order.
     */
    private void load(final int page, final String status) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("page", String.valueOf(page));
                params.put("status", status);
                // The stored username is sent as tel.
                params.put("tel", dataLoader.load(dataLoader.getContext(), "username", ""));
                DataLoader.HTTPResult result = dataLoader.doPost(DataLoader.getServerURL() + "/api/lib/Coupon_activity/coupon_list", params);
                // There are three outcomes: a parsed page as message 76, a body that fails to
                // parse as 71 with a fixed text, and a failed request as 71 with result.msg.
                if (result.success) {
                    try {
                        CouponInfo info = new Gson().fromJson(result.data, CouponInfo.class);
                        handler.obtainMessage(MSG_COUPONS, info).sendToTarget();
                        return;
                    } catch (RuntimeException e) {
                        handler.obtainMessage(MSG_ERROR, "网络开小差了，请检查网络！").sendToTarget();
                        return;
                    }
                }
                handler.obtainMessage(MSG_ERROR, result.msg).sendToTarget();
            }
        }).start();
    }
}
