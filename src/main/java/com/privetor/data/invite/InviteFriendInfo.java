/*
 * Gson model for an invite-friend response: share title, subtitle and URL in ShareBean, a success
 * count, a list of successful invites and a task score. The nested classes are filled through
 * deserialization or setters and carry no logic of their own.
 */
package com.privetor.data.invite;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InviteFriendInfo {

    /**
     * Null when the "share_info" object is absent from the JSON.
     */
    @SerializedName("share_info")
    private ShareBean shareInfo;
    /**
     * Taken as sent and not computed from succInviteFriendList, so the count and the list length
     * are independent values; a missing key leaves 0.
     */
    @SerializedName("succ_invite_friend_count")
    private int succInviteFriendCount;
    @SerializedName("succ_invite_friend_list")
    private List<SuccInviteInfo> succInviteFriendList;
    /**
     * Stays 0 when "task_score" is missing.
     */
    @SerializedName("task_score")
    private int taskScore;

    public ShareBean getShareInfo() {
        return shareInfo;
    }

    public int getSuccInviteFriendCount() {
        return succInviteFriendCount;
    }

    public List<SuccInviteInfo> getSuccInviteFriendList() {
        return succInviteFriendList;
    }

    public int getTaskScore() {
        return taskScore;
    }

    public void setShareInfo(ShareBean shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setSuccInviteFriendCount(int succInviteFriendCount) {
        this.succInviteFriendCount = succInviteFriendCount;
    }

    public void setSuccInviteFriendList(List<SuccInviteInfo> succInviteFriendList) {
        this.succInviteFriendList = succInviteFriendList;
    }

    public void setTaskScore(int taskScore) {
        this.taskScore = taskScore;
    }

    /**
     * Title, subtitle and URL read from the "share_info" object; any key not sent stays null.
     */
    public static class ShareBean {

        @SerializedName("sub_title")
        private String subTitle;
        @SerializedName("title")
        private String title;
        @SerializedName("url")
        private String url;

        public String getSubTitle() {
            return subTitle;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * One successful invite entry; all three fields stay strings exactly as sent, with no date
     * parsing or number conversion here.
     */
    public static class SuccInviteInfo {

        @SerializedName("date")
        private String date;
        @SerializedName("invite_name")
        private String inviteName;
        /**
         * score_get is a string, so callers doing arithmetic must convert it themselves.
         */
        @SerializedName("score_get")
        private String scoreGet;

        public String getDate() {
            return date;
        }

        public String getInviteName() {
            return inviteName;
        }

        public String getScoreGet() {
            return scoreGet;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setInviteName(String inviteName) {
            this.inviteName = inviteName;
        }

        public void setScoreGet(String scoreGet) {
            this.scoreGet = scoreGet;
        }
    }

}
