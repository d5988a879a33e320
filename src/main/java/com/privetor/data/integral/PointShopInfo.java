/*
 * Holds the points mall page: the user's summary, titles for the coupon and goods sections, the
 * two item lists, the score bands and a questionnaire link. All nested types except
 * GoodsFilterScore are plain field holders with no accessors. GoodsFilterScore is Parcelable, so a
 * band can be passed in an Intent or Bundle.
 */
package com.privetor.data.integral;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The points mall ("score/market/info"): the user's points and coupons, the coupon and goods
 * sections with their titles, the score bands goods are grouped by, and the questionnaire link.
 * The goods list answer ("score/market/goods_list") fills goods.
 */
public class PointShopInfo {
    public UserInfo user_info;
    public TitleInfo coupon_info;
    public TitleInfo goods_info;
    /**
     * coupon and goods share GoodsBean, so coupons and gifts are read the same way.
     */
    public List<GoodsBean> coupon;
    public List<GoodsBean> goods;
    public List<GoodsFilterScore> goods_filter_score;
    public String questionnaire_url;

    /** The user's points total, coupon count and whether they signed in today. */
    public static class UserInfo {
        public String total_score;
        public String total_coupon;
        /**
         * A primitive, so it is false until set.
         */
        public boolean isHas_signin;
    }

    /** Title and subtitle of a mall section. */
    public static class TitleInfo {
        public String title;
        public String subTitle;
    }

    /** A coupon or gift: its picture, name, cost in points, stock, and status 1 when it can be had. */
    public static class GoodsBean {
        public String id;
        public String name;
        public String small_pic;
        public String cost;
        public String count;
        public int status;
    }

    /** A score band tab of the goods list: its title and the score sent with the list request. */
    public static class GoodsFilterScore implements Parcelable {
        public String title;
        public String value;

        public GoodsFilterScore() {
        }

        /**
         * Reads title and then value, the same order writeToParcel writes them; changing one order
         * without the other swaps the fields.
         */
        protected GoodsFilterScore(Parcel in) {
            title = in.readString();
            value = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(value);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special content flags are reported.
            return 0;
        }

        public static final Creator<GoodsFilterScore> CREATOR = new Creator<GoodsFilterScore>() {
            @Override
            public GoodsFilterScore createFromParcel(Parcel in) {
                return new GoodsFilterScore(in);
            }

            @Override
            public GoodsFilterScore[] newArray(int size) {
                // Returns an array of nulls for the framework to fill.
                return new GoodsFilterScore[size];
            }
        };
    }
}
