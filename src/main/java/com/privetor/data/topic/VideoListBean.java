/*
 * Holds one post or video row with its counts and flags kept as strings, and nests the cover,
 * video and share types. Two methods derive values: Owner() turns the is_owner text into a
 * boolean, and getItemType() picks the row kind from adsInfo. The class and its own nested types
 * are serializable.
 */
package com.privetor.data.topic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A post or video of the car-friends lists: its author, texts, counts and cover images, the
 * video and the car it shows (videoInfo), and the ads mixed into a list page (adsInfo).
 */
public class VideoListBean implements Serializable {
    public String uuid;
    public String type;
    public String title;
    public String short_content;
    public String author;
    public String head_img;
    public String category_name;
    public String post_time;
    public String visit_count;
    public String comment_count;
    public String praise_count;
    /** "1" when the user liked it. */
    public String hasPraised;
    public String cover_image;
    public List<CoverImage> coverImageFormat;
    public String yourcheSubTitle;
    public VideoInfo videoInfo;
    public List<TopicListBean.AdsInfoBean> adsInfo;
    /** "1" when the signed-in user published it. */
    @SerializedName("is_owner")
    public String isOwner;

    /** True when the signed-in user published it: the list shows its visit count, not a head. */
    public boolean Owner() {
        // Example: "1" gives true, while "0", any other text or null gives false. Putting the
        // constant first keeps a null from throwing.
        return "1".equals(isOwner);
    }

    /** The row of the car-use list: 1 for a row of ads (adsInfo), 0 for a post or video. */
    public int getItemType() {
        // Example: a null or empty adsInfo gives 0, while a list holding two ads gives 1.
        return adsInfo != null && !adsInfo.isEmpty() ? 1 : 0;
    }

    /** A cover picture and its file type ("gif" is marked). */
    public static class CoverImage implements Serializable {
        public String image;
        public String ext;
    }

    /** The video and the car it shows: place, model, prices, report links, picture and size. */
    public static class VideoInfo implements Serializable {
        public String desc;
        public String cityName;
        public String distName;
        public String carType;
        public String modelName;
        public String modelPrice;
        public String price;
        public String imgReport;
        public String orderReport;
        public String picLink;
        public String picThumbnailLink;
        public String width;
        public String height;
    }

    /** What a share of the video carries: picture, link, title and subtitle. */
    public static class ShareInfo implements Serializable {
        public String img;
        public String link;
        public String title;
        public String subTitle;
    }
}
