/*
 * Carries a single link as text, with a getter and setter that do no checking.
 */
package com.privetor.data.assess;

/**
 * The page with the lowest-price offers for an assessed car.
 */
public class AssessLowerPriceLinkInfo {
    public String link;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
