/*
 * img is an int resource id rather than a URL. An unset img reads 0, which names no resource.
 */
package com.privetor.data;

/**
 * A highlight of a car's configuration: its icon resource and its text.
 */
public class ImgText {
    public int img;
    public String text;

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
