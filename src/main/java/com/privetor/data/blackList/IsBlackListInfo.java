/*
 * Holds one flag that Gson parses from the JSON key is_black_list; if the key is absent, the flag
 * stays at the Java default of false.
 */
package com.privetor.data.blackList;

import com.google.gson.annotations.SerializedName;

//"is_black_list": true //true表示在黑名单中
//                      false表示不在黑名单中
public class IsBlackListInfo {


    /**
     * is_black_list : true
     */

    @SerializedName("is_black_list")
    private boolean isBlackList;

    public boolean isIsBlackList() {
        return isBlackList;
    }

    public void setIsBlackList(boolean isBlackList) {
        this.isBlackList = isBlackList;
    }
}
