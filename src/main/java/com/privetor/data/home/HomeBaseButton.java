/*
 * Abstract, and onClick is not implemented here, so every concrete entry must supply it. Because
 * the class is Serializable, fields added by subclasses must be serializable too.
 */
package com.privetor.data.home;

import android.view.View;

import java.io.Serializable;

/**
 * A clickable entry of a home section: its title and the link a tap opens. Subclasses decide
 * what a tap does.
 */
public abstract class HomeBaseButton implements View.OnClickListener, Serializable {
    protected String title;
    protected String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
