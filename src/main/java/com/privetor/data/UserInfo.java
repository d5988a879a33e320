/*
 * Holds the user's profile and compares its editable part with another copy through isDiff, which
 * relies on the null-safe string test same.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * The user's profile as the user-info endpoint returns it: nickname, gender code ("1" male,
 * "2" female, "0" unset), avatar URL, phone, and whether subscriptions have news.
 */
public class UserInfo implements Serializable {
    public String nick_name;
    public String gender;
    public String head_img;
    public String user_mobile;
    public boolean subscribe_has_new;

    /** Whether the editable fields (nickname, gender, avatar) differ from other's; true when other is null. */
    public boolean isDiff(UserInfo other) {
        if (other == null) {
            return true;
        }
        return !same(nick_name, other.nick_name) || !same(gender, other.gender) || !same(head_img, other.head_img);
    }

    private static boolean same(String a, String b) {
        // Two nulls count as equal, but null and an empty string differ; for example, gender null
        // against "0" makes isDiff return true.
        return a == null ? b == null : a.equals(b);
    }
}
