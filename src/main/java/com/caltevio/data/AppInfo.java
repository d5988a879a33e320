/*
 * Mutable bean for one recommended-app entry. It holds an int id and string fields for the page
 * link, name, picture link, added date, Android-display flag and description, each with a plain
 * getter and setter and no other logic.
 */
package com.caltevio.data;

/**
 * A recommended app of the app list (api apps): its page, name, icon, date, whether Android shows it, and its description.
 */
public class AppInfo {
    private int id;
    private String url;
    private String name;
    private String pic_url;
    /**
     * The date is kept as a string, and nothing here parses or checks its format.
     */
    private String add_date;
    /**
     * The flag is kept as a string, not a boolean, and the code here never interprets its value.
     */
    private String is_android_show;
    private String desc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getAdd_date() {
        return add_date;
    }

    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }

    public String getIs_android_show() {
        return is_android_show;
    }

    public void setIs_android_show(String is_android_show) {
        this.is_android_show = is_android_show;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
