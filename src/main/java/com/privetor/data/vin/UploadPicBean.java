/*
 * Holds a picture's host and path as two separate strings. This class does not join them, so the
 * caller builds the full address.
 */
package com.privetor.data.vin;

/**
 * Where an uploaded picture is stored: the host and the path, joined to make its URL.
 */
public class UploadPicBean {
    public String domain;
    public String pic;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
