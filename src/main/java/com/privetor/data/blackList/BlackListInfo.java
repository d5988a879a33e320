/*
 * Holds a reason text and a list of proof image references. getProofImages returns the held list
 * itself, so changes made through it alter this object.
 */
package com.privetor.data.blackList;

import java.util.List;

/**
 * Why the user is on the blacklist, with the proof pictures.
 */
public class BlackListInfo {
    public String reason;
    public List<String> proofImages;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<String> getProofImages() {
        return proofImages;
    }

    public void setProofImages(List<String> proofImages) {
        this.proofImages = proofImages;
    }
}
