/*
 * Mutable bean for one article row: a string id, link, title, picture link, post date and view
 * count, each with a plain getter and setter.
 */
package com.caltevio.data;

/**
 * An article of the article list (api article): where it opens, its title, picture, date and views.
 */
public class Article {
    /**
     * The id is a string here, unlike the int id of AppInfo.
     */
    private String id;
    private String url;
    private String title;
    private String picUrl;
    private String postDate;
    /**
     * The view count is held as text, so a caller needing a number has to parse it first.
     */
    private String visitTimes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public String getVisitTimes() {
        return visitTimes;
    }

    public void setVisitTimes(String visitTimes) {
        this.visitTimes = visitTimes;
    }
}
