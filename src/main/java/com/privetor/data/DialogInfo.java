/*
 * Serializable holder for a dialog's data: content, title and link text, a need_login flag, a
 * HomeZhugeEvent and two ImageBean images. ImageBean is nested and is also Serializable, so the
 * images can be serialized with the outer object. The class only has getters and setters; nothing
 * validates or derives a value.
 */
package com.privetor.data;

import com.privetor.data.home.HomeZhugeEvent;

import java.io.Serializable;

public class DialogInfo implements Serializable {

    /**
     * The object fields start null, unlike the empty-string defaults of similar holders, so
     * callers must expect null for anything never set.
     */
    private String content;
    private String link;
    private ImageBean bg_image;
    private ImageBean content_image;
    private HomeZhugeEvent event;
    private String title;
    /**
     * Stays 0 until it is set; this class does not interpret any value.
     */
    private int need_login;

    public ImageBean getBg_image() {
        return bg_image;
    }

    public String getContent() {
        return content;
    }

    public ImageBean getContent_image() {
        return content_image;
    }

    public HomeZhugeEvent getEvent() {
        return event;
    }

    public String getLink() {
        return link;
    }

    public int getNeed_login() {
        return need_login;
    }

    public String getTitle() {
        return title;
    }

    public void setBg_image(ImageBean bg_image) {
        this.bg_image = bg_image;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_image(ImageBean content_image) {
        this.content_image = content_image;
    }

    public void setEvent(HomeZhugeEvent event) {
        this.event = event;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setNeed_login(int need_login) {
        this.need_login = need_login;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Declared static, so it needs no DialogInfo instance. Its floats default to 0 and image
     * defaults to null.
     */
    public static class ImageBean implements Serializable {

        private float aspect_rate;
        private String image;
        private float width_rate;

        public float getAspect_rate() {
            return aspect_rate;
        }

        public String getImage() {
            return image;
        }

        public float getWidth_rate() {
            return width_rate;
        }

        public void setAspect_rate(float aspect_rate) {
            this.aspect_rate = aspect_rate;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setWidth_rate(float width_rate) {
            this.width_rate = width_rate;
        }
    }
}
