// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): profiles and the blacklist. There is no profile server here: a profile carries
// the user id only (no nickname or avatar), and the blacklist is kept in this process.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> blackList = new LinkedHashSet<>();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        List<TIMFriendResult> results = new ArrayList<>();
        synchronized (blackList) {
            for (String id : identifiers) {
                blackList.add(id);
                results.add(new TIMFriendResult(id, 0));
            }
        }
        main.post(() -> callback.onSuccess(results));
    }

    public void deleteBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        List<TIMFriendResult> results = new ArrayList<>();
        synchronized (blackList) {
            for (String id : identifiers) {
                results.add(new TIMFriendResult(id, blackList.remove(id) ? 0 : 31704));
            }
        }
        main.post(() -> callback.onSuccess(results));
    }

    public void getBlackList(TIMValueCallBack<List<TIMFriend>> callback) {
        List<TIMFriend> friends = new ArrayList<>();
        synchronized (blackList) {
            for (String id : blackList) {
                friends.add(new TIMFriend(id));
            }
        }
        main.post(() -> callback.onSuccess(friends));
    }

    /**
     * forceUpdate is ignored; the library fetches fresh profiles from its server when it is true.
     */
    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> callback) {
        List<TIMUserProfile> profiles = new ArrayList<>();
        for (String id : identifiers) {
            profiles.add(new TIMUserProfile(id, "", ""));
        }
        main.post(() -> callback.onSuccess(profiles));
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> callback) {
        String self = TIMManager.getInstance().getLoginUser();
        if (self.isEmpty()) {
            main.post(() -> callback.onError(6014, "not logged in"));
        } else {
            main.post(() -> callback.onSuccess(new TIMUserProfile(self, "", "")));
        }
    }
}
