/*
 * Carries an offer's banner image and link as plain text with a getter and setter; nothing checks
 * that either is present.
 */
package com.privetor.data;

/**
 * A "10% down payment" offer: its banner image and the link it opens.
 */
public class OnePaymentInfo {
    public String image;
    public String link;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
