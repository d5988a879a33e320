// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): there is no IM server here, so signing in succeeds for the user id given, and
// each signed-in user's conversations live in this process (see TIMConversation). Results reach
// the callbacks on the main thread.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Map<String, TIMConversation>> conversations = new HashMap<>();
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    private volatile String loginUser = "";
    private TIMUserConfig userConfig;
    private TIMOfflinePushSettings offlinePushSettings;
    private TIMOfflinePushListener offlinePushListener;
    private TIMOfflinePushToken offlinePushToken;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the context and config and always returns true; the library sets up the SDK with
     * them and can return false.
     */
    public boolean init(Context context, TIMSdkConfig config) {
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    /**
     * Only stores the token; the library registers it with its server for offline push.
     */
    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack callback) {
        offlinePushToken = token;
        main.post(callback::onSuccess);
    }

    /**
     * userSig is never checked here, unlike the library, whose server verifies it at sign-in.
     */
    public void login(String identifier, String userSig, TIMCallBack callback) {
        if (identifier == null || identifier.isEmpty()) {
            main.post(() -> callback.onError(6017, "empty identifier"));
            return;
        }
        loginUser = identifier;
        main.post(() -> {
            callback.onSuccess();
            if (userConfig != null && userConfig.connectionListener != null) {
                userConfig.connectionListener.onConnected();
            }
        });
    }

    public void logout(TIMCallBack callback) {
        loginUser = "";
        main.post(callback::onSuccess);
    }

    /** The signed-in user id, or "" when nobody is signed in. */
    public String getLoginUser() {
        return loginUser;
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        Map<String, TIMConversation> own = conversations.get(loginUser);
        if (own == null) {
            own = new LinkedHashMap<>();
            conversations.put(loginUser, own);
        }
        String key = type + "/" + peer;
        TIMConversation conversation = own.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer, loginUser);
            own.put(key, conversation);
        }
        return conversation;
    }

    /** The signed-in user's conversations that hold messages, latest message first. */
    public synchronized List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        Map<String, TIMConversation> own = conversations.get(loginUser);
        if (own == null) {
            return list;
        }
        for (TIMConversation conversation : own.values()) {
            if (conversation.getLastMsg() != null) {
                list.add(conversation);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getLastMsg().seq, a.getLastMsg().seq));
        return list;
    }

    public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        Map<String, TIMConversation> own = conversations.get(loginUser);
        return own != null && own.remove(type + "/" + peer) != null;
    }

    /**
     * Kept but never called, since no message ever arrives here; the library calls them on new
     * messages.
     */
    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }
}
