/*
 * Routes a push payload, held as a string map, to a page: the message update page when
 * isPushAllowed accepts its "b" and "v" values, otherwise a deep link, a web page or a message
 * detail chosen by the "t" type. The types ending in _L need a logged-in user. When isLogin is
 * false, the payload goes to LoginHelper, and the login callback runs handlePushPayload again with
 * isLogin set to true.
 */
package com.privetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.privetor.activity.NaviActivity;
import com.ralrevel.toc.helper.LoginCallback;
import com.ralrevel.toc.helper.LoginHelper;
import com.ralrevel.toc.module.message.MessageConfigHelper;
import com.ralrevel.toc.module.message.MessageDispatcher;
import com.ralrevel.toc.module.message.MessageUpdateActivity;

import app.route.Router;
import app.route.RouteExtKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推送路由中心：集中处理推送跳转逻辑
 */
public class PushRouter {


    /**
     * 解析推送载荷并路由到对应页面
     */
    public static void handlePushPayload(Context context, HashMap<String, String> pushData, boolean isLogin) {
        String type = pushData.get("t");
        if ("DEFAULT".equals(type)) return;

        // This check comes before the type switch, so it applies even when "t" is null or unknown;
        // e.g. "v" = "400" opens the update page whatever "t" holds.
        if (isPushAllowed(pushData.get("b"), pushData.get("v"))) {
            openMessageUpdate(context);
            return;
        }

        // Needed before the switch, because switching on a null String throws
        // NullPointerException.
        if (type == null) return;

        // A missing or whitespace-only "u" becomes empty, so the URL types return early.
        String url = pushData.get("u") != null ? pushData.get("u").trim() : "";
        String a = pushData.get("a");

        switch (type) {
            case "URL_L":
                if (TextUtils.isEmpty(url)) return;
                if (isLogin) {
                    openDeepLink(context, url);
                } else {
                    routeWithLogin(context, pushData);
                }
                break;
            case "URL":
                if (TextUtils.isEmpty(url)) return;
                openWebPage(context, url);
                break;
            case "OPEN":
                if (TextUtils.isEmpty(a)) return;
                openMessageDetail(context, pushData);
                break;
            case "OPEN_L":
                if (TextUtils.isEmpty(a)) return;
                if (isLogin) {
                    openMessageDetail(context, pushData);
                } else {
                    routeWithLogin(context, pushData);
                }
                break;
        }
    }

    /**
     * The whole payload is replayed after login, so the DEFAULT and update checks run again before
     * the logged-in branch is taken.
     */
    private static void routeWithLogin(Context context, HashMap<String, String> pushData) {
        LoginHelper.loginWithListener(context, new LoginCallback() {
            @Override
            public void isLogin() {
                if (pushData != null && pushData.size() > 0) {
                    handlePushPayload(context, pushData, true);
                }
            }
        });
    }

    private static void openDeepLink(Context context, String url) {
        RouteExtKt.goLoginCheckedWith(Router.Companion.from(context).build(url), true, null);
    }

    private static void openMessageDetail(Context context, HashMap<String, String> pushData) {
        MessageDispatcher.dispatchParams(context, pushData);
    }

    private static void openMessageUpdate(Context context) {
        Intent intent = new Intent(context, MessageUpdateActivity.class);
        // The fromNotify extra is only set when AppManager lists no NaviActivity.
        if (!isNaviActivityVisible()) {
            intent.putExtra("fromNotify", "notify");
        }
        context.startActivity(intent);
    }

    private static void openWebPage(Context context, String url) {
        Router.Companion.from(context).open(url);
    }

    public static boolean isNaviActivityVisible() {
        // Walks a copy of AppManager's list and reports whether any tracked activity is a
        // NaviActivity, whether or not it is on screen.
        ArrayList<Activity> activities = new ArrayList<>(AppManager.getActivities());
        for (Activity activity : activities) {
            if (activity instanceof NaviActivity) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPushAllowed(String pushBrand, String pushVersion) {
        List<String> allKeys = MessageConfigHelper.getAllKeys();
        // True when a non-empty brand is not among MessageConfigHelper's keys; e.g. brand "x" with
        // no keys gives true, and an empty brand gives false here.
        boolean b = AppUtils.isNotEmpty(pushBrand) && !allKeys.contains(pushBrand);
        try {
            if (AppUtils.isNotEmpty(pushVersion)) {
                int version = Integer.parseInt(pushVersion);
                // A version above 352 also forces true. A non-numeric version is ignored and keeps
                // the brand result, so "abc" with an empty brand returns false.
                if (version > Integer.parseInt("352")) {
                    b = true;
                }
            }
        } catch (NumberFormatException ignored) {
        }
        return b;
    }
}
