/*
 * Holds one batch of Tencent IM messages together with the ImHelper.ImEventType it was raised for,
 * and optionally a TIMMessageLocator. The public constructor sets only the type and the messages,
 * so the locator stays null until setLocator is called.
 */
package com.ralrevel.toc.module.im;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;

public class MessageGroup {
    private TIMMessageLocator locator;
    private ImHelper.ImEventType type;
    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show
     * through getMessages.
     */
    private List<TIMMessage> messages;

    public MessageGroup(ImHelper.ImEventType type, List<TIMMessage> messages) {
        this.type = type;
        this.messages = messages;
    }

    public ImHelper.ImEventType getType() {
        return this.type;
    }

    public List<TIMMessage> getMessages() {
        return this.messages;
    }

    public TIMMessageLocator getLocator() {
        return this.locator;
    }

    public void setType(ImHelper.ImEventType type) {
        this.type = type;
    }

    public void setMessages(List<TIMMessage> messages) {
        this.messages = messages;
    }

    public void setLocator(TIMMessageLocator locator) {
        this.locator = locator;
    }

    /**
     * Private, so code outside this class has to supply a type and messages.
     */
    private MessageGroup() {
    }
}
