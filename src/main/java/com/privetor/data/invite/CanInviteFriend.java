/*
 * Gson-mapped holder for invite data: "initial" is a list of strings, and "list" maps each string
 * key to the InviteContact entries filed under it; only getters and setters, no logic.
 */
package com.privetor.data.invite;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class CanInviteFriend {

    @SerializedName("initial")
    private List<String> initial;
    @SerializedName("list")
    private Map<String, List<InviteContact>> list;

    public List<String> getInitial() {
        return initial;
    }

    public void setInitial(List<String> initial) {
        this.initial = initial;
    }

    public Map<String, List<InviteContact>> getList() {
        return list;
    }

    public void setList(Map<String, List<InviteContact>> list) {
        this.list = list;
    }


}
