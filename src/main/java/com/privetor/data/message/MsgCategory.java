/*
 * Holds the message centre's total unread count and its categories. The total and each category's
 * unreadNum are separate ints, so nothing here checks that the parts add up to the total.
 */
package com.privetor.data.message;

import java.util.List;

/**
 * The message centre's categories (message category list answer): the total unread count and one
 * entry per category.
 */
public class MsgCategory {
    public int unreadNum;
    public List<MsgListInfo> list;

    /**
     * A message category: unread count, title, icon, the latest message and its time, and the
     * message keys the category's list shows.
     */
    public static class MsgListInfo {
        public int unreadNum;
        public String title;
        public String icon;
        public String lastMsg;
        public String time;
        public List<String> keys;

        public MsgListInfo() {
        }

        /**
         * Sets all six fields at once, so a category can be built in one call instead of filling
         * fields one by one.
         */
        public MsgListInfo(int unreadNum, String title, String icon, String lastMsg, String time, List<String> keys) {
            this.unreadNum = unreadNum;
            this.title = title;
            this.icon = icon;
            this.lastMsg = lastMsg;
            this.time = time;
            this.keys = keys;
        }
    }
}
