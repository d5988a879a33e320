// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): a conversation with one peer. Sent messages are kept here, in this process,
// for the conversation list and the history calls.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static long nextSeq = 1;

    private final TIMConversationType type;
    private final String peer;
    private final String owner;
    final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(TIMConversationType type, String peer, String owner) {
        this.type = type;
        this.peer = peer;
        this.owner = owner;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Sends as the signed-in user; the message is kept and reported sent on the main thread. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        if (owner.isEmpty() || !owner.equals(TIMManager.getInstance().getLoginUser())) {
            MAIN.post(() -> callback.onError(6014, "not logged in"));
            return;
        }
        synchronized (TIMConversation.class) {
            msg.sender = owner;
            msg.self = true;
            msg.timestamp = System.currentTimeMillis() / 1000;
            msg.seq = nextSeq++;
            msg.status = TIMMessageStatus.SendSucc;
            messages.add(msg);
        }
        MAIN.post(() -> callback.onSuccess(msg));
    }

    public synchronized TIMMessage getLastMsg() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Received messages count as unread; nothing here receives any. */
    public synchronized long getUnreadMessageNum() {
        long unread = 0;
        for (TIMMessage msg : messages) {
            if (!msg.self) {
                unread++;
            }
        }
        return unread;
    }

    /** Up to {@code count} messages older than {@code last} (or the newest), newest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callback) {
        List<TIMMessage> page = new ArrayList<>();
        synchronized (this) {
            int from = last == null ? messages.size() - 1 : messages.indexOf(last) - 1;
            for (int i = from; i >= 0 && page.size() < count; i--) {
                page.add(messages.get(i));
            }
        }
        MAIN.post(() -> callback.onSuccess(page));
    }
}
