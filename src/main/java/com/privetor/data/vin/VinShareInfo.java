/*
 * Holds the share settings that come with a recognition result as public fields with matching
 * accessors. Nothing here checks or combines them. Callers read isShow_share, the bubble and title
 * texts, and model_recog_share_free either directly or through the getters.
 */
package com.privetor.data.vin;

/**
 * Whether sharing the recognition result unlocks it for free, with the share texts and the bubble shown.
 */
public class VinShareInfo {
    public boolean isShow_share;
    public String bubbleMsg;
    public ShareFree model_recog_share_free;
    public String share_title;
    public String share_sub_title;

    public boolean isShow_share() {
        return isShow_share;
    }

    public void setShow_share(boolean isShow_share) {
        this.isShow_share = isShow_share;
    }

    public String getBubbleMsg() {
        return bubbleMsg;
    }

    public void setBubbleMsg(String bubbleMsg) {
        this.bubbleMsg = bubbleMsg;
    }

    public ShareFree getModel_recog_share_free() {
        return model_recog_share_free;
    }

    public void setModel_recog_share_free(ShareFree model_recog_share_free) {
        this.model_recog_share_free = model_recog_share_free;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_sub_title() {
        return share_sub_title;
    }

    public void setShare_sub_title(String share_sub_title) {
        this.share_sub_title = share_sub_title;
    }

    /** How a share is sent: key "text" sends data.text as plain text, any other key a link card. */
    public static class ShareFree {
        public String key;
        /**
         * data stays null unless it is set. The only shown reader of data.text is a share whose
         * key is "text".
         */
        public Data data;

        public static class Data {
            public String text;
        }
    }
}
