/*
 * Holds per-message-type settings (view options, a notify Event and a list Event, Params maps, a
 * key) and turns message text into markup. convertMSGContent matches a %s format against the
 * filled-in content and wraps each substituted value in an orange font tag unless its index is
 * listed in ignoreColor, so setIgnoreColor must run before conversion for its indices to apply.
 * Event, Params and ViewConfig are plain holders; ViewConfig supplies display defaults.
 */
package com.privetor.data.message;

import com.privetor.util.AppUtils;

import java.util.Arrays;
import java.util.Map;

public class MessageType {


    /**
     * Rebuilds content by locating each literal piece of format inside it. Example: format "You
     * got %s points from %s", content "You got 5 points from Bob" gives pieces ["You got ", "
     * points from ", ""], and the result is "You got <font color=\"#FF6600\">5</font> points from
     * <font color=\"#FF6600\">Bob</font>". A null or blank format returns content unchanged. A
     * format with no %s returns the format text itself, not content.
     */
    public String convertMSGContent(String format, String content) {
        if (format == null) return content;
        if (AppUtils.isBlank(format)) {
            return content;
        }
        // Collapses adjacent placeholders such as "%s%s" into one "%s", since two values with no
        // literal between them could not be told apart.
        final String regex = "(%s){2}";
        format = format.replaceAll(regex, "%s");
        // The -1 limit keeps trailing empty pieces, so a format ending in %s yields a final ""
        // that the last-placeholder check below relies on.
        String[] test = format.split("%s", -1);
        if (test.length == 0) {
            return content;
        }
        StringBuilder builder = new StringBuilder();
        int start = 0;
        int a, b = 0;
        String t;

        builder.append(test[0]);
        int len = test.length;
        for (int i = 1; i < len; i++) {
            t = test[i - 1];
            // a is where the literal before placeholder i-1 starts; the value begins at a +
            // t.length() and ends where the next literal is found.
            a = content.indexOf(t, start);

            start = a + t.length();
            b = content.indexOf(test[i], start);

            //最后 是%s
            if (i == len - 1 && "".equals(test[i])) {
                b = content.length();
            }
            // If either literal is not found, this placeholder's value and the following literal
            // are left out of the output.
            if (a > -1 && b > -1) {
                String matchs = content.substring(a + t.length(), b);
                // ignoreColor holds zero-based placeholder indices and must be sorted ascending
                // for Arrays.binarySearch; a matched index is appended without the font tag.
                if (ignoreColor != null && Arrays.binarySearch(ignoreColor, i - 1) >= 0) {
                    builder.append(matchs);
                } else {
                    builder.append("<font color=\"#FF6600\">");
                    builder.append(matchs);
                    builder.append("</font>");
                }

                builder.append(test[i]);
            }
            // The next search starts at the following literal, so repeated literals are matched
            // left to right.
            start = b;
        }
        return builder.toString();
    }

    private ViewConfig viewConfig;
    /**
     * Read only by convertMSGContent; null means every value is colored.
     */
    private int[] ignoreColor;
    private String extra;
    private String key;
    private String a;
    private Params params;
    private Event notifyEvent;
    private Event listEvent;


    public String getA() {
        return a;
    }

    public String getKey() {
        return key;
    }

    public Event getListEvent() {
        return listEvent;
    }

    public Event getNotifyEvent() {
        return notifyEvent;
    }

    public Params getParams() {
        return params;
    }

    public ViewConfig getViewConfig() {
        return viewConfig;
    }

    public void setA(String a) {
        this.a = a;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }


    public void setIgnoreColor(int[] ignoreColor) {
        this.ignoreColor = ignoreColor;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setListEvent(Event listEvent) {
        this.listEvent = listEvent;
    }

    public void setNotifyEvent(Event notifyEvent) {
        this.notifyEvent = notifyEvent;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public void setViewConfig(ViewConfig viewConfig) {
        this.viewConfig = viewConfig;
    }

    @Override
    public String toString() {
        return "MessageType{" +
                "key='" + key + '\'' +
                ", a='" + a + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }

    public static class Event {
        private String key;
        private String umeng;
        private String name;
        private String value;

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getUmeng() {
            return umeng;
        }

        public String getValue() {
            return value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUmeng(String umeng) {
            this.umeng = umeng;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static class Params {

        private Map<String, String> list;
        private Map<String, String> notify;

        public Map<String, String> getList() {
            return list;
        }

        public Map<String, String> getNotify() {
            return notify;
        }

        public void setList(Map<String, String> list) {
            this.list = list;
        }

        public void setNotify(Map<String, String> notify) {
            this.notify = notify;
        }
    }

    public static class ViewConfig {
        /**
         * Defaults used when these fields are not set: read-more shown with its default label,
         * image and divider hidden.
         */
        private boolean showReadMore = true;
        private boolean showImg = false;
        private boolean showDivider = false;
        private String readMore = "阅读全文";


        public String getReadMore() {
            return readMore;
        }

        public boolean isShowDivider() {
            return showDivider;
        }

        public boolean isShowImg() {
            return showImg;
        }

        public boolean isShowReadMore() {
            return showReadMore;
        }


        public void setReadMore(String readMore) {
            this.readMore = readMore;
        }

        public void setShowDivider(boolean showDivider) {
            this.showDivider = showDivider;
        }

        public void setShowImg(boolean showImg) {
            this.showImg = showImg;
        }

        public void setShowReadMore(boolean showReadMore) {
            this.showReadMore = showReadMore;
        }

    }
}
