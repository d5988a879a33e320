/*
 * Holds four account values as strings (user_id, zhuge_id, user_mobile and common_id) with public
 * fields and bean accessors.
 */
package com.privetor.data.login;

/**
 * The account the one-key login token belongs to.
 */
public class LoginWithTokenBean {
    /**
     * Ids stay text, so compare them with equals rather than ==.
     */
    public String user_id;
    public String zhuge_id;
    /**
     * The mobile number as plain text; nothing here masks it.
     */
    public String user_mobile;
    public String common_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getZhuge_id() {
        return zhuge_id;
    }

    public void setZhuge_id(String zhuge_id) {
        this.zhuge_id = zhuge_id;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getCommon_id() {
        return common_id;
    }

    public void setCommon_id(String common_id) {
        this.common_id = common_id;
    }
}
