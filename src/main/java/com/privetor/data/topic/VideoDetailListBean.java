/*
 * Extends TopicDetailInfo with Gson-mapped video fields: dealer id, share info, video info, an IM
 * flag and an owner marker. It reuses the ShareInfo and VideoInfo types nested in VideoListBean.
 */
package com.privetor.data.topic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoDetailListBean extends TopicDetailInfo implements Serializable {

    @SerializedName("dealer_id")
    public String dealerId;
    @SerializedName("share_info")
    public VideoListBean.ShareInfo shareInfo;
    @SerializedName("video_info")
    private VideoListBean.VideoInfo videoInfo;

    /**
     * This is a boxed Boolean, so a missing show_im key leaves it null rather than false.
     */
    @SerializedName("show_im")
    private Boolean showIm;

    @SerializedName("is_owner")
    public String isOwner;

    public Boolean getShowIm() {
        return showIm;
    }

    public VideoListBean.VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setShowIm(Boolean showIm) {
        this.showIm = showIm;
    }

    public void setVideoInfo(VideoListBean.VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

}
