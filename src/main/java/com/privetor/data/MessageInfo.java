/*
 * A mutable holder filled through setters, mostly with strings. version and isNew can be set but
 * have no getter, so code that needs them reads the public fields. messageType is a typed
 * MessageType while type holds the raw key string, and the two are set independently, so nothing
 * keeps them in agreement.
 */
package com.privetor.data;

import com.privetor.data.message.MessageType;

/**
 * One message of the message centre, as shown in the list and handed to its action: the push
 * payload's type and JSON ("c"), whether opening it needs login, and its display fields.
 */
public class MessageInfo {
    public String id;
    public String title;
    public String content;
    /**
     * Already formatted date text; nothing here parses it.
     */
    public String dateString;
    public String url;
    public String picUrl;
    public String version;
    /** The payload's "c": the JSON the message action reads its parameters from. */
    public String jsonC;
    /** The payload's "t": URL, URL_L, OPEN or OPEN_L. */
    public String t;
    /** The message key that picks the action (payload "a" for OPEN, "b" for URL). */
    public String type;
    /**
     * A primitive, so it reads false unless set.
     */
    public boolean needLogin;
    /**
     * Its setter is setIsNew rather than setNew, which matters to any code or mapper that finds
     * setters by name.
     */
    public boolean isNew;
    /**
     * The typed form of the message kind; it stays null until set and is set separately from type.
     */
    public MessageType messageType;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDateString() {
        return dateString;
    }

    public String getUrl() {
        return url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getJsonC() {
        return jsonC;
    }

    public String getType() {
        return type;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setJsonC(String jsonC) {
        this.jsonC = jsonC;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
}
