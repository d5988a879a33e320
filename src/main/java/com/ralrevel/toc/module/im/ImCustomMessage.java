/*
 * Gson-mapped shape of a custom chat message: a numeric type plus a payload holding a title, body
 * text, a URL and an optional pair of button labels. The @SerializedName keys fix the JSON names
 * regardless of the Java field names. The payload's body field reads the key content, the same key
 * that holds the payload object one level up, while button reads btn.
 */
package com.ralrevel.toc.module.im;

import com.google.gson.annotations.SerializedName;

public class ImCustomMessage {

    @SerializedName("content")
    private MessagePayload content;
    @SerializedName("type")
    private int type;


    public MessagePayload getContent() {
        return this.content;
    }

    public int getType() {
        return this.type;
    }

    public void setContent(MessagePayload content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static class MessagePayload {
        @SerializedName("btn")
        private MessageButton button;
        @SerializedName("content")
        private String body;
        @SerializedName("title")
        private String title;
        @SerializedName("url")
        private String url;

        public MessageButton getButton() {
            return this.button;
        }

        public String getBody() {
            return this.body;
        }

        public String getTitle() {
            return this.title;
        }

        public String getUrl() {
            return this.url;
        }

        public void setButton(MessageButton button) {
            this.button = button;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Labels for the cancel and confirm buttons; either one stays null when its key is
         * missing.
         */
        public static class MessageButton {
            @SerializedName("cancel")
            private String cancel;
            @SerializedName("confirm")
            private String confirm;

            public String getCancel() {
                return this.cancel;
            }

            public String getConfirm() {
                return this.confirm;
            }

            public void setCancel(String cancel) {
                this.cancel = cancel;
            }

            public void setConfirm(String confirm) {
                this.confirm = confirm;
            }
        }
    }
}
