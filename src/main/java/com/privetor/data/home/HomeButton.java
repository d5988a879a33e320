/*
 * A home-page button built from server data. On click it checks that the view, its context and the
 * inherited link are present, records the optional tracking event, then routes to the link, with
 * need_login passed to the login-checked routing call. Any missing piece makes the click do
 * nothing.
 */
package com.privetor.data.home;

import android.content.Context;
import android.view.View;

import com.privetor.util.AppUtils;

import app.route.Router;
import app.route.RouteExtKt;

/**
 * 首页的普通button
 */

public class HomeButton extends HomeBaseButton {

    protected String icon;
    protected boolean need_login;
    protected String hot_tag;
    protected HomeZhugeEvent event;
    /** The second line under the title; a literal "\\n" in it stands for a line break. */
    protected String sub_title;

    public String getSub_title() {
        return sub_title;
    }

    public HomeZhugeEvent getEvent() {
        return event;
    }

    public String getHot_tag() {
        return hot_tag;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isNeed_login() {
        return need_login;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        Context context = v.getContext();
        if (context == null) {
            return;
        }
        if (AppUtils.isBlank(link)) {
            return;
        }
        // When an event is set, tracking fires before goLoginCheckedWith runs, so it is recorded
        // whatever that call then does. Without an event, a null event id is passed.
        Router router = Router.navigatorInstance.with(context).url(link);
        String eventId = null;
        if (event != null) {
            eventId = event.getEvent();
            event.oneZhugeTrack();
        }
        RouteExtKt.goLoginCheckedWith(router, need_login, eventId);
    }

    public void setEvent(HomeZhugeEvent event) {
        this.event = event;
    }

    public void setHot_tag(String hot_tag) {
        this.hot_tag = hot_tag;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNeed_login(boolean need_login) {
        this.need_login = need_login;
    }
}
