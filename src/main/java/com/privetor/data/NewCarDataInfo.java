/*
 * Holds the shortcut buttons of a section, and each button can open its own link when tapped. A
 * click reaches onClick, which hands the link and the button's need_login flag to the router's
 * login-checked navigation.
 */
package com.privetor.data;

import java.util.List;

/**
 * The new-car home section: its shortcut buttons.
 */
public class NewCarDataInfo {
    public List<ButtonsBean> buttons;

    public List<ButtonsBean> getButtons() {
        return buttons;
    }

    public void setButtons(List<ButtonsBean> buttons) {
        this.buttons = buttons;
    }

    public static class ButtonsBean {
        public String title;
        public String icon;
        public String link;
        /**
         * The flag is false unless set, so a button whose data lacks it opens without the login
         * check.
         */
        public boolean need_login;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public boolean isNeed_login() {
            return need_login;
        }

        public void setNeed_login(boolean need_login) {
            this.need_login = need_login;
        }
        
        /** Opens the button's link, through the login check when it needs login. */
        public void onClick(android.view.View v) {
            // Returns early on a missing view, context or link, so a half-filled button never
            // starts navigation.
            if (v == null || v.getContext() == null || com.privetor.util.AppUtils.isBlank(link)) {
                return;
            }
            // Builds the route from the view's context and the link, then passes need_login so the
            // login check decides whether to stop; the last argument is left null.
            app.route.RouteExtKt.goLoginCheckedWith(app.route.Router.navigatorInstance.with(v.getContext()).url(link), need_login, null);
        }
    }
}
