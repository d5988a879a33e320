// Stand-in for Umeng push (the served jars fail the JVM verifier here): the device's tags are
// kept in PushAgent's preferences; add, delete and list work on them and report to the callback.
package com.umeng.message.tag;

import android.content.SharedPreferences;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TagManager {
    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    public interface TagListCallBack {
        void onMessage(boolean isSuccess, List<String> tags);
    }

    private static final String KEY = "tags";
    private final SharedPreferences prefs;

    public TagManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public synchronized void addTags(TCallBack callBack, String... tags) {
        Set<String> set = tags();
        set.addAll(Arrays.asList(tags));
        prefs.edit().putStringSet(KEY, set).apply();
        callBack.onMessage(true, new ITagManager.Result("ok"));
    }

    public synchronized void deleteTags(TCallBack callBack, String... tags) {
        Set<String> set = tags();
        set.removeAll(Arrays.asList(tags));
        prefs.edit().putStringSet(KEY, set).apply();
        callBack.onMessage(true, new ITagManager.Result("ok"));
    }

    public synchronized void getTags(TagListCallBack callBack) {
        callBack.onMessage(true, new ArrayList<>(tags()));
    }

    private Set<String> tags() {
        return new TreeSet<>(prefs.getStringSet(KEY, Collections.<String>emptySet()));
    }
}
